package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.squareup.picasso.Picasso;

import it.cymeren.api.RESTApi;
import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.server.OmniaServer;
import it.cymeren.utility.SharedManager;

/**
 * Base dei test: il server sostitutivo (stubs/server) sulla porta di R.string.server_url, e l'attesa
 * dei task in background (thread veri) facendo girare il main looper di Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final OmniaServer server = new OmniaServer();

	static {
		// Come su Android, URL.getContent() di un'immagine da' il suo stream (ImageLoaderManager lo legge cosi');
		// il JDK darebbe un ImageProducer di java.awt. La factory si imposta una volta per JVM.
		try {
			URLConnection.setContentHandlerFactory(tipo -> tipo.startsWith("image/") ? new ContentHandler() {
				@Override
				public Object getContent(URLConnection connessione) throws IOException {
					return connessione.getInputStream();
				}
			} : null);
		} catch (Error giaImpostata) {
		}
	}

	@Before
	public void avviaServer() throws Exception {
		if (System.getenv("LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
		server.start(porta());
	}

	@After
	public void fermaServer() throws Exception {
		server.stop();
		// i singleton dell'app sopravvivono tra un test e l'altro: il prossimo Application li ricrea
		azzera(SharedManager.class, "_instance");
		azzera(ImageLoaderManager.class, "_instance");
		// Picasso (immagini delle liste) tiene la sua cache per URL, e il server del prossimo test riusa gli stessi indirizzi
		Picasso picasso = Picasso.with(RuntimeEnvironment.getApplication());
		azzera(Picasso.class, "singleton");
		picasso.shutdown();
	}

	/** Azzera il campo statico della classe (un singleton che il prossimo uso ricrea). */
	protected static void azzera(Class<?> classe, String campo) throws Exception {
		Field field = classe.getDeclaredField(campo);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Avvia l'activity come il sistema, con il focus della finestra preso prima delle risposte del server. */
	protected static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(classe, intent).create();
		controller.get().onWindowFocusChanged(true);
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Fa girare il main looper (animazioni comprese) finche' la condizione vale, al massimo 15 s. */
	protected static void attendi(Callable<Boolean> condizione) throws Exception {
		long fine = System.currentTimeMillis() + 15000;
		while (!condizione.call()) {
			assertTrue("condizione non raggiunta in tempo", System.currentTimeMillis() < fine);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** La porta del server, quella di R.string.server_url. */
	protected static int porta() {
		return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
	}

	/** Le preferenze dell'app (R.string.file_preferenze). */
	protected static SharedManager preferenze() {
		return SharedManager._instance(RuntimeEnvironment.getApplication().getString(R.string.file_preferenze));
	}

	/** Il token della comunita' salvato nelle impostazioni (uno sconosciuto al server fa rispondere con un errore). */
	protected static void tokenDellaComunita(String token) {
		preferenze().put(RuntimeEnvironment.getApplication().getString(R.string.preference_token), token);
	}

	/** L'utente entra come dopo il login (utente e Info salvati in locale); ne ritorna l'Info. */
	protected static Info entra(String email, String password) {
		assertNotNull(RESTApi.login_v2(email, password).getEntity());
		return (Info) RESTApi.getInfo().getEntity();
	}

	/** mario entra (vedi entra). */
	protected static Info mario() {
		return entra("mario@example.com", "mario");
	}

	/** La home (MainFragmentActivity) con l'Info di un utente entrato, come la apre il login; mostraDialog: il benvenuto. */
	protected static MainFragmentActivity apriHome(Info info, boolean mostraDialog) {
		return avvia(MainFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
				.putExtra("info", info).putExtra("mostraDialog", mostraDialog));
	}

	/** L'activity che l'app ha avviato (ne consuma l'intent). */
	protected static Intent avviata(Class<?> classe) throws Exception {
		attendi(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Il nome della struttura nell'Info passata alla home. */
	protected static String struttura(Intent home) {
		return ((Info) home.getSerializableExtra("info")).getStruttura().getNome();
	}

	/** Il dialog (un DialogFragment con quel tag) appena e' mostrato. */
	protected static AlertDialog dialog(final FragmentActivity activity, final String tag) throws Exception {
		attendi(() -> aperto(activity, tag));
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Il dialog (DialogFragment) con quel tag e' sullo schermo. */
	protected static boolean aperto(FragmentActivity activity, String tag) {
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.getDialog() != null && f.getDialog().isShowing();
	}

	/** Il dialog con quel tag, di cui verifica titolo e messaggio. */
	protected static AlertDialog mostrato(FragmentActivity activity, String tag, int titolo, String messaggio) throws Exception {
		AlertDialog dialog = dialog(activity, tag);
		assertEquals(activity.getString(titolo), shadowOf(dialog).getTitle().toString());
		assertEquals(messaggio, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	protected static void premi(AlertDialog dialog, int pulsante) {
		dialog.getButton(pulsante).performClick();
	}

	/** Preme il pulsante negativo: il dialog si chiude. */
	protected static void chiudi(AlertDialog dialog) {
		premi(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	/** Il testo mostrato dalla vista (un TextView, anche EditText o Button). */
	protected static String testo(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static String testo(View radice, int id) {
		return testo(radice.findViewById(id));
	}

	protected static String testo(Activity activity, int id) {
		return testo(activity.findViewById(id));
	}

	/** Il bottone di navigazione della toolbar (apre il menu), null se nascosto. */
	protected static ImageButton bottoneNavigazione(Toolbar toolbar) {
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).isShown())
				return (ImageButton) toolbar.getChildAt(i);
		return null;
	}
}
