/*
 * Calls hidden platform methods through reflection: ActivityManager.getCurrentUser, plus the
 * static AppWidgetHost methods that delete and allocate widget ids for a user. Each method looks
 * up its target by name and parameter types at runtime and invokes it with a null receiver because
 * the target is static. Any exception is caught and only its stack trace is printed, and the
 * method falls back to returning 0 or doing nothing. The methods share no state and can be called
 * in any order.
 */
package com.htc.lockscreenlite.backup;

import android.app.ActivityManager;
import android.appwidget.AppWidgetHost;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class APIWrapper {
    private static final String TAG = "APIWrapper";

    /**
     * Returns the id of the foreground user from the hidden static ActivityManager.getCurrentUser,
     * or 0 if the lookup or call throws; 0 is the primary user's id on Android.
     */
    static public int getCurrentUser() {
        int userId = 0;
        Class<?> targetClass = ActivityManager.class;
        if (null != targetClass) {
            try {
                Method targetMethod = targetClass.getMethod("getCurrentUser");
                if (null != targetMethod) {
                    // The boxed Integer result is unboxed by the cast.
                    userId = (Integer) targetMethod.invoke(null);
                } else {
                    MyLog.w(TAG, "getCurrentUser function not found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    /**
     * Releases a widget id for the given user; a failure only prints a stack trace, so the caller
     * cannot tell whether the id was freed.
     */
    static public void deleteAppWidgetIdForSystem(int appWidgetId, int userId) {
        Class<?> targetClass = AppWidgetHost.class;
        if (null != targetClass) {
            try {
                Method targetMethod = targetClass.getMethod("deleteAppWidgetIdForSystem",
                        new Class<?>[] { int.class, int.class });
                if (null != targetMethod) {
                    targetMethod.invoke(null, appWidgetId, userId);
                } else {
                    MyLog.w(TAG, "deleteAppWidgetIdForSystem function not found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Allocates a new widget id under host hostId for userId and attributes it to the keyguard
     * package; returns 0 on failure, and callers treat 0 as "no widget".
     */
    static public int allocateAppWidgetIdForPackage(int hostId, int userId) {
        int appWidgetId = 0;
        Class<?> targetClass = AppWidgetHost.class;
        // The package is fixed, so every id allocated here is owned by the keyguard whatever the
        // caller is.
        String keyguardPackage = "com.android.keyguard";
        if (null != targetClass) {
            try {
                Method targetMethod = targetClass.getMethod("allocateAppWidgetIdForPackage",
                        new Class<?>[] { int.class, int.class, String.class });
                if (null != targetMethod) {
                    appWidgetId = (Integer) targetMethod.invoke(null, hostId, userId, keyguardPackage);
                } else {
                    MyLog.w(TAG, "allocateAppWidgetIdForPackage function not found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appWidgetId;
    }

}
