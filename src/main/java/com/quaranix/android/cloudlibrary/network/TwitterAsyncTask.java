/*
 * Fetches the timeline for the feed ID stored in the library information, in the background.
 * Before the call it makes sure a bearer token is present, and it retries once after a token
 * refresh when the first reply's first error has code 401. It returns null when no library
 * information or feed ID is stored. It returns an empty list when the call fails or still reports
 * errors, and the response's result otherwise. Token fetching comes from updateTwitterBearerToken
 * in BaseTwitterAsyncTask, and the task is launched through that class's start method.
 */
package com.quaranix.android.cloudlibrary.network;

import com.quaranix.android.cloudlibrary.network.abstraction.BaseTwitterAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.GetTwitterTimelineResponse;
import com.utility.android.base.datacontract.shared.twitter.Tweet;
import com.utility.android.base.logging.AndroidLog;

import java.util.ArrayList;
import java.util.List;

public class TwitterAsyncTask extends BaseTwitterAsyncTask<List<com.utility.android.base.datacontract.shared.twitter.Tweet>> {

    public static final String TAG = "TwitterAsyncTask";

    @Override
    protected List<Tweet> doInBackground(Void... params) {
        GetLibraryByResponseResult info = Prefs.getLibraryInformation();
        if (info != null) {
            String id = info.getTwitterFeedID();
            if (id != null) {
                // Records that a token was fetched in this run, so a 401 below doesn't fetch a
                // second token right after the first.
                boolean tried = false;
                if (Prefs.getTwitterBearerToken() == null) {
                    tried = true;
                    updateTwitterBearerToken();
                }

                GetTwitterTimelineResponse response = null;
                try {
                    // An exception leaves response null, which skips the retry and leads to the
                    // empty list below.
                    response = WebService.getTwitterTimeline(id);
                } catch (Exception e) {
                    AndroidLog.d(TAG, "Failed at the first attempt to get twitter timeline");
                }

                // An expired bearer token is refreshed once, unless it was just fetched
                if (response != null && response.getErrors() != null && !response.getErrors().isEmpty()) {
                    // Only the first error's code is checked: errors starting with 401 trigger the
                    // refresh and retry, while a first error of 403 goes straight to the
                    // empty-list result.
                    if (response.getErrors().get(0).getCode() == 401) {
                        if (!tried) {
                            updateTwitterBearerToken();
                            try {
                                response = WebService.getTwitterTimeline(id);
                            } catch (Exception e) {
                                AndroidLog.e(TAG, "Failed at the second attempt to get twitter timeline, after updating bearer token, with message: " + e.getMessage());
                            }
                        }
                    }
                }

                List<Tweet> tweets;
                // If the retry throws, response still holds the first reply with its errors, so
                // this branch gives an empty list.
                if (response == null || (response.getErrors() != null && !response.getErrors().isEmpty())) {
                    AndroidLog.d(TAG, "Could not get twitter timeline entries for: " + id);
                    tweets = new ArrayList<Tweet>();
                } else {
                    tweets = response.getResult();
                }
                return tweets;
            }
        }
        // Null, not an empty list, signals that no feed is configured, which is distinct from a
        // failed fetch.
        return null;
    }

}
