/*
 * Picks the security screen to show by asking two sources in order: the SIM states held by
 * KeyguardUpdateMonitor, then, only when no SIM screen applies, the stored lock quality and
 * enabled flags from LockUtils. Project settings (multi-SIM support, PUK, network lock handling)
 * change which SIM states count. getAlternateFor swaps a user lock for face unlock, or back, using
 * the monitor's failure counts and call state. Besides a lazily built LockUtils, the class keeps
 * no state of its own.
 */
package com.htc.lockscreenlite.keyguard;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;

/**
 * Decides which security screen the lock screen needs now: a locked SIM first (per slot on a
 * multi-SIM device), then the lock set by the user.
 */
public class KeyguardSecurityModel {
    private static final String LOG_PREFIX = "KeyguardSecurityModel";

    /**
     * Of these, getSecurityMode and getAlternateFor return only None, Pattern, Password, PIN,
     * Biometric, SimPin, SimPuk, NetworkLock, NetworkLockStuck and DualIcc.
     */
    public static enum SecurityMode {
        None, // no security
        Invalid, // not decided yet
        Pattern,
        Password, // alphanumeric password
        PIN, // numeric password
        Biometric, // face unlock, backed by Pattern, PIN or Password
        Account, // forgot pattern: the pattern's backup, an account's password
        SimPin,
        SimPuk,
        NetworkLock, // network (ME) lock of the SIM
        NetworkLockStuck, // network locked and never let through: emergency calls only
        DualIcc, // multi-SIM: choose the locked slot
        DualPin, // multi-SIM: PIN of the chosen slot
        DualPuk, // multi-SIM: PUK of the chosen slot
        DualIccNetworkLock, // multi-SIM: network lock of the chosen slot
        DualNetworkLock
    }

    private final Context mContext;
    /**
     * Built only when LSState has no LockUtils, then kept and reused by later calls.
     */
    private LockUtils mLockUtils;

    public KeyguardSecurityModel(Context context) {
        mContext = context;
    }

    /**
     * LSState's utils when it has them, so the shared LockPatternUtils is not rebuilt.
     */
    private LockUtils getLockUtils() {
        LockUtils utils = LSState.getInstance().getLockPatternUtils();
        if (utils == null) {
            // With no context there is no fallback, so callers get null and treat it as no lock.
            if (mLockUtils == null && mContext != null) {
                mLockUtils = new LockUtils(mContext);
            }
            utils = mLockUtils;
        }
        return utils;
    }

    public SecurityMode getSecurityMode() {
        KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(mContext);
        // SIM screens come before the user's lock: any SIM mode other than None is returned as is,
        // and the stored lock is only read when the SIMs need nothing.
        SecurityMode mode = getSimSecurityMode(monitor);
        if (mode == SecurityMode.None) {
            mode = getLockSecurityMode();
        }
        MyLog.i(LOG_PREFIX, "getSecurityMode: " + mode);
        return mode;
    }

    /**
     * On a multi-SIM device any locked slot leads to the DualIcc chooser, which hands the slot
     * on to the PIN/PUK or network screen.
     */
    private SecurityMode getSimSecurityMode(KeyguardUpdateMonitor monitor) {
        if (MyProjectSettings.isSupportMultiPhone()) {
            IccCardConstants.State sim1 = monitor.getSimState(TelephonyMonitorReflection.SOLT_1_ID);
            IccCardConstants.State sim2 = monitor.getSimState(TelephonyMonitorReflection.SOLT_2_ID);
            // The stuck network lock is tested first, so one network-locked slot with the stuck
            // setting wins over a PIN-locked card in the other slot.
            if (MyProjectSettings.isStuckNetworkLock()
                    && (sim1 == IccCardConstants.State.NETWORK_LOCKED
                    || sim2 == IccCardConstants.State.NETWORK_LOCKED)) {
                return SecurityMode.NetworkLockStuck;
            }
            if (isSlotLocked(sim1) || isSlotLocked(sim2)) {
                return SecurityMode.DualIcc;
            }
        } else {
            IccCardConstants.State sim = monitor.getSimState();
            if (sim == IccCardConstants.State.PIN_REQUIRED) {
                return SecurityMode.SimPin;
            } else if (sim == IccCardConstants.State.PUK_REQUIRED && !MyProjectSettings.isPukDisabled()) {
                return SecurityMode.SimPuk;
            } else if (sim == IccCardConstants.State.NETWORK_LOCKED) {
                // A network-locked card with neither setting also ends as None.
                if (MyProjectSettings.isStuckNetworkLock()) {
                    return SecurityMode.NetworkLockStuck;
                } else if (MyProjectSettings.isShowNetworkLock()) {
                    return SecurityMode.NetworkLock;
                }
            }
        }
        return SecurityMode.None;
    }

