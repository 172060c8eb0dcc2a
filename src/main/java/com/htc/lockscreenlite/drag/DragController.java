/*
 * Holds the state of a single gesture: the current source, its drag view, the origin translation,
 * the touch-down point and any running animator. startDrag or playClickAnimation fills this state
 * through prepare. Touch events move the view and end the drag. finish always clears the state and
 * shows the source again, and it is the only place mCurDraggableView returns to null, so a new
 * gesture cannot begin until it has run. Callbacks are called in order of registration, with a
 * fresh event object each time.
 */
package com.htc.lockscreenlite.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lockscreenlite.debug.MyLog;

import java.util.ArrayList;

/**
 * Drags one DraggableView at a time. The drag view (a picture of the source) is put into the drag
 * layer over the source, which is hidden meanwhile, and follows the finger. The drag layer feeds
 * every touch event to handleTouchEvent and lets onInterceptTouchEvent take the gesture over once
 * a drag runs.
 *
 * A drag is dropped when the finger is released more than the unlock distance above the point
 * where it went down ("drag up to unlock"); otherwise, or when cancelled, it goes back home. Each
 * step is reported to the gesture callbacks: touch down (1), drag start (2), moves (3), drag end
 * (4, extra "isDrop"), then drop (5) or back (6), and idle (8) once the source is home again. A
 * click reports touch down (1), click (7) and idle (8), and ends with onDragViewClicked.
 */
public class DragController {
    private static final String PREFIX = "DragController";
    private static final String KEY_IS_DROP = "isDrop";

    private ViewGroup mDragLayer;
    /**
     * The order of registration is the order of calls.
     */
    private ArrayList<Workspace.GestureCallBack> mGestureCallBacks = new ArrayList<Workspace.GestureCallBack>();
    /**
     * Supplies the unlock distance, which separates a drop from a way back and sets the height of
     * the click hop.
     */
    private SpeedRecorder mSpeedRecorder = new SpeedRecorder();

    /** The view being dragged or clicked; null while idle. */
    private DraggableView mCurDraggableView;
    private View mDragView;
    private DragAnimation mDragAnimation;
    /**
     * Bit mask taken from the source: 1 allows vertical movement, 2 horizontal; see moveDragView.
     */
    private int mDragType;
    private boolean mDragging = false;
    private Animator mAnimator;
    /**
     * The alpha the source had before it was hidden, restored in finish.
     */
    private float mSourceAlpha = 1.0f;
    /** Translation of the drag view when it lies exactly over its source. */
    private float mOriginX;
    private float mOriginY;
    /** Last touch down, in drag layer coordinates. */
    private float mTouchDownX;
    private float mTouchDownY;

    public DragController(Context context) {
        SpeedRecorder.init(context);
    }

    public void setDragLayer(ViewGroup dragLayer) {
        mDragLayer = dragLayer;
    }

    public void registerGestureCallBack(Workspace.GestureCallBack callBack) {
        // Null and duplicate registrations are ignored, so each callback is called at most once
        // per event.
        if (callBack != null && !mGestureCallBacks.contains(callBack)) {
            mGestureCallBacks.add(callBack);
        }
    }

    public void unregisterGestureCallBack(Workspace.GestureCallBack callBack) {
        // Removing a callback that was never registered does nothing.
        mGestureCallBacks.remove(callBack);
    }

    public DraggableView getCurDraggableView() {
        return mCurDraggableView;
    }

    public void startDrag(View dragView, int[] anchor, int dragType, DragAnimation anim,
            DraggableView source, int[] size) {
        if (!prepare(dragView, anchor, dragType, anim, source, size)) {
            return;
        }
        // Set only after prepare succeeds, so a failed start leaves the controller idle and touch
        // events pass through.
        mDragging = true;
        source.beginDrag();
        // Both reports use the last ACTION_DOWN point, which handleTouchEvent must already have
        // recorded.
        notifyGesture(GestureEvent.ACTION_TOUCH_DOWN, mTouchDownX, mTouchDownY, null);
        notifyGesture(GestureEvent.ACTION_DRAG_START, mTouchDownX, mTouchDownY, null);
    }

