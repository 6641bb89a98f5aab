/*
 * Tests the main screen. The welcome fragment shows the facility data and appears only on first
 * start, including a variant where the facility has no logo. The side menu lists the features
 * enabled for another community token. The tab strip switches pager pages and draws its indicator.
 * Fragments are looked up by a tag equal to their class name through trova, which gives null once
 * a fragment is removed.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;


import it.cymeren.omniaapp.fragment.HomeFragment;
import it.cymeren.omniaapp.fragment.MenuFragment;
import it.cymeren.omniaapp.fragment.WelcomeFragment;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.Struttura;

/**
 * Benvenuto, menu e tab della home nella schermata principale.
 */
public class HomeTest extends AppTest {

	@Test
	public void benvenutoMostraLaStrutturaUnaVoltaSola() throws Exception {
		final MainFragmentActivity main = apriHome(mario(), true);
		final ImageView logo = (ImageView) main.findViewById(R.id.imageViewLogoStruttura);
		String urlLogo = main.getString(R.string.server_url) + "/gestione/logo_sole.png";
		// The wait ends once the logo view's tag equals the full logo URL built from server_url.
		attendi(() -> urlLogo.equals(logo.getTag()));

		assertTrue(logo.getDrawable() instanceof BitmapDrawable);
		assertEquals(main.getString(R.string.benvenuto_a) + " Village Sole", testo(main, R.id.benvenuto_a));
		assertEquals("Villaggio turistico sul mare, animazione tutto il giorno.", testo(main, R.id.descrizione));
		assertEquals("+39 0541 000000", testo(main, R.id.textTelefono));
		assertEquals("info@villagesole.example", testo(main, R.id.textEmail));
		// The action bar stays hidden while the welcome is shown.
		assertFalse(main.getSupportActionBar().isShowing());

		main.findViewById(R.id.textTelefono).performClick();
		// Tapping the phone starts ACTION_CALL with a tel: URI that keeps the number as shown,
		// spaces included.
		Intent chiamata = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		assertEquals("tel:+39 0541 000000", chiamata.getDataString());
		main.findViewById(R.id.textEmail).performClick();
		// Tapping the email starts a wrapper intent. The ACTION_SENDTO intent sits in its
		// EXTRA_INTENT, and the URI's scheme-specific part is the address.
		Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("info@villagesole.example", email.getData().getSchemeSpecificPart());

		main.findViewById(R.id.buttonProcedi).performClick();
		attendi(() -> trova(main, WelcomeFragment.class) == null);
		assertTrue(trova(main, HomeFragment.class).isVisible());
		assertTrue(main.getSupportActionBar().isShowing());

		// la seconda volta si va direttamente alla home
		MainFragmentActivity ancora = avvia(MainFragmentActivity.class, main.getIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(trova(ancora, WelcomeFragment.class));
		assertTrue(trova(ancora, HomeFragment.class).isVisible());
	}

	@Test
	public void benvenutoDiUnaStrutturaSenzaLogo() throws Exception {
		Info info = mario();
		// Reflection sets the private logo field of Struttura to null before the home opens.
		Field logo = Struttura.class.getDeclaredField("logo");
		logo.setAccessible(true);
		logo.set(info.getStruttura(), null); // il server non manda il logo
		final MainFragmentActivity main = apriHome(info, true);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(trova(main, WelcomeFragment.class).isVisible());
		assertEquals(main.getString(R.string.benvenuto_a) + " Village Sole", testo(main, R.id.benvenuto_a));
		// The tag stays null, so no logo load was started.
		assertNull(main.findViewById(R.id.imageViewLogoStruttura).getTag()); // nessun logo da caricare
	}

	@Test
	public void ilMenuElencaLeFunzioniAttiveEApreLaLoroTab() throws Exception {
		// Camping Luna: bacheca, gallery e attivita attive, chat spenta, pubblicita attiva ma mai nel menu
		tokenDellaComunita("VILLAGE_LUNA_TOKEN");
		final MainFragmentActivity main = apriHome(mario(), false);
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		// The navigation button opens the menu. While the menu is shown, the toolbar has no
		// navigation button and the home is not visible.
		bottoneNavigazione(toolbar).performClick();
		attendi(() -> trova(main, MenuFragment.class) != null && main.findViewById(R.id.mRecyclerViewMenu).isShown()
				&& ((RecyclerView) main.findViewById(R.id.mRecyclerViewMenu)).getChildCount() == 3);
		assertFalse(trova(main, HomeFragment.class).isVisible());
		assertNull(bottoneNavigazione(toolbar));

		RecyclerView menu = (RecyclerView) main.findViewById(R.id.mRecyclerViewMenu);
		// Expected icon order for the three rows: gallery, bacheca, attività.
		int[] icone = { R.drawable.menu_gallery, R.drawable.menu_bacheca, R.drawable.menu_attivita };
		for (int i = 0; i < icone.length; i++) {
			ImageView icona = (ImageView) menu.getChildAt(i).findViewById(R.id.imageViewIconaMenu);
			assertEquals(icone[i], shadowOf(icona.getDrawable()).getCreatedFromResId());
		}

		// Tapping the third row closes the menu and sets the pager to page 2.
		menu.getChildAt(2).performClick();
		attendi(() -> trova(main, MenuFragment.class) == null);
		assertTrue(trova(main, HomeFragment.class).isVisible());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertNotNull(bottoneNavigazione(toolbar));
	}

	@Test
	public void leTabCambianoPagina() throws Exception {
		final MainFragmentActivity main = apriHome(mario(), false);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The tab views are the children of the first child of sliding_tabs.
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// Waits until both initial requests have each been made exactly once.
		attendi(() -> server.getRichieste("/api/bachecas/getBachecaContent") == 1 && server.getRichieste("/api/events/getEvents") == 1);
		assertEquals(3, tabs.getChildCount());
		assertEquals("Bacheca", testo(tabs.getChildAt(0)));
		assertEquals("Galleria", testo(tabs.getChildAt(1)));
		assertEquals("Attività", testo(tabs.getChildAt(2)));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(0).isSelected());

		tabs.getChildAt(1).performClick();
		attendi(() -> pager.getCurrentItem() == 1 && tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		// la linea sotto la tab selezionata: un rettangolo sotto la tab, di colore opaco
		Canvas canvas = new Canvas(Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888));
		tabs.draw(canvas);
		// The last rectangle in the paint history is taken as the indicator. Its left must match
		// tab 1's left edge, its bottom the strip's height, and its color 0xFF33B5E5.
		ShadowCanvas.RectPaintHistoryEvent linea = shadowOf(canvas).getDrawnRect(shadowOf(canvas).getRectPaintHistoryCount() - 1);
		assertEquals(tabs.getChildAt(1).getLeft(), (int) linea.left);
		assertEquals(tabs.getHeight(), (int) linea.bottom);
		assertEquals(0xFF33B5E5, linea.paint.getColor());
	}

	private static android.support.v4.app.Fragment trova(MainFragmentActivity main, Class<?> classe) {
		// Returns null when no fragment has that tag.
		return main.getSupportFragmentManager().findFragmentByTag(classe.getName());
	}
}
