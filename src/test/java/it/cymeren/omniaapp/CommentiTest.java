/*
 * Exercises comments on Home bacheca rows and on CommentsFragmentActivity. Comment actions go
 * through dialogs found by tag. apriCommenti taps a row's count button, catches the
 * activity-for-result request the Home makes, keeps it in richiestaCommenti and starts the screen
 * with that intent. tornaAllaBacheca waits for the screen to finish and hands its result back to
 * the Home as the system would. Because it reads richiestaCommenti, apriCommenti must run first in
 * the same test. In the cases checked, a row shows the three newest comments, newest first, while
 * the comments screen lists all of them, oldest first.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.omniaapp.model.BachecaItem;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Costanti;

/**
 * Commentare, vedere tutti i commenti ed eliminare il proprio commento, dalla bacheca e dalla
 * schermata dei commenti.
 */
public class CommentiTest extends BachecaAppTest {

	/**
	 * Request from the last apriCommenti call; null until then.
	 */
	private IntentForResult richiestaCommenti;

	@Test
	public void commentaDallaBachecaEDallaSchermataDeiCommenti() throws Exception {
		apriBacheca();
		// The comment dialog takes the post text as its title. The new comment goes first under
		// the post and the count becomes three.
		riga(0, R.id.buttonCommenta).performClick();
		AlertDialog dialog = dialog(main, "dialog_post_comment");
		assertEquals("Stasera festa in spiaggia", shadowOf(dialog).getTitle());
		assertEquals("Scrivi il tuo commento", shadowOf(dialog).getMessage());
		scriviEConferma(dialog, "Porto la chitarra");
		attendi(() -> testo(0, R.id.buttonNumeroCommenti).equals("3 persone hanno commentato"));
		assertEquals(Arrays.asList("Porto la chitarra", "Anche io", "Ci sarò"), commenti(0));

		// A comment added on the comments screen reaches the bacheca only after the screen returns
		// RESULT_OK. The count then reads four, but the row shows only the three newest, dropping
		// Ci sarò.
		CommentsFragmentActivity schermata = apriCommenti(0);
		schermata.findViewById(R.id.buttonCommenta).performClick();
		scriviEConferma(dialog(schermata, "dialog_post_comment"), "A stasera");
		tornaAllaBacheca(schermata, Activity.RESULT_OK);
		attendi(() -> testo(0, R.id.buttonNumeroCommenti).equals("4 persone hanno commentato"));
		assertEquals(Arrays.asList("A stasera", "Porto la chitarra", "Anche io"), commenti(0));
	}

	@Test
	public void tuttiICommentiDiUnPost() throws Exception {
		apriBacheca();
		// Two comments pushed straight to the server, as from another device, appear only after a
		// refresh.
		String bid = post("Stasera festa in spiaggia").getBid();
		RESTApi.pushCommento(bid, "Terzo");
		RESTApi.pushCommento(bid, "Quarto");
		tiraPerAggiornare();
		attendi(() -> testo(0, R.id.buttonNumeroCommenti).equals("4 persone hanno commentato"));
		assertEquals(Arrays.asList("Quarto", "Terzo", "Anche io"), commenti(0));

		CommentsFragmentActivity schermata = apriCommenti(0);
		// The request carries the user, the post and the structure name as extras, under the
		// request code the Home expects back.
		assertEquals(Costanti.INTENT_SHOW_COMMENTS, richiestaCommenti.requestCode);
		assertEquals("mario@example.com", ((User) richiestaCommenti.intent.getSerializableExtra("user")).getEmail());
		assertEquals(bid, ((BachecaItem) richiestaCommenti.intent.getSerializableExtra("bachecaItem")).getBid());
		assertEquals("Village Sole", struttura(richiestaCommenti.intent));
		RecyclerView elenco = (RecyclerView) schermata.findViewById(R.id.mRecyclerViewComments);
		assertEquals(4, elenco.getAdapter().getItemCount());
		// The screen lists comments oldest first; only anna's comment, the first, has its remove
		// control invisible.
		String[] testi = { "Ci sarò", "Anche io", "Terzo", "Quarto" };
		String[] autori = { "anna", "mario", "mario", "mario" };
		for (int i = 0; i < 4; i++) {
			assertEquals(testi[i], testo(riga(elenco, i).findViewById(R.id.textViewCommento)));
			assertEquals(autori[i], testo(riga(elenco, i).findViewById(R.id.textViewUsername)));
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, riga(elenco, i).findViewById(R.id.linearLayoutRemoveComment).getVisibility());
		}

