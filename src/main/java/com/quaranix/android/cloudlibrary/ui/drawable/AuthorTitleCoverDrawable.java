/*
 * Draws a cover with the title in the top text slot and the author below it.
 */
package com.quaranix.android.cloudlibrary.ui.drawable;

public class AuthorTitleCoverDrawable extends TextDrawable {

	public AuthorTitleCoverDrawable(String authorText, String titleText) {
		super(titleText, authorText);
	}
}
