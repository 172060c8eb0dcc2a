package com.htc.lockscreenlite.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel;
import com.htc.lockscreenlite.util.MyUtil;

/**
 * This class overrides onInterceptTouchEvent to start a drag action when the user swipes on this layout,
 * and passes the events on to the lock icon.
 * A single tap shows the lock icon hint after a short delay.<br>
 */
public class EasyAccessLayout extends FrameLayout{

    private final static String TAG = "EasyAccessLayout";

    private final static int WHAT_UI_SINGAL_TAP = 10001;
    private final static int WHAT_UI_DOUBLE_TAP = 10002;

    private Context mContext;
    private int mInitX, mInitY;
    private int mSlopX, mSlopY;
    private Handler mUIHandler = new UIHander();
    private HtcKeyguardViewStateManager mViewStateManager;
    private GestureDetector mGestureDetector;
    private LSState mLSState;
    private boolean mStartDrag = false;

    public EasyAccessLayout(Context context){
        super(context);
        init();
    }

    public EasyAccessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EasyAccessLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    // Get ready what need, like mViewStateManager, ViewConfiguration, GestureDetector.
    private void init(){
        Context context = getContext();
        if(context != null){
            ViewConfiguration configuration = ViewConfiguration.get(context);
            // The same touch slop applies to both axes; if there is no context, both slops stay 0,
            // so any movement counts as outside the slop.
            mSlopX = mSlopY = configuration.getScaledTouchSlop();
        }
        // The detector is created before the early returns below, so dispatchTouchEvent can always
        // use it even when LSState or the view state manager is missing.
        mGestureDetector  = new GestureDetector(context, mGestureListener);
        mLSState = LSState.getInstance();
        if (mLSState == null) {
            MyLog.e(TAG,"init fail because no LSState");
            return;
        }
        mViewStateManager = mLSState.getKeyguardViewStateManager();
        if (mViewStateManager == null) {
            MyLog.e(TAG,"init fail because no mViewStateManager");
            return;
        }
        // Clickability is decided once here, from the accessibility state at construction, and
        // only when a view state manager exists.
        if(isAccessibilityEnabled()){
            setClickable(true);
        }else{
            setClickable(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before children do, so taps over child views still count
        // toward the hint.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event == null){
            return false;
        }
        int actionEv = event.getAction();
        int eventX = (int)event.getX();
        int eventY = (int)event.getY();
        boolean result = false;
        switch (actionEv){
            case MotionEvent.ACTION_MOVE:
                // Returning true on a move steals the rest of the gesture from children; later
                // events then reach onTouchEvent and go to the lock icon.
                result = canStartDrag(eventX, eventY);
                break;
            case MotionEvent.ACTION_DOWN:
                // Only to save init x, y.
                mInitX = eventX;
                mInitY = eventY;
                break;
            case MotionEvent.ACTION_UP:
                // No drag started yet: pass the up to the lock icon if the motion still counts as a drag.
                if(!mStartDrag){
                    boolean canStart = canStartDrag(eventX, eventY);
                    if(canStart){
                        // This up may be the first event the lock icon gets, so
                        // dispatchTouchToLockIcon sends a down at the initial point first.
                        dispatchTouchToLockIcon(event);
                    }
                }
                break;
        }
        return result;
    }

    // A drag can start only on the idle default page, while the challenge is not dragging
    // and is not showing a security mode without footer.
    private boolean checkDragCondition(){
        boolean isChallengeDragging = false;
        boolean isChallengeShowing = false;
        boolean isPageViewInIdle = false;
        boolean isDefaultPage = false;
        if(mViewStateManager != null){
            isChallengeDragging = mViewStateManager.isChallengeViewDragging();
            if(mViewStateManager.isChallengeShowing()){
                KeyguardSecurityModel.SecurityMode securitymode = mViewStateManager.getCurSecurityMode();
                if(!mViewStateManager.isSeurityModeWithFooter(securitymode)){
                    isChallengeShowing = true;
                }
            }
            isPageViewInIdle = mViewStateManager.isPageViewInIdle();
            isDefaultPage = mViewStateManager.isDefaultPage();
        }
        // True only when the challenge is not dragging, no footerless security mode is showing,
        // the page view is idle and the default page is shown.
        return isChallengeDragging || isChallengeShowing || !isPageViewInIdle || !isDefaultPage ? false : true;
    }

    // Return true if event point out of slop(offset)
    private boolean canStartDrag(int eventX, int eventY){
        boolean canDrag = checkDragCondition();
        if(canDrag){
            canDrag = false;
            boolean verticalMove = false;
            boolean horizontalMove = false;
            // Offsets are initial minus current, so a positive moveY means the finger moved up.
            // With slop 16, a down at y=500 and a move to y=480 gives moveY 20, a vertical drag;
            // moving down never counts.
            int moveX = mInitX - eventX;
            int moveY = mInitY - eventY;
            // Horizontal motion only counts while the y offset stays inside the slop.
            if(Math.abs(moveX) > mSlopX && Math.abs(moveY) < mSlopY){
                horizontalMove = true;
            }
            if(moveY > mSlopY){
                verticalMove = true;
            }
            if(horizontalMove || verticalMove){
                canDrag = true;
            }
        }
        return canDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is reached after an intercept, or when no child took the down; returning true for
        // any non-null event keeps the rest of the gesture here.
        return dispatchTouchToLockIcon(event);
    }

    // Dispatch event to lock icon through the view state manager.
    private boolean dispatchTouchToLockIcon(MotionEvent ev){
        boolean result = false;
        if(ev != null){
            int actionEv = ev.getAction();
            if(mViewStateManager != null){
                // The lock icon has not seen a down event yet, so send one at the initial point first.
                if(!mStartDrag){
                    mStartDrag = true;
                    // When the first forwarded event is itself a down, no extra down is needed.
                    if(actionEv != MotionEvent.ACTION_DOWN){
                        MotionEvent temp = MotionEvent.obtain(ev);
                        temp.setAction(MotionEvent.ACTION_DOWN);
                        temp.setLocation(mInitX, mInitY);
                        mViewStateManager.dispatchTouchToLockIcon(temp);
                        temp.recycle();
                    }
                }
                mViewStateManager.dispatchTouchToLockIcon(ev);
            }
            // Reset at the end of the gesture.
            if((actionEv == MotionEvent.ACTION_CANCEL) || (actionEv == MotionEvent.ACTION_UP)){
                mStartDrag = false;
            }
            // Force as true, no matter there is lock widget.
            result = true;
        }
        return result;
    }

    // Tap listener: a single tap shows the lock icon hint, a double tap is only handled without accessibility.
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Handle the tap after a short delay.
            MyUtil.sendMessage(mUIHandler, WHAT_UI_SINGAL_TAP, 100l);
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean isAccessibility = isAccessibilityEnabled();
            if(!isAccessibility){
                MyUtil.sendMessage(mUIHandler, WHAT_UI_DOUBLE_TAP, 50l);
            }
            return false;
        }
    };

    /**
     * The handler is created with the view, so messages run on the looper of the thread that built
     * the view.
     */
    private class UIHander extends Handler{
        @Override
        public void handleMessage(Message msg){
            if (msg == null){
                return;
            }
            switch (msg.what){
                case WHAT_UI_SINGAL_TAP:
                    // Check the drag condition before showing the hint.
                    if(mViewStateManager != null && mLSState != null){
                        // The condition is checked again at delivery, because the state may change
                        // during the delay.
                        boolean canDrag = checkDragCondition();
                        if(canDrag){
                            boolean bClickbutton = mViewStateManager.isClickOnWidgetButton();
                            MyLog.d(TAG, "onSingleTapUp isClickOnButton:" + bClickbutton);
                            boolean isClickOnWidgetUnlock = mViewStateManager.hasWidgetUnlockRunnable();
                            // The hint is skipped when the tap hit a widget button or a widget
                            // unlock is pending.
                            if (!bClickbutton && !isClickOnWidgetUnlock){
                                mViewStateManager.showLockIconHint();
                            }
                        }
                    }
                    break;
            }
        }
    };

    public boolean isAccessibilityEnabled(){
        LSState lsState = LSState.getInstance();
        if(lsState != null){
            // Without LSState, accessibility counts as off.
            return lsState.isAccessibilityEnable();
        }
        return false;
    }

    // Announce unlock on hover enter when a drag is possible.
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){

        int eventType = event.getEventType();
        boolean ret = checkDragCondition();
        if((eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) && ret){
            MyUtil.annoceUnlockForAccessibility(this);
        }
        // Returning true ends population here, so children add nothing to the event.
        return true;
    }

    // Intercept hover events when a drag could start.
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event){
        // When true, hover events go to this layout instead of its children.
        return checkDragCondition();
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        MyLog.d(TAG, "onHoverChanged:" + hovered);
        super.onHoverChanged(hovered);
    }
}
