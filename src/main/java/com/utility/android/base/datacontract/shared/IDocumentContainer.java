package com.utility.android.base.datacontract.shared;

/**
 * A list item that wraps a document, which a refresh may replace.
 */
public interface IDocumentContainer {
	public Document getDocument();

	public void updateDocument(Document document);
}
