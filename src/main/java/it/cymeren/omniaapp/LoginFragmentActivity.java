/*
 * The login screen, and the router that runs each time the screen comes back to the foreground.
 * onResume picks one path in priority order. If a stored switch flag is set, it clears the flag
 * and logs in again with the stored credentials. If a User record already exists in local storage,
 * it fetches Info in the background and forwards to MainFragmentActivity. Otherwise it runs a
 * delayed logo animation that reveals the login form. The form offers credential login through a
 * remember-me dialog, Facebook login followed by registration, password recovery, registration and
 * a legal page. The fields animate and isAnimating are shared by the lifecycle methods, the
 * Facebook callbacks and the animation listener.
 */
package it.cymeren.omniaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.uk.rushorm.core.RushSearch;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.fabric.sdk.android.Fabric;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetInfoAsyncTask;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.dialog.TwoButtonsAndOneEditTextDialog;
import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.User;
import it.cymeren.omniaapp.widget.CustomizableButton;
import it.cymeren.omniaapp.widget.CustomizableEditText;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Application;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;
import it.cymeren.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity, let the user do the login with his credential
 */
public class LoginFragmentActivity extends BaseFragmentActivity
{
    /**
     * Log tag: the fully qualified class name, used as the prefix of every log line written here.
     */
    private static final String tag = LoginFragmentActivity.class.getName();

    /**
     * View references bound in initLayout; most of them are resized there as a fraction of
     * Utility.size_x rather than taking their size from the layout file.
     */
    private ImageView imageViewLegal;
    private ImageView imageViewLogo;
    private ImageView imageViewFacebook;
    private ImageView imageViewUsername;
    private ImageView imageViewPassword;
    private ImageView imageViewForgotPwd;
    private LinearLayout linearLayoutBarraSinistra;
    private LinearLayout linearLayoutBarraDestra;
    private LinearLayout linearLayoutLogin;
    private CustomizableButton buttonAccedi;
    private CustomizableTextView textViewRegistratiOra;
    private CustomizableEditText editTextUsername;
    private CustomizableEditText editTextPassword;

    /**
     * Created in onCreate before initLayout registers the Facebook callback on it.
     * onActivityResult forwards every result to it, and that is how the Facebook login outcome
     * reaches the registered FacebookCallback.
     */
    private CallbackManager callbackManager;
    /**
     * One-shot timer that delays the logo animation. startLogoAnimation creates a new instance
     * each time, because a cancelled java.util.Timer cannot schedule again. onPause and onStop
     * cancel it so the delayed task does not run while the screen is not visible.
     */
    private Timer timerSplash;

    /**
     * When true, the logo animation is started on resume.
     */
    public boolean animate;

    /**
     * A flag indicating if an animation is running.
     */
    public boolean isAnimating;

