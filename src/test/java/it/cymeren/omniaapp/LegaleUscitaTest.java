/*
 * Checks that the legal page opens from both login and registration, and that back on login asks
 * before exiting. The legal test follows each intent started for result into WebViewActivity and
 * checks the loaded asset URL, the asset's content and the result set by toolbar navigation. The
 * back test shows that back is ignored during the splash and opens the exit dialog once the form
 * is visible.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.utility.Costanti;

/**
 * Pagina legale dal login e dalla registrazione e uscita dal login.
 */
public class LegaleUscitaTest extends AppTest {

	/**
	 * Asset URL the web view must load; the test also opens the same asset path directly to show
	 * that the file exists and holds HTML.
	 */
	private static final String LEGALE = "file:///android_asset/legal/legal.html";

	@Test
	public void paginaLegaleDalLoginEDallaRegistrazione() throws Exception {
		final LoginFragmentActivity login = avvia(LoginFragmentActivity.class, null);
		final View legale = login.findViewById(R.id.imageViewLegal);
		// The icon is hidden during the splash, so the test clicks it only after it is shown.
		assertEquals(View.GONE, legale.getVisibility());
		attendi(() -> legale.isShown());

		legale.performClick();
		IntentForResult richiesta = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(Costanti.INTENT_SHOW_LEGAL, richiesta.requestCode);
		WebViewActivity pagina = avvia(WebViewActivity.class, richiesta.intent);
		assertEquals(LEGALE, shadowOf((WebView) pagina.findViewById(R.id.webView)).getLastLoadedUrl());
		try (InputStream html = pagina.getAssets().open("legal/legal.html")) {
			// The \A delimiter makes the scanner return the whole stream as a single token.
			assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("<html"));
		}
		// The toolbar's navigation button must finish the page with RESULT_OK.
		bottoneNavigazione((Toolbar) pagina.findViewById(R.id.toolbar)).performClick();
		assertTrue(pagina.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pagina).getResultCode());

		// dalla registrazione (aperta con "Registrati ora")
		login.findViewById(R.id.textViewRegistratiOra).performClick();
		RegistrazioneFragmentActivity registrazione = avvia(RegistrazioneFragmentActivity.class,
				shadowOf(login).getNextStartedActivity());
		registrazione.findViewById(R.id.imageViewLegal).performClick();
		richiesta = shadowOf(registrazione).getNextStartedActivityForResult();
		assertEquals(Costanti.INTENT_SHOW_LEGAL, richiesta.requestCode);
		pagina = avvia(WebViewActivity.class, richiesta.intent);
		assertEquals(LEGALE, shadowOf((WebView) pagina.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void indietroSulLoginChiedeSeUscireFinitaLaSplash() throws Exception {
		final LoginFragmentActivity login = avvia(LoginFragmentActivity.class, null);
		login.onBackPressed();
		// Idling the main looper runs any pending fragment transaction, so finding no dialog
		// proves back was ignored while the form was hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(login.getSupportFragmentManager().findFragmentByTag(TwoButtonsDialog.class.getName()));

		final View form = login.findViewById(R.id.linearLayoutBackground);
		attendi(() -> form.getVisibility() == View.VISIBLE);
		login.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		TwoButtonsDialog uscita = (TwoButtonsDialog) login.getSupportFragmentManager().findFragmentByTag(TwoButtonsDialog.class.getName());
		AlertDialog dialog = (AlertDialog) uscita.getDialog();
		assertTrue(dialog.isShowing());
		ShadowAlertDialog ombra = shadowOf(dialog);
		assertEquals("Esci", ombra.getTitle().toString());
		assertEquals("Vuoi chiudere l'applicazione?", ombra.getMessage().toString());
		// The button labels are read from the dialog's own buttons, not from the shadow.
		assertEquals("Sì", testo(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("No", testo(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)));

		// "No": si resta nel login (il "Sì" chiude il processo con System.exit)
		premi(dialog, DialogInterface.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// After "No" the dialog is gone and login is not finishing.
		assertFalse(login.isFinishing());
	}
}
