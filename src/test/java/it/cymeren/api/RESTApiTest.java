package it.cymeren.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import co.uk.rushorm.core.RushSearch;
import it.cymeren.async.AsyncNotification;
import it.cymeren.omniaapp.AppTest;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.Bacheca;
import it.cymeren.omniaapp.model.BachecaItem;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Application;
import it.cymeren.utility.Costanti;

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
		assertEquals(Costanti.CODICE_FORCE_LOGOUT, risposta.getCode());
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

	@Test
	public void piuFotoInUnUploadDiventanoPiuPost() throws Exception {
		RESTApi.login_v2("mario@example.com", "mario");
		byte[][] png = { png(Color.RED), png(Color.BLUE) };
		String[] foto = { Base64.encodeToString(png[0], Base64.DEFAULT), Base64.encodeToString(png[1], Base64.DEFAULT) };
		int post = ((Bacheca) RESTApi.getBachecaContent("0", "100", "").getEntity()).getItems().size();

		// le due pushFotos: ogni foto scelta arriva al server e diventa un post con la sua immagine
		assertNull(RESTApi.pushFotos(foto).getError());
		assertNull(RESTApi.pushFotos(null, foto).getError());

		List<BachecaItem> items = ((Bacheca) RESTApi.getBachecaContent("0", "100", "").getEntity()).getItems();
		assertEquals(post + 4, items.size());
		for (int i = 0; i < 4; i++) {
			assertEquals("image", items.get(i).getMime_type());
			assertArrayEquals(png[1 - i % 2], leggi(items.get(i).getValue()));
		}
	}

	@Test
	public void ilMultipartSiChiudeUnaVoltaSolaInFondo() throws Exception {
		// al posto del server sostitutivo, uno che tiene il corpo ricevuto
		server.stop();
		final ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		HttpServer registra = HttpServer.create(new InetSocketAddress("127.0.0.1", porta()), 0);
		registra.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			for (int b; (b = in.read()) != -1; ) corpo.write(b);
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("true".getBytes());
			ex.close();
		});
		registra.start();
		try {
			HashMap<String, String> parti = new HashMap<>();
			parti.put("token", "uno");
			parti.put("foto", "due");
			assertEquals("true", HTTPClient.multipartPost("/api/bachecas/pushFoto", parti));
		} finally {
			registra.stop(0);
			server.start(porta());
		}

		String testo = corpo.toString("UTF-8"), chiusura = "--*****" + Costanti.DEVICE_ID + "--\r\n";
		assertEquals(testo.length() - chiusura.length(), testo.indexOf(chiusura));
	}

	/** Un PNG 20x20 di un colore */
	private static byte[] png(int colore) {
		Bitmap foto = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		foto.eraseColor(colore);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		foto.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static byte[] leggi(String url) throws Exception {
		ByteArrayOutputStream letti = new ByteArrayOutputStream();
		InputStream in = new URL(url).openStream();
		for (int b; (b = in.read()) != -1; ) letti.write(b);
		in.close();
		return letti.toByteArray();
	}
}