    /**
     * Creates the callback manager before calling initLayout, because initLayout calls
     * registerCallback with it and would pass null if the order were reversed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);

        // LoginFacebook
        this.callbackManager = CallbackManager.Factory.create();

        Log.d(tag, "[onCreate] Avvio " + tag);

        // Both flags start true. The splash then plays on the first resume, and back presses are
        // ignored until the animation's end listener clears isAnimating.
        animate = true;
        isAnimating = true;

        // Inizializzo il Layout dell'app

        initLayout();
    }

    /**
     * Runs after onCreate and again after onActivityResult. A flag that onActivityResult changes,
     * such as animate, is therefore already updated when this method reads it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d(tag, "[onResume] called !");

        // Read with a default of false, so a missing preference behaves like "no switch"; the null
        // check also guards against unboxing a null Boolean.
        Boolean isASwitch = SharedManager.
                _instance(Application.getApplication().getString(R.string.file_preferenze)).
                get(Boolean.class, getString(R.string.preference_switch), false);

        // Local RushORM lookup. A non-null result means a user was stored earlier, and that
        // selects the auto-login branch below.
        User user = new RushSearch().findSingle(User.class);

        if (isASwitch != null && isASwitch)
        {
            Log.d(tag, "[onResume] called for a Switch !");

            // The switch flag is cleared before the login starts, so a later resume of this
            // activity does not run the switch login a second time.
            SharedManager._instance(getString(R.string.file_preferenze)).
                    put(getString(R.string.preference_switch), false);

            SharedManager._instance(getString(R.string.file_preferenze)).
                    put("remember_me", SharedManager.
                            _instance(Application.getApplication().getString(R.string.file_preferenze)).
                            get(Boolean.class, "remember_me", false));

            // now call login
            String email = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze)).
                    get(String.class, "email", "");

            String password = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze)).
                    get(String.class, "password", "");

            // Credentials read here fall back to empty strings when nothing is stored. They go
            // straight to Utility.doLogin without the empty-field checks that login() makes for
            // the form.
            Utility.doLogin(this, email, password);
        }
        else if (user != null)
        {
            Log.d(tag, "[onResume] user already exists, go to home page !");

            // call the Info Service
            new GetInfoAsyncTask(this, new AsyncNotification()
            {

                @Override
                public void onTaskStarted()
                { /* do nothing here */ }

                // Abort path: closes the progress dialog and resets the login state through
                // Utility.resetLogin, with no message shown to the user.
                @Override
                public void onTaskAborted()
                {
                    Progress.dismissProgress(LoginFragmentActivity.this);

                    // reset log in
                    Utility.resetLogin(LoginFragmentActivity.this);
                }

                @Override
                public void onTaskUpdate(final Integer... integers)
                { /* do nothing here */ }

                // Three outcomes: an Info entity forwards to the main screen; a response without
                // an entity resets the login quietly; a null response shows a generic error dialog
                // and then resets the login.
                @Override
                public void onTaskEnded(final HttpServerResponse response)
                {
                    // Verificare la Response
                    if (response != null)
                    {
                        final Info info = (Info) response.getEntity();
                        if (info != null)
                        {
                            // Navigation happens only while the app is in the foreground and this
                            // window has focus. Otherwise the result is dropped and the activity
                            // stays where it is.
                            if ((!isAppWentToBg()) && (isWindowFocused()))
                            {
                                // pass Info to MainScreen
                                final Intent intent = new Intent(LoginFragmentActivity.this,
                                        MainFragmentActivity.class);
                                intent.putExtra("info", info);
                                // Tells MainFragmentActivity, through the mostraDialog extra, that
                                // it was reached by the automatic login path.
                                intent.putExtra("mostraDialog", true);
                                // NEW_TASK with CLEAR_TOP, followed by finish(), keeps this login
                                // screen from sitting under the main screen, so Back from the main
                                // screen does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                // Chiudo questa Activity
                                finish();
                            }
                        }
                        else
                        {
                            Progress.dismissProgress(LoginFragmentActivity.this);

                            // reset log in
                            Utility.resetLogin(LoginFragmentActivity.this);
                        }
                    }
                    else
                    {
                        // chiudo il dialog
                        Progress.dismissProgress(LoginFragmentActivity.this);

                        // Null response from the Info service: the progress dialog is closed, then
                        // an error dialog with one button is shown before the login state is
                        // reset.
                        Log.e(tag, "[setOnClickListener] La Response 2 HTTP e' nulla!");

                        final Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.dialog_registration_error_title));
                        bundle.putString("message", getString(R.string.dialog_registration_error_msg_generic));
                        bundle.putString("negative", getString(R.string.dialog_registration_error_negative));
                        bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

                        final OneButtonDialog oneButtonDialog = new OneButtonDialog();
                        oneButtonDialog.setArguments(bundle);
                        oneButtonDialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());

                        // reset log in
                        Utility.resetLogin(LoginFragmentActivity.this);
                    }
                }
            }).execute();
        }
        else
        {
            // No switch and no stored user: the only branch that can show the login form, and only
            // by way of the logo animation.
            Log.d(tag, "[onResume] User does not exist");

            Log.d(tag, "[onResume] Animate is " + animate);

            // animate is false after returning from the legal page, after a failed Facebook
            // attempt and after the animation has finished once. In those cases the form stays as
            // it is and the splash is not played again.
            if (animate)
            {
                // While the app is in the background the animation is skipped, but animate stays
                // true, so a later resume can still start it.
                if (!isAppWentToBg())
                {
                    // Faccio partire l'animazione
                    startLogoAnimation();
                }
                else
                {
                    Log.d(tag, "[onResume] App is in bg or not focused, stop animating");
                }
            }
        }
    }

    /**
     * Cancelling here stops a splash task that is still pending. If animate is still true, the
     * next onResume schedules a new one.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (timerSplash != null) timerSplash.cancel();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (timerSplash != null) timerSplash.cancel();
    }

    /**
     * Ignored while isAnimating is true. Only the logo animation's end listener clears it, so in
     * the switch and stored-user paths back presses do nothing.
     */
    @Override
    public void onBackPressed()
    {
        if (this.isAnimating) return;

        // call Exit dialog
        final Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.dialog_exit_title));
        bundle.putString("message", getString(R.string.dialog_exit_msg));
        bundle.putString("negative", getString(R.string.dialog_exit_negative));
        bundle.putString("positive", getString(R.string.dialog_exit_positive));
        bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
        // The operation value tells the shared TwoButtonsDialog what its positive button should
        // do, here EXIT.
        bundle.putSerializable("operation", Costanti.DialogOperation.EXIT);

        final TwoButtonsDialog twoButtonsDialog = new TwoButtonsDialog();
        twoButtonsDialog.setArguments(bundle);
        twoButtonsDialog.show(getSupportFragmentManager(), TwoButtonsDialog.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded for every request code, before the switch, so the Facebook SDK receives the
        // result of its own login activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case Costanti.INTENT_SHOW_LEGAL:
                Log.d(tag, "[onActivityResult] Result for intent show legal");

                // Returning from the legal page must not replay the splash. onResume runs after
                // this method and sees animate as false.
                animate = false;
                break;

            // A cancelled registration is only logged. Any other result code, and any unknown
            // request code, falls through with no action.
            case Costanti.INTENT_REGISTRATION:
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    Log.d(tag, "[onActivityResult] Result Canceled for Registration Intent!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initialize the layout by assigning the resources to View and setting the values to LayoutParams
     */
    private void initLayout()
    {
        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        final ViewGroup.LayoutParams logo_lp = imageViewLogo.getLayoutParams();
        logo_lp.height = Utility.size_x / 2;
        imageViewLogo.setLayoutParams(logo_lp);

        imageViewLegal = (ImageView) findViewById(R.id.imageViewLegal);
        final ViewGroup.LayoutParams chiave_lp = imageViewLegal.getLayoutParams();
        chiave_lp.height = Utility.size_x / 12;
        chiave_lp.width = Utility.size_x / 12;
        imageViewLegal.setLayoutParams(chiave_lp);
        // Hidden at first; the animation end listener makes it visible together with the login
        // container.
        imageViewLegal.setVisibility(View.GONE);
        imageViewLegal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // create intent to show the legal page
                final Intent legal = new Intent(LoginFragmentActivity.this, WebViewActivity.class);
                // The page is a local asset. The intent extra key comes from a string resource, so
                // WebViewActivity has to read the extra with the same key.
                legal.putExtra(getString(R.string.webview_url), "file:///android_asset/legal/legal.html");
                startActivityForResult(legal, Costanti.INTENT_SHOW_LEGAL);
            }
        });

        // ImageView Facebook
        imageViewFacebook = (ImageView) findViewById(R.id.imageViewFacebook);
        final ViewGroup.LayoutParams facebook_lp = imageViewFacebook.getLayoutParams();
        facebook_lp.height = Utility.size_x / 8;
        facebook_lp.width = Utility.size_x / 8;
        imageViewFacebook.setLayoutParams(facebook_lp);
        imageViewFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The progress dialog opens before the SDK login. The cancel and error callbacks,
                // and the failure branches of the Graph request, close it again; the success path
                // does not close it here and leaves that to Utility.doRegistration.
                Progress.showProgress(LoginFragmentActivity.this);

                // Add the Permissions for Call this Function
                final Collection<String> permissions = new ArrayList<>();
                // Read permissions requested from Facebook; the Graph request later reads only id,
                // name and email.
                permissions.add("public_profile");
                permissions.add("email");
                permissions.add("user_birthday");

                LoginManager.getInstance().logInWithReadPermissions(LoginFragmentActivity.this, permissions);
            }
        });

        // Registered once, in initLayout. The callbacks fire only because onActivityResult passes
        // results on to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                Log.d(tag, "[onSuccess] LoginResult on success");

                // After login, a "me" request with the granted access token fetches the profile.
                // The request runs asynchronously, and onCompleted receives the JSON body.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)
                    {
                        Log.v("LoginActivity", response.toString());
                        try
                        {
                            // JSONObject.get throws JSONException for a missing key. If email is
                            // not granted, for example, control goes to the catch block below and
                            // not to registration.
                            if (object != null && object.isNull("error"))        // Control if the Graph Request doesn't return an error
                            {
                                // Recover the value from the GraphResponse
                                final String email = object.get("email").toString();
                                final String name = object.get("name").toString();
                                final String id = object.get("id").toString();

                                Log.d(tag, "[onCompleted] Facebook Email: " + email);
                                Log.d(tag, "[onCompleted] Facebook Name: " + name);
                                Log.d(tag, "[onCompleted] Facebook Id: " + id);

                                // Registers or logs in on the server with the Facebook identity.
                                // The final true argument goes to Utility.doRegistration
                                // unchanged.
                                Utility.doRegistration(LoginFragmentActivity.this, email, name, id, true);
                            }
                            else
                            {
                                // Failure after a successful SDK login: the splash is not replayed
                                // on the next resume, the progress dialog closes and the login
                                // state is reset.
                                animate = false;

                                Progress.dismissProgress(LoginFragmentActivity.this);

                                // reset log in
                                Utility.resetLogin(LoginFragmentActivity.this);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();

                            // Same cleanup as the error branch above, for the case where a
                            // required profile field could not be read.
                            animate = false;

                            Progress.dismissProgress(LoginFragmentActivity.this);

                            // reset log in
                            Utility.resetLogin(LoginFragmentActivity.this);
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Asks the Graph API for these profile fields; only id, name and email are used in
                // onCompleted.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel()
            {
                Progress.dismissProgress(LoginFragmentActivity.this);

                // Cancelling the Facebook dialog returns to this screen. animate is cleared so
                // that onResume does not play the splash over the form that is already shown.
                animate = false;

                // reset log in
                Utility.resetLogin(LoginFragmentActivity.this);

                Log.d(tag, "[onCancel] LoginResult on cancel");
            }

            @Override
            public void onError(FacebookException exception)
            {
                Progress.dismissProgress(LoginFragmentActivity.this);

                // SDK error: same cleanup as cancel, and the exception message is logged.
                animate = false;

                // reset log in
                Utility.resetLogin(LoginFragmentActivity.this);

                Log.d(tag, "[onError] LoginResult on error: " + exception.getMessage());
            }
        });

        imageViewUsername = (ImageView) findViewById(R.id.imageViewUsername);
        final ViewGroup.LayoutParams username_lp = imageViewUsername.getLayoutParams();
        username_lp.height = Utility.size_x / 7;
        username_lp.width = Utility.size_x / 7;
        imageViewUsername.setLayoutParams(username_lp);

        imageViewPassword = (ImageView) findViewById(R.id.imageViewPassword);
        final ViewGroup.LayoutParams password_lp = imageViewPassword.getLayoutParams();
        password_lp.height = Utility.size_x / 7;
        password_lp.width = Utility.size_x / 7;
        imageViewPassword.setLayoutParams(password_lp);

        imageViewForgotPwd = (ImageView) findViewById(R.id.imageViewForgotPwd);
        final ViewGroup.LayoutParams forgotpwd_lp = imageViewForgotPwd.getLayoutParams();
        forgotpwd_lp.height = Utility.size_x / 8;
        forgotpwd_lp.width = Utility.size_x / 8;
        imageViewForgotPwd.setLayoutParams(forgotpwd_lp);
        imageViewForgotPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // call Forgot Password dialog
                final Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.dialog_recover_pwd_title));
                bundle.putString("message", getString(R.string.dialog_recover_pwd_msg));
                bundle.putString("negative", getString(R.string.dialog_recover_pwd_negative));
                bundle.putString("positive", getString(R.string.dialog_recover_pwd_positive));
                bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                // RECOVER_PWD tells the dialog what its positive button does with the text entered
                // in its edit field.
                bundle.putSerializable("operation", Costanti.DialogOperation.RECOVER_PWD);

                final TwoButtonsAndOneEditTextDialog twoButtonsAndOneEditTextDialog = new TwoButtonsAndOneEditTextDialog();
                twoButtonsAndOneEditTextDialog.setArguments(bundle);
                // Shown under a tag read from a string resource, not the class name used by the
                // other dialogs.
                twoButtonsAndOneEditTextDialog.show(getSupportFragmentManager(), getString(R.string.dialog_recover_pwd));
            }
        });

        linearLayoutLogin = (LinearLayout) findViewById(R.id.linearLayoutBackground);
        // The form stays hidden until the logo animation ends and fades it in.
        linearLayoutLogin.setVisibility(View.GONE);

        final String email = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze)).
                get(String.class, Application.getApplication().getString(R.string.preference_email), "");

        final String password = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze)).
                get(String.class, Application.getApplication().getString(R.string.preference_password), "");

        final Boolean remember_me = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze)).
                get(Boolean.class, "remember_me", false);

        editTextUsername = (CustomizableEditText) findViewById(R.id.editTextUsername);
        // Pre-fill happens only when remember_me is stored as true and the saved value is
        // non-empty. Otherwise the field keeps whatever the layout defines.
        if (remember_me && email != null && !email.equals(""))
        {
            editTextUsername.setText(email);
        }

        editTextPassword = (CustomizableEditText) findViewById(R.id.editTextPassword);
        if (remember_me && password != null && !password.equals(""))
        {
            editTextPassword.setText(password);
        }

        textViewRegistratiOra = (CustomizableTextView) findViewById(R.id.textViewRegistratiOra);
        // Adds Underline to text
        String registratiOra = getString(R.string.registrati_ora);
        SpannableString content = new SpannableString(registratiOra);
        // Underlines the whole label, from index 0 to its length, to make the text look like a
        // link.
        content.setSpan(new UnderlineSpan(), 0, registratiOra.length(), 0);
        textViewRegistratiOra.setText(content);

        textViewRegistratiOra.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // vado al RegistrazioneFragmentActivity
                final Intent intentRegistrazione = new Intent(LoginFragmentActivity.this, RegistrazioneFragmentActivity.class);
                startActivityForResult(intentRegistrazione, Costanti.INTENT_REGISTRATION);
            }
        });

        linearLayoutBarraSinistra = (LinearLayout) findViewById(R.id.linearLayoutBarraSinistra);
        final ViewGroup.LayoutParams barraSx_lp = linearLayoutBarraSinistra.getLayoutParams();
        barraSx_lp.height = Utility.size_x / 70;
        linearLayoutBarraSinistra.setLayoutParams(barraSx_lp);

        linearLayoutBarraDestra = (LinearLayout) findViewById(R.id.linearLayoutBarraDestra);
        final ViewGroup.LayoutParams barraDx_lp = linearLayoutBarraDestra.getLayoutParams();
        barraDx_lp.height = Utility.size_x / 70;
        linearLayoutBarraDestra.setLayoutParams(barraDx_lp);

        buttonAccedi = (CustomizableButton) findViewById(R.id.buttonAccedi);
        if (buttonAccedi != null)
        {
            // Removing the transformation method turns off the default all-caps rendering of the
            // button text, so the label shows exactly as written.
            buttonAccedi.setTransformationMethod(null);
        }
        buttonAccedi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are read when the button is clicked, so text typed by the user
                // replaces any pre-filled value.
                final String username = editTextUsername.getText().toString();
                final String password = editTextPassword.getText().toString();

                login(username, password);
            }
        });
    }

    /**
     * Validates before any network work: username first, then password. Empty strings are rejected
     * but whitespace is not trimmed, so "  " passes. With both present, a remember-me dialog opens
     * with the credentials and the REMEMBER_ME_LOGIN operation in its arguments; this method does
     * not contact the server.
     */
    private void login(final String username, final String password)
    {
        if (!username.equals(""))
        {
            if (!password.equals(""))
            {
                // call Remember Me dialog
                final Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.dialog_remember_title));
                bundle.putString("message", getString(R.string.dialog_remember_message));
                bundle.putString("negative", getString(R.string.dialog_remember_negative));
                bundle.putString("positive", getString(R.string.dialog_remember_positive));
                bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                bundle.putSerializable("operation", Costanti.DialogOperation.REMEMBER_ME_LOGIN);
                bundle.putString("username", username);
                bundle.putString("password", password);

                final TwoButtonsDialog twoButtonsDialog = new TwoButtonsDialog();
                twoButtonsDialog.setArguments(bundle);
                twoButtonsDialog.show(getSupportFragmentManager(), getString(R.string.dialog_remember));
            }
            else
            {
                // Username present, password empty: a one-button error dialog names the missing
                // password.
                Log.e(tag, "[setOnClickListener] La Password e' vuota!");

                final Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.dialog_login_error_title));
                bundle.putString("message", getString(R.string.dialog_login_error_msg_no_password));
                bundle.putString("negative", getString(R.string.dialog_login_error_negative));
                bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

                final OneButtonDialog oneButtonDialog = new OneButtonDialog();
                oneButtonDialog.setArguments(bundle);
                oneButtonDialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());
            }
        }
        else
        {
            // The username is checked first, so when both fields are empty only the
            // missing-username message appears.
            Log.e(tag, "[setOnClickListener] La Username e' vuota!");

            final Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.dialog_login_error_title));
            bundle.putString("message", getString(R.string.dialog_login_error_msg_no_username));
            bundle.putString("negative", getString(R.string.dialog_login_error_negative));
            bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

            final OneButtonDialog oneButtonDialog = new OneButtonDialog();
            oneButtonDialog.setArguments(bundle);
            oneButtonDialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());
        }
    }

    /**
     * this function is called to start the animation
     */
    public void startLogoAnimation()
    {
        // Set again here because a later call can start the animation after isAnimating was
        // cleared; back presses are blocked until onAnimationEnd runs.
        isAnimating = true;

        timerSplash = new Timer();
        // One-shot task that fires once after Costanti.DURATA_SPLASH_MS on the Timer's own
        // background thread.
        timerSplash.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Timer tasks run off the main thread. Loading and starting view animations has to
                // happen on the UI thread, so the work is posted there.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Animate the logo
                        final Animation animTranslate = AnimationUtils.loadAnimation(LoginFragmentActivity.this, R.anim.translate);
                        animTranslate.setAnimationListener(new Animation.AnimationListener()
                        {
                            public void onAnimationStart(Animation animation)
                            { /* do nothing here */ }

                            // Ends the splash: both flags are cleared, so neither onResume nor
                            // onBackPressed treats the screen as animating any more. The login
                            // container and the legal icon become visible, and the container fades
                            // in.
                            public void onAnimationEnd(Animation animation)
                            {
                                // Now that it is finished, show the container behind
                                animate = false;
                                isAnimating = false;

                                linearLayoutLogin.setVisibility(View.VISIBLE);

                                imageViewLegal.setVisibility(View.VISIBLE);

                                final Animation animFade = AnimationUtils.loadAnimation(LoginFragmentActivity.this, R.anim.fade);
                                linearLayoutLogin.startAnimation(animFade);
                            }

                            public void onAnimationRepeat(Animation animation)
                            { /* do nothing here */ }
                        });

                        // The end listener is attached before the animation starts, so the reveal
                        // of the form cannot be missed.
                        imageViewLogo.startAnimation(animTranslate);
                    }
                });
            }
        }, Costanti.DURATA_SPLASH_MS);
    }
}
