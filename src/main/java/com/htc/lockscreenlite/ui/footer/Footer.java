/*
 * Base footer that shows and hides itself by alpha rather than by plain visibility. setVisibility
 * turns the request into a target alpha. While the lock-screen UI is resumed it fades over 300 ms,
 * and otherwise it jumps straight to the target. setAlpha keeps the real visibility in step:
 * INVISIBLE at zero alpha, VISIBLE above it. init runs after inflation as a hook for subclasses,
 * and cleanUp stops any running fade.
 */
package com.htc.lockscreenlite.ui.footer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.ui.FadeAnimator;

public class Footer extends RelativeLayout {

    private static final String PREFIX = "Footer";

    private ObjectAnimator mFadeAnimator;
    private LSState mLSState = LSState.getInstance();
    /**
     * Alpha the footer is heading to, 1 or 0. isShowing reads this rather than the current alpha,
     * so a fade still in progress counts as its end state.
     */
    private float mTargetAlpha = 1.0f;

    public Footer(Context context) {
        super(context);
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Footer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void init() {
    }

    public void cleanUp() {
        cancelAnimator();
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, including GONE, is treated as hide.
        boolean isShow = visibility == View.VISIBLE;

        boolean withAnim = false;
        if (mLSState != null) {
            withAnim = mLSState.isLockScreenUIResumed();
        }
        setVisibilityByAlpha(isShow, withAnim);
    }

    /**
     * A request matching the current target does nothing, except that a non-animated call cancels
     * any running fade and sets the target alpha at once.
     */
    private void setVisibilityByAlpha(boolean isShow, boolean withAnimation) {
        boolean isShowing = isShowing();

        if (isShow != isShowing) {
            cancelAnimator();

            float endAlpha = isShow ? 1.0f : 0.0f;
            mTargetAlpha = endAlpha;
            if (withAnimation) {
                // A fade starts no further than halfway from its target. Showing from 0.2 begins
                // at 0.5, and hiding from 1.0 also begins at 0.5, so a fade covers at most half
                // the range.
                float curAlpha = getAlpha();
                if (isShow) {
                    if (curAlpha < 0.5f) {
                        curAlpha = 0.5f;
                    }
                } else {
                    if (curAlpha > 0.5f) {
                        curAlpha = 0.5f;
                    }
                }
                MyLog.i(PREFIX, "setVisibilityByAlpha curAlpha: " + curAlpha + " endAlpha: " + endAlpha);
                updateAlphaByAnimation(curAlpha, endAlpha, 0);
            } else {
                MyLog.i(PREFIX, "setVisibilityByAlpha: " + mTargetAlpha);
                this.setAlpha(mTargetAlpha);
            }
        } else {
            if (!withAnimation) {
                cancelAnimator();
                this.setAlpha(mTargetAlpha);
            }
        }
    }

    /**
     * Calls super.setVisibility directly, so visibility follows alpha without passing through the
     * alpha logic in setVisibility.
     */
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (alpha == 0.0f) {
            super.setVisibility(View.INVISIBLE);
        } else {
            super.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No animator is made when the start already equals mTargetAlpha, so mFadeAnimator can stay
     * null.
     */
    private void updateAlphaByAnimation(float curAlpha, float endAlpha, int delayTime) {
        if (curAlpha != mTargetAlpha) {
            mFadeAnimator = FadeAnimator.ofFloat(this, "myAlpha", curAlpha, mTargetAlpha);
            mFadeAnimator.setDuration(300);
            mFadeAnimator.setStartDelay(delayTime);
            mFadeAnimator.start();
        }
    }

    /**
     * Drops the reference even when the animator has already finished, so this can be called any
     * number of times.
     */
    public void cancelAnimator() {
        if (mFadeAnimator != null) {
            if (mFadeAnimator.isRunning()) {
                mFadeAnimator.cancel();
            }
            mFadeAnimator = null;
        }
    }

    public boolean isReminderPanel() {
        return false;
    }

    public boolean isShowing() {
        return mTargetAlpha > 0f;
    }
}
