package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.omniaapp.widget.TouchImageView;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link PhotoFragment#newInstance} factory method
 * to create an instance of this fragment.
 */
public class PhotoFragment extends Fragment {
	
	private static final String tag = PhotoFragment.class.getName();

	/**
	 * This is set only by newInstance. If the system recreates the fragment through the empty
	 * constructor, it is null unless arguments carry IMAGE.
	 */
	protected Bitmap bitmapImage;
	protected TouchImageView imageViewPostZoomed;
	protected CustomizableTextView textViewChiudi;

	private static final String ARG_PARAM1 = "IMAGE";

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param bitmapImage
	 *            Image to show.
	 * @return A new instance of fragment PhotoFragment.
	 */
	public static PhotoFragment newInstance(Bitmap bitmapImage) {
		
		Log.d(tag, "[newInstance] Creating Photo Fragment");
		
		PhotoFragment fragment = new PhotoFragment();
		
		// la bitmap resta nel fragment: negli argomenti finirebbe nello stato salvato dell'activity, che con una foto grande supera il limite del binder
		fragment.bitmapImage = bitmapImage;
		
		Log.d(tag, "[newInstance] Bitmap isNull: "+ (bitmapImage == null));
		
		return fragment;
	}

	public PhotoFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// newInstance never sets arguments, so this branch runs only for instances built with
			// an IMAGE argument elsewhere.
			bitmapImage = getArguments().getParcelable(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* Fullscreen */
		Utility.enableFullScreen(getActivity(), true);

		View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
		imageViewPostZoomed = (TouchImageView) rootView.findViewById(R.id.imageViewPostZoomed);
		imageViewPostZoomed.setImageBitmap(bitmapImage);
		textViewChiudi = (CustomizableTextView) rootView.findViewById(R.id.textViewChiudi);

		textViewChiudi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm;
				// After onDetach the listener is null, and a click then does nothing.
				if (mListener != null) {				
					fm = getFragmentManager();
					// The fragment is popped only when there is a back-stack entry. The host is
					// notified either way.
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
					} 				
					mListener.onPhotoFragmentInteractionListener();
				}
			}
		});
		return rootView;
	}

	public interface OnFragmentInteractionListener {
		public void onPhotoFragmentInteractionListener();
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
		// The host is notified again on detach, so its handler may run twice after a close click.
		// This call must come before mListener is cleared.
		mListener.onPhotoFragmentInteractionListener();
		super.onDetach();
		mListener = null;
	}

}
