package com.quaranix.android.cloudlibrary.util.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes a library logo to its area.
 */
public class ImageUtil {

	/**
	 * Scales the logo view to the largest size that keeps the bitmap's proportions and fits the
	 * area; a 300x100 logo in a 600x100 area becomes 300x100, in a 150x100 area 150x50.
	 */
	public static void adjustLogoLayout(View logoArea, ImageView logo, int bitmapWidth, int bitmapHeight,
			int areaWidth, int areaHeight) {
		if (logo == null || bitmapWidth <= 0 || bitmapHeight <= 0 || areaWidth <= 0 || areaHeight <= 0) {
			return;
		}
		float scale = Math.min((float) areaWidth / bitmapWidth, (float) areaHeight / bitmapHeight);
		final int width = Math.round(bitmapWidth * scale);
		final int height = Math.round(bitmapHeight * scale);
		final ViewGroup.LayoutParams params = logo.getLayoutParams();
		if (params != null && (params.width != width || params.height != height)) {
			params.width = width;
			params.height = height;
			// Applied after the area's layout pass that called us.
			logoArea.post(new Runnable() {
				@Override
				public void run() {
					logo.setLayoutParams(params);
				}
			});
		}
	}
}
