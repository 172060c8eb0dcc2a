/*
 * Runs the lock screen's interaction state: it turns drag and click actions on footer items into
 * drags, follows the gesture stream to decide when a drop should unlock, and schedules that
 * unlock. It also dims the background as the challenge or widget pages scroll, and plays or
 * cancels hint animations. Touches reach this class through the shared action listener, which
 * calls handleAction and then the DragController. The controller reports gestures back through
 * mWorkSpaceCallBack, which calls updateDragState and the drag handlers. A qualifying drop goes
 * through unLock and unlockDelay to a delayed WHAT_UI_UNLOCK on the UI handler, which ends in
 * dismiss. A background handler caches two after-unlock display settings. Most other public
 * methods forward to the host view, footer, pager or sliding layout and do nothing when that
 * target is null.
 */
package com.htc.lockscreenlite.keyguard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.htc.lockscreenlite.Const;
import com.htc.lockscreenlite.Const.ViewMode;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.ctrl.NotificationWidgetCtrl;
import com.htc.lockscreenlite.ctrl.ShortcutCtrl;
import com.htc.lockscreenlite.ctrl.UIEventCtrl;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.drag.DragAnimation;
import com.htc.lockscreenlite.drag.DragController;
import com.htc.lockscreenlite.drag.DraggableView;
import com.htc.lockscreenlite.drag.GestureEvent;
import com.htc.lockscreenlite.drag.Workspace;
import com.htc.lockscreenlite.drag.Workspace.GestureCallBack;
import com.htc.lockscreenlite.keyguard.KeyguardHostView.OnDismissAction;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.keyguard.SlidingChallengeLayout.ScrollDirection;
import com.htc.lockscreenlite.ui.ArrowAnimationView;
import com.htc.lockscreenlite.ui.WidgetDropDownHintView;
import com.htc.lockscreenlite.ui.footer.ButtonFooter;
import com.htc.lockscreenlite.ui.footer.ShortcutSphere;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.util.WakeLockUtil;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fields such as mKeyguardWidgetPager, mLastScrollState, mMainQueue and mChallengeTop are used
 * here but not declared here, so they come from KeyguardViewStateManager. The overridden callbacks
 * call super first and then add this class's behaviour.
 */
public class HtcKeyguardViewStateManager extends KeyguardViewStateManager {
    /**
     * Log tag passed to every MyLog call in this class.
     */
    private static final String PREFIX = "HtcKgViewStateManager";
    
    /**
     * Set only by setChallengeLayout, and only when the layout is a SlidingChallengeLayout;
     * otherwise null. While null, setNextScrollDirection and showChallenge do nothing and
     * isChallengeViewDragging reports true.
     */
    public SlidingChallengeLayout mSlidingChallengeLayout;
    /**
     * Always the same object as the inherited mKeyguardWidgetPager, because setWidgetContainer
     * assigns both. While null, pageScrollToWidget does nothing and isPageViewInIdle reports true.
     */
    private KeyguardWidgetPager mWidgetPager;
    private Context mContext;
    private KeyguardHostView mKeyguardHostView;
    /**
     * Bound to the LSState non-UI looper and handles only WHAT_ON_BG_QUERY_DB. It stays null if
     * mLSState is null, and the query message in onInit is then handed to MyUtil with a null
     * handler.
     */
    private Handler mBGHandler;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so the unlock, gesture-update and restore messages run on that thread.
     */
    private Handler mUIHandler = new MyUIHandler();
    /**
     * Created in onInit only when a context exists. It holds the single current DraggableView that
     * doAction and onShortcutUpdate check.
     */
    private DragController mDragController;
    
    /**
     * Injected through setFooter. Every footer forward in this class is a no-op until it is set.
     */
    private ButtonFooter mFooter;
    
    /**
     * Filled by LSWorkspace.bindDragView. unLock walks it to play the unlock animation on every
     * bound view except the dropped one. cleanUp sets it to null, after which bind and unbind skip
     * the list.
     */
    private ArrayList<DraggableView> mDraggableList = new ArrayList<DraggableView>();
    
    /**
     * Both start at ACTION_IDLE. That is the value resetDragStateParams treats as the resting
     * state when it appears twice in a row.
     */
    private int mPreDragState = GestureEvent.ACTION_IDLE;
    /**
     * The last gesture action reported by the DragController. updateDragState compares against it
     * so that repeated reports of the same action are handled only once.
     */
    private int mDragState = GestureEvent.ACTION_IDLE;
    private boolean mIsDraggingLockIcon = false;
    /**
     * Snapshot taken at drag start from MyUtil.isVerticalDragType. It stays readable through
     * isDraggingVerticalType until resetDragStateParams clears it.
     */
    private boolean mIsDraggingVerticalType = false;
    /**
     * Updated at drag start only when the dragged view is a ShortcutSphere. A drag of any other
     * view keeps the previous value until the next reset.
     */
    private boolean mIsDraggingHtcCamera = false;
    /**
     * Copied from the view at drag start. handleDragEndEvent asks the view again rather than
     * reading this field.
     */
    private boolean mIsUnlockWhenDrop = false;
    private boolean mIsLaunchAPPWhenDrop = false;
    /**
     * Written only when the drag-end bundle is present, taken from its "isDrop" boolean.
     */
    private boolean mIsDrop = false;
    /**
     * Set true by unLock. It is cleared by show, drag start, onScreenUpdated and
     * cancelUnlockDelay. isUnlocking also reports true while mIsDismissed is set.
     */
    private boolean mIsUnlocking = false;
    private boolean mIsDismissed = false;
    
    /**
     * The WHAT_UI_* codes go to mUIHandler and WHAT_ON_BG_QUERY_DB goes to mBGHandler. All values
     * differ, so removing messages by code on one handler never touches another kind of message.
     */
    private static final int WHAT_UI_UNLOCK = 1003;
    private static final int WHAT_UI_UPDATE_FOR_GESTURE_CHANGE = 1001;
    private static final int WHAT_UI_RESTORE = 1009;
    private static final int WHAT_ON_BG_QUERY_DB = 2001;
    /**
     * Delay in milliseconds that updateViewMode passes to onRestore when restore is requested.
     */
    private static final int DELAY_TIME_RESTORE = 1000; //1s
    /**
     * Written on the background looper by BGHandler and read on the caller's thread. Both flags
     * stay false until the query has run.
     */
    private boolean mShowMastHeadAfterUnlock = false;
    private boolean mShowFeedBgAfterUnlock = false;
    private boolean mTileChangeAnimationEnable = false;
    /**
     * Seeded from PowerManager.isScreenOn in onInit, then kept current by onScreenTurnedOn and
     * onScreenTurnedOff.
     */
    private boolean mScreenTurnedON = false;
    private LSState mLSState = LSState.getInstance();

    /**
     * super must run first. Both fields must then be set before onInit, because onInit builds the
     * DragController from mContext and returns early without mKeyguardHostView.
     */
    public HtcKeyguardViewStateManager(Context context,KeyguardHostView keyGuardHostView) {
        super(keyGuardHostView);
        mKeyguardHostView = keyGuardHostView;
        mContext = context;
        onInit();
    }

    /************************************ DraggableView.doActionListener ********************************/
    private DraggableView.doActionListener mActionListener = new DraggableView.doActionListener() {
        // Every bound DraggableView shares this listener. Only one drag may exist at a time: if
        // the controller already has a current view, the new action is logged and dropped. Without
        // a controller nothing happens. The method always returns null.
        @Override
        public Bundle doAction(DraggableView draggableview, int action, Bundle bundle) {
            MyLog.w(PREFIX, "doAction - action:"+action);
            
            if(mDragController!=null) {
                DraggableView curDraggable = mDragController.getCurDraggableView();
                
                if(curDraggable==null) {
                    handleAction(draggableview,action);
                } else {//There is already another DraggableView be dragged.
                    MyLog.w(PREFIX,"doAction - DraggableView already existed.");
                }
            }
            return null;
        }
    };
    /********************************* UIHandler [Start] ********************************/
    private class MyUIHandler extends Handler {

