/*
 * Downloads the audiobook fulfillment for one document off the UI thread. When one comes back, it
 * is stored in Prefs under the document ID, along with a reverse mapping from fulfillment ID to
 * document ID. Any exception is logged and passed to the network-timeout handling, and the result
 * becomes null.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.BookMaintenance;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.logging.AndroidLog;

@SuppressWarnings("nls")
public class AudioBookFulfillmentAsyncTask extends WebResponseAsyncTask<AudioBookFulfillment>
{
    public static final String TAG = "AudioBookFulfillmentAsyncTask";
    private String documentId;

    public AudioBookFulfillmentAsyncTask(final Context context, final String documentId)
    {
        super(context);
        this.documentId = documentId;
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected AudioBookFulfillment doInBackground()
    {
        AudioBookFulfillment audioFulfillment = null;

        try
        {
            audioFulfillment = BookMaintenance.downloadAudioFulfillment(documentId);
            // Both Prefs writes happen only for a non-null fulfillment, so a missing one leaves
            // earlier saved entries untouched.
            if (audioFulfillment != null)
            {
                AndroidLog.d(TAG, "Saving audio fulfillment for documentId " + documentId);
                Prefs.setAudioFulfillment(documentId, audioFulfillment);
                Prefs.setAudioFulfillmentIdToDocId(audioFulfillment.getFulfillmentId(), documentId);
            }
        }
        catch (Exception e)
        {
            AndroidLog.printStackTrace(getTag(), e);
            dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
            // Reset so that a fulfillment whose saving threw is not returned. Any Prefs write done
            // before the throw stays in place.
            audioFulfillment = null;
        }

        return audioFulfillment;
    }

    @Override
    protected int getWebServiceMode()
    {
        return OFFLINE_MODE_WEBSERVICE;
    }
}
