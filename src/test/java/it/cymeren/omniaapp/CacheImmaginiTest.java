package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.omniaapp.fragment.MenuFragment;
import it.cymeren.omniaapp.fragment.WelcomeFragment;

/**
 * Cache delle immagini: il logo della struttura nel benvenuto si scarica una volta, poi viene dalla cache.
 */
public class CacheImmaginiTest extends AppTest {

	private static final String LOGO = "/gestione/logo_sole.png";

	/** Le eccezioni di altri thread: su un telefono chiudono l'app. */
	private final List<Throwable> altriThread = new CopyOnWriteArrayList<>();
	private final Thread.UncaughtExceptionHandler prima = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void ripristina() {
		Thread.setDefaultUncaughtExceptionHandler(prima);
	}

	@Test
	public void ilLogoSiScaricaUnaVoltaPoiVieneDallaCache() throws Exception {
		// Collects exceptions thrown on background threads. The final assertion requires there to
		// be none.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> altriThread.add(e));
		final MainFragmentActivity main = apriHome(mario(), true);
		attendiLogo(main);
		int scaricamenti = server.getRichieste(LOGO);
		// Two requests make a single download: one to read the size, one for the reduced image.
		assertEquals(2, scaricamenti); // un download: le dimensioni, poi l'immagine ridotta
		main.findViewById(R.id.buttonProcedi).performClick();
		attendi(() -> benvenuto(main) == null);

		// di nuovo le informazioni dal menu: dalla memoria
		apriInformazioni(main);
		assertEquals(scaricamenti, server.getRichieste(LOGO));
		main.findViewById(R.id.buttonProcedi).performClick();
		attendi(() -> benvenuto(main) == null);

		// una nuova cache sulla stessa cartella (come al prossimo avvio dell'app): dal disco
		azzera(ImageLoaderManager.class, "_instance");
		final Field cache = ImageLoaderManager.class.getDeclaredField("twoLevelDiskLruCache");
		cache.setAccessible(true);
		attendi(() -> cache.get(ImageLoaderManager._instance()) != null);
		apriInformazioni(main);
		assertEquals(scaricamenti, server.getRichieste(LOGO));
		assertEquals(Collections.emptyList(), altriThread);
	}

	@Test
	public void ilLogoSiCaricaAncheSeLaCacheNonEAncoraPronta() throws Exception {
		// un altro task occupa l'esecutore dei task: la cache nuova (come al prossimo avvio) non e' ancora pronta
		final CountDownLatch occupato = new CountDownLatch(1);
		// Blocks the AsyncTask serial executor until the latch is released. Tasks on the default
		// executor queue up behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				occupato.await();
			} catch (InterruptedException e) {
			}
		});
		azzera(ImageLoaderManager.class, "_instance");
		final MainFragmentActivity main = apriHome(mario(), true);
		// Leaves one second for the image loading to run into the cache that is not ready yet.
		final long fine = System.currentTimeMillis() + 1000; // il tempo al caricamento di trovarla non pronta
		attendi(() -> System.currentTimeMillis() > fine);
		// Releasing the executor lets the cache open. The logo must still appear afterwards.
		occupato.countDown();
		attendiLogo(main);
	}

	/** Menu, poi la voce informazioni della toolbar: il benvenuto con il logo caricato. */
	private void apriInformazioni(final MainFragmentActivity main) throws Exception {
		bottoneNavigazione((Toolbar) main.findViewById(R.id.toolbar)).performClick();
		attendi(() -> main.getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getName()) != null);
		// la cache risponde solo quando il benvenuto e' a video, come quando il telefono e' piu' lento del test
		Field lock = ImageLoaderManager.class.getDeclaredField("mDiskCacheLock");
		lock.setAccessible(true);
		synchronized (lock.get(ImageLoaderManager._instance())) {
			shadowOf(main).clickMenuItem(R.id.action_info);
			// This wait runs while the lock is held, so the condition must not need the cache to
			// answer.
			attendi(() -> benvenuto(main) != null && benvenuto(main).getView() != null && benvenuto(main).getView().isAttachedToWindow());
		}
		attendiLogo(main);
	}

	private void attendiLogo(final MainFragmentActivity main) throws Exception {
		final String url = main.getString(R.string.server_url) + LOGO;
		attendi(() -> benvenuto(main) != null && benvenuto(main).getView() != null
				&& url.equals(benvenuto(main).getView().findViewById(R.id.imageViewLogoStruttura).getTag()));
		assertNotNull(((ImageView) benvenuto(main).getView().findViewById(R.id.imageViewLogoStruttura)).getDrawable());
	}

	private static WelcomeFragment benvenuto(MainFragmentActivity main) {
		return (WelcomeFragment) main.getSupportFragmentManager().findFragmentByTag(WelcomeFragment.class.getName());
	}
}