        /**
         * Runs on the looper captured when this manager was built. Each case is reached only
         * through a message posted by this class or by the public unlock and onRestore methods.
         */
        @Override
        public void handleMessage(Message msg) {
            if(msg==null) {
                return;
            }
            
            switch (msg.what) {
            case WHAT_UI_UPDATE_FOR_GESTURE_CHANGE:
                // The handler does no UI work for this code; it only clears queued duplicates of
                // the same message.
                updateUI4GestureChanged();
                break;
            case WHAT_UI_UNLOCK:
                // The false argument makes a scheduled unlock an unauthenticated dismissal. The
                // message is removed again inside dismiss through cancelUnlockDelay.
                dismiss(false);
                break;
            case WHAT_UI_RESTORE:
            	onRestore();
            	break;
            }
        }
    }
    /********************************* UIHandler [End] ********************************/
    
    /********************************* Workspace [Start] ********************************/
    private class LSWorkspace implements Workspace{
        /**
         * The contains check makes binding idempotent, so a view bound twice gets the listener
         * once and appears in the list once.
         */
        @Override
        public void bindDragView(DraggableView view) {
            if(mDraggableList != null && !mDraggableList.contains(view)) {
                mDraggableList.add(view);
                MyLog.d(PREFIX,"bindDragView("+view+")");
                view.setActionListener(mActionListener);
            }
        }

        @Override
        public void unbindDragView(DraggableView view) {
            if(mDraggableList != null && mDraggableList.contains(view)) {
                mDraggableList.remove(view);
                MyLog.d(PREFIX,"unbindDragView("+view+")");
            }
            
            // The listener is detached even when the view was never bound or the list is already
            // null, so after unbind the view can no longer start a drag here.
            view.setActionListener(null);
        }

        /**
         * onInit registers mWorkSpaceCallBack through this method; with a null controller the
         * registration is lost silently.
         */
        @Override
        public void registerGestureCallBack(GestureCallBack cb) {
            if(mDragController!=null) {
                mDragController.registerGestureCallBack(cb);
            }
        }

        @Override
        public void unregisterGestureCallBack(GestureCallBack cb) {
            if(mDragController!=null) {
                mDragController.unregisterGestureCallBack(cb);
            }
        }
    }
    /**
     * Returned by getWorkspace. It links views and gesture callbacks to the shared listener and
     * the DragController.
     */
    private LSWorkspace mLSWorkspace = new LSWorkspace();
    /********************************* Workspace [End] ********************************/
    
    /********************************* GestureCallBack [Start] ********************************/
    private GestureCallBack mWorkSpaceCallBack = new GestureCallBack() {
        // Only an action that differs from the current mDragState gets through. For example,
        // DRAG_START, DRAG_START, DRAG_END runs the start handler once and then the end handler
        // once. A changed action of another kind only updates the state and posts the UI message.
        // The method always returns null.
        @Override
        public Bundle onGestureChanged(DraggableView draggableview, GestureEvent gestureEvent, Bundle bundle) {
            
            if(gestureEvent!=null) {
                if(updateDragState(gestureEvent.action)) {
                    MyUtil.sendMessage(mUIHandler, WHAT_UI_UPDATE_FOR_GESTURE_CHANGE);
                    
                    MyLog.si(PREFIX,"onGestureChanged: " + mDragState);
                    // At this point mDragState already holds the new action, which is what
                    // handleTouchDownEvent depends on for its reset test.
                    switch(gestureEvent.action) {
                    case GestureEvent.ACTION_DRAG_START:
                        handleDragStartEvent(draggableview,bundle);
                        break;
                    case GestureEvent.ACTION_TOUCH_DOWN:
                        handleTouchDownEvent();
                        break;
                    case GestureEvent.ACTION_DRAG_END:
                        handleDragEndEvent(draggableview,bundle);
                        break;
                    }
                }
            }
            return null;
        }
    };
    /********************************* GestureCallBack [End] ********************************/
    
    private void onInit() {
        // Order matters. The controller must exist before registerGestureCallBack forwards to it,
        // and the background handler must exist before the query message is sent. A null host view
        // leaves the controller, callback and handler unset.
        if(mKeyguardHostView==null) {
            MyLog.w(PREFIX,"onInit Failed.");
            return;
        }
        
        if(mContext!=null) {
            mDragController = new DragController(mContext);
        }
        
        if(mLSWorkspace!=null) {
            mLSWorkspace.registerGestureCallBack(mWorkSpaceCallBack);
        }
        
        if(mLSState != null) {
            mBGHandler = new BGHandler(mLSState.getNonUILooper());
        }
        
        // The settings query runs on the non-UI looper. Until it finishes,
        // isFadeOutMastHeadWhenUnlock returns true and isShowFeedBackgroundAfterUnlock returns
        // false.
        MyUtil.sendMessage(mBGHandler,WHAT_ON_BG_QUERY_DB);
        
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if(pm != null) {
        	mScreenTurnedON = pm.isScreenOn();
        }
    }
    
    /**
     * Unregisters the gesture callback and drops every pending UI message, so no delayed unlock,
     * restore or gesture update fires after cleanup. The list is then set to null, which later
     * bind, unbind and unLock calls check for.
     */
    public void cleanUp() {
    	if(mLSWorkspace!=null) {
            mLSWorkspace.unregisterGestureCallBack(mWorkSpaceCallBack);
        }

        removeAllMessages();
        
        if(mDraggableList!=null) {
            mDraggableList.clear();
            mDraggableList = null;
        }
        
    }
    
    public void setFooter(ButtonFooter footer) {
        mFooter = footer;
    }
    
    /**
     * Passes the raw event on to the footer, which owns the lock icon view.
     */
    public void dispatchTouchToLockIcon(MotionEvent ev) {
        if (mFooter != null)
            mFooter.dispatchTouchToLockIcon(ev);
    }
    
