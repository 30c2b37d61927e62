// Stands in for the audiobook content service and its listening-events service that the audio engine (com.quanerel.audioengine) calls.
package libraryserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;

import libraryserver.Library.AudioChapter;
import libraryserver.Library.Loan;
import libraryserver.Library.Patron;
import libraryserver.Library.Title;

/**
 * The audio content API, served by the library server under /audio/ from the library's data and
 * the fulfilments it issued (sessionKey, fulfillmentId = the title's contentId, checkoutId,
 * accountId = the branch's audioAccountId). Paths:
 * GET /audio/v3/audiobooks/{contentId} (header Session-Key): the audiobook and its chapters (key, size);
 * GET /audio/v3/playlist/{contentId}?account_id=&checkout_id=&encryption=&chunk_size=: each chapter's path;
 * GET /audio/v3/audioKey (header Session-Key): the key and date the chapter URLs are signed with;
 * GET /audio/files/{contentId}/{contentId}-{part}-{chapter}.mp3?signature=&audio_date=&sid=&checkout_id=
 * &account_id=&encryption=&chunk_size= (optional Range: bytes=n-): the chapter file, encrypted in chunks
 * (16-byte IV, AES-128-CTR of the chunk) when encryption is 1;
 * GET /audio/events/keys?session_key=, POST /audio/events/events (header DAILYPLANET-KEY): listening events.
 * The audio is generated: a tone a chapter, 8 kHz 8-bit mono WAV, as long as the chapter's duration.
 */
public class AudioServer {

	static final int CHUNK_SIZE = 20480, IV_SIZE = 16, RATE = 8000;
	static final long AUDIO_KEY_LIFETIME = 24 * 3600 * 1000L;

	private final Library library;
	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	/** The listening events received, newest last. */
	final List<JsonNode> events = new ArrayList<JsonNode>();

	AudioServer(Library library) {
		this.library = library;
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String[] parts = path.split("/");
		if (path.startsWith("/audio/files/") && parts.length == 5) {
			file(x, parts[3], parts[4]);
			return;
		}
		synchronized (library) {
			library.tick();
			if (path.startsWith("/audio/v3/audiobooks/") && parts.length == 5) {
				content(x, parts[4]);
			} else if (path.startsWith("/audio/v3/playlist/") && parts.length == 5) {
				playlist(x, parts[4]);
			} else if (path.equals("/audio/v3/audioKey")) {
				audioKey(x);
			} else if (path.equals("/audio/events/keys")) {
				eventsKey(x);
			} else if (path.equals("/audio/events/events") && "POST".equals(x.getRequestMethod())) {
				events(x);
			} else {
				error(x, 404, 4040, "not_found", "No such resource: " + path);
			}
		}
	}

	/** The error body the engine reads (AudioEngineError). */
	private void error(HttpExchange x, int status, int number, String code, String message) throws IOException {
		LibraryServer.send(x, status, "application/json; charset=utf-8",
				mapper.writeValueAsBytes(Library.map("error_number", number, "message", message, "code", code)));
	}

	private void json(HttpExchange x, Object value) throws IOException {
		LibraryServer.send(x, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(value));
	}

	/** The patron whose session key this is, or null. */
	private Patron patron(String sessionKey) {
		for (Patron p : library.patrons.values()) {
			if (sessionKey != null && library.sessionKey(p).equals(sessionKey)) {
				return p;
			}
		}
		return null;
	}

	/** The patron's loan of the audiobook with this content id, or null. */
	private Loan loan(Patron p, String contentId) {
		for (Loan l : library.loans) {
			if (l.patron == p && l.title.isAudio() && l.title.contentId.equals(contentId)) {
				return l;
			}
		}
		return null;
	}

	/** The loan the session may use for the content, or null after sending the refusal. */
	private Loan authorised(HttpExchange x, String sessionKey, String contentId) throws IOException {
		Patron p = patron(sessionKey);
		if (p == null) {
			error(x, 401, 4011, "not_authorized", "The session key is not valid.");
			return null;
		}
		Loan loan = loan(p, contentId);
		if (loan == null) {
			error(x, 403, 4031, "not_checked_out", "The audiobook " + contentId + " is not checked out to this account.");
		}
		return loan;
	}

