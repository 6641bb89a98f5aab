/*
 * Shows the info menu entries from an Info object in a vertical list. newInstance stores the Info
 * as a Serializable argument, and onCreate reads it back. onCreateView builds the list and fills
 * it straight away through loadMenuItems, with no background loading. The host activity must
 * implement OnFragmentInteractionListener. It receives false with a null pager when the view is
 * created and true with a null pager on detach, so it can change its own UI around this screen.
 */
package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.adapter.MenuRecycleViewAdapter;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.widget.DividerItemDecorationMenu;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link MenuFragment#newInstance} factory method
 * to create an instance of this fragment.
 */
public class MenuFragment extends Fragment {
	
	/**
	 * Read back from the arguments in onCreate. If newInstance was given null, this is null and
	 * goes to the adapter as is.
	 */
	private Info info;
	
	private static final String tag = MenuFragment.class.getName();

	protected RecyclerView mRecyclerViewMenu;
	protected RecyclerView.Adapter mAdapterMenu;
	protected RecyclerView.LayoutManager mLayoutManagerMenu;

	protected ProgressBar progressBarMenu;

	private static final String ARG_PARAM1 = "info";

	public static MenuFragment newInstance(Info info) {
		MenuFragment fragment = new MenuFragment();
		Bundle args = new Bundle();
		// Logs true when info is null.
		Log.d(tag, "[newInstance] Info: " + (info == null));
		args.putSerializable(ARG_PARAM1, info);
		fragment.setArguments(args);
		return fragment;
	}

	public MenuFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			info = (Info) getArguments().getSerializable(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container,	false);

		setHasOptionsMenu(true);
		
		// mListener is already set here because onAttach runs before onCreateView in the fragment
		// lifecycle. This call is paired with the call that passes true in onDetach.
		mListener.onMenuFragmentInteraction(false, null);

		mRecyclerViewMenu = (RecyclerView) rootView.findViewById(R.id.mRecyclerViewMenu);
		mRecyclerViewMenu.setHasFixedSize(true);
		mRecyclerViewMenu.addItemDecoration(new DividerItemDecorationMenu());
		// Starts at scroll position 0, because the new RecyclerView has no layout manager yet.
		setRecyclerViewLayoutManager(mRecyclerViewMenu , mLayoutManagerMenu , Costanti.LayoutManagerType.LINEAR_LAYOUT_MANAGER);

		progressBarMenu = (ProgressBar) rootView.findViewById(R.id.progressBarMenu);

		mRecyclerViewMenu.setVisibility(View.GONE);
		// The spinner shows only for a moment, because loadMenuItems hides it again during this
		// same call, as the data is already in memory.
		progressBarMenu.setVisibility(View.VISIBLE);

		loadMenuItems(info);

		return rootView;

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_info);
		item.setVisible(true).setEnabled(true);

		item = menu.findItem(R.id.action_settings);
		// Settings is hidden but left enabled, unlike in HomeFragment, which shows it.
		item.setVisible(false).setEnabled(true);
	}

	public void setRecyclerViewLayoutManager(RecyclerView mRecyclerView,
			RecyclerView.LayoutManager mLayoutManager, Costanti.LayoutManagerType layoutManagerType) {
		int scrollPosition = 0;

		if (mRecyclerView.getLayoutManager() != null) {
			// The cast also works for a grid, because GridLayoutManager extends
			// LinearLayoutManager.
			scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		}

		switch (layoutManagerType) {
		case GRID_LAYOUT_MANAGER:
			mLayoutManager = new GridLayoutManager(getActivity(), Costanti.SPAN_COUNT);
			break;
		case LINEAR_LAYOUT_MANAGER:
			mLayoutManager = new LinearLayoutManager(getActivity());
			break;
		default:
			mLayoutManager = new LinearLayoutManager(getActivity());
		}

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.scrollToPosition(scrollPosition);
	}

	public interface OnFragmentInteractionListener {
		public void onMenuFragmentInteraction(Boolean visible, Integer viewPager);
	}

	private OnFragmentInteractionListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();												
		// Must run before mListener is cleared. It undoes the change to the host made in
		// onCreateView.
		mListener.onMenuFragmentInteraction(true, null);
		Log.d(tag, "[onDetach] onDetach called!");
		mListener = null;
	}

	public void loadMenuItems(Info info) {
		// Builds a new adapter from the given Info on every call, so calling it again replaces the
		// list contents.
		mAdapterMenu = new MenuRecycleViewAdapter(getActivity(), info);
		mRecyclerViewMenu.setAdapter(mAdapterMenu);

		// Nascondo la progress bar
		progressBarMenu.setVisibility(View.GONE);
		mRecyclerViewMenu.setVisibility(View.VISIBLE);
	}
}
