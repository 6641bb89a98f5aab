/*
 * Shared steps for the photo and video gallery tests. They open mario's Home and the gallery
 * section, click views, bring a RecyclerView row on screen, and drive the booking confirm and
 * outcome dialogs. Each click helper asserts that the click was handled, then idles the main
 * looper so posted work runs before the next check.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Passi comuni dei test della galleria (GalleriaFotoTest, GalleriaVideoTest): la Home di mario, la scheda
 * Galleria, le righe delle liste, il dialog di prenotazione.
 */
abstract class GalleriaBase extends AppTest {

	/**
	 * The date the test instance was created. The expected day of every calendar or list row is
	 * derived from it.
	 */
	protected final LocalDate oggi = LocalDate.now();

	/** Home, scheda Galleria, poi Foto (imageViewFoto) o Video (imageViewVideo): attende la lista che si apre */
	protected static MainFragmentActivity apriGalleria(int sezione, final int lista) throws Exception {
		// The gallery tab is found by its label text, then the section view is clicked. The wait
		// ends once the requested list becomes VISIBLE.
		final MainFragmentActivity main = apriHome(mario(), false);
		cliccaTesto(main, main.getString(R.string.title_galleria));
		clicca(main.findViewById(sezione));
		attendi(() -> main.findViewById(lista).getVisibility() == View.VISIBLE);
		return main;
	}

	protected static void clicca(View view) {
		// performClick returns false when the view has no click listener, so clicks on inert views
		// fail here.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void cliccaTesto(MainFragmentActivity main, String testo) {
		ArrayList<View> viste = new ArrayList<>();
		// Searches the whole decor view by text. Exactly one match is required, and the assertion
		// message carries the searched text.
		main.getWindow().getDecorView().findViewsWithText(viste, testo, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(testo, 1, viste.size());
		clicca(viste.get(0));
	}

	/** La riga della lista alla posizione data, portata sullo schermo */
	protected static View cella(RecyclerView lista, int posizione) {
		// Scrolling first makes the RecyclerView bind the row. Without it,
		// findViewHolderForAdapterPosition returns null for an off-screen position and itemView
		// throws NullPointerException.
		lista.scrollToPosition(posizione);
		shadowOf(Looper.getMainLooper()).idle();
		return lista.findViewHolderForAdapterPosition(posizione).itemView;
	}

	/** Giorno, giorno della settimana (breve, maiuscolo) */
	protected static void assertGiorno(LocalDate giorno, View riga) {
		assertEquals("" + giorno.getDayOfMonth(), testo(riga, R.id.textViewGiorno));
		// The weekday uses pattern EEE in the default locale, uppercased, so a Monday under an
		// Italian locale is expected as "LUN".
		assertEquals(giorno.format(DateTimeFormatter.ofPattern("EEE", Locale.getDefault())).toUpperCase(), testo(riga, R.id.textViewGiornoSettimana));
	}

	/** Tocca il segno di prenotazione: dialog di conferma, conferma, dialog d'esito (che poi si chiude) */
	protected static void prenota(View riga, int titolo, int messaggio, int titoloEsito, int messaggioEsito) throws Exception {
		// Clicks the booking icon and checks the confirm dialog, then presses its positive button.
		// It waits for the outcome dialog, checks it, and closes it with its negative button.
		clicca(riga.findViewById(R.id.imageViewPrenota));
		final AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(riga.getContext().getString(titolo), shadowOf(conferma).getTitle());
		assertEquals(riga.getContext().getString(messaggio), shadowOf(conferma).getMessage());
		clicca(conferma.getButton(AlertDialog.BUTTON_POSITIVE));
		// The wait compares dialog identity. Until the outcome dialog appears, the confirm dialog
		// is still the latest one.
		attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != conferma);
		AlertDialog esito = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(conferma.isShowing());
		assertEquals(riga.getContext().getString(titoloEsito), shadowOf(esito).getTitle());
		assertEquals(riga.getContext().getString(messaggioEsito), shadowOf(esito).getMessage());
		clicca(esito.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(esito.isShowing());
	}

	protected static void prenota(View riga) throws Exception {
		prenota(riga, R.string.dialog_prenota_media_title, R.string.dialog_prenota_media_message,
				R.string.dialog_prenota_media_success_title, R.string.dialog_prenota_media_success_message);
	}

	/**
	 * Uses the same icon and dialog sequence as booking; only the expected removal strings differ.
	 */
	protected static void annulla(View riga) throws Exception {
		prenota(riga, R.string.dialog_prenota_media_remove_title, R.string.dialog_prenota_media_remove_message,
				R.string.dialog_prenota_media_removed_title, R.string.dialog_prenota_media_removed_message);
	}

	protected static boolean prenotata(View riga) {
		// The booked state is read from the icon's selected flag.
		return riga.findViewById(R.id.imageViewPrenota).isSelected();
	}

	/** L'immagine mostrata e' quel file del server */
	protected static boolean mostra(ImageView view, String file) {
		Drawable drawable = view.getDrawable();
		// Compares pixels of the shown bitmap with the file decoded from stubs/server/media. A
		// drawable that is missing or not a BitmapDrawable gives false, so this works as a polling
		// condition.
		return drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/server/media/" + file));
	}
}
