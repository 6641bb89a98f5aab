/*
 * Hosts the home tabs: a ViewPager driven by HomePagerAdapter, with a SlidingTabLayout strip above
 * it. newInstance stores the starting tab in the arguments. onCreateView reads it back and builds
 * the views and the adapter, and onViewCreated connects the adapter and the tabs and then selects
 * that tab. sendPostWithImage and loadBachecaItems only pass their calls to the adapter, so they
 * work only after onCreateView has created it.
 */
package it.cymeren.omniaapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.adapter.HomePagerAdapter;
import it.cymeren.omniaapp.widget.SlidingTabLayout;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;

/**
 * A simple {@link Fragment} subclass. Use the {@link HomeFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class HomeFragment extends Fragment {

	private static final String tag = HomeFragment.class.getName();
	
	private static final String ARG_PARAM1 = "position";
	
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private HomePagerAdapter homePagerAdapter;
	
	/**
	 * Stays null when the fragment has no arguments, and onViewCreated then opens tab 0.
	 */
	private Integer viewPagerPosition;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param viewPagerPosition
	 *            Initial tab position.
	 * @return A new instance of fragment HomeFragment.
	 */
	public static HomeFragment newInstance(int viewPagerPosition) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, viewPagerPosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(tag, "[onCreateView] Creating HomeFragment View.");

		// Recupero la posizione iniziale del ViewPager
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt returns 0 when the key is missing, so a bundle without a position also
			// selects the first tab.
			this.viewPagerPosition = bundle.getInt(ARG_PARAM1);
		}

		// Without this call, onPrepareOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		// Assegnazione di objects
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		homePagerAdapter = new HomePagerAdapter(getActivity());
		mSlidingTabLayout = (SlidingTabLayout) rootView	.findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.tabs_bg, R.id.tabsText);
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setSelectedIndicatorColors(0xFF33b5e5); // Colore della linea sotto il titolo
		// Keeps this many pages on each side of the current one alive, so swiping between nearby
		// tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(Costanti.OFF_SCREEN_PAGE_LIMIT);
		
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_info);
		// The home screen hides the info action and shows settings, while MenuFragment does the
		// opposite.
		item.setVisible(false).setEnabled(false);

		item = menu.findItem(R.id.action_settings);
		item.setVisible(true).setEnabled(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		mViewPager.setAdapter(homePagerAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		openTab(viewPagerPosition != null ? viewPagerPosition : 0); // Selezione dell'item tab iniziale
	}

	public void sendPostWithImage(String[] base64EncodedImages) {
		Log.d(tag, "[sendPostWithImage] called!");
		// Throws NullPointerException if called before onCreateView, because the adapter is
		// created there.
		homePagerAdapter.sendPostWithImage(base64EncodedImages);
	}

	public void loadBachecaItems(Boolean fromScratch) {
		Log.d(tag, "[loadBachecaItems] called!");
		homePagerAdapter.loadBachecaItems(fromScratch);
	}

	public void openTab(int position) {
		Log.d(tag, "[openTab] Opening Tab started!: " + position);
		// openTab can be called before the view exists; in that case it only logs and the current
		// tab stays as it is.
		if (mViewPager != null) {
			Log.d(tag, "[openTab] Opening Tab from HomeFragment: " + position);
			mViewPager.setCurrentItem(position);
		} else
			Log.d(tag, "[openTab] ViewPager not ready ");
	}

	/**
	 * Declares the callbacks on the host side for reloading the board, either from scratch or not,
	 * and for posting base64-encoded images.
	 */
	public interface OnFragmentInteractionListener {
		public void loadBachecaItems(Boolean fromScratch);
		public void postMultipartImage(String[] base64EncodedImages);
	}
}
