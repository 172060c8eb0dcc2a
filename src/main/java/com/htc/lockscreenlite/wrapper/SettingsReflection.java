/*
 * Exposes settings key names and per-user integer lookups taken from a wrapper class by
 * reflection. The key constants in each nested class are read by getStringField when that nested
 * class is first initialized, which the JVM does separately for System, Global and Secure. A key
 * that cannot be read becomes the empty string. The two getIntForUser methods resolve the wrapper
 * method on every call and fall back to defValue.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.ContentResolver;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SettingsReflection {
    private static final String TAG = "SettingsReflection";

    public static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.SettingsWrapper";

    /**
     * Reads a public static String field of the wrapper; the fallback is "", not null, and
     * failures are logged at error level.
     */
    private static String getStringField(String fieldName) {
        String fieldValue = "";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                final Field field = clazz.getField(fieldName);
                if (field != null) {
                    fieldValue = (String)field.get(null);
                } else {
                    MyLog.e(TAG, fieldName + " not found");
                }
            }
        } catch (final Exception e) {
            MyLog.e(TAG, fieldName + " Exception: ", e);
        }
        return fieldValue;
    }

    /**
     * Inside SettingsReflection an unqualified System names this nested class, not
     * java.lang.System.
     */
    public static class System {
        public static final String LOCKSCREEN_SOUNDS_ENABLED = getStringField("System_LOCKSCREEN_SOUNDS_ENABLED");
        /**
         * defValue is both handed to the wrapper and kept as the result if reflection fails. It is
         * also kept if the wrapper returns null, since unboxing the Integer then throws.
         */
        public static int getIntForUser (ContentResolver cr, String keyName, int defValue) {
            int fieldValue = defValue;
            try {
                Class clazz = Class.forName(CLASS_NAME);
                if (clazz != null) {
                    Method m = clazz.getMethod("system_getIntForUser", ContentResolver.class,String.class, int.class);
                    if (m != null) {
                        fieldValue = (Integer)m.invoke(null, cr,keyName,defValue);
                    } else {
                        MyLog.e(TAG, "system_getIntForUser not found");
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, "system_getIntForUser Exception: ", e);
            }

            return fieldValue;
        }
    }

    public static class Global {
        public static final String LOCK_SOUND = getStringField("Global_LOCK_SOUND");
        public static final String UNLOCK_SOUND = getStringField("Global_UNLOCK_SOUND");
    }

    public static class Secure {
        public static final String USER_SETUP_COMPLETE = getStringField("Secure_USER_SETUP_COMPLETE");
        public static final String LOCK_SCREEN_LOCK_AFTER_TIMEOUT = getStringField("LOCK_SCREEN_LOCK_AFTER_TIMEOUT");

        /**
         * Behaves the same as System.getIntForUser but invokes secure_getIntForUser.
         */
        public static int getIntForUser (ContentResolver cr, String keyName, int defValue) {
            int fieldValue = defValue;
            try {
                Class clazz = Class.forName(CLASS_NAME);
                if (clazz != null) {
                    Method m = clazz.getMethod("secure_getIntForUser", ContentResolver.class,String.class, int.class);
                    if (m != null) {
                        fieldValue = (Integer)m.invoke(null, cr,keyName,defValue);
                    } else {
                        MyLog.e(TAG, "secure_getIntForUser not found");
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, "secure_getIntForUser Exception:", e);
            }
            return fieldValue;
        }
    }
}
