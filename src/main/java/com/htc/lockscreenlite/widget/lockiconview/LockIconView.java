/*
 * Drives a lock-screen unlock control: touches on a child touch area drag a lock icon along one of
 * three arrows (up, left, right), and releasing it past a threshold reports an unlock direction to
 * a LockIconListener. Each touch event first goes to a GestureDetector for double taps, then
 * dispatchTouchToLockIcon starts, moves or ends the drag. moveLockIcon fixes the gesture as
 * vertical or horizontal once it passes the touch slop, then scrolls the icon within the arrow's
 * length. On release, stopDrag turns the unlock flag and direction into an UNLOCK_* code, and a
 * ValueAnimator returns the icon to its origin. The arrow hint AnimatorSet, with this view as its
 * listener, replays while the finger stays down and hides the arrows when it ends otherwise.
 */
package com.htc.lockscreenlite.widget.lockiconview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.drag.SpeedRecorder;
import com.htc.lockscreenlite.util.MyUtil;

import java.util.ArrayList;

public class LockIconView extends RelativeLayout implements
        Animator.AnimatorListener {
    private static final String PREFIX = "LockIconView";
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; the delayed arrow start only runs
     * the animation while this is true.
     */
    private boolean mAttached = false;

    private static final int WHAT_UI_HIDDEN_TIMEOUT = 20001;
    private static final long ARROW_ANIMATION_DELAY_START = 100;

    /**
     * Positions in mArrows; they match the order of mArrowResIds, so index 0 is the up arrow, 1
     * the left and 2 the right.
     */
    public static final int ARROW_UP_INDEX = 0;
    public static final int ARROW_LEFT_INDEX = 1;
    public static final int ARROW_RIGHT_INDEX = 2;

    /**
     * Codes passed to LockIconListener.onEndDrag and returned by stopDrag; UNLOCK_LEFT means the
     * finger ended left of where it started.
     */
    public static final int UNLOCK_NONE = 0;
    public static final int UNLOCK_UP = 1;
    public static final int UNLOCK_LEFT = 2;
    public static final int UNLOCK_RIGHT = 3;

    /**
     * True from ACTION_DOWN until stopDrag; onAnimationEnd uses it to restart the arrow hint
     * instead of hiding it.
     */
    private boolean mStartDragging = false;
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd, not when playArrowAnimation posts its
     * start, so it is still false during the start delay.
     */
    private boolean mArrowPlaying = false;
    
    /**
     * Created on the thread that builds the view, so its messages are handled on that thread's
     * looper.
     */
    private UIHandler mUIHandler = new UIHandler();
    
    private LockIconArrow[] mArrows = new LockIconArrow[3];
    private AnimatorSet mArrowAnims;
    private int[] mArrowResIds = new int[]{ R.id.arrows_up, R.id.arrows_left, R.id.arrows_right };
    private LockIcon mLockIcon;

    /**
     * NONE until the drag passes the touch slop, then fixed for the rest of the gesture; reset to
     * NONE on release.
     */
    private IconDirection mDirection = IconDirection.NONE;
    private IconDirection mLastDirection = IconDirection.NONE;

    private View mTouchSpace;
    private GestureDetector mGestureDetector;
    private LockIconListener mListener;

    /**
     * Returning true consumes ACTION_DOWN, which keeps the MOVE, UP and CANCEL events of the same
     * gesture coming to this listener.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            dispatchTouchToLockIcon(event);
            return true;
        }
    };

    /**
     * Last offset set through scrollLockIcon; backLockIcon animates from these values to zero. The
     * return animation scrolls the icon directly and leaves these fields unchanged.
     */
    private int mLockIconScrollX = 0;
    private int mLockIconScrollY = 0;
    private static final String ANIMATION_SCROLL_X = "my_scroll_x";
    private static final String ANIMATION_SCROLL_Y = "my_scroll_y";
    private static final int ANIMATION_DURATION = 200; // millisecond

    // Back Animation 
    private ValueAnimator mBackAnime;
    private SpeedRecorder mSpeedRecorder;
    
    /**
     * Each frame reads both animated ints by name and scrolls the icon to them; a value that fails
     * to parse falls back to 0.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdater = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator anim) {
            if (anim != null && mLockIcon != null) {
                int tarX = getValue(anim, ANIMATION_SCROLL_X);
                int tarY = getValue(anim, ANIMATION_SCROLL_Y);
                mLockIcon.scrollTo(tarX, tarY);
            }
        }
        
        private int getValue(ValueAnimator anim, String key) {
            int ret = 0;
            if (anim != null) {
                Object obj = anim.getAnimatedValue(key);
                if (obj != null) {
                    try {
                        // getAnimatedValue gives a boxed Integer for ofInt holders, so toString
                        // then parseInt yields the same number.
                        ret = Integer.parseInt(obj.toString());
                    } catch (Exception e) {
                        MyLog.e(PREFIX, "AnimatorUpdater parser fail");
                    }
                }
            }
            return ret;
        }
    };

    public enum IconDirection {
        NONE, HORIZONTAL, VERTICAL;
    }

    /**
     * Does not inflate the layout, so the arrows, icon, touch space, gesture detector and
     * SpeedRecorder stay unset with this constructor.
     */
    public LockIconView(Context context) {
        super(context);
    }

    public LockIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflatedUI(context, attrs);
    }

    public LockIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
       
    public void setLockIconListener(LockIconListener listener) {
        mListener = listener;
    }

    /**
     * Marks the view attached, which lets a posted arrow start actually run the animation.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (mArrowPlaying) {
            playArrowAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    /**
     * Looks up the arrows in mArrowResIds order so mArrows[i] lines up with the ARROW_*_INDEX
     * constants. SpeedRecorder.init runs here, before any drag reads the unlock distance and touch
     * slop.
     */
    private void inflatedUI(Context context, AttributeSet attrs) {
        mSpeedRecorder = new SpeedRecorder();
        SpeedRecorder.init(context);
        inflate(context, R.layout.specific_lockscreen_lock_icon_view, this);

        for (int i = 0; i < mArrowResIds.length; i++) {
             mArrows[i] = (LockIconArrow) findViewById(mArrowResIds[i]);
        }

        mLockIcon = (LockIcon) findViewById(R.id.lock_icon);
        mTouchSpace = findViewById(R.id.touch_space);
        // Only the touch space receives touches; every event it gets is routed through
        // dispatchTouchToLockIcon.
        mTouchSpace.setOnTouchListener(mTouchListener);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }
    
    /**
     * Feeding the detector first lets it see the whole event stream, so a double tap is reported
     * even though the same taps also run the drag steps below.
     */
    public void dispatchTouchToLockIcon(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        } else {
            MyLog.d(PREFIX, "mGestureDetector == null");
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch stops any return animation so it does not keep moving the icon under the
            // finger; the scroll is then snapped to the origin.
            cancelBackAnimation();
            startDrag(event);
            
            // Restores the target icons that an arrow hid while the previous drag was past the
            // threshold.
            resetTargetIconVisible();
            scrollLockIcon(0, 0);
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            // The release position is recorded before stopDrag reads mStartX and mLastX to pick
            // left or right.
            moveLockIcon(event);
            stopDrag(event);
            backLockIcon();
            // The unlock flag is cleared only after stopDrag has read it.
            mLockIcon.setUnlock(false);

            mLastDirection = mDirection;
            mDirection = IconDirection.NONE;
            // -1 marks the start as unset, so the first moveLockIcon of the next gesture records
            // its start point.
            mStartX = -1; mStartY = -1;
            mLastX = -1; mLastY = -1;
        } else {
            moveLockIcon(event);
        }
    }
    
    private void scrollLockIcon(int x, int y) {
        if (mLockIcon != null) {
            mLockIconScrollX = x;
            mLockIconScrollY = y;
            mLockIcon.scrollTo(x, y);
        }
    }

    /**
     * Animates both scroll offsets from their current values to 0 over ANIMATION_DURATION ms with
     * deceleration. A pending return is cancelled first so two animators never drive the icon at
     * once.
     */
    private void backLockIcon() {
        cancelBackAnimation();

        // Nothing to animate when the icon was not moved, e.g. a tap that never passed the touch
        // slop.
        if (mLockIconScrollX == 0 && mLockIconScrollY == 0) {
            // already reset.
            return;
        }

        mBackAnime = new ValueAnimator();
        PropertyValuesHolder valueX = PropertyValuesHolder.ofInt(ANIMATION_SCROLL_X,
                mLockIconScrollX, 0);
        PropertyValuesHolder valueY = PropertyValuesHolder.ofInt(ANIMATION_SCROLL_Y,
                mLockIconScrollY, 0);
        mBackAnime.setValues(valueX, valueY);

        mBackAnime.setDuration(ANIMATION_DURATION);
        mBackAnime.setInterpolator(new DecelerateInterpolator());
        mBackAnime.addUpdateListener(mAnimatorUpdater);
        mBackAnime.start();
    }

    private void cancelBackAnimation() {
        if (mBackAnime != null) {
            mBackAnime.cancel();
            mBackAnime = null;
        }
    }
    
    /**
     * Builds the AnimatorSet once from every present arrow's animator, playing them together, then
     * starts it after ARROW_ANIMATION_DELAY_START ms unless it is already running.
     */
    private void playArrowAnimation() {
        MyUtil.annoceUnlockForAccessibility(this);

        if (mArrowAnims == null) {
            ArrayList<Animator> list = new ArrayList<Animator>();

            for (int i = 0; i < mArrows.length; i++) {
                LockIconArrow arrow = mArrows[i];
                if (arrow != null) {
                    Animator anime = arrow.getArrowAnimator();
                    list.add(anime);
                }
            }

            mArrowAnims = new AnimatorSet();
            mArrowAnims.playTogether(list);
            mArrowAnims.addListener(this);
        }

        if (!mArrowPlaying) {
            Runnable r = new Runnable() {
                public void run() {
                    // Visibility follows each arrow's enabled state at start time; INVISIBLE keeps
                    // a disabled arrow's layout space.
                    updateArrowVisiblity();
                    MyLog.d(PREFIX, "playArrowAnimation play");
                    if (mAttached && mArrowAnims != null) {
                        mArrowAnims.start();
                    } else if (!mAttached) {
                        // A detached view keeps what it posts until it is attached again, so the
                        // start is made then.
                        post(this);
                    }
                }
            };
            postDelayed(r, ARROW_ANIMATION_DELAY_START);
        }
    }

    private void updateArrowVisiblity() {
        if (mArrows != null) {
            for (int i = 0; i < mArrows.length; i++) {
                LockIconArrow arrow = mArrows[i];
                if (arrow != null) {
                    if (arrow.isArrowEnable()) {
                        arrow.setVisibility(View.VISIBLE);
                    } else {
                        arrow.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The ACTION_DOWN position becomes the drag start, since mStartX and mStartY are -1 at this
     * point.
     */
    private void startDrag(MotionEvent event) {
        mStartDragging = true;
        playArrowAnimation();
        moveLockIcon(event);
        
        if (mListener != null) {
            mListener.onBeginDrag(this);
            mListener.onShowHint(this, true);
        }
    }

    /**
     * The result is non-zero only when the icon was past the threshold, the gesture was not
     * cancelled and the window has focus. Vertical drags give UNLOCK_UP; otherwise the sign of
     * mStartX - mLastX picks the side, e.g. start 300 and end 120 gives UNLOCK_LEFT. The listener
     * hears every release, including UNLOCK_NONE.
     */
    private int stopDrag(MotionEvent event) {
        int ret = UNLOCK_NONE;
        int action = event.getAction();
        
        mStartDragging = false;
        moveLockIcon(event);
        
        boolean isUnlock = mLockIcon.isUnlock() 
                            && (action != MotionEvent.ACTION_CANCEL)
                            && hasWindowFocus();
        if (isUnlock) {
            if (mDirection == IconDirection.VERTICAL) {
                ret = UNLOCK_UP;
            } else if (mStartX > mLastX) {
                ret = UNLOCK_LEFT;
            } else {
                ret = UNLOCK_RIGHT;
            }
        }

        MyLog.d(PREFIX, "stopDrag unlockDirect:" + ret);
        if (mListener != null) {
            mListener.onEndDrag(this, ret);
        }
        return ret;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        MyLog.d(PREFIX, "onAnimationEnd mArrowPlaying:" + mArrowPlaying);
        if (animation == mArrowAnims) {
            mArrowPlaying = false;
            if (mStartDragging) {
                playArrowAnimation();
            } else {
                for (int i = 0; i < mArrows.length; i++) {
                    LockIconArrow arrow = mArrows[i];
                    if (arrow != null) {
                        arrow.setVisibility(View.GONE);
                    }
                }

                if (mListener != null) {
                    mListener.onShowHint(this, false);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        MyLog.d(PREFIX, "onAnimationStart");
        if (animation == mArrowAnims) {
            mArrowPlaying = true;
        }
    }

    /**
     * Touch positions of the gesture's start and latest event in the touch space's coordinates; -1
     * means not yet recorded.
     */
    private float mStartX = -1;
    private float mStartY = -1;
    private float mLastX = -1;
    private float mLastY = -1;
    /**
     * Updates the drag on each event: fixes the direction once, then scrolls the icon along it and
     * sets the icon's unlock flag when the travel exceeds SpeedRecorder's unlock distance.
     */
    public void moveLockIcon(MotionEvent event) {
        mLastX = event.getX();
        mLastY = event.getY();
        int unlockDistance = mSpeedRecorder.getUnlockDistance();
        int touchSlop = mSpeedRecorder.getTouchSlop();
        
        if (mDirection == IconDirection.NONE) {
            if (mStartX < 0 || mStartY < 0) {
                mStartX = mLastX;
                mStartY = mLastY;
            } else {
                // Only upward travel counts toward the vertical test; moving down adds nothing.
                float y = mStartY - mLastY;
                if (y < 0)
                    y = 0; // only up movement or still
                float x = mStartX - mLastX;
                // The direction is fixed once the combined travel exceeds the touch slop. E.g.
                // with slop 16, start (100, 300) and now (90, 280): x = 10, y = 20, e = 30 > 16
                // and 20 > 10, so VERTICAL. Ties go to HORIZONTAL.
                float e = Math.abs(x) + y;
                if (e > touchSlop) {
                    if (y > Math.abs(x)) {
                        mDirection = IconDirection.VERTICAL;
                    } else {
                        mDirection = IconDirection.HORIZONTAL;
                    }
                }
            }
        } else if (mDirection == IconDirection.HORIZONTAL) {
            // Positive x means the finger moved left. A drag toward a disabled arrow is held at 0.
            float x = mStartX - mLastX;

            if (!isArrowEnable(ARROW_LEFT_INDEX) && x > 0) {
                x = 0;
            }
            if (!isArrowEnable(ARROW_RIGHT_INDEX) && x < 0) {
                x = 0;
            }

            int lockarrow_error = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.lockarrow_error);
            // The offset is capped at the arrow's width plus lockarrow_error on either side; e.g.
            // a 120 px arrow with a 10 px margin limits x to between -130 and 130. An x of 0 takes
            // the right-hand branch and stays 0.
            if (x > 0) {// go left
                LockIconArrow arrow = getLockIconArrow(ARROW_LEFT_INDEX);
                if (arrow != null) {
                    x = Math.min(arrow.getRight() - arrow.getLeft()
                            + lockarrow_error, x);
                }
            } else {
                // go right
                LockIconArrow arrow = getLockIconArrow(ARROW_RIGHT_INDEX);
                if (arrow != null) {
                    x = Math.max(arrow.getLeft() - arrow.getRight()
                            - lockarrow_error, x);
                }
            }
            // scrollTo with a positive x shifts the icon's content left, so the icon follows the
            // finger.
            scrollLockIcon((int) x, 0);

            // The test uses the capped x, so a side unlock needs the arrow width plus the margin
            // to exceed the unlock distance.
            if (Math.abs(x) > unlockDistance) {
                mLockIcon.setUnlock(true);
                // Only the arrow the icon is heading toward hides its target icon, and it receives
                // the current offset.
                int arrowInx = ARROW_RIGHT_INDEX;
                if (x > 0) {
                    arrowInx = ARROW_LEFT_INDEX;
                }
                LockIconArrow arrow = getLockIconArrow(arrowInx);
                if (arrow != null) {
                    arrow.setTargetIconVisible(false, x);
                }
            } else {
                mLockIcon.setUnlock(false);
                resetTargetIconVisible();
            }

        } else if (mDirection == IconDirection.VERTICAL) {
            // Downward drags clamp to 0, so the icon never moves below its origin.
            float y = mStartY - mLastY;

            if (y < 0) {
                y = 0;
            }

            // Unlocking is tested on the uncapped y while the scroll below is capped at
            // lockarrowup_length, so the icon can stop moving and still cross the threshold.
            if (y > unlockDistance) {
                mLockIcon.setUnlock(true);
                LockIconArrow arrow = getLockIconArrow(ARROW_UP_INDEX);
                if (arrow != null) {
                    arrow.setTargetIconVisible(false, y);
                }
            } else {
                mLockIcon.setUnlock(false);
                resetTargetIconVisible();
            }

            int length = getContext().getResources().getDimensionPixelSize(R.dimen.lockarrowup_length);
            scrollLockIcon(0, (int) Math.min(length, y));
        }
    }
    
    /**
     * Shows every arrow's target icon again with a zero offset.
     */
    private void resetTargetIconVisible() {
        if (mArrows != null) {
            for (int i = 0; i < mArrows.length; i++) {
                LockIconArrow arrow = mArrows[i];
                if (arrow != null) {
                    arrow.setTargetIconVisible(true, 0);
                }
            }
        }
    }

    private boolean mHidden = false;
    /**
     * Hides the view with INVISIBLE until the timeout message arrives; removing any pending
     * message first makes a new call restart the timeout instead of ending at the earlier one.
     */
    public void hideWhile(long time) {
        mHidden = true;
        updateVisibility();
        MyUtil.removeMessage(mUIHandler, WHAT_UI_HIDDEN_TIMEOUT);
        MyUtil.sendMessage(mUIHandler, WHAT_UI_HIDDEN_TIMEOUT, time);       
    }

    private void updateVisibility() {
        int visib = View.VISIBLE;
        if (mHidden) {
            visib = View.INVISIBLE;
        }
        setVisibility(visib);
    }

    /**
     * Only WHAT_UI_HIDDEN_TIMEOUT is handled; it clears mHidden and makes the view visible again.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    default: break;
                    case WHAT_UI_HIDDEN_TIMEOUT: {
                        mHidden = false;
                        updateVisibility();
                        break;
                    }
                }
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        /**
         * Notifies the listener of a double tap and consumes it; the drag handling in
         * dispatchTouchToLockIcon still runs for the same events.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            MyLog.d(PREFIX, "Screen off by onDoubleTap. Tapped at: (" + x + "," + y + ")");
        
            if (mListener != null) {
                mListener.onLockIconDoubleClick(LockIconView.this);
            }
            return true;
        }
    }

    /**
     * Return the specific Arrow Icon by index.
     * 
     * @param arrowIndex
     *            The index of LockIconArrow.
     * @return the LockIconArrow by index. For example, ARROW_UP_INDEX,
     *         ARROW_LEFT_INDEX and ARROW_RIGHT_INDEX
     */
    public LockIconArrow getLockIconArrow(int arrowIndex) {
        // Out-of-range indexes give null, which every caller here checks before use.
        if (arrowIndex >= 0 && arrowIndex < mArrows.length) {
            return mArrows[arrowIndex];
        }
        return null;
    }
      
    /**
     * Change the lock icon target icon by specific arrow and icon resource Id.
     * 
     * @param arrowIndex
     *            specific arrow, it can be ARROW_UP_INDEX, ARROW_LEFT_INDEX,
     *            ARROW_RIGHT_INDEX
     * @param resId
     *            specific icon resource.
     */
    public void setArrowTargetIcon(int arrowIndex, int resId) {
        LockIconArrow arrow = getLockIconArrow(arrowIndex);
        if (arrow != null) {
            arrow.setTargetIcon(resId);
        }
    }
    
    /**
     * Set specific arrow enable or disable.
     * @param arrowIndex Arrow index to be changed. It could be ARROW_UP_INDEX,
     *        ARROW_LEFT_INDEX, ARROW_RIGHT_INDEX.
     * @param enable true to enable and false to disable. 
     */
    public void setArrowEnable(int arrowIndex, boolean enable) {
        LockIconArrow arrow = getLockIconArrow(arrowIndex);
        if (arrow != null) {
            arrow.setArrowEnable(enable);
        }
    }
    
    /**
     * Check if specific arrow is enable or disable.
     * @param arrowIndex Arrow index to be checked. It could be ARROW_UP_INDEX,
     *        ARROW_LEFT_INDEX, ARROW_RIGHT_INDEX.
     * @return Return true if enable or false if disable.
     */
    public boolean isArrowEnable(int arrowIndex) {
        LockIconArrow arrow = getLockIconArrow(arrowIndex);
        // A missing arrow counts as disabled, which also holds horizontal drags toward it at 0.
        return arrow != null ? arrow.isArrowEnable() : false;
    }
    
    /**
     * Indexes mArrows directly rather than through getLockIconArrow, so it expects all three
     * arrows to be present.
     */
    public void updateLockTargetIcon(int icon) {
        for (int i = 0; i < mArrows.length; i++) {
            mArrows[i].updateTargetIcon(icon);
        }
    }
    
    /**
     * Show the hint arrow.
     */
    public void showHint() {
        // Starts the hint without a drag, so mStartDragging stays false and the arrows are hidden
        // once the set finishes.
        resetTargetIconVisible();
        playArrowAnimation();
        if (mListener != null) {
            mListener.onShowHint(this, true);
        }
    }

    /**
     * onBeginDrag and onShowHint(true) follow each ACTION_DOWN; onEndDrag follows every release or
     * cancel.
     */
    public interface LockIconListener {
        // Notify start to dragging LockIcon
        void onBeginDrag(LockIconView view);

        /**
         * Notify stop dragging LockIcon.
         * 
         * @param view
         * @param unlockDirect return 0 is no unlock, 1 is up, 2 is right to left and 3 is
         *            left to right
         */
        void onEndDrag(LockIconView view, int unlockDirect);

        /**
         * isShow is true when a drag or showHint starts the hint, and false when the arrow set
         * ends with no finger down.
         */
        void onShowHint(LockIconView view, boolean isShow);

        void onLockIconDoubleClick(LockIconView view);
    }

}
