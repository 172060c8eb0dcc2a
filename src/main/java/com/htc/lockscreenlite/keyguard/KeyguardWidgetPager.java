/*
 * Lays its children out as full-size pages in one horizontal row and moves between them by
 * animating scrollX. snapToPage is the single entry for moves: it checks the target against the
 * range and the default-page lock, runs a ValueAnimator that scrolls and reports each step, and
 * commits mCurrentPage only when the animation ends. mPageAnimator doubles as the moving flag,
 * read by isInIdle and by onLayout, which otherwise keeps the scroll on the current page.
 */
package com.htc.lockscreenlite.keyguard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lockscreenlite.debug.MyLog;

/**
 * Pages of KeyguardWidgetFrame side by side, one page per width. Page moves are reported to the
 * view state manager: onPageBeginMoving, onPageScoll for every step, onPageEndMoving.
 */
public class KeyguardWidgetPager extends ViewGroup {
    private static final String TAG = "KgWidgetPager";
    private static final int PAGE_SNAP_DURATION = 300;

    private KeyguardViewStateManager mViewStateManager;
    private int mCurrentPage = 0;
    private int mDefaultPage = 0;
    /**
     * While set, the pager stays on the default page.
     */
    private boolean mDefaultPageLocked = false;
    private ValueAnimator mPageAnimator;

    public KeyguardWidgetPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewStateManager(KeyguardViewStateManager viewStateManager) {
        mViewStateManager = viewStateManager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every page is measured to exactly the pager's size, whatever its layout params, so page
        // i covers [i*width, (i+1)*width).
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // E.g. with width 1080, page 2 is laid out from 2160 to 3240.
            child.layout(i * width, 0, (i + 1) * width, height);
        }
        // While a snap runs the animator owns scrollX. Re-aligning here would jump back to
        // mCurrentPage, which stays the old page until the animation ends.
        if (mPageAnimator == null) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    private int getMaxScrollX() {
        // The scroll at which the last page fills the view; 0 with one child or none. E.g. 3 pages
        // of 1080 give 2160.
        return Math.max(0, (getChildCount() - 1) * getWidth());
    }

    /**
     * Moves to the page with an animation. Out-of-range pages, and any page but the default one
     * while it is locked, are ignored.
     */
    public void snapToPage(final int page) {
        // The comparison uses the committed page, which during a running snap is still the page
        // that snap started from.
        if (page < 0 || page >= getChildCount() || page == mCurrentPage
                || (mDefaultPageLocked && page != mDefaultPage)) {
            return;
        }
        MyLog.d(TAG, "snapToPage " + mCurrentPage + " -> " + page);
        if (mPageAnimator != null) {
            // Cancelling runs the old animator's onAnimationEnd, which clears mPageAnimator,
            // commits the old target as mCurrentPage and reports onPageEndMoving before the new
            // onPageBeginMoving.
            mPageAnimator.cancel();
        }
        if (mViewStateManager != null) {
            mViewStateManager.onPageBeginMoving();
        }
        // Starts from the live scroll rather than mCurrentPage*width, so an interrupted snap
        // continues from where it stopped.
        final int startX = getScrollX();
        mPageAnimator = ValueAnimator.ofInt(startX, page * getWidth());
        mPageAnimator.setDuration(PAGE_SNAP_DURATION);
        mPageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (Integer) animation.getAnimatedValue();
                scrollTo(x, 0);
                if (mViewStateManager != null) {
                    // startX stays the snap's origin for every step, so the manager gets origin,
                    // current position and full range, e.g. (0, 540, 2160) halfway from page 0 to
                    // page 1 at width 1080.
                    mViewStateManager.onPageScoll(startX, x, getMaxScrollX());
                }
            }
        });
        mPageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before reporting, so isInIdle is already true inside onPageEndMoving.
                mPageAnimator = null;
                mCurrentPage = page;
                if (mViewStateManager != null) {
                    mViewStateManager.onPageEndMoving();
                }
            }
        });
        mPageAnimator.start();
    }

    public void scrollRight() {
        // On the last page the target is out of range, so snapToPage ignores it.
        snapToPage(mCurrentPage + 1);
    }

    public boolean isInIdle() {
        return mPageAnimator == null;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getDefaultPage() {
        return mDefaultPage;
    }

    public boolean isDefaultPage(int page) {
        return page == mDefaultPage;
    }

    public KeyguardWidgetFrame getWidgetPageAt(int index) {
        View child = getChildAt(index);
        // Null for a child that is not a frame, and for an index that getChildAt finds no child
        // at.
        return child instanceof KeyguardWidgetFrame ? (KeyguardWidgetFrame) child : null;
    }

    /**
     * Goes back to the default page and keeps the pager there.
     */
    public void lockdefaultWidgetPage() {
        // If the pager is already on the default page, the snap does nothing and only the lock is
        // set.
        snapToPage(mDefaultPage);
        mDefaultPageLocked = true;
    }

    public void unlockdefaultWidgetPage() {
        // Later snaps to any page are allowed again; the pager stays where it is.
        mDefaultPageLocked = false;
    }

    /**
     * Nothing here enters reorder mode, so the pager is never reordering and the reorder calls
     * below have nothing to do.
     */
    public boolean isReordering(boolean animating) {
        return false;
    }

    public void disableOrdering() {
    }

    public void setCallFromdisableOrderingValue(boolean value) {
    }

    public void setBackToDefultWidget(boolean back) {
    }
}
