package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;

import com.google.gson.Gson;

import it.cymeren.omniaapp.adapter.AttivitaRecyclerViewAdapter;
import it.cymeren.omniaapp.fragment.AttivitaDettaglioFragment;
import it.cymeren.omniaapp.fragment.PhotoFragment;
import it.cymeren.omniaapp.model.Event;

/**
 * Attivita' per giorno e dettaglio di un'attivita', dalla tab Attivita' della home.
 */
public class AttivitaTest extends AppTest {

	@Test
	public void calendarioDiOttoGiorniConLeAttivitaDelGiorno() throws Exception {
		final MainFragmentActivity main = apriAttivita();
		RecyclerView calendario = (RecyclerView) main.findViewById(R.id.recyclerViewCalendario);
		// The calendar always holds eight days starting from today: position 0 is today and
		// position 1 is tomorrow.
		assertEquals(8, calendario.getAdapter().getItemCount());
		// The day number is compared as plain text with no leading zero, so the 5th reads "5".
		assertEquals("" + LocalDate.now().getDayOfMonth(), testo(calendario.getChildAt(0), R.id.textViewGiorno));
		assertEquals("" + LocalDate.now().plusDays(1).getDayOfMonth(), testo(calendario.getChildAt(1), R.id.textViewGiorno));
		assertTrue(calendario.getChildAt(0).isSelected());
		assertAttivita(main, "Acquagym", "10:30", "Serata danzante", "21:30");

		calendario.getChildAt(1).performClick();
		// This waits for exactly one row. Otherwise the next assertion could still see today's two
		// rows.
		attendi(() -> attivita(main).getChildCount() == 1 && attivita(main).isShown());
		assertAttivita(main, "Yoga", "09:00");
		assertTrue(calendario.getChildAt(1).isSelected());
		assertFalse(calendario.getChildAt(0).isSelected());
	}

	@Test
	public void senzaReteMostraLeAttivitaSalvateDelGiorno() throws Exception {
		final MainFragmentActivity main = apriAttivita();
		RecyclerView calendario = (RecyclerView) main.findViewById(R.id.recyclerViewCalendario);
		// The server is stopped only after today's list has loaded. From here on, the list can
		// only come from what the app saved.
		server.stop();
		try {
			// domani non e' mai stato scaricato: nessuna attivita'
			calendario.getChildAt(1).performClick();
			// This checks the adapter count rather than the child count, so an empty day is told
			// apart from rows that are not laid out yet.
			attendi(() -> attivita(main).isShown() && attivita(main).getAdapter().getItemCount() == 0);
			calendario.getChildAt(0).performClick();
			attendi(() -> attivita(main).isShown() && attivita(main).getChildCount() == 2);
			assertAttivita(main, "Acquagym", "10:30", "Serata danzante", "21:30");
		} finally {
			// Restarting on the same port keeps the server reachable for later tests, even when an
			// assertion above fails.
			server.start(porta());
		}
	}

	@Test
	public void attivitaSenzaTitoloOOrarioNonMostraQuelliDiUnAltra() throws Exception {
		final MainFragmentActivity main = apriAttivita();
		AttivitaRecyclerViewAdapter adapter = (AttivitaRecyclerViewAdapter) attivita(main).getAdapter();
		// attivita' senza "titolo" o senza "ora" nella risposta del server: l'app le legge con il campo null
		adapter.getEvents().getItems().set(0, new Gson().fromJson("{\"eid\":\"98\",\"ora\":\"11:00\",\"foto\":\"\"}", Event.class));
		adapter.updateEvent(1, new Gson().fromJson("{\"eid\":\"99\",\"titolo\":\"Pilates\",\"foto\":\"\"}", Event.class));
		attendi(() -> testo(attivita(main).getChildAt(1), R.id.textViewNomeAttivita).equals("Pilates"));
		// A null titolo or ora must show as empty text, never as the value left in a recycled row
		// by another activity.
		assertAttivita(main, "", "11:00", "Pilates", "");
	}

