/*
 * Drives the home screen's settings through logout, a session already closed on the server,
 * switching structure by code, returning to the community and editing user data, and checks the
 * screen, local storage and test server after each action. Most tests start from a finished login
 * built by accessoFatto, open the settings fragment from the menu with impostazioni, and then
 * click views by id. The edit tests share two helpers: salvaLucaVerdi for a successful save and
 * salvaENonPassa for each validation error. The server's per-path request counters show when an
 * action must not have called it.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import co.uk.rushorm.core.RushCore;
import co.uk.rushorm.core.RushSearch;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.fragment.SettingsFragment;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Costanti;

/**
 * Lavori dell'account dalle impostazioni: logout, logout forzato dal server, cambio di
 * struttura e ritorno alla community, modifica dei dati dell'utente, e i loro percorsi d'errore.
 */
public class ImpostazioniTest extends AppTest {

	@Test
	public void logoutTornaAlLoginESvuotaIDatiLocali() throws Exception {
		// The second argument to apriHome is false, as in every test here; logout must then finish
		// home and launch login.
		MainFragmentActivity home = apriHome(accessoFatto("mario@example.com", "mario"), false);
		impostazioni(home).findViewById(R.id.buttonLogout).performClick();

		avviata(LoginFragmentActivity.class);
		assertTrue(home.isFinishing());
		// Both the User and Info rows must be deleted, while the email stays in preferences.
		assertNull(new RushSearch().findSingle(User.class));
		assertNull(new RushSearch().findSingle(Info.class));
		assertEquals("mario@example.com", preferenze().get(String.class, "email", "")); // per il ricordami
		assertEquals(Costanti.CODICE_FORCE_LOGOUT, RESTApi.getInfo().getCode()); // il server ha chiuso la sessione del dispositivo
	}

	@Test
	public void sessioneScadutaSulServerPortaAlLogoutForzato() throws Exception {
		Info info = accessoFatto("mario@example.com", "mario");
		// Closing the session on the server before home opens makes home's first authenticated
		// request fail, which is what raises the expired-session dialog checked below.
		RESTApi.logout();
		MainFragmentActivity home = apriHome(info, false);

		// The dialog is found by its class name as tag and its attenzione title. Its negative
		// button leads back to login and clears the local user.
		premi(mostrato(home, OneButtonDialog.class.getName(), R.string.attenzione, "Sessione scaduta"),
				DialogInterface.BUTTON_NEGATIVE);
		avviata(LoginFragmentActivity.class);
		assertTrue(home.isFinishing());
		assertNull(new RushSearch().findSingle(User.class));
	}

	@Test
	public void cambioStrutturaRientraNellaNuova() throws Exception {
		MainFragmentActivity home = apriHome(accessoFatto("mario@example.com", "mario"), false);
		impostazioni(home).findViewById(R.id.lineaLayoutContainerSwitch).performClick();
		// The code-request dialog is tagged with the dialog_token string, and its custom view is
		// the EditText reached through the shadow.
		AlertDialog richiesta = dialog(home, home.getString(R.string.dialog_token));
		EditText codice = (EditText) shadowOf(richiesta).getView();
		assertEquals("", codice.getText().toString()); // il codice predefinito non si mostra
		codice.setText("VILLAGE_LUNA_TOKEN");
		premi(richiesta, DialogInterface.BUTTON_POSITIVE);

		// Launching the started login intent lets login go on to home with the new code, and the
		// structure name shown there proves the switch.
		avvia(LoginFragmentActivity.class, avviata(LoginFragmentActivity.class));
		assertEquals("Camping Luna", struttura(avviata(MainFragmentActivity.class)));
	}

	@Test
	public void codiceStrutturaVuotoDiceIlPerche() throws Exception {
		MainFragmentActivity home = apriHome(accessoFatto("mario@example.com", "mario"), false);
		impostazioni(home).findViewById(R.id.lineaLayoutContainerSwitch).performClick();
		// Confirming with the field still empty must show the error dialog.
		premi(dialog(home, home.getString(R.string.dialog_token)), DialogInterface.BUTTON_POSITIVE);

		mostrato(home, home.getString(R.string.dialog_token_error), R.string.dialog_token_error_title,
				home.getString(R.string.dialog_token_error_msg));
		// A count of zero proves the logout endpoint was never called, so the current session is
		// kept.
		assertEquals(0, server.getRichieste("/api/tokenUsers/logout"));
	}