    /**
     * The same test as the DualIcc chooser's: PIN/PUK locked, or network locked where that
     * screen is shown.
     */
    private static boolean isSlotLocked(IccCardConstants.State state) {
        // state is never null here, as getSimState never returns null.
        return state.isPinLocked() || IccCardConstants.isShowNetworkLockedUIonLockscreen(state);
    }

    private SecurityMode getLockSecurityMode() {
        LockUtils utils = getLockUtils();
        // No LockUtils means no lock can be read, so the device counts as having none.
        if (utils == null) {
            return SecurityMode.None;
        }
        SecurityMode mode = SecurityMode.None;
        // The quality picks the kind of lock and the enabled flag decides whether it applies; for
        // example NUMERIC quality with the password disabled gives None, not Pattern, because the
        // break ends that case.
        int quality = utils.getKeyguardStoredPasswordQuality();
        switch (quality) {
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                if (utils.isLockPasswordEnabled()) {
                    mode = SecurityMode.PIN;
                }
                break;

            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                if (utils.isLockPasswordEnabled()) {
                    mode = SecurityMode.Password;
                }
                break;

            default:
                // PASSWORD_QUALITY_SOMETHING, and an unspecified quality with a pattern set.
                if (utils.isLockPatternEnabled()) {
                    mode = SecurityMode.Pattern;
                }
                break;
        }
        return mode;
    }

    /**
     * Pattern, PIN and Password map to Biometric while face unlock is set up and may run now;
     * Biometric maps back to its backup, the lock the user set. Anything else is returned as is.
     */
    public SecurityMode getAlternateFor(SecurityMode mode) {
        // The backup is read afresh from the stored lock and can be None once the lock is gone.
        if (mode == SecurityMode.Biometric) {
            return getLockSecurityMode();
        }
        // Example: PIN with face unlock in use and installed, fewer than three face failures, the
        // backup under its timeout count and the phone idle gives Biometric; a ringing call gives
        // PIN back.
        if ((mode == SecurityMode.Pattern || mode == SecurityMode.PIN || mode == SecurityMode.Password)
                && isBiometricUnlockEnabled() && !isBiometricUnlockSuppressed()) {
            return SecurityMode.Biometric;
        }
        return mode;
    }

    private boolean isBiometricUnlockEnabled() {
        LockUtils utils = getLockUtils();
        return utils != null && utils.usingBiometricWeak() && utils.isBiometricWeakInstalled();
    }

    /**
     * The conditions FaceLockCtrl checks before starting face unlock.
     */
    private boolean isBiometricUnlockSuppressed() {
        KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(mContext);
        // Reads the count reportFailedUnlockAttempt raises, so once the backup reaches its timeout
        // count face unlock is not offered again until clearFailedUnlockAttempts resets it.
        boolean backupIsTimedOut =
                monitor.getFailedUnlockAttempts() >= LockUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT;
        // Any call state but idle, ringing or off-hook, also keeps face unlock off.
        return monitor.getMaxBiometricUnlockAttemptsReached() || backupIsTimedOut
                || monitor.getPhoneState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
