/*
 * Shows the stored account's email, username and password in a settings screen that opens
 * read-only and can be switched into an edit mode, saved to the server or cancelled. onAttach
 * binds the host activity as the listener, onCreate loads the single locally stored User, and
 * onCreateView fills and locks the fields, sizes the icons and wires every click handler. Modifica
 * unlocks the fields (directly or after a dialog), Annulla restores the User's values, and Salva
 * validates the input and runs UpdateUserData, whose success callback updates the User, the
 * preferences and the fields. Logout runs LogoutAsyncTask and then replaces the host with the
 * login activity, while onDetach reports back to the host and drops the listener.
 */
package it.cymeren.omniaapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.uk.rushorm.core.RushSearch;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.LogoutAsyncTask;
import it.cymeren.async.UpdateUserData;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.dialog.TwoButtonsAndOneEditTextDialog;
import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.LoginFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.User;
import it.cymeren.omniaapp.widget.CustomizableButton;
import it.cymeren.utility.Application;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;
import it.cymeren.utility.Utility;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment {
    /**
     * Log tag used by the Log.d and Log.e calls in the click handlers.
     */
    private static final String tag = SettingsFragment.class.getName();
    /**
     * Stops a second logout task from starting while one runs: set on the first click, cleared
     * only in onTaskAborted, because a finished logout closes the host activity anyway.
     */
    private boolean logoutAlreadyClicked = false;
    private EditText editTextEmail;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private EditText editTextConfirmPassword;
    /**
     * Loaded in onCreate and null when nothing is stored, which is why each read in this class
     * checks it first; the save callback creates one if it is still null.
     */
    private User user;
    /**
     * Salva and Annulla are shown only in edit mode and Modifica only in read-only mode; every
     * handler switches all three together so exactly one mode is visible.
     */
    private Button buttonSalva;
    private Button buttonAnnulla;
    private Button buttonModifica;

    /**
     * Set in onAttach and cleared in onDetach; onCreateView and onDetach call it without a null
     * check, so they rely on onAttach having run first.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findSingle returns the one stored User row, or null when the table is empty.
        user = new RushSearch().findSingle(User.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reports false to the host when the view is built; onDetach reports true, so the host
        // sees the pair as entering and leaving this screen.
        mListener.onSettingsFragmentInteraction(false);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Without this call the fragment takes no part in the options menu and
        // onPrepareOptionsMenu below would never run.
        setHasOptionsMenu(true);
        editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        editTextUsername = (EditText) view.findViewById(R.id.editTextUsername);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        editTextConfirmPassword = (EditText) view.findViewById(R.id.editTextConfirmPassword);


        if (user != null) {
            editTextEmail.setText(user.getEmail());
        }

        if (user != null) {
            editTextUsername.setText(user.getUsername());
        }

        // Reads the preference key "password" with "" as default and copies it into the User so
        // the password fields and the Annulla reset show the same value; with no stored value both
        // fields end up empty.
        String password = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze)).get(String.class, "password", "");
        if (user != null) {
            user.setPassword(password);
        }
        if (user != null) {
            editTextPassword.setText(user.getPassword());
        }
        if (user != null) {
            editTextConfirmPassword.setText(user.getPassword());
        }

        // Starts in read-only mode; enabled and activated are always switched as a pair so the
        // field's state and its styling stay in step.
        editTextEmail.setEnabled(false);
        editTextEmail.setActivated(false);

        editTextUsername.setEnabled(false);
        editTextUsername.setActivated(false);

        editTextPassword.setEnabled(false);
        editTextPassword.setActivated(false);

        editTextConfirmPassword.setEnabled(false);
        editTextConfirmPassword.setActivated(false);

        final ImageView imageViewEmail = (ImageView) view.findViewById(R.id.imageViewEmail);
        ViewGroup.LayoutParams email_lp = imageViewEmail.getLayoutParams();
        // Icons are squares one seventh of Utility.size_x, integer division: for a size_x of 1080
        // each side is 154 px.
        email_lp.height = Utility.size_x / 7;
        email_lp.width = Utility.size_x / 7;
        imageViewEmail.setLayoutParams(email_lp);

        final ImageView imageViewUsername = (ImageView) view.findViewById(R.id.imageViewUsername);
        ViewGroup.LayoutParams username_lp = imageViewUsername.getLayoutParams();
        username_lp.height = Utility.size_x / 7;
        username_lp.width = Utility.size_x / 7;
        imageViewUsername.setLayoutParams(username_lp);

        final ImageView imageViewPassword = (ImageView) view.findViewById(R.id.imageViewPassword);
        ViewGroup.LayoutParams password_lp = imageViewPassword.getLayoutParams();
        password_lp.height = Utility.size_x / 7;
        password_lp.width = Utility.size_x / 7;
        imageViewPassword.setLayoutParams(password_lp);

        final ImageView imageViewConfirmPassword = (ImageView) view.findViewById(R.id.imageViewConfirmPassword);
        ViewGroup.LayoutParams confirmpassword_lp = imageViewConfirmPassword.getLayoutParams();
        confirmpassword_lp.height = Utility.size_x / 7;
        confirmpassword_lp.width = Utility.size_x / 7;
        imageViewConfirmPassword.setLayoutParams(confirmpassword_lp);


        // The switch image containers use one tenth of Utility.size_x instead, e.g. 108 px for a
        // size_x of 1080.
        LinearLayout lineaLayoutImageContainerSwitch = (LinearLayout) view.findViewById(R.id.lineaLayoutImageContainerSwitch);

        ViewGroup.LayoutParams linearswitch = lineaLayoutImageContainerSwitch.getLayoutParams();
        linearswitch.height = Utility.size_x / 10;
        linearswitch.width = Utility.size_x / 10;
        lineaLayoutImageContainerSwitch.setLayoutParams(linearswitch);

        LinearLayout lineaLayoutContainerSwitch = (LinearLayout) view.findViewById(R.id.lineaLayoutContainerSwitch);
        // Tapping the token row opens a dialog with an edit field, tagged with the SAVE_TOKEN
        // operation; what happens with the entered text is decided by that dialog, not here.
        lineaLayoutContainerSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.dialog_token_title));
                bundle.putString("message", getString(R.string.dialog_token_msg));
                bundle.putString("negative", getString(R.string.dialog_token_negative));
                bundle.putString("positive", getString(R.string.dialog_token_positive));
                bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                bundle.putSerializable("operation", Costanti.DialogOperation.SAVE_TOKEN);
                TwoButtonsAndOneEditTextDialog dialog = new TwoButtonsAndOneEditTextDialog();
                dialog.setArguments(bundle);
                dialog.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_token));
            }
        });
        final LinearLayout lineaLayoutContainerSwitchCommunity = (LinearLayout) view.findViewById(R.id.lineaLayoutContainerSwitchCommunity);
        // The community row is shown and made clickable only when the access token read from the
        // activity differs from the fixed string compared below.
        String community_token = Utility.getAccessToken(getActivity());
        if (!community_token.equals("YOUR_DEFAULT_ACCESS_TOKEN")) {
            lineaLayoutContainerSwitchCommunity.setVisibility(View.VISIBLE);
            LinearLayout lineaLayoutContainerImageSwitchCommunity = (LinearLayout) view.findViewById(R.id.lineaLayoutContainerImageSwitchCommunity);
            ViewGroup.LayoutParams linearswitchimagecommunity_lp = lineaLayoutContainerImageSwitchCommunity.getLayoutParams();
            linearswitchimagecommunity_lp.height = Utility.size_x / 10;
            linearswitchimagecommunity_lp.width = Utility.size_x / 10;
            lineaLayoutContainerImageSwitchCommunity.setLayoutParams(linearswitchimagecommunity_lp);
            lineaLayoutContainerSwitchCommunity.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.dialog_token_community_title));
                    bundle.putString("message", getString(R.string.dialog_token_community_msg));
                    bundle.putString("negative", getString(R.string.dialog_token_community_negative));
                    bundle.putString("positive", getString(R.string.dialog_token_community_positive));
                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                    // This row uses the two-button dialog without an edit field, but passes the
                    // same SAVE_TOKEN operation as the row above.
                    bundle.putSerializable("operation", Costanti.DialogOperation.SAVE_TOKEN);
                    TwoButtonsDialog dialog = new TwoButtonsDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getActivity().getSupportFragmentManager(), TwoButtonsDialog.class.getName());
                }
            });
        } else {
            // INVISIBLE, not GONE, so the hidden row still keeps its space in the layout.
            lineaLayoutContainerSwitchCommunity.setVisibility(View.INVISIBLE);
        }
        Button buttonLogout = (Button) view.findViewById(R.id.buttonLogout);
        if (buttonLogout != null) {
            // A null transformation method drops any text transformation the theme applies, such
            // as all-caps, so the label shows as written; the same is done for the three edit
            // buttons.
            buttonLogout.setTransformationMethod(null);
        }
        buttonLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets the flag and shows the progress dialog before the task
                // starts; later taps only log until the task aborts and clears the flag.
                if (!logoutAlreadyClicked) {
                    logoutAlreadyClicked = true;
                    Progress.showProgress(getActivity());
                    LogoutAsyncTask logoutManager = new LogoutAsyncTask(getActivity(), new AsyncNotification<HttpServerResponse>() {
                        @Override
                        public void onTaskStarted() {
                        }

                        @Override
                        public void onTaskAborted() {
                            // Clearing the flag on abort is what lets the user try logging out
                            // again.
                            logoutAlreadyClicked = false;
                            Progress.dismissProgress(getActivity());
                        }

                        @Override
                        public void onTaskUpdate(Integer... progress) {

                        }

                        @Override
                        public void onTaskEnded(HttpServerResponse httpServerResponse) {
                            // On completion, whatever the response holds, the progress is
                            // dismissed, the login activity is started and the current host is
                            // finished, so this fragment is torn down with it.
                            Progress.dismissProgress(getActivity());
                            Intent startLogin = new Intent(getActivity(), LoginFragmentActivity.class);
                            startActivity(startLogin);
                            getActivity().finish();
                        }
                    });
                    logoutManager.execute(true);
                } else
                    Log.d(tag, "[onClick] Il tasto LOGOUT è già stato cliccato!");
            }
        });

        // The views are cast to CustomizableButton but stored in Button fields, so only Button
        // methods are used on them below.
        buttonSalva = (CustomizableButton) view.findViewById(R.id.buttonSalva);
        buttonAnnulla = (CustomizableButton) view.findViewById(R.id.buttonAnnulla);
        buttonModifica = (CustomizableButton) view.findViewById(R.id.buttonModifica);

        if (buttonSalva != null) {
            buttonSalva.setTransformationMethod(null);
        }
        if (buttonAnnulla != null) {
            buttonAnnulla.setTransformationMethod(null);
        }
        if (buttonModifica != null) {
            buttonModifica.setTransformationMethod(null);
        }
        buttonModifica.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read from the preferences file with false as default, so a missing
                // entry takes the direct edit path.
                Boolean isFacebookLogin = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze)).get(Boolean.class, Application.getApplication().getString(R.string.isFacebookLogin), false);
                if (isFacebookLogin) {

                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.dialog_facebook_alert__title));
                    bundle.putString("message", getString(R.string.dialog_facebook_alert__message));
                    bundle.putString("negative", getString(R.string.dialog_facebook_alert__negative));
                    bundle.putString("positive", getString(R.string.dialog_facebook_alert__positive));
                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                    // When the flag is true no field is unlocked here; the dialog is only given
                    // the MODIFY_USER_DATA operation, and callbackFacebookDataModify is public so
                    // it can be called from outside this class.
                    bundle.putSerializable("operation", Costanti.DialogOperation.MODIFY_USER_DATA);
                    TwoButtonsDialog dialog = new TwoButtonsDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getActivity().getSupportFragmentManager(), TwoButtonsDialog.class.getName());
                } else
                    callbackFacebookDataModify();

            }
        });

        // Cancelling throws away unsaved edits by copying the User's values back; with no User the
        // typed text stays, but the fields are still locked and read-only mode restored.
        buttonAnnulla.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // i campi tornano ai dati dell'utente
                if (user != null) {
                    editTextEmail.setText(user.getEmail());
                    editTextUsername.setText(user.getUsername());
                    editTextPassword.setText(user.getPassword());
                    editTextConfirmPassword.setText(user.getPassword());
                }

                buttonModifica.setVisibility(View.VISIBLE);
                buttonSalva.setVisibility(View.GONE);
                buttonAnnulla.setVisibility(View.GONE);

                editTextEmail.setEnabled(false);
                editTextEmail.setActivated(false);

                editTextUsername.setEnabled(false);
                editTextUsername.setActivated(false);

                editTextPassword.setEnabled(false);
                editTextPassword.setActivated(false);

                editTextConfirmPassword.setEnabled(false);
                editTextConfirmPassword.setActivated(false);

            }
        });

        buttonSalva.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are captured once as final locals so the async callback saves exactly
                // what was sent, even if the fields change meanwhile.
                final String email = editTextEmail.getText().toString();
                final String username = editTextUsername.getText().toString();
                final String password = editTextPassword.getText().toString();
                String confirmPassword = editTextConfirmPassword.getText().toString();
                // Checks run in order username, password, confirmation, and only the first failure
                // is shown; the email is not checked and is sent as typed, even when empty.
                // Example: password "abc" with confirmation "abd" passes the first two checks and
                // shows the mismatch dialog.
                if (!username.equals("")) {
                    if (!password.equals("")) {
                        if (!confirmPassword.equals("") && confirmPassword.equals(password)) {
                            Progress.showProgress(getActivity());
                            UpdateUserData updateUserData = new UpdateUserData(getActivity(), new AsyncNotification<HttpServerResponse>() {
                                @Override
                                public void onTaskStarted() {
                                }

                                @Override
                                public void onTaskAborted() {
                                    // On abort only the progress goes away; the fields stay
                                    // unlocked with the typed values so the user can retry.
                                    Progress.dismissProgress(getActivity());
                                }

                                @Override
                                public void onTaskUpdate(Integer... progress) {

                                }

                                @Override
                                public void onTaskEnded(HttpServerResponse response) {
                                    Log.d(tag, "[onTaskEnded] User Updated ");
                                    // Boolean.parseBoolean is true only for "true" in any case, so
                                    // a null success value, any other text or a null response
                                    // leaves the screen in edit mode with nothing updated.
                                    if (response != null && Boolean.parseBoolean(response.getSuccess())) {

                                        if (user == null) user = new User(); // nessun utente in locale: tiene i dati appena salvati sul server
                                        user.setUsername(username);
                                        user.setPassword(password);
                                        user.setEmail(email);

                                        // Username, email and password are written under their
                                        // preference keys so later reads of the preferences see
                                        // the saved account.
                                        SharedManager._instance(getActivity().getString(R.string.file_preferenze)).put(getActivity().getString(R.string.preference_username), username);
                                        SharedManager._instance(getActivity().getString(R.string.file_preferenze)).put(getActivity().getString(R.string.preference_email), email);
                                        SharedManager._instance(getActivity().getString(R.string.file_preferenze)).put(getActivity().getString(R.string.preference_password), password);

                                        // The fields are refilled from the updated User and then
                                        // locked, returning to read-only mode with the saved
                                        // values.
                                        editTextEmail.setText(user.getEmail());
                                        editTextUsername.setText(user.getUsername());

                                        editTextPassword.setText(user.getPassword());

                                        editTextConfirmPassword.setText(user.getPassword());

                                        buttonModifica.setVisibility(View.VISIBLE);
                                        buttonSalva.setVisibility(View.GONE);
                                        buttonAnnulla.setVisibility(View.GONE);

                                        editTextEmail.setEnabled(false);
                                        editTextEmail.setActivated(false);

                                        editTextUsername.setEnabled(false);
                                        editTextUsername.setActivated(false);

                                        editTextPassword.setEnabled(false);
                                        editTextPassword.setActivated(false);

                                        editTextConfirmPassword.setEnabled(false);
                                        editTextConfirmPassword.setActivated(false);

                                    }
                                    // Runs on both success and failure, so the progress shown
                                    // before execute is always dismissed once the task ends.
                                    Progress.dismissProgress(getActivity());
                                }
                            });
                            // Arguments are passed in the order username, password, email;
                            // UpdateUserData reads them by position.
                            updateUserData.execute(username, password, email);
                        } else {
                            // The same branch handles an empty confirmation and a confirmation
                            // that differs from the password.
                            Log.e(tag, "[setOnClickListener] Le password non coincidono!");
                            Bundle bundle = new Bundle();
                            bundle.putString("title", getString(R.string.dialog_login_error_title));
                            bundle.putString("message", getString(R.string.dialog_registration_error_msg_no_password_match));
                            bundle.putString("negative", getString(R.string.dialog_login_error_negative));
                            bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                            OneButtonDialog dialog = new OneButtonDialog();
                            dialog.setArguments(bundle);
                            dialog.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_login_error));
                        }
                    } else {
                        Log.e(tag, "[setOnClickListener] La Password e' vuota!");
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.dialog_login_error_title));
                        bundle.putString("message", getString(R.string.dialog_login_error_msg_no_password));
                        bundle.putString("negative", getString(R.string.dialog_login_error_negative));
                        bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.setArguments(bundle);
                        dialog.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_login_error));
                    }
                } else {
                    Log.e(tag, "[setOnClickListener] La Username e' vuota!");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.dialog_login_error_title));
                    bundle.putString("message", getString(R.string.dialog_login_error_msg_no_username));
                    bundle.putString("negative", getString(R.string.dialog_login_error_negative));
                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                    OneButtonDialog dialog = new OneButtonDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getActivity().getSupportFragmentManager(), getString(R.string.dialog_login_error));
                }
            }
        });

        // Sets the initial read-only button state; the layout's own visibility values are
        // overridden here.
        buttonModifica.setVisibility(View.VISIBLE);
        buttonSalva.setVisibility(View.GONE);
        buttonAnnulla.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides and disables the info and settings actions while this screen is shown; findItem is
        // expected to find both ids in the menu.
        menu.findItem(R.id.action_info).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails with a ClassCastException naming the activity when the host does not
            // implement the listener, so the problem shows as soon as the fragment is attached.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Switches into edit mode: unlocks all four fields, hides Modifica and shows Salva and
     * Annulla. It uses the view fields set in onCreateView, so it only works after the view has
     * been created.
     */
    public void callbackFacebookDataModify() {

        editTextEmail.setEnabled(true);
        editTextEmail.setActivated(true);

        editTextUsername.setEnabled(true);
        editTextUsername.setActivated(true);

        editTextPassword.setEnabled(true);
        editTextPassword.setActivated(true);

        editTextConfirmPassword.setEnabled(true);
        editTextConfirmPassword.setActivated(true);

        buttonModifica.setVisibility(View.GONE);
        buttonSalva.setVisibility(View.VISIBLE);
        buttonAnnulla.setVisibility(View.VISIBLE);

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is told true before it is cleared, undoing the false sent in onCreateView;
        // after this the field is null until the next onAttach.
        mListener.onSettingsFragmentInteraction(true);
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with false when the settings view is created and true when the fragment is
         * detached.
         */
        void onSettingsFragmentInteraction(Boolean enabled);
    }

}
