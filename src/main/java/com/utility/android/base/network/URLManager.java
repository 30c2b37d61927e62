package com.utility.android.base.network;

import android.net.Uri;

import com.utility.android.base.logging.AndroidLog;

import java.util.Iterator;
import java.util.Map;

public class URLManager {
    private static final String TAG = "URLManager";

    /**
     * Joins pairs as key=value with '&', each value URL-encoded, e.g. {a=1, b=2} on "u" gives
     * "u?a=1&b=2". Order follows the map's iteration; a null or empty map returns the URL unchanged.
     */
    public static String createQueryString(String url, Map<String, String> valuePairs) {
        if(valuePairs != null && !valuePairs.isEmpty()) {
            StringBuilder query = new StringBuilder();

            Iterator<Map.Entry<String, String>> iterator = valuePairs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pair = iterator.next();

                query.append(pair.getKey()).append("=").append(Uri.encode(pair.getValue()));

                if (iterator.hasNext()) {
                    query.append("&");
                }
            }

            AndroidLog.d(TAG, "Query: " + query.toString());
            url = url + "?" + query;
        }
        return url;
    }
}
