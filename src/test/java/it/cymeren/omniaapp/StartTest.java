/*
 * Covers app start: the splash followed by the login form, the text sizes of the login controls,
 * and automatic entry when a user is already logged in. Each test builds LoginFragmentActivity
 * itself and checks view visibility, sizes or the next activity started.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.cymeren.api.RESTApi;

/**
 * Avvio dell'app: README lo usa anche come comando di avvio (mvn -q test -Dtest=StartTest).
 */
public class StartTest extends AppTest {

	@Test
	public void primoAvvioMostraSplashPoiIlLogin() throws Exception {
		final LoginFragmentActivity login = Robolectric.setupActivity(LoginFragmentActivity.class);
		final View form = login.findViewById(R.id.linearLayoutBackground);
		assertEquals(View.VISIBLE, login.findViewById(R.id.imageViewLogo).getVisibility());
		// The form starts GONE while the logo shows and becomes visible when the splash ends.
		assertEquals(View.GONE, form.getVisibility());

		attendi(() -> form.getVisibility() == View.VISIBLE);
		for (int id : new int[] { R.id.editTextUsername, R.id.editTextPassword, R.id.buttonAccedi,
				R.id.textViewRegistratiOra, R.id.imageViewFacebook, R.id.imageViewForgotPwd })
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
	}

	@Test
	public void iTestiDelLoginHannoLaDimensioneDelTema() throws Exception {
		// i campi non dichiarano la dimensione in base alla larghezza: resta quella di un campo qualsiasi
		LoginFragmentActivity login = Robolectric.setupActivity(LoginFragmentActivity.class);
		// Each control is compared with a new widget of the same class, so it must keep the
		// theme's default size; a delta of 0 requires an exact match.
		assertEquals(new EditText(login).getTextSize(), ((TextView) login.findViewById(R.id.editTextUsername)).getTextSize(), 0);
		assertEquals(new Button(login).getTextSize(), ((TextView) login.findViewById(R.id.buttonAccedi)).getTextSize(), 0);
		assertEquals(new TextView(login).getTextSize(), ((TextView) login.findViewById(R.id.textViewRegistratiOra)).getTextSize(), 0);
	}

	@Test
	public void conUtenteSalvatoRientraDaSolo() throws Exception {
		// Logging in through the API first leaves a saved user, so login goes straight on to main,
		// which shows the default structure.
		assertNotNull(RESTApi.login_v2("mario@example.com", "mario").getEntity());

		avvia(LoginFragmentActivity.class, null);
		assertEquals("Village Sole", struttura(avviata(MainFragmentActivity.class)));
	}
}
