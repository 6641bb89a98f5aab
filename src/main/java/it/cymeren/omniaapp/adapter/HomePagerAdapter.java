/*
 * Serves the three pages of a home screen ViewPager: a post feed with pull-to-refresh and buttons
 * to post text or a photo, a gallery page that opens photo or video fragments, and an activities
 * page with a calendar list and a list of events filtered by date. Each page view is inflated in
 * instantiateItem, added to the container by its helper, and returned as its own key. The views
 * are kept in fields that the async task callbacks update later, so the load methods need their
 * page to have been built first. The constructor stores itself in a static field read by
 * instance(), and the public isPublishing flag is shared by the post buttons, selectImage and
 * sendPostWithImage so that only one image pick or upload runs at a time.
 */
package it.cymeren.omniaapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.uk.rushorm.core.RushSearch;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetAttivitaByDateAsyncTask;
import it.cymeren.async.GetBachecaInfoAsyncTask;
import it.cymeren.async.PushFotoAsyncTask;
import it.cymeren.dialog.TwoButtonsAndOneEditTextDialog;
import it.cymeren.omniaapp.MainFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.fragment.GalleryPhotoFragment;
import it.cymeren.omniaapp.fragment.GalleryVideoFragment;
import it.cymeren.omniaapp.model.Bacheca;
import it.cymeren.omniaapp.model.Events;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.User;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.omniaapp.widget.DividerItemDecorationBacheca;
import it.cymeren.omniaapp.widget.DividerItemDecorationGrid;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

import java.io.File;
import java.io.IOException;

/**
 * The context must be a FragmentActivity, and for the gallery and calendar code a
 * MainFragmentActivity, because it is cast to those types to inflate layouts, show dialogs, start
 * activities and manage fragments.
 */
public class HomePagerAdapter extends PagerAdapter {

    private static final String tag = HomePagerAdapter.class.getName();

    /**
     * Page positions used by getPageTitle and instantiateItem; getCount returns 3 to match
     * positions 0 to 2.
     */
    private static final int BACHECA = 0;
    private static final int GALLERIA = 1;
    private static final int ATTIVITA = 2;

    /**
     * Holds the most recently constructed adapter, because each constructor call overwrites it; it
     * stays null until the first one is built.
     */
    private static HomePagerAdapter homePagerAdapter = null;
    protected Context mContext;

    /**
     * Latest feed snapshot returned by the server; it is replaced on each successful load, and the
     * adapter receives it.
     */
    protected Bacheca bacheca;
    /**
     * These feed views are assigned in getBachecaView, and loadBachecaItems dereferences them
     * without checks.
     */
    protected BachecaRecyclerViewAdapter mAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;

    protected Events events;

    /**
     * Views and adapter of the activities page, set in getAttivitaView and used by
     * loadAttivitaByDate.
     */
    protected RecyclerView mRecyclerViewAttivita;
    protected RecyclerView.Adapter mAdapterAttivita;
    protected RecyclerView.LayoutManager mLayoutManagerAttivita;

    protected RecyclerView mRecyclerViewCalendar;
    protected RecyclerView.Adapter mAdapterCalendar;
    protected RecyclerView.LayoutManager mLayoutManagerCalendar;

    /**
     * Read once from the local Rush ORM store and passed to every new BachecaRecyclerViewAdapter.
     */
    protected User user;
    protected Info info;

    /**
     * Set to true when the camera or gallery is launched or an upload starts; in this class it is
     * cleared only by the upload's abort and end callbacks. While it is true, both post buttons
     * show a wait toast instead.
     */
    public boolean isPublishing = false;

    /**
     * Upload progress views on the feed page; they stay null until that page is built, which
     * onTaskUpdate checks.
     */
    protected LinearLayout containerProgress;
    protected ProgressBar progressBarPostImage;
    protected CustomizableTextView textViewProgressPostImage;

    protected ProgressBar progressBarCalendario;
    protected ProgressBar progressBarAttivita;

