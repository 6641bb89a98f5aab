/*
 * Shows a gallery's photos full screen in a swipeable pager that opens at a chosen position.
 * newInstance packs the gallery and start index into the argument bundle, onCreate reads them
 * back, and onCreateView builds the pager and a close control. The hosting activity is taken as
 * the listener in onAttach. It is notified when the close control is tapped and again when the
 * fragment detaches.
 */
package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.adapter.SliderFotoPagerAdapter;
import it.cymeren.omniaapp.model.GalleryFoto;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link PhotoSliderFragment#newInstance} factory method
 * to create an instance of this fragment.
 */
public class PhotoSliderFragment extends Fragment {
	
	private static final String tag = PhotoFragment.class.getName();

	/**
	 * Bundle keys for the gallery and the start index, written by newInstance and read in
	 * onCreate.
	 */
	private static final String ARG_PARAM1 = "GALLERY";
	private static final String ARG_PARAM2 = "START_INDEX";
	
	protected GalleryFoto galleryFoto;   
	protected int startIndex;
	private ViewPager pagerFotoSlider;
	
	private SliderFotoPagerAdapter mPagerAdapter;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param galleryFoto
	 *            Parameter 1.
	 * @param startIndex
	 *            Parameter 2.
	 * @return A new instance of fragment PhotoSliderFragment.
	 */
	public static PhotoSliderFragment newInstance(GalleryFoto galleryFoto, int startIndex) {
		
		Log.d(tag, "[newInstance] Creating Photo Slider Fragment");
		
		PhotoSliderFragment fragment = new PhotoSliderFragment();
		
		Bundle args = new Bundle();
		// The gallery travels as a Serializable, so it is a restored copy that onCreate reads
		// back, not the caller's object.
		args.putSerializable(ARG_PARAM1, galleryFoto);
		args.putInt(ARG_PARAM2, startIndex);
		
		fragment.setArguments(args);
		return fragment;
	}

	public PhotoSliderFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments galleryFoto stays null and onCreateView needs its items, so build this
		// fragment through newInstance.
		if (getArguments() != null) {
			galleryFoto = (GalleryFoto) getArguments().getSerializable(ARG_PARAM1);
			startIndex = getArguments().getInt(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* Fullscreen */
		Utility.enableFullScreen(getActivity(), true);

		View rootView = inflater.inflate(R.layout.fragment_photo_slider, container, false);
		
		pagerFotoSlider = (ViewPager) rootView.findViewById(R.id.pagerFotoSlider);
		mPagerAdapter = new SliderFotoPagerAdapter(getActivity(), galleryFoto.getItems());
		pagerFotoSlider.setAdapter(mPagerAdapter);
		// Set after the adapter so the index maps to its pages: startIndex 3 opens the fourth
		// photo, and ViewPager clamps an index past the end to the last page.
		pagerFotoSlider.setCurrentItem(startIndex);
		
		CustomizableTextView textViewChiudi = (CustomizableTextView) rootView.findViewById(R.id.textViewChiudi);

		textViewChiudi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm;
				if (mListener != null) {				
					fm = getFragmentManager();
					// Pops only when the back stack has entries. With an empty stack the fragment
					// stays, but the listener is still notified.
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
					} 				
					mListener.onPhotoSliderFragmentInteractionListener();
				}
			}
		});
		return rootView;
	}

	public interface OnFragmentInteractionListener {
		public void onPhotoSliderFragmentInteractionListener();
	}

	private OnFragmentInteractionListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with a message naming the activity that lacks the
			// interface.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		// Runs before mListener is cleared, so detaching notifies the listener even after the
		// close control already did.
		mListener.onPhotoSliderFragmentInteractionListener();
		super.onDetach();
		mListener = null;
	}

}
