/*
 * Builds the display text for a library notification. If its properties name a document found in
 * the attachments map, and that document has a display name and the properties have an expiration
 * date, it fills the hold_notification_text resource with that name and a formatted date.
 * Otherwise it falls back to the notification's own text.
 */
package com.quaranix.android.cloudlibrary.ui.messagecenter;

import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.LibraryNotification;
import com.utility.android.base.datacontract.shared.MessageProperties;
import com.zalneto.android.kindle.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MessageCenterUtil {
	
	public static String render(LibraryNotification notification) {
		String text = null;
		MessageProperties properties = notification.getProperties();
		Map <String,Document> attachments = notification.getObjectAttachments();
		if ((properties != null) && (attachments != null)) {
			String documentId = properties.getDocumentId();
			// Any missing piece (properties, attachments, document id, attachment, display name or
			// expiration date) leaves text null, so the fallback below applies.
			if ((documentId != null) && (attachments.get(documentId) != null) && (attachments.get(documentId).getDisplayName() != null) && (properties.getExpirationDate() != null)) {
				
				String displayName = attachments.get(documentId).getDisplayName();
		        Date expirationDate = properties.getExpirationDate();
		        
		        // hh is the 1-12 hour, so 12:30 PM renders as "12:30 PM". ENGLISH fixes the day
		        // and month names.
		        DateFormat df = new SimpleDateFormat ("EEE, MMM dd, hh:mm a", Locale.ENGLISH);
		        String renderedDate = df.format(expirationDate);
		        // The app context is fetched statically, so callers need not supply a Context.
		        text = UtilityApplication.getAppContext().getString(R.string.hold_notification_text, displayName, renderedDate);
			}
		}
		if (text == null) {
			text = notification.getText();
		}
		return text;
	}

}
