package com.quaranix.android.cloudlibrary.ui.audio;

import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.Document;

/**
 * Implemented by the fragments of ListenToBookActivity that need the audiobook's fulfillment and
 * document; the activity calls it once both have been fetched.
 */
public interface AfterFetchListener
{
	void doAfterFetch(AudioBookFulfillment fulfillment, Document document);
}
