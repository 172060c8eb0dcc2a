/*
 * Wraps a status bar wrapper object, created by reflection from a Context, and forwards disable
 * flags to it. The DISABLE_ constants are read once at class initialization, and each falls back
 * to 0 when its field cannot be read.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class StatusBarManagerReflection {

    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.StatusBarManagerWrapper";
    public static final int DISABLE_NONE = ReflectionUtils.getIntField(CLASS_NAME, "DISABLE_NONE", 0);
    public static final int DISABLE_RECENT = ReflectionUtils.getIntField(CLASS_NAME, "DISABLE_RECENT", 0);
    public static final int DISABLE_EXPAND = ReflectionUtils.getIntField(CLASS_NAME, "DISABLE_EXPAND", 0);
    public static final int DISABLE_NOTIFICATION_TICKER = ReflectionUtils.getIntField(CLASS_NAME, "DISABLE_NOTIFICATION_TICKER", 0);
    public static final int DISABLE_SEARCH = ReflectionUtils.getIntField(CLASS_NAME, "DISABLE_SEARCH", 0);
    public static final int DISABLE_NOTIFICATION_ICONS = ReflectionUtils.getIntField(CLASS_NAME, "DISABLE_NOTIFICATION_ICONS", 0);
    public static final int DISABLE_NOTIFICATION_ALERTS = ReflectionUtils.getIntField(CLASS_NAME, "DISABLE_NOTIFICATION_ALERTS", 0);

    /**
     * Stays null when construction fails. disable then invokes on a null target, which throws for
     * an instance method, and the exception is only printed.
     */
    private Object mInstance;

    public StatusBarManagerReflection(Context context) {
        try {
            final Class<?> clazz = Class.forName(CLASS_NAME);
            final Constructor<?> c = clazz.getConstructor(new Class[] { Context.class });
            mInstance = c.newInstance(new Object[] { context });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Class and Method are looked up again on each call. flags are passed unchanged, so a
     * DISABLE_ constant that fell back to 0 adds nothing to them.
     */
    public void disable(int flags) {
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod("disable", int.class);
                m.invoke(mInstance, flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
