/*
 * Connects the host's keyguard protocol to this package's lock screen. Messages arrive through
 * handleMessage: queries are answered from mShowing and LSState on the calling thread, and
 * commands are first moved onto the main looper. Showing and hiding go through showLocked and
 * hideLocked. These add or remove one TYPE_KEYGUARD_DIALOG window, flip mShowing, notify the
 * monitor's callbacks and reset the status bar flags. Views report back through
 * mViewMediatorCallback, whose keyguardDone leads to hideLocked and then to the host's action
 * callback. mShowing, mExternallyEnabled and mNeedToReshowWhenReenabled together decide whether a
 * request puts the window up.
 */
package com.htc.lockscreenlite.keyguard;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.wrapper.HtcKeyguardViewMediatorReflection;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.SearchManagerReflection;
import com.htc.lockscreenlite.wrapper.StatusBarManagerReflection;

/**
 * The object the host creates, on its main looper, with its own (system) context and this
 * package's context. It starts LSState, answers the host's protocol messages, and owns the
 * keyguard window whose content is the KeyguardHostView.
 */
public class KeyguardViewMediator extends HtcKeyguardViewMediatorReflection {
    private static final String TAG = "KeyguardViewMediator";
    /**
     * Only this key's presence is checked; the whole options Bundle, not the value, goes on to
     * doKeyguardAction.
     */
    private static final String KEY_LOCKSCREEN_ACTION = "htc_lockscreen_action";

    /**
     * Protocol codes of the queries. They are answered on the calling thread, since the answer
     * has to be in the caller's Bundle when handleMessage returns.
     */
    private static final int METHOD_isShowing = 10001;
    private static final int METHOD_isSecure = 10002;
    private static final int METHOD_isShowingAndNotHidden = 10003;
    private static final int METHOD_isInputRestricted = 10004;
    /**
     * Any new query code must also be listed in isQuery; otherwise, off the main looper, it is
     * reposted and returns before the answer is written.
     */
    private static final int METHOD_isDismissable = 10014;

    private Context mSysContext;
    /**
     * mPluginContext inflates the window content and the host view layout; mSysContext (above)
     * serves system services, LockUtils and the activity launcher.
     */
    private Context mPluginContext;
    private LockUtils mLockUtils;
    private KeyguardUpdateMonitor mUpdateMonitor;
    private WindowManager mWindowManager;
    private PowerManager mPM;
    /**
     * Created on the first adjustStatusBarLocked, not in the constructor.
     */
    private StatusBarManagerReflection mStatusBarManager;

    /** The window's content: it holds the host view and paints the dim behind it. */
    private FrameLayout mKeyguardView;
    /**
     * Set together with mKeyguardView in addKeyguardView and cleared together in
     * removeKeyguardView.
     */
    private KeyguardHostView mKeyguardHostView;

    /**
     * True from a showLocked that passes the enabled check until hideLocked. It can be true with
     * no window when mWindowManager is null, so every view call stays null-checked.
     */
    private boolean mShowing = false;
    /**
     * While false, every showLocked returns at once, including SIM, dream and screen-off requests.
     */
    private boolean mExternallyEnabled = true;
    /** Set when setKeyguardEnabled(false) hid the keyguard, so enabling it shows it again. */
    private boolean mNeedToReshowWhenReenabled = false;

    /**
     * Told after each keyguardDone, once the window is gone; null until the host sets it.
     */
    private HtcRefKeyguardActionCallback mActionCallback;
    /** Set while a verifyUnlock waits for its answer. */
    private HtcRefKeyguardExitCallback mExitSecureCallback;

