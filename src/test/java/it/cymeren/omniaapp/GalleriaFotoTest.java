/*
 * Tests the photo gallery against the stub server: the day calendar above a grid, paging with a
 * load-more row, the full-screen slider, booking from grid or slider, and a cached day shown while
 * the server is down. Titles are read from the adapter's data rather than from bound views. The
 * booking state is checked both on the icon and through a fresh RESTApi request.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.Progress;
import it.cymeren.omniaapp.adapter.FotoRecyclerViewAdapter;
import it.cymeren.omniaapp.fragment.HomeFragment;
import it.cymeren.omniaapp.fragment.PhotoSliderFragment;
import it.cymeren.omniaapp.model.Foto;
import it.cymeren.omniaapp.model.GalleryFoto;

/**
 * Galleria foto (per giorno, slider, prenotazioni). Foto del server: oggi Serata in spiaggia, Acquagym,
 * Mini club (foto3.png); ieri 2; tre giorni fa 22 (Festa, Festa 2 ... Festa 22).
 */
public class GalleriaFotoTest extends GalleriaBase {

	@Test
	public void fotoPerGiornoPoiUnAltroGiornoECaricaAltri() throws Exception {
		MainFragmentActivity main = apriGalleriaFoto();
		RecyclerView calendario = (RecyclerView) main.findViewById(R.id.recyclerViewCalendario);
		RecyclerView griglia = (RecyclerView) main.findViewById(R.id.recyclerViewFoto);

		// Three days have photos, newest first: today, yesterday and three days ago. Only the
		// first starts selected.
		assertEquals(3, calendario.getAdapter().getItemCount());
		LocalDate[] giorni = { oggi, oggi.minusDays(1), oggi.minusDays(3) };
		for (int i = 0; i < 3; i++) {
			assertGiorno(giorni[i], cella(calendario, i));
			assertEquals(i == 0, cella(calendario, i).isSelected());
		}
		assertEquals(Arrays.asList("Serata in spiaggia", "Acquagym", "Mini club"), titoli(griglia));
		// All three of today's photos are bound as grid children.
		assertEquals(3, griglia.getChildCount());

		clicca(cella(calendario, 2));
		attendi(() -> griglia.getVisibility() == View.VISIBLE);
		assertTrue(cella(calendario, 2).isSelected());
		assertFalse(cella(calendario, 0).isSelected());
		// Three days ago has 22 photos, but only the first page of 20 loads. The adapter position
		// 20 after them is the load-more row.
		assertEquals(20, titoli(griglia).size());
		assertEquals("Festa", titoli(griglia).get(0));
		View caricaAltri = cella(griglia, 20);
		assertEquals(main.getString(R.string.label_carica_contenuti), testo(caricaAltri, R.id.textViewCaricaContenuti));

		clicca(caricaAltri.findViewById(R.id.linearLayoutCaricaContenuti));
		// Load more brings the total to 22. The last three, at indexes 19 to 21, are Festa 20 to
		// Festa 22.
		attendi(() -> titoli(griglia).size() == 22);
		assertEquals(Arrays.asList("Festa 20", "Festa 21", "Festa 22"), titoli(griglia).subList(19, 22));
	}

	@Test
	public void sliderSullaFotoToccataPoiChiudi() throws Exception {
		MainFragmentActivity main = apriGalleriaFoto();
		// Tapping the image of grid row 2 must open the slider on page 2.
		clicca(cella((RecyclerView) main.findViewById(R.id.recyclerViewFoto), 2).findViewById(R.id.imageViewItem));

		Fragment slider = main.getSupportFragmentManager().findFragmentByTag(PhotoSliderFragment.class.getName());
		assertTrue(slider.isVisible());
		// While the slider is shown, the home fragment and the action bar are hidden. Closing
		// removes the slider fragment and brings both back.
		assertTrue(home(main).isHidden());
		assertFalse(main.getSupportActionBar().isShowing());
		ViewPager pager = (ViewPager) slider.getView().findViewById(R.id.pagerFotoSlider);
		assertEquals(2, pager.getCurrentItem());
		View pagina = paginaCorrente(pager);
		assertEquals("Mini club", testo(pagina, R.id.textViewNomeFoto));
		// The date uses pattern "d MMMM" in the default locale, so an August 5 in Italian reads "5
		// agosto".
		assertEquals(oggi.format(DateTimeFormatter.ofPattern("d MMMM", Locale.getDefault())), testo(pagina, R.id.textViewData));
		ImageView immagine = (ImageView) pagina.findViewById(R.id.imageViewPostZoomed);
		attendi(() -> mostra(immagine, "foto3.png"));

		clicca(slider.getView().findViewById(R.id.textViewChiudi));
		assertNull(main.getSupportFragmentManager().findFragmentByTag(PhotoSliderFragment.class.getName()));
		assertFalse(home(main).isHidden());
		assertTrue(main.getSupportActionBar().isShowing());
	}

