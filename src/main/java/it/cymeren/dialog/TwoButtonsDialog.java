/*
 * Builds an alert dialog from fragment arguments and, once the dialog is shown, attaches click
 * handlers that run the operation named by the "operation" argument. onCreateDialog reads the
 * texts and the optional icon. onStart runs after it and replaces the button handlers, so the
 * dialog closes only when a branch calls dismiss(). The positive button drives most operations:
 * exiting the app, opening the store page, logging out, reserving or releasing a photo or video,
 * removing a comment or post, and starting login or registration with a remember-me choice. The
 * negative button has special handling only for the two remember-me operations, and async work
 * reports back through AsyncNotification callbacks that close progress, show follow-up dialogs and
 * refresh shared adapters.
 */
package it.cymeren.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.LogoutAsyncTask;
import it.cymeren.async.PrenotaAsyncTask;
import it.cymeren.async.RemoveCommentoAsyncTask;
import it.cymeren.async.RemovePostAsyncTask;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.LoginFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.adapter.FotoRecyclerViewAdapter;
import it.cymeren.omniaapp.adapter.HomePagerAdapter;
import it.cymeren.omniaapp.adapter.SliderFotoPagerAdapter;
import it.cymeren.omniaapp.adapter.VideoRecyclerViewAdapter;
import it.cymeren.omniaapp.fragment.SettingsFragment;
import it.cymeren.omniaapp.model.AbstractEntity;
import it.cymeren.omniaapp.model.Foto;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Video;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Costanti.DialogLogo;
import it.cymeren.utility.Costanti.DialogOperation;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;
import it.cymeren.utility.Utility;

/**
 * a dialog with two buttons and user specific operations
 * 
 */
public class TwoButtonsDialog extends DialogFragment {
    /**
     * tag
     */
    private final static String tag = TwoButtonsDialog.class.getName();

    /**
     * context
     */
    private Context mContext;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity is kept in a field because the click handlers attached in onStart use
        // it later for strings, for casts to FragmentActivity and BaseFragmentActivity, and for
        // fragment transactions. onCreateDialog runs before onStart, so the field is set by the
        // time any handler fires.
        this.mContext = this.getActivity();
        // getArguments() must be non-null, because every read here dereferences it. Each text key
        // is optional, and an absent key yields null, which skips the matching builder call below.
        String message = this.getArguments().getString("message");
        String positive = this.getArguments().getString("positive");
        String negative = this.getArguments().getString("negative");
        String title = this.getArguments().getString("title");
        // The icon arrives as a Serializable DialogLogo enum value; null means the dialog shows no
        // icon at all.
        DialogLogo icon = (DialogLogo) this.getArguments().getSerializable("icon");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (message != null)
            builder.setMessage(message);
        if (title != null)
            builder.setTitle(title);
        // Both buttons are added with null listeners, and the real handlers are attached in
        // onStart. getButton returns null for a button that was never added, so callers must
        // supply both "positive" and "negative" for onStart to set its listeners.
        if (positive != null)
            builder.setPositiveButton(positive, null);
        if (negative != null)
            builder.setNegativeButton(negative, null);

