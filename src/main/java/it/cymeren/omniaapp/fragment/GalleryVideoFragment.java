/*
 * Shows a video gallery as a vertical list. On view creation it hides the list, shows a spinner
 * and starts a GetVideosAsyncTask for the first batch. When the task ends, the callback takes the
 * GalleryVideo from the response entity, wraps it in a new VideoRecyclerViewAdapter and swaps the
 * spinner for the list. On a null response or null entity it only hides the spinner. The host
 * activity must implement OnFragmentInteractionListener, which onAttach checks, and loadVideo
 * needs onCreateView to have run because it uses the RecyclerView and ProgressBar fields.
 */
package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetVideosAsyncTask;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.adapter.VideoRecyclerViewAdapter;
import it.cymeren.omniaapp.model.GalleryVideo;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.widget.DividerItemDecorationVideo;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;

public class GalleryVideoFragment extends Fragment {

	private static final String tag = GalleryVideoFragment.class.getName();
	
    protected RecyclerView mRecyclerViewVideo;
    protected RecyclerView.Adapter mAdapterVideo;
    protected RecyclerView.LayoutManager mLayoutManagerVideo;
    /**
     * Holds the gallery from the most recent completed load; it is null until the first result
     * arrives and is replaced by each later one.
     */
    protected GalleryVideo galleryVideo;    
    protected ProgressBar progressBarVideo;

    public static GalleryVideoFragment newInstance() {
        GalleryVideoFragment fragment = new GalleryVideoFragment();
        return fragment;
    }

    public GalleryVideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_gallery_video, container, false);
		
        mRecyclerViewVideo = (RecyclerView) rootView.findViewById(R.id.recyclerViewVideo);
        // A fixed size lets the RecyclerView skip measuring itself again when the adapter contents
        // change.
        mRecyclerViewVideo.setHasFixedSize(true);
        mRecyclerViewVideo.addItemDecoration(new DividerItemDecorationVideo());
        // On this first call the new view has no layout manager yet, so the scroll position
        // restored is 0.
        setRecyclerViewLayoutManager(mRecyclerViewVideo, mLayoutManagerVideo, Costanti.LayoutManagerType.LINEAR_LAYOUT_MANAGER);
        
        progressBarVideo = (ProgressBar) rootView.findViewById(R.id.progressBarVideo);
        
        mRecyclerViewVideo.setVisibility(View.GONE);
		progressBarVideo.setVisibility(View.VISIBLE);
		
		// First load, with timestamp 0, first item 0 and NUM_VIDEO_REFRESH items.
		loadVideo("0", "0", String.valueOf(Costanti.NUM_VIDEO_REFRESH));
		
        return rootView;
	}
	
	public void setRecyclerViewLayoutManager(RecyclerView mRecyclerView, RecyclerView.LayoutManager mLayoutManager, Costanti.LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast works for both grid and linear managers, because GridLayoutManager extends
            // LinearLayoutManager. It keeps the first fully visible item in view when the manager
            // type changes.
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
            	// Any unlisted type falls back to a linear list.
            	mLayoutManager = new LinearLayoutManager(getActivity());
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }	
    
    public interface OnFragmentInteractionListener {
        public void onGalleryVideoFragmentInteraction();
    }
    
    protected OnFragmentInteractionListener mListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Fails fast with a descriptive message if the host activity does not implement the
            // listener.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
	public void loadVideo(String timestamp, String first, String num) {
		
		Log.d(tag, "[loadVideo] start with parameters: t: " + timestamp + "f: " + first + "num: " + num );
		
		// Each call puts the screen back in its loading state, so a reload hides the old list
		// until the new result arrives.
		mRecyclerViewVideo.setVisibility(View.GONE);
		progressBarVideo.setVisibility(View.VISIBLE);
		
		GetVideosAsyncTask asyncTask = new GetVideosAsyncTask(getActivity(), new AsyncNotification() {
			
			@Override
			public void onTaskUpdate(Integer... progress) {}
			
			@Override
			public void onTaskStarted() {}
			
			@Override
			public void onTaskEnded(HttpServerResponse httpResponse) {
				
				Log.d(tag, "[GetVideosAsyncTask][onTaskEnded] ended, processing response");
				
				if(httpResponse != null) {
					
					galleryVideo = (GalleryVideo)httpResponse.getEntity();
				
					if(galleryVideo != null) {	
						
						Log.d(tag, "[onTaskEnded] La GetVideosAsyncTask è terminata, mostro i video (" + galleryVideo.getItems().size()+ ")...");
			            
						/* Mostro i video */	
						mAdapterVideo = new VideoRecyclerViewAdapter(getActivity(), galleryVideo);
						// Each result gets a new adapter rather than an update to the old one, so
						// the whole list is replaced.
						mRecyclerViewVideo.setAdapter(mAdapterVideo);
						
						/* Nascondo la progress bar */
						progressBarVideo.setVisibility(View.GONE);
						mRecyclerViewVideo.setVisibility(View.VISIBLE);
						
					}else {
						Log.e(tag, "[GetVideosAsyncTask][onTaskEnded]  L'oggetto è nullo");
						// The list was hidden when loading began and stays hidden here, so a
						// failed load leaves an empty screen instead of stale items.
						progressBarVideo.setVisibility(View.GONE);
					}					
				}else {
					Log.e(tag, "[GetVideosAsyncTask][onTaskEnded]  La HttpResponse è nulla");
					progressBarVideo.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onTaskAborted() {}
		});
		
		// The task takes its parameters in the order first, num, timestamp, which differs from the
		// parameter order of loadVideo.
		asyncTask.execute(first, num, timestamp);		
	}
}
