/*
 * Shows a dialog with one single-line text field and up to two buttons, and what the positive
 * button does depends on an "operation" argument. That button can save an access token and then
 * log out, post a status, post a comment on the item given by "bid", or ask for a password reset
 * by email. onCreateDialog builds the AlertDialog from the arguments bundle, and onStart then
 * attaches its own button listeners and sends the typed text to the matching async task. Each
 * task's AsyncNotification callbacks hide the progress indicator, close this dialog, and either
 * refresh the HomePagerAdapter list or open a OneButtonDialog with the outcome. The editText field
 * is created in onCreateDialog and read by those later handlers.
 */
package it.cymeren.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import co.uk.rushorm.core.RushSearch;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.LogoutAsyncTask;
import it.cymeren.async.PushCommentoAsyncTask;
import it.cymeren.async.PushStatoAsyncTask;
import it.cymeren.async.RecoverPwdAsyncTask;
import it.cymeren.omniaapp.LoginFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.adapter.HomePagerAdapter;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;
import it.cymeren.utility.Utility;

/**
 * Callers must set an arguments bundle before showing this fragment, because both lifecycle
 * methods read getArguments() without a null check.
 */
public class TwoButtonsAndOneEditTextDialog extends DialogFragment {

    /**
     * Log tag used by the Log.d messages in the click handlers.
     */
    private static final String tag = TwoButtonsAndOneEditTextDialog.class.getName();

    /**
     * The hosting activity, captured in onCreateDialog; onTaskEnded of the logout task uses it to
     * open the preferences file.
     */
    private Context mContext;
    /**
     * Built in onCreateDialog and read in onStart and in every positive-button branch; this works
     * because the framework calls onCreateDialog before onStart.
     */
    private EditText editText;
    private User user;

    /**
     * Each of message, title, positive, negative and icon is optional, and a missing one leaves
     * that part out of the dialog. Buttons are added with a null listener so the builder shows
     * them, and their real behaviour is attached in onStart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContext = getActivity();

        user = new RushSearch().findSingle(User.class);

        // valori dagli argomenti
        String message = getArguments().getString("message");
        String positive = getArguments().getString("positive");
        String negative = getArguments().getString("negative");
        String title = getArguments().getString("title");
        // Stored as a Serializable enum; only LOGO_APP maps to a drawable.
        Costanti.DialogLogo icon = (Costanti.DialogLogo) getArguments().getSerializable("icon");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        //se title, message, positive sono stati passati abilito la dialog
        //altrimenti restituisco una dialog vuota
        if (message != null)
            builder.setMessage(message);

        if (title != null)
            builder.setTitle(title);

        if (positive != null)
            builder.setPositiveButton(positive, null);

        if (negative != null)
            builder.setNegativeButton(negative, null);

        if (icon != null) {
            Drawable d = null;
            switch (icon) {
                case LOGO_APP:
                    Drawable drLogoApp = getResources().getDrawable(R.drawable.logo);
                    // The cast requires R.drawable.logo to be a bitmap resource; any other
                    // drawable type would throw ClassCastException.
                    Bitmap bitmapLogoApp = ((BitmapDrawable) drLogoApp).getBitmap();
                    // Scales the logo to a square one thirteenth of the screen width; on a
                    // 1080-pixel-wide display, 1080 / 13 gives 83 pixels per side with integer
                    // division.
                    d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmapLogoApp, getResources().getDisplayMetrics().widthPixels / 13, getResources().getDisplayMetrics().widthPixels / 13, true));
                    break;
            }
            // d is still null for any enum value without a case, and then no icon is set.
            if(d != null)
                builder.setIcon(d);
        }

        //EditText -------------------------
        editText = new EditText(mContext);
        // Fills the dialog's content area in both directions.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        editText.setPadding(5, 5, 5, 5);
        // Keeps the input to one line, which fits tokens, short statuses, comments and email
        // addresses.
        editText.setSingleLine(true);
        editText.setLayoutParams(params);
        // The text field appears below the message, if there is one.
        builder.setView(editText);
        // -----------------------------------

        return builder.create();

    }

    /**
     * The buttons are reached here rather than in onCreateDialog because super.onStart() shows the
     * dialog, and getButton only returns the views after that.
     */
    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();

        // May be null; then the positive button only closes the dialog.
        final Costanti.DialogOperation dialogOperation = (Costanti.DialogOperation) getArguments().getSerializable("operation");

        // Prefills the field with the stored token so the user can edit it, and shows an empty
        // field when the stored value is the default placeholder.
        if (dialogOperation == Costanti.DialogOperation.SAVE_TOKEN) {
            String token = Utility.getAccessToken(getActivity());
            // il token predefinito non viene mostrato all'utente
            editText.setText(token.equals("YOUR_DEFAULT_ACCESS_TOKEN") ? "" : token);
        }

