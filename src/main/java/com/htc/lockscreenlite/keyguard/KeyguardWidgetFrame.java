/*
 * A FrameLayout page of the widget pager that passes visibility hints on to its content as display
 * hints.
 */
package com.htc.lockscreenlite.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of the KeyguardWidgetPager.
 */
public class KeyguardWidgetFrame extends FrameLayout {

    public KeyguardWidgetFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hook for frames that play a hint; the plain frame has none.
     */
    public void showHintAnimator() {
    }

    /**
     * Tells the page's content whether it is shown (VISIBLE) or being paged away (INVISIBLE),
     * without changing the views' own visibility.
     */
    public void notifyWidgetVisibilityChanged(int visibility) {
        // Only direct children are called here; ViewGroup.dispatchDisplayHint passes the hint on
        // to its own children.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).dispatchDisplayHint(visibility);
        }
    }
}
