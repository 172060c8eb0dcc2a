/*
 * Turns raw touches into two requests to the workspace: start a drag once the finger moves past
 * the touch slop, or play a click if it lifts first. It keeps itself bound to the workspace of
 * whichever view state manager is current: it binds on attach and again on every touch down, and
 * unbinds on detach. Subclasses change drop, launch and animation behaviour by overriding the
 * small query methods. Here those methods describe a freely draggable view that does not unlock on
 * drop, launch an app or ask for its own delay.
 */
package com.htc.lockscreenlite.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.util.UnLockAnimation;

/**
 * A view the user can drag on the lock screen. It binds itself to the workspace of the current
 * view state manager, which hands it the listener its touches go to: a move beyond the touch slop
 * asks for a drag (1003), a tap asks for the click animation (1004). The DragController then moves
 * the view returned by startDragView and reports the gesture to the workspace.
 */
public class DraggableView extends RelativeLayout {
    private static final String PREFIX = "DraggableView";
    /** Asks the workspace to start dragging this view. */
    public static final int ACTION_START_DRAG = 1003;
    /** Asks the workspace to play the click animation, which ends by itself. */
    public static final int ACTION_CLICK = 1004;
    /** Bit 1 lets the drag view move vertically, bit 2 horizontally; 3 moves freely. */
    private static final int DRAG_TYPE_FREE = 3;
    private static final int UNLOCK_ANIMATION_DURATION = 300;

    /**
     * Handles the actions of a DraggableView; the workspace sets one while the view is bound.
     */
    public interface doActionListener {
        /**
         * The bundle may be null; DraggableView always passes null and ignores the bundle
         * returned.
         */
        Bundle doAction(DraggableView draggableview, int action, Bundle bundle);
    }

    private doActionListener mActionListener;
    /**
     * The workspace bound now, or null; kept so that unbinding goes to the same workspace that was
     * bound.
     */
    private Workspace mWorkspace;
    private DragAnimation mDragAnimation = new DragAnimation();
    private SpeedRecorder mSpeedRecorder = new SpeedRecorder();
    private float mDownX;
    private float mDownY;
    /**
     * True from ACTION_DOWN until up or cancel; mDragRequested limits each gesture to one drag
     * request.
     */
    private boolean mTracking = false;
    private boolean mDragRequested = false;

    public DraggableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActionListener(doActionListener listener) {
        mActionListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindWorkspace();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbindWorkspace();
    }

    /**
     * Binds to the workspace of the view state manager LSState holds now. A view kept across a
     * new manager moves over to the new workspace.
     */
    private void bindWorkspace() {
        HtcKeyguardViewStateManager manager = MyUtil.getKeyguardViewStateManager();
        Workspace workspace = manager != null ? manager.getWorkspace() : null;
        // Does nothing when the workspace is unchanged, so the bind on every touch down does not
        // rebind. When no workspace is found, the old binding is kept.
        if (workspace != null && workspace != mWorkspace) {
            // The old workspace is released first, so the view is never bound to two at once.
            unbindWorkspace();
            mWorkspace = workspace;
            workspace.bindDragView(this);
        }
    }

    private void unbindWorkspace() {
        if (mWorkspace != null) {
            mWorkspace.unbindDragView(this);
            mWorkspace = null;
        }
    }

    /**
     * The view takes the whole touch stream itself; a click through touch comes back as the end
     * of the click animation (onDragViewClicked). Clicks from accessibility still reach the
     * view's click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                bindWorkspace();
                // Raw screen coordinates, so the slop test does not depend on where the view
                // itself sits.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mTracking = true;
                // Reset for each gesture; otherwise a past drag would block the next click.
                mDragRequested = false;
                setPressed(true);
                // The gesture is this view's: the easy access layout above must not take it over
                // for the lock icon.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragRequested) {
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    // The straight-line distance is compared with the slop; for example, 6 px
                    // right and 8 px down is 10 px, which counts as a drag if the slop is below
                    // 10.
                    if (Math.hypot(dx, dy) > mSpeedRecorder.getTouchSlop()) {
                        mDragRequested = true;
                        setPressed(false);
                        doAction(ACTION_START_DRAG);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                setPressed(false);
                // A lift without enough movement is a click; once a drag was requested, the up
                // only ends tracking.
                if (mTracking && !mDragRequested) {
                    doAction(ACTION_CLICK);
                }
                mTracking = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // A cancel neither clicks nor drags.
                mTracking = false;
                break;

            default:
                break;
        }
        // Always consumes the event, including ACTION_DOWN, so the rest of the gesture keeps
        // coming to this view.
        return true;
    }

    private void doAction(int action) {
        doActionListener listener = mActionListener;
        // Until a listener is set, requests are only logged and dropped.
        if (listener != null) {
            listener.doAction(this, action, null);
        } else {
            MyLog.w(PREFIX, "doAction without listener: " + action);
        }
    }

    public boolean isUnlockWhenDrop() {
        return false;
    }

    public DragAnimation getDragAnimation() {
        return mDragAnimation;
    }

    public int getDragType() {
        return DRAG_TYPE_FREE;
    }

    /**
     * A picture of this view, to be moved in the drag layer while this view stays in place.
     */
    public View startDragView() {
        ImageView dragView = new ImageView(getContext());
        int width = getWidth();
        int height = getHeight();
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects that, so the drag
        // view is left without an image.
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            dragView.setImageBitmap(bitmap);
        }
        return dragView;
    }

    /**
     * Played on the views that were not dropped when a drop unlocks: they slide down out of the
     * footer.
     */
    public void playUnlockAnimation() {
        // Views that are not VISIBLE are skipped, and a subclass can opt out through
        // isPlayUnlockAnimation.
        if (isPlayUnlockAnimation() && getVisibility() == View.VISIBLE) {
            new UnLockAnimation().playUnlockAnimation(this, 0, getHeight(), UNLOCK_ANIMATION_DURATION, 1.0f);
        }
    }

    public boolean isPlayUnlockAnimation() {
        return true;
    }

    public boolean isLaunchApp() {
        return false;
    }

    /**
     * 0 lets the view state manager pick its default delay.
     */
    public long getLaunchDelayTime() {
        return 0;
    }

    /**
     * Called by the DragController when a drag or click of this view begins.
     */
    public void beginDrag() {
        MyLog.d(PREFIX, "beginDrag: " + this);
    }

    /**
     * Called by the DragController when the click animation of this view has ended.
     */
    public void onDragViewClicked() {
    }
}