	@Test
	public void sliderScorsoPrimaCheArriviLaFotoNonChiudeLApp() throws Exception {
		MainFragmentActivity main = apriGalleriaFoto();
		clicca(cella((RecyclerView) main.findViewById(R.id.recyclerViewFoto), 0).findViewById(R.id.imageViewItem));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pagerFotoSlider);
		// la pagina della prima foto esce dallo slider e la sua vista viene raccolta prima che l'immagine arrivi
		WeakReference<View> prima = new WeakReference<>(paginaCorrente(pager).findViewById(R.id.imageViewPostZoomed));
		// Jumping to page 2 without smooth scroll takes page 0 out of the pager. The loop calls
		// System.gc up to 50 times, stopping as soon as the weak reference clears.
		pager.setCurrentItem(2, false);
		for (int i = 0; i < 50 && prima.get() != null; i++) System.gc();
		assertNull(prima.get());
		// le immagini si scaricano in ordine: quando c'e' l'ultima, la prima e' gia' arrivata
		shadowOf(Looper.getMainLooper()).idle();
		attendi(() -> mostra((ImageView) paginaCorrente(pager).findViewById(R.id.imageViewPostZoomed), "foto3.png"));
	}

	@Test
	public void prenotaAnnullaEPrenotaDiNuovoUnaFoto() throws Exception {
		RecyclerView griglia = (RecyclerView) apriGalleriaFoto().findViewById(R.id.recyclerViewFoto);

		// Books, cancels and books again the first photo of today. After each step the icon state
		// and the server state for index 0 must agree.
		prenota(cella(griglia, 0));
		assertTrue(prenotata(cella(griglia, 0)));
		assertEquals("prenotato", statoSulServer(oggi, 0));

		annulla(cella(griglia, 0));
		assertFalse(prenotata(cella(griglia, 0)));
		assertEquals("annullato", statoSulServer(oggi, 0));

		prenota(cella(griglia, 0));
		assertTrue(prenotata(cella(griglia, 0)));
		assertEquals("prenotato", statoSulServer(oggi, 0));
	}

	@Test
	public void prenotaDalloSliderSegnaAncheLaGriglia() throws Exception {
		MainFragmentActivity main = apriGalleriaFoto();
		RecyclerView griglia = (RecyclerView) main.findViewById(R.id.recyclerViewFoto);
		clicca(cella(griglia, 1).findViewById(R.id.imageViewItem));
		Fragment slider = main.getSupportFragmentManager().findFragmentByTag(PhotoSliderFragment.class.getName());
		ViewPager pager = (ViewPager) slider.getView().findViewById(R.id.pagerFotoSlider);

		// Books from the slider page. The current page must still be Acquagym, index 1, and be
		// marked as booked.
		prenota(paginaCorrente(pager));
		assertEquals("Acquagym", testo(paginaCorrente(pager), R.id.textViewNomeFoto));
		assertTrue(prenotata(paginaCorrente(pager)));
		assertEquals("prenotato", statoSulServer(oggi, 1));

		clicca(slider.getView().findViewById(R.id.textViewChiudi));
		// After the slider closes, grid row 1 shows the booking too, while row 0 stays unbooked.
		assertTrue(prenotata(cella(griglia, 1)));
		assertFalse(prenotata(cella(griglia, 0)));
	}

	@Test
	public void prenotaSenzaConnessioneLoDice() throws Exception {
		MainFragmentActivity main = apriGalleriaFoto();
		View riga = cella((RecyclerView) main.findViewById(R.id.recyclerViewFoto), 0);
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		clicca(riga.findViewById(R.id.imageViewPrenota));
		// After the confirm, the latest dialog must be the no-connection warning. No request
		// reaches the booking endpoint and the icon stays unselected.
		clicca(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_no_connection_title), shadowOf(avviso).getTitle());
		assertEquals(main.getString(R.string.dialog_no_connection_message), shadowOf(avviso).getMessage());
		assertEquals(0, server.getRichieste("/api/prenotazioneMedias/prenota"));
		assertFalse(prenotata(riga));
	}

	@Test
	public void prenotaConErroreDelServerMostraLErrore() throws Exception {
		MainFragmentActivity main = apriGalleriaFoto();
		// Logging out ends the session on the server, so the booking request that follows fails
		// with "Sessione scaduta".
		RESTApi.logout(); // la sessione finisce sul server
		View riga = cella((RecyclerView) main.findViewById(R.id.recyclerViewFoto), 0);

		clicca(riga.findViewById(R.id.imageViewPrenota));
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		clicca(conferma.getButton(AlertDialog.BUTTON_POSITIVE));
		attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != conferma);
		AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.attenzione), shadowOf(errore).getTitle());
		assertEquals("Sessione scaduta", shadowOf(errore).getMessage());
		assertFalse(conferma.isShowing());
		// After the error, the progress fragment must no longer be attached.
		assertNull(main.getSupportFragmentManager().findFragmentByTag(Progress.class.getName()));
		assertFalse(prenotata(riga));
	}

	@Test
	public void senzaServerUnGiornoGiaVistoMostraLeFotoSalvate() throws Exception {
		MainFragmentActivity main = apriGalleriaFoto();
		RecyclerView calendario = (RecyclerView) main.findViewById(R.id.recyclerViewCalendario);
		RecyclerView griglia = (RecyclerView) main.findViewById(R.id.recyclerViewFoto);
		// Yesterday is opened first and its two photos load. Then today, already loaded when the
		// gallery opened, is chosen with the server stopped.
		clicca(cella(calendario, 1));
		attendi(() -> titoli(griglia).size() == 2);

		server.stop();
		try {
			clicca(cella(calendario, 0));
			// Today's three titles must still appear with no error dialog. The finally block
			// restarts the server on the same port even if an assertion fails.
			attendi(() -> griglia.getVisibility() == View.VISIBLE && titoli(griglia).size() == 3);
			assertEquals(Arrays.asList("Serata in spiaggia", "Acquagym", "Mini club"), titoli(griglia));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.start(porta());
		}
	}

	private static MainFragmentActivity apriGalleriaFoto() throws Exception {
		MainFragmentActivity main = apriGalleria(R.id.imageViewFoto, R.id.recyclerViewFoto);
		// Also waits for the calendar, since apriGalleria only waits for the grid.
		attendi(() -> main.findViewById(R.id.recyclerViewCalendario).getVisibility() == View.VISIBLE);
		return main;
	}

	private static HomeFragment home(MainFragmentActivity main) {
		return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
	}

	/** Titoli delle foto nella griglia */
	private static List<String> titoli(RecyclerView griglia) {
		List<String> titoli = new ArrayList<>();
		// Reads the adapter's GalleryFoto items, so it counts every loaded photo, including rows
		// not bound to views.
		for (Foto foto : ((FotoRecyclerViewAdapter) griglia.getAdapter()).getGalleryFoto().getItems()) titoli.add(foto.getTitolo());
		return titoli;
	}

	/** La pagina dello slider che occupa lo schermo */
	private static View paginaCorrente(ViewPager pager) {
		// The page on screen is the child whose left edge equals the pager's horizontal scroll;
		// page 2 sits at left 2×width when scrollX is 2×width. If no child matches, an
		// AssertionError is thrown.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		throw new AssertionError("nessuna pagina sullo schermo");
	}

	/** Stato della prenotazione della foto n del giorno, con una nuova richiesta dell'app */
	private static String statoSulServer(LocalDate giorno, int n) {
		// The day is sent as its ISO string from LocalDate.toString, with arguments "0" and "20"
		// and the item picked by index, so n must be below the number of items returned.
		return ((GalleryFoto) RESTApi.getFotoDaysByDate(giorno.toString(), "", "0", "20").getEntity()).getItems().get(n).getStato();
	}
}
