/*
 * Records one stretch of listening within an audiobook part and chapter, for Gson to serialize to
 * JSON. The constructor looks up a checkout or account id in the default SharedPreferences and
 * starts an empty span at the start offset. canExtendWith decides whether a later position
 * continues that span, and end stamps the UTC time, screen state and audio route. Both the
 * constructor and end read ListeningTracker.mContext, so it must be set before either runs.
 */
package com.quanerel.audioengine.mobile.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.quanerel.audioengine.mobile.QuanerelLog;
import com.quanerel.audioengine.mobile.ListeningTracker;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// Listening event serialized to JSON; @SerializedName gives the JSON attribute names
public class ListenedEvent implements Cloneable {
    private final static String TAG = "ListenedEvent";
    private static final long serialVersionUID = 1L;

    @SerializedName("audiobook_id")
    public String mAudiobookId;

    @SerializedName("checkout_id")
    public String mCheckoutId;

    //if there is no checkout id use the acct id b/c we have to have one or the other
    @SerializedName("account_id")
    public String mAccountId;


    @SerializedName("part_number")
    public int mPartNumber;

    @SerializedName("chapter_number")
    public int mChapterNumber;

    @SerializedName("start_position")
    public int mStartPosition;

    @SerializedName("end_position")
    public int mEndPosition;

    public String timestamp;

    @SerializedName("screen_state")
    public String mScreenState;

    public String mBackgroundState;

    @SerializedName("path_to_ear")
    public String mPathToEar;

    public ListenedEvent(String audiobookId, int partNumber, int chapterNumber,
            int startOffset) {
        mAudiobookId = audiobookId;

        //first try to get the checkout id from shared preferences
        SharedPreferences appSharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(ListeningTracker.mContext);

        // The key is the audiobook id followed by "DownloadIdentifier", and the "" default marks
        // the value as absent.
        mCheckoutId = appSharedPrefs.getString(audiobookId+"DownloadIdentifier", "");

        // With no stored checkout id, the checkout id becomes null and the account id comes from
        // the key ending in "R", or "" if that key is absent too; with a stored checkout id, the
        // account id is null.
        if(mCheckoutId != null && "".equals(mCheckoutId)){
            //checkoutId not found, get acct id
            mAccountId = appSharedPrefs.getString(audiobookId+"DownloadIdentifierR", "");

            mCheckoutId = null;
        } else {
            mAccountId = null;
        }
        mPartNumber = partNumber;
        mChapterNumber = chapterNumber;
        mStartPosition = startOffset;
        // Start and end begin equal, so the span is empty; canExtendWith compares positions
        // against mEndPosition.
        mEndPosition = startOffset;
    }

    /**
     * Returns true for the same audiobook, part and chapter when position is 0, 1 or 2 past
     * mEndPosition; e.g. with end 10, positions 10, 11 and 12 extend the event, while 9 and 13 do
     * not.
     */
    public boolean canExtendWith(String audiobookId, int partNumber, int chapterNumber, int position) {
        return mAudiobookId.equals(audiobookId) && mPartNumber == partNumber
                && mChapterNumber == chapterNumber
                && (mEndPosition == position - 1 || mEndPosition == position - 2 || mEndPosition == position);
    }

    public void end() {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The pattern has no zone suffix; this time zone setting is what makes the text UTC.
        dt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date endDate = new Date();
        timestamp = dt.format(endDate);
        PowerManager pm = (PowerManager) ListeningTracker.mContext
                    .getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            mScreenState = isScreenOn ? "On" : "Off";

        try {
            AudioManager m = (AudioManager) ListeningTracker.mContext
                            .getSystemService(Context.AUDIO_SERVICE);
            // Bluetooth A2DP is tested before the wired headset, so when both report on the route
            // is "Bluetooth".
            if (m.isBluetoothA2dpOn()) {
                mPathToEar = "Bluetooth";
            } else if (m.isWiredHeadsetOn())
                mPathToEar = "Wired";
            else
                mPathToEar = "Speaker";
        } catch (Exception e) {
            QuanerelLog.e(TAG, "Exception getting path to ear: " + e.getMessage());

            // A failure while querying the audio service sets the route to "Unknown" instead of
            // propagating out of end().
            mPathToEar = "Unknown";
        }

        
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field, and all of them are ints or Strings, so the copy shares
        // only immutable values.
        return super.clone();
    }

}