    public void playClickAnimation(View dragView, int[] anchor, int dragType, DragAnimation anim,
            final DraggableView source, int[] size) {
        if (!prepare(dragView, anchor, dragType, anim, source, size)) {
            return;
        }
        source.beginDrag();
        notifyGesture(GestureEvent.ACTION_TOUCH_DOWN, mTouchDownX, mTouchDownY, null);
        notifyGesture(GestureEvent.ACTION_CLICK, mTouchDownX, mTouchDownY, null);

        // The hop is half the unlock distance; for example, an unlock distance of 200 px lifts the
        // view 100 px above mOriginY.
        mAnimator = mDragAnimation.getClickAnimator(mDragView, mOriginY, mSpeedRecorder.getUnlockDistance() / 2f);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Set on cancel, so the end callback that follows a cancel neither finishes nor
            // reports a click; cancelDragging then calls finish itself.
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    finish();
                    source.onDragViewClicked();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Puts the drag view over the source in the drag layer and hides the source. Fails while
     * another view is current or without a drag layer.
     */
    private boolean prepare(View dragView, int[] anchor, int dragType, DragAnimation anim,
            DraggableView source, int[] size) {
        // Also refuses a second gesture while one is current, including while a back or click
        // animation still runs.
        if (mCurDraggableView != null || source == null || dragView == null || mDragLayer == null) {
            MyLog.w(PREFIX, "prepare failed, current: " + mCurDraggableView + " layer: " + mDragLayer);
            return false;
        }
        mCurDraggableView = source;
        mDragView = dragView;
        mDragType = dragType;
        mDragAnimation = anim != null ? anim : new DragAnimation();

        int[] layerLocation = new int[2];
        mDragLayer.getLocationInWindow(layerLocation);
        // The anchor is the source's position in the window. Subtracting the layer's window
        // position and padding turns it into a translation inside the layer; for example, anchor y
        // 900, layer at y 100 and top padding 20 give mOriginY 780.
        mOriginX = anchor[0] - layerLocation[0] - mDragLayer.getPaddingLeft();
        mOriginY = anchor[1] - layerLocation[1] - mDragLayer.getPaddingTop();

        // A drag view that already has a parent is reused where it is and keeps its own size; size
        // is read only in this branch, and finish removes the view only if the drag layer is its
        // parent.
        if (dragView.getParent() == null) {
            mDragLayer.addView(dragView, new ViewGroup.LayoutParams(size[0], size[1]));
        }
        dragView.setTranslationX(mOriginX);
        dragView.setTranslationY(mOriginY);

        mSourceAlpha = source.getAlpha();
        // Hidden by alpha rather than visibility, so the source keeps its place in the layout.
        source.setAlpha(0f);
        return true;
    }

    /**
     * Fed every event of the drag layer before its own dispatch. Returns true while a drag runs.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // The masked action sends a second finger's pointer down and up to the default case, where
        // they are ignored.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, even while idle, because startDrag and the drop test
                // both measure from it.
                mTouchDownX = x;
                mTouchDownY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    moveDragView(x, y);
                    notifyGesture(GestureEvent.ACTION_DRAG_MOVE, x, y, null);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Moved to the release point first, so a back animation starts where the
                    // finger lifted.
                    moveDragView(x, y);
                    // For example, a down at y 800 and a release at y 550 is 250 px up; with an
                    // unlock distance of 200 that drops, while a release at y 600 (exactly 200)
                    // goes back.
                    endDrag(x, y, isDrop(y), true);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancel never drops, whatever the finger's position.
                    endDrag(x, y, false, true);
                }
                break;

            default:
                break;
        }
        // Read after the switch, so the ACTION_UP or ACTION_CANCEL that ends a drag already
        // returns false.
        return mDragging;
    }

    /**
     * Once a drag runs the drag layer takes the rest of the gesture from its children.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragging;
    }

    /**
     * Ends the current drag without a drop and without the way back; a click animation is
     * stopped as well.
     */
    public void cancelDragging() {
        if (mDragging) {
            // Uses the touch-down point because no current finger position is known, and skips the
            // back animation so finish runs at once.
            endDrag(mTouchDownX, mTouchDownY, false, false);
        } else if (mCurDraggableView != null) {
            // A running back animation calls finish from its end callback during cancel; the
            // finish below then finds no source and returns.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            finish();
        }
    }

    /**
     * Strictly above: a release exactly at the unlock distance does not drop.
     */
    private boolean isDrop(float y) {
        return mTouchDownY - y > mSpeedRecorder.getUnlockDistance();
    }

    private void moveDragView(float x, float y) {
        if (mDragView != null) {
            // Each axis follows the finger only if its bit is set; for example, drag type 1 keeps
            // x at mOriginX and moves the view only vertically.
            float dx = (mDragType & 2) != 0 ? x - mTouchDownX : 0f;
            float dy = (mDragType & 1) != 0 ? y - mTouchDownY : 0f;
            mDragView.setTranslationX(mOriginX + dx);
            mDragView.setTranslationY(mOriginY + dy);
        }
    }

    private void endDrag(float x, float y, boolean isDrop, boolean animateBack) {
        MyLog.i(PREFIX, "endDrag isDrop: " + isDrop);
        // Cleared before the callbacks run, so callbacks already see the drag as over.
        mDragging = false;
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_IS_DROP, isDrop);
        notifyGesture(GestureEvent.ACTION_DRAG_END, x, y, extra);

        if (isDrop) {
            notifyGesture(GestureEvent.ACTION_DROP, x, y, null);
            // A drop finishes at once with no animation, and the drag view is removed where it was
            // released.
            finish();
        } else {
            notifyGesture(GestureEvent.ACTION_BACK, x, y, null);
            if (animateBack && mDragView != null) {
                mAnimator = mDragAnimation.getBackAnimator(mDragView, mOriginX, mOriginY);
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }
                });
                mAnimator.start();
            } else {
                finish();
            }
        }
    }

    /**
     * Takes the drag view away, shows the source again and reports idle. Runs once per gesture.
     */
    private void finish() {
        DraggableView source = mCurDraggableView;
        // This guard makes repeat calls a no-op, for example when both cancelDragging and an
        // animator end call finish.
        if (source == null) {
            return;
        }
        mCurDraggableView = null;
        mAnimator = null;
        mDragging = false;
        if (mDragLayer != null && mDragView != null && mDragView.getParent() == mDragLayer) {
            mDragLayer.removeView(mDragView);
        }
        mDragView = null;
        source.setAlpha(mSourceAlpha);
        // Passes the saved source because mCurDraggableView is already null here; once idle is
        // reported, a new gesture can begin.
        notifyGesture(GestureEvent.ACTION_IDLE, mTouchDownX, mTouchDownY, null, source);
    }

    private void notifyGesture(int action, float x, float y, Bundle extra) {
        notifyGesture(action, x, y, extra, mCurDraggableView);
    }

    private void notifyGesture(int action, float x, float y, Bundle extra, DraggableView source) {
        GestureEvent event = new GestureEvent();
        event.action = action;
        // Coordinates are truncated toward zero to ints; for example, 12.9 becomes 12.
        event.x = (int) x;
        event.y = (int) y;
        // A copy, so a callback may unregister itself while being called.
        ArrayList<Workspace.GestureCallBack> callBacks = new ArrayList<Workspace.GestureCallBack>(mGestureCallBacks);
        for (Workspace.GestureCallBack callBack : callBacks) {
            callBack.onGestureChanged(source, event, extra);
        }
    }
}
