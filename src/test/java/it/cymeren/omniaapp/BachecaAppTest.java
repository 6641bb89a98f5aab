package it.cymeren.omniaapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import it.cymeren.api.RESTApi;
import it.cymeren.omniaapp.model.Bacheca;
import it.cymeren.omniaapp.model.BachecaItem;

/**
 * Base dei test della bacheca: mario entra e apre la Home sulla bacheca; le righe, i dialoghi e i gesti
 * come li vede e li fa l'utente.
 */
public abstract class BachecaAppTest extends AppTest {

	/**
	 * Used to count how many times the app fetches the board.
	 */
	protected static final String GET_BACHECA = "/api/bachecas/getBachecaContent";

	protected MainFragmentActivity main;
	protected RecyclerView lista;

	/** mario entra (come dopo il login: utente e info salvati) e apre la Home: attende la prima pagina della bacheca. */
	protected void apriBacheca() throws Exception {
		main = apriHome(mario(), false);
		lista = (RecyclerView) main.findViewById(R.id.mRecyclerView);
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		// An adapter that is set, with refreshing stopped, means the first page has arrived.
		attendi(() -> lista.getAdapter() != null && !swipe.isRefreshing());
	}

	/** La riga in posizione pos della bacheca, dopo averla fatta scorrere sullo schermo. */
	protected View riga(int pos) throws Exception {
		return riga(lista, pos);
	}

	protected static View riga(final RecyclerView elenco, final int pos) throws Exception {
		// RecyclerView binds only rows on screen, and findViewHolderForAdapterPosition returns
		// null for the others. So it scrolls first, then waits for the bind.
		elenco.scrollToPosition(pos);
		attendi(() -> elenco.findViewHolderForAdapterPosition(pos) != null);
		return elenco.findViewHolderForAdapterPosition(pos).itemView;
	}

	protected View riga(int pos, int id) throws Exception {
		return riga(pos).findViewById(id);
	}

	protected String testo(int pos, int id) throws Exception {
		return testo(riga(pos, id));
	}

	/** I commenti mostrati sotto il post in posizione pos (testo), dall'alto in basso. */
	protected List<String> commenti(int pos) throws Exception {
		ViewGroup box = (ViewGroup) riga(pos, R.id.linearLayoutCommenti);
		List<String> testi = new ArrayList<>();
		// The order is top to bottom. An empty box gives an empty list.
		for (int i = 0; i < box.getChildCount(); i++) testi.add(testo(box.getChildAt(i).findViewById(R.id.textViewCommento)));
		return testi;
	}

	/**
	 * Il gesto di "tirare giu'" la lista per aggiornarla. Il rilascio avvia l'animazione del cerchio, alla cui fine
	 * SwipeRefreshLayout avvisa il listener dell'app; l'host non disegna, quindi l'animazione si conclude qui.
	 */
	protected void tiraPerAggiornare() throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		// This scrolls to the top. SwipeRefreshLayout starts a pull only when its child cannot
		// scroll further up.
		riga(0);
		long t = SystemClock.uptimeMillis();
		// Down at y=10, then moves in 30 px steps up to y=900 (30 events), far enough for the
		// release to start refreshing.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 900; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
		assertTrue(swipe.isRefreshing());
		// This reads a private support-library field by name. If the field is renamed, this
		// reflection throws.
		Field fine = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
		fine.setAccessible(true);
		((Animation.AnimationListener) fine.get(swipe)).onAnimationEnd(null);
	}

	/** Scrive nel campo del dialogo e preme il pulsante positivo. */
	protected static void scriviEConferma(AlertDialog dialog, String testo) {
		((EditText) shadowOf(dialog).getView()).setText(testo);
		premi(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Il post del server (prima pagina) con questo testo: per preparare lo stato come farebbe un altro utente dell'app. */
	protected static BachecaItem post(String value) {
		// Only the first page (from "0", "20") is searched. Returns null when no post there has
		// this value, and the caller then fails on it.
		for (BachecaItem item : ((Bacheca) RESTApi.getBachecaContent("0", "20", null).getEntity()).getItems())
			if (item.getValue().equals(value)) return item;
		return null;
	}
}
