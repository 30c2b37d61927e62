/*
 * Draws two centred lines of bold black text on the canvas, at one third and two thirds of its
 * height, and outlines the canvas with a rectangle. One shared Paint is switched between fill for
 * text and stroke for the outline inside draw, and alpha and colour filter changes go to that same
 * Paint.
 */
package com.quaranix.android.cloudlibrary.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

	private final String topText;
	private final String bottomText;
	private final Paint paint;

	public TextDrawable(String topText, String bottomText) {
		// Null texts become empty strings, so draw never passes null to drawText.
		this.topText = topText == null ? "" : topText;
		this.bottomText = bottomText == null ? "" : bottomText;
		paint = new Paint();
		paint.setColor(0xFF000000);
		paint.setTextSize(22f);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {

		int xPos = (canvas.getWidth() / 2);
		// Subtracting half of ascent plus descent centres the glyphs on the target line, because
		// ascent is negative. For example, height 300, ascent -20 and descent 5 give 100 + 7.5,
		// which truncates to a baseline of 107.
		int yTopPos = (int) ((canvas.getHeight() / 3) - ((paint.descent() + paint.ascent()) / 2)) ;
		int yBottomPos = (int) (((canvas.getHeight() / 3) * 2) - ((paint.descent() + paint.ascent()) / 2)) ;
		// The style is set back to FILL on each call because the end of the previous draw left it
		// at STROKE.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(topText, xPos, yTopPos, paint);
		canvas.drawText(bottomText, xPos, yBottomPos, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(0,0, canvas.getWidth() - 20, canvas.getHeight() - 20, paint);

	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
