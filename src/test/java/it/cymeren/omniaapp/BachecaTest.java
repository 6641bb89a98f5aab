/*
 * Drives the Home bacheca as a user would, through the BachecaAppTest helpers, against a test
 * server whose first page holds three posts: luca's status, mario's photo and the welcome post.
 * Each test opens the bacheca first. It then changes server state through RESTApi, swipes to
 * refresh, taps rows or answers dialogs, and checks the resulting rows, dialogs and fragments. In
 * every count checked here, the adapter holds one item more than the posts: the row that loads the
 * next page. sostituisci rewrites a post inside the adapter's list to show how a row renders data
 * the server never sent.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.omniaapp.adapter.BachecaRecyclerViewAdapter;
import it.cymeren.omniaapp.fragment.HomeFragment;
import it.cymeren.omniaapp.fragment.PhotoFragment;
import it.cymeren.omniaapp.model.BachecaItem;
import it.cymeren.utility.Utility;

/**
 * Bacheca, stato, foto a schermo intero, rimozione di un post, condivisione.
 */
public class BachecaTest extends BachecaAppTest {

	@Test
	public void bachecaMostraIPostPiuRecentiSiAggiornaECaricaAltri() throws Exception {
		apriBacheca();
		// Three posts plus the load-more row, newest first, so luca's status leads.
		assertEquals(3 + 1, lista.getAdapter().getItemCount());
		assertEquals("luca - ha pubblicato uno stato", testo(0, R.id.textViewStato));
		assertEquals("Stasera festa in spiaggia", testo(0, R.id.textViewPost));
		assertEquals("2 persone hanno commentato", testo(0, R.id.buttonNumeroCommenti));
		assertEquals(Arrays.asList("Anche io", "Ci sarò"), commenti(0));
		assertEquals("mario - ha pubblicato una foto", testo(1, R.id.textViewStato));
		final ImageView foto = (ImageView) riga(1, R.id.imageViewPost);
		attendi(() -> foto.getDrawable() != null);
		assertEquals("0 persone hanno commentato", testo(1, R.id.buttonNumeroCommenti));
		// A post with no comments reports zero and its count button cannot be tapped.
		assertFalse(riga(1, R.id.buttonNumeroCommenti).isEnabled());
		assertEquals("Benvenuti al Village Sole!", testo(2, R.id.textViewPost));

		// Twenty-one new statuses exceed one page. After the refresh the list holds the 20 newest,
		// from Stato 21 at row 0 down to Stato 2 at row 19, and row 20 is the load-more row.
		for (int i = 1; i <= 21; i++) RESTApi.pushStato("Stato " + i);
		tiraPerAggiornare();
		attendi(() -> testo(0, R.id.textViewPost).equals("Stato 21"));
		assertEquals(20 + 1, lista.getAdapter().getItemCount());
		assertEquals("Stato 2", testo(19, R.id.textViewPost));

		// Loading more appends the rest in order: Stato 1 at row 20, then the three original posts
		// at rows 21 to 23, making 24 posts plus the load-more row.
		riga(20, R.id.linearLayoutCaricaContenuti).performClick();
		attendi(() -> lista.getAdapter().getItemCount() == 24 + 1);
		assertEquals("Stato 1", testo(20, R.id.textViewPost));
		assertEquals("Stasera festa in spiaggia", testo(21, R.id.textViewPost));
		assertEquals("Benvenuti al Village Sole!", testo(23, R.id.textViewPost));
	}

