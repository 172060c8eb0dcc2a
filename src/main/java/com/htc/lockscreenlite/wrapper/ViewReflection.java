/*
 * Calls a static requestAccessibilityFocus(View) on a wrapper class and publishes three status-bar
 * disable flags read from that class's fields. The flags are computed once, when this class is
 * initialized, by private methods that start from the View value and keep it if the wrapper field
 * cannot be read. No state is kept besides the three constants.
 */
package com.htc.lockscreenlite.wrapper;

import android.view.View;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection for ViewWrapper in LockScreen project
 *
 */
public class ViewReflection {

    private static final String TAG = "ViewReflection";

    /**
     * Any exception is logged at error level and not rethrown.
     */
    public static void requestAccessibilityFocus(View view) {
        try {
            Class clazz = Class.forName(CLASS);
            if (clazz != null) {
                Method m = clazz.getMethod("requestAccessibilityFocus", View.class);
                if (m != null) {
                    m.invoke(null, view);
                } else {
                    MyLog.e(TAG, "requestAccessibilityFocus function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "requestAccessibilityFocus function Exception:", e);
        }
    }

    /**
     * A compile-time constant, so the method above and the initializers below can use it even
     * though it is declared between them.
     */
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.ViewWrapper";

    /**
     * Each fallback is the framework's own View value of the same name.
     */
    private static int STATUS_BAR_DISABLE_SEARCH() {
        // fallback when the wrapper field is unavailable
        int v = View.STATUS_BAR_DISABLE_SEARCH;
        try {
            Class clazz = Class.forName(CLASS);
            if (clazz != null) {
                // getDeclaredField sees only fields declared on the wrapper itself, not inherited
                // ones; without setAccessible a non-public field makes get throw, leaving the View
                // fallback in place.
                Field f = clazz.getDeclaredField("STATUS_BAR_DISABLE_SEARCH");
                // For a static field the argument to get is ignored; the boxed Integer is unboxed
                // into v.
                v = (Integer) f.get(v);
            }
        } catch (Exception exp) {
            MyLog.e(TAG, "STATUS_BAR_DISABLE_SEARCH doesn't not find", exp);
        }
        return v;
    }

    private static int STATUS_BAR_DISABLE_BACK() {
        int v = View.STATUS_BAR_DISABLE_BACK;
        try {
            Class clazz = Class.forName(CLASS);
            if (clazz != null) {
                Field f = clazz.getDeclaredField("STATUS_BAR_DISABLE_BACK");
                v = (Integer) f.get(v);
            }
        } catch (Exception exp) {
            MyLog.e(TAG, "STATUS_BAR_DISABLE_BACK doesn't not find", exp);
        }
        return v;
    }

    private static int STATUS_BAR_DISABLE_HOME() {
        int v = View.STATUS_BAR_DISABLE_HOME;
        try {
            Class clazz = Class.forName(CLASS);
            if (clazz != null) {
                Field f = clazz.getDeclaredField("STATUS_BAR_DISABLE_HOME");
                v = (Integer) f.get(v);
            }
        } catch (Exception exp) {
            MyLog.e(TAG, "STATUS_BAR_DISABLE_HOME doesn't not find", exp);
        }
        return v;
    }

    public static final int STATUS_BAR_DISABLE_SEARCH = STATUS_BAR_DISABLE_SEARCH();
    public static final int STATUS_BAR_DISABLE_BACK = STATUS_BAR_DISABLE_BACK();
    public static final int STATUS_BAR_DISABLE_HOME = STATUS_BAR_DISABLE_HOME();
}
