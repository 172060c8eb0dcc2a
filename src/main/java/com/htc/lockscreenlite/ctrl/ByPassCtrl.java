/*
 * Keeps a bypass decision in mByPassMode and a once-per-session latch in mByPassHandled. The
 * decision is taken again on start, on restart and whenever the lock screen page is reported; a
 * change from false to true calls checkBypassLockScreen at once. The latch is cleared on restart
 * and pause. It is set whenever a bypass or a reminder choice is applied, so at most one automatic
 * switch happens per session.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.Context;
import android.provider.Settings;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.util.LockUtils;

/**
 * Decides whether the lock screen page is skipped ("bypassed") in favour of the unlock view of the
 * current security mode, and carries out the go-to-lock / go-to-unlock requests of the reminder
 * view. The switch itself is done by the view state manager.
 *
 * Bypass applies when any of these holds:
 * - the security mode is one LockUtils always bypasses (SIM PIN/PUK, dual card, network lock);
 * - the keyguard is secure and the SIM was pulled on a device that locks when the SIM is absent;
 * - the keyguard is secure and the bypass setting is on.
 * It is applied at most once per lock screen session, so going back from the unlock view to the
 * lock screen page is not undone.
 */
public class ByPassCtrl extends BaseCtrl {
    private static final String LOG_PREFIX = "ByPassCtrl";
    /**
     * Secure settings key; only a stored value of exactly 1 turns bypass on, and a missing value
     * counts as 0.
     */
    private static final String BYPASS_LOCKSCREEN = "lockscreen.htc.types.bypasslockscreen";
    /**
     * Any reminder code other than these two is logged and ignored.
     */
    private static final int ACTION_GOTO_LOCK_SCREEN = 200;
    private static final int ACTION_GOTO_UNLOCK_SCREEN = 300;

    private Context mSysContext;
    private boolean mByPassMode = false;
    /**
     * While true, checkBypassLockScreen does nothing until the latch is cleared.
     */
    private boolean mByPassHandled = false;

    @Override
    public void init(Context sysContext, Context pluginContext, LockUtils utils) {
        super.init(sysContext, pluginContext, utils);
        mSysContext = sysContext;
    }

    @Override
    public void onStartCtrl() {
        updateByPassModeByStatus();
    }

    @Override
    public void onStopCtrl() {
    }

    /**
     * A new lock screen session: the decision is taken again and applied.
     */
    @Override
    public void onScreenRestart() {
        // Cleared before the decision is taken again, because updateByPassModeByStatus may itself
        // call checkBypassLockScreen.
        mByPassHandled = false;
        updateByPassModeByStatus();
        // Needed when the decision was already true: updateByPassModeByStatus only checks on a
        // change from false to true, and the latch makes a second check harmless.
        checkBypassLockScreen();
    }

    @Override
    public void onScreenPause() {
        // Clearing on pause lets a bypass happen again once a new session starts.
        mByPassHandled = false;
    }

    /**
     * The security mode may only be known once the lock screen page reports it.
     */
    @Override
    public void onScreenChanged(boolean inLockScreen, SecurityMode securityMode) {
        if (inLockScreen) {
            updateByPassModeByStatus();
            checkBypassLockScreen();
        }
    }

    /**
     * Takes the decision again from the settings and states. When it turns to bypass while the
     * lock screen page is up, the page is bypassed at once.
     */
    public void updateByPassModeByStatus() {
        LSState lsState = LSState.getInstance();
        SecurityMode mode = lsState.getSecurityMode();
        // None and Invalid are the only modes that count as not secure; for example, a PIN mode is
        // secure, so the SIM-absent and setting rules apply to it.
        boolean secure = mode != SecurityMode.None && mode != SecurityMode.Invalid;

        boolean byPass = false;
        if (LockUtils.isNeedByPassUnLockscreenMode(mode)) {
            byPass = true;
        } else if (secure && lsState.isLockWhenSimAbsent()) {
            byPass = true;
        } else if (secure && isByPassSettingOn()) {
            byPass = true;
        }

        // Worked out before mByPassMode is updated, so repeated calls while bypass is already true
        // trigger no further checks.
        boolean turnedOn = byPass && !mByPassMode;
        if (byPass != mByPassMode) {
            mByPassMode = byPass;
            MyLog.i(LOG_PREFIX, "updateByPassMode: " + mByPassMode + " mode: " + mode);
        }

        if (turnedOn) {
            checkBypassLockScreen();
        }
    }

    /**
     * Bypasses the lock screen page when the decision says so, the keyguard has started, the page
     * (not an unlock view) is showing, no drop is unlocking it and it was not bypassed yet in this
     * session.
     */
    public void checkBypassLockScreen() {
        LSState lsState = LSState.getInstance();
        HtcKeyguardViewStateManager manager = lsState.getKeyguardViewStateManager();
        if (!mByPassMode || mByPassHandled || manager == null) {
            return;
        }

        // If the page is not showing yet, the latch stays false and a later onScreenChanged with
        // inLockScreen true tries again.
        if (lsState.isScreenStart() && lsState.isInLockScreen() && !manager.isUnlocking()) {
            MyLog.i(LOG_PREFIX, "checkBypassLockScreen: bypass");
            // Set before the switch, so a nested call during ByPassLockscreen cannot bypass twice.
            mByPassHandled = true;
            manager.ByPassLockscreen(true);
        }
    }

    /**
     * 200 shows the lock screen page, 300 the unlock view. Either way the reminder has chosen the
     * screen, so no automatic bypass follows in this session.
     */
    public void doKeyguardActionByReminderView(int action) {
        HtcKeyguardViewStateManager manager = LSState.getInstance().getKeyguardViewStateManager();
        MyLog.i(LOG_PREFIX, "doKeyguardActionByReminderView: " + action);
        if (manager == null) {
            MyLog.w(LOG_PREFIX, "doKeyguardActionByReminderView: no view state manager");
            return;
        }

        // Either choice sets the latch, so a later onScreenChanged in the same session does not
        // override the reminder's choice.
        if (action == ACTION_GOTO_LOCK_SCREEN) {
            mByPassHandled = true;
            manager.backToLockScreen();
        } else if (action == ACTION_GOTO_UNLOCK_SCREEN) {
            mByPassHandled = true;
            manager.ByPassLockscreen(true);
        }
    }

    /**
     * The only caller passes false, withdrawing a forced bypass; nothing here asks for one.
     */
    public void forceByPassNextTime(boolean force) {
        // Only logs; neither mByPassMode nor the latch changes.
        MyLog.i(LOG_PREFIX, "forceByPassNextTime: " + force);
    }

    private boolean isByPassSettingOn() {
        boolean on = false;
        if (mSysContext != null) {
            // Read on every call, so a changed setting counts at the next time the decision is
            // taken, with no observer needed.
            on = Settings.Secure.getInt(mSysContext.getContentResolver(), BYPASS_LOCKSCREEN, 0) == 1;
        }
        return on;
    }
}