	@Test
	public void ritornoAllaCommunityRientraNellaPredefinita() throws Exception {
		// The test starts inside a non-default structure so that returning to the community has
		// somewhere to go; the default one shows as Village Sole.
		tokenDellaComunita("VILLAGE_LUNA_TOKEN");
		MainFragmentActivity home = apriHome(accessoFatto("mario@example.com", "mario"), false);
		impostazioni(home).findViewById(R.id.lineaLayoutContainerSwitchCommunity).performClick();
		premi(dialog(home, TwoButtonsDialog.class.getName()), DialogInterface.BUTTON_POSITIVE);

		avvia(LoginFragmentActivity.class, avviata(LoginFragmentActivity.class));
		assertEquals("Village Sole", struttura(avviata(MainFragmentActivity.class)));
	}

	@Test
	public void modificaDeiDatiSalvataSulServerEMostrata() throws Exception {
		// The fields are pre-filled from the saved login: the confirmation field holds the stored
		// password "luca", and the username stays disabled until Modifica is pressed.
		View impostazioni = impostazioni(apriHome(accessoFatto("luca@example.com", "luca"), false));
		assertEquals("luca@example.com", testo(impostazioni, R.id.editTextEmail));
		assertEquals("luca", testo(impostazioni, R.id.editTextUsername));
		assertEquals("luca", testo(impostazioni, R.id.editTextConfirmPassword));
		assertFalse(impostazioni.findViewById(R.id.editTextUsername).isEnabled());

		impostazioni.findViewById(R.id.buttonModifica).performClick();
		salvaLucaVerdi(impostazioni);
	}

	@Test
	public void modificaSenzaUtenteInLocale() throws Exception {
		MainFragmentActivity home = apriHome(accessoFatto("luca@example.com", "luca"), false);
		// Deleting the local User after home is open leaves the settings fields empty, so the
		// email has to be typed before saving.
		RushCore.getInstance().deleteAll(User.class);
		View impostazioni = impostazioni(home);
		assertEquals("", testo(impostazioni, R.id.editTextUsername));

		impostazioni.findViewById(R.id.buttonModifica).performClick();
		scrivi(impostazioni, R.id.editTextEmail, "luca@example.com");
		salvaLucaVerdi(impostazioni);
	}

	@Test
	public void modificaConCampiVuotiOPasswordDiverseDiceIlPerche() throws Exception {
		MainFragmentActivity home = apriHome(accessoFatto("luca@example.com", "luca"), false);
		View impostazioni = impostazioni(home);
		impostazioni.findViewById(R.id.buttonModifica).performClick();
		// Each step fixes the previous error and brings in the next one, following the app's
		// validation order: empty username, then empty password, then a mismatch between "nuova"
		// and the pre-filled confirmation "luca".
		scrivi(impostazioni, R.id.editTextUsername, "");
		salvaENonPassa(home, R.string.dialog_login_error_msg_no_username);
		scrivi(impostazioni, R.id.editTextUsername, "Luca Verdi");
		scrivi(impostazioni, R.id.editTextPassword, "");
		salvaENonPassa(home, R.string.dialog_login_error_msg_no_password);
		scrivi(impostazioni, R.id.editTextPassword, "nuova");
		salvaENonPassa(home, R.string.dialog_registration_error_msg_no_password_match);
		// None of the three failed saves may reach updateUserData.
		assertEquals(0, server.getRichieste("/api/villageUsers/updateUserData"));
	}