        if (icon != null) {
            Drawable d = null;
            // Only LOGO_APP is handled. Any other enum value leaves d null, and setIcon then
            // receives null.
            switch (icon) {
                case LOGO_APP:
                    // The cast to BitmapDrawable on the next line requires R.drawable.logo to be a
                    // bitmap resource; a different drawable type makes the cast throw
                    // ClassCastException.
                    Drawable drLogoApp = getResources().getDrawable(R.drawable.logo);
                    Bitmap bitmapLogoApp = ((BitmapDrawable) drLogoApp).getBitmap();
                    // The logo is scaled to a square whose side is one thirteenth of the screen
                    // width in pixels, using integer division. On a 1080-pixel-wide screen that is
                    // 1080 / 13 = 83 pixels per side. The final true turns on filtering when
                    // scaling.
                    d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmapLogoApp, getResources()
                            .getDisplayMetrics().widthPixels / 13, getResources().getDisplayMetrics().widthPixels / 13,
                            true));
                    break;
            }
            builder.setIcon(d);
        }
        // create() only builds the dialog. Its buttons become reachable once the dialog is shown,
        // which is why the listeners are attached in onStart rather than here.
        return builder.create();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onStart()
     */
    @Override
    public void onStart() {
        // super.onStart() is where DialogFragment shows the dialog, so the getButton calls below
        // must come after it.
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then no handlers are
        // attached.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {

            // Both flags are turned off so that outside touches and the back key cannot close the
            // dialog. It leaves the screen only through a dismiss() in the handlers below or when
            // the host activity finishes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // positiveButton would be null if no "positive" label was given, so the next call
            // relies on that argument.
            final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Setting a View.OnClickListener directly on the button replaces AlertDialog's own
            // handling, so a click no longer closes the dialog by itself. Each branch decides when
            // to call dismiss(), which lets the dialog stay up while an async task runs.
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The operation is read at click time from the same arguments bundle. A
                    // missing operation falls to the else branch, where the positive button simply
                    // closes the dialog.
                    DialogOperation dialogOperation = (DialogOperation) getArguments().getSerializable("operation");
                    if (dialogOperation != null) {
                        switch (dialogOperation) {

                            // EXIT finishes the host activity, runs pending finalizers and then
                            // ends the whole process with status 0. Nothing after System.exit
                            // runs, so the break that follows is never reached.
                            case EXIT:
                                ((FragmentActivity) mContext).finish();
                                System.runFinalization();
                                System.exit(0);
                                break;

                            case VERSIONING:
                                // FAppID is declared outside the try so that the catch block can
                                // build its fallback address with the package name assigned inside
                                // the try.
                                String FAppID = "";
                                try {
                                    FAppID = Costanti.PACKAGE_NAME;
                                    // The market scheme opens the store app directly. When no
                                    // installed activity can handle it, startActivity throws
                                    // ActivityNotFoundException and the catch opens the same
                                    // details page over HTTP. This branch does not dismiss the
                                    // dialog.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                            + FAppID)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("http://play.google.com/store/apps/details?id="
                                                    + FAppID)));
                                }
                                break;

                            case SAVE_TOKEN:
                                // A progress indicator is shown before the logout task starts.
                                // Only onTaskEnded closes it, and that callback also finishes the
                                // screen.
                                Progress.showProgress(getActivity());
                                LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask(getActivity(),
                                        new AsyncNotification() {

                                            @Override
                                            public void onTaskStarted() {
                                                // Nothing to do
                                            }

                                            @Override
                                            public void onTaskAborted() {
                                                // Nothing to do
                                            }

                                            @Override
                                            public void onTaskUpdate(Integer... values) {
                                                // Nothing to do
                                            }

                                            @Override
                                            public void onTaskEnded(HttpServerResponse output) {
                                                // After logout, two values are written into the
                                                // preferences file named by
                                                // R.string.file_preferenze: a fixed default token
                                                // string under the token key and true under the
                                                // switch key. They are stored before the login
                                                // screen is launched.
                                                Progress.dismissProgress(getActivity());
                                                // salvo in preferenze il token predefinito
                                                SharedManager._instance(mContext.getString(R.string.file_preferenze))
                                                        .put(mContext.getString(R.string.preference_token),
                                                                "YOUR_DEFAULT_ACCESS_TOKEN");
                                                // setto lo switch in preferenze
                                                SharedManager
                                                        ._instance(mContext.getString(R.string.file_preferenze))
                                                        .put(mContext.getString(R.string.preference_switch), true);

                                                // The login activity is started before the current
                                                // activity finishes and this dialog is dismissed, so
                                                // the user ends on the login screen.
                                                Intent startLogin = new Intent(getActivity(), LoginFragmentActivity.class);
                                                startActivity(startLogin);
                                                getActivity().finish();
                                                dismiss();
                                                
                                            }

                                        });
                                // execute returns at once, so the click handler ends here while
                                // the dialog stays open until onTaskEnded runs.
                                logoutAsyncTask.execute(true);
                                break;

                            case MODIFY_USER_DATA:
                                // The settings fragment is looked up by a tag equal to its class
                                // name. Its callback runs only when the fragment exists and is
                                // visible.
                                SettingsFragment settingFragment = (SettingsFragment) getActivity()
                                        .getSupportFragmentManager().findFragmentByTag(
                                                SettingsFragment.class.getName());
                                if (settingFragment != null) {
                                    Log.d(tag, "[onClick] SettingFragment is not null");
                                    if (settingFragment.isVisible()) {
                                        Log.d(tag, "[onClick] SettingFragment is visible");
                                        // richiamo la callback per la gestione della modifica dei dati di un
                                        // utente quando ne possiede uno anche di facebook associato
                                        settingFragment.callbackFacebookDataModify();
                                    }
                                }
                                // The dialog is dismissed whether or not the settings callback
                                // ran.
                                dismiss();
                                break;

                            case PRENOTA:
                                // prima di provare la prenotazione controllo se il device e' connesso alla rete
                                // internet
                                if (Utility.isConnected(getActivity())) {

                                    Progress.showProgress(getActivity());
                                    
                                    // "media" is the item to toggle. "position" is its index in
                                    // the adapters refreshed after the request, and getInt yields
                                    // 0 when that key is missing.
                                    final AbstractEntity media = (AbstractEntity) getArguments().getSerializable("media");
                                    final int position = getArguments().getInt("position");
                                    
                                    // Only Foto and Video are handled. For any other entity type
                                    // no request is made.
                                    if (media instanceof Foto) {
                                        final Foto foto = (Foto) media;

                                        PrenotaAsyncTask prenotaAsyncTask = new PrenotaAsyncTask(getActivity(),
                                                new AsyncNotification() {

                                                    @Override
                                                    public void onTaskStarted() {
                                                        // Nothing to do
                                                    }

                                                    @Override
                                                    public void onTaskAborted() {
                                                        // On abort the photo branch closes both this dialog
                                                        // and the progress indicator.
                                                        dismiss();
                                                        Progress.dismissProgress(getActivity());
                                                    }

                                                    @Override
                                                    public void onTaskUpdate(Integer... values) {
                                                        // Nothing to do
                                                    }
                                                    
                                                    @Override
                                                    public void onTaskEnded(HttpServerResponse output) {

                                                        // The follow-up dialog is chosen from the state the
                                                        // photo had before the request; output is not read.
                                                        // An empty state or "annullato" means the request
                                                        // reserved it, so the success message is shown and
                                                        // the state becomes "prenotato". Any other state,
                                                        // such as "prenotato", shows the removed message and
                                                        // sets "annullato".
                                                        dismiss();
                                                        Progress.dismissProgress(getActivity());                                                                

                                                        if(foto.getStato().equals("") || foto.getStato().equals("annullato")){
                                                            Bundle args = new Bundle();
                                                            args.putString("title", mContext.getString(R.string.dialog_prenota_media_success_title));
                                                            args.putString("message", mContext.getString(R.string.dialog_prenota_media_success_message));
                                                            args.putString("negative", mContext.getString(R.string.dialog_prenota_mdeia_success_negative));
                                                            args.putSerializable("icon", DialogLogo.LOGO_APP);
                                                            
                                                            // The result dialogs are OneButtonDialog instances
                                                            // tagged with R.string.dialog_media. They are shown
                                                            // through mContext, so the host must be a
                                                            // FragmentActivity.
                                                            DialogFragment prenotaMediaSuccessFragment = new OneButtonDialog();
                                                            prenotaMediaSuccessFragment.setArguments(args);
                                                            prenotaMediaSuccessFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(),
                                                                                             mContext.getString(R.string.dialog_media));
                                                            
                                                            // The local state changes only after the server call
                                                            // ends, and before the adapters are refreshed, so
                                                            // the adapters receive the new state.
                                                            foto.setStato("prenotato");
                                                        } else {
                                                            Bundle args = new Bundle();
                                                            args.putString("title", mContext.getString(R.string.dialog_prenota_media_removed_title));
                                                            args.putString("message", mContext.getString(R.string.dialog_prenota_media_removed_message));
                                                            args.putString("negative", mContext.getString(R.string.dialog_prenota_media_removed_negative));
                                                            args.putSerializable("icon", DialogLogo.LOGO_APP);
                                                            
                                                            DialogFragment prenotaMediaRemovedFragment = new OneButtonDialog();
                                                            prenotaMediaRemovedFragment.setArguments(args);
                                                            prenotaMediaRemovedFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(),
                                                                                             mContext.getString(R.string.dialog_media));
                                                            
                                                            foto.setStato("annullato");
                                                        }
                                                        
                                                        // Each adapter is reached through a static instance
                                                        // that may not exist, and each is updated only when
                                                        // present. A photo is refreshed in both the gallery
                                                        // and the slider at the same position.
                                                        if(FotoRecyclerViewAdapter._instance() != null){
                                                            FotoRecyclerViewAdapter._instance().updateFotoGallery(position, foto);
                                                        }
                                                        
                                                        if(SliderFotoPagerAdapter._instance() != null){
                                                            SliderFotoPagerAdapter._instance().updateFotoSlider(position, foto);
                                                        }
                                                            
                                                    }
                                                });
                                        // The second argument encodes the direction from the
                                        // current state: "-1" when the photo is already
                                        // "prenotato", otherwise "1". For example, state "" sends
                                        // "1" and ends as "prenotato". The next click sends "-1"
                                        // and ends as "annullato", and a click after that sends
                                        // "1" again.
                                        prenotaAsyncTask.execute(foto.getMid(), foto.getStato().equals("prenotato") ? "-1" : "1");
                                    } else {
                                        if(media instanceof Video){

                                            final Video video = (Video) media;

                                            PrenotaAsyncTask prenotaAsyncTask = new PrenotaAsyncTask(getActivity(),
                                                    new AsyncNotification() {

                                                        @Override
                                                        public void onTaskStarted() {
                                                            // Nothing to do
                                                        }

                                                        @Override
                                                        public void onTaskAborted() {
                                                            // On abort the video branch only closes the progress
                                                            // indicator, and this dialog remains open.
                                                            Progress.dismissProgress(getActivity());
                                                        }

                                                        @Override
                                                        public void onTaskUpdate(Integer... values) {
                                                            // Nothing to do
                                                        }
                                                        
                                                        @Override
                                                        public void onTaskEnded(HttpServerResponse output) {

                                                            dismiss();
                                                            Progress.dismissProgress(getActivity());
                                                            
                                                            // Videos follow the same rule as photos. An empty
                                                            // state or "annullato" before the call shows success
                                                            // and sets "prenotato"; any other state shows the
                                                            // removed message and sets "annullato".
                                                            if(video.getStato().equals("") || video.getStato().equals("annullato")){
                                                                Bundle args = new Bundle();
                                                                args.putString("title", mContext.getString(R.string.dialog_prenota_media_success_title));
                                                                args.putString("message", mContext.getString(R.string.dialog_prenota_media_success_message));
                                                                args.putString("negative", mContext.getString(R.string.dialog_prenota_mdeia_success_negative));
                                                                args.putSerializable("icon", DialogLogo.LOGO_APP);
                                                                
                                                                DialogFragment prenotaMediaSuccessFragment = new OneButtonDialog();
                                                                prenotaMediaSuccessFragment.setArguments(args);
                                                                prenotaMediaSuccessFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(),
                                                                                                mContext.getString(R.string.dialog_media));   
                                                                
                                                                video.setStato("prenotato");
                                                            } else {
                                                                Bundle args = new Bundle();
                                                                args.putString("title", mContext.getString(R.string.dialog_prenota_media_removed_title));
                                                                args.putString("message", mContext.getString(R.string.dialog_prenota_media_removed_message));
                                                                args.putString("negative", mContext.getString(R.string.dialog_prenota_media_removed_negative));
                                                                args.putSerializable("icon", DialogLogo.LOGO_APP);
                                                                
                                                                DialogFragment prenotaMediaRemovedFragment = new OneButtonDialog();
                                                                prenotaMediaRemovedFragment.setArguments(args);
                                                                prenotaMediaRemovedFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(),
                                                                                                mContext.getString(R.string.dialog_media));
                                                            
                                                                video.setStato("annullato");
                                                            }
                                                            
                                                            // Videos have only a gallery adapter. It is
                                                            // refreshed at the given position when its static
                                                            // instance exists.
                                                            if(VideoRecyclerViewAdapter._instance() != null){
                                                                VideoRecyclerViewAdapter._instance().updateVideoGallery(position, video);
                                                            }
                                                                
                                                        }
                                                    });
                                            // The direction is encoded as for photos: "-1" when
                                            // the video is already "prenotato", otherwise "1".
                                            prenotaAsyncTask.execute(video.getMid(), video.getStato().equals("prenotato") ? "-1" : "1");
                                        
                                        }
                                        
                                    }

                                    
                                } else {
                                    // se il device non e' connesso
                                    Log.d(tag, "[case=PRENOTA] Il device non e' connesso alla rete internet!");
                                    // The offline notice is tagged with the OneButtonDialog class
                                    // name, while the reservation results use
                                    // R.string.dialog_media.
                                    Bundle args = new Bundle();
                                    args.putString("title", mContext.getString(R.string.dialog_no_connection_title));
                                    args.putString("message", mContext.getString(R.string.dialog_no_connection_message));
                                    args.putString("negative", mContext.getString(R.string.dialog_no_connection_negative));
                                    args.putSerializable("icon", DialogLogo.LOGO_APP);
                                    
                                    DialogFragment noConnectionFragment = new OneButtonDialog();
                                    noConnectionFragment.setArguments(args);
                                    noConnectionFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(),
                                                                    OneButtonDialog.class.getName());
                                }
                                break;

                            case REMOVE_COMMENT:                     
                                
                                // getBoolean yields false when "return" is absent. True selects
                                // the flow that shows progress and, on success, closes the host
                                // activity with RESULT_OK.
                                Boolean returnHome = getArguments().getBoolean("return");
                                
                                if(returnHome != null && returnHome){
                                    // dialog di progress
                                    Progress.showProgress(getActivity());
                                }
                                
                                // A missing or empty bcid only writes a log line. No task runs and
                                // the dialog stays open.
                                String bcid = getArguments().getString("bcid");
                                if (bcid != null && !bcid.equals("")) {

                                    RemoveCommentoAsyncTask removeCommentoAsyncTask = new RemoveCommentoAsyncTask(getActivity(),
                                            new AsyncNotification() {

                                                @Override
                                                public void onTaskStarted() {
                                                    // Nothing to do
                                                }

                                                @Override
                                                public void onTaskAborted() {
                                                    
                                                    // The progress indicator is closed only when it was
                                                    // opened, that is when returnHome is true.
                                                    if(returnHome != null && returnHome){
                                                        // dismiss dialog di progress
                                                        Progress.dismissProgress(getActivity());
                                                    }
                                                    
                                                    dismiss();
                                                }

                                                @Override
                                                public void onTaskUpdate(Integer... values) {
                                                    // Nothing to do
                                                }
                                                
                                                @Override
                                                public void onTaskEnded(HttpServerResponse output) {
                                                    
                                                    // When returnHome is true, progress is closed,
                                                    // RESULT_OK is set and the host activity finishes.
                                                    // In every case the dialog is then dismissed and the
                                                    // board is reloaded through HomePagerAdapter's
                                                    // static instance with false.
                                                    if(returnHome != null && returnHome){
                                                        // dismiss dialog di progress
                                                        Progress.dismissProgress(getActivity());
                                                    }
                                                    
                                                    // ritorno il risultato e chiudo l'activity
                                                    if(returnHome != null && returnHome){
                                                        getActivity().setResult(Activity.RESULT_OK);
                                                        getActivity().finish();
                                                    }
                                                    
                                                    // Refresh del fragment della bacheca
                                                    dismiss();                                                    
                                                    HomePagerAdapter.instance().loadBachecaItems(false);
                                                                
                                                }
                                            });
                                    // The comment identifier is the only parameter passed to the
                                    // removal task.
                                    removeCommentoAsyncTask.execute(bcid);
                                } else {
                                    Log.d(tag, "[onClick] Il cid e' vuoto!");
                                }
                                
                                break;

                            case REMOVE_POST:
                                // REMOVE_POST works like REMOVE_COMMENT but shows no progress
                                // indicator. A missing or empty bid only logs and leaves the
                                // dialog open.
                                String bid = getArguments().getString("bid");
                                if (bid != null && !bid.equals("")) {
                                    RemovePostAsyncTask removePostAsyncTask = new RemovePostAsyncTask(getActivity(),
                                            new AsyncNotification() {

                                                @Override
                                                public void onTaskStarted() {
                                                    // Nothing to do
                                                }

                                                @Override
                                                public void onTaskAborted() {
                                                    
                                                    // On abort the dialog is simply closed and no
                                                    // message is shown.
                                                    dismiss();
                                                    
                                                }

                                                @Override
                                                public void onTaskUpdate(Integer... values) {
                                                    // Nothing to do
                                                }
                                                
                                                @Override
                                                public void onTaskEnded(HttpServerResponse output) {
                                                    
                                                    // Completion is handled only when the
                                                    // BaseFragmentActivity host reports that the app is
                                                    // not in the background. In that case the dialog is
                                                    // dismissed, a success dialog is shown and the board
                                                    // is reloaded; otherwise nothing happens here.
                                                    // mContext must be a BaseFragmentActivity for this
                                                    // cast.
                                                    if (!((BaseFragmentActivity)mContext).isAppWentToBg()){
                                                        dismiss();
                                                        
                                                        Bundle args2 = new Bundle();
                                                        // These getString calls are the fragment's own, so
                                                        // the fragment must still be attached when the
                                                        // callback runs.
                                                        args2.putString("title", getString(R.string.dialog_post_disable_success_title_post));
                                                        args2.putString("message", getString(R.string.dialog_post_disable_success_message_post));
                                                        args2.putString("negative", getString(R.string.dialog_post_disable_success_negative));
                                                        args2.putSerializable("icon", DialogLogo.LOGO_APP);
                                                        
                                                        OneButtonDialog dialog = new OneButtonDialog();
                                                        dialog.setArguments(args2);
                                                        // The success dialog is shown through
                                                        // getActivity()'s fragment manager with a tag from
                                                        // R.string.dialog_post_disable_success.
                                                        dialog.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_post_disable_success));
                                                        
                                                        // Refresh del fragment della bacheca
                                                        HomePagerAdapter.instance().loadBachecaItems(false);
                                                    }
                                                                
                                                }
                                            });
                                    removePostAsyncTask.execute(bid);
                                } else {
                                    Log.d(tag, "[onClick] Il cid e' vuoto!");
                                }
                                break;

                            // On the remember-me prompt, the positive answer stores "remember_me"
                            // as true and then starts the login with the username and password
                            // taken from the arguments.
                            case REMEMBER_ME_LOGIN:

                                // prelevo i dati della login
                                String log_username = getArguments().getString("username");
                                String log_password = getArguments().getString("password");

                                // indico nel file preferenze che l'utente
                                // vuole che la login
                                // venga ricordata
                                SharedManager._instance(getActivity().getString(R.string.file_preferenze)).put(
                                        "remember_me", true);
                                // The preference is written before doLogin is called, so the flag
                                // is already stored when the login starts.
                                Utility.doLogin(getActivity(), log_username, log_password);

                                // The dialog is dismissed right after the login is started,
                                // without waiting for its outcome.
                                dismiss();
                                break;

                            // Registration mirrors the login flow. It stores "remember_me" as true
                            // and then registers with the email, username and password taken from
                            // the arguments.
                            case REMEMBER_ME_REGISTRATION:

                                // prelevo i dati della registrazione
                                String reg_email = getArguments().getString("email");
                                String reg_username = getArguments().getString("username");
                                String reg_password = getArguments().getString("password");

                                // indico nel file preferenze che l'utente
                                // vuole che la login
                                // venga ricordata
                                SharedManager._instance(getActivity().getString(R.string.file_preferenze)).put(
                                        "remember_me", true);
                                // The last parameter is fixed to false here and in the negative
                                // handler, so the two answers differ only in the stored flag.
                                Utility.doRegistration(getActivity(), reg_email, reg_username, reg_password, false);

                                dismiss();
                                break;

                            // Any other operation does nothing on the positive button, and the
                            // dialog stays open.
                            default:
                                break;
                        }
                    } else {
                        // With no operation, the positive button acts as a plain close.
                        dismiss();
                    }
                }
            });

            // The negative button gets its own direct listener for the same reason as the positive
            // one. Only the two remember-me operations have special handling here; any other
            // operation, or a missing one, just dismisses.
            final Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DialogOperation dialogOperation = (DialogOperation) getArguments().getSerializable("operation");
                    if (dialogOperation != null) {
                        switch (dialogOperation) {

                            // The negative answer on the login prompt still logs in with the same
                            // credentials. It only stores "remember_me" as false beforehand.
                            case REMEMBER_ME_LOGIN:

                                // prelevo i dati della login
                                String log_username = getArguments().getString("username");
                                String log_password = getArguments().getString("password");

                                // indico nel file preferenze che l'utente
                                // NON vuole che la login
                                // venga ricordata
                                SharedManager._instance(getActivity().getString(R.string.file_preferenze)).put(
                                        "remember_me", false);

                                Utility.doLogin(getActivity(), log_username, log_password);
                                dismiss();
                                break;

                            // The negative answer on the registration prompt still registers. It
                            // stores "remember_me" as false and passes the same fixed false
                            // parameter.
                            case REMEMBER_ME_REGISTRATION:

                                // prelevo i dati della registrazione
                                String reg_email = getArguments().getString("email");
                                String reg_username = getArguments().getString("username");
                                String reg_password = getArguments().getString("password");

                                // indico nel file preferenze che l'utente
                                // NON vuole che la login
                                // venga ricordata
                                SharedManager._instance(getActivity().getString(R.string.file_preferenze)).put(
                                        "remember_me", false);
                                Utility.doRegistration(getActivity(), reg_email, reg_username, reg_password, false);

                                dismiss();
                                break;

                            // Every other operation treats the negative button as a cancel and
                            // closes the dialog without side effects.
                            default:
                                dismiss();
                                break;
                        }
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }
}
