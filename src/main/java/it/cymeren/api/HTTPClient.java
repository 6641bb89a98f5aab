/*
 * Sends POST requests to the R.string.server_url resource plus a path, as a URL-encoded form or as
 * multipart form data, and returns the reply body as a UTF-8 string. Both public entry points
 * build the whole body in memory and pass it to invia, which opens the connection, streams the
 * bytes at a fixed length and reads the reply. Only the multipart route can report upload progress
 * through an AsyncNotification.
 */
package it.cymeren.api;

import it.cymeren.async.AsyncNotification;
import it.cymeren.omniaapp.R;
import it.cymeren.utility.Application;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client HTTP del backend: POST (form o multipart) verso R.string.server_url + path.
 * Ritorna il corpo della risposta, null se vuoto.
 */
public class HTTPClient {

	private static final String tag = HTTPClient.class.getName();

	private static final String crlf = "\r\n";
	private static final String twoHyphens = "--";

	/**
	 * Entries with a null value are dropped. The rest become key=value pairs joined by '&', with
	 * each side URL-encoded as UTF-8, so {a="x y", b=null} gives "a=x+y". Pair order follows
	 * HashMap iteration.
	 */
	public static String post(String path, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() == null) continue;
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		Log.d(tag, "[post] " + path);
		byte[] bytes = body.toString().getBytes("UTF-8");
		// The encoded byte count is the declared length, so the fixed-length stream matches the
		// body exactly.
		return invia(null, path, "application/x-www-form-urlencoded", bytes, bytes.length);
	}

	public static String multipartPost(String path, HashMap<String, String> params) throws IOException {
		return multipartPost(null, path, params);
	}

	/**
	 * POST multipart con le stesse parti (e lo stesso peso) di Utility.getMultipartHttpContentLenght;
	 * notifica la percentuale di upload.
	 */
	public static String multipartPost(AsyncNotification asyncNotification, String path, HashMap<String, String> params) throws IOException {
		String boundary = "*****" + Costanti.DEVICE_ID;
		String terminator = twoHyphens + boundary + twoHyphens + crlf;
		StringBuilder request = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			request.append(twoHyphens + boundary + crlf + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + crlf + crlf + param.getValue() + crlf);
		}
		request.append(terminator);
		Log.d(tag, "[multipartPost] " + path);
		// The declared length comes from Utility.getMultipartHttpContentLenght(params), not from
		// these bytes, so both must count the same parts the same way.
		return invia(asyncNotification, path, "multipart/form-data;boundary=" + boundary, request.toString().getBytes(), Utility.getMultipartHttpContentLenght(params));
	}

	private static String invia(AsyncNotification asyncNotification, String path, String contentType, byte[] body, long lunghezza) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Application.getApplication().getString(R.string.server_url) + path).openConnection();
		try {
			conn.setConnectTimeout(Costanti.HTTP_CONNECTION_TIMEOUT);
			conn.setReadTimeout(Costanti.HTTP_READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(lunghezza);
			OutputStream out = conn.getOutputStream();
			// Chunks of at most 8192 bytes let progress be reported after each one: a 20000-byte
			// body reports at 8192, 16384 and 20000.
			for (int scritti = 0; scritti < body.length; ) {
				int len = Math.min(8192, body.length - scritti);
				out.write(body, scritti, len);
				scritti += len;
				if (asyncNotification != null) asyncNotification.onTaskUpdate(Utility.scaleValue(lunghezza, scritti));
			}
			out.close();
			// getInputStream throws IOException on error statuses, so those never reach the
			// return, and finally still disconnects.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream risposta = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int letti; (letti = in.read(buffer)) != -1; ) risposta.write(buffer, 0, letti);
			in.close();
			Log.d(tag, "[invia] " + path + " -> HTTP " + conn.getResponseCode());
			return risposta.size() == 0 ? null : risposta.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

}
