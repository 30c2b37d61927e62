// Stands in for the library web service's back end: catalogue, patrons, sessions and lending rules, in memory, seeded from library-data.json.
package libraryserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The library service's state and its rules. The seed file fills it at start and on reset; every
 * answer is computed from it. Callers hold the instance's lock around a call (see Rpc), and call
 * tick() first so that due loans and lapsed reservations end on time.
 */
public class Library {

	static final long DAY = 24L * 60 * 60 * 1000;
	static final String LOAN = "LOAN", CAN_LOAN = "CAN_LOAN", HOLD = "HOLD", CAN_HOLD = "CAN_HOLD", WISH = "WISH",
			CAN_WISH = "CAN_WISH", RESERVATION = "RESERVATION";
	static final String EBOOK = "CONTENT_TYPE_EBOOK", AUDIO = "CONTENT_TYPE_AUDIO", AVAILABLE = "AVAILABLE_LIBRARY_STOCK";
	static final String AUTH_INVALID = "AUTHENTICATION_INVALID", ILLEGAL_ARGUMENT = "ILLEGAL_ARGUMENT_ERROR",
			NOT_FOUND = "NOT_FOUND", NOT_ALLOWED = "NOT_ALLOWED";

	/** A refused call: the error code and the message the app shows. */
	public static class Fault extends RuntimeException {
		public final String code;

		public Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A title of the catalogue; each library owns its own copies of it. */
	public static class Title {
		public String id, title, author, narrator, format, contentId, isbn, publisher, published, added, description;
		public int copies;
		public final List<String> categories = new ArrayList<String>();
		/** Ebook chapters, {title, text}; paragraphs are separated by an empty line. */
		public final List<String[]> texts = new ArrayList<String[]>();
		/** Audiobook chapters, in playing order. */
		public final List<AudioChapter> audio = new ArrayList<AudioChapter>();
		public byte[] epub;
		int seedVotes, seedStars;
		final Map<Patron, Integer> votes = new HashMap<Patron, Integer>();

		public boolean isAudio() {
			return "MP3".equalsIgnoreCase(format);
		}

		int voteCount() {
			return seedVotes + votes.size();
		}

		double rating() {
			int stars = seedStars;
			for (int v : votes.values()) {
				stars += v;
			}
			return voteCount() == 0 ? 0 : (double) stars / voteCount();
		}
	}

	/** One chapter of an audiobook; duration in milliseconds. */
	public static class AudioChapter {
		public int part, chapter, duration;
		public String title;
	}

	/** A library and its lending rules. */
	public static class Branch {
		public String id, nature, state, name, urlName, city, supportEmail, audioAccountId, storeUrl, registration;
		public boolean pin, hasImage, audio, history, barcode;
		public int loanLimit, loanDays, reservationDays;
		public JsonNode twitter;
		final List<Message> messages = new ArrayList<Message>();
	}

	/** A card holder of one library. */
	public static class Patron {
		public Branch branch;
		public String card, pin, email;
		boolean verified;
		final Set<String> favorites = new LinkedHashSet<String>(), wishes = new LinkedHashSet<String>(),
				read = new LinkedHashSet<String>();
		final Map<String, Map<String, String>> properties = new HashMap<String, Map<String, String>>();
		final List<long[]> historyTimes = new ArrayList<long[]>();
		final List<String> historyIds = new ArrayList<String>();
		final List<Message> messages = new ArrayList<Message>();
	}

	/** A copy on loan; checkoutId is numeric. */
	public static class Loan {
		public String checkoutId;
		public Patron patron;
		public Title title;
		public long loanDate, dueDate;
	}

	static class Hold {
		Patron patron;
		Title title;
	}

	static class Reservation {
		Patron patron;
		Title title;
		long expires;
	}

	static class Message {
		String id, text, documentID;
		long expires;
	}

	private final ObjectMapper mapper = new ObjectMapper();
	final File dataFile;
	JsonNode seed;
	long started;
	private byte[] secret;
	private long tokenLifetime, expiredUntil;
	final Map<String, Title> titles = new LinkedHashMap<String, Title>();
	final Map<String, Branch> branches = new LinkedHashMap<String, Branch>();
	final Map<String, Patron> patrons = new LinkedHashMap<String, Patron>();
	final List<Loan> loans = new ArrayList<Loan>();
	final List<Hold> holds = new ArrayList<Hold>();
	final List<Reservation> reservations = new ArrayList<Reservation>();
	final Map<String, List<String>> searches = new LinkedHashMap<String, List<String>>();
	private int sequence;

	public Library(File dataFile) throws IOException {
		this.dataFile = dataFile;
		reset();
	}

