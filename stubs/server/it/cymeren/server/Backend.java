// Replacement backend for OmniaApp (the real one can't be had): the state, kept in memory and seeded from
// stubs/server/data.json (communities by token, users, sessions by token + id_device, wall, media with the
// bookings of each user, events), and the operations of the API paths. Each answer is
// "true", or a Map/List that OmniaServer writes as JSON; errors are {"error":..., "codice":...}.
package it.cymeren.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

class Backend {

	// Codici d'errore; "30" fa fare il logout forzato all'app
	static final String TOKEN = "10", PASSWORD = "20", SESSIONE = "30", NON_TROVATO = "40", RICHIESTA = "50";

	static class Utente { String username = "", email, password, idPush; }
	static class Commento { int cid, minuti; String email, value, created; boolean disabled; transient Utente autore; }
	static class Post { int bid, minuti; String email, mime_type, value, created; boolean disabled; List<Commento> commenti = new ArrayList<>(); transient Utente autore; }
	static class Media { int mid, giorno, copie; String file, img, titolo = "", data; transient Map<Utente, String> stato = new HashMap<>(); }
	static class Evento { int eid, giorno; String ora, titolo, descrizione, foto = "", video = "", data; }
	static class Comunita { String token; Map<String, String> struttura; List<Map<String, String>> strutturaFunction; List<Post> bacheca; List<Media> foto, video; List<Evento> eventi; }
	static class Dati { List<Utente> utenti; List<Comunita> comunita; }

	private final Map<String, Utente> utenti = new HashMap<>(); // per email
	private final Map<String, Comunita> comunita = new HashMap<>(); // per token
	private final Map<String, Utente> sessioni = new HashMap<>(); // per token + id_device
	private final Map<String, byte[]> uploads = new HashMap<>(); // foto caricate, per percorso
	private int ultimoId;

