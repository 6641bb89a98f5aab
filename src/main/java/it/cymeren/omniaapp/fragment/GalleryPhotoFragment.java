/*
 * Shows a photo gallery made of two lists: a linear calendar of the days that have photos, and a
 * grid of the photos for the selected day. onCreateView builds both RecyclerViews hidden, with
 * their spinners showing, and calls loadFotoDays. That async result fills the calendar adapter and
 * immediately requests the first day's photos through loadFotoByDate. After that, the calendar
 * adapter reports date changes through onDateChanged, which calls loadFotoByDate again using the
 * timestamp kept from the days response. Each photo request hides the grid and shows its spinner
 * until the response installs a new mAdapterFoto.
 */
package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetFotoDaysAsyncTask;
import it.cymeren.async.GetFotoDaysByDateAsyncTask;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.adapter.CalendarFotoRecyclerViewAdapter;
import it.cymeren.omniaapp.adapter.FotoRecyclerViewAdapter;
import it.cymeren.omniaapp.model.FotoDays;
import it.cymeren.omniaapp.model.GalleryFoto;
import it.cymeren.omniaapp.model.GalleryFotoDays;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.widget.DividerItemDecorationGrid;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

import java.util.List;

public class GalleryPhotoFragment extends Fragment
    implements CalendarFotoRecyclerViewAdapter.OnDateChangesListener {

    /**
     * Log tag, the fully qualified class name.
     */
    private final static String tag = GalleryPhotoFragment.class.getName() ;

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    protected OnFragmentInteractionListener mListener;

    /**
     * Grid of photos for the selected day. Its adapter is replaced on every loadFotoByDate
     * response.
     */
    protected RecyclerView mRecyclerViewFoto;
    protected RecyclerView.Adapter mAdapterFoto;
    protected RecyclerView.LayoutManager mLayoutManagerFoto;

    /**
     * Calendar list of days that have photos, filled once by loadFotoDays.
     */
    protected RecyclerView mRecyclerViewCalendar;
    protected RecyclerView.Adapter mAdapterCalendar;
    protected RecyclerView.LayoutManager mLayoutManagerCalendar;

    protected ProgressBar progressBarCalendario ;
    protected ProgressBar progressBarFoto ;

    /**
     * Days response from loadFotoDays. Its getT() timestamp is sent with every later photo
     * request.
     */
    protected GalleryFotoDays galleryFotoDays ;
    /**
     * Most recent photos response from loadFotoByDate.
     */
    protected GalleryFoto galleryFoto ;


    /**
     * Takes no arguments; all data is loaded over the network in onCreateView.
     */
    public static GalleryPhotoFragment newInstance() {
        GalleryPhotoFragment fragment = new GalleryPhotoFragment();

        return fragment;
    }

    public GalleryPhotoFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_photo, container, false);

        mRecyclerViewFoto = (RecyclerView) view.findViewById(R.id.recyclerViewFoto);
        mRecyclerViewFoto.setHasFixedSize(true);
        // Grid divider decoration for the photo cells.
        mRecyclerViewFoto.addItemDecoration(new DividerItemDecorationGrid());

        setRecyclerViewLayoutManager(mRecyclerViewFoto, mLayoutManagerFoto, Costanti.LayoutManagerType.GRID_LAYOUT_MANAGER);

        mRecyclerViewCalendar = (RecyclerView) view.findViewById(R.id.recyclerViewCalendario);
        mRecyclerViewCalendar.setHasFixedSize(true);
        mRecyclerViewCalendar.setItemAnimator(new DefaultItemAnimator());

        setRecyclerViewLayoutManager(mRecyclerViewCalendar, mLayoutManagerCalendar, Costanti.LayoutManagerType.LINEAR_LAYOUT_MANAGER);

        progressBarFoto = (ProgressBar)view.findViewById(R.id.progressBarFoto);
        progressBarCalendario = (ProgressBar)view.findViewById(R.id.progressBarCalendario);

        // Both lists stay hidden behind their spinners until their async responses arrive.
        mRecyclerViewFoto.setVisibility(View.GONE);
        mRecyclerViewCalendar.setVisibility(View.GONE);
        progressBarCalendario.setVisibility(View.VISIBLE);
        progressBarFoto.setVisibility(View.VISIBLE);

        // Starts the load chain: days first, then the photos of the first day.
        loadFotoDays();

        return view;
    }

    /**
     * Installs a new layout manager of the requested type on the given RecyclerView and keeps the
     * current scroll position. The mLayoutManager parameter is only reassigned locally; the result
     * is reachable through mRecyclerView.getLayoutManager().
     */
    public void setRecyclerViewLayoutManager(RecyclerView mRecyclerView, RecyclerView.LayoutManager mLayoutManager, Costanti.LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (mRecyclerView.getLayoutManager() != null) {
            // The cast holds for both managers this method creates, because GridLayoutManager
            // extends LinearLayoutManager. On the first call there is no manager yet, and the
            // position stays 0.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // The grid has Costanti.SPAN_COUNT columns.
                mLayoutManager = new GridLayoutManager(getActivity(), Costanti.SPAN_COUNT);
                ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The last cell spans the full row only when there are more than
                        // NUM_FOTO_REFRESH items. For example, with NUM_FOTO_REFRESH + 1 items,
                        // positions 0 to NUM_FOTO_REFRESH - 1 take one column each and the final
                        // one takes all SPAN_COUNT columns. mAdapterFoto is read at layout time,
                        // and loadFotoByDate sets it before the grid is shown.
                        if (mAdapterFoto.getItemCount() > Costanti.NUM_FOTO_REFRESH ) {
                            if( position == mAdapterFoto.getItemCount() - 1 )
                                return Costanti.SPAN_COUNT ;
                            else
                                return 1 ;
                        }
                        else
                            return 1 ;
                    }
                });
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                break;
            // Any other type falls back to a linear list.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Restores the position captured from the previous manager, or 0 if there was none.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // This fails fast with a descriptive ClassCastException when the host does not
            // implement the interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so that the detached activity is not retained.
        mListener = null;
    }

    @Override
    public void onDateChanged(String date) {
        Log.d(tag, "[onDateChanged The date has changed, loading the " + date);
        loadFotoByDate( date, galleryFotoDays.getT() != null ? galleryFotoDays.getT() : "0", "0", String.valueOf(Costanti.NUM_FOTO_REFRESH));
    }

    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onGalleryPhotoFragmentInteraction();
    }

    /**
     * Fetches the days that have photos. On success it fills the calendar and chains into
     * loadFotoByDate for the first day.
     */
    private void loadFotoDays( )
    {
        Log.d( tag, "[loadFotoDays] start" );
        GetFotoDaysAsyncTask getFotoDaysAsyncTask = new GetFotoDaysAsyncTask(
            getActivity(),
            new AsyncNotification() {
                @Override
                public void onTaskStarted() {
                    Log.d(tag, "[GetFotoDaysAsyncTask][onTaskStarted] start");
                }

                @Override
                public void onTaskAborted() {
                    Log.d(tag, "[GetFotoDaysAsyncTask][onTaskAborted] abort");
                }

                @Override
                public void onTaskUpdate(Integer... values) {

                }

                @Override
                public void onTaskEnded(HttpServerResponse httpServerResponse) {
                    Log.d(tag, "[GetFotoDaysAsyncTask][onTaskEnded] ended, processing response");

                    // On a null response or null entity, both spinners are hidden and both lists
                    // stay hidden.
                    if ( httpServerResponse != null ) {
                        galleryFotoDays = (GalleryFotoDays)httpServerResponse.getEntity();

                        if (galleryFotoDays != null) {
                            Log.d(tag, "[onTaskEnded] La GetFotoDaysAsyncTask è terminata, richiedo le foto...");

                            List<FotoDays> fotos = galleryFotoDays.getItems();
                            // The first entry in the days list decides which photos load first.
                            // With no days, only the photo spinner is hidden and the grid stays
                            // hidden.
                            if(fotos != null && fotos.size() > 0) {
                                FotoDays firstFoto = fotos.get(0);
                                if (firstFoto != null)
                                    loadFotoByDate( firstFoto.getData(), galleryFotoDays.getT(), "0", String.valueOf(Costanti.NUM_FOTO_REFRESH));
                            } else {
                                // nessun giorno con foto: nessuna foto da caricare
                                progressBarFoto.setVisibility(View.GONE);
                            }

                            // The fragment registers itself as the date-change listener, which is
                            // how later selections reach onDateChanged.
                            mAdapterCalendar = new CalendarFotoRecyclerViewAdapter(getActivity(), galleryFotoDays, GalleryPhotoFragment.this) ;
                            mRecyclerViewCalendar.setAdapter(mAdapterCalendar);

                            mRecyclerViewCalendar.setVisibility(View.VISIBLE);
                            progressBarCalendario.setVisibility(View.GONE);

                        } else {
                            Log.e(tag, "[onTaskEnded] L'oggetto bacehca info è nullo");
                            progressBarCalendario.setVisibility(View.GONE);
                            progressBarFoto.setVisibility(View.GONE);
                        }
                    }
                    else {
                        Log.e(tag, "[onTaskEnded] La HttpResponse è nulla");
                        progressBarCalendario.setVisibility(View.GONE);
                        progressBarFoto.setVisibility(View.GONE);
                    }
                }
            }
        );
        // The task runs with a single empty-string parameter.
        getFotoDaysAsyncTask.execute("");
    }

    /**
     * Requests one page of photos for a date and replaces the grid adapter when the response
     * arrives. This method serves both the initial load and onDateChanged.
     */
    public void loadFotoByDate(final String date, String timestamp, String first, String num) {

        Log.d(tag, "[loadFotoDays] start with parameters: d: " + date + "t: " + timestamp + "f: " + first + "num: " + num);
        // The old grid is hidden at once, so it never stays visible while a request is pending.
        mRecyclerViewFoto.setVisibility(View.GONE);
        progressBarFoto.setVisibility(View.VISIBLE);

        GetFotoDaysByDateAsyncTask getFotoDaysByDateAsyncTask = new GetFotoDaysByDateAsyncTask(
                getActivity(),
                new AsyncNotification() {
                    @Override
                    public void onTaskStarted() {}

                    @Override
                    public void onTaskAborted() {}

                    @Override
                    public void onTaskUpdate(Integer... values) {}

                    @Override
                    public void onTaskEnded(HttpServerResponse httpServerResponse) {
                        Log.d(tag, "[GetFotoDaysByDateAsyncTask][onTaskEnded] ended, processing response");

                        if ( httpServerResponse != null ) {
                            galleryFoto = (GalleryFoto)httpServerResponse.getEntity();

                            if (galleryFoto != null) {
                                Log.d(tag, "[onTaskEnded] La GetFotoDaysByDateAsyncTask è terminata, mostro le foto (" + galleryFoto.getItems().size() + ")...");

                                // The adapter gets the width left beside the calendar: for
                                // example, 1080 - 200 = 880. getWidth() returns 0 until the
                                // calendar has been laid out.
                                mAdapterFoto = new FotoRecyclerViewAdapter(getActivity(), galleryFoto, date,
                                    Utility.size_x - mRecyclerViewCalendar.getWidth()) ;
                                mRecyclerViewFoto.setAdapter(mAdapterFoto);

                                mRecyclerViewFoto.setVisibility(View.VISIBLE);
                                progressBarFoto.setVisibility(View.GONE);

                            } else {
                                Log.e(tag, "[GetFotoDaysByDateAsyncTask][onTaskEnded]  L'oggetto bacehca info è nullo");
                                // On failure only the spinner is hidden, and the grid stays hidden
                                // from the start of this method.
                                progressBarFoto.setVisibility(View.GONE);
                            }
                        }
                        else {
                            Log.e(tag, "[GetFotoDaysByDateAsyncTask][onTaskEnded]  La HttpResponse è nulla");
                            progressBarFoto.setVisibility(View.GONE);
                        }
                    }
                }
        );
        // The parameters go in the order date, timestamp, first index, count.
        getFotoDaysByDateAsyncTask.execute(date, timestamp, first, num);
    }

}