    /**
     * A SIM that comes to want its PIN, PUK or network code brings the keyguard up, or, showing,
     * sets its screen again for the new security mode.
     */
    private KeyguardUpdateMonitorCallback mUpdateCallback = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onSimStateChanged(IccCardConstants.State simState) {
            // Only these three states act; any other SIM state leaves the keyguard as it is.
            if (simState == IccCardConstants.State.PIN_REQUIRED
                    || simState == IccCardConstants.State.PUK_REQUIRED
                    || simState == IccCardConstants.State.NETWORK_LOCKED) {
                MyLog.i(TAG, "onSimStateChanged: " + simState + " showing: " + mShowing);
                if (!mShowing) {
                    showLocked(null);
                } else if (mKeyguardHostView != null) {
                    mKeyguardHostView.reset();
                }
            }
        }
    };

    /**
     * Host messages that arrive off the main looper are handled here, on the main looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleMessageOnMain(msg);
        }
    });

    /**
     * Views call back through this rather than holding the mediator; mViewMediatorCallback is its
     * only implementation here.
     */
    public interface ViewMediatorCallback {
        void userActivity(long timeout);
        void keyguardDone(boolean authenticated);
        void updateBackgroundColor(int color);
        /**
         * True only while a verifyUnlock is waiting, so a view can tell a host verify from a
         * normal unlock.
         */
        boolean isVerifyUnlockOnly();
    }

    private ViewMediatorCallback mViewMediatorCallback = new ViewMediatorCallback() {
        @Override
        public void userActivity(long timeout) {
            // The keyguard window keeps the system's timeout, so the hold time is not used.
            KeyguardViewMediator.this.userActivity();
        }

        @Override
        public void keyguardDone(boolean authenticated) {
            // A view may finish again before its window is gone (a SIM view hears one change
            // both per slot and for the main slot); the host is told once.
            if (mShowing) {
                KeyguardViewMediator.this.keyguardDone(authenticated, true);
            }
        }

        @Override
        public void updateBackgroundColor(int color) {
            if (mKeyguardView != null) {
                mKeyguardView.setBackgroundColor(color);
            }
        }

        @Override
        public boolean isVerifyUnlockOnly() {
            return mExitSecureCallback != null;
        }
    };

    /**
     * Only fetches services and starts LSState. No window is added and the SIM listener is not
     * registered until onSystemReady, so SIM changes before then do not show the keyguard.
     */
    public KeyguardViewMediator(Context sysContext, Context pluginContext) {
        MyLog.i(TAG, "KeyguardViewMediator");
        mSysContext = sysContext;
        mPluginContext = pluginContext;
        mLockUtils = new LockUtils(sysContext);
        initLSState();
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(sysContext);
        mWindowManager = (WindowManager) sysContext.getSystemService(Context.WINDOW_SERVICE);
        mPM = (PowerManager) sysContext.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * LSState.init runs once until uninit, so calling this again is harmless.
     */
    private void initLSState() {
        LSState lsState = LSState.getInstance();
        lsState.init(mSysContext, mPluginContext, mLockUtils);
        // LSState keeps this mediator so it can call userActivity and adjustStatusBarLocked back.
        lsState.setViewMediatorCallback(this);
    }

    /**
     * Off the main looper, a command is copied with Message.obtain and posted to mHandler, and
     * false is returned at once. The copy matters because the caller's Message can be recycled
     * after this returns. Queries stay on the calling thread and read the fields without a lock.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (Looper.myLooper() != Looper.getMainLooper() && !isQuery(msg.what)) {
            MyLog.d(TAG, "handleMessage off the main looper: " + msg.what);
            MyUtil.sendMessage(mHandler, Message.obtain(msg));
            return false;
        }
        // On the main looper, or for a query, the base class handles the message right away.
        return super.handleMessage(msg);
    }

    private boolean handleMessageOnMain(Message msg) {
        return super.handleMessage(msg);
    }

    /**
     * Example: what 10002 gives true and is answered in place; 10005 gives false and is reposted
     * when it arrives off the main looper.
     */
    private static boolean isQuery(int what) {
        return what == METHOD_isShowing || what == METHOD_isSecure
                || what == METHOD_isShowingAndNotHidden || what == METHOD_isInputRestricted
                || what == METHOD_isDismissable;
    }

    /************************************ queries ********************************/
    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public boolean isSecure() {
        return LSState.getInstance().inSecure();
    }

    @Override
    public boolean isShowingAndNotHidden() {
        // A showing keyguard that LSState marks as screen-hidden counts as not shown; setHidden
        // below never changes this answer.
        return mShowing && !LSState.getInstance().getScreenHidden();
    }

    @Override
    public boolean isInputRestricted() {
        // Also true while setKeyguardEnabled(false) holds down a non-secure keyguard, so input
        // stays restricted until it returns.
        return mShowing || mNeedToReshowWhenReenabled;
    }

    @Override
    public boolean isDismissable() {
        // Any non-secure keyguard is dismissable, whether showing or not.
        return !isSecure();
    }

    /************************************ start and stop ********************************/
    @Override
    public void onSystemReady() {
        MyLog.i(TAG, "onSystemReady");
        // Runs again in case cleanup uninitialized LSState after the constructor.
        initLSState();
        if (mUpdateMonitor != null) {
            mUpdateMonitor.registerCallback(mUpdateCallback);
        }
        // The first show; it does nothing if the host has already disabled the keyguard.
        showLocked(null);
    }

    @Override
    public void onBootCompleted() {
        MyLog.i(TAG, "onBootCompleted");
        if (mUpdateMonitor != null) {
            mUpdateMonitor.dispatchBootCompleted();
        }
    }

    @Override
    public void setCurrentUser(int userId) {
        MyLog.i(TAG, "setCurrentUser: " + userId);
        if (mLockUtils != null) {
            // The same LockUtils was handed to LSState, so it answers for the new user from now
            // on.
            mLockUtils.setCurrentUser(userId);
        }
    }

    @Override
    public void cleanup() {
        MyLog.i(TAG, "cleanup");
        // The listener goes first so a SIM change during teardown cannot bring a window back.
        // LSState is uninitialized last, because hideLocked still reaches it through isSecure in
        // adjustStatusBarLocked.
        if (mUpdateMonitor != null) {
            mUpdateMonitor.removeCallback(mUpdateCallback);
        }
        hideLocked();
        LSState.getInstance().uninit();
    }

    /**
     * The package was replaced: a showing keyguard is built again from the new resources.
     */
    @Override
    public void onAppUpdated() {
        MyLog.i(TAG, "onAppUpdated showing: " + mShowing);
        if (mShowing) {
            // Hiding clears mKeyguardView, so the show inflates a fresh FrameLayout and host view.
            hideLocked();
            showLocked(null);
        }
    }

    @Override
    public void setHtcKeyguardActionCallback(HtcRefKeyguardActionCallback callback) {
        mActionCallback = callback;
    }

    /************************************ show ********************************/
    @Override
    public void doKeyguardTimeout(Bundle options) {
        MyLog.i(TAG, "doKeyguardTimeout");
        showLocked(options);
    }

    /**
     * Same as doKeyguardTimeout, but not an override of the base class.
     */
    public void doKeyguardLocked(Bundle options) {
        MyLog.i(TAG, "doKeyguardLocked");
        showLocked(options);
    }

    @Override
    public void doKeyguardAction(Bundle options) {
        if (mUpdateMonitor != null) {
            // options may be null; the monitor receives it for its callbacks' doKeyguardAction.
            mUpdateMonitor.dispatchKeyguardAction(options);
        }
    }

    @Override
    public void setKeyguardEnabled(boolean enabled) {
        MyLog.i(TAG, "setKeyguardEnabled: " + enabled + " showing: " + mShowing);
        // Example: a non-secure keyguard is showing. false hides it and sets the reshow flag; true
        // then clears the flag and shows it. A secure keyguard, or one not showing, is left as it
        // is, and a later true shows nothing.
        mExternallyEnabled = enabled;
        if (!enabled) {
            // A secure keyguard stays up.
            if (mShowing && !isSecure()) {
                mNeedToReshowWhenReenabled = true;
                hideLocked();
            }
        } else if (mNeedToReshowWhenReenabled) {
            // Cleared before showLocked; mExternallyEnabled is already true, so the show goes
            // through.
            mNeedToReshowWhenReenabled = false;
            showLocked(null);
        }
    }

    /**
     * Puts the keyguard window on screen (once) and tells the monitor's callbacks. A widget id
     * under KEYGUARD_SHOW_APPWIDGET in the options brings that widget's page, and an
     * "htc_lockscreen_action" goes on to doKeyguardAction.
     */
    private void showLocked(Bundle options) {
        if (!mExternallyEnabled) {
            MyLog.i(TAG, "showLocked: keyguard disabled");
            return;
        }

        // A repeated call while showing skips this block, so callbacks and LSState hear one show
        // per hide, but the options below are still applied.
        if (!mShowing) {
            MyLog.i(TAG, "showLocked");
            // If no window can be added (no WindowManager), the keyguard still counts as showing.
            addKeyguardView();
            mShowing = true;
            if (mKeyguardHostView != null) {
                mKeyguardHostView.show();
            }
            if (mUpdateMonitor != null) {
                mUpdateMonitor.dispatchScreenRestart();
                mUpdateMonitor.dispatchKeyguardVisibilityChanged(true);
            }
            LSState.getInstance().onDoKeyguard();
            // Comes after mShowing is set, so the showing flags are chosen.
            adjustStatusBarLocked();
        }

        if (options != null && options.containsKey(LockUtils.KEYGUARD_SHOW_APPWIDGET)
                && mKeyguardHostView != null) {
            mKeyguardHostView.showAppWidget(options.getInt(LockUtils.KEYGUARD_SHOW_APPWIDGET));
        }
        if (options != null && options.containsKey(KEY_LOCKSCREEN_ACTION)) {
            doKeyguardAction(options);
        }
    }

    private void addKeyguardView() {
        // Adds the window at most once; the host view is inflated against the FrameLayout for its
        // layout params, then attached by hand.
        if (mKeyguardView != null || mWindowManager == null) {
            return;
        }
        mKeyguardView = new FrameLayout(mPluginContext);
        mKeyguardHostView = (KeyguardHostView) LayoutInflater.from(mPluginContext).inflate(
                R.layout.keyguard_host_view, mKeyguardView, false);
        mKeyguardHostView.setViewMediatorCallback(mViewMediatorCallback);
        mKeyguardView.addView(mKeyguardHostView);

        // MATCH_PARENT in both directions covers the screen, and TRANSLUCENT keeps the alpha of
        // the color set through updateBackgroundColor.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Lets the window shrink for the soft keyboard so entry fields stay above it.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        lp.setTitle("Keyguard");
        mWindowManager.addView(mKeyguardView, lp);
    }

    /************************************ hide ********************************/
    @Override
    public void keyguardDone(boolean authenticated, boolean wakeup) {
        // Failed attempts clear only on an authenticated finish. The callbacks hear it while the
        // window is still up, a waiting verifyUnlock gets its answer, then the window goes, and
        // the host's action callback is told last. The keyguard hides even when authenticated is
        // false.
        MyLog.i(TAG, "keyguardDone authenticated: " + authenticated + " wakeup: " + wakeup);
        if (mUpdateMonitor != null) {
            if (authenticated) {
                mUpdateMonitor.clearFailedUnlockAttempts();
            }
            mUpdateMonitor.dispatchKeyguardDone(authenticated, wakeup);
        }

        if (mExitSecureCallback != null) {
            mExitSecureCallback.onKeyguardExitResult(authenticated);
            // Cleared so a later keyguardDone or screen-off does not answer twice.
            mExitSecureCallback = null;
        }

        hideLocked();

        if (mActionCallback != null) {
            mActionCallback.onKeyguardDone(authenticated, wakeup);
        }
    }

    @Override
    public void dismiss() {
        MyLog.i(TAG, "dismiss showing: " + mShowing);
        // When not showing, nothing happens; when showing, the request goes to LSState with false
        // instead of hiding the window here.
        if (mShowing) {
            LSState.getInstance().dismiss(false);
        }
    }

    @Override
    public void verifyUnlock(HtcRefKeyguardExitCallback callback) {
        // Answers at once in three cases: true when not secure (even with nothing showing), false
        // with no showing host view, and false while another verify waits. Otherwise keyguardDone
        // gives the answer, or a screen-off gives false.
        MyLog.i(TAG, "verifyUnlock");
        if (!isSecure()) {
            callback.onKeyguardExitResult(true);
        } else if (!mShowing || mKeyguardHostView == null) {
            callback.onKeyguardExitResult(false);
        } else if (mExitSecureCallback != null) {
            // Another verify is still waiting for its answer.
            callback.onKeyguardExitResult(false);
        } else {
            // Answered in keyguardDone.
            mExitSecureCallback = callback;
            mKeyguardHostView.verifyUnlock();
        }
    }

    private void hideLocked() {
        // Does nothing when not showing, so keyguardDone, cleanup, onAppUpdated and
        // setKeyguardEnabled can all call it freely.
        if (!mShowing) {
            return;
        }
        MyLog.i(TAG, "hideLocked");
        // Dropped first, so the callbacks and adjustStatusBarLocked see the keyguard as gone.
        mShowing = false;
        if (mUpdateMonitor != null) {
            mUpdateMonitor.dispatchScreenPause();
            mUpdateMonitor.dispatchKeyguardVisibilityChanged(false);
        }
        if (mKeyguardHostView != null) {
            mKeyguardHostView.cleanUp();
        }
        removeKeyguardView();
        adjustStatusBarLocked();
    }

    private void removeKeyguardView() {
        if (mKeyguardView != null && mWindowManager != null) {
            mWindowManager.removeView(mKeyguardView);
        }
        // Both references are cleared even when no window was removed, so the next show inflates
        // anew.
        mKeyguardView = null;
        mKeyguardHostView = null;
    }

    /************************************ screen ********************************/
    @Override
    public void onScreenTurnedOn(HtcRefKeyguardShowCallback callback) {
        MyLog.i(TAG, "onScreenTurnedOn showing: " + mShowing);
        if (mUpdateMonitor != null) {
            mUpdateMonitor.dispatchScreenTurnedOn();
            // A showing keyguard also gets a restart, since screen-off paused LSState.
            if (mShowing) {
                mUpdateMonitor.dispatchScreenRestart();
            }
        }
        if (mKeyguardHostView != null) {
            mKeyguardHostView.onScreenTurnedOn();
        }

        if (callback != null && mKeyguardView != null) {
            // A window just added gets its token when it is attached, at its first traversal.
            final HtcRefKeyguardShowCallback showCallback = callback;
            final View keyguardView = mKeyguardView;
            keyguardView.post(new Runnable() {
                @Override
                public void run() {
                    showCallback.onShown(keyguardView.getWindowToken());
                }
            });
        } else if (callback != null) {
            // With no window, the host gets a null token at once.
            callback.onShown(null);
        }
    }

    @Override
    public void onScreenTurnedOff(int reason) {
        MyLog.i(TAG, "onScreenTurnedOff reason: " + reason + " showing: " + mShowing);
        // A waiting verify is answered false before anything else.
        if (mExitSecureCallback != null) {
            mExitSecureCallback.onKeyguardExitResult(false);
            mExitSecureCallback = null;
        }
        if (mUpdateMonitor != null) {
            mUpdateMonitor.dispatchScreenTurnedOff(reason);
        }
        if (mKeyguardHostView != null) {
            mKeyguardHostView.onScreenTurnedOff();
        }
        // The controls resume through the screen restart when the screen comes on again.
        LSState.getInstance().onUIPause();
        // The keyguard goes up at screen-off, if the host allows it, so it is already there when
        // the screen comes on.
        if (!mShowing) {
            showLocked(null);
        }
    }

    @Override
    public void onDreamingStarted() {
        MyLog.i(TAG, "onDreamingStarted");
        // Only a secure keyguard comes up when a dream starts; a non-secure one waits for
        // screen-off.
        if (!mShowing && isSecure()) {
            showLocked(null);
        }
    }

    @Override
    public void onDreamingStopped() {
        // Logs only.
        MyLog.i(TAG, "onDreamingStopped");
    }

    /************************************ events ********************************/
    @Override
    public void setHidden(boolean isHidden) {
        // Hiding only makes the content INVISIBLE; the window, mShowing and the status bar flags
        // stay as they are.
        MyLog.i(TAG, "setHidden: " + isHidden);
        if (mUpdateMonitor != null) {
            mUpdateMonitor.dispatchKeyguardVisibilityChanged(!isHidden);
        }
        if (mKeyguardView != null) {
            mKeyguardView.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setTransparent(boolean isTransparent) {
        MyLog.i(TAG, "setTransparent: " + isTransparent);
        if (mUpdateMonitor != null) {
            mUpdateMonitor.dispatchKeyguardTransparentChanged(isTransparent);
        }
    }

    @Override
    public void dispatch(MotionEvent event) {
        // Events that arrive with no window are dropped.
        if (mKeyguardHostView != null && event != null) {
            mKeyguardHostView.dispatch(event);
        }
    }

    @Override
    public void launchCamera() {
        MyLog.i(TAG, "launchCamera");
        // Uses the showing host view's launcher when there is one.
        getActivityLauncher().launchCamera();
    }

    @Override
    public void showAssistant() {
        SearchManager searchManager = (SearchManager) mSysContext
                .getSystemService(Context.SEARCH_SERVICE);
        Intent intent = SearchManagerReflection.getAssistIntent(searchManager, mSysContext, true);
        MyLog.i(TAG, "showAssistant intent: " + intent);
        // A null intent launches nothing.
        if (intent != null) {
            getActivityLauncher().launchActivityAndDismiss(intent, false, true, null, false);
        }
    }

    /**
     * The showing host view's launcher, or a new one when no keyguard is showing.
     */
    private HtcKeyguardActivityLauncher getActivityLauncher() {
        HtcKeyguardActivityLauncher launcher = null;
        if (mKeyguardHostView != null) {
            launcher = mKeyguardHostView.getActivityLauncher();
        }
        if (launcher == null) {
            // A launcher made here is used once and not kept.
            launcher = new HtcKeyguardActivityLauncher(mSysContext);
        }
        return launcher;
    }

    /************************************ called by LSState ********************************/
    public void userActivity() {
        if (mPM != null) {
            // Reports activity at the current uptime, which restarts the screen timeout.
            mPM.userActivity(SystemClock.uptimeMillis(), false);
        }
    }

    /**
     * While showing, recents are off, and on a secure keyguard the status bar cannot be expanded
     * and shows no ticker. Hidden or gone, nothing is disabled.
     */
    public void adjustStatusBarLocked() {
        if (mStatusBarManager == null) {
            mStatusBarManager = new StatusBarManagerReflection(mSysContext);
        }
        // Example: showing and secure gives DISABLE_RECENT | DISABLE_EXPAND |
        // DISABLE_NOTIFICATION_TICKER; showing and not secure gives only DISABLE_RECENT; not
        // showing gives DISABLE_NONE.
        int flags = StatusBarManagerReflection.DISABLE_NONE;
        if (mShowing) {
            flags |= StatusBarManagerReflection.DISABLE_RECENT;
            if (isSecure()) {
                flags |= StatusBarManagerReflection.DISABLE_EXPAND
                        | StatusBarManagerReflection.DISABLE_NOTIFICATION_TICKER;
            }
        }
        MyLog.d(TAG, "adjustStatusBarLocked flags: " + flags);
        // Runs after every show and hide, and each call replaces the previous flags.
        mStatusBarManager.disable(flags);
    }
}
