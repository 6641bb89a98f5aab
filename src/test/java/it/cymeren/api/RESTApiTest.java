package it.cymeren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import co.uk.rushorm.core.RushSearch;
import it.cymeren.async.AsyncNotification;
import it.cymeren.omniaapp.AppTest;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.Bacheca;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Application;

/**
 * RESTApi e HTTPClient contro il server sostitutivo.
 */
public class RESTApiTest extends AppTest {

	@Test
	public void ilLoginDiventaUnUserSalvato() {
		HttpServerResponse risposta = RESTApi.login_v2("anna@example.com", "anna");

		assertNull(risposta.getError());
		User salvato = new RushSearch().findSingle(User.class);
		assertEquals("anna", salvato.getUsername());
		assertEquals("anna@example.com", salvato.getEmail());
	}

	@Test
	public void senzaServerRestituisceLaCopiaSalvataEdErrore() throws Exception {
		RESTApi.login_v2("mario@example.com", "mario");
		int post = ((Bacheca) RESTApi.getBachecaContent("0", "20", "").getEntity()).getItems().size();
		server.stop();
		try {
			HttpServerResponse risposta = RESTApi.getBachecaContent("0", "20", "");

			assertEquals(Application.getApplication().getString(R.string.catch_msg), risposta.getError());
			assertEquals(post, ((Bacheca) risposta.getEntity()).getItems().size());
		} finally {
			server.start(porta());
		}
	}

	@Test
	public void sessioneScadutaPortaIlCodice30() {
		HttpServerResponse risposta = RESTApi.getInfo();

		assertNull(risposta.getEntity());
		assertEquals("30", risposta.getCode());
	}

	@Test
	public void lUploadMultipartNotificaLaPercentuale() {
		RESTApi.login_v2("mario@example.com", "mario");
		Bitmap foto = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				foto.setPixel(x, y, random.nextInt());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		foto.compress(Bitmap.CompressFormat.PNG, 100, png);
		final List<Integer> percentuali = new ArrayList<>();

		HttpServerResponse risposta = RESTApi.pushFotos(new AsyncNotification() {
			public void onTaskStarted() { }
			public void onTaskAborted() { }
			public void onTaskUpdate(Integer... progress) { percentuali.add(progress[0]); }
			public void onTaskEnded(HttpServerResponse httpServerResponse) { }
		}, new String[] { Base64.encodeToString(png.toByteArray(), Base64.DEFAULT) });

		assertNull(risposta.getError());
		assertTrue(percentuali.size() > 2);
		assertEquals(100, (int) percentuali.get(percentuali.size() - 1));
		for (int i = 1; i < percentuali.size(); i++)
			assertTrue(percentuali.get(i) >= percentuali.get(i - 1));
	}
}
