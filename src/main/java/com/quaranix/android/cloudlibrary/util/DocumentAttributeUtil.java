package com.quaranix.android.cloudlibrary.util;

import com.quaranix.book.ReadBook;
import com.utility.android.base.datacontract.shared.LoanedDocument;

/**
 * Facts about a loan that the app keeps on the device.
 */
public class DocumentAttributeUtil {

	/**
	 * Whether the loaned book has been fulfilled and stored on this device.
	 */
	public static boolean isDownloaded(LoanedDocument loanedDocument) {
		return loanedDocument.getDocument() != null && ReadBook.isDownloaded(loanedDocument.getDocument().getDocumentID());
	}
}
