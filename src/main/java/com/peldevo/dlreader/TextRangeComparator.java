/*
 * Orders text ranges by start location and, when the starts match, by end location, with
 * RMBookAdapter comparing the location strings; a null adapter is rejected when constructed.
 */
package com.peldevo.dlreader;

import com.quaranix.book.util.TextRange;

import java.util.Comparator;

public class TextRangeComparator<T> implements Comparator<T> {
    
    private RMBookAdapter bookAdapter;
	
	public TextRangeComparator(RMBookAdapter book) throws IllegalArgumentException {
        if(book == null) {
            throw new IllegalArgumentException();
        }
        
        bookAdapter = book;
    }

    @Override
	public int compare(T lhs, T rhs) throws ClassCastException {
		// Elements must be TextRange objects whatever T is, or these casts throw
		// ClassCastException.
		TextRange lhsRange = (TextRange)lhs;
		TextRange rhsRange = (TextRange)rhs;
		int result = bookAdapter.compareLocations(lhsRange.getStartLocation(), rhsRange.getStartLocation());
		if (result != 0){
			return result;
		}
		if (result == 0){
			// Example: two ranges with the same start are ordered by their ends, so the shorter
			// range sorts first if its end comes earlier.
			result = bookAdapter.compareLocations(lhsRange.getEndLocation(), rhsRange.getEndLocation());
		}
		
		return result;
	}
}
