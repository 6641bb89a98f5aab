/*
 * Checks the update prompt that the main screen shows after reading the version from the store
 * page served by the test server. With a newer store version, a two-button dialog appears and its
 * positive button opens the store entry for the package. With the same or an older version no
 * dialog appears, which the tests confirm by waiting for the store request and then another half
 * second. The installed version is 1.0, as the expected message shows.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import it.cymeren.dialog.TwoButtonsDialog;

/**
 * Controllo della versione sulla pagina dello store all'apertura della schermata principale.
 */
public class VersioneTest extends AppTest {

	@Test
	public void conUnaVersionePiuNuovaSulloStoreProponeLAggiornamento() throws Exception {
		server.setStoreVersion("9.9");
		final MainFragmentActivity main = apriHome(mario(), false);
		attendi(() -> aggiornamento(main) != null && aggiornamento(main).isShowing());

		AlertDialog dialog = aggiornamento(main);
		ShadowAlertDialog ombra = shadowOf(dialog);
		assertEquals("Aggiornamento disponibile", ombra.getTitle().toString());
		// The message names both versions: installed 1.0, store 9.9.
		assertEquals("Stai usando la versione 1.0: sul Play Store è disponibile la versione 9.9. Vuoi aggiornare?",
				ombra.getMessage().toString());
		assertEquals("Più tardi", testo(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)));

		// The positive button starts an ACTION_VIEW intent on the market URI for the app's
		// package.
		premi(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=it.cymeren.omniaapp", store.getDataString());
	}

	@Test
	public void conLaStessaVersioneNessunDialog() throws Exception {
		final MainFragmentActivity main = apriHome(mario(), false);
		// A store request count of 1 shows the check has started. aspetta then gives it time to
		// finish, because a missing dialog gives no signal.
		attendi(() -> server.getRichieste("/store/apps/details") == 1);
		aspetta(500);
		assertNull(aggiornamento(main));
	}

	@Test
	public void leVersioniSiConfrontanoPerNumero() throws Exception {
		// 0.9 is older than 1.0, so no dialog appears; 1.0.1 is newer than 1.0, so the dialog
		// names 1.0.1.
		server.setStoreVersion("0.9");
		final MainFragmentActivity vecchia = apriHome(mario(), false);
		attendi(() -> server.getRichieste("/store/apps/details") == 1);
		aspetta(500);
		assertNull(aggiornamento(vecchia));

		server.setStoreVersion("1.0.1");
		final MainFragmentActivity nuova = apriHome(mario(), false);
		attendi(() -> aggiornamento(nuova) != null);
		assertTrue(shadowOf(aggiornamento(nuova)).getMessage().toString().contains("versione 1.0.1"));
	}

	/** Il dialog d'aggiornamento, null se non c'e'. */
	private static AlertDialog aggiornamento(MainFragmentActivity main) {
		TwoButtonsDialog dialog = (TwoButtonsDialog) main.getSupportFragmentManager().findFragmentByTag(TwoButtonsDialog.class.getName());
		// The tag is the class name shared by every TwoButtonsDialog, so a missing fragment means
		// no two-button dialog is open.
		return dialog == null ? null : (AlertDialog) dialog.getDialog();
	}

	/** Lascia al controllo in background il tempo di finire (non segnala nulla quando non mostra il dialog). */
	private static void aspetta(long millis) throws Exception {
		// The deadline is turned into a condition for attendi that becomes true once the given
		// milliseconds have passed.
		final long fine = System.currentTimeMillis() + millis;
		attendi(() -> System.currentTimeMillis() > fine);
	}
}
