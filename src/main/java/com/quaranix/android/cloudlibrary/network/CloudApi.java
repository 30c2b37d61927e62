/*
 * Static gateway to a remote JSON-RPC backend and to a few Twitter REST endpoints, holding no
 * state of its own. Each backend method builds a GenericRequest from a dotted "Service.method"
 * name and a positional Object array, turns it into JSON with PojoMapper.toJson(..., false), posts
 * it to APIRequest.getRPCURL() and returns the reply parsed into the class passed last. The server
 * reads parameters by position, so reordering, adding or dropping an array element, including an
 * explicit null, changes what the remote method receives. Shared inputs come from Prefs at call
 * time: the search-source lists, the user library hash, the Twitter base URL and the Twitter
 * bearer token. Every failure surfaces as a thrown Exception, because no method catches anything.
 */
package com.quaranix.android.cloudlibrary.network;

import android.util.Base64;

import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.request.BlockingSearchRequest;
import com.utility.android.base.datacontract.request.ChangeUserSettingsEmailRequest;
import com.utility.android.base.datacontract.request.GenericRequest;
import com.utility.android.base.datacontract.request.GetLoanHistoryTime;
import com.utility.android.base.datacontract.request.StarsRequest;
import com.utility.android.base.datacontract.response.AuthenticateAnonymousUserResponse;
import com.utility.android.base.datacontract.response.AuthenticatePatronResponse;
import com.utility.android.base.datacontract.response.BlockingSearchResponse;
import com.utility.android.base.datacontract.response.ChangeDocumentUserPropertiesResponse;
import com.utility.android.base.datacontract.response.ChangeUserParametersResponse;
import com.utility.android.base.datacontract.response.ChangeUserSettingsWithValidationResponse;
import com.utility.android.base.datacontract.response.EmailChangeResponse;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.datacontract.response.GetActiveContentPresentationResponse;
import com.utility.android.base.datacontract.response.GetBooksOfInterestDocumentsResponse;
import com.utility.android.base.datacontract.response.GetCatalogContentCategoryRootsBySearchSourceResponse;
import com.utility.android.base.datacontract.response.GetChildrenBySearchSourceResponse;
import com.utility.android.base.datacontract.response.GetCompanyResponse;
import com.utility.android.base.datacontract.response.GetContentPresentationDocumentsResponse;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.datacontract.response.GetDocumentsInContentCategoryBySearchSourceResponse;
import com.utility.android.base.datacontract.response.GetDocumentsInHoldQueueResponse;
import com.utility.android.base.datacontract.response.GetDocumentsRelatedResponse;
import com.utility.android.base.datacontract.response.GetFeaturedCategoriesResponse;
import com.utility.android.base.datacontract.response.GetLibraryByBranchStateResponse;
import com.utility.android.base.datacontract.response.GetLibraryByIdResponse;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.response.GetLocationsResponse;
import com.utility.android.base.datacontract.response.GetMessagesResponse;
import com.utility.android.base.datacontract.response.GetMigrateInformationResponse;
import com.utility.android.base.datacontract.response.GetReservedDocumentsResponse;
import com.utility.android.base.datacontract.response.GetTwitterBearerTokenResponse;
import com.utility.android.base.datacontract.response.GetTwitterTimelineResponse;
import com.utility.android.base.datacontract.response.GetTwitterUserResponse;
import com.utility.android.base.datacontract.response.GetUserResponse;
import com.utility.android.base.datacontract.response.GetUserSettingResponse;
import com.utility.android.base.datacontract.response.GetValidationBasketResponse;
import com.utility.android.base.datacontract.response.GetWishListResponse;
import com.utility.android.base.datacontract.response.HoldDocumentResponse;
import com.utility.android.base.datacontract.response.LoanDocumentResponse;
import com.utility.android.base.datacontract.response.LoanHistoryResponse;
import com.utility.android.base.datacontract.response.WishDocumentResponse;
import com.utility.android.base.network.APIRequest;
import com.utility.android.base.network.PojoMapper;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CloudApi class provides an easy way to make calls the cloud api.
 *
 */
public class CloudApi
{
    /**
     * Only getCompany sends this value. The other company-scoped calls (getStates,
     * authenticateAnonUser, getLibraryByBranchState, authenticatePatron) take the company name as
     * an argument, so changing this constant affects getCompany alone.
     */
    private static final String COMPANY_NAME = "3m";
    /**
     * Used only as the second parameter of getValidationBasket. No other request in this class
     * sends a platform value.
     */
    private static final String PLATFORM = "android";

    // **********************************************
    // ************* PUBLIC APIS *******************
    // **********************************************

