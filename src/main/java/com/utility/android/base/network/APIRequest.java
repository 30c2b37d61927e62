/*
 * Sends HTTPS requests with a fixed set of verbs and turns the text replies into typed response
 * objects, with an optional string cache in front. The public makeGetRequest, makePostRequest,
 * makePutRequest and makeDeleteRequest overloads fill in defaults and call the typed makeRequest.
 * That method first checks CacheManager under a key from getCacheKey, then calls the string
 * makeRequest, which opens the connection, reads the reply and turns failures into exceptions. The
 * typed method then parses the reply with PojoMapper and stores the raw text when the reply
 * carries no errors. Each makeRequest and download method pairs a TraceMachine.enterMethod with an
 * exitMethod on every return and throw path.
 */
package com.utility.android.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.MetricCategory;
import com.newrelic.agent.android.instrumentation.Trace;
import com.newrelic.agent.android.tracing.TraceMachine;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.BaseResponse;
import com.utility.android.base.datacontract.response.GetTwitterTimelineResponse;
import com.utility.android.base.datacontract.response.GetTwitterUserResponse;
import com.utility.android.base.datacontract.shared.twitter.Tweet;
import com.utility.android.base.datacontract.shared.twitter.TwitterUser;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.logging.Diagnostics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class APIRequest {

    private static final String TAG = "APIRequest";
    /**
     * Integer codes for the HTTP verb, turned into verb strings by the switch in the string
     * makeRequest.
     */
    private static final int GET = 1;
    private static final int POST = 2;
    private static final int PUT = 3;
    private static final int DELETE = 4;

    /**
     * Builds the URL from the configured base URL with "/json/rpc" appended.
     */
    public static String getRPCURL() {
        return Globals.getInstance().getAppConfig().getURL() + "/json/rpc";
    }

    /**
     * Starts from the system "http.agent" property and appends " CL/" and the app's versionName.
     * If the package lookup fails, the plain system agent is returned.
     */
    private static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        try {
            Context context = UtilityApplication.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent = userAgent + " CL/" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AndroidLog.printStackTrace(TAG, e);
        }
        return userAgent;
    }

    /**
     * Uses the shared "GENERAL_CACHE" cache group.
     */
    public static <T extends BaseResponse> T makeGetRequest(String host, String path, Map<String, String> parameters, boolean useAuth, boolean usesCache, Class<T> serializationClass) throws Exception {
        return makeGetRequest(host, path, parameters, useAuth, usesCache, "GENERAL_CACHE", serializationClass);
    }

    /**
     * Never cacheable, though a cache title is still passed through.
     */
    public static <T extends BaseResponse> T makeGetRequest(String host, String path, Map<String, String> parameters, boolean useAuth, Class<T> serializationClass) throws Exception {
        return makeGetRequest(host, path, parameters, useAuth, false, "GENERAL_CACHE", serializationClass);
    }

    public static <T extends BaseResponse> T makeGetRequest(String host, String path, Map<String, String> parameters, boolean useAuth, boolean usesCache, String cacheTitle, Class<T> serializationClass) throws Exception {
        String url;
        if (path != null){
            url = host + "/" + path;
        } else {
            url = host;
        }

        // Copies the parameters into a new HashMap, so the query order follows HashMap iteration
        // and not the caller's map order. A null map sends no query.
        Map<String, String> valuePairs = new HashMap<>();

        if(parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()){
                valuePairs.put(entry.getKey(), entry.getValue());
            }
        }

        return makeRequest(url, valuePairs, null, null, GET, usesCache, cacheTitle, serializationClass);
    }

    /**
     * These URL-based GET overloads pass the caller's headers and body straight through. Only the
     * last one takes its own cache title.
     */
    public static <T extends BaseResponse> T makeGetRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, requestBody, GET, false, "GENERAL_CACHE", serializationClass);
    }

    public static <T extends BaseResponse> T makeGetRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, boolean cache, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, requestBody, GET, cache, "GENERAL_CACHE", serializationClass);
    }

    public static <T extends BaseResponse> T makeGetRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, boolean cache, String cacheTitle, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, null, GET, cache, cacheTitle, serializationClass);
    }

    /**
     * The POST, PUT and DELETE forms without cache flags pass a null cacheTitle and
     * cacheable=false, so the cache is never touched.
     */
    public static <T extends BaseResponse> T makePostRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, requestBody, POST, false, null, serializationClass);
    }

    public static <T extends BaseResponse> T makePostRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, boolean cacheable, String cacheTitle, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, requestBody, POST, cacheable, cacheTitle, false, serializationClass);
    }

    /**
     * mustCommitCacheImmediate is handed to CacheManager.setCacheItem when a reply is stored.
     */
    public static <T extends BaseResponse> T makePostRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, boolean cacheable, String cacheTitle, boolean mustCommitCacheImmediate, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, requestBody, POST, cacheable, cacheTitle, mustCommitCacheImmediate, serializationClass);
    }

    public static <T extends BaseResponse> T makePutRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, requestBody, PUT, false, null, serializationClass);
    }

    public static <T extends BaseResponse> T makeDeleteRequest(String url, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, Class<T> serializationClass) throws Exception {
        return makeRequest(url, valuePairs, requestHeaders, requestBody, DELETE, false, null, serializationClass);
    }

    /**
     * Same as the nine-argument form with mustCommitCacheImmediate=false, wrapped in its own trace
     * scope.
     */
    public static <T extends BaseResponse> T makeRequest(String requestUrl, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, int method, boolean cacheable, String cacheTitle, Class<T> serializationClass) throws Exception {
        TraceMachine.enterMethod(null, "APIRequest#makeRequest", new ArrayList<>(Arrays.asList("category", "com.newrelic.agent.android.instrumentation.MetricCategory", "NETWORK")));
        T traceResult =  makeRequest(requestUrl, valuePairs, requestHeaders, requestBody, method, cacheable, cacheTitle, false, serializationClass);
        TraceMachine.exitMethod();
        return traceResult;
    }

    /**
     * Performs one HTTPS round trip and returns the body decoded as UTF-8. Any failure is rethrown
     * as an Exception whose message is the server's error body when one exists.
     */
    @Trace(category = MetricCategory.NETWORK)
    public static String makeRequest(String requestUrl, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, int method) throws Exception {
        TraceMachine.enterMethod(null, "APIRequest#makeRequest", new ArrayList<>(Arrays.asList("category", "com.newrelic.agent.android.instrumentation.MetricCategory", "NETWORK")));

        String responseBody;
        HttpsURLConnection connection = null;
        String methodString = "";
        // A code outside 1 to 4 leaves the verb as "". setRequestMethod then rejects it, and the
        // error is rewrapped by the catch below.
        switch (method) {
            case GET:
                methodString = "GET";
                break;
            case POST:
                methodString = "POST";
                break;
            case PUT:
                methodString = "PUT";
                break;
            case DELETE:
                methodString = "DELETE";
                break;
        }

        // Test builds wait for the configured latency before the request, so the delay comes
        // before the Diagnostics timing starts.
        if (Globals.getInstance().getAppConfig().isTestBuild())
            Thread.sleep(Globals.getInstance().getAppConfig().getWebServiceLatencyTest());

        Diagnostics.StartMethodTracingByKey(TAG, "HttpsURLConnection");

        // The query is rebuilt here from the same pairs the typed caller used for its cache key,
        // so the key and the sent URL match.
        if(valuePairs != null && !valuePairs.isEmpty()) {
            requestUrl = URLManager.createQueryString(requestUrl, valuePairs);
        }

        try {
            try {
                URL url = new URL(requestUrl);


                // The cast needs an https URL. A plain http URL fails the cast, and the failure is
                // reported through the catch as "Could not create connection".
                connection = (HttpsURLConnection)HttpInstrumentation.openConnection(url.openConnection());
                connection.setRequestMethod(methodString);
                // These defaults are set first, so a header of the same name in requestHeaders
                // replaces them.
                connection.setRequestProperty("User-Agent", getUserAgent());

                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");


                // Both timeouts come from the app config and are in milliseconds, as URLConnection
                // expects.
                connection.setConnectTimeout(Globals.getInstance().getAppConfig().getConnectionTimeout());
                connection.setReadTimeout(Globals.getInstance().getAppConfig().getWebServiceTimeout());

                // HTTP-level caching is off. Reuse of replies is handled only by CacheManager in
                // the typed makeRequest.
                connection.setUseCaches(false);
                connection.setDoInput(true);

                if(requestHeaders != null && !requestHeaders.isEmpty()) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        connection.setRequestProperty(key, value);
                    }
                }

                // A body is written only when non-null. Content-Length is the byte length of
                // getBytes(), so multi-byte characters count more than once.
                if (requestBody != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty( "Content-Length", "" + Integer.toString( requestBody.getBytes().length ));

                    OutputStream os = connection.getOutputStream();
                    IOUtils.write(requestBody.getBytes(), os);
                    IOUtils.closeQuietly(os);
                }

                InputStream is = connection.getInputStream();
                String contentEncoding = connection.getHeaderField("Content-Type");
                // When the Content-Type header equals "gzip", ignoring case, the first stream is
                // closed and the body is read through a GZIPInputStream.
                if (!StringUtils.isEmpty(contentEncoding) && contentEncoding.equalsIgnoreCase("gzip")) {
                    IOUtils.closeQuietly(is);
                    is = new GZIPInputStream(connection.getInputStream());
                    AndroidLog.d(TAG, "GZIP HAS BEEN USED");
                }

                // The whole body is buffered in memory before decoding, so large replies are held
                // in full.
                org.apache.commons.io.output.ByteArrayOutputStream dest = new org.apache.commons.io.output.ByteArrayOutputStream();
                IOUtils.copy(is, dest);

                responseBody = dest.toString("UTF-8");
                IOUtils.closeQuietly(dest);
                IOUtils.closeQuietly(is);

                AndroidLog.d(TAG, "APIRequest:makeRequest() - Response: " + responseBody);

                // A status of 400 or more becomes an IOException that carries the response
                // message, which the catch below rewraps.
                final int statusCode = connection.getResponseCode();

                if (statusCode >= 400) {
                    if (connection.getResponseMessage() != null) {
                        throw new IOException(connection.getResponseMessage());
                    } else {
                        throw new IOException();
                    }
                }
            } catch(Exception e) {
                // Every failure in the block above ends here, including URL parsing, connecting,
                // writing, reading and the status check.
                AndroidLog.e(TAG, "Error Response: ", e);

                // Kept as the message when no connection was opened, e.g. a malformed URL, or
                // there is no error body.
                String errorString = "Could not create connection";

                // A non-null connection means the URL was opened, so a status code and error
                // stream can be read. For example, a 404 with body {"error":"x"} ends as an
                // Exception whose message is that body, with the original exception as its cause.
                if (connection != null) {
                    int statusCode = connection.getResponseCode();
                    AndroidLog.d(TAG, "Status Code: " + statusCode);

                    InputStream es = connection.getErrorStream();

                    if (es != null) {
                        org.apache.commons.io.output.ByteArrayOutputStream dest = new org.apache.commons.io.output.ByteArrayOutputStream();
                        IOUtils.copy(es, dest);

                        errorString = dest.toString("UTF-8");
                        IOUtils.closeQuietly(dest);
                    }

                    AndroidLog.d(TAG, "Error Message: " + errorString);
                }

                // Callers always get a plain Exception, never the original type, which is kept
                // only as the cause.
                throw new Exception(errorString, e);
            }
        } catch (Throwable t) {
            // Catches anything, including the rewrapped Exception, so the connection is released
            // and the trace scope is closed before rethrowing.
            if (connection != null) {
                connection.disconnect();
            }

            TraceMachine.exitMethod();
            throw t;
        }

        // Success path: the body has already been copied out, so disconnecting here loses nothing.
        if (connection != null) {
            connection.disconnect();
        }

        // The timing is labelled with the request body so runs can be told apart in the log.
        Diagnostics.StopMethodTracingByKey(TAG, "HttpsURLConnection", requestBody + " took: ");
        TraceMachine.exitMethod();
        return responseBody;
    }

    /**
     * Tries the cache, then the network, then parses, then stores the raw text in the cache on
     * success. Network and parse exceptions propagate and skip the store step.
     */
    public static <T extends BaseResponse> T makeRequest(String requestUrl, Map<String, String> valuePairs, Map<String, String> requestHeaders, String requestBody, int method, boolean cacheable, String cacheTitle, boolean mustCommitCacheImmediate, Class<T> serializationClass) throws Exception {
        TraceMachine.enterMethod(null, "APIRequest#makeRequest", new ArrayList<>(Arrays.asList("category", "com.newrelic.agent.android.instrumentation.MetricCategory", "NETWORK")));
        T responseObject;

        String cacheUrl = requestUrl;
        if (valuePairs != null && !valuePairs.isEmpty()) {
            cacheUrl = URLManager.createQueryString(requestUrl, valuePairs);
        }

        if (cacheable) {
            // Caching needs both the caller's cacheable flag and the global cache setting.
            if (Globals.getInstance().getAppConfig().isCacheEnabled() == true) {
                String cacheItem = CacheManager.getCacheItem(getCacheKey(cacheUrl, requestBody), cacheTitle);
                // An empty cached string is treated like a miss.
                if (cacheItem != null && cacheItem.length() > 0) {
                    AndroidLog.v(TAG, "CacheTest: " + getCacheKey(cacheUrl, requestBody) + " used cache");
                    // A timeline type whose cached text is a JSON array is built empty and filled
                    // with a list of Tweet. isAssignableFrom also matches subclasses, and
                    // newInstance needs a public no-arg constructor.
                    if(GetTwitterTimelineResponse.class.isAssignableFrom(serializationClass) && cacheItem.startsWith("[")) {
                        responseObject = serializationClass.newInstance();
                        ((GetTwitterTimelineResponse)responseObject).setResult(PojoMapper.fromJsonList(cacheItem, Tweet.class));
                    } else if (GetTwitterUserResponse.class.isAssignableFrom(serializationClass)) {
                        responseObject = serializationClass.newInstance();
                        ((GetTwitterUserResponse)responseObject).setResult(PojoMapper.fromJson(cacheItem, TwitterUser.class));
                    }
                    else {
                        // Ordinary types return straight from the cache, with no network call.
                        responseObject = PojoMapper.fromJson(cacheItem, serializationClass);
                        TraceMachine.exitMethod();
                        return responseObject;
                    }
                }
                else {
                    AndroidLog.v(TAG, "CacheTest: " + getCacheKey(cacheUrl, requestBody) + " cleared cache");
                    CacheManager.clearCache(cacheTitle); // Clear out cache entirely on a cache miss.
                }
            }
        }

        // Sends with the original URL and pairs. The string makeRequest adds the query itself.
        String responseContent = makeRequest(requestUrl, valuePairs, requestHeaders, requestBody, method);

        // Special case for list responses
        if( GetTwitterTimelineResponse.class.isAssignableFrom(serializationClass) && responseContent != null && responseContent.startsWith("[")) {
            responseObject = serializationClass.newInstance();
            ((GetTwitterTimelineResponse)responseObject).setResult(PojoMapper.fromJsonList(responseContent, Tweet.class));
        } else if(GetTwitterUserResponse.class.isAssignableFrom(serializationClass)) {
            responseObject = serializationClass.newInstance();
            ((GetTwitterUserResponse)responseObject).setResult(PojoMapper.fromJson(responseContent, TwitterUser.class));
        }
        else {
            responseObject = PojoMapper.fromJson(responseContent, serializationClass);
        }

        // Stores the raw reply text, not the parsed object, and only for a non-empty reply that
        // parsed to an object with no error and no errors.
        if (cacheable &&
                responseContent != null && !responseContent.isEmpty() &&
                responseObject != null &&
                responseObject.getError() == null &&
                (responseObject.getErrors() == null || responseObject.getErrors().isEmpty())) {
            CacheManager.setCacheItem(getCacheKey(cacheUrl, requestBody), responseContent, cacheTitle, mustCommitCacheImmediate);
        }

        TraceMachine.exitMethod();
        return responseObject;
    }

    /**
     * Builds a cache key from the URL plus the body with the "params" section cut out. The cut
     * runs from "params" up to, but not including, the first following comma, or the first "]"
     * when there is no comma. For example "a params=x,b" gives url + "a ,b". A body without
     * "params" is appended whole, and a null body gives the URL alone.
     */
    private static String getCacheKey(String url, String requestBody) {
        String result = url;
        if (requestBody != null) {
            int start = requestBody.indexOf("params");
            if (start == -1)
                return result + requestBody;
            int end = requestBody.indexOf(",", start);
            if (end == -1)
                end = requestBody.indexOf("]", start);
            String tokenLessRequestBody = requestBody.substring(0, start);
            tokenLessRequestBody += requestBody.substring(end, requestBody.length());
            result += tokenLessRequestBody;
        }
        return result;
    }

    @Trace(category = MetricCategory.NETWORK)
    public static String downloadAcsm(String udid, String acsmFileNameOut) throws Exception {
        TraceMachine.enterMethod(null, "APIRequest#downloadAcsm", new ArrayList<>(Arrays.asList("category", "com.newrelic.agent.android.instrumentation.MetricCategory", "NETWORK")));
        HttpsURLConnection connection = null;

        String request;
        request = Globals.getInstance().getAppConfig().getURL();
        request += "/delivery/metadata?";
        request += "token=" + Globals.getInstance().getToken();
        request += "&exporter=com.bookpac.exporter.fulfillmenttoken";
        request += "&udid=" + udid;
        request += "&tokenType=deviceVendorID";

        try {
            URL url = new URL(request);
            connection = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());

            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            AndroidLog.i(TAG, "ACSMFILENAME: " + acsmFileNameOut);
            File file = new File(acsmFileNameOut);
            // Makes any missing parent directories so the FileOutputStream below can create the
            // file.
            file.getParentFile().mkdirs();
            // getResponseCode sends the request and blocks until the status line arrives.
            int statuscode = connection.getResponseCode();

            // Only exactly 200 counts as success. Other 2xx codes take the failure branch.
            if(statuscode == 200) {
                InputStream is = connection.getInputStream();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(acsmFileNameOut);

                    // Copies in 1024-byte chunks, so the file is never held in memory whole.
                    final int BUFFER_LEN = 1024;
                    byte[] buffer = new byte[BUFFER_LEN];

                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    // Both streams close even when a write throws.
                    IOUtils.closeQuietly(fos);
                    IOUtils.closeQuietly(is);
                }

                return acsmFileNameOut;
            } else {
                // A non-200 status returns null rather than throwing, so callers must check for
                // null.
                Log.e(TAG, "ACSM download call failed: DocId=" + udid + " Status: " + statuscode + " - " + connection.getResponseMessage());
                return null;
            }

        } finally {
            // Runs after both returns and any throw, so the connection is released and the trace
            // scope is closed on every path.
            if (connection != null) {
                connection.disconnect();
            }
            TraceMachine.exitMethod();
        }
    }

    @Trace(category = MetricCategory.NETWORK)
    public static String downloadAudioInfo(String udid) throws Exception {
        TraceMachine.enterMethod(null, "APIRequest#downloadAudioInfo", new ArrayList<>(Arrays.asList("category", "com.newrelic.agent.android.instrumentation.MetricCategory", "NETWORK")));
        HttpsURLConnection connection = null;

        String request;
        request = Globals.getInstance().getAppConfig().getURL();
        request += "/delivery/metadata?";
        request += "token=" + Globals.getInstance().getToken();
        request += "&exporter=com.bookpac.exporter.quanerel.fulfillmenttoken";
        request += "&udid=" + udid;

        // The token is kept out of the log
        AndroidLog.d(TAG, "Requesting audio fulfillment at url: " + Globals.getInstance().getAppConfig().getURL() + "/delivery/metadata" + " udid=" + udid);

        try {
            URL url = new URL(request);
            connection = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());

            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            int statuscode = connection.getResponseCode();

            if(statuscode == 200) {
                StringBuilder sb = new StringBuilder();
                // Decodes the reply as UTF-8 and reads it in 1024-char chunks into the builder.
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                final int BUFFER_LEN = 1024;
                char[] buffer = new char[BUFFER_LEN];

                int len = 0;
                while ((len = reader.read(buffer, 0, buffer.length)) != -1) {
                   sb.append(buffer, 0, len);
                }

                reader.close();

                return sb.toString();
            } else {
                Log.e(TAG, "Audio download call failed: DocId=" + udid);
                return null;
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            TraceMachine.exitMethod();
        }
    }
}
