// Stands in for the library's web service host: HTTPS on 127.0.0.1 with the JSON-RPC calls, fulfilment documents, ebook files, images, the libraries' sign-up pages and the three Twitter calls the app makes.
package libraryserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import libraryserver.Library.AudioChapter;
import libraryserver.Library.Branch;
import libraryserver.Library.Fault;
import libraryserver.Library.Loan;
import libraryserver.Library.Patron;
import libraryserver.Library.Title;

/**
 * The replacement library server. Paths (base https://127.0.0.1:port):
 * POST /json/rpc (Rpc); GET /delivery/metadata?token=&exporter=&udid= (fulfilment of a loan);
 * GET /delivery/book/[documentID].epub?token= (the ebook file the fulfilment names);
 * GET /delivery/img?libraryid= or ?documentID=&size=&token= (logo, cover);
 * POST /oauth2/token, GET /1.1/statuses/user_timeline.json and /1.1/users/show.json (Twitter).
 * /audio/...: the audio content API and listening events (AudioServer).
 * GET /register/[urlName] and POST /PatronRegistrationWeb/result: a library's sign-up pages.
 * Start alone: java libraryserver.LibraryServer [port] [keystore.p12] [library-data.json].
 */
public class LibraryServer {

	static final String EBOOK_EXPORTER = "com.bookpac.exporter.fulfillmenttoken";
	static final String AUDIO_EXPORTER = "com.bookpac.exporter.quanerel.fulfillmenttoken";

	private final HttpsServer server;
	private final Library library;
	private final Rpc rpc;
	private final AudioServer audio;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final ObjectMapper mapper = new ObjectMapper();

