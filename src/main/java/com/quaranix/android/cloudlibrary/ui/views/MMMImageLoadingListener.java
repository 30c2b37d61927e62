/*
 * An image-loader listener bound to one document. Only a failed load does anything: it replaces
 * the image with a drawable built from the document's author and title.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.quaranix.android.cloudlibrary.ui.drawable.AuthorTitleCoverDrawable;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.logging.AndroidLog;

public class MMMImageLoadingListener implements ImageLoadingListener{

	private static final String TAG = "MMMImageLoadingListener";
	private final Document doc;

	public MMMImageLoadingListener(Document document) {
		doc = document;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Logs the failure type, or "null" when no reason was given.
		AndroidLog.w(TAG, "Failed to load image for reason: " + (failReason != null ? failReason.getType().name() : "null"));
		// Any exception while building the fallback cover is logged here and not passed on to the
		// image loader.
		try{
			// Only ImageView targets get the fallback cover; other views are left unchanged.
			if(view instanceof ImageView){
				ImageView iv = (ImageView) view;
				Drawable d = new AuthorTitleCoverDrawable(doc.getAttributes().getAuthor(), doc.getAttributes().getBookTitle());
				iv.setImageDrawable(d);
			}
		}catch(Exception ex){
			AndroidLog.printStackTrace(TAG, ex);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
