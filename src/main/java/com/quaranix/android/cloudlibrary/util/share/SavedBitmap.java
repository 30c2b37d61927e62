package com.quaranix.android.cloudlibrary.util.share;

import android.net.Uri;

/**
 * An image stored where other apps can read it, to be attached to a share.
 */
public class SavedBitmap {

	private final Uri uri;

	public SavedBitmap(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
