/*
 * The registration screen: onCreate sets the layout, then initLayout sizes the logo, legal, back
 * and field icons as fractions of Utility.size_x and wires the click handlers. The register button
 * reads the four text fields and checks them in a fixed order: email, username and password must
 * be non-empty, then password must equal its confirmation. The first failing check shows a
 * OneButtonDialog with a matching error message. When all pass, the entered values are handed to a
 * TwoButtonsDialog tagged with the REMEMBER_ME_REGISTRATION operation, while the back key and back
 * arrow both end the screen with RESULT_CANCELED.
 */
package it.cymeren.omniaapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.widget.CustomizableButton;
import it.cymeren.omniaapp.widget.CustomizableEditText;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

public class RegistrazioneFragmentActivity extends BaseFragmentActivity {

	private static final String tag = RegistrazioneFragmentActivity.class.getName();

	/**
	 * Every view field is assigned once in initLayout, which relies on the layout already being
	 * set in onCreate; before that the fields are null.
	 */
	private CustomizableButton buttonRegistrati;
	private CustomizableEditText editTextEmail;
	private CustomizableEditText editTextUsername;
	private CustomizableEditText editTextPassword;
	private CustomizableEditText editTextConfermaPassword;
	private ImageView imageViewIndietro;
	private ImageView imageViewEmail;
	private ImageView imageViewUsername;
	private ImageView imageViewPassword;
	private ImageView imageViewConfermaPassword;
	private ImageView imageViewLogo;
	private ImageView imageViewLegal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initLayout, since findViewById searches this layout.
		setContentView(R.layout.activity_registrazione);

		Log.d(tag, "[onCreate] Avvio " + tag);

