/*
 * Reads and writes public fields, and calls public no-argument methods, on classes found by name,
 * converting each result to the caller's type. Every helper resolves the class and the member
 * again on each call and keeps no state between calls. Each helper swallows any exception: the
 * getters then return their fallback (the given default, or null for getStringField), and
 * setIntField leaves the target unchanged. Static members are reached by passing null as the
 * target, so only static fields and methods yield a value.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

    private static final String TAG = "ReflectionUtils";

    /**
     * field.get(null) boxes an int field into an Integer, which the cast then unboxes. A field of
     * another type, such as String, makes the cast throw, and defaultValue comes back unchanged:
     * with a default of 0 the result is 0.
     */
    public static int getIntField(final String className, final String fieldName, int defaultValue) {
        int value = defaultValue;
        try {
            final Class<?> c = Class.forName(className);
            if (c != null) {
                final Field field = c.getField(fieldName);
                if (field != null) {
                    value = (Integer) field.get(null);
                } else {
                    MyLog.w(TAG, className + ":" + fieldName + " in getIntField not found");
                }
            }
        } catch (final Exception e) {
            MyLog.e(TAG, "getIntField function Exception:", e);
        }
        return value;
    }

    /**
     * Writes value into the named public int field of instance; pass null as instance for a static
     * field. The int is boxed and Field.set unboxes it again. Any failure, such as a final field
     * or an instance of the wrong class, is logged and the write is skipped.
     */
    public static void setIntField(Object instance, final String className, final String fieldName, int value) {
        try {
            final Class<?> c = Class.forName(className);
            if (c != null) {
                final Field field = c.getField(fieldName);
                if (field != null) {
                    field.set(instance, value);
                } else {
                    MyLog.w(TAG, className + ":" + fieldName + " in setIntField not found");
                }
            }
        } catch (final Exception e) {
            MyLog.e(TAG, "setIntField function Exception:", e);
        }
    }

    /**
     * Unlike the int getter, the fallback here is null and failures go to printStackTrace rather
     * than MyLog, so callers must check for null.
     */
    public static String getStringField(final String className, final String fieldName) {
        String value = null;
        try {
            final Class<?> c = Class.forName(className);
            if (c != null) {
                final Field field = c.getField(fieldName);
                if (field != null) {
                    value = (String) field.get(null);
                } else {
                    MyLog.w(TAG, className + ":" + fieldName + " in getStringField not found");
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The method must be public, static and take no arguments. If it returns null, unboxing into
     * the boolean throws, the catch runs and defaultValue is kept. The same "function not found"
     * warning is logged for every failure, including exceptions thrown by the invoked method
     * itself.
     */
    public static boolean getBooleanFromMethod(String className, String methodName, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            final Class<?> c = Class.forName(className);
            if (c != null) {
                final Method m = c.getMethod(methodName);
                if (m != null) {
                    result = (Boolean) m.invoke(null);
                } else {
                    MyLog.w(TAG, "function not found:" + methodName);
                }
            }
        } catch (final Exception e) {
            MyLog.w(TAG, "function not found:" + methodName);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This is the only instance method here, so it needs a ReflectionUtils object to call. A null
     * return from the invoked method is stored and returned as null, not replaced by defaultValue.
     */
    public String getStringFromMethod(String className, String methodName, String defaultValue) {
        String result = defaultValue;
        try {
            final Class<?> c = Class.forName(className);
            if (c != null) {
                final Method m = c.getMethod(methodName);
                if (m != null) {
                    result = (String) m.invoke(null);
                } else {
                    MyLog.w(TAG, "function not found:" + methodName);
                }
            }
        } catch (final Exception e) {
            MyLog.w(TAG, "function not found:" + methodName);
            e.printStackTrace();
        }
        return result;
    }

    public static int getIntFromMethod(String className, String methodName, int defaultValue) {
        int result = defaultValue;
        try {
            final Class<?> c = Class.forName(className);
            if (c != null) {
                final Method m = c.getMethod(methodName);
                if (m != null) {
                    result = (Integer) m.invoke(null);
                } else {
                    MyLog.w(TAG, "function not found:" + methodName);
                }
            }
        } catch (final Exception e) {
            MyLog.w(TAG, "function not found:" + methodName);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * No cast is done, so a null return replaces defaultValue: a method returning null with
     * default "x" yields null, not "x".
     */
    public static Object getObjectFromMethod(String className, String methodName, Object defaultValue) {
        Object result = defaultValue;
        try {
            final Class<?> c = Class.forName(className);
            if (c != null) {
                final Method m = c.getMethod(methodName);
                if (m != null) {
                    result = m.invoke(null);
                } else {
                    MyLog.w(TAG, "function not found:" + methodName);
                }
            }
        } catch (final Exception e) {
            MyLog.w(TAG, "function not found:" + methodName);
            e.printStackTrace();
        }
        return result;
    }
}
