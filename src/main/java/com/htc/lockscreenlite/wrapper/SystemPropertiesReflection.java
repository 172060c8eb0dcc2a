/*
 * Reads system properties as strings, ints or booleans through a static wrapper class resolved by
 * name on every call. Each getter hands its default to the wrapper and also keeps it as its own
 * fallback when reflection fails. Failures only print a stack trace.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class SystemPropertiesReflection {
    private static final String TAG = "SystemPropReflection";

    private static final String mCLASS_NAME = "com.htc.lockscreen.framework.wrapper.SystemPropertiesWrapper";

    /**
     * Delegates with "" as the default, so a failed lookup yields "" rather than null.
     */
    public static String get(String key) {
        return get(key, "");
    }


    public static String get(String key, String defaultValue) {
        String ret = defaultValue;
        try {
            final Class<?> c = Class.forName(mCLASS_NAME);
            if (c != null) {
                // The parameter types must match the wrapper's get(String, String) exactly, or
                // getMethod throws and defaultValue is returned.
                final Method method = c.getMethod("get", new Class[] { String.class, String.class });
                if (method != null) {
                    ret = (String) method.invoke(null, new Object[] { key, defaultValue });
                } else {
                    MyLog.w(TAG, "get function not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getInt(String key, int defaultValue) {
        int ret = defaultValue;
        try {
            final Class<?> c = Class.forName(mCLASS_NAME);
            if (c != null) {
                final Method method = c.getMethod("getInt", new Class[] { String.class, int.class });
                if (method != null) {
                    // A null return makes the unboxing throw, so defaultValue is kept; the same
                    // holds for getBoolean.
                    ret = (Integer) method.invoke(null, new Object[] { key, defaultValue });
                } else {
                    MyLog.w(TAG, "getInt function not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            final Class<?> c = Class.forName(mCLASS_NAME);
            if (c != null) {
                final Method method = c.getMethod("getBoolean", new Class[] { String.class, boolean.class });
                if (method != null) {
                    ret = (Boolean) method.invoke(null, new Object[] { key, defaultValue });
                } else {
                    MyLog.w(TAG, "getBoolean function not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