        // getDialog() is null when the fragment is used without a dialog; then no listeners are
        // attached.
        if (dialog != null) {
            // With both flags off, back presses and outside touches can't close the dialog, so
            // only the dismiss() calls below close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Setting the listener on the button view replaces AlertDialog's own click handling,
            // which would close the dialog on every click; this lets the branches below keep it
            // open on bad input.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialogOperation != null) {
                        switch (dialogOperation) {
                            case SAVE_TOKEN:

                                // getText().toString() never returns null, so only the empty check
                                // matters; on empty input an error dialog is shown over this one,
                                // which stays open.
                                final String token = editText.getText().toString();

                                //se token vuoto
                                if (token == null || token.equals("")) {

                                    //genero dialog di errore
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", getString(R.string.dialog_token_error_title));
                                    bundle.putString("message", getString(R.string.dialog_token_error_msg));
                                    bundle.putString("negative", getString(R.string.dialog_token_error_negative));
                                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

                                    OneButtonDialog dialog1 = new OneButtonDialog();
                                    dialog1.setArguments(bundle);
                                    dialog1.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_token_error));

                                } else {
                                    // Progress is shown before the logout starts and hidden in
                                    // both onTaskAborted and onTaskEnded.
                                    Progress.showProgress(getActivity());

                                    new LogoutAsyncTask(getActivity(), new AsyncNotification(){
                                        @Override
                                        public void onTaskStarted() {

                                        }

                                        @Override
                                        public void onTaskAborted() {
                                            // When aborted, the new token is not saved and the
                                            // dialog just closes.
                                            Progress.dismissProgress(getActivity());
                                            dismiss();
                                        }

                                        @Override
                                        public void onTaskUpdate(Integer... values) {

                                        }

                                        @Override
                                        public void onTaskEnded(HttpServerResponse httpServerResponse) {

                                            Progress.dismissProgress(getActivity());

                                            Log.d(tag, "[onClick] Token inserito");
                                            // The token and the switch flag are written only after
                                            // the logout task ends, and whatever the response
                                            // holds, both are stored.
                                            SharedManager._instance(mContext.getString(R.string.file_preferenze)).put(mContext.getString(R.string.preference_token), token);
                                            SharedManager._instance(mContext.getString(R.string.file_preferenze)).put(mContext.getString(R.string.preference_switch), true);

                                            // Starts the login activity and finishes the current
                                            // one, so the user can't go back to a screen from the
                                            // old session.
                                            Intent startLogin = new Intent(getActivity(), LoginFragmentActivity.class);
                                            startActivity(startLogin);
                                            getActivity().finish();
                                            dismiss();
                                        }
                                    }).execute(true);

                                }
                                break;

                            case POST_TEXT:

                                // Set before the text is checked, so each path below clears it
                                // again: empty text, task ended and task aborted.
                                HomePagerAdapter.instance().isPublishing = true;

                                Progress.showProgress(getActivity());

                                String stato = editText.getText().toString();

                                // No trimming is done, so text made of spaces is still posted;
                                // empty text hides the progress and leaves the dialog open for
                                // another try.
                                if (!stato.equals("")) {
                                    new PushStatoAsyncTask(getActivity(), new AsyncNotification() {
                                        @Override
                                        public void onTaskStarted() {

                                        }

                                        @Override
                                        public void onTaskUpdate(Integer... values) {

                                        }

                                        @Override
                                        public void onTaskEnded(HttpServerResponse httpServerResponse) {

                                            // On success the dialog closes and the flag is cleared
                                            // before the list reload is started.
                                            dismiss();
                                            Progress.dismissProgress(getActivity());

                                            HomePagerAdapter.instance().isPublishing = false;
                                            // ricarico la lista
                                            HomePagerAdapter.instance().loadBachecaItems(true);
                                        }

                                        @Override
                                        public void onTaskAborted() {
                                            HomePagerAdapter.instance().isPublishing = false;
                                            Progress.dismissProgress(getActivity());
                                            dismiss();
                                        }
                                    }).execute(stato);
                                } else {
                                    Log.d(tag, "[onClick] Lo stato inserito è vuoto, inserisci un testo!");
                                    HomePagerAdapter.instance().isPublishing = false;
                                    Progress.dismissProgress(getActivity());
                                }

                                break;

                            case POST_COMMENT:

                                // getBoolean returns a primitive, false when the key is missing,
                                // so the boxed value is never null and only its value decides.
                                Boolean returnHome = getArguments().getBoolean("return");

                                // Progress is shown only when the caller asked to return; the
                                // matching dismissals below check the same flag.
                                if (returnHome != null && returnHome) {
                                    Progress.showProgress(getActivity());
                                }

                                String bid = getArguments().getString("bid");

                                String commento = editText.getText().toString();