	/**
	 * Loads the seed file again: the state returns to its start, and the sessions opened before
	 * end, as when the service restarts.
	 */
	public synchronized void reset() throws IOException {
		seed = mapper.readTree(dataFile);
		started = now();
		secret = seed.path("secret").asText().getBytes(StandardCharsets.UTF_8);
		tokenLifetime = seed.path("tokenMinutes").asLong(720) * 60 * 1000;
		expiredUntil = now();
		titles.clear();
		branches.clear();
		patrons.clear();
		loans.clear();
		holds.clear();
		reservations.clear();
		searches.clear();
		sequence = 1000;
		List<Object[]> seedHolds = new ArrayList<Object[]>();
		for (JsonNode n : seed.path("titles")) {
			Title t = new Title();
			t.id = n.path("documentID").asText();
			t.title = n.path("title").asText();
			t.author = n.path("author").asText();
			t.narrator = text(n, "narrator");
			t.format = n.path("format").asText();
			t.contentId = text(n, "contentId");
			t.isbn = text(n, "isbn");
			t.publisher = text(n, "publisher");
			t.published = n.path("published").asText();
			t.added = n.path("added").asText();
			t.description = text(n, "description");
			t.copies = n.path("copies").asInt();
			t.seedVotes = n.path("votes").path(0).asInt();
			t.seedStars = n.path("votes").path(1).asInt();
			for (JsonNode c : n.path("categories")) {
				t.categories.add(c.asText());
			}
			for (JsonNode c : n.path("chapters")) {
				if (t.isAudio()) {
					AudioChapter a = new AudioChapter();
					a.part = c.path("part").asInt(1);
					a.chapter = c.path("chapter").asInt();
					a.duration = c.path("duration").asInt();
					a.title = c.path("title").asText();
					t.audio.add(a);
				} else {
					t.texts.add(new String[] {c.path("title").asText(), c.path("text").asText()});
				}
			}
			if (!t.isAudio()) {
				t.epub = Epub.build(t);
			}
			titles.put(t.id, t);
		}
		for (JsonNode n : seed.path("libraries")) {
			Branch b = new Branch();
			b.id = n.path("libraryID").asText();
			b.nature = n.path("nature").asText();
			b.state = n.path("state").asText();
			b.name = n.path("name").asText();
			b.urlName = n.path("urlName").asText();
			b.city = n.path("city").asText();
			b.supportEmail = text(n, "supportEmail");
			b.audioAccountId = text(n, "audioAccountId");
			b.storeUrl = text(n, "storeUrl");
			b.registration = text(n, "registrationMessage");
			b.pin = n.path("patronPin").asBoolean();
			b.hasImage = n.path("hasImage").asBoolean();
			b.audio = n.path("audio").asBoolean();
			b.history = n.path("supportsLoanHistory").asBoolean();
			b.barcode = n.path("showBarcode").asBoolean();
			b.loanLimit = n.path("loanLimit").asInt(3);
			b.loanDays = n.path("loanDays").asInt(21);
			b.reservationDays = n.path("reservationDays").asInt(3);
			b.twitter = n.get("twitter");
			for (JsonNode m : n.path("messages")) {
				b.messages.add(message(m.path("id").asText(), m.path("text").asText(), m.path("documentID").asText(),
						started + m.path("days").asInt(30) * DAY));
			}
			branches.put(b.id, b);
			for (JsonNode pn : n.path("patrons")) {
				Patron p = new Patron();
				p.branch = b;
				p.card = pn.path("card").asText();
				p.pin = text(pn, "pin");
				p.email = text(pn, "email");
				p.verified = pn.path("emailVerified").asBoolean();
				patrons.put(key(b.id, p.card), p);
				for (JsonNode f : pn.path("favorites")) {
					p.favorites.add(f.asText());
				}
				for (JsonNode w : pn.path("wishes")) {
					p.wishes.add(w.asText());
				}
				for (JsonNode h : pn.path("holds")) {
					seedHolds.add(new Object[] {p, h.asText()});
				}
				for (JsonNode h : pn.path("history")) {
					long loaned = started - h.path("daysAgo").asInt() * DAY;
					addHistory(p, h.path("documentID").asText(), loaned, loaned + h.path("days").asInt() * DAY);
				}
				for (JsonNode l : pn.path("loans")) {
					Loan loan = borrow(p, title(l.path("documentID").asText()));
					loan.loanDate -= l.path("daysAgo").asInt() * DAY;
					loan.dueDate -= l.path("daysAgo").asInt() * DAY;
				}
			}
		}
		// Holds after every loan, so that they queue behind the seeded loans.
		for (Object[] h : seedHolds) {
			hold((Patron) h[0], title((String) h[1]));
		}
	}

	static String text(JsonNode n, String field) {
		JsonNode v = n.get(field);
		return v == null || v.isNull() ? null : v.asText();
	}

	static String key(String libraryId, String card) {
		return libraryId + "\n" + card;
	}

	long now() {
		return System.currentTimeMillis();
	}

	// ------------------------------------------------------------------ sessions