	private void content(HttpExchange x, String contentId) throws IOException {
		Loan loan = authorised(x, x.getRequestHeaders().getFirst("Session-Key"), contentId);
		if (loan == null) {
			return;
		}
		Title t = loan.title;
		List<Object> chapters = new ArrayList<Object>();
		long size = 0, runtime = 0;
		for (AudioChapter c : t.audio) {
			int encrypted = encryptedSize(plainAudio(t, c).length, CHUNK_SIZE);
			size += encrypted;
			runtime += c.duration;
			chapters.add(Library.map("part_number", c.part, "chapter_number", c.chapter, "duration", c.duration,
					"key", chapterKey(t, c), "size", encrypted));
		}
		json(x, Library.map("id", t.contentId, "title", t.title, "author", Arrays.asList(t.author), "narrator",
				t.narrator == null ? new ArrayList<String>() : Arrays.asList(t.narrator), "publisher", t.publisher,
				"description", t.description, "chapterized", true, "runtime", String.format("%02d:%02d:%02d",
						runtime / 3600000, runtime / 60000 % 60, runtime / 1000 % 60), "street_date", t.published,
				"cover_url", LibraryServer.base(x) + "/delivery/img?documentID=" + t.id, "actual_size", size,
				"chapters", chapters));
	}

	private void playlist(HttpExchange x, String contentId) throws IOException {
		Map<String, String> q = LibraryServer.query(x);
		Loan loan = authorised(x, x.getRequestHeaders().getFirst("Session-Key"), contentId);
		if (loan == null || !checkout(x, loan, q)) {
			return;
		}
		List<Object> entries = new ArrayList<Object>();
		for (AudioChapter c : loan.title.audio) {
			entries.add(Library.map("part_number", c.part, "chapter_number", c.chapter, "path",
					LibraryServer.base(x) + "/audio/files/" + contentId + "/" + fileName(contentId, c)));
		}
		json(x, Library.map("playlist", entries));
	}

	/** A given checkout_id and account_id must be those of the loan; false after sending the refusal. */
	private boolean checkout(HttpExchange x, Loan loan, Map<String, String> q) throws IOException {
		String checkoutId = q.get("checkout_id"), accountId = q.get("account_id");
		if ((checkoutId != null && library.loanByCheckout(checkoutId) != loan)
				|| (accountId != null && !accountId.equals(loan.patron.branch.audioAccountId))) {
			error(x, 403, 4032, "invalid_checkout", "The checkout or account does not match the session.");
			return false;
		}
		return true;
	}

	private void audioKey(HttpExchange x) throws IOException {
		String sessionKey = x.getRequestHeaders().getFirst("Session-Key");
		if (patron(sessionKey) == null) {
			error(x, 401, 4011, "not_authorized", "The session key is not valid.");
			return;
		}
		String date = iso().format(library.now());
		json(x, Library.map("audio_key", audioKey(sessionKey), "audio_date", date));
	}

	/**
	 * A chapter file. The file is sent outside the server's lock: a player that stops reading
	 * mid-file holds up no other call.
	 */
	private void file(HttpExchange x, String contentId, String name) throws IOException {
		byte[] body;
		synchronized (library) {
			library.tick();
			body = chapterFile(x, contentId, name);
		}
		if (body == null) {
			return;
		}
		String range = x.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (from > 0 && from < body.length) {
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			LibraryServer.send(x, 206, "audio/mpeg", Arrays.copyOfRange(body, from, body.length));
		} else {
			LibraryServer.send(x, 200, "audio/mpeg", body);
		}
	}

