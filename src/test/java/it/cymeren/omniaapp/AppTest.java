package it.cymeren.omniaapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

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

import it.cymeren.cache.ImageLoaderManager;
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
		server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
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

	private static void azzera(Class<?> classe, String campo) throws Exception {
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
}