                                // Nothing is sent unless both the comment text and the target
                                // "bid" are non-empty; otherwise the dialog stays open.
                                if (!commento.equals("") && bid != null && !bid.equals("")) {

                                    new PushCommentoAsyncTask(getActivity(), new AsyncNotification() {
                                        @Override
                                        public void onTaskStarted() {

                                        }

                                        @Override
                                        public void onTaskUpdate(Integer... values) {

                                        }

                                        @Override
                                        public void onTaskEnded(HttpServerResponse httpServerResponse) {

                                            // The dialog is closed before any activity is
                                            // finished, so dismiss() still runs while the fragment
                                            // has a host.
                                            dismiss();

                                            if (returnHome != null && returnHome) {
                                                Progress.dismissProgress(getActivity());
                                            }

                                            // With "return" set, the hosting activity closes with
                                            // RESULT_OK so the activity that started it can react;
                                            // the list reload below runs in both cases.
                                            if (returnHome != null && returnHome) {
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                            }

                                            // ricarico la lista
                                            HomePagerAdapter.instance().loadBachecaItems(false);
                                        }

                                        @Override
                                        public void onTaskAborted() {
                                            // When aborted, the dialog closes without finishing
                                            // the activity, even when "return" is set.
                                            if (returnHome != null && returnHome) {
                                                Progress.dismissProgress(getActivity());
                                            }
                                            dismiss();
                                        }
                                    }).execute(bid, commento);
                                } else {
                                    Log.d(tag, "[onClick] Il commento o il bid e' vuoto!");
                                    // Called whether or not progress was shown, since "return" is
                                    // not checked on this path.
                                    Progress.dismissProgress(getActivity());
                                }

                                break;

                            case RECOVER_PWD:

                                // Progress is shown first, and each branch below hides it on its
                                // own.
                                Progress.showProgress(getActivity());

                                String email = editText.getText().toString();

                                // recupero il token villaggio salvato
                                final String tokenVillaggio = Utility.getAccessToken(getActivity());

                                if (tokenVillaggio == null ||
                                        tokenVillaggio.equals("")) {
                                    Progress.dismissProgress(getActivity());
                                    Log.d(tag, "[onClick] Il token villaggio è nullo, occorre inserirlo!");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", getString(R.string.dialog_recover_pwd_esito_title));
                                    bundle.putString("message", getString(R.string.dialog_recover_pwd_esito_msg_no_token));
                                    bundle.putString("negative", getString(R.string.dialog_recover_pwd_esito_negative));
                                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

                                    OneButtonDialog dialog1 = new OneButtonDialog();
                                    dialog1.setArguments(bundle);
                                    dialog1.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_recover_pwd_esito));

                                } else {
                                    Log.d(tag, "[onClick] Token presente");

                                    // An empty email sends nothing and leaves the dialog open for
                                    // correction.
                                    if (!email.equals("")) {
                                        new RecoverPwdAsyncTask(getActivity(), new AsyncNotification() {
                                            @Override
                                            public void onTaskStarted() {

                                            }

                                            @Override
                                            public void onTaskAborted() {
                                                // When aborted, only the progress is hidden, and the
                                                // dialog stays open so the user can retry.
                                                Progress.dismissProgress(getActivity());
                                            }

                                            @Override
                                            public void onTaskUpdate(Integer... values) {

                                            }

                                            @Override
                                            public void onTaskEnded(HttpServerResponse httpServerResponse) {

                                                Progress.dismissProgress(getActivity());

                                                // Success arrives as a string; putting the literal
                                                // first makes a null value count as failure instead
                                                // of throwing.
                                                if ("true".equals(httpServerResponse.getSuccess())) {
                                                    //genero dialog di esito positivo
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("title", getString(R.string.dialog_recover_pwd_esito_title));
                                                    bundle.putString("message", getString(R.string.dialog_recover_pwd_esito_msg_ok));
                                                    bundle.putString("negative", getString(R.string.dialog_recover_pwd_esito_negative));
                                                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

                                                    OneButtonDialog dialog1 = new OneButtonDialog();
                                                    dialog1.setArguments(bundle);
                                                    dialog1.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_recover_pwd_esito));

                                                    // This dialog closes only on success, after the
                                                    // confirmation dialog has been shown.
                                                    dismiss();
                                                } else {
                                                    //genero dialog per errore ricevuto dal server
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("title", getString(R.string.dialog_recover_pwd_esito_title));
                                                    // The server's error text becomes the message, and
                                                    // this dialog stays open so the email can be
                                                    // changed.
                                                    bundle.putString("message", httpServerResponse.getError());
                                                    bundle.putString("negative", getString(R.string.dialog_recover_pwd_esito_negative));
                                                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

                                                    OneButtonDialog dialog1 = new OneButtonDialog();
                                                    dialog1.setArguments(bundle);
                                                    dialog1.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_recover_pwd_esito));
                                                }
                                            }
                                        }).execute(email);
                                    } else {
                                        Progress.dismissProgress(getActivity());
                                        Log.d(tag, "[onClick] Email vuota!");
                                    }
                                }
                                break;
                            // Other operation values do nothing, and the dialog stays open.
                            default:
                                break;
                        }
                    } else {
                        // With no operation, the positive button acts as a plain close.
                        dismiss();
                    }

                }
            });

            // Every branch of this listener calls dismiss(), so the negative button always closes
            // the dialog whatever the operation is.
            Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialogOperation != null) {
                        switch (dialogOperation) {
                            case SAVE_TOKEN:
                                dismiss();
                                break;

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
