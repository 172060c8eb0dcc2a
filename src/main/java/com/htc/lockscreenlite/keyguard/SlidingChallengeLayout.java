/*
 * Slides itself in and out over the lock screen page by setting its translation from a position
 * between 0 and 1. showChallenge picks the target, uses up the one-shot direction, and either
 * jumps there or runs a ValueAnimator whose every step goes through applyScrollPosition, while
 * setScrollState marks the slide SETTLING and then IDLE. The view state manager hears each state
 * change, and each position together with the challenge's on-screen top. mAnimator is the running
 * slide, which any new showChallenge cancels.
 */
package com.htc.lockscreenlite.keyguard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.lockscreenlite.debug.MyLog;

/**
 * Holds the security challenge and slides it over the lock screen page. The slide position runs
 * from 0 (hidden) to 1 (shown) and is reported to the view state manager with the challenge top.
 */
public class SlidingChallengeLayout extends FrameLayout implements ChallengeLayout {
    private static final String TAG = "SlidingChallengeLayout";

    public enum ScrollDirection {
        ScrollToDefault, ScrollToLeft, ScrollToRight, ScrollToUp, ScrollToBottom
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 1;

    private static final int SLIDE_DURATION = 300;

    private KeyguardViewStateManager mViewStateManager;
    private ScrollDirection mNextScrollDirection = ScrollDirection.ScrollToDefault;
    private boolean mChallengeShowing = false;
    private float mScrollPosition = 0f;
    private int mScrollState = SCROLL_STATE_IDLE;
    private ValueAnimator mAnimator;

    public SlidingChallengeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewStateManager(KeyguardViewStateManager viewStateManager) {
        mViewStateManager = viewStateManager;
    }

    @Override
    public boolean isChallengeShowing() {
        return mChallengeShowing;
    }

    /**
     * Moving counts as dragging, so no lock screen drag starts while the challenge slides.
     */
    public boolean isChallengeViewDragging() {
        return mScrollState != SCROLL_STATE_IDLE;
    }

    /**
     * Used once, by the next showChallenge: ScrollToLeft brings the challenge in from the right,
     * ScrollToRight from the left, any other direction from the bottom.
     */
    public void setNextScrollDirection(ScrollDirection scrollDirection) {
        // A null direction counts as ScrollToDefault, which slides from the bottom.
        mNextScrollDirection = scrollDirection != null ? scrollDirection : ScrollDirection.ScrollToDefault;
    }

    public void showChallenge(boolean show, int velocity) {
        showChallenge(show, velocity, true);
    }

    /**
     * A non-zero velocity (pixels per second) shortens the slide; 0 takes SLIDE_DURATION. Without
     * animation, or before the first layout, the challenge jumps to the end.
     */
    public void showChallenge(boolean show, int velocity, boolean animate) {
        MyLog.d(TAG, "showChallenge show:" + show + " velocity:" + velocity + " animate:" + animate);
        // A new request always replaces a running slide. The cancelled animator's end listener
        // sees its own mCanceled flag and does nothing, so it neither reports idle nor jumps to
        // its old end.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Set at once, so isChallengeShowing reports the target before the slide has finished.
        mChallengeShowing = show;
        final ScrollDirection direction = mNextScrollDirection;
        // Read and reset before either path, so the direction is used up even by a jump.
        mNextScrollDirection = ScrollDirection.ScrollToDefault;
        final float end = show ? 1f : 0f;

        // Height 0 means no layout yet, so no distance to animate; already at the end still
        // applies the end, so translation and visibility match the current direction.
        if (!animate || getHeight() == 0 || mScrollPosition == end) {
            setScrollState(SCROLL_STATE_IDLE);
            applyScrollPosition(end, direction);
            return;
        }

        int duration = SLIDE_DURATION;
        if (velocity != 0) {
            // E.g. hiding from fully shown at height 1600 with velocity -8000: 1600*1000/8000 =
            // 200 ms. With velocity 2000 the result is 800 ms, which is capped at 300.
            float distance = Math.abs(end - mScrollPosition) * getHeight();
            duration = Math.min(SLIDE_DURATION, (int) (distance * 1000 / Math.abs(velocity)));
        }
        // Starts from the current position, so a reversed slide continues from where the cancelled
        // one stopped.
        mAnimator = ValueAnimator.ofFloat(mScrollPosition, end);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyScrollPosition((Float) animation.getAnimatedValue(), direction);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // One flag per animator: cancel() calls onAnimationCancel and then onAnimationEnd, and
            // only the end of a run that was not cancelled may touch the shared fields.
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                // Cleared so that a later showChallenge has nothing to cancel.
                mAnimator = null;
                // Idle first, so the final position is reported with the slide at rest.
                setScrollState(SCROLL_STATE_IDLE);
                applyScrollPosition(end, direction);
            }
        });
        // Reported before start, so the manager already sees SETTLING when the first position step
        // arrives.
        setScrollState(SCROLL_STATE_SETTLING);
        mAnimator.start();
    }

    private void setScrollState(int state) {
        mScrollState = state;
        if (mViewStateManager != null) {
            mViewStateManager.onScrollStateChanged(state);
        }
    }

    private void applyScrollPosition(float position, ScrollDirection direction) {
        mScrollPosition = position;
        // The fraction still off screen: position 0.25 sliding from the bottom at height 1600
        // gives an offset of 0.75 and a downward translation of 1200.
        float offset = 1f - position;
        if (direction == ScrollDirection.ScrollToLeft) {
            setTranslationX(offset * getWidth());
            setTranslationY(0);
        } else if (direction == ScrollDirection.ScrollToRight) {
            // Negative, so the challenge comes in from the left edge.
            setTranslationX(-offset * getWidth());
            setTranslationY(0);
        } else {
            setTranslationX(0);
            setTranslationY(offset * getHeight());
        }
        // Hidden, it must not take the lock screen page's touches.
        setVisibility(position > 0f ? View.VISIBLE : View.INVISIBLE);
        if (mViewStateManager != null) {
            // The top as drawn, layout top plus vertical translation; for sideways slides
            // translationY is 0, so it is the layout top.
            mViewStateManager.onScrollPositionChanged(position, getTop() + (int) getTranslationY());
        }
    }
}