	@Test
	public void modificaDopoUnAccessoFacebookChiedePrima() throws Exception {
		// Setting the login-type flag makes Modifica ask for confirmation first. The fields unlock
		// only after the positive button, as the two isEnabled checks show.
		preferenze().put(RuntimeEnvironment.getApplication().getString(R.string.isFacebookLogin), true);
		MainFragmentActivity home = apriHome(accessoFatto("luca@example.com", "luca"), false);
		View impostazioni = impostazioni(home);
		impostazioni.findViewById(R.id.buttonModifica).performClick();

		AlertDialog avviso = mostrato(home, TwoButtonsDialog.class.getName(), R.string.dialog_facebook_alert__title,
				home.getString(R.string.dialog_facebook_alert__message));
		assertFalse(impostazioni.findViewById(R.id.editTextUsername).isEnabled());
		premi(avviso, DialogInterface.BUTTON_POSITIVE);
		assertTrue(impostazioni.findViewById(R.id.editTextUsername).isEnabled());
		assertEquals(View.VISIBLE, impostazioni.findViewById(R.id.buttonSalva).getVisibility());
	}

	@Test
	public void preferenzaAssenteConDefaultNullDaNull() {
		// SharedManager.get accetta un default null per ogni tipo: una chiave mai salvata lo restituisce com'e'
		assertNull(preferenze().get(Boolean.class, "mai_salvata", null));
		assertNull(preferenze().get(Float.class, "mai_salvata", null));
		assertNull(preferenze().get(Integer.class, "mai_salvata", null));
		assertNull(preferenze().get(String.class, "mai_salvata", null));
		// Once the key is saved, the null default is ignored and the stored value comes back as a
		// Boolean.
		preferenze().put("salvata", true);
		assertEquals(Boolean.TRUE, preferenze().get(Boolean.class, "salvata", null));
	}

	// ---------- passi comuni ----------

	/** Accesso gia' fatto, come lo lascia Utility.doLogin: utente e Info in locale, email e password nelle preferenze. */
	private static Info accessoFatto(String email, String password) {
		Info info = entra(email, password);
		// Email and password also go into preferences; the logout test later checks that the email
		// is still there.
		preferenze().put("email", email);
		preferenze().put("password", password);
		return info;
	}

	/** Apre le impostazioni dal menu della home e ne restituisce la vista. */
	private static View impostazioni(final MainFragmentActivity home) throws Exception {
		// The fragment is added asynchronously after the menu click. The view is read only once
		// the fragment is found and visible, because reading it earlier could find no fragment.
		shadowOf(home).clickMenuItem(R.id.action_settings);
		attendi(() -> home.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()) != null
				&& home.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()).isVisible());
		return home.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()).getView();
	}

	/** Salva username "Luca Verdi" e password "nuova": lo schermo li mostra e il server li ha. */
	private static void salvaLucaVerdi(final View impostazioni) throws Exception {
		scrivi(impostazioni, R.id.editTextUsername, "Luca Verdi");
		scrivi(impostazioni, R.id.editTextPassword, "nuova");
		scrivi(impostazioni, R.id.editTextConfirmPassword, "nuova");
		impostazioni.findViewById(R.id.buttonSalva).performClick();

		// The save is finished when the username field is disabled again. Logging in with the new
		// password then fails unless the server stored both new values.
		attendi(() -> !impostazioni.findViewById(R.id.editTextUsername).isEnabled());
		assertEquals("Luca Verdi", testo(impostazioni, R.id.editTextUsername));
		assertEquals("Luca Verdi", ((User) RESTApi.login_v2("luca@example.com", "nuova").getEntity()).getUsername());
	}

	private static void salvaENonPassa(MainFragmentActivity home, int messaggio) throws Exception {
		// The save button is reached through the activity, whose view tree contains the settings
		// view. Each error dialog is closed so the next attempt shows a new one.
		home.findViewById(R.id.buttonSalva).performClick();
		chiudi(mostrato(home, home.getString(R.string.dialog_login_error), R.string.dialog_login_error_title,
				home.getString(messaggio)));
	}

	/**
	 * setText replaces the whole text; an empty string clears the field, which is how the
	 * missing-field errors are triggered.
	 */
	private static void scrivi(View vista, int id, String testo) {
		((EditText) vista.findViewById(id)).setText(testo);
	}
}