		initLayout();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(tag, "[onResume] called !");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Tells the starting activity that registration was abandoned, the same result the back
		// arrow sends.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the legal-page request code is recognised, and it is only logged; the result code
		// and data returned by WebViewActivity are not used.
		switch (requestCode) {
		case Costanti.INTENT_SHOW_LEGAL:
			Log.d(tag, "[onActivityResult] Result for intent show legal");
			break;

		default:
			break;
		}
	}

	private void initLayout() {

		// Logo
		imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
		ViewGroup.LayoutParams logo_lp = imageViewLogo.getLayoutParams();
		// Width is three fifths and height one fifth of size_x, a 3:1 box; integer division
		// happens first, so size_x 1080 gives 216 × 3 = 648 by 216.
		logo_lp.width = (Utility.size_x / 5) * 3;
		logo_lp.height = (Utility.size_x / 5);
		imageViewLogo.setLayoutParams(logo_lp);

		//Legal
		imageViewLegal = (ImageView) findViewById(R.id.imageViewLegal);
		ViewGroup.LayoutParams chiave_lp = imageViewLegal.getLayoutParams();
		// Square icon of size_x / 12, for example 90 px when size_x is 1080.
		chiave_lp.height = Utility.size_x / 12;
		chiave_lp.width = Utility.size_x / 12;
		imageViewLegal.setLayoutParams(chiave_lp);
		imageViewLegal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent legal = new Intent(RegistrazioneFragmentActivity.this, WebViewActivity.class);
				// The key is the webview_url string resource, which WebViewActivity reads back
				// with the same key; no "info" extra is sent, so that screen shows no custom logo.
				legal.putExtra(getString(R.string.webview_url), "file:///android_asset/legal/legal.html");
				// The result comes back to onActivityResult under INTENT_SHOW_LEGAL.
				startActivityForResult(legal, Costanti.INTENT_SHOW_LEGAL);
			}
		});
		
		//Indietro
		imageViewIndietro = (ImageView) findViewById(R.id.imageViewIndietro);
		ViewGroup.LayoutParams indietro_lp = imageViewIndietro.getLayoutParams();
		// Square of size_x / 8, for example 135 px when size_x is 1080.
		indietro_lp.height = Utility.size_x / 8;
		indietro_lp.width = Utility.size_x / 8;
		imageViewIndietro.setLayoutParams(indietro_lp);
		imageViewIndietro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// IconEmail
		imageViewEmail = (ImageView) findViewById(R.id.imageViewEmail);
		ViewGroup.LayoutParams email_lp = imageViewEmail.getLayoutParams();
		// All four field icons share the size size_x / 7, truncated: 1080 / 7 gives 154 px.
		email_lp.height = Utility.size_x / 7;
		email_lp.width = Utility.size_x / 7;
		imageViewEmail.setLayoutParams(email_lp);

		// IconUsername
		imageViewUsername = (ImageView) findViewById(R.id.imageViewUsername);
		ViewGroup.LayoutParams username_lp = imageViewUsername.getLayoutParams();
		username_lp.height = Utility.size_x / 7;
		username_lp.width = Utility.size_x / 7;
		imageViewUsername.setLayoutParams(username_lp);

		// IconPassword
		imageViewPassword = (ImageView) findViewById(R.id.imageViewPassword);
		ViewGroup.LayoutParams password_lp = imageViewPassword.getLayoutParams();
		password_lp.height = Utility.size_x / 7;
		password_lp.width = Utility.size_x / 7;
		imageViewPassword.setLayoutParams(password_lp);

		//IconConfermaPassword
		imageViewConfermaPassword = (ImageView) findViewById(R.id.imageViewConfermaPassword);
		ViewGroup.LayoutParams confermaPassword_lp = imageViewConfermaPassword.getLayoutParams();
		confermaPassword_lp.height = Utility.size_x / 7;
		confermaPassword_lp.width = Utility.size_x / 7;
		imageViewConfermaPassword.setLayoutParams(confermaPassword_lp);

		//EditText Email
		editTextEmail = (CustomizableEditText) findViewById(R.id.editTextEmail);

		//EditText Username
		editTextUsername = (CustomizableEditText) findViewById(R.id.editTextUsername);

		//EditText Password
		editTextPassword = (CustomizableEditText) findViewById(R.id.editTextPassword);

		//EditText Conferma Password
		editTextConfermaPassword = (CustomizableEditText) findViewById(R.id.editTextConfermaPassword);

		//Button Registrati		
		buttonRegistrati = (CustomizableButton) findViewById(R.id.buttonRegistrati);
		if (buttonRegistrati != null) {
			// Removing the transformation method shows the label exactly as written, without the
			// all-caps transformation a button theme may apply.
			buttonRegistrati.setTransformationMethod(null);
		}
		buttonRegistrati.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field yields "", and nothing is trimmed, so a value made only of spaces
				// passes the emptiness checks below.
				String email = editTextEmail.getText().toString();
				String username = editTextUsername.getText().toString();
				String password = editTextPassword.getText().toString();
				String confermaPassword = editTextConfermaPassword.getText().toString();

				// The checks are nested, so only the first failing field is reported, in the order
				// email, username, password, confirmation.
				if (!email.equals("")) {
					if (!username.equals("")) {
						if (!password.equals("")) {
							// Exact, case-sensitive comparison; it is reached only with a
							// non-empty password, so two empty passwords never pass.
							if (password.equals(confermaPassword)) {

								// Dialog Remember Me
								Bundle bundle = new Bundle();

								// The dialog gets its texts through its arguments bundle under
								// these keys; this is the only dialog here with a "positive"
								// button text.
								bundle.putString("title", getString(R.string.dialog_remember_title));
								bundle.putString("message", getString(R.string.dialog_remember_message));
								bundle.putString("negative", getString(R.string.dialog_remember_negative));
								bundle.putString("positive", getString(R.string.dialog_remember_positive));

								//Icon Logo
								bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

								//Operation ID
								bundle.putSerializable("operation", Costanti.DialogOperation.REMEMBER_ME_REGISTRATION);
								// The credentials go into the same bundle so that the code
								// handling the chosen button for this operation can read them.
								bundle.putString("email", email);
								bundle.putString("username", username);
								bundle.putString("password", password);

								TwoButtonsDialog dialog = new TwoButtonsDialog();
								dialog.setArguments(bundle);
								// Shown under the tag from the dialog_remember resource, while the
								// error dialogs use OneButtonDialog's class name as tag.
								dialog.show(getSupportFragmentManager(), getString(R.string.dialog_remember));
							} else {
								// Each error branch differs only in its log text and message
								// resource; all use the same title, button text and logo.
								Log.e(tag, "[setOnClickListener] Le Password non coincidono!");

								Bundle bundle = new Bundle();

								bundle.putString("title", getString(R.string.dialog_registration_error_title));
								bundle.putString("message", getString(R.string.dialog_registration_error_msg_no_password_match));
								bundle.putString("negative", getString(R.string.dialog_registration_error_negative));

								//Icon Logo
								bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

								OneButtonDialog dialog = new OneButtonDialog();
								dialog.setArguments(bundle);
								dialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());
							}	
						} else {
							Log.e(tag, "[setOnClickListener] La Password e' vuota!");

							Bundle bundle = new Bundle();

							bundle.putString("title", getString(R.string.dialog_registration_error_title));
							bundle.putString("message", getString(R.string.dialog_registration_error_msg_no_password));
							bundle.putString("negative", getString(R.string.dialog_registration_error_negative));

							//Icon Logo
							bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

							OneButtonDialog dialog = new OneButtonDialog();
							dialog.setArguments(bundle);
							dialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());
						}
					} else {
						Log.e(tag, "[setOnClickListener] La Username e' vuota!");

						Bundle bundle = new Bundle();

						bundle.putString("title", getString(R.string.dialog_registration_error_title));
						bundle.putString("message", getString(R.string.dialog_registration_error_msg_no_username));
						bundle.putString("negative", getString(R.string.dialog_registration_error_negative));

						//Icon Logo
						bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

						OneButtonDialog dialog = new OneButtonDialog();
						dialog.setArguments(bundle);
						dialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());
					}
				} else {
					Log.e(tag, "[setOnClickListener] La Email e' vuota!");

					Bundle bundle = new Bundle();

					bundle.putString("title", getString(R.string.dialog_registration_error_title));
					bundle.putString("message", getString(R.string.dialog_registration_error_msg_no_email));
					bundle.putString("negative", getString(R.string.dialog_registration_error_negative));

					//Icon Logo
					bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

					OneButtonDialog dialog = new OneButtonDialog();
					dialog.setArguments(bundle);
					dialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());
				}
			}
		});

	}
}
