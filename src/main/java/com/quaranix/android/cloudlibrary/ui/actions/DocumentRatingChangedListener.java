/*
 * Sends a user's new star rating for one document through a DocumentRatingAsyncTask. Once
 * checkResponse accepts the reply, it sets the rating bar to that value. Rating changes made in
 * code, rather than by the user, are ignored.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.content.Context;
import android.widget.RatingBar;

import com.quaranix.android.cloudlibrary.network.DocumentRatingAsyncTask;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.logging.AndroidLog;

public class DocumentRatingChangedListener implements RatingBar.OnRatingBarChangeListener {

    private static final String TAG = "DocumentRatingChangedListener";
    private Context context;
    private String documentId;
    
    public DocumentRatingChangedListener(Context context, String documentId) {
        this.context = context;
        this.documentId = documentId;
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating,
            boolean fromUser) {
        // Only user changes trigger a request. The setRating call below fires this listener again
        // with fromUser false, so without this check it would send a second request.
        if (fromUser) {
            final DocumentRatingAsyncTask task = new DocumentRatingAsyncTask(
                    context, documentId, (int) Math.round((double) rating)) {
                @Override
                public void onPostExecute(GenericResponse response) {
                    super.onPostExecute(response);
                    if (checkResponse(response, false)) {
                        AndroidLog.d(TAG, "Updated rating to: " + rating);
                        // The bar shows the exact float value, not the rounded number that was
                        // sent.
                        ratingBar.setRating(rating);
                    }
                }
            };
            task.start();
        }
    }

}