    /**
     * Removes all queued messages of the three UI codes. Messages already running are not
     * affected.
     */
    private void removeAllMessages() {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UNLOCK);
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_FOR_GESTURE_CHANGE);
        MyUtil.removeMessage(mUIHandler, WHAT_UI_RESTORE);
    }
    
    public void onScreenTurnedOn() {
        mScreenTurnedON = true;
    }
    
    public void onScreenTurnedOff() {
        mScreenTurnedON = false;
    }
    
    /**
     * Clears both unlock flags so isUnlocking reports false for a freshly shown lock screen.
     */
    public void show(){
        mIsUnlocking = false;
        mIsDismissed = false;
    }
    
    public boolean isScreenTurnedON() {
        return mScreenTurnedON;
    }
    
    public DragController getDragController() {
        return mDragController;
    }
    
    public Workspace getWorkspace() {
        return mLSWorkspace;
    }
    
    /**
     * mPreDragState is overwritten on every call, even when the action repeats. For example, IDLE
     * then IDLE leaves both fields at IDLE and returns false. The method returns true only when
     * the action changed.
     */
    private boolean updateDragState(int gestureEvent) {
        mPreDragState = mDragState;
        
        boolean result = false;
        
        if(mDragState!=gestureEvent) {
            mDragState = gestureEvent;
            
            result = true;
        }
        
        return result;
    }
    
    public int getDragState() {
        return mDragState;
    }
    
    public int getPreDragState() {
        return mPreDragState;
    }
    
    public boolean isDraggingVerticalType() {
        return mIsDraggingVerticalType;
    }
    
    public boolean isDraggingHtcCamera() {
        return mIsDraggingHtcCamera;
    }
    
    public boolean isUnlockWhenDrop() {
        return mIsUnlockWhenDrop;
    }
    
    public boolean isLaunchAPPWhenDrop() {
        return mIsLaunchAPPWhenDrop;
    }
    
    /**
     * True from unLock until the screen update finishes. It stays true after dismiss until show or
     * onScreenUpdated(false) clears mIsDismissed, even though cancelUnlockDelay has cleared
     * mIsUnlocking.
     */
    public boolean isUnlocking() {
        return mIsUnlocking || mIsDismissed;
    }
    
    public boolean isDrop() {
        return mIsDrop;
    }
    
    private void updateUI4GestureChanged() {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_FOR_GESTURE_CHANGE);
    }
    
    /**
     * Snapshots the dragged view's drop behaviour for the getters and clears mIsUnlocking and
     * mIsDrop so that no earlier drag's result leaks into this one.
     */
    private void handleDragStartEvent(DraggableView view, Bundle bundle) {
        mIsUnlockWhenDrop = view.isUnlockWhenDrop();
        mIsLaunchAPPWhenDrop = MyUtil.isLaunchAppWhenDrop(view);
        mIsUnlocking = false;
        mIsDrop = false;
        mIsDraggingVerticalType = MyUtil.isVerticalDragType(view);
        if(view instanceof ShortcutSphere) {
            ShortcutSphere shortcut = (ShortcutSphere)view;
            mIsDraggingHtcCamera = shortcut.isGEPCamera();
        }
    }
    
    /**
     * A null bundle counts as not dropped and leaves mIsDrop unchanged. The unlock needs both an
     * actual drop and the view's isUnlockWhenDrop at this moment.
     */
    private void handleDragEndEvent(DraggableView view, Bundle bundle) {
        boolean isDrop = false;
        int unlockDelayTime = 0;
        
        if(bundle!=null) {
            isDrop = bundle.getBoolean("isDrop",false);
            mIsDrop = isDrop;
        }
        
        MyLog.i(PREFIX, "unlock delay time: "+unlockDelayTime);
        
        final boolean isUnlock = isDrop&&view.isUnlockWhenDrop();

        if(isUnlock) unLock(view);
    }
    
    /**
     * Because mDragState is already ACTION_TOUCH_DOWN here, the reset test always passes and every
     * per-drag flag is cleared at the start of a new touch.
     */
    private void handleTouchDownEvent() {
        resetDragStateParams(false);
    }
    
    private void resetDragStateParams(boolean isForce) {
        // Clears the per-drag flags only at rest (ACTION_IDLE reported twice in a row), right
        // after a touch down, or when forced. A drag start or drag end keeps them, so the getters
        // above stay valid until the next touch.
        if(((mDragState==GestureEvent.ACTION_IDLE && mDragState==mPreDragState) || mDragState==GestureEvent.ACTION_TOUCH_DOWN) || isForce) {
            mIsDraggingLockIcon = false;
            mIsDraggingVerticalType = false;
            mIsDraggingHtcCamera = false;
            mIsUnlockWhenDrop = false;
            mIsLaunchAPPWhenDrop = false;
            mIsDrop = false;
        }
    }
    
    /**
     * Also public, so callers outside the listener can start a drag; those calls skip the
     * listener's one-drag-at-a-time check.
     */
    public void handleAction(DraggableView draggableView,int action) {
        DragController dragCtrl = mDragController;
        
        if(draggableView==null || dragCtrl==null) {
            MyLog.w(PREFIX,"handleAction Failed.");
            return;
        }
        
        // Any other action is ignored. ACTION_START_DRAG starts a real drag; ACTION_CLICK plays a
        // click animation that drops by itself.
        switch(action) {
        case DraggableView.ACTION_START_DRAG:
        case DraggableView.ACTION_CLICK:
            //Let the triggered view lost its focus.
            draggableView.clearFocus();
            // Clearing focus and the pressed state first keeps the original view from staying
            // highlighted while its drag copy moves.
            draggableView.setPressed(false);
            
            DragAnimation dragAnim = draggableView.getDragAnimation();
            int dragType = draggableView.getDragType();
            // The anchor is in window coordinates. The size is read from the original view after
            // startDragView has run, not from the returned view v.
            int[] anchor = new int[2];
            draggableView.getLocationInWindow(anchor);
            int[] tmpSize = new int[2];
            View v = draggableView.startDragView();
            tmpSize[0] = draggableView.getWidth();
            tmpSize[1] = draggableView.getHeight();
            
            if(action==DraggableView.ACTION_START_DRAG) {
                dragCtrl.startDrag(v, anchor, dragType, dragAnim, draggableView, tmpSize);
            } else if(action==DraggableView.ACTION_CLICK) {
                dragCtrl.playClickAnimation(v, anchor, dragType, dragAnim, draggableView, tmpSize);
            }
            break;
        }
    }
    
    /**
     * NORMAL_MODE unlocks the default widget page and resets the call-from-disable flag. Any other
     * mode locks the default page, or, if the pager is reordering, only leaves reordering. When
     * restore is true, onRestore runs after DELAY_TIME_RESTORE milliseconds. The footer panel is
     * refreshed in every case if a host view exists.
     */
    public void updateViewMode(ViewMode mode, boolean restore) {
    	if (mode == ViewMode.NORMAL_MODE) {
    		if (mKeyguardWidgetPager != null) {
    			mKeyguardWidgetPager.unlockdefaultWidgetPage();
                mKeyguardWidgetPager.setCallFromdisableOrderingValue(false);
                //Set the default Value
                MyLog.d(PREFIX, "updViewMode back to NORMAL_MODE, so reset the lock page Flag");
			}
		} else {
			if (mKeyguardWidgetPager != null) {
				if (!mKeyguardWidgetPager.isReordering(false)){
					mKeyguardWidgetPager.lockdefaultWidgetPage();
					mKeyguardWidgetPager.setBackToDefultWidget(false);// Set the default value
					MyLog.d(PREFIX, "updViewMode:Set back to default widget page[Not reordering mode]");
				}else {
					//while in re-order mode, leave the re-order mode
					mKeyguardWidgetPager.disableOrdering();
					MyLog.d(PREFIX, "updViewMode:Set back to default widget page[Reordering mode]");
				}
			}
		}
    	if (restore ) {
    		onRestore(DELAY_TIME_RESTORE);
		}
    	if (mKeyguardHostView != null) {
    	    mKeyguardHostView.updateFooterPanelUI();
        }
    }

    public void updateChargeView() {
        
    }

    public void updateData() {
       
    }

    /**
     * A shortcut drag in progress is cancelled before the host refreshes its shortcuts. Drags of
     * other view types continue.
     */
    public void onShortcutUpdate() {
        if (mDragController != null) {
            DraggableView dragged = mDragController.getCurDraggableView();
            if (dragged != null && dragged instanceof ShortcutSphere){
                mDragController.cancelDragging();
            }
        }
        if (mKeyguardHostView != null)
            mKeyguardHostView.onShortcutUpdate();
    }

    private Configuration getConfiguration() {
        if (mLSState != null)
            return mLSState.getConfiguration();
        return null;
    }

    public SecurityMode getSecurityMode() {
        if (mKeyguardHostView != null)
            return mKeyguardHostView.getSecurityMode();
        else
            return SecurityMode.Invalid;
    }

    public SecurityMode getAlternateFor(SecurityMode securityMode) {
        if (mKeyguardHostView != null)
            return mKeyguardHostView.getAlternateFor(securityMode);
        return SecurityMode.Invalid;
    }

    public LockUtils getLockPatternUtils() {
        LockUtils lockUtil = null;
        if (mKeyguardHostView != null)
            lockUtil = mKeyguardHostView.getLockPatternUtils();
        return lockUtil;
    }

    public boolean isSecure() {
        boolean isSecure = false;
        LockUtils lockUtil = getLockPatternUtils();
        if (lockUtil != null)
            isSecure = lockUtil.isSecure();
        return isSecure;
    }

    /**
     * The host's primary mode is first mapped through getAlternateFor, and the mode it returns is
     * the one tested.
     */
    public boolean isUnlockViewWithMastHead() {
        SecurityMode securityMode = getSecurityMode();
        securityMode = getAlternateFor(securityMode);
        return isUnlockViewWithMastHead(securityMode);
    }

    /**
     * A null argument falls back to the host's current alternate mode. Only Password, Pattern, PIN
     * and Biometric count as credential views.
     */
    public boolean isUnlockViewWithMastHead(SecurityMode securityMode) {
        SecurityMode mode = securityMode;
        if (mode == null) {
            mode = getAlternateFor(getSecurityMode());
        }
        return mode == SecurityMode.Password
                || mode == SecurityMode.Pattern
                || mode == SecurityMode.PIN
                || mode == SecurityMode.Biometric;
    }

    /**
     * Runs on the background looper. It returns true when a secure credential view is in use or
     * when MyUtil reports the mast head as visible.
     */
    private boolean queryShowMastHeadAfterUnlock() {
        final boolean secure = isUnlockViewWithMastHead() && isSecure();
        final boolean showmastheadafterunlock = MyUtil.isMastHeadVisible(mContext);
        MyLog.i(PREFIX, "showMHAfterUnlock secure: "+secure+", showMHAfterUnlock: "+showmastheadafterunlock);
        return secure || showmastheadafterunlock;
    }
    
    private boolean queryShowFeedBackground() {
        return MyUtil.isShowFeedBackgroundAfterUnlock(mContext);
    }
    
    /**
     * Inverse of the cached flag, so it returns true before the background query has finished.
     */
    public boolean isFadeOutMastHeadWhenUnlock() {
        boolean isFadeOut = !mShowMastHeadAfterUnlock;
        MyLog.d(PREFIX, "isFadeOutMHWhenUnlock: "+isFadeOut);
        return isFadeOut;
    }

    /**
     * Also true whenever the mast head is shown after unlock, even if the feed-background setting
     * itself is off.
     */
    public boolean isShowFeedBackgroundAfterUnlock() {
        final boolean showfeedbgafterunlock = mShowFeedBgAfterUnlock || mShowMastHeadAfterUnlock;
        MyLog.i(PREFIX, "isShowFeedBGAfterUnlock: "+mShowFeedBgAfterUnlock+" mShowMHAfterUnlock:"+mShowMastHeadAfterUnlock);
        return showfeedbgafterunlock;
    }
    
    public boolean isPrismInFeedBackground() {
        return mShowFeedBgAfterUnlock;
    }

    public void updateScreen(boolean goToUnlock, SecurityMode securityMode) {
        if (mKeyguardHostView != null)
            mKeyguardHostView.updateScreen(goToUnlock, securityMode);
    }

    /**
     * Always ends the unlocking state. When the lock screen stays up (goToUnlock false), the drag
     * flags are force-reset and the dismissed state is dropped, so isUnlocking becomes false.
     */
    public void onScreenUpdated(boolean goToUnlock, SecurityMode securityMode) {
        mIsUnlocking = false;
        
        if(!goToUnlock) {
            resetDragStateParams(true);
            mIsDismissed = false;
        }
    }

    public void backToLockScreen() {
        if (mKeyguardHostView != null)
            mKeyguardHostView.goToLockScreen();
    }

    public void userActivity(long timeout) {
        if (mKeyguardHostView != null)
            mKeyguardHostView.userActivity(timeout);
    }

    public boolean isScreenStart() {
        if (mLSState != null)
            return mLSState.isScreenStart();
        return false;
    }

    /**
     * isBypass is passed on as updateScreen's goToUnlock together with the host's current security
     * mode. The method does nothing without a host view.
     */
    public void ByPassLockscreen(boolean isBypass) {
        if (mKeyguardHostView != null) {
            SecurityMode securityMode = mKeyguardHostView.getSecurityMode();
            mKeyguardHostView.getAlternateFor(securityMode);
            updateScreen(isBypass, securityMode);
        }
    }

    public OnDismissAction getOnDismissAction() {
        if (mKeyguardHostView != null)
            return mKeyguardHostView.getOnDismissAction();
        
        return null;
    }

    /**
     * Posts the restore after delay milliseconds; the private onRestore then does the work on the
     * UI handler.
     */
    public void onRestore(int delay) {
    	MyUtil.sendMessage(mUIHandler, WHAT_UI_RESTORE, delay);
    }

    /**
     * Removes any other queued restore first. The restore runs only while UIEventCtrl reports a
     * pending restore, and that event is removed afterwards, so a second restore message finds
     * nothing to do.
     */
    private void onRestore() {
    	MyUtil.removeMessage(mUIHandler, WHAT_UI_RESTORE);
    	UIEventCtrl uiEventCtrl = null;
    	if (mLSState != null) uiEventCtrl = mLSState.getUIEventCtrl();
    	if (uiEventCtrl==null || !uiEventCtrl.isRestore()) return;
    	
    	//restore
    	if (mKeyguardHostView != null)
    		mKeyguardHostView.onRestore();
    	//remove the restore event
    	uiEventCtrl.removeUIEvent(UIEventCtrl.ACTION_LS_RESTORE);
    }

    public void setOnDismissAction(OnDismissAction oda) {
        if (mKeyguardHostView != null)
            mKeyguardHostView.setOnDismissAction(oda);
    }

    public HtcKeyguardActivityLauncher getActivityLauncher() {
        if(mKeyguardHostView!=null) {
            return mKeyguardHostView.getActivityLauncher();
        } else {
            return null;
        }
    }

    public void setWindowAnimationEnable(boolean enabled) {
        if (mKeyguardHostView != null)
            mKeyguardHostView.setWindowAnimationEnable(enabled);
    }

    public KeyguardHostView getHostView() {
        return mKeyguardHostView;
    }
    
    public SecurityMode getCurSecurityMode() {
        if (mKeyguardHostView != null) {
            return mKeyguardHostView.getCurSecurityMode();
        }
        
        return SecurityMode.Invalid;
    }


    /* (non-Javadoc)
     * @see com.htc.lockscreenlite.keyguard.KeyguardViewStateManager#setChallengeLayout(com.htc.lockscreenlite.keyguard.ChallengeLayout)
     */
    @Override
    public void setChallengeLayout(ChallengeLayout layout) {
        // The base class still receives every layout, but only a sliding layout is kept here for
        // the direct scroll and show calls.
        super.setChallengeLayout(layout);
        if (layout != null && layout instanceof SlidingChallengeLayout) {
            mSlidingChallengeLayout = (SlidingChallengeLayout) layout;
        } else {
            mSlidingChallengeLayout = null;
        }
    }

    public void setNextScrollDirection(ScrollDirection scrollDirection) {
        if (mSlidingChallengeLayout != null) {
            mSlidingChallengeLayout.setNextScrollDirection(scrollDirection);
        }
    }

    public void showChallenge(boolean show, boolean showAnimation) {
        if (mSlidingChallengeLayout != null) {
            // A velocity of 0 is passed, so only the animation flag shapes the transition.
            mSlidingChallengeLayout.showChallenge(show, 0, showAnimation);
        }
    }

    public void showChallenge(boolean show, int velocity) {
        if (mSlidingChallengeLayout != null) {
            mSlidingChallengeLayout.showChallenge(show, velocity);
        }
    }

    /**
     * Returns false without a host view; the private widgetDisable returns true in the same case.
     */
    public boolean isWidgetDisable() {
        if (mKeyguardHostView != null) {
            return mKeyguardHostView.widgetsDisabled();
        }
        return false;
    }

    public void updateOperatorName() {
        if (mFooter != null) {
            mFooter.updateOperatorName();
        }
        
    }

    /* (non-Javadoc)
     * @see com.htc.lockscreenlite.keyguard.KeyguardViewStateManager#onScrollPositionChanged(float, int)
     */
    @Override
    public void onScrollPositionChanged(float scrollPosition, int challengeTop) {
        // Stores the challenge's scroll position (0 means no offset; updateBackground only fades
        // while it is above 0) and recomputes the dim colour.
        super.onScrollPositionChanged(scrollPosition, challengeTop);
        mScrollPosition = scrollPosition;
        mChallengeTop = challengeTop;
        updateBackground();
    }
    
    /**
     * Records the start, current and maximum scroll of the widget pager and then recomputes the
     * dim colour from the horizontal offset.
     */
    @Override
    public void onPageScoll(int startScrollX, int currentScrollX, int maxScrollX) {
        super.onPageScoll(startScrollX, currentScrollX, maxScrollX);
        mStartScrollX = startScrollX;
        mScrollX = currentScrollX;
        mMaxScrollX = maxScrollX;
        updateBackground();
    }

    /**
     * These modes have no credential view, so updateBackground fades the dim out as the challenge
     * opens instead of in.
     */
    public boolean isSeurityModeWithFooter(SecurityMode securityMode){
        return securityMode == SecurityMode.None
                || securityMode == SecurityMode.NetworkLockStuck
                || securityMode == SecurityMode.Invalid;

    }

    private int mScrollX = 0;
    private int mStartScrollX = 0;
    private int mMaxScrollX = 0;
    private float  mScrollPosition = 0.0f;
    private static final float mDefaultAlpha = 0.5f;
    private static final int COLOR_TRANSPARENT = Color.argb(0, 0, 0, 0);
    private static final int COLOR_FULL_BACKGROUND = Color.argb(127,0, 0, 0);
    private int mCurrentColor = COLOR_TRANSPARENT;

    /**
     * Chooses a black dim colour and sends it to the host's view mediator callback. mCurrentColor
     * works as a latch: once it reaches COLOR_FULL_BACKGROUND, the scroll branches stop changing
     * it unless the mode is a footer mode. The alpha is never above 127, because 255 × 0.5 × a
     * fraction of at most 1 rounds down to 127 or less.
     */
    public void updateBackground() {
        int color = COLOR_TRANSPARENT;
        boolean needUpdateBG = false;
        // When the challenge is idle and showing, footer modes become fully transparent and all
        // other modes become fully dimmed.
        if (mLastScrollState == SlidingChallengeLayout.SCROLL_STATE_IDLE && isChallengeShowing()) {
            if(isSeurityModeWithFooter(mLSState.getCurrentSecurityMode())) {
                color = COLOR_TRANSPARENT;
                mCurrentColor = color;
                needUpdateBG = true;
            } else if(mCurrentColor != COLOR_FULL_BACKGROUND){
                color = COLOR_FULL_BACKGROUND;
                mCurrentColor = color;
                needUpdateBG = true;
            }
        } else if(mScrollPosition > 0.0f){
            if(isSeurityModeWithFooter(mLSState.getCurrentSecurityMode())) {
                color = Color.argb((int)Math.floor((1.0f -mScrollPosition) * 255 * mDefaultAlpha), 0, 0, 0);
                mCurrentColor = color >= COLOR_FULL_BACKGROUND ? COLOR_FULL_BACKGROUND : color;
                needUpdateBG = true;
            } else if(mCurrentColor != COLOR_FULL_BACKGROUND){
                color = Color.argb((int)Math.floor(mScrollPosition * 255 * mDefaultAlpha), 0, 0, 0);
                mCurrentColor = color >= COLOR_FULL_BACKGROUND ? COLOR_FULL_BACKGROUND : color;
                needUpdateBG = true;
            }
        } else {
            // Page-scroll dimming happens only while not fully dimmed and with widgets enabled. A
            // pager resting at scroll 0 with start 0 sends nothing.
            if(mCurrentColor != COLOR_FULL_BACKGROUND && !widgetDisable()) {
                if(mScrollX == 0 && mStartScrollX == 0) {
                    return;
                }
                double maxPageScrollX = getMaxPageScrollX();
                double alpha = 1.0;
                // The offset is measured against one page's width from getMaxPageScrollX and
                // capped at 1. When that width is 0, this test is always true, so alpha becomes 1
                // and no division happens.
                if(Math.abs(mScrollX - mStartScrollX) >= maxPageScrollX ) {
                    alpha = 1.0;
                } else {
                    alpha = Math.abs((double)(mScrollX - mStartScrollX) / maxPageScrollX);
                    
                }
                // For example, 3000 of total scroll over 4 pages gives 1000 per page. An offset of
                // 500 then gives alpha 0.5 and colour alpha floor(63.75) = 63.
                color = Color.argb((int)Math.floor(255 * alpha * mDefaultAlpha), 0, 0, 0);
                mCurrentColor = color >= COLOR_FULL_BACKGROUND ? COLOR_FULL_BACKGROUND : color;
                needUpdateBG = true;
            } else {
                return;
            }
        }
        // Every branch that reaches this line has set needUpdateBG, except the non-footer cases
        // that are already fully dimmed.
        if (mKeyguardHostView != null && needUpdateBG) {
            KeyguardViewMediator.ViewMediatorCallback callback = mKeyguardHostView.mViewMediatorCallback;
            if(callback != null) {
                callback.updateBackgroundColor(color);
            }
        }
    }
    /**
     * Divides the total scroll range by the gaps between pages (child count minus one). With one
     * child or none, or without a pager, the whole range is used.
     */
    private double getMaxPageScrollX(){
        double maxPageScrollX = mMaxScrollX;
        if(mKeyguardWidgetPager != null) {
            int widgetPageSize = mKeyguardWidgetPager.getChildCount() - 1;
            if (widgetPageSize > 0) {
                maxPageScrollX  = (double)mMaxScrollX / widgetPageSize;
            }
        }
        
        return maxPageScrollX;
    }

    public void updateLockIconEnable() {
        if (mFooter != null)
            mFooter.updateLockIconEnable();
    }

    public void hideFooterPanel() {
        if (mKeyguardHostView != null)
            mKeyguardHostView.hideFooterPanel();
        
    }

    /**
     * Moves the pager one page to the right.
     */
    public void pageScrollToWidget() {
        if (mWidgetPager != null) {
           mWidgetPager.scrollRight();
        }
    }

    /**
     * Both references are set because this class uses mWidgetPager while the inherited code uses
     * mKeyguardWidgetPager.
     */
    public void setWidgetContainer(KeyguardWidgetPager widgetContainer) {
        mWidgetPager = widgetContainer;
        mKeyguardWidgetPager = widgetContainer;
    }

    /**
     * Starts at TelephonyMonitorReflection.SOLT_1_ID and is changed only by setDualIccPhoneSlot.
     */
    private int mDualIccPhoneSlot = TelephonyMonitorReflection.SOLT_1_ID;
    public void setDualIccPhoneSlot(int slot) {
        mDualIccPhoneSlot = slot;
    }

    public int getDualIccPhoneSlot() {
        return mDualIccPhoneSlot;
    }

    /**
     * Delays in milliseconds after showUsabilityHints: 500 for the arrow hint and 300 for the
     * drop-down hint, so the drop-down hint starts first.
     */
    private static final int SCREEN_ON_SHOW_HINT_DELAY = 500;
    private static final int SCREEN_ON_SHOW_DROP_DOWN_HINT_DELAY = 300;
    /**
     * The conditions are checked when the runnable runs, not when it is posted, so a mode or page
     * change during the delay suppresses the arrow hint.
     */
    private Runnable mWidgetHintsRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (mKeyguardHostView != null) {
                ArrowAnimationView widgetHintAniView = (ArrowAnimationView)mKeyguardHostView.
                    findViewById(R.id.drag_widget_hint_frame);
                if (widgetHintAniView != null && isNeedPlayWidgetHintAnimation()) {
                    //Play the widget Hint animation
                        widgetHintAniView.playArrowAnimator();
                    }
                }
            }
    };
    /**
     * Plays the drop-down hint only if isNeedPlayWidgetDropDownHint still holds when the delay has
     * passed.
     */
    private Runnable mWidgetDropDownHintsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mKeyguardHostView != null) {
                WidgetDropDownHintView widgetDropDownHintAniView = (WidgetDropDownHintView)mKeyguardHostView.
                    findViewById(R.id.drop_down_widget_hint);
                if (widgetDropDownHintAniView != null && isNeedPlayWidgetDropDownHint()) {
                    //Play the widget Drop Down Hint animation
                    widgetDropDownHintAniView.playDropDownHintAnimator();
                }
            }
        }
    };
    /**
     * Both runnables go on the inherited mMainQueue. After onPageBeginMoving has set them to null,
     * later calls post no hints.
     */
    @Override
    public void showUsabilityHints() {
        super.showUsabilityHints();
        if (mWidgetHintsRunnable != null) {
            mMainQueue.postDelayed(mWidgetHintsRunnable, SCREEN_ON_SHOW_HINT_DELAY);
        }
        if (mWidgetDropDownHintsRunnable != null) {
            mMainQueue.postDelayed(mWidgetDropDownHintsRunnable,SCREEN_ON_SHOW_DROP_DOWN_HINT_DELAY);
        }
    }
    
    /**
     * The current widget is told it is invisible, pending hints are removed, and running hint
     * animations are cancelled. Both runnables are set to null, so hints never play again for this
     * manager after the first page movement.
     */
    @Override
    public void onPageBeginMoving() {
        super.onPageBeginMoving();
        //Notify the current widget to give the Visibility change nofication
        notifyWidgetVisibilityChanged(View.INVISIBLE);
        
        if (mWidgetHintsRunnable != null) {
            mMainQueue.removeCallbacks(mWidgetHintsRunnable);
            mWidgetHintsRunnable = null;
        }
        if (mWidgetDropDownHintsRunnable != null) {
            mMainQueue.removeCallbacks(mWidgetDropDownHintsRunnable);
            mWidgetDropDownHintsRunnable = null;
        }
        if (mKeyguardHostView != null ) {
            ArrowAnimationView widgetHintAniView = (ArrowAnimationView)mKeyguardHostView.
                findViewById(R.id.drag_widget_hint_frame);
            if (widgetHintAniView != null ) {
                widgetHintAniView.cancelArrowAnimator();
            }
            WidgetDropDownHintView widgetDropDownHintAniView = (WidgetDropDownHintView)mKeyguardHostView.findViewById(R.id.drop_down_widget_hint);
            if (widgetDropDownHintAniView != null) {
                widgetDropDownHintAniView.cancelDropDownHintAnimator();
            }
        }
    }
    

    /**
     * Pairs with onPageBeginMoving; only the page current when movement ends is told it is
     * visible.
     */
    @Override
    public void onPageEndMoving() {
    	super.onPageEndMoving();
    	//Notify the current widget to give the Visibility change nofication
        notifyWidgetVisibilityChanged(View.VISIBLE);
    }
    
    /**
     * Only the frame of the current page is notified. A missing pager or frame makes this a no-op.
     */
    private void notifyWidgetVisibilityChanged(int nVisibility){
    	if(mKeyguardWidgetPager != null)
        {
            final KeyguardWidgetFrame curWidgetFrame = mKeyguardWidgetPager.
                getWidgetPageAt(mKeyguardWidgetPager.getCurrentPage());
            if (curWidgetFrame != null) {
                curWidgetFrame.notifyWidgetVisibilityChanged(nVisibility);
            }
        }
    }
    
    /**
     * The arrow hint needs normal view mode, the pager on its default page, and widgets enabled. A
     * missing pager counts as not on the default page.
     */
    private boolean isNeedPlayWidgetHintAnimation() {
    	LSState lsState = LSState.getInstance();
        boolean isDefaultPage = false;
        if(mKeyguardWidgetPager !=null ) {
        	isDefaultPage = mKeyguardWidgetPager.isDefaultPage(mKeyguardWidgetPager.getCurrentPage());
        }
        return lsState != null && lsState.getViewMode() == ViewMode.NORMAL_MODE &&
                isDefaultPage &&
                !widgetDisable();
    }
    
    /**
     * Same mode and page test as the arrow hint, but gated by
     * NotificationWidgetCtrl.isNeedShowHint instead of the widget state. A missing controller or
     * LSState yields false.
     */
    private boolean isNeedPlayWidgetDropDownHint() {
    	LSState lsState = LSState.getInstance();
        boolean isDefaultPage = false;
        if(mKeyguardWidgetPager !=null ) {
        	isDefaultPage = mKeyguardWidgetPager.isDefaultPage(mKeyguardWidgetPager.getCurrentPage());
        }
        boolean isNeedShowHint = false;
        if (lsState != null) {
        	NotificationWidgetCtrl notifiCtrl = lsState.getNotifiWidgetCtrl();
        	if (notifiCtrl != null) {
        		isNeedShowHint = notifiCtrl.isNeedShowHint();
        	}
        	return lsState.getViewMode() == ViewMode.NORMAL_MODE &&
	                isDefaultPage &&
	                isNeedShowHint;
        } else {
        	return false;
        }
        
    }
    
    /**
     * Defaults to true without a host view, which suppresses the arrow hint and the page-scroll
     * dimming.
     */
    private boolean widgetDisable() {
        boolean widgetDisable = true;
        if(mKeyguardHostView != null) {
            widgetDisable = mKeyguardHostView.widgetsDisabled();
        }
        return widgetDisable;
    }

    public void updateWindowUnlockAnimation() {
        if (mKeyguardHostView != null) {
            mKeyguardHostView.updateWindowUnlockAnimation();
        }
    }

    /**
     * Reports idle when no pager has been set.
     */
    public boolean isPageViewInIdle() {
        return mWidgetPager != null ? mWidgetPager.isInIdle() : true;
    }

    /**
     * Reports dragging when no sliding layout is set, the opposite default to isPageViewInIdle.
     */
    public boolean isChallengeViewDragging() {
        return mSlidingChallengeLayout != null ? mSlidingChallengeLayout.isChallengeViewDragging() : true;
    }
    
    public void clearWidgetUnlockRunnable() {
    	if (mKeyguardHostView != null) {
    		mKeyguardHostView.clearWidgetUnlockRunnable();
    	}
    }

    public boolean isClickOnWidgetButton() {
        return mKeyguardHostView != null ? mKeyguardHostView.isClickOnWidgetButton() : false;
    }

    public boolean hasWidgetUnlockRunnable() {
        boolean has = false;
        if (mKeyguardHostView != null) {
            has = mKeyguardHostView.getWidgetUnlockRunnable() != null;
        }
        return has;
    }

    public void showLockIconHint() {
        if (mFooter != null)
            mFooter.showLockIconHint();
    }

    public void onTransparentChanged(boolean isTransparent) {
        if (mKeyguardHostView != null)
            mKeyguardHostView.onTransparentChanged(isTransparent);
    }

    /**
     * Hiding the screen while a real security mode (neither None nor Invalid) is active cancels
     * any scheduled unlock and clears mIsUnlocking. Without a host view the mode counts as None,
     * so nothing is cancelled. The host is told in every case where it exists.
     */
    public void onScreenHidden(boolean hidden) {
    	SecurityMode securityMode;
        if (mKeyguardHostView != null) {
            securityMode = mKeyguardHostView.getSecurityMode();
        } else {
            securityMode = SecurityMode.None;
        }
        if (hidden && securityMode != SecurityMode.None && securityMode != SecurityMode.Invalid) {
        	cancelUnlockDelay();
        }
        if (mKeyguardHostView != null)
            mKeyguardHostView.onScreenHidden(hidden);
    }

    /**
     * Shows the speaker icon and the sample call command and always hides the unsupported text.
     * The sample text comes from this app's own resources.
     */
    public void showSpeakerSupportHint(int visibility) {
        if (mKeyguardHostView != null) {
            ImageButton speakImageHintView = (ImageButton)mKeyguardHostView.findViewById(
                    R.id.show_support_speaker_hint);
            TextView speakNotSupportHintView = (TextView)mKeyguardHostView.findViewById(
                    R.id.speaker_not_support_hint);
            TextView speakSimpleCallCommandView = (TextView)mKeyguardHostView.findViewById(
                    R.id.show_speaker_action_call_sample);
           
            if ( speakImageHintView != null){
                speakImageHintView.setVisibility(visibility);
            }
            
            if (speakSimpleCallCommandView != null) {
                String tmpString = mContext.getResources().getString(R.string.speaker_simple_voice_call_command);
                speakSimpleCallCommandView.setText(tmpString);
                speakSimpleCallCommandView.setVisibility(visibility);
            }
            
            if ( speakNotSupportHintView != null){
                speakNotSupportHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the unsupported-language text, fetched by name from the speaker package, and hides the
     * icon and sample views.
     */
    public void showNotSupportSpeakerHint(int visibility) {
        if (mKeyguardHostView != null) {
            ImageButton speakImageHintView = (ImageButton)mKeyguardHostView.findViewById(
                    R.id.show_support_speaker_hint);
            TextView speakNotSupportHintView = (TextView)mKeyguardHostView.findViewById(
                    R.id.speaker_not_support_hint);
            TextView speakSimpleCallCommandView = (TextView)mKeyguardHostView.findViewById(
                    R.id.show_speaker_action_call_sample);
            if ( speakNotSupportHintView != null){
                speakNotSupportHintView.setText(getResourcesStringFromHtcSpeaker("unsupported_system_language", -1));
                speakNotSupportHintView.setVisibility(visibility);
            }
            
            if ( speakImageHintView != null){
                speakImageHintView.setVisibility(View.GONE);
            }
            
            if (speakSimpleCallCommandView != null) {
                speakSimpleCallCommandView.setVisibility(View.GONE);
            }
                
        }
    }

    /**
     * Same layout as showNotSupportSpeakerHint, but with the text looked up under the key
     * "load_content_manager".
     */
    public void showInitialSpeakerEngineHint(int visibility) {
        if (mKeyguardHostView != null) {
            ImageButton speakImageHintView = (ImageButton)mKeyguardHostView.findViewById(
                    R.id.show_support_speaker_hint);
            TextView speakNotSupportHintView = (TextView)mKeyguardHostView.findViewById(
                    R.id.speaker_not_support_hint);
            TextView speakSimpleCallCommandView = (TextView)mKeyguardHostView.findViewById(
                    R.id.show_speaker_action_call_sample);
            if ( speakNotSupportHintView != null){
                speakNotSupportHintView.setText(getResourcesStringFromHtcSpeaker("load_content_manager", -1));
                speakNotSupportHintView.setVisibility(visibility);
            }
            
            if ( speakImageHintView != null){
                speakImageHintView.setVisibility(View.GONE);
            }
            
            if (speakSimpleCallCommandView != null) {
                speakSimpleCallCommandView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Looks up a string by name in another installed package's resources. Any failure, such as the
     * package being absent, is caught and returns "". An identifier of 0 also gives "". A
     * non-negative intResOther is passed as a format argument; -1 means a plain lookup.
     */
    private String getResourcesStringFromHtcSpeaker(String strResId, int intResOther) {
        String strResources = "";
        try{
            final String real_app_PKG_HTCSpeakerUI = "com.htc.HTCSpeaker.overlayui";
            Resources rsc_temp = mContext.getPackageManager().getResourcesForApplication(real_app_PKG_HTCSpeakerUI);
            int StringResId = rsc_temp.getIdentifier(strResId, "string", real_app_PKG_HTCSpeakerUI);
            if (StringResId > 0){
                strResources = (intResOther >= 0) ? rsc_temp.getString(StringResId, intResOther) : rsc_temp.getString(StringResId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return strResources ;
    }
    
    /**
     * Returns the call sample text of the speaker app without the alternatives
     * between " |" and "]".
     */
    private String getSpeakerSimpleCallCommandHint() {
        // Removes the text from " |" up to, but not including, "]"; String.replace removes every
        // occurrence of that span. If either marker is missing or "]" comes first, substring
        // throws and the result is "".
        String callSimpleString = "";
        callSimpleString = getResourcesStringFromHtcSpeaker("action_call_sample", -1);
        try {
            if (!TextUtils.isEmpty(callSimpleString)) {
                int orSymbolIdx = callSimpleString.indexOf(" |");
                int RightParenthesisIdx = callSimpleString.indexOf("]");
                String replacedString = callSimpleString.substring(orSymbolIdx, RightParenthesisIdx);
                callSimpleString = callSimpleString.replace(replacedString, "");
            }
        } catch (Exception e) {
            callSimpleString = "";
            e.printStackTrace();
        }
        return callSimpleString;
    }

    public void updateShortcutVisible() {
        if (mFooter != null)
            mFooter.updateUI();
    }
    
    public void updateUIMode (int type) {
        if (mFooter != null) {
            mFooter.updateUIMode(type);
        }
    }
    
    private class BGHandler extends Handler {
        public BGHandler(Looper looper) { super(looper); }

        /**
         * The results land in fields read from other threads without synchronization, and they are
         * computed once per manager, from onInit's message.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ON_BG_QUERY_DB: {
                    mShowMastHeadAfterUnlock = queryShowMastHeadAfterUnlock();
                    mShowFeedBgAfterUnlock = queryShowFeedBackground();
                    break;
                }
            }
        }
    }
    
    /**
     * Marks unlocking, records whether the drop launches an app, and picks a delay from the view
     * type and lock state. It then animates the other bound views, prepares the unlock in LSState,
     * and queues the delayed dismiss. A shortcut is launched immediately or handed to ShortcutCtrl
     * for launch after unlock. It returns early without a context or LSState.
     */
    private void unLock(DraggableView dropview) {
        Context context = mContext;
        LSState lsState = mLSState;
        
        if(context==null || lsState==null) {
            MyLog.w(PREFIX,"unLock Failed.");
            return;
        }
        
        mIsUnlocking = true;
        
        boolean isSecure = lsState.isKeyguardSecure();
        boolean unlock = true;
        boolean delay = false;
        long delayTime = 0;
        boolean animation = true;
        boolean isFolderAndDelay = false;
        int unlockAction = 0;
        int unlockType = 0;
        String action = "";
        boolean bypassCamera = false;
        boolean stopFace = false;
        boolean isLocked = (lsState.inSecure());


        boolean isPluginLaunchAp = false;
        boolean isFolder = false;
        ShortcutSphere shortcut = null;
        boolean isTileLaunchAp = false;
        final boolean isLaunchApp = MyUtil.isLaunchAppWhenDrop(dropview);
        lsState.setLaunchAppAfterUnlock(isLaunchApp);
        if(dropview!=null) {
            if(dropview instanceof ShortcutSphere) {
                unlock = true;
                unlockType = 1; // shortcut
                shortcut = (ShortcutSphere)dropview;
                
                shortcut.getShortcutInfo();
                
                // For a shortcut, stopFace and bypassCamera both take the value of isGEPCamera.
                stopFace = shortcut.isGEPCamera();
                bypassCamera = stopFace;
                if(shortcut.getShortcutInfo()!=null) {
                    isFolder = MyUtil.isFolderShortcut(shortcut);
                }
                
                // A camera shortcut on a locked device sets delay, which later turns on the UI
                // wake lock and turns off the fade-out.
                if(bypassCamera && isLocked) {
                    delay = true;
                }
            } else {
                // A non-shortcut view delays only if it launches an app. It uses its own positive
                // delay time, or Const.sUnlockDelayForLaunchAp otherwise.
                isPluginLaunchAp = MyUtil.isLaunchApp(dropview);
                long tmpDelayTime = MyUtil.getLaunchDelayTime(dropview);
                delay = isPluginLaunchAp;
                if(delay) {
                    delayTime = tmpDelayTime > 0 ? tmpDelayTime : Const.sUnlockDelayForLaunchAp;
                }
                MyLog.i(PREFIX, "isPluginLaunchAp:"+isPluginLaunchAp+" getLaunchDelayTime:"+delayTime);
            }
        }
        
        if(isFolder) {
            isFolderAndDelay = MyUtil.isPrismAtTop(context);
        }
        
        MyLog.i(PREFIX, "unlock:"+unlock+" isFolderAndDelay:"+isFolderAndDelay+" delay:"+delay+" delayTime:"+delayTime+" bypassCamera:"+bypassCamera+" animation:"+animation+" isLocked:"+isLocked);
        // Runs only when no positive delay was chosen above. A delayed unlock uses the
        // camera-with-security delay for the camera or the wait delay otherwise. Without delay,
        // the camera gets its own delay, an unsecured shortcut gets the launch-app delay, and
        // everything else gets the ring delay.
        if (delayTime <= 0) {
            if (delay) {
                delayTime = bypassCamera ? Const.sUnlockDelayCameraWithSecurity : Const.sUnlockDelayWait;
            } else {
                if (bypassCamera) {
                    delayTime = Const.sUnlockDelayCamera;
                } else {
                    boolean isShortCutAndUnsecure = !isLocked && (shortcut != null || isTileLaunchAp);
                    delayTime = isShortCutAndUnsecure ? Const.sUnlockDelayForLaunchAp : Const.sUnlockRingDelay;
                }
            }
            
        }
        
        // Fade-out starts only for a plain unlock; camera and delayed unlocks skip it.
        boolean doStartFadeOut = !bypassCamera && !delay;
        // Camera drops skip the other views' unlock animation; all other drops animate every bound
        // view except the one dropped.
        if(!bypassCamera) {
            
            //Must to call the playUnlockAnimation of other DraggableView item
            if(mDraggableList!=null) {
                DraggableView curDraggable = null;
                Iterator<DraggableView> iterator = mDraggableList.iterator();
                while (iterator.hasNext()) {
                    curDraggable = iterator.next();
                    
                    if(curDraggable!=null && curDraggable!=dropview) {
                        curDraggable.playUnlockAnimation();
                    }
                }
            }
       
        }
        // LSState is prepared before the dismiss message is queued, so its fade-out state is set
        // before the delayed dismiss can run.
        lsState.prepareUnlock(unlockAction ,doStartFadeOut, false);
        MyLog.i(PREFIX, "unlock delayTime:"+delayTime+" delay:"+delay);
        // The delay flag doubles as the wake-lock flag for unlockDelay.
        unlockDelay(delayTime, delay, action ,unlockType, bypassCamera);
        
        // The shortcut is started or deferred after the dismiss is queued, so its launch overlaps
        // the pending unlock delay.
        if(shortcut!=null) {
            MyLog.i(PREFIX, "starting shortcut ...");
            WakeLockUtil.UnlockWakeLock(context,true);
            // A deferred shortcut is stored in ShortcutCtrl for launch after a successful unlock;
            // without a ShortcutCtrl it is not launched here.
            if (!shortcut.isDelayLaunchApp()){
                shortcut.startActivity(0);
            }else {
               //prepare for launch App after unlock success
                if (lsState != null) {
                	ShortcutCtrl sc = lsState.getShortcutCtrl();
                	if (sc != null)
                		sc.setDelayShortuctApp(shortcut);
                }
            }
        }
    }
    
    /**
     * Replaces any pending unlock message, so only the latest delay counts. arg1 and arg2 carry
     * the type and the delay, but the UI handler reads only the message code. With doWakeLock, the
     * UI wake lock is taken and a user activity with timeout 0 is sent to the host.
     */
    private void unlockDelay(long delay ,boolean doWakeLock , String action ,int type, boolean isByPassCamera) {
        MyLog.d(PREFIX, "unlockDelay wakelock:"+doWakeLock+" action:"+action+" delayTime "+delay );
        
        Message msg = Message.obtain();
        msg.what = WHAT_UI_UNLOCK;
        msg.arg1 = type;
        msg.arg2 = (int) delay;
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UNLOCK);
        MyUtil.sendMessage(mUIHandler, msg, delay);
        if(doWakeLock) {
            WakeLockUtil.UIWakeLock(mContext,true);
            userActivity(0);
        }
    }
    
    /**
     * Clears the unlocking flag along with the queued message, so a cancelled unlock no longer
     * reports as in progress unless a dismiss has already happened.
     */
    private void cancelUnlockDelay() {
    	mIsUnlocking = false;
    	MyUtil.removeMessage(mUIHandler, WHAT_UI_UNLOCK);
    }
    
    /**
     * Public scheduling path: it replaces any pending unlock like unlockDelay, but takes no wake
     * lock and does not set mIsUnlocking.
     */
    public void unlock(long delay , int type) {
        Message msg = Message.obtain();
        msg.what = WHAT_UI_UNLOCK;
        msg.arg1 = type;
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UNLOCK);
        MyUtil.sendMessage(mUIHandler, msg, delay);
    }

    /**
     * mIsDismissed is set before the pending unlock is cancelled, so isUnlocking stays true
     * through the host's dismiss. When called from the unlock message, the removal finds nothing
     * left to remove.
     */
    public void dismiss(boolean authenticated) {
        MyLog.i(PREFIX, "dismiss: "+authenticated);
        
        mIsDismissed = true;
        cancelUnlockDelay();
        if(mKeyguardHostView!=null) {
            mKeyguardHostView.dismiss(authenticated);
        }
    }
}