	/** The vendor user id the reading engine derives for this patron (nature:library:card, lower case). */
	public static String vendorUserId(Patron p) {
		String account = p.branch.nature.toLowerCase().trim() + ":" + p.branch.id.toLowerCase().trim() + ":"
				+ p.card.toLowerCase().trim();
		return "urn:uuid:" + UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8));
	}

	/** A signed token naming its holder and issue time: valid across restarts until it ages out. */
	String token(String kind, String subject) {
		String payload = Base64.getUrlEncoder().withoutPadding()
				.encodeToString((kind + "\n" + subject + "\n" + now()).getBytes(StandardCharsets.UTF_8));
		return payload + "." + sign(payload);
	}

	public String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret, "HmacSHA256"));
			byte[] sum = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(sum).substring(0, 22);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The subject of a valid token of the given kind, else a Fault the app answers by signing in again. */
	String subject(String token, String kind) {
		if (token == null) {
			throw new Fault(ILLEGAL_ARGUMENT, "Token must not be null.");
		}
		int dot = token.lastIndexOf('.');
		if (dot > 0 && sign(token.substring(0, dot)).equals(token.substring(dot + 1))) {
			// kind, subject (itself a line or two), issue time
			String text = new String(Base64.getUrlDecoder().decode(token.substring(0, dot)), StandardCharsets.UTF_8);
			int first = text.indexOf('\n'), last = text.lastIndexOf('\n');
			long issued = Long.parseLong(text.substring(last + 1));
			if (text.substring(0, first).equals(kind) && issued + tokenLifetime > now() && issued > expiredUntil) {
				return text.substring(first + 1, last);
			}
		}
		throw new Fault(AUTH_INVALID, "The session has expired or is not valid.");
	}

	/** Every token issued until now ages out at once, as if its lifetime had passed. */
	public synchronized void expireSessions() {
		expiredUntil = now();
	}

	/** The patron of a session token. */
	public Patron patron(String token) {
		Patron p = patrons.get(subject(token, "P"));
		if (p == null) {
			throw new Fault(AUTH_INVALID, "The session has expired or is not valid.");
		}
		return p;
	}

	/** The nature (country) of an anonymous or patron token. */
	String nature(String token) {
		if (token != null && !token.isEmpty()) {
			try {
				return subject(token, "A");
			} catch (Fault f) {
				return patron(token).branch.nature;
			}
		}
		return subject(token, "A");
	}

	String anonymousToken(String nature) {
		for (JsonNode n : seed.path("natures")) {
			if (n.path("name").asText().equals(nature)) {
				return token("A", nature);
			}
		}
		throw new Fault(NOT_FOUND, "Unknown country: " + nature);
	}

	/** Signs a patron in: the token, or null and the reasons to show. */
	Map<String, Object> authenticate(String libraryId, String card, String pin, String nature) {
		Branch b = branches.get(libraryId);
		List<String> messages = new ArrayList<String>();
		String token = null;
		Patron p = b == null || card == null ? null : patrons.get(key(b.id, card.trim()));
		if (b == null || (nature != null && !nature.equals(b.nature))) {
			messages.add("This library is not known.");
		} else if (p == null) {
			messages.add("The library card number is not valid.");
		} else if (b.pin && (pin == null || pin.isEmpty())) {
			messages.add("Please enter your PIN.");
		} else if (b.pin && !pin.equals(p.pin)) {
			messages.add("The PIN is not valid for this library card.");
		} else {
			token = token("P", key(b.id, p.card));
		}
		return map("token", token, "messages", messages);
	}

	/** The key the audio service accepts for this patron's sessions. */
	public String sessionKey(Patron p) {
		return sign("audio-session\n" + key(p.branch.id, p.card));
	}

	// ------------------------------------------------------------------ lending rules

	/** Ends loans that are due, earliest first, then reservations that lapsed. */
	void tick() {
		long now = now();
		List<Loan> due = new ArrayList<Loan>(loans);
		Collections.sort(due, (a, b) -> Long.compare(a.dueDate, b.dueDate));
		for (Loan l : due) {
			if (l.dueDate <= now) {
				end(l, l.dueDate);
			}
		}
		for (Reservation r : new ArrayList<Reservation>(reservations)) {
			if (r.expires <= now) {
				reservations.remove(r);
				release(r.patron.branch, r.title);
			}
		}
	}

	public Title title(String id) {
		Title t = id == null ? null : titles.get(id);
		if (t == null) {
			throw new Fault(NOT_FOUND, "The title " + id + " was not found.");
		}
		return t;
	}

	/** The patron's loan of the title, or null. */
	public Loan loan(Patron p, Title t) {
		for (Loan l : loans) {
			if (l.patron == p && l.title == t) {
				return l;
			}
		}
		return null;
	}

	/** The active loan with this checkout id, or null (for the audio service). */
	public Loan loanByCheckout(String checkoutId) {
		for (Loan l : loans) {
			if (l.checkoutId.equals(checkoutId)) {
				return l;
			}
		}
		return null;
	}

	Reservation reservation(Patron p, Title t) {
		for (Reservation r : reservations) {
			if (r.patron == p && r.title == t) {
				return r;
			}
		}
		return null;
	}

	/** The holds on this title at this library, in queue order. */
	List<Hold> queue(Branch b, Title t) {
		List<Hold> q = new ArrayList<Hold>();
		for (Hold h : holds) {
			if (h.patron.branch == b && h.title == t) {
				q.add(h);
			}
		}
		return q;
	}

	int queuePosition(Patron p, Title t) {
		List<Hold> q = queue(p.branch, t);
		for (int i = 0; i < q.size(); i++) {
			if (q.get(i).patron == p) {
				return i;
			}
		}
		return -1;
	}

	/** Copies of the title at this library that are neither on loan nor kept for a patron. */
	int free(Branch b, Title t) {
		int free = t.copies;
		for (Loan l : loans) {
			free -= l.patron.branch == b && l.title == t ? 1 : 0;
		}
		for (Reservation r : reservations) {
			free -= r.patron.branch == b && r.title == t ? 1 : 0;
		}
		return free;
	}

	/** The patron's relation to the title. */
	public String status(Patron p, Title t) {
		if (loan(p, t) != null) {
			return LOAN;
		} else if (reservation(p, t) != null) {
			return RESERVATION;
		} else if (queuePosition(p, t) >= 0) {
			return HOLD;
		} else if (t.copies == 0) {
			return p.wishes.contains(t.id) ? WISH : CAN_WISH;
		}
		return free(p.branch, t) > 0 ? CAN_LOAN : CAN_HOLD;
	}

	/** When the hold at this queue position can expect a copy: copies come back as loans end. */
	long availableAt(Branch b, Title t, int position) {
		List<Long> releases = new ArrayList<Long>();
		for (Loan l : loans) {
			if (l.patron.branch == b && l.title == t) {
				releases.add(l.dueDate);
			}
		}
		for (Reservation r : reservations) {
			if (r.patron.branch == b && r.title == t) {
				releases.add(r.expires);
			}
		}
		if (releases.isEmpty()) {
			return now();
		}
		Collections.sort(releases);
		return releases.get(position % releases.size()) + position / releases.size() * b.loanDays * DAY;
	}

	static Fault refusal(String status) {
		if (LOAN.equals(status)) {
			return new Fault(NOT_ALLOWED, "This title is already on loan to you.");
		} else if (HOLD.equals(status)) {
			return new Fault(NOT_ALLOWED, "This title is already on hold for you.");
		} else if (CAN_WISH.equals(status) || WISH.equals(status)) {
			return new Fault(NOT_ALLOWED, "The library does not own this title.");
		} else if (CAN_HOLD.equals(status)) {
			return new Fault(NOT_ALLOWED, "No copy is free now. Place a hold instead.");
		}
		return new Fault(NOT_ALLOWED, "A copy is free now. Borrow it instead.");
	}

	Loan borrow(Patron p, Title t) {
		String status = status(p, t);
		if (!CAN_LOAN.equals(status) && !RESERVATION.equals(status)) {
			throw refusal(status);
		}
		int count = 0;
		for (Loan l : loans) {
			count += l.patron == p ? 1 : 0;
		}
		if (count >= p.branch.loanLimit) {
			throw new Fault("LOAN_LIMIT_REACHED", "You have reached your limit of " + p.branch.loanLimit + " loans.");
		}
		reservations.remove(reservation(p, t));
		Loan l = new Loan();
		l.checkoutId = String.valueOf(++sequence);
		l.patron = p;
		l.title = t;
		l.loanDate = now();
		l.dueDate = l.loanDate + p.branch.loanDays * DAY;
		loans.add(l);
		return l;
	}

	void giveBack(Patron p, Title t) {
		Loan l = loan(p, t);
		if (l == null) {
			throw new Fault(NOT_ALLOWED, "This title is not on loan to you.");
		}
		end(l, now());
	}

	private void end(Loan l, long returned) {
		loans.remove(l);
		addHistory(l.patron, l.title.id, l.loanDate, returned);
		release(l.patron.branch, l.title);
	}

	/** Keeps the history newest return first. */
	private void addHistory(Patron p, String documentId, long loaned, long returned) {
		int i = 0;
		while (i < p.historyTimes.size() && p.historyTimes.get(i)[1] > returned) {
			i++;
		}
		p.historyIds.add(i, documentId);
		p.historyTimes.add(i, new long[] {loaned, returned});
	}

	/** Gives free copies to the first holders in the queue, as reservations with a message. */
	private void release(Branch b, Title t) {
		List<Hold> q = queue(b, t);
		for (int i = 0; i < q.size() && free(b, t) > 0; i++) {
			Hold h = q.get(i);
			holds.remove(h);
			Reservation r = new Reservation();
			r.patron = h.patron;
			r.title = t;
			r.expires = now() + b.reservationDays * DAY;
			reservations.add(r);
			SimpleDateFormat f = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
			h.patron.messages.add(message("reserved-" + (++sequence), "A copy of " + t.title + " is kept for you until "
					+ f.format(r.expires) + ".", t.id, r.expires));
		}
	}

	static Message message(String id, String text, String documentId, long expires) {
		Message m = new Message();
		m.id = id;
		m.text = text;
		m.documentID = documentId;
		m.expires = expires;
		return m;
	}

	void hold(Patron p, Title t) {
		String status = status(p, t);
		if (!CAN_HOLD.equals(status)) {
			throw refusal(status);
		}
		Hold h = new Hold();
		h.patron = p;
		h.title = t;
		holds.add(h);
	}

	void unhold(Patron p, Title t) {
		int position = queuePosition(p, t);
		if (position < 0) {
			throw new Fault(NOT_ALLOWED, "This title is not on hold for you.");
		}
		holds.remove(queue(p.branch, t).get(position));
	}

	void wish(Patron p, Title t) {
		if (!CAN_WISH.equals(status(p, t))) {
			throw new Fault(NOT_ALLOWED, WISH.equals(status(p, t)) ? "This title is already on your wish list."
					: "The library owns this title.");
		}
		p.wishes.add(t.id);
	}

	void unwish(Patron p, Title t) {
		if (!p.wishes.remove(t.id)) {
			throw new Fault(NOT_ALLOWED, "This title is not on your wish list.");
		}
	}

	void vote(Patron p, Title t, int stars) {
		if (stars < 1 || stars > 5) {
			throw new Fault(ILLEGAL_ARGUMENT, "A vote is from 1 to 5 stars.");
		}
		t.votes.put(p, stars);
	}

	/** Sets the patron's properties of a title; a null value deletes the key. */
	void changeProperties(Patron p, Title t, Map<String, String> changes) {
		Map<String, String> props = p.properties.get(t.id);
		if (props == null) {
			props = new LinkedHashMap<String, String>();
			p.properties.put(t.id, props);
		}
		for (Map.Entry<String, String> e : changes.entrySet()) {
			if (e.getValue() == null) {
				props.remove(e.getKey());
			} else {
				props.put(e.getKey(), e.getValue());
			}
		}
	}

	// ------------------------------------------------------------------ what the app reads

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static Map<String, Object> date(long time) {
		return map("time", time);
	}

	static long day(String yyyyMMdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(yyyyMMdd).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The title as the patron sees it: status, dates of the patron's loan or hold, votes, properties. */
	public Map<String, Object> document(Patron p, Title t) {
		String status = status(p, t);
		Map<String, Object> a = map("65534960-94f7-4cb8-b473-d2ce34740f44", t.title,
				"20514d7d-7591-49a4-a62d-f5c02a8f5edd", t.author, "2f02429a-4102-4990-a6a4-1eb96b8a2a48", status,
				"86bd46fb-33b9-44e7-8887-c083d8f73699", t.isbn, "8af805fc-27c2-4753-af4e-24f8e680bfff", t.publisher,
				"264a88e1-62df-4291-95bd-e1c8ae3ed544", t.published.substring(0, 4),
				"d35e3b52-7973-46d3-b3b3-c06a13877ebe", t.published, "f312e645-a3c9-46a9-b7ca-fce072a1cd65",
				t.description, "a0c1acf5-49b2-4231-ab0b-28f8470a9eb7", "false", "rating",
				String.format(Locale.US, "%.1f", t.rating()));
		if (t.isAudio()) {
			long duration = 0;
			for (AudioChapter c : t.audio) {
				duration += c.duration;
			}
			a.put("1d5a57aa-4c18-402e-9dbf-0dad6db5ad2d", t.narrator);
			a.put("ac225e8c-acdd-4979-b4e3-c3cfd22ccf51", duration);
		} else {
			a.put("5f254a1a-4c36-4dbf-9afe-6ae6b1f53466", (long) t.epub.length);
		}
		if (LOAN.equals(status)) {
			a.put("0bc56cdc-1bee-4b0d-a4a5-00b79831a1ed", String.valueOf(loan(p, t).dueDate));
		} else if (HOLD.equals(status) || CAN_HOLD.equals(status)) {
			int position = HOLD.equals(status) ? queuePosition(p, t) : queue(p.branch, t).size();
			a.put("07f7cccc-e263-4cef-a3d3-0226733082b8", String.valueOf(availableAt(p.branch, t, position)));
		}
		Map<String, String> props = p.properties.get(t.id);
		Map<String, Object> personal = map("favorite", p.favorites.contains(t.id) ? 1 : 0);
		if (t.votes.containsKey(p)) {
			personal.put("stars", t.votes.get(p));
		}
		return map("documentID", t.id, "documentMasterID", "master-" + t.id, "displayName", t.title, "format",
				map("name", t.format), "languageCode", "en", "creationTime", (double) day(t.added), "hasThumbnail", true,
				"contentCategoryIDs", t.categories, "cumulativeVotes", map("stars", Math.round(t.rating())),
				"numberOfVotes", t.voteCount(), "personalVotes", personal, "userProperties",
				props == null ? map() : props, "attributes", a);
	}

	List<Map<String, Object>> documents(Patron p, Collection<Title> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Title t : list) {
			out.add(document(p, t));
		}
		return out;
	}

	/** Whether the title shows under these search sources (formats, and "available now"). */
	boolean visible(Patron p, Title t, Collection<?> sources) {
		if (t.isAudio() && !p.branch.audio) {
			return false;
		}
		if (sources == null) {
			return true;
		}
		if (!sources.contains(t.isAudio() ? AUDIO : EBOOK)) {
			return false;
		}
		String status = status(p, t);
		return !sources.contains(AVAILABLE) || LOAN.equals(status) || CAN_LOAN.equals(status)
				|| RESERVATION.equals(status);
	}

	List<Title> catalogue(Patron p, Collection<?> sources) {
		List<Title> out = new ArrayList<Title>();
		for (Title t : titles.values()) {
			if (visible(p, t, sources)) {
				out.add(t);
			}
		}
		return out;
	}

	/** Sorts by the app's sort keys; null keeps the order; invert reverses. */
	static List<Title> sort(List<Title> list, String sort, boolean invert) {
		Comparator<Title> order = null;
		if ("TITLE".equals(sort)) {
			order = (a, b) -> a.title.compareToIgnoreCase(b.title);
		} else if ("AUTHOR".equals(sort)) {
			order = (a, b) -> a.author.equalsIgnoreCase(b.author) ? a.title.compareToIgnoreCase(b.title)
					: a.author.compareToIgnoreCase(b.author);
		} else if ("PUBLICATION_DATE".equals(sort)) {
			order = (a, b) -> a.published.compareTo(b.published);
		} else if ("creationDate".equals(sort)) {
			order = (a, b) -> a.added.compareTo(b.added);
		} else if ("rating".equals(sort)) {
			order = (a, b) -> Double.compare(a.rating(), b.rating());
		} else if (sort != null) {
			throw new Fault(ILLEGAL_ARGUMENT, "Unknown sort field: " + sort);
		}
		List<Title> out = new ArrayList<Title>(list);
		if (order != null) {
			Collections.sort(out, order);
		}
		if (invert) {
			Collections.reverse(out);
		}
		return out;
	}

	/** One page; a negative size means all from start. */
	static <T> List<T> page(List<T> list, int start, int size) {
		int from = Math.max(0, Math.min(start, list.size()));
		int to = size < 0 ? list.size() : (int) Math.min((long) from + size, list.size());
		return new ArrayList<T>(list.subList(from, to));
	}

	/** The shelf's titles at the patron's library, in the shelf's own order. */
	List<Title> shelf(Patron p, String presentationId) {
		for (JsonNode s : seed.path("presentations")) {
			if (s.path("presentationID").asText().equals(presentationId)) {
				List<Title> list = new ArrayList<Title>();
				if (s.has("documents")) {
					for (JsonNode id : s.path("documents")) {
						list.add(title(id.asText()));
					}
				} else {
					for (Title t : titles.values()) {
						if (!s.has("format") || t.format.equalsIgnoreCase(s.path("format").asText())) {
							list.add(t);
						}
					}
				}
				List<Title> visible = new ArrayList<Title>();
				for (Title t : sort(list, text(s, "sort"), s.path("invert").asBoolean())) {
					if (visible(p, t, null) && t.copies > 0) {
						visible.add(t);
					}
				}
				return page(visible, 0, s.path("limit").asInt(-1));
			}
		}
		throw new Fault(NOT_FOUND, "The shelf " + presentationId + " was not found.");
	}

	/** The library's shelves that hold a title. */
	List<Map<String, Object>> presentations(Patron p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (JsonNode s : seed.path("presentations")) {
			String id = s.path("presentationID").asText();
			int size = shelf(p, id).size();
			if (size > 0) {
				out.add(map("presentationID", id, "displayName", s.path("displayName").asText(), "size", size));
			}
		}
		return out;
	}

	JsonNode category(String id) {
		for (JsonNode c : seed.path("categories")) {
			if (c.path("ID").asText().equals(id)) {
				return c;
			}
		}
		throw new Fault(NOT_FOUND, "The category " + id + " was not found.");
	}

	List<String> children(String id) {
		List<String> out = new ArrayList<String>();
		for (JsonNode c : seed.path("categories")) {
			if (id.equals(text(c, "parent"))) {
				out.add(c.path("ID").asText());
			}
		}
		return out;
	}

	/** The visible titles filed under the category, or also under its subcategories. */
	List<Title> inCategory(Patron p, String id, boolean deep, Collection<?> sources) {
		List<String> ids = new ArrayList<String>(Collections.singleton(id));
		for (int i = 0; deep && i < ids.size(); i++) {
			ids.addAll(children(ids.get(i)));
		}
		List<Title> out = new ArrayList<Title>();
		for (Title t : catalogue(p, sources)) {
			if (!Collections.disjoint(t.categories, ids)) {
				out.add(t);
			}
		}
		return out;
	}

	/** Categories holding at least min visible titles, as the category lists read them. */
	List<Map<String, Object>> categories(Patron p, List<String> ids, int min, Collection<?> sources) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			int size = inCategory(p, id, true, sources).size();
			if (size >= min) {
				int number = 1;
				while (!seed.path("categories").path(number - 1).path("ID").asText().equals(id)) {
					number++;
				}
				out.add(map("ID", id, "id", number, "name", category(id).path("name").asText(), "size", size,
						"childrenIDs", children(id)));
			}
		}
		return out;
	}

	List<String> roots() {
		List<String> out = new ArrayList<String>();
		for (JsonNode c : seed.path("categories")) {
			if (text(c, "parent") == null) {
				out.add(c.path("ID").asText());
			}
		}
		return out;
	}

	List<Map<String, Object>> featured() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (JsonNode f : seed.path("featuredCategories")) {
			String id = f.path("ID").asText();
			out.add(map("ID", id, "name", category(id).path("name").asText(), "parentID", text(f, "parentID"),
					"childrenIDs", children(id)));
		}
		return out;
	}

	/** Titles of the same author first, then of a shared category; not the title itself. */
	List<Title> related(Patron p, Title of, Collection<?> sources) {
		List<Title> same = new ArrayList<Title>(), near = new ArrayList<Title>();
		for (Title t : catalogue(p, sources)) {
			if (t == of) {
				continue;
			} else if (t.author.equalsIgnoreCase(of.author)) {
				same.add(t);
			} else if (!Collections.disjoint(t.categories, of.categories)) {
				near.add(t);
			}
		}
		same.addAll(near);
		return same;
	}

	/** Every word of the query must begin a word of the title or of the author's name. */
	String search(Patron p, String query, Collection<?> sources, String sort, boolean invert) {
		String[] words = (query == null ? "" : query).toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+");
		List<Title> hits = new ArrayList<Title>();
		for (Title t : catalogue(p, sources)) {
			String text = " " + (t.title + " " + t.author).toLowerCase(Locale.US).replaceAll("[^\\p{L}\\p{N}]+", " ");
			boolean all = true;
			for (String w : words) {
				all &= text.contains(" " + w);
			}
			if (all) {
				hits.add(t);
			}
		}
		List<String> ids = new ArrayList<String>();
		for (Title t : sort(hits, sort, invert)) {
			ids.add(t.id);
		}
		String id = "s" + (++sequence);
		searches.put(id, ids);
		if (searches.size() > 200) {
			searches.remove(searches.keySet().iterator().next());
		}
		return id;
	}

	Map<String, Object> searchResults(Patron p, String searchId, int start, int size) {
		List<String> ids = searches.get(searchId);
		if (ids == null) {
			throw new Fault(NOT_FOUND, "The search has expired. Please search again.");
		}
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		for (String id : page(ids, start, size)) {
			results.add(map("searchResult", document(p, title(id))));
		}
		return map("searchID", searchId, "totalNumberOfResults", ids.size(), "availableNumberOfResults", ids.size(),
				"results", results);
	}

	Map<String, Object> loaned(Loan l) {
		return map("document", document(l.patron, l.title), "catalogDocumentID", l.title.id, "loanDate",
				date(l.loanDate), "dueDate", date(l.dueDate));
	}

	List<Map<String, Object>> loans(Patron p, Collection<?> sources) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Loan l : loans) {
			if (l.patron == p && visible(p, l.title, sources)) {
				out.add(loaned(l));
			}
		}
		return out;
	}

	List<Map<String, Object>> reserved(Patron p, Collection<?> sources) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Reservation r : reservations) {
			if (r.patron == p && visible(p, r.title, sources)) {
				out.add(map("document", document(p, r.title), "expirationDate", date(r.expires)));
			}
		}
		return out;
	}

	Map<String, Object> held(Patron p, Title t) {
		return map("document", document(p, t), "guaranteedAvailabilityDate",
				date(availableAt(p.branch, t, queuePosition(p, t))));
	}

	List<Map<String, Object>> holds(Patron p, Collection<?> sources) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Hold h : holds) {
			if (h.patron == p && visible(p, h.title, sources)) {
				out.add(held(p, h.title));
			}
		}
		return out;
	}

	/** Returned loans, newest first, returned between from and to (either may be null). */
	Map<String, Object> history(Patron p, Collection<?> sources, Long from, Long to, int start, int size) {
		List<Integer> picked = new ArrayList<Integer>();
		for (int i = 0; i < p.historyIds.size(); i++) {
			long returned = p.historyTimes.get(i)[1];
			if ((from == null || returned >= from) && (to == null || returned <= to)
					&& visible(p, title(p.historyIds.get(i)), sources)) {
				picked.add(i);
			}
		}
		Map<String, Object> documents = new LinkedHashMap<String, Object>();
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		for (int i : page(picked, start, size)) {
			String id = p.historyIds.get(i);
			documents.put(id, document(p, title(id)));
			entries.add(map("documentID", id, "loanDate", date(p.historyTimes.get(i)[0]), "returnDate",
					date(p.historyTimes.get(i)[1])));
		}
		return map("documents", documents, "entries", entries);
	}

	void deleteHistory(Patron p) {
		p.historyIds.clear();
		p.historyTimes.clear();
	}

	List<Map<String, Object>> titlesById(Patron p, Collection<String> ids, Collection<?> sources) {
		List<Title> list = new ArrayList<Title>();
		for (String id : ids) {
			if (visible(p, title(id), sources)) {
				list.add(title(id));
			}
		}
		return documents(p, list);
	}

	/** The library's notices and the patron's own, unexpired, newest first; onlyNew leaves out read ones. */
	Map<String, Object> messages(Patron p, boolean onlyNew, int start, int size) {
		List<Message> all = new ArrayList<Message>(p.messages);
		Collections.reverse(all);
		all.addAll(p.branch.messages);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Message m : all) {
			if (m.expires > now() && !(onlyNew && p.read.contains(m.id))) {
				Map<String, Object> attachments = map();
				if (titles.containsKey(m.documentID)) {
					attachments.put(m.documentID, document(p, title(m.documentID)));
				}
				out.add(map("id", m.id, "text", m.text, "properties",
						map("documentId", m.documentID, "expirationDate", p.messages.contains(m) ? m.expires : null), "objectAttachments", attachments));
			}
		}
		return map("messages", page(out, start, size));
	}

	void markRead(Patron p, Collection<String> ids) {
		p.read.addAll(ids);
	}

	Map<String, Object> user(Patron p) {
		return map("email", p.email, "emailVerified", p.verified, "settings",
				map("com.bookpac.server.user.vendorid.user", vendorUserId(p)));
	}

	/** Changes the e-mail address ("" turns the notices off); the PIN must match where the library has PINs. */
	void changeUser(Patron p, String pin, String email) {
		if (p.branch.pin && (pin == null || !pin.equals(p.pin))) {
			throw new Fault(NOT_ALLOWED, "The PIN is not valid for this library card.");
		}
		if (email != null && !email.equals(p.email)) {
			if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fault(ILLEGAL_ARGUMENT, "The e-mail address is not valid.");
			}
			p.email = email;
			p.verified = false;
		}
	}

	/** The library whose sign-up page has this name (its urlName, or its id as the app's link gives it). */
	Branch branchByUrlName(String name) {
		for (Branch b : branches.values()) {
			if (b.urlName.equals(name) || b.id.equals(name)) {
				return b;
			}
		}
		return null;
	}

	/** A card holder signed up on the library's web page: the card after its highest one, and a new PIN where it asks for one. */
	Patron register(Branch b, String email) {
		long highest = 0;
		for (Patron p : patrons.values()) {
			if (p.branch == b && p.card.matches("\\d{1,18}")) {
				highest = Math.max(highest, Long.parseLong(p.card));
			}
		}
		Patron p = new Patron();
		p.branch = b;
		p.card = String.valueOf(highest + 1);
		p.pin = b.pin ? String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000)) : null;
		p.email = email;
		patrons.put(key(b.id, p.card), p);
		return p;
	}

	/** Stands in for the mail round trip: the address counts as confirmed once verification is asked for. */
	void verifyEmail(Patron p) {
		if (p.email == null || p.email.isEmpty()) {
			throw new Fault(NOT_ALLOWED, "There is no e-mail address to verify.");
		}
		p.verified = true;
	}

	Map<String, Object> branch(Branch b, String base) {
		List<String> sources = new ArrayList<String>(Collections.singletonList(EBOOK));
		if (b.audio) {
			sources.add(AUDIO);
		}
		return map("name", b.name, "urlName", b.urlName, "url", base + "/library/" + b.urlName, "supportUrl",
				base + "/library/" + b.urlName + "/support", "supportEmail", b.supportEmail, "hasImage", b.hasImage,
				"patronPin", b.pin, "supportsLoanHistory", b.history, "twitterFeedID",
				b.twitter == null ? null : b.twitter.path("screenName").asText(), "address", map("city", b.city),
				"attributes", map("showBarcodeEnabled", b.barcode, "patronRegistrationEnabled", b.registration != null,
						"patronRegistrationMessage", b.registration, "LIBRARY_PATRON_REGISTRATION_URL", base + "/register"), "maxLoanTime",
				map("value", b.loanDays, "unit", "DAY"), "searchSources", map("searchArea", map("sources", sources)));
	}
}
