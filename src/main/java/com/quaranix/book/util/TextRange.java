package com.quaranix.book.util;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.peldevo.dlreader.jni.RMBook;

import java.util.ArrayList;

/**
 * A range of a book's text between two locations, such as a selected word, a highlight or a
 * search hit.
 */
public class TextRange {
	private final String startLocation;
	private final String endLocation;

	/**
	 * Both locations are required.
	 */
	public TextRange(String startLocation, String endLocation) throws IllegalArgumentException {
		if (startLocation == null || endLocation == null) {
			throw new IllegalArgumentException("A text range needs a start and an end location");
		}
		this.startLocation = startLocation;
		this.endLocation = endLocation;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	/**
	 * The boxes the range takes up on the book's current page. With the transform they are mapped
	 * through the book's navigation matrix to screen coordinates. Must run on the ReadBook thread.
	 */
	public ArrayList<RectF> getTextBoxes(RMBook book, boolean withTransform) {
		ArrayList<RectF> boxes = book.getTextBoxes(startLocation, endLocation);
		if (withTransform) {
			Matrix matrix = book.getNavigationMatrix();
			for (RectF box : boxes) {
				matrix.mapRect(box);
			}
		}
		return boxes;
	}
}