	@Test
	public void senzaRispostaRestaLaBachecaSalvataEUnErroreDelServerSiVede() throws Exception {
		apriBacheca();
		// With the server down the refresh still installs a new adapter, but it is built from the
		// bacheca already held: same first post, same count, and no error dialog.
		server.stop();
		RecyclerView.Adapter prima = lista.getAdapter();
		tiraPerAggiornare();
		attendi(() -> lista.getAdapter() != prima);
		assertEquals("Stasera festa in spiaggia", testo(0, R.id.textViewPost));
		assertEquals(3 + 1, lista.getAdapter().getItemCount());
		assertFalse(aperto(main, OneButtonDialog.class.getName()));

		// Back online with a token the server rejects, the refresh ends in the server's error
		// dialog while the list keeps its old posts.
		server.start(porta());
		tokenDellaComunita("TOKEN_SCONOSCIUTO");
		tiraPerAggiornare();
		AlertDialog errore = dialog(main, OneButtonDialog.class.getName());
		assertEquals("Attenzione", shadowOf(errore).getTitle());
		assertEquals("Token non valido", shadowOf(errore).getMessage());
		assertEquals("Stasera festa in spiaggia", testo(0, R.id.textViewPost));
		// dopo l'errore il cerchio dell'aggiornamento si ferma
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		attendi(() -> !swipe.isRefreshing());
	}

	@Test
	public void postSenzaListaDiCommentiNonMostraQuelliDiUnAltro() throws Exception {
		apriBacheca();
		// Row 0 starts with two comments, so the swap below checks that rebinding the row clears
		// them instead of keeping luca's.
		assertEquals(Arrays.asList("Anche io", "Ci sarò"), commenti(0));
		// un post senza "commenti" nella risposta del server: l'app lo legge con la lista null
		sostituisci(0, "{\"bid\":\"99\",\"username\":\"anna\",\"email\":\"anna@example.com\",\"mime_type\":\"text\","
				+ "\"value\":\"Senza commenti\",\"created\":\"2024-01-01 10:00:00\"}");
		attendi(() -> testo(0, R.id.textViewPost).equals("Senza commenti"));
		assertEquals("0 persone hanno commentato", testo(0, R.id.buttonNumeroCommenti));
		assertEquals(Arrays.asList(), commenti(0));
		assertFalse(riga(0, R.id.buttonNumeroCommenti).isEnabled());
	}

	/** Mette al posto del post in posizione pos quello letto dal JSON (come lo legge l'app dal server) e aggiorna la lista. */
	private void sostituisci(int pos, String json) {
		BachecaRecyclerViewAdapter adapter = (BachecaRecyclerViewAdapter) lista.getAdapter();
		// Gson builds the post from the JSON alone, so a key left out, such as commenti, gets no
		// value from the server.
		adapter.getBacheca().getItems().set(pos, new Gson().fromJson(json, BachecaItem.class));
		// notifyDataSetChanged rebinds the visible rows on the next layout, which is why callers
		// wait for the new text instead of reading it at once.
		adapter.notifyDataSetChanged();
	}

	@Test
	public void dateDeiPostInFormaBreve() throws Exception {
		Calendar adesso = Calendar.getInstance();
		// Minutes since midnight must be at least 10 so that the offsets up to five minutes back
		// stay on the same day. For example, at 00:04 five minutes ago is yesterday, so the test
		// is skipped rather than failed.
		assumeTrue(adesso.get(Calendar.HOUR_OF_DAY) * 60 + adesso.get(Calendar.MINUTE) >= 10); // non a cavallo della mezzanotte
		// From newest to oldest: 5 s reads Ora, 30 s Qualche istante fa, 50 s shows seconds, 300 s
		// shows minutes, one day shows Ieri with the time, three days the weekday with the time,
		// and ten days the day and month.
		assertEquals("Ora", data(-5));
		assertEquals("Qualche istante fa", data(-30));
		assertEquals("50s", data(-50));
		assertEquals("5m", data(-5 * 60));
		assertEquals("Ieri alle " + new SimpleDateFormat("HH:mm").format(adesso.getTime()), data(-24 * 3600));
		Date treGiorniFa = new Date(adesso.getTimeInMillis() - 3 * 24 * 3600 * 1000L);
		assertEquals(new SimpleDateFormat("EEEE 'alle' HH:mm").format(treGiorniFa), data(-3 * 24 * 3600));
		Date dieciGiorniFa = new Date(adesso.getTimeInMillis() - 10 * 24 * 3600 * 1000L);
		assertEquals(new SimpleDateFormat("d MMMM").format(dieciGiorniFa), data(-10 * 24 * 3600));
	}

