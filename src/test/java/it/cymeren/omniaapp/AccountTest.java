package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.omniaapp.model.User;
import it.cymeren.server.OmniaServer;

/**
 * Lavori dell'account dalla schermata di login: accesso con email e password, ricordami,
 * Facebook, registrazione, recupero password, e i loro percorsi d'errore.
 */
public class AccountTest extends AppTest {

	/** L'aggiornamento dell'utente (updateUserData) che il server trattiene finche' il test non lo libera. */
	private static final String AGGIORNAMENTO = "/api/villageUsers/updateUserData";
	private final CountDownLatch libera = new CountDownLatch(1);
	private volatile boolean arrivato, scaduto;

	@After
	public void dimenticaAccountFacebook() throws Exception {
		azzera(LoginManager.class, "account");
	}

	@Test
	public void accessoConEmailEPasswordApreLaHome() throws Exception {
		LoginFragmentActivity login = accedi("mario@example.com", "mario", DialogInterface.BUTTON_NEGATIVE);

		assertEquals("Village Sole", struttura(avviata(MainFragmentActivity.class)));
		assertTrue(login.isFinishing());
	}

	@Test
	public void accessoDiUnNuovoUtenteGliDaLoUsernameSenzaFermareLoSchermo() throws Exception {
		trattieniAggiornamento();
		accedi("sara@example.com", "sara", DialogInterface.BUTTON_NEGATIVE);
		liberaAggiornamento();

		assertEquals("Village Sole", struttura(avviata(MainFragmentActivity.class)));
		assertEquals("sara@example.com", ((User) RESTApi.login_v2("sara@example.com", "sara").getEntity()).getUsername());
	}

	@Test
	public void accessoSenzaEmailOPasswordOConPasswordErrataDiceIlPerche() throws Exception {
		LoginFragmentActivity login = formDiLogin();
		login.findViewById(R.id.buttonAccedi).performClick();
		chiudi(mostrato(login, OneButtonDialog.class.getName(), R.string.dialog_login_error_title,
				login.getString(R.string.dialog_login_error_msg_no_username)));
		scrivi(login, R.id.editTextUsername, "mario@example.com");
		login.findViewById(R.id.buttonAccedi).performClick();
		chiudi(mostrato(login, OneButtonDialog.class.getName(), R.string.dialog_login_error_title,
				login.getString(R.string.dialog_login_error_msg_no_password)));
		assertEquals(0, server.getRichieste("/api/tokenUsers/accesso"));

		scrivi(login, R.id.editTextPassword, "luigi");
		login.findViewById(R.id.buttonAccedi).performClick();
		premi(dialog(login, login.getString(R.string.dialog_remember)), DialogInterface.BUTTON_NEGATIVE);
		mostrato(login, OneButtonDialog.class.getName(), R.string.attenzione, "Password errata");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void ricordamiRiempieIlLoginAncheDopoIlLogout() throws Exception {
		accedi("anna@example.com", "anna", DialogInterface.BUTTON_POSITIVE);
		MainFragmentActivity home = avvia(MainFragmentActivity.class, avviata(MainFragmentActivity.class));

		shadowOf(home).clickMenuItem(R.id.action_settings);
		attendi(() -> home.findViewById(R.id.buttonLogout) != null);
		home.findViewById(R.id.buttonLogout).performClick();

		LoginFragmentActivity dopo = formDiLogin(avviata(LoginFragmentActivity.class));
		assertEquals("anna@example.com", testo(dopo, R.id.editTextUsername));
		assertEquals("anna", testo(dopo, R.id.editTextPassword));
	}

	@Test
	public void facebookSenzaAccountAnnullaConAccountApreLaHome() throws Exception {
		final LoginFragmentActivity login = formDiLogin();
		login.findViewById(R.id.imageViewFacebook).performClick();
		attendi(() -> login.getSupportFragmentManager().findFragmentByTag(Progress.class.getName()) == null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayoutBackground).getVisibility());
		assertNull(shadowOf(login).peekNextStartedActivity());

		LoginManager.setAccount("1020304050", "Giulia Bianchi", "giulia@example.com");
		login.findViewById(R.id.imageViewFacebook).performClick();
		assertEquals("Village Sole", struttura(avviata(MainFragmentActivity.class)));
		// l'id Facebook fa da password, il nome da username
		assertEquals("Giulia Bianchi", ((User) RESTApi.login_v2("giulia@example.com", "1020304050").getEntity()).getUsername());
	}

	@Test
	public void registrazioneApreLaHomeEPortaLoUsernameAlServer() throws Exception {
		LoginFragmentActivity login = formDiLogin();
		login.findViewById(R.id.textViewRegistratiOra).performClick();
		RegistrazioneFragmentActivity registrazione = avvia(RegistrazioneFragmentActivity.class,
				avviata(RegistrazioneFragmentActivity.class));
		scrivi(registrazione, R.id.editTextEmail, "paolo@example.com");
		scrivi(registrazione, R.id.editTextUsername, "paolo");
		scrivi(registrazione, R.id.editTextPassword, "segreta");
		scrivi(registrazione, R.id.editTextConfermaPassword, "segreta");
		trattieniAggiornamento();
		registrazione.findViewById(R.id.buttonRegistrati).performClick();
		premi(dialog(registrazione, login.getString(R.string.dialog_remember)), DialogInterface.BUTTON_POSITIVE);
		liberaAggiornamento();

		assertEquals("Village Sole", struttura(avviata(MainFragmentActivity.class)));
		assertEquals("paolo", ((User) RESTApi.login_v2("paolo@example.com", "segreta").getEntity()).getUsername());
	}