    /*****
     * the migrationInfo API service
     *
     * @throws Exception the exception
     */
    public static GetMigrateInformationResponse getMigrationInformation(String libId) throws Exception
    {
        // One of the few calls built without a session token: the array holds only the library id,
        // so its length and order must stay as they are for the remote method.
        String json = PojoMapper.toJson(new GenericRequest("WSMessagingMgmt3m.getMigrationInfo", new Object[]{libId}),
                false);
        // This is the plain overload with no cache flag. The two nulls leave the extra arguments
        // empty; getTwitterBearerToken shows that the third slot is the header map. Any exception
        // from the request or the parsing passes straight to the caller.
        GetMigrateInformationResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetMigrateInformationResponse.class);
        return response;
    }
    
    /**
     * The getCompany api call
     *
     * @return GetCompanyResponse
     * @throws Exception the exception
     */
    public static GetCompanyResponse getCompany() throws Exception
    {
        // Takes no arguments and sends the COMPANY_NAME constant as the only parameter, so every
        // call sends the same request body.
        String json = PojoMapper.toJson(new GenericRequest("WSReaktorMgmt.getCompany", new Object[]{COMPANY_NAME}),
                false);
        GetCompanyResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetCompanyResponse.class);
        return response;
    }

    /**
     * The getStates API call.
     *
     * @return GetLocationsResponse
     * @throws Exception the exception
     */
    public static GetLocationsResponse getStates(String companyName) throws Exception
    {
        // The caller supplies the company name here, unlike getCompany. A null name still produces
        // a one-element array holding null.
        String json = PojoMapper.toJson(new GenericRequest("WSLibraryMgmt.getStates", new Object[]{companyName}),
                false);
        GetLocationsResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetLocationsResponse.class);
        return response;
    }

    /**
     * The event create anonymous user api call.
     *
     * @return AuthenticateAnonymousUserResponse
     * @throws Exception the exception
     */
    public static AuthenticateAnonymousUserResponse authenticateAnonUser(String companyName) throws Exception
    {
        // Sends the company name as the single parameter. The AuthenticateAnonymousUserResponse is
        // returned unchanged; nothing from it is stored in Prefs by this class.
        String json = PojoMapper.toJson(new GenericRequest("WSAuth.authenticateAnonymousUser",
                new Object[]{companyName}), false);
        AuthenticateAnonymousUserResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, AuthenticateAnonymousUserResponse.class);
        return response;
    }

    /**
     * The getLibraryByBranchState api call.
     *
     * @return GetLibraryByBranchStateResponse
     * @throws Exception the exception
     */
    public static GetLibraryByBranchStateResponse getLibraryByBranchState(String companyName, String state) throws
            Exception
    {
        // Order is company name, then state. Swapping them would still send valid JSON but would
        // query the wrong values.
        String json = PojoMapper.toJson(new GenericRequest("WSLibraryMgmt.getLibraryBranchesByState",
                new Object[]{companyName, state}), false);
        GetLibraryByBranchStateResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetLibraryByBranchStateResponse.class);
        return response;
    }


    /**
     * the authenticatePatron API service
     *
     * @throws Exception the exception
     */
    public static AuthenticatePatronResponse authenticatePatron(String companyName, String libraryCardNumber, String
            password, String libraryId, boolean rememberLogin) throws Exception
    {
        // rememberLogin goes out as the string "true" or "false" via String.valueOf, not as a JSON
        // boolean. Other calls such as getMessageResult send raw booleans, so keep this conversion
        // where it is. The five slots are company, card number, password, library id and the flag.
        String json = PojoMapper.toJson(new GenericRequest("WSAuth3m.authenticatePatron",
                        new Object[]{companyName, libraryCardNumber, password, libraryId, String.valueOf(rememberLogin)}),
                false);
        AuthenticatePatronResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                AuthenticatePatronResponse.class);
        return response;
    }

    /**
     * The getUser api call.
     *
     * @return GetUserResponse
     * @throws Exception the exception
     */
    public static GetUserResponse getUser(String token) throws Exception
    {
        // Token-only request with the plain, uncached post overload.
        String json = PojoMapper.toJson(new GenericRequest("WSUserMgmt.getUser", new Object[]{token}), false);
        GetUserResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetUserResponse.class);
        return response;
    }

    /**
     * The getUserSettings api call.
     *
     * @return GetUserSettingResponse
     * @throws Exception the exception
     */
    public static GetUserSettingResponse getUserSettings(String token) throws Exception
    {
        // Same shape as getUser; only the remote method name and the response class differ.
        String json = PojoMapper.toJson(new GenericRequest("WSUserMgmt.getUserSettings", new Object[]{token}), false);
        GetUserSettingResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetUserSettingResponse.class);
        return response;
    }

    /**
     * The getValidationBasket api call.
     *
     * @return GetValidationBasketResponse
     * @throws Exception the exception
     */
    public static GetValidationBasketResponse getValidationBasket(String token) throws Exception
    {
        // The token is followed by the PLATFORM constant, so every call sends the same platform
        // value with whatever token is given.
        String json = PojoMapper.toJson(new GenericRequest("WSShopMgmt.getValidationBasket",
                new Object[]{token, PLATFORM}), false);
        GetValidationBasketResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetValidationBasketResponse.class);
        return response;
    }

    /**
     * The getActiveContentPresentations api call.
     *
     * @return GetActiveContentPresentationResponse
     * @throws Exception the exception
     */
    public static GetActiveContentPresentationResponse getActiveContentPresentations(String token, String libraryID,
            boolean mustCommitCacheImmediate) throws Exception
    {
        // fetch the first 500 presentations in one page
        int start = 0;
        // start and limit go into the third and fourth slots. Because this method never asks for a
        // second page, any presentation past index 499 is never requested here.
        int limit = 500;
        String json = PojoMapper.toJson(
                new GenericRequest("WSFeaturedContentMgmt3m.getLibraryContentPresentations",
                        new Object[]{token, libraryID, start, limit}), false);

        // The only call that uses the overload taking an extra boolean after the cache name. It
        // forwards mustCommitCacheImmediate unchanged and uses the key
        // "ACTIVE_PRESENTATION_CACHE", which no other method in this class shares.
        GetActiveContentPresentationResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, true, "ACTIVE_PRESENTATION_CACHE", mustCommitCacheImmediate,
                GetActiveContentPresentationResponse.class);
        return response;
    }

    /**
     * The getContentPresentationDocuments api call.
     *
     * @return GetContentPresentationDocumentsResponse
     * @throws Exception the exception
     */
    public static GetContentPresentationDocumentsResponse getContentPresentationDocuments(String token,
            String libraryId, String presentationId, int startIndex, int maxReturned, String sort, boolean sortInverted)
            throws Exception
    {

        // Builds the scope by plain concatenation: libraryId "42" gives "libraryID:42". A null
        // libraryId gives "libraryID:null", not an exception.
        String scopeID = "libraryID:" + libraryId;

        // Unlike the category and search calls, every number and boolean here is turned into a
        // string. For example, startIndex 20, maxReturned 10 and sortInverted false are sent as
        // "20", "10" and "false". The content-type list sits fourth and is read from Prefs on
        // every call.
        Object[] paramList = new Object[]{
                token, scopeID, presentationId, Prefs.getContentTypeSearchSources(), String.valueOf(startIndex),
                String.valueOf(maxReturned), sort, String.valueOf(sortInverted)
        };

        String json = PojoMapper.toJson(new GenericRequest(
                "WSFeaturedContentMgmt.getContentPresentationDocuments", paramList), false);

        // Uses the cached overload with key "PRESENTATION_CACHE", the same key that
        // getDocumentsInContentCategoryBySearchSource passes.
        GetContentPresentationDocumentsResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null,
                null, json, true, "PRESENTATION_CACHE", GetContentPresentationDocumentsResponse.class);

        return response;
    }

    /**
     * The getCatalogContentCategoryRootsBySearchSource api call.
     *
     * @return GetCatalogContentCategoryRootsBySearchSourceResponse
     * @throws Exception the exception
     */
    public static GetCatalogContentCategoryRootsBySearchSourceResponse getCategoryRootsBySearchSource(String token)
            throws Exception
    {
        // Catalog browsing and search use the content-type list. The loan, wish-list, hold and
        // reservation calls use getDefaultTypeSearchSources instead.
        List<String> contentTypes = Prefs.getContentTypeSearchSources();
        // Sent as an integer in the second slot, between the token and the content-type list.
        int depth = 1;
        String json = PojoMapper.toJson(new GenericRequest(
                "WSContentCategoryMgmt.getCatalogContentCategoryRootsBySearchSource", new Object[]{
                token, depth, contentTypes
        }), false);

        // Uses the cached overload with key "CATEGORIES_CACHE". getChildrenBySearchSource and
        // getFeaturedCategories pass the same key.
        GetCatalogContentCategoryRootsBySearchSourceResponse response = APIRequest.makePostRequest(
                APIRequest.getRPCURL(), null, null, json, true, "CATEGORIES_CACHE",
                GetCatalogContentCategoryRootsBySearchSourceResponse.class);
        return response;
    }

    /**
     * The getDocumentsInContentCategoryBySearchSource api call.
     *
     * @return GetDocumentsInContentCategoryBySearchSourceResponse
     * @throws Exception the exception
     */
    public static GetDocumentsInContentCategoryBySearchSourceResponse getDocumentsInContentCategoryBySearchSource(
            String token, String categoryID, boolean includeSubCategories, String search, String
            sortBy,
            boolean sortInverted, int startNumber, int pageSize) throws Exception
    {
        // Read at call time, so a change to the stored search sources applies to the next request
        // without any reset here.
        List<String> contentTypes = Prefs.getContentTypeSearchSources();

        // Nine positional slots. The content-type list sits between the search text and sortBy.
        // The booleans and ints go in unconverted, unlike the stringified values in
        // getContentPresentationDocuments.
        String json = PojoMapper.toJson(new GenericRequest(
                "WSDocMgmt.getDocumentsInContentCategoryBySearchSource", new Object[]{
                token, categoryID, includeSubCategories, search, contentTypes, sortBy, sortInverted,
                startNumber, pageSize
        }), false);

        // Passes "PRESENTATION_CACHE", the same key that getContentPresentationDocuments uses.
        GetDocumentsInContentCategoryBySearchSourceResponse response = APIRequest.makePostRequest(
                APIRequest.getRPCURL(), null, null, json, true, "PRESENTATION_CACHE",
                GetDocumentsInContentCategoryBySearchSourceResponse.class);

        return response;
    }

    /**
     * The getChildrenBySearchSource api call.
     *
     * @return GetChildrenBySearchSourceResponse
     * @throws Exception the exception
     */
    public static GetChildrenBySearchSourceResponse getChildrenBySearchSource(String token, String categoryID,
            int minNumberDoc, int startNumber, int pageSize) throws Exception
    {
        // Same Prefs source as the other catalog calls.
        List<String> contentTypes = Prefs.getContentTypeSearchSources();
        // Slot order is token, category id, minimum document count, content types, start and page
        // size. The paging values come last, after the content-type list.
        String json = PojoMapper.toJson(new GenericRequest("WSContentCategoryMgmt.getChildrenBySearchSource",
                new Object[]{
                token, categoryID, minNumberDoc, contentTypes, startNumber, pageSize
        }), false);

        // Passes "CATEGORIES_CACHE", the key shared with getCategoryRootsBySearchSource and
        // getFeaturedCategories.
        GetChildrenBySearchSourceResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null,
                null, json, true, "CATEGORIES_CACHE", GetChildrenBySearchSourceResponse.class);
        return response;
    }

    /**
     * The getFeaturedCategories api call.
     *
     * @return GetFeaturedCategoriesResponse
     * @throws Exception the exception
     */
    public static GetFeaturedCategoriesResponse getFeaturedCategories(String token) throws Exception
    {
        // Token only; no content-type list is sent, unlike the other category calls.
        String json = PojoMapper.toJson(new GenericRequest("WSContentCategoryMgmt.getFeaturedCategories",
                new Object[]{token}), false);

        // Third user of the "CATEGORIES_CACHE" key in this class.
        GetFeaturedCategoriesResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                true, "CATEGORIES_CACHE", GetFeaturedCategoriesResponse.class);
        return response;
    }

    /**
     * The getLoanedDocuments api call.
     *
     * @return GetLoanedDocumentsResponse
     * @throws Exception the exception
     */
    public static GetLoanedDocumentsResponse getLoanedDocuments(String token) throws Exception
    {
        // Uses the default search-source list rather than the content-type list used by catalog
        // browsing. The same list goes to the wish-list, loan-history, hold-queue and
        // reserved-document calls.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.getLoanedDocuments",
                new Object[]{token, Prefs.getDefaultTypeSearchSources()}), false);
        // Loan lists use the uncached post overload.
        GetLoanedDocumentsResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetLoanedDocumentsResponse.class);
        return response;
    }

    /**
     * The getWishListResult api call.
     *
     * @return GetWishListResponse
     * @throws Exception the exception
     */
    public static GetWishListResponse getWishListResult(String token) throws Exception
    {
        // Same parameter shape as getLoanedDocuments, sent to a different remote method.
        String json = PojoMapper.toJson(new GenericRequest("WSDocMgmt3m.getWishList",
                new Object[]{token, Prefs.getDefaultTypeSearchSources()}), false);
        GetWishListResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetWishListResponse.class);
        return response;
    }

    /**
     * The getLoanHistory api call.
     *
     * @return LoanHistoryResponse
     * @throws Exception the exception
     */
    public static LoanHistoryResponse getLoanHistory(String token, Date from, Date to, int startNumber, int pageSize)
            throws Exception
    {
        // Same default list as the other loan and wish-list calls.
        List<String> contentTypes = Prefs.getDefaultTypeSearchSources();
        // Both bounds start as null, and a null bound is sent as null in its slot, so the array
        // always keeps six elements.
        GetLoanHistoryTime fromParam = null;
        GetLoanHistoryTime toParam = null;
        if (from != null)
        {
            // getTime gives milliseconds since the epoch. For example, a Date at one second past
            // the epoch becomes GetLoanHistoryTime(1000).
            fromParam = new GetLoanHistoryTime(from.getTime());
        }
        if (to != null)
        {
            toParam = new GetLoanHistoryTime(to.getTime());
        }
        // Slot order is token, content types, from, to, start number and page size. Passing both
        // dates as null still sends all six positions.
        GenericRequest request = new GenericRequest("WSDocLoaningMgmt.getLoanHistory",
                new Object[]{token, contentTypes, fromParam, toParam, startNumber, pageSize});
        String json = PojoMapper.toJson(request, false);

        LoanHistoryResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                LoanHistoryResponse.class);

        return response;
    }

    /**
     * The getMessages api call.
     *
     * @return GetMessagesResponse
     * @throws Exception the exception
     */
    public static GetMessagesResponse getMessageResult(String token, boolean onlyNewMessages, boolean userArchive,
            int startNumber, int pageSize) throws Exception
    {
        // Both booleans and both paging ints are sent unconverted, in the order token,
        // onlyNewMessages, userArchive, startNumber, pageSize.
        String json = PojoMapper.toJson(new GenericRequest(
                        "WSMessagingMgmt.getMessages", new Object[]{
                        token, onlyNewMessages, userArchive, startNumber, pageSize
                }
                ), false
        );

        // Uses the cached overload with key "LIBRARY_MESSAGE_CACHE", which no other method here
        // shares.
        GetMessagesResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null,
                null, json, true, "LIBRARY_MESSAGE_CACHE", GetMessagesResponse.class);
        return response;
    }

    /**
     * The getLibraryByUser api call.
     *
     * @return GetLibraryByIdResponse
     * @throws Exception the exception
     */
    public static GetLibraryByIdResponse getLibraryByUser(String token) throws Exception
    {
        // Differs from getLibraryById by sending only the token, so the remote method is told
        // which library to return by nothing but that token.
        String json = PojoMapper.toJson(new GenericRequest("WSLibraryMgmt.getLibrary", new Object[]{token}), false);
        GetLibraryByIdResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetLibraryByIdResponse.class);
        return response;
    }

    /**
     * The getLibraryById api call.
     *
     * @return GetLibraryByIdResponse
     * @throws Exception the exception
     */
    public static GetLibraryByIdResponse getLibraryById(String token, String libraryId) throws Exception
    {
        // Sends the token plus an explicit library id, both as strings.
        String json = PojoMapper.toJson(new GenericRequest("WSLibraryMgmt.getLibraryByID",
                new Object[]{token, libraryId}), false);
        GetLibraryByIdResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, GetLibraryByIdResponse.class);
        return response;
    }


    /**
     * The getDocument api call.
     *
     * @return GetDocumentResponse
     * @throws Exception the exception
     */
    public static GetDocumentResponse getDocument(String token, String documentId) throws Exception
    {
        // Single-document lookup with token and id, uncached.
        String json = PojoMapper.toJson(new GenericRequest("WSDocMgmt.getDocument",
                new Object[]{token, documentId}), false);
        GetDocumentResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GetDocumentResponse.class);
        return response;
    }

    /**
     * The getDocumentsRelated api call.
     *
     * @return GetDocumentsRelatedResponse
     * @throws Exception the exception
     */
    public static GetDocumentsRelatedResponse getDocumentsRelated(String token, String forDocumentId, int startIndex,
            int pageSize) throws Exception
    {
        // The content-type list is read from Prefs and placed third, before the paging values.
        String json = PojoMapper.toJson(new GenericRequest(
                "WSDocMgmt.getDocumentsRelatedToDocument", new Object[]{
                token, forDocumentId, Prefs.getContentTypeSearchSources(), startIndex, pageSize
        }), false);

        // Related documents use the uncached overload, unlike the category listings.
        GetDocumentsRelatedResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null,
                null, json, GetDocumentsRelatedResponse.class);

        return response;
    }

    /**
     * The loanDocument api call
     *
     * @return LoanDocumentResponse
     * @throws Exception the exception
     */
    public static LoanDocumentResponse loanDocument(String token, String documentId) throws Exception
    {
        // Token and document id, in that order. This call and the other hold, wish and return
        // calls that change a user's items all use the uncached overload.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.loanDocument",
                new Object[]{token, documentId}), false);

        LoanDocumentResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                LoanDocumentResponse.class);

        return response;
    }

    /**
     * The changeDocumentUserProperties api call
     *
     * @return ChangeDocumentUserPropertiesResponse
     * @throws Exception the exception
     */
    public static ChangeDocumentUserPropertiesResponse changeDocumentUserProperties(String token,
            String documentGUID, boolean currentDocumentProperties, Map<String, String> userProperties) throws
            Exception
    {
        // The userProperties map is placed fourth, after the boolean flag. An empty map still
        // occupies the slot.
        String json = PojoMapper.toJson(new GenericRequest("WSDocMgmt.changeDocumentUserProperties",
                new Object[]{
                token, documentGUID, currentDocumentProperties, userProperties
        }), false);

        ChangeDocumentUserPropertiesResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null,
                null, json, ChangeDocumentUserPropertiesResponse.class);

        return response;
    }

    /**
     * The postVoteForDocument api call
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse postVoteForDocument(String token, String documentID, StarsRequest stars)
            throws Exception
    {
        // The StarsRequest object is passed as-is in the third slot and serialized with the rest
        // of the array.
        String json = PojoMapper.toJson(new GenericRequest("WSDiscussionMgmt.postVoteForDocument",
                new Object[]{token, documentID, stars}), false);

        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GenericResponse.class);

        return response;
    }

    /**
     * The createBlockingSearch api call
     *
     * @return BlockingSearchResponse
     * @throws Exception the exception
     */
    public static BlockingSearchResponse createBlockingSearch(String token, String query, int minResults,
            int timeout, String sortField, boolean invertOrder, List<String> facets, List<String> aggregateFacets,
            BlockingSearchRequest blockingSearchRequest) throws Exception
    {
        // Ten positional slots. The content-type list from Prefs is inserted third, between the
        // query and minResults, so callers never pass it themselves. The BlockingSearchRequest
        // object rides last.
        String json = PojoMapper.toJson(new GenericRequest("WSSearchDocument.createBlockingSearch",
                new Object[]{
                token, query, Prefs.getContentTypeSearchSources(), minResults, timeout, sortField, invertOrder,
                facets, aggregateFacets, blockingSearchRequest
        }), false);

        BlockingSearchResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                BlockingSearchResponse.class);
        return response;
    }

    /**
     * The getResultsBySearchId api call
     *
     * @return BlockingSearchResponse
     * @throws Exception the exception
     */
    public static BlockingSearchResponse getResultsBySearchId(String token, String searchID, int startIndex,
            int pageSize) throws Exception
    {
        // Returns the same BlockingSearchResponse type as createBlockingSearch and pages by
        // startIndex and pageSize for the given searchID.
        String json = PojoMapper.toJson(new GenericRequest("WSSearchDocument.getResultsBySearchID",
                new Object[]{token, searchID, startIndex, pageSize}), false);
        BlockingSearchResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                BlockingSearchResponse.class);
        return response;
    }

    /**
     * The changeUserParameters api call
     *
     * @return ChangeUserParametersResponse
     * @throws Exception the exception
     */
    public static ChangeUserParametersResponse changeUserParameters(String token, String email) throws Exception
    {
        // Seven slots: token, the user library hash from Prefs, three nulls, the email, and a
        // final null. Only slots one, two and six carry values, so inserting a value means keeping
        // the other nulls in their positions.
        String json = PojoMapper.toJson(new GenericRequest("WSUserMgmt.changeUserParameters",
                new Object[]{token, Prefs.getUserLibraryHash(), null, null, null, email, null}), false);

        ChangeUserParametersResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null,
                null, json, ChangeUserParametersResponse.class);

        return response;
    }

    /**
     * The changeUserSettingsWithValidation api call
     *
     * @return ChangeUserSettingsWithValidationResponse
     * @throws Exception the exception
     */
    public static ChangeUserSettingsWithValidationResponse changeUserSettingsWithValidation(String token,
            String emailRequested) throws Exception
    {
        // The requested email is wrapped in a ChangeUserSettingsEmailRequest object rather than
        // sent as a bare string, unlike changeUserParameters.
        String json = PojoMapper.toJson(new GenericRequest("WSUserMgmt.changeUserSettingsWithValidation",
                new Object[]{token, new ChangeUserSettingsEmailRequest(emailRequested)}), false);
        ChangeUserSettingsWithValidationResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null,
                null, json, ChangeUserSettingsWithValidationResponse.class);
        return response;
    }

    /**
     * The requestEmailVerification api call
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse requestEmailVerification(String token) throws Exception
    {
        // Token-only request whose reply is parsed as a GenericResponse.
        String json = PojoMapper.toJson(new GenericRequest("WSUserMgmt.requestEmailVerification",
                new Object[]{token}), false);
        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GenericResponse.class);
        return response;
    }

    /**
     * The addDocumentToHoldList api call
     *
     * @return HoldDocumentResponse
     * @throws Exception the exception
     */
    public static HoldDocumentResponse addDocumentToHoldList(String token, String documentGUID) throws Exception
    {
        // Adds to the hold queue with token and GUID. removeDocumentFromHoldList undoes this
        // through a separate remote method.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.addDocumentToHoldQueue",
                new Object[]{token, documentGUID}), false);
        HoldDocumentResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                HoldDocumentResponse.class);
        return response;
    }

    /**
     * The removeDocumentFromHoldList api call
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse removeDocumentFromHoldList(String token, String documentGUID) throws Exception
    {
        // Same two-slot shape as addDocumentToHoldList.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.removeDocumentFromHoldQueue",
                new Object[]{token, documentGUID}), false);
        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GenericResponse.class);
        return response;
    }

    /**
     * The removeDocumentFromReservations api call
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse removeDocumentFromReservations(String token, String documentGUID) throws Exception
    {
        // Acts on the reservation list; getDocumentsInReserveList reads that list.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.removeDocumentFromReservations",
                new Object[]{token, documentGUID}), false);
        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GenericResponse.class);
        return response;
    }

    /**
     * the addDocumentToWish api service
     *
     * @return WishDocumentResponse
     * @throws Exception the exception
     */
    public static WishDocumentResponse addDocumentToWishList(String token, String documentGUID) throws Exception
    {
        // Token and GUID, parsed into a WishDocumentResponse.
        String json = PojoMapper.toJson(new GenericRequest("WSDocMgmt3m.addDocumentToWishList",
                        new Object[]{token, documentGUID}),
                false);

        WishDocumentResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, WishDocumentResponse.class);
        return response;
    }

    /**
     * the removeDocumentFromWish api service
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse removeDocumentFromWish(String token, String documentId) throws Exception
    {
        // The parameter is named documentId but fills the same slot that addDocumentToWishList
        // fills with a GUID.
        String json = PojoMapper.toJson(new GenericRequest("WSDocMgmt3m.removeDocumentFromWishList",
                        new Object[]{token, documentId}),
                false);

        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, GenericResponse.class);
        return response;
    }

    /**
     * the returnLoanedDocument api service
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse returnLoanedDocument(String token, String documentId) throws Exception
    {
        // Token and document id, uncached, with a GenericResponse reply.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.returnLoanedDocument",
                        new Object[]{token, documentId}),
                false);

        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, GenericResponse.class);
        return response;
    }

    /**
     * the deleteLoanHistory api service
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse deleteLoanHistory(String token) throws Exception
    {
        // Sends only the token, so the request names no range or documents to limit the deletion.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.deleteLoanHistory",
                new Object[]{token}), false);

        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, GenericResponse.class);
        return response;
    }

    /**
     * the deAuthenticate api service
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse deAuthenticate(String token) throws Exception
    {
        // Token-only call. This class keeps no token of its own, so it clears nothing locally.
        String json = PojoMapper.toJson(new GenericRequest("WSAuth.deAuthenticate",
                new Object[]{token}), false);

        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null,
                json, GenericResponse.class);
        return response;
    }


    /**
     * the getDocumentsInHoldQueue api service
     *
     * @return GetDocumentsInHoldQueueResponse
     * @throws Exception the exception
     */
    public static GetDocumentsInHoldQueueResponse getDocumentsInHoldQueue(String token) throws Exception
    {
        // Uses the default search-source list, like the other loan-side listings.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.getDocumentsInHoldQueue",
                new Object[]{token, Prefs.getDefaultTypeSearchSources()}), false);
        GetDocumentsInHoldQueueResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(),
                null, null, json, GetDocumentsInHoldQueueResponse.class);
        return response;
    }

    /**
     * the getReservedDocuments api service
     *
     * @return GetReservedDocumentsResponse
     * @throws Exception the exception
     */
    public static GetReservedDocumentsResponse getDocumentsInReserveList(String token) throws Exception
    {
        // Same shape as getDocumentsInHoldQueue, with a different remote method and response
        // class.
        String json = PojoMapper.toJson(new GenericRequest("WSDocLoaningMgmt.getReservedDocuments",
                new Object[]{token, Prefs.getDefaultTypeSearchSources()}), false);
        GetReservedDocumentsResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(),
                null, null, json, GetReservedDocumentsResponse.class);
        return response;
    }

    /**
     * the changeUserEmail API service
     *
     * @return EmailChangeResponse
     * @throws Exception the exception
     */
    public static EmailChangeResponse changeUserEmail(String token, String password, String newEmailAddress)
            throws Exception
    {
        // The current password travels with the new address in the second slot, between the token
        // and the email.
        String json = PojoMapper.toJson(new GenericRequest(
                "WSUserMgmt.changeUserEmail", new Object[]
                {token, password, newEmailAddress}), false);
        EmailChangeResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                EmailChangeResponse.class);
        return response;
    }

    /**
     * the markMessageRead API service
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse markMessageRead(String token, List<String> messageIds) throws Exception
    {
        // The third slot is hard-coded to true, so this method can only send that value; the list
        // of message ids goes second.
        String json = PojoMapper.toJson(new GenericRequest(
                        "WSMessagingMgmt.markMessageRead", new Object[]
                        {token, messageIds, true}),
                false);
        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GenericResponse.class);
        return response;
    }

    /***
     * the getTwitterBearerToken Api Service
     *
     * @return GetTwitterBearerTokenResponse
     * @throws Exception the exception
     */
    public static GetTwitterBearerTokenResponse getTwitterBearerToken() throws Exception
    {
        // Builds the headers for the OAuth 2.0 client-credentials token request, which goes to
        // Twitter rather than the RPC backend.
        Map<String, String> headers = new HashMap<String, String>();

        // The key and the secret are URL-encoded separately and joined with a literal colon, so a
        // colon inside either value is escaped and cannot be confused with the separator.
        String encodedClientKey = URLEncoder.encode("YOUR_TWITTER_CLIENT_KEY", "UTF-8");
        encodedClientKey += ":" + URLEncoder.encode("YOUR_TWITTER_CLIENT_SECRET", "UTF-8");

        // getBytes uses the platform default charset. NO_WRAP keeps the Base64 text free of line
        // breaks, so the Authorization header stays on one line.
        String type = "Basic " + Base64.encodeToString(encodedClientKey.getBytes(),
                Base64.NO_WRAP);
        headers.put("Authorization", type);
        // Matches the form-encoded body below; the body is not JSON, unlike every RPC request in
        // this class.
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        String body = "grant_type=client_credentials";
        // The base URL comes from Prefs, and "/oauth2/token" is appended to it.
        String url = Prefs.getTwitterUrl() + "/oauth2/token";

        // The only post that skips the RPC URL and sends custom headers. It passes false and a
        // null cache name, so no cache key is used. The token in the response is returned but not
        // written to Prefs here.
        return APIRequest.makePostRequest(url, null, headers, body, false, null,
                GetTwitterBearerTokenResponse.class);
    }

    /**
     * the getTwitterTimeline Api Service
     *
     * @param screenName the users screen name
     * @return twitter timeline data
     * @throws Exception the exception
     */
    public static GetTwitterTimelineResponse getTwitterTimeline(String screenName) throws Exception
    {
        // screen_name goes in the parameter map, the second argument of makeGetRequest, rather
        // than being added to the URL string by hand.
        Map<String, String> params = new HashMap<String, String>();
        params.put("screen_name", screenName);

        Map<String, String> headers = new HashMap<String, String>();
        // The bearer token is read from Prefs on each call, not taken as an argument. A null
        // stored token yields the header "Bearer null".
        headers.put("Authorization", "Bearer "
                + Prefs.getTwitterBearerToken());

        // Cached GET with key "TWITTER_CACHE", which getTwitterUser also passes.
        return APIRequest.makeGetRequest(Prefs.getTwitterUrl() + "/1.1/statuses/user_timeline.json", params, headers,
                true, "TWITTER_CACHE", GetTwitterTimelineResponse.class);
    }

    /**
     * the getTwitterUser Api Service
     *
     * @param screenName the users screen name
     * @return twitter user data
     * @throws Exception the exception
     */
    public static GetTwitterUserResponse getTwitterUser(String screenName) throws Exception
    {
        // Same parameter and header setup as getTwitterTimeline; only the endpoint path and the
        // response class differ.
        Map<String, String> params = new HashMap<String, String>();
        params.put("screen_name", screenName);

        Map<String, String> headers = new HashMap<String, String>();
        // Also depends on the bearer token already stored in Prefs.
        headers.put("Authorization", "Bearer "
                + Prefs.getTwitterBearerToken());

        // Shares the "TWITTER_CACHE" key with getTwitterTimeline.
        return APIRequest.makeGetRequest(Prefs.getTwitterUrl() + "/1.1/users/show.json", params, headers,
                true, "TWITTER_CACHE", GetTwitterUserResponse.class);
    }

    // **********************************************
    // ************* BOOKS OF INTEREST API *******************
    // **********************************************

    /**
     * The getBooksOfInterestDocuments api call.
     *
     * @return GetBooksOfInterestDocumentsResponse
     * @throws Exception the exception
     */
    public static GetBooksOfInterestDocumentsResponse getBooksOfInterestDocuments(String token) throws Exception
    {
        // The second slot is hard-coded to false, so callers cannot choose its value.
        String json = PojoMapper.toJson(
                new GenericRequest("WSFavoriteMgmt.getFavorites", new Object[]{token, false}), false);
        GetBooksOfInterestDocumentsResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(),
                null, null, json, GetBooksOfInterestDocumentsResponse.class);
        return response;
    }


    /**
     * the addBooksOfInterest APi service
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse addBooksOfInterest(String token, List<String> documentIDs) throws Exception
    {
        // Sends the whole list of document ids in one request; an empty list is still sent as the
        // second slot.
        String json = PojoMapper.toJson(
                new GenericRequest("WSFavoriteMgmt.addFavorites", new Object[]{token, documentIDs}), false);

        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GenericResponse.class);
        return response;
    }

    /**
     * the removeBooksOfInterest api service
     *
     * @return GenericResponse
     * @throws Exception the exception
     */
    public static GenericResponse removeBooksOfInterest(String token, List<String> documentIDs) throws Exception
    {
        // Same shape as addBooksOfInterest, sent to the matching remove method.
        String json = PojoMapper.toJson(
                new GenericRequest("WSFavoriteMgmt.removeFavorites", new Object[]{token, documentIDs}), false);
        GenericResponse response = APIRequest.makePostRequest(APIRequest.getRPCURL(), null, null, json,
                GenericResponse.class);
        return response;
    }

}
