/*
 * Holds the lock screen view modes and the dismiss delays as static fields that the whole program
 * reads. The delays are public, non-final longs, so a reassignment at runtime changes the delay
 * for every later reader.
 */
package com.htc.lockscreenlite;

/**
 * Shared constants of the lock screen: the view modes and the delays, in milliseconds, used when
 * the lock screen is dismissed after a drop or an app launch.
 */
public class Const {

    /**
     * How the lock screen page is shown. Only NORMAL_MODE lets the widget pages move freely and
     * plays the hints; every other mode pins the default widget page.
     */
    public enum ViewMode {
        /**
         * Mode checks elsewhere compare against these names; only NORMAL_MODE unpins the widget
         * pages, per the enum's own rule.
         */
        NORMAL_MODE, KID_MODE, DEVICELOCK_MODE, OOBERUN_MODE, RESTORE_MODE
    }

    /** Dismiss delay after a drop that neither launches a shortcut nor bypasses to the camera. */
    public static long sUnlockRingDelay = 300L;

    /** Dismiss delay after a launch on an unsecured lock screen, so the app can start first. */
    public static long sUnlockDelayForLaunchAp = 500L;

    /** Dismiss delay after the camera shortcut is dropped without a delayed dismiss. */
    public static long sUnlockDelayCamera = 600L;

    /** Delayed dismiss after the camera shortcut is dropped while the keyguard is secure. */
    public static long sUnlockDelayCameraWithSecurity = 1500L;

    /** Any other delayed dismiss (e.g. a plug-in view that launches an app). */
    public static long sUnlockDelayWait = 1000L;

    /** How long security stays delayed after the camera is started over the lock screen. */
    public static long sDelaySecurityTimeout = 5000L;
}