		// Leaving with the home button reports RESULT_CANCELED.
		shadowOf(schermata).clickMenuItem(android.R.id.home);
		tornaAllaBacheca(schermata, Activity.RESULT_CANCELED);
	}

	@Test
	public void eliminaIlProprioCommentoDallaBachecaEDallaSchermataDeiCommenti() throws Exception {
		apriBacheca();
		// Under post 0, index 1 is anna's comment with no remove control, while index 0 is mario's
		// Anche io.
		assertEquals(View.INVISIBLE, commento(0, 1).findViewById(R.id.linearLayoutRemoveComment).getVisibility());
		commento(0, 0).findViewById(R.id.linearLayoutRemoveComment).performClick();
		AlertDialog conferma = dialog(main, "dialog_post_comment_disable");
		assertEquals("Anche io", shadowOf(conferma).getTitle());
		assertEquals("Vuoi eliminare questo commento?", shadowOf(conferma).getMessage());
		premi(conferma, DialogInterface.BUTTON_POSITIVE);
		// With one comment left, the count uses the singular.
		attendi(() -> testo(0, R.id.buttonNumeroCommenti).equals("1 persona ha commentato"));
		assertEquals(Arrays.asList("Ci sarò"), commenti(0));

		// On post 2, the welcome post, the first listed comment, Grazie!, is mario's and can be
		// removed from the screen. After RESULT_OK the row keeps only Ciao a tutti.
		CommentsFragmentActivity schermata = apriCommenti(2);
		RecyclerView elenco = (RecyclerView) schermata.findViewById(R.id.mRecyclerViewComments);
		assertEquals("Grazie!", testo(riga(elenco, 0).findViewById(R.id.textViewCommento)));
		riga(elenco, 0).findViewById(R.id.linearLayoutRemoveComment).performClick();
		premi(dialog(schermata, "dialog_post_comment_disable"), DialogInterface.BUTTON_POSITIVE);
		tornaAllaBacheca(schermata, Activity.RESULT_OK);
		attendi(() -> testo(2, R.id.buttonNumeroCommenti).equals("1 persona ha commentato"));
		assertEquals(Arrays.asList("Ciao a tutti"), commenti(2));
	}

	@Test
	public void commentoVuotoNonParteESuUnPostRimossoSiVedeLErrore() throws Exception {
		apriBacheca();
		riga(1, R.id.buttonCommenta).performClick();
		AlertDialog dialog = dialog(main, "dialog_post_comment");
		assertEquals("Foto di mario", shadowOf(dialog).getTitle());
		scriviEConferma(dialog, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		// An empty comment keeps the dialog open and sends no request.
		assertEquals(0, server.getRichieste("/api/bacheca_comments/pushCommento"));

		// intanto il post viene rimosso (da un altro dispositivo di mario)
		RESTApi.disablePost(post(main.getString(R.string.server_url) + "/media/foto1.png").getBid());
		// The same dialog, still open, now sends a comment to the removed post. The server's error
		// shows and the bacheca reloads without that post.
		scriviEConferma(dialog, "Bella!");
		assertEquals("Post non trovato", shadowOf(dialog(main, OneButtonDialog.class.getName())).getMessage());
		attendi(() -> lista.getAdapter().getItemCount() == 2 + 1);
		assertEquals("Benvenuti al Village Sole!", testo(1, R.id.textViewPost));
	}

	@Test
	public void commentoVuotoDallaSchermataDeiCommentiNonLasciaLAttesa() throws Exception {
		apriBacheca();
		CommentsFragmentActivity schermata = apriCommenti(0);
		schermata.findViewById(R.id.buttonCommenta).performClick();
		scriviEConferma(dialog(schermata, schermata.getString(R.string.dialog_post_comment)), "");
		shadowOf(Looper.getMainLooper()).idle();

		// No spinner fragment stays on the comments screen after an empty comment.
		assertNull(schermata.getSupportFragmentManager().findFragmentByTag(Progress.class.getName()));
		assertEquals(0, server.getRichieste("/api/bacheca_comments/pushCommento"));
	}

	/** Il commento mostrato in posizione i sotto il post pos della bacheca. */
	private View commento(int pos, int i) throws Exception {
		// Index i counts the comment views in the row's box, in display order.
		return ((ViewGroup) riga(pos, R.id.linearLayoutCommenti)).getChildAt(i);
	}

	/** Tocca "N persone hanno commentato" del post pos e apre la schermata dei commenti che l'app chiede. */
	private CommentsFragmentActivity apriCommenti(int pos) throws Exception {
		riga(pos, R.id.buttonNumeroCommenti).performClick();
		// The tap starts the screen for a result; the request is kept so tornaAllaBacheca can
		// return to it.
		richiestaCommenti = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CommentsFragmentActivity.class.getName(), richiestaCommenti.intent.getComponent().getClassName());
		return avvia(CommentsFragmentActivity.class, richiestaCommenti.intent);
	}

	/** La schermata dei commenti si chiude con questo esito, che torna alla Home come fa il sistema. */
	private void tornaAllaBacheca(final CommentsFragmentActivity schermata, int esito) throws Exception {
		// Waits until the screen finishes, then checks the result code it set.
		attendi(schermata::isFinishing);
		assertEquals(esito, shadowOf(schermata).getResultCode());
		// Delivers the result and its intent to the Home; after RESULT_OK the tests then see the
		// row's count change.
		shadowOf(main).receiveResult(richiestaCommenti.intent, esito, shadowOf(schermata).getResultIntent());
	}
}