	Backend(Path file) throws IOException {
		Dati dati = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Dati.class);
		for (Utente u : dati.utenti) utenti.put(u.email, u);
		for (Comunita c : dati.comunita) {
			comunita.put(c.token, c);
			for (Post p : c.bacheca) {
				p.bid = ++ultimoId; p.autore = utenti.get(p.email); p.created = ora(p.minuti);
				for (Commento k : p.commenti) { k.cid = ++ultimoId; k.autore = utenti.get(k.email); k.created = ora(k.minuti); }
				p.commenti.sort(Comparator.comparing((Commento k) -> k.created));
			}
			for (Media m : c.foto) { m.mid = ++ultimoId; m.data = giorno(m.giorno); }
			for (Media m : c.video) { m.mid = ++ultimoId; m.data = giorno(m.giorno); }
			for (Evento e : c.eventi) { e.eid = ++ultimoId; e.data = giorno(e.giorno); }
		}
		// "copie": N foto uguali (titolo + " n") per la paginazione, con id dopo tutti gli altri
		for (Comunita c : dati.comunita)
			for (Media m : new ArrayList<>(c.foto))
				for (int i = 2; i <= m.copie; i++) {
					Media k = new Media(); k.mid = ++ultimoId; k.data = m.data; k.file = m.file; k.titolo = m.titolo + " " + i;
					c.foto.add(k);
				}
	}

	/** Risposta a POST path con i parametri p; base = URL del server per gli indirizzi assoluti; null se il path non esiste. */
	synchronized Object api(String path, Map<String, String> p, String base) {
		if (path.equals("/api/villageUsers/recoverPwd"))
			return utenti.containsKey(p.get("email")) ? "true" : errore("Email non registrata", NON_TROVATO);
		Comunita c = comunita.get(p.get("token"));
		if (c == null) return errore("Token non valido", TOKEN);
		String sessione = p.get("token") + "|" + p.get("id_device");
		if (path.equals("/api/tokenUsers/accesso")) return accesso(sessione, p);
		if (path.equals("/api/tokenUsers/logout")) { sessioni.remove(sessione); return "true"; }
		Utente u = sessioni.get(sessione);
		if (u == null) return errore("Sessione scaduta", SESSIONE);
		switch (path) {
			case "/api/villageUsers/updateUserData": return updateUserData(u, p);
			case "/api/strutturas/getInfo": return mappa("struttura", c.struttura, "strutturaFunction", c.strutturaFunction);
			case "/api/bachecas/getBachecaContent": return bacheca(c, p, base);
			case "/api/bachecas/pushStato": return stato(nuovoPost(c, u, "text", p.get("testo")), base);
			case "/api/bachecas/pushFoto": return pushFoto(c, u, p, base);
			case "/api/bacheca_comments/pushCommento": return pushCommento(c, u, p);
			case "/api/bachecas/disable": return disablePost(c, u, p.get("bid"));
			case "/api/bachecaComments/disable": return disableCommento(c, u, p.get("bcid"));
			case "/api/tokenUsers/updatePushId": u.idPush = p.get("id_push"); return "true";
			case "/api/strutturaMedias/getFotoDays": return fotoDays(c);
			case "/api/strutturaMedias/getFotos": return fotos(c, u, p, base);
			case "/api/prenotazioneMedias/prenota": return prenota(c, u, p);
			case "/api/strutturaMedias/getVideos": return videos(c, u, p, base);
			case "/api/events/getEvents": return eventi(c, p.get("d"), base);
			case "/api/events/getEvent": return evento(c, p.get("eid"), base);
		}
		return null;
	}

	synchronized byte[] upload(String path) { return uploads.get(path); }

	synchronized String pushId(String email) { Utente u = utenti.get(email); return u == null ? null : u.idPush; }

	private Object accesso(String sessione, Map<String, String> p) {
		Utente u = utenti.get(p.get("email"));
		if (u == null) {
			u = new Utente(); u.email = p.get("email"); u.password = p.get("password");
			utenti.put(u.email, u);
		} else if (!Objects.equals(u.password, p.get("password"))) return errore("Password errata", PASSWORD);
		sessioni.put(sessione, u);
		return mappa("user", mappa("username", u.username, "email", u.email, "id_device", p.get("id_device")));
	}

	private Object updateUserData(Utente u, Map<String, String> p) {
		Utente altro = utenti.get(p.get("email"));
		if (altro != null && altro != u) return errore("Email già in uso", RICHIESTA);
		utenti.remove(u.email);
		u.username = p.get("username"); u.password = p.get("pass"); u.email = p.get("email");
		utenti.put(u.email, u);
		return "true";
	}

	private Object bacheca(Comunita c, Map<String, String> p, String base) {
		int first = intero(p.get("first"), 0), num = intero(p.get("num"), 20);
		String t = p.containsKey("t") ? p.get("t") : ora(0);
		List<Post> visibili = new ArrayList<>();
		for (Post post : c.bacheca) if (!post.disabled && post.created.compareTo(t) <= 0) visibili.add(post);
		visibili.sort(Comparator.comparing((Post post) -> post.created).thenComparing(post -> post.bid).reversed());
		List<Object> items = new ArrayList<>();
		for (Post post : visibili.subList(Math.min(first, visibili.size()), Math.min(first + num, visibili.size()))) {
			List<Object> commenti = new ArrayList<>();
			for (Commento k : post.commenti)
				if (!k.disabled) commenti.add(mappa("cid", "" + k.cid, "username", k.autore.username, "email", k.autore.email, "value", k.value, "created", k.created));
			items.add(mappa("bid", "" + post.bid, "username", post.autore.username, "email", post.autore.email, "mime_type", post.mime_type,
					"value", url(base, post.value), "created", post.created, "commenti", commenti));
		}
		return mappa("first", first, "num", num, "t", t, "items", items);
	}

	private Post nuovoPost(Comunita c, Utente u, String mime, String value) {
		Post post = new Post();
		post.bid = ++ultimoId; post.autore = u; post.mime_type = mime; post.value = value; post.created = ora(0);
		c.bacheca.add(post);
		return post;
	}

	private Object stato(Post post, String base) {
		return mappa("bid", "" + post.bid, "username", post.autore.username, "value", url(base, post.value));
	}

	/** Le foto arrivano in "foto", "foto1", "foto2", ...: un post per foto, risponde con l'ultimo */
	private Object pushFoto(Comunita c, Utente u, Map<String, String> p, String base) {
		List<byte[]> png = new ArrayList<>();
		try {
			for (int i = 0; i == 0 || p.containsKey("foto" + i); i++) png.add(Base64.getMimeDecoder().decode(p.get(i == 0 ? "foto" : "foto" + i)));
		} catch (IllegalArgumentException | NullPointerException e) {
			return errore("Immagine non valida", RICHIESTA);
		}
		Object stato = null;
		for (byte[] foto : png) {
			String path = "/uploads/" + (ultimoId + 1) + ".png";
			uploads.put(path, foto);
			stato = stato(nuovoPost(c, u, "image", path), base);
		}
		return stato;
	}

	private Post post(Comunita c, String bid) {
		for (Post post : c.bacheca) if (!post.disabled && ("" + post.bid).equals(bid)) return post;
		return null;
	}

	private Object pushCommento(Comunita c, Utente u, Map<String, String> p) {
		Post post = post(c, p.get("bid"));
		if (post == null) return errore("Post non trovato", NON_TROVATO);
		Commento k = new Commento();
		k.cid = ++ultimoId; k.autore = u; k.value = p.get("testo"); k.created = ora(0);
		post.commenti.add(k);
		return "true";
	}

	private Object disablePost(Comunita c, Utente u, String bid) {
		Post post = post(c, bid);
		if (post == null || post.autore != u) return errore("Operazione non consentita", NON_TROVATO);
		post.disabled = true;
		return "true";
	}

	private Object disableCommento(Comunita c, Utente u, String bcid) {
		for (Post post : c.bacheca)
			for (Commento k : post.commenti)
				if (!post.disabled && !k.disabled && ("" + k.cid).equals(bcid)) {
					if (k.autore != u) break;
					k.disabled = true;
					return "true";
				}
		return errore("Operazione non consentita", NON_TROVATO);
	}

	private Object fotoDays(Comunita c) {
		TreeSet<String> giorni = new TreeSet<>(Comparator.reverseOrder());
		for (Media m : c.foto) giorni.add(m.data);
		List<Object> items = new ArrayList<>();
		for (String d : giorni) items.add(mappa("data", d));
		return mappa("t", ora(0), "items", items);
	}

	private Object fotos(Comunita c, Utente u, Map<String, String> p, String base) {
		int first = intero(p.get("first"), 0), num = intero(p.get("num"), 20);
		List<Media> delGiorno = new ArrayList<>();
		for (Media m : c.foto) if (m.data.equals(p.get("d"))) delGiorno.add(m);
		List<Object> items = new ArrayList<>();
		for (Media m : delGiorno.subList(Math.min(first, delGiorno.size()), Math.min(first + num, delGiorno.size()))) items.add(media(m, u, base));
		return mappa("first", "" + first, "num", "" + num, "t", p.containsKey("t") ? p.get("t") : ora(0), "items", items);
	}

	private Object videos(Comunita c, Utente u, Map<String, String> p, String base) {
		int first = intero(p.get("first"), 0), num = intero(p.get("num"), 20);
		List<Media> video = new ArrayList<>(c.video);
		video.sort(Comparator.comparing((Media m) -> m.data).reversed());
		List<Object> items = new ArrayList<>();
		for (Media m : video.subList(Math.min(first, video.size()), Math.min(first + num, video.size()))) items.add(media(m, u, base));
		return mappa("items", items);
	}

	private Map<String, Object> media(Media m, Utente u, String base) {
		String stato = m.stato.getOrDefault(u, "");
		Map<String, Object> media = mappa("mid", "" + m.mid, "uri", url(base, m.file), "titolo", m.titolo, "data", m.data,
				"stato", stato, "prenotato", "" + stato.equals("prenotato"));
		if (m.img != null) media.put("videoImg", url(base, m.img));
		return media;
	}

	private Object prenota(Comunita c, Utente u, Map<String, String> p) {
		List<Media> tutti = new ArrayList<>(c.foto);
		tutti.addAll(c.video);
		for (Media m : tutti) {
			if (!("" + m.mid).equals(p.get("mid"))) continue;
			if ("1".equals(p.get("prenota"))) m.stato.put(u, "prenotato");
			else if ("-1".equals(p.get("prenota"))) m.stato.put(u, "annullato");
			else return errore("Richiesta non valida", RICHIESTA);
			return "true";
		}
		return errore("Media non trovato", NON_TROVATO);
	}

	private Object eventi(Comunita c, String d, String base) {
		List<Evento> delGiorno = new ArrayList<>();
		for (Evento e : c.eventi) if (e.data.equals(d)) delGiorno.add(e);
		delGiorno.sort(Comparator.comparing((Evento e) -> e.ora));
		List<Object> items = new ArrayList<>();
		for (Evento e : delGiorno) items.add(evento(e, base));
		return mappa("items", items);
	}

	private Object evento(Comunita c, String eid, String base) {
		for (Evento e : c.eventi) if (("" + e.eid).equals(eid)) return evento(e, base);
		return errore("Attività non trovata", NON_TROVATO);
	}

	private Object evento(Evento e, String base) {
		return mappa("eid", "" + e.eid, "titolo", e.titolo, "descrizione", e.descrizione, "data", e.data, "ora", e.ora,
				"foto", url(base, e.foto), "video", url(base, e.video));
	}

	private static String url(String base, String value) {
		return value != null && value.startsWith("/") ? base + value : value;
	}

	private static int intero(String s, int predefinito) {
		return s == null ? predefinito : Integer.parseInt(s.trim());
	}

	private static String ora(int minuti) {
		return LocalDateTime.now().plusMinutes(minuti).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String giorno(int giorni) {
		return LocalDate.now().plusDays(giorni).toString();
	}

	static Map<String, Object> errore(String messaggio, String codice) {
		return mappa("error", messaggio, "codice", codice);
	}

	static Map<String, Object> mappa(Object... chiaviValori) {
		Map<String, Object> mappa = new LinkedHashMap<>();
		for (int i = 0; i < chiaviValori.length; i += 2) mappa.put((String) chiaviValori[i], chiaviValori[i + 1]);
		return mappa;
	}
}