	@Test
	public void dettaglioConImmagineEZoom() throws Exception {
		final MainFragmentActivity main = apriAttivita();
		attivita(main).getChildAt(0).findViewById(R.id.imageViewItem).performClick();
		String foto = main.getString(R.string.server_url) + "/media/evento1.png";
		// The tag becomes the full image URL once loading is done. The view is checked first
		// because the detail may not be attached yet.
		attendi(() -> main.findViewById(R.id.imageViewAttivita) != null && foto.equals(main.findViewById(R.id.imageViewAttivita).getTag()));

		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(AttivitaDettaglioFragment.class.getName()));
		assertNotNull(((ImageView) main.findViewById(R.id.imageViewAttivita)).getDrawable());
		String giorno = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
		// The app shows the weekday name in upper case in the default locale, so the expected text
		// is built the same way.
		assertEquals(giorno.toUpperCase(Locale.getDefault()), testo(main, R.id.textViewGiornoSettimanaAttivita));
		assertEquals("" + LocalDate.now().getDayOfMonth(), testo(main, R.id.textViewGiornoAttivita));
		// Lookups are limited to the detail container because list rows use the same
		// textViewOrario id.
		ViewGroup dettaglio = (ViewGroup) main.findViewById(R.id.container_fragment_attivita);
		assertEquals("10:30", testo(dettaglio, R.id.textViewOrario));
		assertEquals("ACQUAGYM", testo(dettaglio, R.id.textViewTitoloAttivita));
		assertEquals("In piscina con l'animazione.", testo(dettaglio, R.id.textViewDescrizioneAttivita));
		assertEquals(View.GONE, main.findViewById(R.id.containerGuardaVideo).getVisibility());

		main.findViewById(R.id.containerImageViewAttivita).performClick();
		attendi(() -> main.getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName()) != null
				&& main.findViewById(R.id.imageViewPostZoomed) != null && main.findViewById(R.id.imageViewPostZoomed).isShown());
	}

	@Test
	public void dettaglioChiusoPrimaDellImmagine() throws Exception {
		final MainFragmentActivity main = apriAttivita();
		// This is read after the list has loaded, because the thumbnail has already fetched this
		// path.
		final int richieste = server.getRichieste("/media/evento1.png"); // anche la miniatura nella lista
		attivita(main).getChildAt(0).findViewById(R.id.imageViewItem).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // il dettaglio si apre e chiede la sua immagine
		assertNotNull(main.findViewById(R.id.imageViewAttivita));
		main.onBackPressed(); // e si chiude prima che l'immagine arrivi
		// Two more requests make one download of the detail image (its size first, then the
		// reduced image).
		attendi(() -> server.getRichieste("/media/evento1.png") == richieste + 2);

		// l'immagine arrivata non fa cadere l'app: il dettaglio riaperto la mostra
		attivita(main).getChildAt(0).findViewById(R.id.imageViewItem).performClick();
		String foto = main.getString(R.string.server_url) + "/media/evento1.png";
		attendi(() -> main.findViewById(R.id.imageViewAttivita) != null && foto.equals(main.findViewById(R.id.imageViewAttivita).getTag()));
	}

	@Test
	public void dettaglioConVideoSenzaImmagine() throws Exception {
		final MainFragmentActivity main = apriAttivita();
		attivita(main).getChildAt(1).findViewById(R.id.imageViewItem).performClick();
		attendi(() -> main.findViewById(R.id.textViewTitoloAttivita) != null);
		assertEquals("SERATA DANZANTE", testo(main, R.id.textViewTitoloAttivita));
		assertEquals(View.GONE, main.findViewById(R.id.containerImageViewAttivita).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.containerGuardaVideo).getVisibility());

		main.findViewById(R.id.containerGuardaVideo).performClick();
		// The video screen gets the full URL, built from server_url.
		Intent video = avviata(VideoViewActivity.class);
		assertEquals(main.getString(R.string.server_url) + "/media/video1.mp4", video.getStringExtra("url"));
	}

	/** mario entra nel Village Sole e apre la tab Attivita' della home; attende le attivita' di oggi. */
	private MainFragmentActivity apriAttivita() throws Exception {
		final MainFragmentActivity main = apriHome(mario(), false);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// The third tab, index 2, is the Attivita' tab.
		tabs.getChildAt(2).performClick();
		// Today's data holds two activities. Waiting for both rows means today's list is fully
		// shown.
		attendi(() -> attivita(main).isShown() && attivita(main).getChildCount() == 2);
		return main;
	}

	private static RecyclerView attivita(MainFragmentActivity main) {
		return (RecyclerView) main.findViewById(R.id.recyclerViewAttivita);
	}

	/** La lista mostra queste attivita' (titolo, ora, ...) in quest'ordine. */
	private static void assertAttivita(MainFragmentActivity main, String... titoloOra) {
		RecyclerView lista = attivita(main);
		// The arguments come in pairs (title, time). An odd count would drop its last value
		// through integer division, e.g. 5 arguments check 2 rows.
		assertEquals(titoloOra.length / 2, lista.getChildCount());
		for (int i = 0; i < lista.getChildCount(); i++) {
			assertEquals(titoloOra[2 * i], testo(lista.getChildAt(i), R.id.textViewNomeAttivita));
			assertEquals(titoloOra[2 * i + 1], testo(lista.getChildAt(i), R.id.textViewOrario));
		}
	}
}
