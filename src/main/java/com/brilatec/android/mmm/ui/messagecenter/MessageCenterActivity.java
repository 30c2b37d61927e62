/*
 * Fills two lists in onCreate. Messages come from MessageAsyncTask into an ArrayAdapter whose rows
 * are rendered by MessageCenterUtil. Tweets load only when the stored library information has a
 * Twitter feed ID, through two tasks run one after the other. A tap on a message opens a
 * confirmation dialog; OK starts MarkMessageReadAsyncTask, and a non-null reply clears the message
 * cache, removes the row and sets the result. The adapters and the tweet empty view are fields
 * because the task callbacks reach them after onCreate has returned.
 */
package com.brilatec.android.mmm.ui.messagecenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.mmm.ui.MMMFragmentActivity;
import com.quaranix.android.cloudlibrary.network.MarkMessageReadAsyncTask;
import com.quaranix.android.cloudlibrary.network.MessageAsyncTask;
import com.quaranix.android.cloudlibrary.network.TwitterAsyncTask;
import com.quaranix.android.cloudlibrary.network.TwitterUserAsyncTask;
import com.quaranix.android.cloudlibrary.ui.messagecenter.MessageCenterUtil;
import com.quaranix.android.cloudlibrary.ui.messagecenter.TweetAdapter;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.cache.CacheManager;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.GetMessagesResponse;
import com.utility.android.base.datacontract.shared.LibraryNotification;
import com.utility.android.base.datacontract.shared.twitter.Tweet;
import com.utility.android.base.datacontract.shared.twitter.TwitterUser;
import com.zalneto.android.kindle.R;

import java.util.List;

/**
 * The library's messages, which a tap marks as read, above the library's tweets. Finishes with
 * RESULT_OK once a message was marked read.
 */
public class MessageCenterActivity extends MMMFragmentActivity {

    /**
     * Starts empty, is filled once when the messages task ends, and loses a row each time markRead
     * succeeds.
     */
    private ArrayAdapter<LibraryNotification> messageAdapter;
    /**
     * Stays null when the tweet half is hidden; only loadTweets and its callbacks use it, and
     * loadTweets runs only when the adapter has been set.
     */
    private TweetAdapter tweetAdapter;
    /**
     * Kept so the tweet callbacks can swap the loading text for the final empty text.
     */
    private TextView tweetEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        setTitle(R.string.message_center_title);

        // getView is overridden so each row's text comes from MessageCenterUtil.render instead of
        // the adapter's default binding of the item's toString.
        messageAdapter = new ArrayAdapter<LibraryNotification>(this, R.layout.notification_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is and only gets new text; a new row is inflated
                // only when none is passed in.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_row, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.notification_tv)).setText(MessageCenterUtil.render(getItem(position)));
                return convertView;
            }
        };
        View messageHalf = findViewById(R.id.message_center_top_half_layout);
        ListView messageList = (ListView) findViewById(R.id.message_center_notification_list);
        // This empty view shows whenever the adapter has no items: while the fetch runs, when it
        // fails and after the last message is marked read.
        messageList.setEmptyView(messageHalf.findViewById(android.R.id.empty));
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is handed to the dialog, which keeps it until OK is pressed.
                confirmMarkRead(messageAdapter.getItem(position));
            }
        });

        new MessageAsyncTask(this) {
            @Override
            public void onPostExecute(GetMessagesResponse result) {
                super.onPostExecute(result);
                // Any null level of the response counts as nothing to show, so the list stays
                // empty and no exception is thrown.
                if (result != null && result.getResult() != null && result.getResult().getMessages() != null) {
                    // addAll appends in the order of the returned list and refreshes the list
                    // view.
                    messageAdapter.addAll(result.getResult().getMessages());
                }
            }
        }.start();

        View tweetHalf = findViewById(R.id.message_center_bottom_half_layout);
        GetLibraryByResponseResult library = Prefs.getLibraryInformation();
        // Without stored library information, or when it has no feed ID, the whole bottom half is
        // hidden and no Twitter request is made.
        if (library == null || library.getTwitterFeedID() == null) {
            // The library has no Twitter feed.
            tweetHalf.setVisibility(View.GONE);
        } else {
            tweetAdapter = new TweetAdapter(this);
            ListView tweetList = (ListView) findViewById(R.id.message_center_tweet_list);
            tweetEmpty = (TextView) tweetHalf.findViewById(android.R.id.empty);
            // The loading text shows until one of the two tweet tasks ends.
            tweetEmpty.setText(R.string.message_center_tweet_list_empty_text_loading);
            tweetList.setEmptyView(tweetEmpty);
            tweetList.setAdapter(tweetAdapter);
            // Started after the adapter is attached, so the later update is drawn by the list.
            loadTweets();
        }
    }

    /**
     * Loads the feed's user first, since retweets are shown with the user's name, then the tweets.
     */
    private void loadTweets() {
        // The tweet task starts only inside this callback, so tweets are never fetched without a
        // user.
        new TwitterUserAsyncTask() {
            @Override
            protected void onPostExecute(TwitterUser user) {
                super.onPostExecute(user);
                if (user == null) {
                    // With no user the loading text is replaced and the tweet fetch is skipped.
                    tweetEmpty.setText(R.string.message_center_tweet_list_empty_text);
                    return;
                }
                // Set before the tweet task starts, so the user is already in the adapter when the
                // tweets arrive.
                tweetAdapter.setTwitterUser(user);
                new TwitterAsyncTask() {
                    @Override
                    protected void onPostExecute(List<Tweet> tweets) {
                        super.onPostExecute(tweets);
                        // Set whether or not tweets came back, so a null or empty result shows the
                        // empty text instead of the loading text.
                        tweetEmpty.setText(R.string.message_center_tweet_list_empty_text);
                        if (tweets != null) {
                            tweetAdapter.update(tweets);
                        }
                    }
                }.start();
            }
        }.start();
    }

    private void confirmMarkRead(final LibraryNotification message) {
        // Cancel has a null listener and just closes the dialog; only OK leads to markRead.
        new AlertDialog.Builder(this)
                .setTitle(R.string.mark_message_read_title)
                .setMessage(R.string.mark_message_read_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markRead(message);
                    }
                }).show();
    }

    private void markRead(final LibraryNotification message) {
        // The server request uses only the message's ID; the object itself is needed later to find
        // its row.
        new MarkMessageReadAsyncTask(this, message.getId()) {
            @Override
            public void onPostExecute(GenericResponse result) {
                super.onPostExecute(result);
                // A null result leaves everything as it was: the row stays, the cache is kept and
                // the result is not changed.
                if (result != null) {
                    // The next fetch of the messages asks the server again.
                    CacheManager.clearCache(CacheManager.LIBRARY_MESSAGE_CACHE);
                    // ArrayAdapter.remove takes out the first item equal to this message and
                    // refreshes the list.
                    messageAdapter.remove(message);
                    // Setting RESULT_OK again after later marks changes nothing; the activity does
                    // not finish here, so the caller gets the result when the screen is left.
                    setResult(RESULT_OK);
                }
            }
        }.start();
    }
}
