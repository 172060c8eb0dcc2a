/*
 * Publishes screen-off reason codes and window layout constants read from a wrapper class, and
 * forwards three LayoutParams edits to its static methods. Every constant is read through
 * ReflectionUtils.getIntField when its enclosing class initializes; the nested LayoutParams
 * initializes on its own first use, not together with the outer class. The forwarding methods look
 * up their target on every call and log, rather than throw, any failure.
 */
package com.htc.lockscreenlite.wrapper;

import android.view.WindowManager;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

/**
 * Reflection for WindowManagerWrapper in LockScreen project
 *
 */
public class WindowManagerReflection {

    private static final String TAG = "WindowManagerReflection";

    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.WindowManagerWrapper";

    /**
     * Each reason code falls back to 0 when unreadable, so all four then compare equal.
     */
    public static final int OFF_BECAUSE_OF_ADMIN = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_ADMIN", 0);
    public static final int OFF_BECAUSE_OF_PROX_SENSOR = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_PROX_SENSOR", 0);
    public static final int OFF_BECAUSE_OF_USER = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_USER", 0);
    public static final int OFF_BECAUSE_OF_TIMEOUT = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_TIMEOUT", 0);

    public static class LayoutParams {

        /**
         * Unlike the other constants, this one falls back to the framework's TYPE_BOOT_PROGRESS
         * rather than 0.
         */
        public static final int TYPE_BOOT_PROGRESS = ReflectionUtils.getIntField(CLASS,
                "TYPE_BOOT_PROGRESS", WindowManager.LayoutParams.TYPE_BOOT_PROGRESS);

        /**
         * Looks up userActivityTimeout(LayoutParams, long) on each call; there are no null checks,
         * so a missing class or method surfaces as an exception that is only logged.
         */
        public static void userActivityTimeout(WindowManager.LayoutParams lp, long timeout) {
            try {
                Class clazz = Class.forName(CLASS);
                Method m = clazz.getMethod("userActivityTimeout", WindowManager.LayoutParams.class, long.class);
                m.invoke(null, lp, timeout);
            } catch (Exception e) {
                MyLog.e(TAG, "function found:userActivityTimeout, Exception:", e);
            }
        }

        /**
         * These flags are ints while addPrivateFlags takes a long, so an int passed there widens
         * to long. Both fall back to 0 if unreadable.
         */
        public static final int PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED =
                ReflectionUtils.getIntField(CLASS, "PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED", 0);
        public static final int PRIVATE_FLAG_SET_NEEDS_MENU_KEY =
                ReflectionUtils.getIntField(CLASS, "PRIVATE_FLAG_SET_NEEDS_MENU_KEY", 0);

        public static void addPrivateFlags(WindowManager.LayoutParams lp, long privateBits) {
            try {
                Class clazz = Class.forName(CLASS);
                Method m = clazz.getMethod("addPrivateFlags", WindowManager.LayoutParams.class, long.class);
                m.invoke(null, lp, privateBits);
            } catch (Exception e) {
                MyLog.e(TAG, "function found:addPrivateFlags, Exception:", e);
            }
        }

        public static final int INPUT_FEATURE_DISABLE_USER_ACTIVITY =
                ReflectionUtils.getIntField(CLASS, "INPUT_FEATURE_DISABLE_USER_ACTIVITY", 0);

        /**
         * Same pattern as addPrivateFlags, forwarding inputFeatures such as
         * INPUT_FEATURE_DISABLE_USER_ACTIVITY.
         */
        public static void addInputFeatures(WindowManager.LayoutParams lp, long inputFeatures) {
            try {
                Class clazz = Class.forName(CLASS);
                Method m = clazz.getMethod("addInputFeatures", WindowManager.LayoutParams.class, long.class);
                m.invoke(null, lp, inputFeatures);
            } catch (Exception e) {
                MyLog.e(TAG, "function found:addInputFeatures, Exception:", e);
            }
        }
    }
}
