// Replacement backend server for OmniaApp (the real backend and the Google Play page can't be had), on the JDK's
// HttpServer, loopback only. POST /api/... (form-urlencoded or multipart) -> Backend; GET /media/<file> and
// /gestione/<logo> from stubs/server/media; /uploads/<n>.png the photos posted with pushFoto (kept in memory);
// /store/apps/details?id=... a stand-in store page with the app's versionName (or the one set by setStoreVersion).
// Run from the repository root: java -cp <classes>:<gson.jar> it.cymeren.server.OmniaServer [port, 8089 by default].
package it.cymeren.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OmniaServer {

	static final Path DIR = Paths.get("stubs", "server");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Integer> richieste = new ConcurrentHashMap<>();
	private HttpServer server;
	private Backend backend;
	private volatile String storeVersion;

	/** Avvia il server su 127.0.0.1:port con lo stato iniziale di data.json. */
	public synchronized void start(int port) throws IOException {
		backend = new Backend(DIR.resolve("data.json"));
		String manifest = new String(Files.readAllBytes(Paths.get("src", "main", "AndroidManifest.xml")), StandardCharsets.UTF_8);
		Matcher versione = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
		storeVersion = versione.find() ? versione.group(1) : "";
		richieste.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::gestisci);
		server.start();
	}

	public synchronized void stop() {
		server.stop(0);
		server = null;
	}

	/** Versione che la pagina dello store dichiara (start() rimette quella del manifest). */
	public void setStoreVersion(String versione) { storeVersion = versione; }

	/** Push id registrato dall'utente con questa email (null se nessuno). */
	public String getPushId(String email) { return backend.pushId(email); }

	/** Quante richieste sono arrivate su questo percorso dall'avvio. */
	public synchronized int getRichieste(String path) { return richieste.getOrDefault(path, 0); }

	private void gestisci(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			richieste.merge(path, 1, Integer::sum);
			if (path.startsWith("/api/")) {
				Object risposta = backend.api(path, parametri(ex), "http://" + ex.getRequestHeaders().getFirst("Host"));
				if (risposta == null) invia(ex, 404, "text/plain", "Not found".getBytes());
				else invia(ex, 200, "application/json; charset=UTF-8", (risposta instanceof String ? (String) risposta : gson.toJson(risposta)).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/store/apps/details")) {
				// The id query parameter is ignored here, so every id gets the same page carrying
				// storeVersion, whereas the Google Play page describes the app that the id names.
				invia(ex, 200, "text/html; charset=UTF-8", ("<html><body><div itemprop=\"softwareVersion\"> " + storeVersion + " </div></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] file = path.startsWith("/uploads/") ? backend.upload(path) : file(path);
				if (file == null) invia(ex, 404, "text/plain", "Not found".getBytes());
				else invia(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			invia(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static byte[] file(String path) throws IOException {
		Matcher m = Pattern.compile("^/(media|gestione)/([^/]+)$").matcher(path);
		if (!m.matches() || m.group(2).startsWith(".")) return null;
		Path f = DIR.resolve("media").resolve(m.group(2));
		return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	/** Parametri del corpo: application/x-www-form-urlencoded o multipart/form-data. */
	private static Map<String, String> parametri(HttpExchange ex) throws IOException {
		ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int letti; (letti = in.read(buffer)) != -1; ) corpo.write(buffer, 0, letti);
		String testo = new String(corpo.toByteArray(), StandardCharsets.UTF_8);
		String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> p = new HashMap<>();
		if (tipo.startsWith("multipart/form-data")) {
			// ogni parte: --boundary CRLF intestazioni CRLF CRLF valore CRLF (in fondo --boundary--)
			String boundary = tipo.substring(tipo.indexOf("boundary=") + 9);
			for (String parte : testo.split(Pattern.quote("--" + boundary))) {
				int fine = parte.indexOf("\r\n\r\n");
				Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(parte);
				if (parte.startsWith("--") || fine < 0 || !nome.find()) continue;
				String valore = parte.substring(fine + 4);
				p.put(nome.group(1), valore.endsWith("\r\n") ? valore.substring(0, valore.length() - 2) : valore);
			}
		} else if (!testo.isEmpty()) {
			for (String coppia : testo.split("&")) {
				int uguale = coppia.indexOf('=');
				if (uguale < 0) p.put(URLDecoder.decode(coppia, "UTF-8"), "");
				else p.put(URLDecoder.decode(coppia.substring(0, uguale), "UTF-8"), URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static void invia(HttpExchange ex, int codice, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codice, corpo.length == 0 ? -1 : corpo.length);
		ex.getResponseBody().write(corpo);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new OmniaServer().start(port);
		System.out.println("OmniaServer: http://127.0.0.1:" + port + " (dati: " + DIR.resolve("data.json").toAbsolutePath() + ")");
	}
}