	private LibraryServer(int port, File keystore, File data) throws IOException, GeneralSecurityException {
		library = new Library(data);
		rpc = new Rpc(library);
		audio = new AudioServer(library);
		for (String name : new String[] {"logo", "cover-ebook", "cover-audio"}) {
			images.put(name, Files.readAllBytes(new File(data.getParentFile(), "img/" + name + ".png").toPath()));
		}
		char[] password = System.getProperty("libraryserver.keystorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, password);
		}
		// The JDK's own TLS, also where a test has put another provider first.
		KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(managers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		ExecutorService threads = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "library-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(threads);
		// One context a service; the audio content API goes beside these.
		server.createContext("/json/rpc", handler(this::rpc));
		server.createContext("/delivery/metadata", handler(this::metadata));
		server.createContext("/delivery/book/", handler(this::book));
		server.createContext("/delivery/img", handler(this::image));
		server.createContext("/oauth2/token", handler(this::bearerToken));
		server.createContext("/1.1/", handler(this::twitter));
		server.createContext("/audio/", handler(audio::handle));
		server.createContext("/register/", handler(this::signUpForm));
		server.createContext("/PatronRegistrationWeb/result", handler(this::signUp));
		server.start();
	}

	/** Starts a server on 127.0.0.1 (port 0: a free one) with the seed file found under stubs/server. */
	public static LibraryServer start(int port, File keystore) throws IOException, GeneralSecurityException {
		return start(port, keystore, dataFile());
	}

	public static LibraryServer start(int port, File keystore, File data) throws IOException, GeneralSecurityException {
		return new LibraryServer(port, keystore, data);
	}

	/** The seed file: system property libraryserver.data, else stubs/server/library-data.json here or above. */
	static File dataFile() {
		if (System.getProperty("libraryserver.data") != null) {
			return new File(System.getProperty("libraryserver.data"));
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/server/library-data.json");
			if (f.isFile()) {
				return f;
			}
		}
		throw new IllegalStateException("stubs/server/library-data.json not found; set -Dlibraryserver.data");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** https://127.0.0.1:port, the value of the app's server URL setting. */
	public String url() {
		return "https://127.0.0.1:" + port();
	}

	public Library library() {
		return library;
	}

	/** The audio content API (AudioServer), under url() + "/audio/". */
	public AudioServer audio() {
		return audio;
	}

	/** Back to the seed data; tokens stay valid while their patron exists. */
	public void reset() throws IOException {
		library.reset();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File keystore = new File(args.length > 1 ? args[1] : System.getProperty("libraryserver.keystore", "target/stub-server.p12"));
		LibraryServer s = start(port, keystore, args.length > 2 ? new File(args[2]) : dataFile());
		System.out.println("Library server at " + s.url() + " (images: " + s.url() + "/delivery/img, audio content: " + s.url()
				+ "/audio/v3/, listening events: " + s.url() + "/audio/events)");
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ handlers

	interface Handler {
		void handle(HttpExchange x) throws IOException;
	}

	private static HttpHandler handler(final Handler h) {
		return x -> {
			try {
				h.handle(x);
			} catch (IOException | RuntimeException e) {
				send(x, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
			} finally {
				x.close();
			}
		};
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private void json(HttpExchange x, Object value) throws IOException {
		send(x, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(value));
	}

	static Map<String, String> query(HttpExchange x) throws UnsupportedEncodingException {
		return fields(x.getRequestURI().getRawQuery());
	}

	/** The fields of a query string or of a posted form. */
	static Map<String, String> fields(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static String base(HttpExchange x) {
		String host = x.getRequestHeaders().getFirst("Host");
		return "https://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort());
	}

	static byte[] body(HttpExchange x) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try (InputStream in = x.getRequestBody()) {
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	private void rpc(HttpExchange x) throws IOException {
		if (!"POST".equals(x.getRequestMethod())) {
			send(x, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String answer = rpc.answer(new String(body(x), StandardCharsets.UTF_8), base(x));
		send(x, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** The loan of the title to the token's patron; a refusal is sent and null returned otherwise. */
	private Loan loanFor(HttpExchange x, String token, String documentId) throws IOException {
		try {
			library.tick();
			Patron p = library.patron(token);
			Loan loan = library.loan(p, library.title(documentId));
			if (loan != null) {
				return loan;
			}
			send(x, 403, "text/plain", "This title is not on loan to you.".getBytes(StandardCharsets.UTF_8));
		} catch (Fault f) {
			send(x, Library.NOT_FOUND.equals(f.code) ? 404 : 401, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	/** The fulfilment of a loan: an XML document naming the book file, or the audiobook's JSON. */
	private void metadata(HttpExchange x) throws IOException {
		Map<String, String> q = query(x);
		String exporter = q.get("exporter");
		synchronized (library) {
			Loan loan = loanFor(x, q.get("token"), q.get("udid"));
			if (loan == null) {
				return;
			}
			Title t = loan.title;
			if (EBOOK_EXPORTER.equals(exporter) && !t.isAudio()) {
				String src = base(x) + "/delivery/book/" + t.id + ".epub?token=" + q.get("token");
				SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				iso.setTimeZone(TimeZone.getTimeZone("UTC"));
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fulfillmentToken fulfillmentType=\"loan\">\n"
						+ "<transaction>" + loan.checkoutId + "</transaction>\n<expiration>" + iso.format(loan.dueDate)
						+ "</expiration>\n<user>" + Library.vendorUserId(loan.patron) + "</user>\n<resourceItemInfo>\n"
						+ "<resource>" + t.id + "</resource>\n<metadata><title>" + Epub.xml(t.title) + "</title><creator>"
						+ Epub.xml(t.author) + "</creator><format>application/epub+zip</format></metadata>\n<src>"
						+ Epub.xml(src) + "</src>\n</resourceItemInfo>\n</fulfillmentToken>\n";
				send(x, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
			} else if (AUDIO_EXPORTER.equals(exporter) && t.isAudio()) {
				List<Object> items = new ArrayList<Object>();
				for (AudioChapter c : t.audio) {
					items.add(Library.map("part", c.part, "chapter", c.chapter, "duration", c.duration, "title", c.title));
				}
				json(x, Library.map("accountId", loan.patron.branch.audioAccountId, "fulfillmentId", t.contentId,
						"sessionKey", library.sessionKey(loan.patron), "checkoutId", loan.checkoutId, "format", t.format,
						"items", items));
			} else {
				send(x, 404, "text/plain", ("No fulfilment of this title by " + exporter).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** The EPUB of an ebook on loan to the token's patron. */
	private void book(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/delivery/book/".length());
		synchronized (library) {
			Loan loan = loanFor(x, query(x).get("token"), name.replaceFirst("\\.epub$", ""));
			if (loan != null && loan.title.epub != null) {
				send(x, 200, "application/epub+zip", loan.title.epub);
			} else if (loan != null) {
				send(x, 404, "text/plain", "This title has no ebook file.".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** A library's logo, or a title's cover (one placeholder an ebook, one an audiobook). */
	private void image(HttpExchange x) throws IOException {
		Map<String, String> q = query(x);
		byte[] png = null;
		synchronized (library) {
			Branch b = q.containsKey("libraryid") ? library.branches.get(q.get("libraryid")) : null;
			Title t = q.containsKey("documentID") ? library.titles.get(q.get("documentID")) : null;
			if (b != null && b.hasImage) {
				png = images.get("logo");
			} else if (t != null) {
				png = images.get(t.isAudio() ? "cover-audio" : "cover-ebook");
			}
		}
		if (png == null) {
			send(x, 404, "text/plain", "No such image.".getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 200, "image/png", png);
		}
	}

	// ------------------------------------------------------------------ sign-up pages

	/** GET /register/[urlName]: the library's sign-up form. */
	private void signUpForm(HttpExchange x) throws IOException {
		synchronized (library) {
			Branch b = library.branchByUrlName(x.getRequestURI().getPath().substring("/register/".length()));
			if (b == null) {
				send(x, 404, "text/plain", "No such library.".getBytes(StandardCharsets.UTF_8));
			} else {
				signUpPage(x, b, null);
			}
		}
	}

	private static void signUpPage(HttpExchange x, Branch b, String message) throws IOException {
		String html = "<!DOCTYPE html>\n<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Get a library card</title>"
				+ "</head><body>\n<h1>" + Epub.xml(b.name) + "</h1>\n<p>Get a library card</p>\n"
				+ (message == null ? "" : "<p id=\"message\">" + Epub.xml(message) + "</p>\n")
				+ "<form method=\"post\" action=\"/PatronRegistrationWeb/result\">\n<input type=\"hidden\" name=\"library\" value=\""
				+ Epub.xml(b.urlName) + "\">\n<p><label>Name <input name=\"name\"></label></p>\n"
				+ "<p><label>Email <input type=\"email\" name=\"email\"></label></p>\n<p><button type=\"submit\">Sign up</button></p>\n"
				+ "</form></body></html>\n";
		send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** POST /PatronRegistrationWeb/result: a new patron, and the page the app's script reads the card and PIN from. */
	private void signUp(HttpExchange x) throws IOException {
		if (!"POST".equals(x.getRequestMethod())) {
			send(x, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> form = fields(new String(body(x), StandardCharsets.UTF_8));
		String name = form.getOrDefault("name", "").trim(), email = form.getOrDefault("email", "").trim();
		synchronized (library) {
			Branch b = library.branchByUrlName(form.get("library"));
			if (b == null) {
				send(x, 404, "text/plain", "No such library.".getBytes(StandardCharsets.UTF_8));
			} else if (name.isEmpty() || email.isEmpty()) {
				signUpPage(x, b, "Please enter your name and your e-mail address.");
			} else {
				Patron p = library.register(b, email);
				String html = "<!DOCTYPE html>\n<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Get a library card</title>"
						+ "</head><body>\n<h1>" + Epub.xml(b.name) + "</h1>\n<p>Status: <span id=\"status\">Success</span></p>\n"
						+ "<p>Library card: <span id=\"barcode\">" + p.card + "</span></p>\n<p>PIN: <span id=\"password\">"
						+ (p.pin == null ? "" : p.pin) + "</span></p>\n</body></html>\n";
				send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	// ------------------------------------------------------------------ Twitter

	/** Application-only sign-in: client credentials in a Basic header give a bearer token. */
	private void bearerToken(HttpExchange x) throws IOException {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		String form = new String(body(x), StandardCharsets.UTF_8);
		// Any non-empty Basic value gets a bearer token here, because the stub never checks the
		// client key and secret, whereas Twitter's token endpoint issues one only for a registered
		// application's credentials.
		if (auth != null && auth.startsWith("Basic ") && auth.length() > 6 && form.contains("grant_type=client_credentials")) {
			synchronized (library) {
				json(x, Library.map("token_type", "bearer", "access_token", library.token("T", auth.substring(6))));
			}
		} else {
			// Twitter sends this error with HTTP 403; this stub sends it with status 200, so a
			// client sees the failure only in the JSON body.
			json(x, Library.map("errors", twitterError(99, "Unable to verify your credentials")));
		}
	}

	static List<Object> twitterError(int code, String message) {
		List<Object> errors = new ArrayList<Object>();
		errors.add(Library.map("code", code, "message", message));
		return errors;
	}

	/** The timeline and the user of a library's feed; the bearer token is checked. */
	private void twitter(HttpExchange x) throws IOException {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		String path = x.getRequestURI().getPath();
		// Only screen_name picks the user; Twitter's user_id parameter is ignored here, so a
		// lookup by id finds no feed.
		String screenName = query(x).get("screen_name");
		synchronized (library) {
			try {
				library.subject(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null, "T");
			} catch (Fault f) {
				// Twitter reports an invalid or expired bearer token with error code 89 and HTTP
				// 401; here the error code is 401 and the HTTP status is 200.
				json(x, Library.map("errors", twitterError(401, "Invalid or expired token.")));
				return;
			}
			Branch feed = null;
			for (Branch b : library.branches.values()) {
				if (b.twitter != null && b.twitter.path("screenName").asText().equalsIgnoreCase(screenName)) {
					feed = b;
				}
			}
			if (feed == null || !(path.equals("/1.1/users/show.json") || path.equals("/1.1/statuses/user_timeline.json"))) {
				// Twitter gives error 34 with HTTP 404; this stub gives it with status 200.
				json(x, Library.map("errors", twitterError(34, "Sorry, that page does not exist.")));
				return;
			}
			// Twitter's user object carries many more fields than the five built here.
			Map<String, Object> user = Library.map("id", (long) Math.abs(feed.id.hashCode()), "name",
					feed.twitter.path("name").asText(), "screen_name", feed.twitter.path("screenName").asText(),
					"description", feed.twitter.path("description").asText(), "profile_image_url_https",
					base(x) + "/delivery/img?libraryid=" + feed.id);
			if (path.equals("/1.1/users/show.json")) {
				json(x, user);
				return;
			}
			SimpleDateFormat twitterDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			twitterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Query parameters other than screen_name, such as count, are ignored: every tweet of
			// the feed comes back in the order of the seed's array, where Twitter returns the
			// newest first and limits the page to count, 20 when absent.
			List<Object> tweets = new ArrayList<Object>();
			for (JsonNode t : feed.twitter.path("tweets")) {
				long created = library.started - t.path("hoursAgo").asLong() * 3600 * 1000;
				tweets.add(Library.map("id", created / 1000 * 1000 + tweets.size(), "created_at", twitterDate.format(created),
						"text", t.path("text").asText(), "user", user));
			}
			json(x, tweets);
		}
	}
}