	/**
	 * The chapter file's bytes, after the signature, the session and the checkout are checked;
	 * null once an error was sent.
	 */
	private byte[] chapterFile(HttpExchange x, String contentId, String name) throws IOException {
		Map<String, String> q = LibraryServer.query(x);
		String sid = q.get("sid"), date = q.get("audio_date"), signature = null;
		// The signature is sent as it is: a '+' in it is not a space.
		for (String pair : x.getRequestURI().getRawQuery() == null ? new String[0] : x.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith("signature=")) {
				signature = pair.substring("signature=".length());
			}
		}
		Patron p = patron(sid);
		if (p == null || date == null || signature == null || !signature.equals(signature(audioKey(sid), name + date))
				|| !fresh(date)) {
			error(x, 403, 4033, "invalid_signature", "The signature of this audio URL is not valid.");
			return null;
		}
		Loan loan = authorised(x, sid, contentId);
		if (loan == null || !checkout(x, loan, q)) {
			return null;
		}
		AudioChapter chapter = null;
		for (AudioChapter c : loan.title.audio) {
			if (fileName(contentId, c).equals(name)) {
				chapter = c;
			}
		}
		if (chapter == null) {
			error(x, 404, 4041, "chapter_not_found", "No such chapter: " + name);
			return null;
		}
		byte[] plain = plainAudio(loan.title, chapter);
		int chunkSize = q.containsKey("chunk_size") ? Integer.parseInt(q.get("chunk_size")) : CHUNK_SIZE;
		return "0".equals(q.get("encryption")) ? plain : encrypt(plain, chapterKey(loan.title, chapter), chunkSize);
	}

	/** The key the events are posted with, for a valid session. */
	private void eventsKey(HttpExchange x) throws IOException {
		String sid = LibraryServer.query(x).get("session_key");
		Patron p = patron(sid);
		if (p == null) {
			error(x, 401, 4011, "not_authorized", "The session key is not valid.");
			return;
		}
		json(x, Library.map("partner_name", p.branch.name, "key", library.sign("events\n" + sid)));
	}

	/** Keeps the posted events when the key is one this server gave out. */
	private void events(HttpExchange x) throws IOException {
		String key = x.getRequestHeaders().getFirst("DAILYPLANET-KEY");
		boolean known = false;
		for (Patron p : library.patrons.values()) {
			known |= library.sign("events\n" + library.sessionKey(p)).equals(key);
		}
		JsonNode bundle = mapper.readTree(LibraryServer.body(x));
		if (!known || bundle == null || !bundle.path("events").isArray()) {
			error(x, 401, 4012, "bad_key", "The events key is not valid.");
			return;
		}
		for (JsonNode e : bundle.path("events")) {
			events.add(e);
		}
		json(x, Library.map("received", bundle.path("events").size()));
	}

	// ------------------------------------------------------------------ audio and its cipher

	static String fileName(String contentId, AudioChapter c) {
		return contentId + "-" + c.part + "-" + c.chapter + ".mp3";
	}

	String chapterKey(Title t, AudioChapter c) {
		return library.sign("audio-chapter\n" + t.contentId + "-" + c.part + "-" + c.chapter);
	}

	private String audioKey(String sessionKey) {
		return library.sign("audio-key\n" + sessionKey);
	}

	private static SimpleDateFormat iso() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private boolean fresh(String date) {
		try {
			long age = library.now() - iso().parse(date).getTime();
			return age >= -60000 && age < AUDIO_KEY_LIFETIME;
		} catch (ParseException e) {
			return false;
		}
	}

	/** Base64 of the lower-case hex HMAC-SHA1 of the message, keyed with the audio key. */
	static String signature(String audioKey, String message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(audioKey.getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(message.getBytes(StandardCharsets.US_ASCII))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.US_ASCII));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The chapter's sound: a WAV file of a tone, one pitch a chapter, as long as the chapter. */
	public byte[] plainAudio(Title t, AudioChapter c) {
		int samples = (int) ((long) c.duration * RATE / 1000);
		double pitch = 220 * (1 + t.audio.indexOf(c) % 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
		out.write('R'); out.write('I'); out.write('F'); out.write('F');
		le(out, 36 + samples, 4);
		out.write('W'); out.write('A'); out.write('V'); out.write('E');
		out.write('f'); out.write('m'); out.write('t'); out.write(' ');
		le(out, 16, 4);
		le(out, 1, 2); // PCM
		le(out, 1, 2); // mono
		le(out, RATE, 4);
		le(out, RATE, 4); // bytes a second
		le(out, 1, 2); // block
		le(out, 8, 2); // bits
		out.write('d'); out.write('a'); out.write('t'); out.write('a');
		le(out, samples, 4);
		for (int i = 0; i < samples; i++) {
			out.write((int) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / RATE)));
		}
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >>> (8 * i) & 0xff);
		}
	}

	static int encryptedSize(int plainSize, int chunkSize) {
		return plainSize + IV_SIZE * ((plainSize + chunkSize - 1) / chunkSize);
	}

	/** Each chunk as a fresh IV and the chunk in AES-128-CTR under the first 16 bytes of SHA-256(key). */
	byte[] encrypt(byte[] plain, String key, int chunkSize) {
		try {
			SecretKeySpec aes = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16), "AES");
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			ByteArrayOutputStream out = new ByteArrayOutputStream(encryptedSize(plain.length, chunkSize));
			for (int at = 0; at < plain.length; at += chunkSize) {
				byte[] iv = new byte[IV_SIZE];
				random.nextBytes(iv);
				cipher.init(Cipher.ENCRYPT_MODE, aes, new IvParameterSpec(iv));
				out.write(iv);
				out.write(cipher.doFinal(plain, at, Math.min(chunkSize, plain.length - at)));
			}
			return out.toByteArray();
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
