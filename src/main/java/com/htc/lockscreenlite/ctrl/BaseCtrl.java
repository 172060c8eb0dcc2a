/*
 * Gives every control its shared plumbing: an enabled flag that guards start and stop, a callback
 * that receives actions, and a main-looper Handler that moves actions raised on other threads onto
 * the main thread. Subclasses supply onStartCtrl and onStopCtrl and override only the event hooks
 * they react to.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;

/**
 * Base of every control held by LSState. LSState gives each control its callback and init, starts
 * it with startCtrl once the UI side is ready and stops it with stopCtrl; in between it forwards
 * the keyguard and screen events through the on* hooks below, which do nothing here. A control
 * counts as enabled from startCtrl until stopCtrl, so LSState skips controls that are not running.
 */
public abstract class BaseCtrl {
    private static final String LOG_PREFIX = "BaseCtrl";
    /**
     * Message code for a queued action; the action value itself travels in arg1.
     */
    private static final int WHAT_UI_CONTROL_ACTION = 1;

    /**
     * Receives the actions a control raises with sendAction, always on the main thread.
     */
    public interface ControlCallback {
        void onControlAction(BaseCtrl ctrl, int action, Object data);
    }

    private ControlCallback mCallback;
    /**
     * Starts false, so a control is off until its first startCtrl.
     */
    private boolean mEnable = false;

    /**
     * Controls raise actions from their own background loopers too; those are carried over to the
     * main thread, where LSState touches the views.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored, and a null message is skipped.
            if (msg != null && msg.what == WHAT_UI_CONTROL_ACTION) {
                notifyAction(msg.arg1);
            }
        }
    };

    public void setCallback(ControlCallback callback) {
        mCallback = callback;
    }

    public void init(Context sysContext, Context pluginContext, LockUtils utils) {
        MyLog.d(LOG_PREFIX, "init: " + getClass().getSimpleName());
    }

    /**
     * A second start without a stop in between is ignored, so onStartCtrl runs once per start.
     */
    public void startCtrl() {
        if (!mEnable) {
            // The flag is set before onStartCtrl, so a startCtrl called again from inside
            // onStartCtrl is ignored.
            mEnable = true;
            onStartCtrl();
        }
    }

    public void stopCtrl() {
        if (mEnable) {
            mEnable = false;
            // Pending action messages are removed through MyUtil before onStopCtrl, so an action
            // queued from another thread before the stop should not reach the callback after it.
            MyUtil.removeMessage(mUIHandler, WHAT_UI_CONTROL_ACTION);
            onStopCtrl();
        }
    }

    public boolean isEnable() {
        return mEnable;
    }

    public abstract void onStartCtrl();

    public abstract void onStopCtrl();

    /**
     * Reaches the callback at once on the main thread; from any other thread the action is queued
     * to the main thread, in order.
     */
    protected void sendAction(int action) {
        // The loopers are compared to decide the path; a background thread without a looper gets
        // null here and also takes the queued path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyAction(action);
        } else {
            Message msg = Message.obtain();
            msg.what = WHAT_UI_CONTROL_ACTION;
            msg.arg1 = action;
            MyUtil.sendMessage(mUIHandler, msg);
        }
    }

    private void notifyAction(int action) {
        // Read once into a local, so a setCallback(null) between the check and the call cannot
        // lead to a null dereference.
        ControlCallback callback = mCallback;
        if (callback != null) {
            // The data argument is always null for actions sent this way.
            callback.onControlAction(this, action, null);
        } else {
            MyLog.w(LOG_PREFIX, "sendAction without callback: " + action);
        }
    }

    /**
     * The hooks below do nothing by default; a subclass overrides only the events it needs.
     */
    public void onScreenRestart() {
    }

    public void onScreenPause() {
    }

    public void onUIResume() {
    }

    public void onUIPause() {
    }

    public void onScreenTurnedOn() {
    }

    public void onScreenTurnedOff(int why) {
    }

    public void onKeyguardDone(boolean validSecurity, boolean authenticated) {
    }

    public void onScreenChanged(boolean inLockScreen, SecurityMode securityMode) {
    }

    public void onScreenHidden(boolean hidden) {
    }

    public void onTransparentChanged(boolean transparent) {
    }

    public void onSimHotSwapAbsent(int phonetype) {
    }

    public void onConfigurationChange() {
    }

    public void onDoKeyguard() {
    }

    public void onQuickBootTurnedOff() {
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    public void onScreenVerifyPassed() {
    }
}
