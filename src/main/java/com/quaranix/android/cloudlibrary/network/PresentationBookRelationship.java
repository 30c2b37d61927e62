/*
 * Pairs a presentation id with a book id, set through the two-argument constructor or the setters.
 */
package com.quaranix.android.cloudlibrary.network;

/**
 * Utility class to store the relationship between Presentation and book
 */
public class PresentationBookRelationship
{
	private String PresentationId;
	private String BookId;
	
	/**
	 * Leaves both ids null until the setters are called.
	 */
	public PresentationBookRelationship( )
	{		
	}
	
	public PresentationBookRelationship( final String _presentationId, final String _bookId )
	{
		PresentationId = _presentationId;
		BookId = _bookId;
	}

	public String getPresentationId( )
	{
		return PresentationId;
	}

	public void setPresentationId( final String presentationId )
	{
		PresentationId = presentationId;
	}

	public String getBookId( )
	{
		return BookId;
	}

	public void setBookId( final String bookId )
	{
		BookId = bookId;
	}
}
