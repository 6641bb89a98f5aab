/*
 * Shows the detail screen for one Event that arrives as a serialized fragment argument. onCreate
 * reads the event back, and onCreateView inflates the layout, sizes its boxes as fractions of
 * Utility.size_x, and fills in the weekday, day number, time, title and description. When the
 * event has a photo URL, ImageLoaderManager fetches the image, and the resulting bitmap becomes a
 * PhotoFragment that a tap on the image box pushes onto the back stack. When the video URL is not
 * empty, a button opens VideoViewActivity with that URL. The host activity must implement
 * OnFragmentInteractionListener, and onAttach enforces this.
 */
package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import it.cymeren.cache.ImageLoaderListener;
import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.MainFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.VideoViewActivity;
import it.cymeren.omniaapp.model.Event;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AttivitaDettaglioFragment extends Fragment
{
    /**
     * Log tag, the fully qualified class name.
     */
    private final static String tag = AttivitaDettaglioFragment.class.getName() ;
    /**
     * Bundle key that newInstance writes the event under and onCreate reads it back from.
     */
    private static final String ARG_PARAM1 = "event";
    /**
     * Restored in onCreate. onCreateView dereferences it with no null check, so the fragment has
     * to be built through newInstance.
     */
    private Event event ;

    private OnFragmentInteractionListener mListener;
    /**
     * Stays null until the image loader delivers a bitmap, so until then a tap on the image box
     * opens nothing.
     */
    private PhotoFragment photoFragment ;


    /**
     * The event goes into the arguments Bundle rather than a field so that it survives when the
     * framework re-creates the fragment. putSerializable requires Event to be Serializable.
     */
    public static AttivitaDettaglioFragment newInstance(Event event) {
        AttivitaDettaglioFragment fragment = new AttivitaDettaglioFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, event);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this constructor reflectively on re-creation, which is why all state
     * must come from the arguments.
     */
    public AttivitaDettaglioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the event stays null.
        if (getArguments() != null) {
            event = (Event)getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attivita_dettaglio, container, false);


        // The row height is an integer fraction of Utility.size_x; with size_x = 1080 it becomes
        // 1080 / 7 = 154.
        RelativeLayout containerRigaDettaglioAttivita = (RelativeLayout) view.findViewById(R.id.containerRigaDettaglioAttivita);
        ViewGroup.LayoutParams containerRigaDettaglio = containerRigaDettaglioAttivita.getLayoutParams();
        containerRigaDettaglio.height = Utility.size_x / 7;
        containerRigaDettaglioAttivita.setLayoutParams(containerRigaDettaglio);

        LinearLayout containerImageViewOrologio = (LinearLayout) view.findViewById(R.id.containerImageViewOrologio);
        ViewGroup.LayoutParams containerOrologio_llp = containerImageViewOrologio.getLayoutParams();
        // The clock box is a square of size_x / 15 on each side, for example 1080 / 15 = 72.
        containerOrologio_llp.height = Utility.size_x / 15;
        containerOrologio_llp.width = Utility.size_x / 15;
        containerImageViewOrologio.setLayoutParams(containerOrologio_llp);

        RelativeLayout containerImageViewAttivita = (RelativeLayout) view.findViewById(R.id.containerImageViewAttivita);
        ViewGroup.LayoutParams containerImageView_llp = containerImageViewAttivita.getLayoutParams();
        // The image box is half of size_x tall (540 for 1080) and spans the parent width. The
        // image view below gets the same size.
        containerImageView_llp.height = Utility.size_x / 2;
        containerImageView_llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        containerImageViewAttivita.setLayoutParams(containerImageView_llp);

        RoundedImageView imageViewAttivita = (RoundedImageView) view.findViewById(R.id.imageViewAttivita);
        ViewGroup.LayoutParams imageView_llp = imageViewAttivita.getLayoutParams();
        imageView_llp.height = Utility.size_x / 2;
        imageView_llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageViewAttivita.setLayoutParams(imageView_llp);

        // The zoom icon is a square the same size as the row height, size_x / 7.
        ImageView imageViewZoom = (ImageView) view.findViewById(R.id.imageViewZoom);
        ViewGroup.LayoutParams imageViewZoom_llp = imageViewZoom.getLayoutParams();
        imageViewZoom_llp.height = Utility.size_x / 7;
        imageViewZoom_llp.width = Utility.size_x / 7;
        imageViewZoom.setLayoutParams(imageViewZoom_llp);

        // A tap anywhere on the image box opens the full-size photo viewer.
        containerImageViewAttivita.setOnClickListener
            (new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Drawable drawableAttivita =  imageViewAttivita.getDrawable() ;

                    // The drawable is null before the image has loaded, so earlier taps fall
                    // through and do nothing.
                    if(drawableAttivita != null) {
                        //getting the associated bitmap of the drawable
                        Bitmap bitmap = Bitmap.createBitmap(
                        drawableAttivita.getIntrinsicWidth(),
                        drawableAttivita.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        // The bounds are set to the canvas size so that the drawable fills the
                        // bitmap created at its intrinsic dimensions.
                        drawableAttivita.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawableAttivita.draw(canvas);

                        if(photoFragment != null) {

                            // With flag 0, this pops every entry above the most recent back-stack
                            // entry of that name and leaves that entry on top. It returns true
                            // only if something was popped.
                            boolean fragmentPopped = getFragmentManager().popBackStackImmediate(PhotoFragment.class.getName(), 0);
                            // A new PhotoFragment is added only when nothing was popped and no
                            // fragment with that tag is present, so repeated taps do not stack
                            // copies.
                            if (!fragmentPopped && getFragmentManager().findFragmentByTag(PhotoFragment.class.getName()) == null) {

                                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                                // The container is chosen by comparing class names:
                                // MainFragmentActivity uses sample_content_fragment, and any other
                                // host uses container_fragment_attivita. The back-stack name
                                // matches the name looked up by the pop above.
                                transaction.add(
                                        getActivity().getClass().getName().equals(MainFragmentActivity.class.getName())
                                            ? R.id.sample_content_fragment : R.id.container_fragment_attivita,
                                        photoFragment,
                                        PhotoFragment.class.getName()
                                    )
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .addToBackStack(PhotoFragment.class.getName())
                                    .commit();
                            }
                        }
                    }
                }
            });

        // A null or empty photo URL hides the whole image box in the else branch.
        if(event.getFoto() != null && !event.getFoto().equals("")) {
            ImageLoaderManager._instance()
                    .loadBitmapFromURL(event.getFoto(), new WeakReference<View>(imageViewAttivita),

                            new ImageLoaderListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, final WeakReference<View> view, final Bitmap loadedImage) {
                                    // Work happens only while the weak view is still alive, the
                                    // fragment is attached, and the host, cast to
                                    // BaseFragmentActivity, does not report having gone to the
                                    // background.
                                    if ((view != null) && (view.get() != null) && getActivity() != null && !((BaseFragmentActivity) getActivity()).isAppWentToBg()) {
                                        // The view is tagged with the URI it now shows.
                                        view.get().setTag(imageUri);

                                        if (loadedImage != null) {

                                            containerImageViewAttivita.setVisibility(View.VISIBLE);
                                            // Creating the viewer here is what lets the click
                                            // handler above open it.
                                            photoFragment = PhotoFragment.newInstance(loadedImage);

                                            // The styling and bitmap assignment on the
                                            // RoundedImageView go through runOnUiThread: rounded
                                            // top corners only, center-crop scaling.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((RoundedImageView) view.get()).setCornerRadius(25f, 25f, 0f, 0f);
                                                    ((RoundedImageView) view.get()).setAdjustViewBounds(true);
                                                    ((RoundedImageView) view.get()).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    ((RoundedImageView) view.get()).setImageBitmap(loadedImage);
                                                }
                                            });
                                        }
                                    }
                                }
                            }, 500000
                    );
        }
        else {
            containerImageViewAttivita.setVisibility(View.GONE);
        }

        CustomizableTextView textViewGiornoSettimanaAttivita = (CustomizableTextView)view.findViewById(R.id.textViewGiornoSettimanaAttivita);
        CustomizableTextView textViewGiornoAttivita = (CustomizableTextView)view.findViewById(R.id.textViewGiornoAttivita);

        // The date string is expected in year-month-day form with dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Log.d(tag, "[onCreateView] Event data: " + event.getData());
            // If parsing fails, the ParseException is only printed and the two day labels keep the
            // text from the layout.
            Date parsedDate = sdf.parse(event.getData());
            Calendar cal =  Calendar.getInstance(Locale.getDefault());
            cal.setTime(parsedDate);

            Log.d(tag, "[onCreateView] Date instance: " + cal.getTime().toString());

            // The full weekday name in the default locale is uppercased. The day of month is
            // printed as an int, so "07" shows as 7.
            String dayOfTheWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            textViewGiornoSettimanaAttivita.setText( dayOfTheWeek.toUpperCase(Locale.getDefault()) );
            textViewGiornoAttivita.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        LinearLayout containerTextViewGiornoAttivita = (LinearLayout) view.findViewById(R.id.containerTextViewGiornoAttivita);
        ViewGroup.LayoutParams containerTextViewGiorno_llp = containerTextViewGiornoAttivita.getLayoutParams();
        // The day column is as wide as the row is tall (size_x / 7), which makes it a square.
        containerTextViewGiorno_llp.width = Utility.size_x / 7;
        containerTextViewGiornoAttivita.setLayoutParams(containerTextViewGiorno_llp);

        CustomizableTextView textViewOrario = (CustomizableTextView)view.findViewById(R.id.textViewOrario);
        textViewOrario.setText( event.getOra() );

        CustomizableTextView textViewTitoloAttivita = (CustomizableTextView)view.findViewById(R.id.textViewTitoloAttivita);
        // The title is uppercased with the default locale, so getTitolo must not return null.
        textViewTitoloAttivita.setText( event.getTitolo().toUpperCase(Locale.getDefault()) );

        CustomizableTextView textViewDescrizioneAttivita = (CustomizableTextView)view.findViewById(R.id.textViewDescrizioneAttivita);
        textViewDescrizioneAttivita.setText( event.getDescrizione() );

        LinearLayout linearLayoutNero2 = (LinearLayout) view.findViewById(R.id.linearLayoutNero2);
        LinearLayout containerGuardaVideo = (LinearLayout) view.findViewById(R.id.containerGuardaVideo);

        // The divider and the video button are shown or hidden together, depending on whether the
        // video URL is null or empty.
        String video = event.getVideo();
        if (video != null && !video.equals("")) {
            linearLayoutNero2.setVisibility(View.VISIBLE);
            containerGuardaVideo.setVisibility(View.VISIBLE);

            containerGuardaVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The URL is read again from the event at click time and passed under the
                    // extra key "url".
                    Intent myIntent = new Intent(getActivity(), VideoViewActivity.class);
                    myIntent.putExtra("url", event.getVideo());
                    getActivity().startActivity(myIntent);
                }
            });
        }
        else {
            linearLayoutNero2.setVisibility(View.GONE);
            containerGuardaVideo.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * This fails fast with a descriptive ClassCastException when the host does not implement the
     * interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is cleared so that the fragment does not keep the detached activity.
        mListener = null;
    }



    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onAttivitaDettaglioFragmentInteraction(Event event);
    }

}
