/*
 * Stores the messages fetched by the base task on the fragment, marks the message request done and
 * calls onPostMessageOrTweetResponse. LeftNavTwitterTask does the same with its own flag.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.MessageAsyncTask;
import com.utility.android.base.datacontract.response.GetMessagesResponse;

class LeftNavMessageTask extends MessageAsyncTask {
    final LeftNavFragment fragment;

    LeftNavMessageTask(LeftNavFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onPostExecute(GetMessagesResponse result) {
        super.onPostExecute(result);
        // A null response or result leaves fragment.messages unchanged, but the done flag is still
        // set and the display call still runs.
        if (null != result && null != result.getResult()) {
            fragment.messages = result.getResult().getMessages();
        }
        // Notify that the message task is done
        fragment.messageResponseDone = true;
        // Attempt to display all of the messages and tweets
        fragment.onPostMessageOrTweetResponse();
    }
}