    public HomePagerAdapter(Context context) {
        mContext = context;

        // Registers this object as the static instance before the database reads, so instance()
        // returns it from this point on.
        homePagerAdapter = this;

        user = new RushSearch().findSingle(User.class);
        info = new RushSearch().findSingle(Info.class);
    }

    public static HomePagerAdapter instance() {
        return homePagerAdapter;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page view is its own key object, because instantiateItem returns the view, so an
        // identity check is enough.
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 falls through the switch and gets an empty title.
        String title = "";
        switch (position) {
            case BACHECA:
                title = mContext.getString(R.string.title_bacheca);
                break;
            case GALLERIA:
                title = mContext.getString(R.string.title_galleria);
                break;
            case ATTIVITA:
                title = mContext.getString(R.string.title_attivita);
                break;
        }
        return title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each helper adds its view to the container itself; a position outside 0 to 2 returns
        // null and adds nothing.
        View view = null;

        switch (position) {

            case BACHECA:
                Log.d(tag, "[instantiateItem] Instanciating BACHECA");
                // inflate the pager_view_bacheca
                view = getBachecaView(container);
                break;
            case GALLERIA:
                Log.d(tag, "[instantiateItem] Instanciating GALLERIA");
                // inflate the pager_view_galleria
                view = getGalleriaView(container);
                break;
            case ATTIVITA:
                Log.d(tag, "[instantiateItem] Instanciating ATTIVITA");
                // inflate the pager_view_attivita
                view = getAttivitaView(container);
                break;
        }
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d(tag, "[getItemPosition] start");
        // The default implementation returns POSITION_UNCHANGED, so notifyDataSetChanged on this
        // adapter does not recreate existing pages.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view fields still refer to the removed view until the page is instantiated again and
        // they are reassigned.
        container.removeView((View) object);
        Log.i(tag, "destroyItem() [position: " + position + "]");
    }

