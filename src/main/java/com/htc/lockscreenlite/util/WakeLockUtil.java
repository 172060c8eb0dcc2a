/*
 * Manages named wake locks kept in static fields, one field per method. With bLock true, each
 * method creates and acquires a fresh timed lock before releasing the one it replaces, so the
 * device stays awake across the swap. With bLock false it releases the current lock and clears the
 * field. All methods are static synchronized and so share the class lock.
 */
package com.htc.lockscreenlite.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.htc.lockscreenlite.debug.MyLog;

public class WakeLockUtil {
    private static final String LOG_PREFIX = "WakeLockUtil";

    /**
     * Timeout in milliseconds (12 seconds), used by viewModeWakeLock.
     */
    private static final int MAX_WAKELOCK_TIME = 12000;

    /**
     * Timeout in milliseconds (5 seconds), used by UIWakeLock and UnlockWakeLock.
     */
    private static final int MAX_CPULOCK_TIME = 5000;

    private static final int MAX_REMINDER_WAKELOCK_TIME = 10 * 60000;

    private static WakeLock sKeepScreenWakeLock;

    private static WakeLock sUIWakeLock;

    private static WakeLock sUnlockWakeLock;

    private static WakeLock sViewModeWakeLock;

    private static WakeLock sReminderWakeLock;

    public synchronized static void UIWakeLock(Context context, boolean bLock) {
        if (bLock) {
            WakeLock oldWakeLock = null;
            if (sUIWakeLock != null) {
                oldWakeLock = sUIWakeLock;
                sUIWakeLock = null;
            }
            if (sUIWakeLock == null) {
                // context is used only when bLock is true; a release call never touches it.
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                int flags = PowerManager.FULL_WAKE_LOCK;
                sUIWakeLock = pm.newWakeLock(flags, "HtcLockScreen:UI_5");
                // Not reference counted, so one release frees the lock however many times it was
                // acquired.
                sUIWakeLock.setReferenceCounted(false);
                // The timed acquire lets the lock drop by itself after 5 seconds, even if no
                // release call comes.
                sUIWakeLock.acquire(MAX_CPULOCK_TIME);
                MyLog.i(LOG_PREFIX, "UIWakeLock acquire");
            }
            if (oldWakeLock != null) {
                if (oldWakeLock.isHeld()) {
                    oldWakeLock.release();
                }
            }
        } else {
            if (sUIWakeLock != null) {
                // After the timeout the lock is no longer held, so this check skips the release
                // call.
                if (sUIWakeLock.isHeld()) {
                    sUIWakeLock.release();
                }
                sUIWakeLock = null;
                MyLog.i(LOG_PREFIX, "UIWakeLock release");
            }
        }
    }

    public synchronized static void UnlockWakeLock(Context context,
            boolean bLock) {
        if (bLock) {
            WakeLock oldWakeLock = null;
            if (sUnlockWakeLock != null) {
                oldWakeLock = sUnlockWakeLock;
                sUnlockWakeLock = null;
            }

            if (sUnlockWakeLock == null) {
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                int flags = PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE;
                sUnlockWakeLock = pm.newWakeLock(flags, "HtcLockScreen:Unlock_5");
                sUnlockWakeLock.setReferenceCounted(false);
                sUnlockWakeLock.acquire(MAX_CPULOCK_TIME);
                MyLog.i(LOG_PREFIX, "sUnlockWakeLock acquire");
            }

            if (oldWakeLock != null) {
                if (oldWakeLock.isHeld()) {
                    oldWakeLock.release();
                }
            }
        } else {
            if (sUnlockWakeLock != null) {
                if (sUnlockWakeLock.isHeld()) {
                    sUnlockWakeLock.release();
                }
                sUnlockWakeLock = null;
                MyLog.i(LOG_PREFIX, "sUnlockWakeLock release");
            }
        }
    }

    public synchronized static void viewModeWakeLock(Context context,
            boolean bLock) {
        if (bLock) {
            WakeLock oldWakeLock = null;
            if (sViewModeWakeLock != null) {
                oldWakeLock = sViewModeWakeLock;
                sViewModeWakeLock = null;
            }

            if (sViewModeWakeLock == null) {
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                // A partial lock keeps only the CPU running, and the screen may turn off.
                int flags = PowerManager.PARTIAL_WAKE_LOCK;
                sViewModeWakeLock = pm.newWakeLock(flags, "HtcLockScreen:remote_15");
                sViewModeWakeLock.setReferenceCounted(false);
                sViewModeWakeLock.acquire(MAX_WAKELOCK_TIME);
                MyLog.i(LOG_PREFIX, "viewModeWakeLock acquire");
            }

            if (oldWakeLock != null) {
                if (oldWakeLock.isHeld()) {
                    oldWakeLock.release();
                }
            }
        } else {
            if (sViewModeWakeLock != null) {
                if (sViewModeWakeLock.isHeld()) {
                    sViewModeWakeLock.release();
                }
                sViewModeWakeLock = null;
                MyLog.i(LOG_PREFIX, "sRemoteWakeLock release");
            }
        }
    }

}