	@Test
	public void registrazioneConCampiVuotiOConfermaDiversaDiceIlPerche() throws Exception {
		RegistrazioneFragmentActivity registrazione = avvia(RegistrazioneFragmentActivity.class, null);
		registratiENonPassa(registrazione, R.string.dialog_registration_error_msg_no_email);
		scrivi(registrazione, R.id.editTextEmail, "paolo@example.com");
		registratiENonPassa(registrazione, R.string.dialog_registration_error_msg_no_username);
		scrivi(registrazione, R.id.editTextUsername, "paolo");
		registratiENonPassa(registrazione, R.string.dialog_registration_error_msg_no_password);
		scrivi(registrazione, R.id.editTextPassword, "segreta");
		scrivi(registrazione, R.id.editTextConfermaPassword, "segreto");
		registratiENonPassa(registrazione, R.string.dialog_registration_error_msg_no_password_match);
		assertEquals(0, server.getRichieste("/api/tokenUsers/accesso"));
	}

	@Test
	public void recuperoPasswordMostraLErroreDelServerPoiLEsito() throws Exception {
		LoginFragmentActivity login = formDiLogin();
		login.findViewById(R.id.imageViewForgotPwd).performClick();
		AlertDialog richiesta = dialog(login, login.getString(R.string.dialog_recover_pwd));
		EditText email = (EditText) shadowOf(richiesta).getView();

		email.setText("nessuno@example.com");
		premi(richiesta, DialogInterface.BUTTON_POSITIVE);
		chiudi(mostrato(login, login.getString(R.string.dialog_recover_pwd_esito), R.string.dialog_recover_pwd_esito_title,
				"Email non registrata"));
		assertTrue(richiesta.isShowing());

		email.setText("mario@example.com");
		premi(richiesta, DialogInterface.BUTTON_POSITIVE);
		mostrato(login, login.getString(R.string.dialog_recover_pwd_esito), R.string.dialog_recover_pwd_esito_title,
				login.getString(R.string.dialog_recover_pwd_esito_msg_ok));
		assertFalse(richiesta.isShowing());
	}

	// ---------- passi comuni ----------

	/** Avvia il login e attende che, finito lo splash, compaia il form. */
	private static LoginFragmentActivity formDiLogin() throws Exception {
		return formDiLogin(null);
	}

	private static LoginFragmentActivity formDiLogin(Intent intent) throws Exception {
		final LoginFragmentActivity login = avvia(LoginFragmentActivity.class, intent);
		attendi(() -> login.findViewById(R.id.linearLayoutBackground).getVisibility() == View.VISIBLE);
		return login;
	}

	/** Dal form di login accede con email e password, e al ricordami risponde con quel pulsante. */
	private static LoginFragmentActivity accedi(String email, String password, int ricordami) throws Exception {
		LoginFragmentActivity login = formDiLogin();
		scrivi(login, R.id.editTextUsername, email);
		scrivi(login, R.id.editTextPassword, password);
		login.findViewById(R.id.buttonAccedi).performClick();
		premi(dialog(login, login.getString(R.string.dialog_remember)), ricordami);
		return login;
	}

	/** Il server trattiene l'aggiornamento dell'utente finche' il test non lo libera (al massimo 5 s). */
	private void trattieniAggiornamento() throws Exception {
		Field http = OmniaServer.class.getDeclaredField("server");
		http.setAccessible(true);
		final Method gestisci = OmniaServer.class.getDeclaredMethod("gestisci", HttpExchange.class);
		gestisci.setAccessible(true);
		((HttpServer) http.get(server)).createContext(AGGIORNAMENTO, ex -> {
			arrivato = true;
			try {
				scaduto = !libera.await(5, TimeUnit.SECONDS);
				gestisci.invoke(server, ex);
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
	}

	/** Mentre il server trattiene l'aggiornamento lo schermo risponde ancora: il test lo vede arrivare e lo libera. */
	private void liberaAggiornamento() throws Exception {
		attendi(() -> arrivato);
		libera.countDown();
		assertFalse("il thread principale e' rimasto fermo sull'aggiornamento dell'utente", scaduto);
	}

	private static void scrivi(Activity activity, int id, String testo) {
		((EditText) activity.findViewById(id)).setText(testo);
	}

	private static void registratiENonPassa(RegistrazioneFragmentActivity registrazione, int messaggio) throws Exception {
		registrazione.findViewById(R.id.buttonRegistrati).performClick();
		chiudi(mostrato(registrazione, OneButtonDialog.class.getName(), R.string.dialog_registration_error_title,
				registrazione.getString(messaggio)));
	}
}
