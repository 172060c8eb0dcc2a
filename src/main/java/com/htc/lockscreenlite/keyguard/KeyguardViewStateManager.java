/*
 * Receives the challenge layout's slide callbacks and the widget pager's page-move callbacks, and
 * answers the host view's questions about what is showing. The layout and pager references are
 * filled in after construction, so each query falls back to a fixed answer while its reference is
 * null. Slide state is only recorded here; the page callbacks are empty hooks for a subclass to
 * override, and usability hints are passed on to the host view.
 */
package com.htc.lockscreenlite.keyguard;

import android.os.Handler;
import android.os.Looper;

/**
 * Listener of the challenge slide and of the widget pager. It keeps the challenge layout, the
 * pager and the last slide state; HtcKeyguardViewStateManager adds the lite lock screen's work.
 */
public class KeyguardViewStateManager {
    private KeyguardHostView mHostView;
    protected ChallengeLayout mChallengeLayout;
    protected KeyguardWidgetPager mKeyguardWidgetPager;
    // Set by the subclass; nothing reads it.
    protected int mChallengeTop = 0;
    /**
     * One of SlidingChallengeLayout's SCROLL_STATE_* values; 0 is idle.
     */
    protected int mLastScrollState = SlidingChallengeLayout.SCROLL_STATE_IDLE;
    /**
     * Bound to the main looper whichever thread builds the manager, so anything posted to it runs
     * on the UI thread.
     */
    protected Handler mMainQueue = new Handler(Looper.getMainLooper());

    public KeyguardViewStateManager(KeyguardHostView hostView) {
        mHostView = hostView;
    }

    public void setChallengeLayout(ChallengeLayout layout) {
        mChallengeLayout = layout;
    }

    public boolean isChallengeShowing() {
        // False until setChallengeLayout has been called.
        return mChallengeLayout != null ? mChallengeLayout.isChallengeShowing() : false;
    }

    /**
     * With no pager, the lock screen page is the only page and counts as the default one.
     */
    public boolean isDefaultPage() {
        return mKeyguardWidgetPager != null
                ? mKeyguardWidgetPager.isDefaultPage(mKeyguardWidgetPager.getCurrentPage()) : true;
    }

    public void onScrollStateChanged(int scrollState) {
        // Only recorded here. SlidingChallengeLayout reports the state before the matching
        // position, so the value is current when onScrollPositionChanged runs.
        mLastScrollState = scrollState;
    }

    public void onScrollPositionChanged(float scrollPosition, int challengeTop) {
    }

    // Pager callbacks; the subclass acts on them.
    public void onPageScoll(int startScrollX, int currentScrollX, int maxScrollX) {
    }

    public void onPageBeginMoving() {
    }

    public void onPageEndMoving() {
    }

    public void showUsabilityHints() {
        // With no host view the hint is dropped.
        if (mHostView != null) {
            mHostView.showUsabilityHint();
        }
    }
}
