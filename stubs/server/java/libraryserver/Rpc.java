// Stands in for the library web service's JSON-RPC endpoint (POST /json/rpc): the methods the app calls, answered from Library's state.
package libraryserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import libraryserver.Library.Branch;
import libraryserver.Library.Fault;
import libraryserver.Library.Patron;
import libraryserver.Library.Title;

/**
 * Reads {"method":"Service.method","params":[...]} and answers {"result":...} or
 * {"error":{"msg":...,"reaktorErrorCode":...}}, always as HTTP 200 (see LibraryServer).
 * Parameters are positional, as the app sends them; the token, where there is one, comes first.
 */
class Rpc {

	private final Library library;
	private final ObjectMapper mapper = new ObjectMapper();

	Rpc(Library library) {
		this.library = library;
	}

	/** The answer to one call; base is the server's own https://host:port. */
	String answer(String body, String base) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		try {
			JsonNode request = mapper.readTree(body);
			if (request.has("id")) {
				reply.put("id", request.get("id"));
			}
			synchronized (library) {
				library.tick();
				reply.put("result", call(request.path("method").asText(), request.path("params"), base));
			}
		} catch (Fault f) {
			reply.remove("result");
			reply.put("error", Library.map("msg", f.getMessage(), "reaktorErrorCode", f.code));
		} catch (IOException | RuntimeException e) {
			reply.remove("result");
			reply.put("error", Library.map("msg", "The request could not be read: " + e, "reaktorErrorCode",
					Library.ILLEGAL_ARGUMENT));
		}
		return mapper.writeValueAsString(reply);
	}

	private Object call(String method, JsonNode p, String base) {
		Library l = library;
		switch (method) {
		case "WSReaktorMgmt.getCompany":
			if (!l.seed.path("company").asText().equals(text(p, 0))) {
				throw new Fault(Library.NOT_FOUND, "Unknown company: " + text(p, 0));
			}
			return Library.map("natures", l.seed.path("natures"));
		case "WSAuth.authenticateAnonymousUser":
			return Library.map("token", l.anonymousToken(text(p, 0)));
		case "WSLibraryMgmt.getStates": {
			String nature = l.nature(text(p, 0));
			List<Object> states = new ArrayList<Object>();
			for (JsonNode s : l.seed.path("states")) {
				if (s.path("nature").asText().equals(nature)) {
					states.add(Library.map("abbreviation", s.path("abbreviation").asText(), "name", s.path("name").asText()));
				}
			}
			return states;
		}
		case "WSLibraryMgmt.getLibraryBranchesByState": {
			String nature = l.nature(text(p, 0));
			List<Object> list = new ArrayList<Object>();
			for (Branch b : l.branches.values()) {
				if (b.nature.equals(nature) && b.state.equals(text(p, 1))) {
					list.add(Library.map("libraryID", b.id, "name", b.name));
				}
			}
			return list;
		}
		case "WSLibraryMgmt.getLibraryByID": {
			if (text(p, 0) != null) {
				l.nature(text(p, 0));
			}
			Branch b = l.branches.get(text(p, 1));
			if (b == null) {
				throw new Fault(Library.NOT_FOUND, "The library " + text(p, 1) + " was not found.");
			}
			return l.branch(b, base);
		}
		case "WSAuth3m.authenticatePatron":
			return l.authenticate(text(p, 0), text(p, 1), text(p, 2), text(p, 3));
		case "WSMessagingMgmt3m.getMigrationInfo": {
			Branch b = l.branches.containsKey(text(p, 0)) ? l.branches.get(text(p, 0)) : l.patron(text(p, 0)).branch;
			return Library.map("migrateFlag", b.storeUrl != null, "storeUrl", b.storeUrl);
		}
		default:
			return patronCall(method, l.patron(text(p, 0)), p);
		}
	}

	/** The calls made with a patron's session token. */
	private Object patronCall(String method, Patron u, JsonNode p) {
		Library l = library;
		switch (method) {
		case "WSUserMgmt.getUser":
			return l.user(u);
		case "WSUserMgmt.changeUserParameters":
			l.changeUser(u, text(p, 1), text(p, 5));
			return null;
		case "WSUserMgmt.requestEmailVerification":
			l.verifyEmail(u);
			return null;
		case "WSFeaturedContentMgmt3m.getLibraryContentPresentations":
			return Library.page(l.presentations(u), number(p, 2), number(p, 3));
		case "WSFeaturedContentMgmt.getContentPresentationDocuments": {
			List<Title> shelf = new ArrayList<Title>();
			for (Title t : l.shelf(u, text(p, 2))) {
				if (l.visible(u, t, texts(p, 3))) {
					shelf.add(t);
				}
			}
			return l.documents(u, Library.page(Library.sort(shelf, text(p, 6), flag(p, 7)), number(p, 4), number(p, 5)));
		}
		case "WSContentCategoryMgmt.getCatalogContentCategoryRootsBySearchSource":
			return l.categories(u, l.roots(), 1, texts(p, 2));
		case "WSContentCategoryMgmt.getFeaturedCategories":
			return l.featured();
		case "WSContentCategoryMgmt.getChildrenBySearchSource":
			l.category(text(p, 1));
			return Library.page(l.categories(u, l.children(text(p, 1)), number(p, 2), texts(p, 3)), number(p, 4),
					number(p, 5));
		case "WSDocMgmt.getDocumentsInContentCategoryBySearchSource":
			l.category(text(p, 1));
			return l.documents(u, Library.page(Library.sort(l.inCategory(u, text(p, 1), flag(p, 2), texts(p, 4)),
					text(p, 5), flag(p, 6)), number(p, 7), number(p, 8)));
		case "WSDocMgmt.getDocument":
			return l.document(u, l.title(text(p, 1)));
		case "WSDocMgmt.getDocumentsRelatedToDocument":
			return l.documents(u, Library.page(l.related(u, l.title(text(p, 1)), texts(p, 2)), number(p, 3), number(p, 4)));
		case "WSDocMgmt.changeDocumentUserProperties": {
			Map<String, String> changes = new LinkedHashMap<String, String>();
			for (Iterator<Map.Entry<String, JsonNode>> i = p.path(3).getFields(); i.hasNext(); ) {
				Map.Entry<String, JsonNode> e = i.next();
				changes.put(e.getKey(), e.getValue().isNull() ? null : e.getValue().asText());
			}
			l.changeProperties(u, l.title(text(p, 1)), changes);
			return null;
		}
		case "WSDiscussionMgmt.postVoteForDocument":
			l.vote(u, l.title(text(p, 1)), p.path(2).path("stars").asInt());
			return null;
		case "WSDocLoaningMgmt.loanDocument":
			return l.loaned(l.borrow(u, l.title(text(p, 1))));
		case "WSDocLoaningMgmt.returnLoanedDocument":
			l.giveBack(u, l.title(text(p, 1)));
			return null;
		case "WSDocLoaningMgmt.addDocumentToHoldQueue":
			l.hold(u, l.title(text(p, 1)));
			return l.held(u, l.title(text(p, 1)));
		case "WSDocLoaningMgmt.removeDocumentFromHoldQueue":
			l.unhold(u, l.title(text(p, 1)));
			return null;
		case "WSDocMgmt3m.addDocumentToWishList":
			l.wish(u, l.title(text(p, 1)));
			return Library.map("document", l.document(u, l.title(text(p, 1))));
		case "WSDocMgmt3m.removeDocumentFromWishList":
			l.unwish(u, l.title(text(p, 1)));
			return null;
		case "WSDocMgmt3m.getWishList":
			return l.titlesById(u, u.wishes, texts(p, 1));
		case "WSFavoriteMgmt.getFavorites":
			return l.titlesById(u, u.favorites, null);
		case "WSFavoriteMgmt.addFavorites":
			for (String id : texts(p, 1)) {
				u.favorites.add(l.title(id).id);
			}
			return null;
		case "WSFavoriteMgmt.removeFavorites":
			u.favorites.removeAll(texts(p, 1));
			return null;
		case "WSDocLoaningMgmt.getLoanedDocuments":
			return l.loans(u, texts(p, 1));
		case "WSDocLoaningMgmt.getReservedDocuments":
			return l.reserved(u, texts(p, 1));
		case "WSDocLoaningMgmt.getDocumentsInHoldQueue":
			return l.holds(u, texts(p, 1));
		case "WSDocLoaningMgmt.getLoanHistory":
			return l.history(u, texts(p, 1), time(p, 2), time(p, 3), number(p, 4), number(p, 5));
		case "WSDocLoaningMgmt.deleteLoanHistory":
			l.deleteHistory(u);
			return null;
		case "WSMessagingMgmt.getMessages":
			return l.messages(u, flag(p, 1), number(p, 3), number(p, 4));
		case "WSMessagingMgmt.markMessageRead":
			l.markRead(u, texts(p, 1));
			return null;
		case "WSSearchDocument.createBlockingSearch":
			return l.searchResults(u, l.search(u, text(p, 1), texts(p, 2), text(p, 5), flag(p, 6)), 0,
					Math.max(number(p, 3), 10));
		case "WSSearchDocument.getResultsBySearchID":
			return l.searchResults(u, text(p, 1), number(p, 2), number(p, 3));
		default:
			throw new Fault(Library.ILLEGAL_ARGUMENT, "Unknown method: " + method);
		}
	}

	private static String text(JsonNode p, int i) {
		JsonNode v = p.path(i);
		return v.isMissingNode() || v.isNull() ? null : v.asText();
	}

	/** A number, sent as a number or as a string; -1 when absent. */
	private static int number(JsonNode p, int i) {
		JsonNode v = p.path(i);
		return v.isNumber() ? v.asInt() : v.isTextual() ? Integer.parseInt(v.asText().trim()) : -1;
	}

	private static boolean flag(JsonNode p, int i) {
		return p.path(i).isBoolean() ? p.path(i).asBoolean() : "true".equalsIgnoreCase(p.path(i).asText());
	}

	/** A list of strings, or null when absent. */
	private static List<String> texts(JsonNode p, int i) {
		if (!p.path(i).isArray()) {
			return null;
		}
		List<String> out = new ArrayList<String>();
		for (JsonNode v : p.path(i)) {
			out.add(v.asText());
		}
		return out;
	}

	/** A date sent as {"time": ms} or as ms, or null. */
	private static Long time(JsonNode p, int i) {
		JsonNode v = p.path(i).has("time") ? p.path(i).path("time") : p.path(i);
		return v.isNumber() ? Long.valueOf(v.asLong()) : null;
	}
}
