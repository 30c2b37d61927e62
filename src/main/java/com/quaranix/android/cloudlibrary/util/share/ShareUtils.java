package com.quaranix.android.cloudlibrary.util.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.utility.android.base.UtilityApplication;

/**
 * Shares a title with another app (mail, messaging), with its cover attached when there is one.
 */
public class ShareUtils {

	/**
	 * Stores the image in the device's pictures so that the receiving app can read it.
	 *
	 * @return the stored image, or null when there is no image or it could not be stored
	 */
	public static SavedBitmap generateSavedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		String url = MediaStore.Images.Media.insertImage(UtilityApplication.getAppContext().getContentResolver(),
				bitmap, "cover", null);
		return url == null ? null : new SavedBitmap(Uri.parse(url));
	}

	/**
	 * Lets the user pick the app to share with; the image may be null.
	 */
	public static void shareSavedBitmap(Activity activity, SavedBitmap image, String subject, String body) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, body);
		if (image != null) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, image.getUri());
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			share.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(share, subject));
	}
}
