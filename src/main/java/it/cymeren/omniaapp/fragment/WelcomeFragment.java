/*
 * Shows a welcome screen for the Info passed to newInstance: the structure's name, description,
 * phone, email and a logo loaded from the server, plus a proceed button. newInstance stores the
 * Info in the arguments, onCreate reads it back, and onCreateView fills the views, skipping any
 * field the Info lacks. The host activity must implement OnFragmentInteractionListener; onAttach
 * keeps it as mListener and onDetach clears it. Pressing the button queues pops of back stack
 * entries not named after HomeFragment and then hands the Info to the listener.
 */
package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.cymeren.cache.ImageLoaderListener;
import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;
import it.cymeren.utility.Utility;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link WelcomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link WelcomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WelcomeFragment extends Fragment {
    /**
     * Fully qualified class name, used as the log tag for every Log.d call here.
     */
    private static final String tag = WelcomeFragment.class.getName();

    // the fragment initialization parameters
    private static final String ARG_INFO = "info";

    // parameter arguments
    private Info info;
    /**
     * Host activity, set in onAttach and nulled in onDetach; while it is null, onButtonPressed
     * does nothing.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param info the structure info to show.
     * @return A new instance of fragment WelcomeFragment.
     */
    public static WelcomeFragment newInstance(Info info) {
        // Info travels as a Serializable argument, so it comes back with the arguments when the
        // framework recreates the fragment; onCreate reads it under the same ARG_INFO key.
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments info stays null, and onCreateView then keeps every text at its layout
        // value, leaves the phone and email rows unchanged and loads no logo.
        if (getArguments() != null) {
            info = (Info) getArguments().getSerializable(ARG_INFO);
        }
    }

    /**
     * The show_welcome flag is written on every view creation, before the user does anything, so
     * it is stored as false even if the button is never pressed. Each section below checks info
     * and its structure on its own, since info may be null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // Disabilito la showWelcome così da non rifarlo in futuro
        SharedManager._instance(getString(R.string.file_preferenze)).put("show_welcome", false);
        final View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        CustomizableTextView benvenuto_a = (CustomizableTextView) view.findViewById(R.id.benvenuto_a);
        // The name follows the R.string.benvenuto_a text after one space, e.g. a name of Hotel X
        // gives that text, a space, then Hotel X; a null or empty name keeps the layout's text.
        String nomeStruttura = (info != null && info.getStruttura() != null) ? info.getStruttura().getNome() : null;
        if(info != null && info.getStruttura() != null && nomeStruttura != null && !nomeStruttura.equals("")) {
            benvenuto_a.setText(getResources().getString(R.string.benvenuto_a) + " " + nomeStruttura);
        }
        CustomizableTextView descrizione = (CustomizableTextView) view.findViewById(R.id.descrizione);
        String desc = (info != null && info.getStruttura() != null) ? info.getStruttura().getDescrizione() : null;
        if(info != null && info.getStruttura() != null && desc != null && !desc.equals("")) {
            descrizione.setText(desc);
        }
        final LinearLayout containerTelefono = (LinearLayout) view.findViewById(R.id.containerTelefono);
        CustomizableTextView textTelefono = (CustomizableTextView) view.findViewById(R.id.textTelefono);
        final String telefono = (info != null && info.getStruttura() != null) ? info.getStruttura().getTelefono() : null;
        // The phone row becomes visible whenever a structure exists, even with no number; then the
        // text is empty, nothing is underlined and the click handler does nothing.
        if(info != null && info.getStruttura() != null) {
            containerTelefono.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString((telefono != null)?telefono:"");
            // The underline covers the whole number, from index 0 to its length; an empty number
            // gets no span.
            if(telefono != null && telefono.length() > 0) {
                content.setSpan(new UnderlineSpan(), 0, telefono.length(), 0);
            }
            textTelefono.setText(content);
            textTelefono.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(telefono != null && !telefono.equals("")) {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which Android allows only with the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + telefono));
                        startActivity(callIntent);
                    }
                }
            });
        }
        final LinearLayout containerEmail = (LinearLayout) view.findViewById(R.id.containerEmail);
        CustomizableTextView textEmail = (CustomizableTextView) view.findViewById(R.id.textEmail);
        final String email = (info != null && info.getStruttura() != null) ? info.getStruttura().getEmail() : null;
        // Same pattern as the phone row: visible whenever a structure exists, underlined and
        // clickable only with a non-empty address.
        if(info != null && info.getStruttura() != null) {
            containerEmail.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString((email != null)?email:"");
            if(email != null && email.length() > 0) {
                content.setSpan(new UnderlineSpan(), 0, email.length(), 0);
            }
            textEmail.setText(content);
            textEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(email != null && !email.equals("")) {
                        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
                        // subject extra is set to an empty string.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", email, null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        startActivity(Intent.createChooser(emailIntent, "Invia email..."));
                    }
                }
            });
        }

        final ImageView imageViewLogoStruttura = (ImageView) view.findViewById(R.id.imageViewLogoStruttura);
        // The logo URL is server_url, then /gestione, then File.separator (a slash on Android) and
        // the logo name, e.g. a logo of a.png gives server_url/gestione/a.png.
        if(info != null && info.getStruttura() != null && info.getStruttura().getLogo() != null && !info.getStruttura().getLogo().equals("")) {
            Log.d(tag, "[onCreateView] Logo Struttura: " + getString(R.string.server_url) + "/gestione" + File.separator + info.getStruttura().getLogo());
            ImageLoaderManager._instance().loadBitmapFromURL(getString(R.string.server_url) + "/gestione" +
                            File.separator + info.getStruttura().getLogo(),
                    new WeakReference<View>(imageViewLogoStruttura), new ImageLoaderListener() {
                        // Runs when the loader finishes. The view is held through a WeakReference,
                        // so a view that has been collected ends the callback at once.
                        @Override
                        public void onLoadingComplete(String imageUri, WeakReference<View> view, Bitmap loadedImage) {
                            if(view.get() != null) {
                                // The tag is set to the loaded URI even when the checks below keep
                                // the image from being applied.
                                view.get().setTag(imageUri);
                                // The bitmap is shown only while the fragment has an activity,
                                // that activity (cast to BaseFragmentActivity) has not gone to the
                                // background and its window has focus; otherwise this callback
                                // drops it.
                                if(getActivity() != null && !((BaseFragmentActivity) getActivity()).isAppWentToBg() && ((BaseFragmentActivity) getActivity()).isWindowFocused()) {
                                    BitmapDrawable bd = new BitmapDrawable(getActivity().getResources(), loadedImage);
                                    if(bd != null) {
                                        ((ImageView) view.get()).setAdjustViewBounds(true);
                                        ((ImageView) view.get()).setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        ((ImageView) view.get()).setImageDrawable(bd);
                                    }
                                }
                            }
                        }
                    }, 500000);
        }

        // Inizializzo il button procedi
        Button button = (Button) view.findViewById(R.id.buttonProcedi);
        if(button != null) {
            // Clearing the transformation method removes any text transformation from the button
            // style, such as all caps, so the label shows as written.
            button.setTransformationMethod(null);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the info read in onCreate, which may be null.
                onButtonPressed(info);
            }
        });

        return view;
    }

    public void onButtonPressed(Info info) {
        if (mListener != null) {
            Log.d(tag, "[onButtonPressed] Ho cliccato il bottone continua in " + WelcomeFragment.class.getName());
            FragmentManager fm = getFragmentManager();
            // popBackStack is asynchronous, so the entry count does not drop during the loop; one
            // pop of the top entry is queued for each entry whose name differs from HomeFragment's
            // class name, e.g. entries Home, A, B queue two pops and leave Home.
            for(int i = 0; i < fm.getBackStackEntryCount(); i++) {
                if(!fm.getBackStackEntryAt(i).getName().equals(HomeFragment.class.getName()))
                    fm.popBackStack();
            }
            // The queued pops have not run yet when the listener is called, unless it executes
            // pending transactions itself.
            mListener.onWelcomeFragmentInteraction(info);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a
        // ClassCastException naming the activity.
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
        // Full screen is switched off through Utility.enableFullScreen with false when the
        // fragment leaves its activity, before the listener is cleared.
        Utility.enableFullScreen(getActivity(), false);
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Info from onButtonPressed, possibly null, after the back stack pops have
         * been queued.
         */
        public void onWelcomeFragmentInteraction(Info info);
    }

}