    /**
     * Method to get the {@link View} related to the {@link RecyclerView} (Bacheca)
     * @param container the {@link ViewGroup} caller
     */
    private View getBachecaView(ViewGroup container) {

        // View
        View view = ((FragmentActivity)mContext).getLayoutInflater().inflate(R.layout.pager_view_bacheca, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        // A pull always reloads the first block of posts and rebuilds the adapter.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Force it to load the list from scratch
                loadBachecaItems(true);
            }
        });

        // Kept in a field because a from-scratch load attaches its new adapter to this view.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);

        // Helps to advice the layout that it should not call requestLayout()
        // since the number of items is always the same
        mRecyclerView.addItemDecoration(new DividerItemDecorationBacheca(new ColorDrawable(Color.TRANSPARENT)));
        mRecyclerView.setHasFixedSize(true);

        // Enable diffuse animations for items
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext);

        // Initialize the RecyclerView
        setRecyclerViewLayoutManager(mRecyclerView, mLayoutManager, Costanti.LayoutManagerType.LINEAR_LAYOUT_MANAGER);

        // Opens a text dialog unless a publish is in progress. The title, message, button labels,
        // logo and POST_TEXT operation are passed as arguments, and a string resource is used as
        // the fragment tag.
        Button buttonPostText = (Button)view.findViewById(R.id.aggiungiStato);
        buttonPostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPublishing) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title",   mContext.getString(R.string.dialog_post_text_title));
                    bundle.putString("message", mContext.getString(R.string.dialog_post_text_message));
                    bundle.putString("negative", mContext.getString(R.string.dialog_post_text_negative));
                    bundle.putString("positive", mContext.getString(R.string.dialog_post_text_positive));
                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                    bundle.putSerializable("operation", Costanti.DialogOperation.POST_TEXT);

                    TwoButtonsAndOneEditTextDialog dialog = new TwoButtonsAndOneEditTextDialog();
                    dialog.setArguments(bundle);
                    dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_post_text));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.attendi_caricamento), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the camera or gallery chooser, unless an image is already being picked or
        // uploaded.
        Button buttonPostFoto = (Button)view.findViewById(R.id.aggiungiFoto);
        buttonPostFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Let the user choose how to get a photo
                if (!isPublishing) {
                    selectImage();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.attendi_caricamento), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Captured here so the upload progress callbacks can show and update them.
        containerProgress = (LinearLayout)view.findViewById(R.id.containerProgress);
        progressBarPostImage = (ProgressBar)view.findViewById(R.id.progressBarPostImage);
        textViewProgressPostImage = (CustomizableTextView)view.findViewById(R.id.textViewProgressPostImage);

        // Every time this page is instantiated, the feed is fetched again from scratch and a new
        // adapter is created.
        loadBachecaItems(true);

        container.addView(view);
        return view;
    }

    /**
     * Method to get the {@link View} related to the {@link ImageView} (Galleria)
     * @param container the {@link ViewGroup} caller
     */
    private View getGalleriaView(ViewGroup container) {
        View view = null;

        // View
        view = ((FragmentActivity)mContext).getLayoutInflater().inflate(R.layout.pager_view_galleria, container, false);

        ImageView imageViewFoto = (ImageView)view.findViewById(R.id.imageViewFoto);
        // popBackStackImmediate with the class name and flag 0 pops every entry above that named
        // entry, leaving the existing fragment on top, and returns true if it was found. A new
        // fragment is added only when none is in the back stack and none is attached under that
        // tag. The instance built above goes unused in the other cases.
        imageViewFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "[onClick] Ho cliccato la sezione foto.");

                // Create the new fragment
                GalleryPhotoFragment fragment = GalleryPhotoFragment.newInstance();


                // If the stack is was popped, we can avoid to create a new fragment on the same layout.
                boolean isFragmentInStack = ((MainFragmentActivity)mContext).getSupportFragmentManager().popBackStackImmediate(GalleryPhotoFragment.class.getName(), 0);
                if (!isFragmentInStack && ((MainFragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag(GalleryPhotoFragment.class.getName()) == null) {
                    // Not in the stack and not in a layout, I should add a new one
                    ((MainFragmentActivity)mContext).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayoutGallery, fragment, GalleryPhotoFragment.class.getName())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .addToBackStack(GalleryPhotoFragment.class.getName())
                            .commit();
                }
            }
        });

        // Same logic as the photo section, but for the video fragment; both fragments share the
        // frameLayoutGallery container and use their class name as both the tag and the back stack
        // name.
        ImageView imageViewVideo = (ImageView)view.findViewById(R.id.imageViewVideo);
        imageViewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "[onClick] Ho cliccato la sezione video.");

                // Create the new fragment
                GalleryVideoFragment fragment = GalleryVideoFragment.newInstance();

                // If the stack is was popped, we can avoid to create a new fragment on the same layout.
                boolean isFragmentInStack = ((MainFragmentActivity)mContext).getSupportFragmentManager().popBackStackImmediate(GalleryVideoFragment.class.getName(), 0);
                if (!isFragmentInStack && ((MainFragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag(GalleryVideoFragment.class.getName()) == null) {
                    // Not in the stack and not in a layout, I should add a new one
                    ((MainFragmentActivity)mContext).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayoutGallery, fragment, GalleryVideoFragment.class.getName())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .addToBackStack(GalleryVideoFragment.class.getName())
                            .commit();
                }
            }
        });

        container.addView(view);
        return view;
    }

    /**
     * Method to get the {@link View} related to the {@link RecyclerView} (Attivita')
     * @param container the {@link ViewGroup} caller
     */
    private View getAttivitaView(ViewGroup container) {
        View view = null;

        // View
        view = ((FragmentActivity)mContext).getLayoutInflater().inflate(R.layout.pager_view_attivita, container, false);

        mRecyclerViewAttivita = (RecyclerView) view.findViewById(R.id.recyclerViewAttivita);

        // The layout manager comes from setRecyclerViewLayoutManager, which builds its own manager
        // and does not assign the field passed in.
        mRecyclerViewAttivita.setHasFixedSize(true);

        mRecyclerViewAttivita.addItemDecoration(new DividerItemDecorationGrid());
        setRecyclerViewLayoutManager(mRecyclerViewAttivita, mLayoutManagerAttivita, Costanti.LayoutManagerType.LINEAR_LAYOUT_MANAGER);

        mRecyclerViewCalendar = (RecyclerView) view.findViewById(R.id.recyclerViewCalendario);
        mRecyclerViewCalendar.setHasFixedSize(true);

        // Enable diffuse animations for items
        mRecyclerViewCalendar.setItemAnimator(new DefaultItemAnimator());

        setRecyclerViewLayoutManager(mRecyclerViewCalendar, mLayoutManagerCalendar, Costanti.LayoutManagerType.LINEAR_LAYOUT_MANAGER);

        progressBarAttivita = (ProgressBar)view.findViewById(R.id.progressBarAttivita);
        progressBarCalendario = (ProgressBar)view.findViewById(R.id.progressBarCalendario);

        // Both lists stay hidden behind spinners at first. The calendar is shown at once by
        // loadAttivitaDays, but the event list stays hidden until loadAttivitaByDate succeeds.
        mRecyclerViewAttivita.setVisibility(View.GONE);
        mRecyclerViewCalendar.setVisibility(View.GONE);

        progressBarCalendario.setVisibility(View.VISIBLE);
        progressBarAttivita.setVisibility(View.VISIBLE);

        loadAttivitaDays();

        container.addView(view);
        return view;
    }

    /**
     * It loads post in the Bacheca section
     * @param fromScratch flag (if true, reset the objects, otherwise it load other items and append them to the current list)
     */
    public void loadBachecaItems(final boolean fromScratch) {
        Log.d(tag, "[loadBachecaItems] Bacheca Items: " + (mAdapter != null ? mAdapter.getItemCount() : "init"));
        Log.d(tag, "[loadBachecaItems] From Scratch: " + fromScratch);

        // Callbacks from the fetch task drive the swipe indicator and either swap in a new adapter
        // or update the current one.
        GetBachecaInfoAsyncTask asyncTaskBacheca = new GetBachecaInfoAsyncTask(mContext, new AsyncNotification() {

            @Override
            public void onTaskStarted() {
                // Queues setRefreshing(true) on the view's message queue instead of calling it
                // directly, so it runs after the current UI work.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }, 0);
            }

            // An aborted fetch turns off the indicator at once and leaves the current list
            // unchanged.
            @Override
            public void onTaskAborted() {
                // Stop the refreshing indicator
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onTaskUpdate(Integer... progress) {

            }

            @Override
            public void onTaskEnded(HttpServerResponse response) {
                Log.d(tag, "[onTaskEnded] start");

                if (response != null) {
                    // The entity is cast to Bacheca, so the task must return that type in its
                    // response.
                    bacheca = (Bacheca)response.getEntity();

                    if (bacheca != null) {
                        Log.d(tag, "[onTaskEnded] La getBachecaInfo è terminata, carico la lista dei post (" + bacheca.getItems().size() + ")");

                        // Start from scratch, create a new Adapter
                        if (fromScratch) {
                            Log.d(tag, "[onTaskEnded] Starting from Scratch, creating a new " + BachecaRecyclerViewAdapter.class.getName() + " adapter!");
                            mAdapter = new BachecaRecyclerViewAdapter(mContext, HomePagerAdapter.this.info, HomePagerAdapter.this.user, bacheca);
                            // Set the adapter
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setBacheca(bacheca);
                            mAdapter.notifyDataSetChanged();
                        }

                        // Stop the refreshing indicator
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 1000);
                    } else {
                        Log.e(tag, "[onTaskEnded] L'oggetto bacehca info è nullo");
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    Log.e(tag, "[onTaskEnded] La HttpResponse è nulla");
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // The task gets three strings. From scratch they are "0", NUM_POST_REFRESH and "".
        // Otherwise they are "0", the current item count and getT() of the current feed, so with
        // 20 items shown the second argument is "20". An incremental call needs mAdapter, so it
        // throws NullPointerException if no from-scratch load has finished yet.
        asyncTaskBacheca.execute("0", "" + (fromScratch ? Costanti.NUM_POST_REFRESH : mAdapter.getItemCount()), "" + (fromScratch ? "" : mAdapter.getBacheca().getT()));
    }

    /**
     * set RecyclerView's LayoutManager
     **/
    public void setRecyclerViewLayoutManager(
            RecyclerView mRecyclerView,
            RecyclerView.LayoutManager mLayoutManager,
            Costanti.LayoutManagerType layoutManagerType) {
        // Any previous scroll position is kept when the manager is replaced; with no existing
        // manager the list starts at position 0.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast works for grid managers too, since GridLayoutManager extends
            // LinearLayoutManager. When no item is fully visible, this returns
            // RecyclerView.NO_POSITION.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // The mLayoutManager parameter is reassigned only locally, so the caller's variable or
        // field is not changed; the new manager can be read back through getLayoutManager().
        switch (layoutManagerType) {
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mContext);
                break;
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mContext, Costanti.SPAN_COUNT);
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Method to select an image (from the camera or from the gallery)
     */
    private void selectImage() {

        // Options on the view
        final CharSequence[] items = {
                mContext.getString(R.string.dialog_scelta_foto_foto),
                mContext.getString(R.string.dialog_scelta_foto_gallery),
                mContext.getString(R.string.dialog_scelta_foto_annulla)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_scelta_foto_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The chosen option is matched by comparing its label text with the string
                // resources, not by its index.
                if (items[item].equals(mContext.getString(R.string.dialog_scelta_foto_foto))) {

                    // If no camera app can handle the intent, or createImageFile returns null,
                    // nothing is launched and isPublishing stays unchanged. An IOException from
                    // creating the file shows the generic error toast.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    try {
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                            // Create the File where the photo should go

                            File photoFile = Utility.createImageFile();

                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The camera app is asked to write the full image into the file
                                // just created.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                                ((FragmentActivity)mContext).startActivityForResult(takePictureIntent, Costanti.INTENT_REQUEST_DEVICE_CAMERA);

                                // The user is picking an image: don't permit to do multiple operations
                                HomePagerAdapter.instance().isPublishing = true;
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.catch_msg), Toast.LENGTH_LONG).show();
                    }


                } else if (items[item].equals(mContext.getString(R.string.dialog_scelta_foto_gallery))) {

                    // The flag is set as soon as the picker is launched, whether or not the user
                    // picks an image; in this class, only the upload callbacks clear it.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    ((FragmentActivity)mContext).startActivityForResult(pickPhoto, Costanti.INTENT_REQUEST_DEVICE_GALLERY);

                    // The user is picking an image: don't permit to do multiple operations
                    HomePagerAdapter.instance().isPublishing = true;

                } else if (items[item].equals(mContext.getString(R.string.dialog_scelta_foto_annulla))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Method used to create a new POST IMAGE operation
     * @param images array of images encoded in Base64 string
     */
    public void sendPostWithImage(String[] images) {

        // Uploads the images and shows percentage progress on the feed page; when the upload ends,
        // the feed reloads from scratch.
        PushFotoAsyncTask pushFotoAsyncTask = new PushFotoAsyncTask(mContext, new AsyncNotification() {
            @Override
            public void onTaskStarted() {
                // Setting the flag again at start covers uploads that were not triggered through
                // selectImage.
                HomePagerAdapter.instance().isPublishing = true;
            }

            @Override
            public void onTaskAborted() {
                HomePagerAdapter.instance().isPublishing = false;
            }


            @Override
            public void onTaskUpdate(final Integer... progress) {
                // progress[0] is shown as a percentage, for example 42 is displayed as "42%".
                // runOnUiThread runs the update at once on the UI thread, or posts it there from
                // any other thread.
                Log.d(tag, "[onTaskUpdate] Update arrived: " + progress[0]);

                ((FragmentActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only containerProgress is checked for null; the other two progress views
                        // are assigned alongside it in getBachecaView.
                        if (containerProgress != null) {
                            containerProgress.setVisibility(View.VISIBLE);
                            progressBarPostImage.setProgress(progress[0]);
                            textViewProgressPostImage.setText(String.valueOf(progress[0]) + "%");
                        } else {
                            Log.d(tag, "[onTaskUpdate] container is null!");
                        }
                    }
                });
            }

            @Override
            public void onTaskEnded(HttpServerResponse response) {
                Log.d(tag, "[onTaskEnded] Il caricamento dell'immagine e' avvenuto correttamente!");

                ((FragmentActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is not inspected here, so any finished upload clears the
                        // flag, hides the progress bar and reloads the feed. This path needs the
                        // feed page to have been built, because containerProgress is used without
                        // a null check.
                        HomePagerAdapter.instance().isPublishing = false;
                        containerProgress.setVisibility(View.GONE);
                        loadBachecaItems(true);
                    }
                });
            }
        });

        // The images array is passed to the task as its varargs parameters.
        pushFotoAsyncTask.execute(images);
    }

    /**
     * It loads the calendar days
     */
    private void loadAttivitaDays() {
        Log.d(tag, "[loadAttivitaDays] start");
        // The calendar adapter is created synchronously, with the context passed both as a Context
        // and cast to MainFragmentActivity. Its spinner is hidden right after the adapter is set.
        mAdapterCalendar = new CalendarAttivitaRecyclerViewAdapter(mContext, (MainFragmentActivity)mContext);
        mRecyclerViewCalendar.setAdapter(mAdapterCalendar);

        mRecyclerViewCalendar.setVisibility(View.VISIBLE);
        progressBarCalendario.setVisibility(View.GONE);
    }

    /**
     * It loads events by date and replace the data in the layout
     * @param date the string used as the date to filter events
     */
    public void loadAttivitaByDate(String date) {

        Log.d(tag, "[loadFotoByDate] Start with parameters: " +
                "d: " + date);

        // The event list is hidden and its spinner shown before the request. Every completion path
        // hides the spinner, but only a non-null Events entity shows the list again, so after a
        // failure the list stays hidden.
        mRecyclerViewAttivita.setVisibility(View.GONE);
        progressBarAttivita.setVisibility(View.VISIBLE);

        GetAttivitaByDateAsyncTask getAttivitaByDateAsyncTask = new GetAttivitaByDateAsyncTask(mContext, new AsyncNotification() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskAborted() {

            }

            @Override
            public void onTaskUpdate(Integer... progress) {

            }

            @Override
            public void onTaskEnded(HttpServerResponse response) {
                Log.d(tag, "[GetAttivitaByDateAsyncTask][onTaskEnded] ended, processing response");

                if (response != null) {
                    // The entity is cast to Events, and the result is stored in a field that each
                    // call overwrites.
                    events = (Events)response.getEntity();

                    if (events != null) {
                        Log.d(tag, "[onTaskEnded] La GetAttivitaByDateAsyncTask è terminata, mostro le foto (" + events.getItems().size() + ")...");
                        // Each call replaces the previous adapter with a new one built from this
                        // result.
                        mAdapterAttivita = new AttivitaRecyclerViewAdapter(mContext, events);
                        mRecyclerViewAttivita.setAdapter(mAdapterAttivita);

                        mRecyclerViewAttivita.setVisibility(View.VISIBLE);
                        progressBarAttivita.setVisibility(View.GONE);
                    } else {
                        Log.e(tag, "[GetAttivitaByDateAsyncTask][onTaskEnded]  L'oggetto events è nullo");
                        progressBarAttivita.setVisibility(View.GONE);
                    }
                } else {
                    Log.e(tag, "[GetAttivitaByDateAsyncTask][onTaskEnded]  La HttpResponse è nulla");
                    progressBarAttivita.setVisibility(View.GONE);
                }
            }
        });

        // The date string is passed unchanged as the task's only argument.
        getAttivitaByDateAsyncTask.execute(date);
    }
}
