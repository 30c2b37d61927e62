/*
 * Hands the tweet list fetched by the base task to the fragment, marks the twitter request done
 * and calls the same display method the message task uses.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import com.quaranix.android.cloudlibrary.network.TwitterAsyncTask;
import com.utility.android.base.datacontract.shared.twitter.Tweet;

import java.util.List;

class LeftNavTwitterTask extends TwitterAsyncTask {
    final LeftNavFragment fragment;

    LeftNavTwitterTask(LeftNavFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(List<Tweet> result) {
        super.onPostExecute(result);
        // Set the tweets from the async task
        fragment.tweets = result;
        fragment.twitterResponseDone = true;
        fragment.onPostMessageOrTweetResponse();
    }
}
