package com.quaranix.android.cloudlibrary.util;

import android.net.Uri;

import com.utility.android.base.cache.Globals;

/**
 * URLs of the cover images on the image server. The token goes last, as the image cache keys
 * the files by the URL before it.
 */
public class ImageHelper {

	public static String getDocumentLargeImageURL(String documentId) {
		return getDocumentImageURL(documentId, "LARGE");
	}

	public static String getDocumentLargerImageURL(String documentId) {
		return getDocumentImageURL(documentId, "XLARGE");
	}

	private static String getDocumentImageURL(String documentId, String size) {
		String token = Globals.getInstance().getToken();
		return Globals.getInstance().getAppConfig().getImageURL() + "?documentID=" + Uri.encode(documentId)
				+ "&size=" + size + "&token=" + (token == null ? "" : Uri.encode(token));
	}
}
