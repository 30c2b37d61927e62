/*
 * A LinearLayout that clears its finished view animation and then calls back any listener
 * registered through setOnAnimationEnding.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that can animate
 */
public class AnimatingLinearLayout extends LinearLayout {
    private OnAnimationEnding onAnimationEnding;

    public AnimatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingLinearLayout(Context context) {
        super(context);
    }

    public AnimatingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The finished animation is cleared before the callback runs, so the listener sees the
        // view with no animation attached. With no listener set, only the clear happens.
        this.clearAnimation();
        if(onAnimationEnding != null)
        	onAnimationEnding.animationEnded();
    }

    public void setOnAnimationEnding(OnAnimationEnding animationEnding) {
        this.onAnimationEnding = animationEnding;
    }
}
