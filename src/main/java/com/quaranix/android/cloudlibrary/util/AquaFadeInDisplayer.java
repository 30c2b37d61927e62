package com.quaranix.android.cloudlibrary.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.utility.android.base.UtilityApplication;
import com.zalneto.android.kindle.R;

/**
 * Displays image with aqua transition effect
 */
public class AquaFadeInDisplayer implements BitmapDisplayer {
    private final int durationMillis;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisc;
    private final boolean animateFromMemory;

    /**
     * @param durationMillis
     *            The length of the animation in milliseconds
     */
    public AquaFadeInDisplayer(int durationMillis) {
        this(durationMillis, true, true, true);
    }

    /**
     * @param durationMillis
     *            The length of the animation in milliseconds
     * @param animateFromNetwork
     *            Whether animation should be played if image is loaded from network
     * @param animateFromDisc
     *            Whether animation should be played if image is loaded from disk cache
     * @param animateFromMemory
     *            Whether animation should be played if image is loaded from memory cache
     */
    public AquaFadeInDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
        this.durationMillis = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisc = animateFromDisc;
        this.animateFromMemory = animateFromMemory;
    }

    public static void animate(ImageAware imageAware, Bitmap bm, int durationMillis) {
        // With a null target, nothing is displayed and no transition starts.
        if (null != imageAware) {
            // The first layer is the current frame of the aqua_trans drawable. The transition
            // fades from it to the loaded bitmap.
            Drawable[] drawables = { UtilityApplication.getAppContext().getResources().getDrawable(R.drawable.aqua_trans).getCurrent(),
                    new BitmapDrawable(UtilityApplication.getAppContext().getResources(), bm) };
            TransitionDrawable drawable = new TransitionDrawable(drawables);
            imageAware.setImageDrawable(drawable);
            drawable.startTransition(durationMillis);
        }
    }

    @Override
    public Bitmap display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // If the source's flag is off, the bitmap is set directly without a transition. The bitmap is still returned.
        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) || (animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE)
                || (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            // Memory-cache hits are set directly, without the transition, even when
            // animateFromMemory is true. Only network and disk loads fade in.
            if (loadedFrom == LoadedFrom.MEMORY_CACHE)
                imageAware.setImageBitmap(bitmap);
            else
                animate(imageAware, bitmap, durationMillis);
        } else {
            imageAware.setImageBitmap(bitmap);
        }
        return bitmap;
    }
}