	/** La data di un post creato tanti secondi fa (negativi), come la mostra la bacheca. */
	private static String data(int secondi) {
		// Builds the created timestamp in the same pattern as the post JSON. For example, secondi
		// -300 gives the clock five minutes back, which getFormattedDate renders as 5m.
		String creato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + secondi * 1000L));
		return Utility.getFormattedDate(RuntimeEnvironment.getApplication(), creato);
	}

	@Test
	public void pubblicaUnoStatoInCimaAllaBacheca() throws Exception {
		apriBacheca();
		main.findViewById(R.id.aggiungiStato).performClick();
		// The add-status button opens the text dialog, found by its fragment tag.
		AlertDialog dialog = dialog(main, "dialog_post_text");
		assertEquals("Nuovo stato", shadowOf(dialog).getTitle());
		assertEquals("A cosa stai pensando?", shadowOf(dialog).getMessage());
		scriviEConferma(dialog, "Che bella giornata");

		// The new status lands on row 0 as mario's, dated Ora, and pushes the previous top post to
		// row 1. Afterwards neither the dialog nor the waiting spinner remains.
		attendi(() -> testo(0, R.id.textViewPost).equals("Che bella giornata"));
		assertEquals("mario - ha pubblicato uno stato", testo(0, R.id.textViewStato));
		assertEquals("Ora", testo(0, R.id.textViewDate));
		assertEquals("Stasera festa in spiaggia", testo(1, R.id.textViewPost));
		assertFalse(aperto(main, "dialog_post_text"));
		assertFalse(aperto(main, Progress.class.getName()));
	}

	@Test
	public void statoVuotoNonBloccaLaPubblicazioneEUnErroreDelServerSiVede() throws Exception {
		apriBacheca();
		main.findViewById(R.id.aggiungiStato).performClick();
		AlertDialog dialog = dialog(main, "dialog_post_text");
		// An empty text is refused on the client. After the main looper runs dry the dialog is
		// still up, no spinner has opened, and pushStato was never called.
		scriviEConferma(dialog, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertFalse(aperto(main, Progress.class.getName()));
		assertEquals(0, server.getRichieste("/api/bachecas/pushStato"));
		premi(dialog, DialogInterface.BUTTON_NEGATIVE);

		// si pubblica di nuovo; l'errore del server si vede e la bacheca si ricarica comunque
		tokenDellaComunita("TOKEN_SCONOSCIUTO");
		// Counted before publishing, so the wait below sees only the reload that follows the
		// rejected publish.
		final int caricamenti = server.getRichieste(GET_BACHECA);
		main.findViewById(R.id.aggiungiStato).performClick();
		scriviEConferma(dialog(main, "dialog_post_text"), "Ciao");
		// Even when the server rejects the status, its error dialog shows and the bacheca is
		// fetched again before the spinner goes.
		assertEquals("Token non valido", shadowOf(dialog(main, OneButtonDialog.class.getName())).getMessage());
		attendi(() -> server.getRichieste(GET_BACHECA) > caricamenti && !aperto(main, Progress.class.getName()));
	}

	@Test
	public void fotoDellaBachecaAPienoSchermoEChiusura() throws Exception {
		apriBacheca();
		final ImageView foto = (ImageView) riga(1, R.id.imageViewPost);
		// The row's photo needs a drawable before the tap, because the zoomed image is compared
		// with it below.
		attendi(() -> foto.getDrawable() != null);
		foto.performClick();
		attendi(() -> main.getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName()) != null);
		// Idling the main looper lets the fragment's view be created before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		PhotoFragment zoom = (PhotoFragment) main.getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName());
		// The zoomed view must show the same pixels as the row's thumbnail, checked with
		// Bitmap.sameAs. While it is open, the action bar and the Home fragment are hidden.
		Bitmap grande = ((BitmapDrawable) ((ImageView) zoom.getView().findViewById(R.id.imageViewPostZoomed)).getDrawable()).getBitmap();
		assertTrue(grande.sameAs(((BitmapDrawable) foto.getDrawable()).getBitmap()));
		assertFalse(main.getSupportActionBar().isShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isHidden());

		// Closing removes the PhotoFragment and brings both back.
		zoom.getView().findViewById(R.id.textViewChiudi).performClick();
		attendi(() -> main.getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName()) == null);
		assertTrue(main.getSupportActionBar().isShowing());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isHidden());
	}

	@Test
	public void fotoSenzaImmagineToccataNonFaNulla() throws Exception {
		apriBacheca();
		final ImageView foto = (ImageView) riga(1, R.id.imageViewPost);
		attendi(() -> foto.getDrawable() != null);
		// An image post with an empty value, so the row has no picture to open.
		sostituisci(1, "{\"bid\":\"99\",\"username\":\"anna\",\"email\":\"anna@example.com\",\"mime_type\":\"image\","
				+ "\"value\":\"\",\"created\":\"2024-01-01 10:00:00\",\"commenti\":[]}");
		attendi(() -> testo(1, R.id.textViewStato).equals("anna - ha pubblicato una foto"));
		riga(1, R.id.imageViewPost).performClick();
		// Idling runs any pending fragment transaction, so a PhotoFragment queued by the tap would
		// already be found.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName()));
	}

	@Test
	public void eliminaIlProprioPostMaNonQuelliDegliAltri() throws Exception {
		apriBacheca();
		// Only row 1, mario's own photo, offers delete; luca's post and the welcome post hide it.
		assertEquals(View.GONE, riga(0, R.id.imageViewDelete).getVisibility());
		assertEquals(View.GONE, riga(2, R.id.imageViewDelete).getVisibility());
		assertEquals(View.VISIBLE, riga(1, R.id.imageViewDelete).getVisibility());
		riga(1, R.id.imageViewDelete).performClick();
		AlertDialog conferma = dialog(main, "dialog_post_disable");
		assertEquals("Vuoi eliminare questo post?", shadowOf(conferma).getMessage());
		premi(conferma, DialogInterface.BUTTON_POSITIVE);

		// Confirming removes the post on the server, shows the success dialog and reloads, leaving
		// two posts plus the load-more row: luca's, then the welcome post.
		AlertDialog esito = dialog(main, "dialog_post_disable_success");
		assertEquals("Post eliminato", shadowOf(esito).getTitle());
		assertEquals("Il post è stato eliminato", shadowOf(esito).getMessage());
		attendi(() -> lista.getAdapter().getItemCount() == 2 + 1);
		assertEquals("Stasera festa in spiaggia", testo(0, R.id.textViewPost));
		assertEquals("Benvenuti al Village Sole!", testo(1, R.id.textViewPost));
	}

	@Test
	public void condividePostEFotoSuFacebookConIlNomeDellaStruttura() throws Exception {
		apriBacheca();
		// Cleared first, so each read below sees only the content shown by the tap just made.
		ShareDialog.lastShown = null;
		riga(0, R.id.buttonCondividi).performClick();
		// A status is shared as an Open Graph action whose stato object carries the structure name
		// as title and the post text as description.
		ShareOpenGraphAction azione = ((ShareOpenGraphContent) ShareDialog.lastShown).getAction();
		assertEquals("omniaapp:condiviso", azione.getActionType());
		assertEquals("Village Sole", azione.getObject("omniaapp:stato").getString("og:title"));
		assertEquals("Stasera festa in spiaggia", azione.getObject("omniaapp:stato").getString("og:description"));

		riga(1, R.id.buttonCondividi).performClick();
		ShareOpenGraphObject foto = ((ShareOpenGraphContent) ShareDialog.lastShown).getAction().getObject("omniaapp:foto");
		// For a photo, both the url and the image are the server address plus the media path, and
		// the description adds the structure name and address.
		String url = main.getString(R.string.server_url) + "/media/foto1.png";
		assertEquals(url, foto.getString("og:url"));
		assertEquals(url, foto.getPhoto("og:image").getImageUrl().toString());
		assertEquals("Village Sole", foto.getString("og:title"));
		assertEquals("Foto scattata presso Village Sole! Vieni a trovarci! Lungomare 1, Rimini", foto.getString("og:description"));
	}
}
