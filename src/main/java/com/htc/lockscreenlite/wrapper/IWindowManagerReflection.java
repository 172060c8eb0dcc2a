/*
 * Calls static methods of a window manager wrapper class by reflection. Each method loads the
 * wrapper and android.view.IWindowManager by name, looks up the static method by its exact
 * parameter types, and invokes it with a null receiver. getService supplies the handle that the
 * other three methods take as their first argument. Each method catches and logs every exception,
 * so callers get null, 0 or no effect instead of an exception.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.Bundle;

import com.htc.lockscreenlite.debug.MyLog;

public class IWindowManagerReflection {
    private static final String TAG = "IWMReflection";
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.IWindowManagerWrapper";
    private static final String CLASS_IROTATIONWATCHER_Wrapper = "com.htc.lockscreen.framework.wrapper.IRotationWatcherWrapper";
    public static Object getService() {
        Object iwm = null;
        try{
            java.lang.Class<?> iWmClass = java.lang.Class.forName(CLASS);
            if (iWmClass != null) {

                // A null parameter-type array selects the overload that takes no arguments, and
                // invoking with a null receiver works because the target is static.
                java.lang.reflect.Method getService = iWmClass.getMethod("getService",
                        null);

                if (getService != null) {
                    iwm = getService.invoke(null, null);
                } else {
                    MyLog.w(TAG, "getService function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getService function Exception: ", e);
        }
        // Stays null when the class or method cannot be found or the call throws, so callers must
        // check it before passing it to the other methods.
        return iwm;
    }

    public static void lockNow(Object mIWindowManager, Bundle options) {
        try{
            java.lang.Class<?> iWmClass = java.lang.Class.forName(CLASS);
            if (iWmClass != null) {
                // getMethod matches declared parameter types exactly, so the interface type is
                // loaded by name to build the signature rather than taken from the handle's
                // runtime class.
                java.lang.Class<?> iwClass = java.lang.Class.forName("android.view.IWindowManager");

                java.lang.reflect.Method lockNow = iWmClass.getMethod("lockNow", iwClass, Bundle.class);
                if (lockNow != null) {
                    lockNow.invoke(null, mIWindowManager, options);
                } else {
                    MyLog.e(TAG, "lockNow function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "lockNow function Exception: ", e);
        }
    }

    public static int watchRotation(Object mIWindowManager, IRotationWatcherReflection.RotationWatcherReflection mIRotationWatcher) {
        int current = 0;
        try {
            java.lang.Class<?> iWmClass = java.lang.Class.forName(CLASS);
            if (iWmClass != null) {

                java.lang.Class<?> iwClass = java.lang.Class.forName("android.view.IWindowManager");
                java.lang.Class<?> irwClass = java.lang.Class.forName(CLASS_IROTATIONWATCHER_Wrapper);

                java.lang.reflect.Method watchRotation = iWmClass.getMethod("watchRotation", iwClass,
                        irwClass);

                if (watchRotation != null) {
                    // The boxed result is unboxed through Integer; if the call throws or returns
                    // null, the exception is caught and current keeps 0.
                    current = (Integer)watchRotation.invoke(null, mIWindowManager,
                            mIRotationWatcher.getInstance());
                } else {
                    MyLog.e(TAG, "watchRotation function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "watchRotation function Exception: ", e);
        }
        return current;
    }

    public static void removeRotationWatcher(Object mIWindowManager, IRotationWatcherReflection.RotationWatcherReflection mIRotationWatcher) {
        try{
            java.lang.Class<?> iWmClass = java.lang.Class.forName(CLASS);
            if (iWmClass != null) {
                java.lang.Class<?> iwClass = java.lang.Class.forName("android.view.IWindowManager");
                java.lang.Class<?> irwClass = java.lang.Class.forName(CLASS_IROTATIONWATCHER_Wrapper);

                java.lang.reflect.Method removeRotationWatcher = iWmClass.getMethod("removeRotationWatcher", iwClass,
                        irwClass);

                if (removeRotationWatcher != null) {
                    // The watcher is unwrapped with getInstance() as in watchRotation, so removal
                    // passes the same wrapper type that registration used.
                    removeRotationWatcher.invoke(null, mIWindowManager, mIRotationWatcher.getInstance());
                } else {
                    MyLog.e(TAG, "removeRotationWatcher function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "removeRotationWatcher function Exception: ", e);
        }
    }
}
