/*
 * RelativeLayout panel whose visibility changes can be paired with a 330 ms alpha fade run through
 * an IdleAnimation, with an optional start delay in milliseconds. init is a hook run after
 * inflation, and cleanUp clears any view animation.
 */
package com.htc.lockscreenlite.ui.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.ui.IdleAnimation;

public class Panel extends RelativeLayout {

    private static final String PREFIX = "Panel";

    private IdleAnimation mIdleAnimation = new IdleAnimation();

    public Panel(Context context) {
        super(context);
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Panel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void init() {
    }

    public void cleanUp() {
        clearAnimation();
    }

    /**
     * The fade plays only when animation is requested and the panel really moves between VISIBLE
     * and not visible; INVISIBLE to GONE counts as no change. In every case the visibility itself
     * is set at once, right after any fade is started.
     */
    public void setPanelVisibility(int visibility, boolean animation, int delay) {
        MyLog.i(PREFIX, "setVisibility - vis: " + visibility + ", anim: " + animation + ", delay: " + delay);
        if (animation) {
            boolean isShowing = getVisibility() == View.VISIBLE;
            boolean isShow = visibility == View.VISIBLE;
            if (isShowing != isShow) {
                playFadeAnimation(this, null, isShow, delay);
            }
        }
        setVisibility(visibility);
    }

    private void playFadeAnimation(ViewGroup viewGroup, Interpolator interpolator, boolean isShow, int delay) {
        if (viewGroup != null) {
            // Recreated on demand if the field is null.
            if (mIdleAnimation == null) {
                mIdleAnimation = new IdleAnimation();
            }

            int duration;
            float fromAlpha;
            float toAlpha;

            // Both directions last 330 ms: showing fades alpha from 0 to 1, hiding from 1 to 0.
            if (isShow) {
                fromAlpha = 0.0F;
                toAlpha = 1.0F;
                duration = 330;
            } else {
                duration = 330;
                fromAlpha = 1.0F;
                toAlpha = 0.0F;
            }

            if (mIdleAnimation != null) {
                mIdleAnimation.playFadeAnimation(viewGroup, interpolator, duration, fromAlpha, toAlpha, delay);
            }
        }
    }

}
