/*
 * Gives access to DevicePolicyManager values by reflection in two ways. A public static string
 * constant of the platform class is read through a field cache during class initialization, and
 * three integer queries go through static methods of a wrapper class found by name. On the
 * constant path, loadClass runs once to fill a name-to-Field map, and getSringField then reads
 * from that map. Every failure is logged and replaced by a default: an empty string or 0.
 */
package com.htc.lockscreenlite.wrapper;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DevicePolicyManagerReflection {

    public static final String DEVICE_POLICY_MANAGER_CLASS = "android.app.admin.DevicePolicyManager";
    private static String LOG_PREFIX = "DevicePolicyManagerReflection";
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.DevicePolicyManagerWrapper";

    /**
     * Filled by loadClass only with the names listed in DEVICE_POLICY_MANAGER_FIELD_NAME; any
     * other name makes the getters return their defaults.
     */
    private static HashMap<String, Field> sDevicePolicyManagerMap = new HashMap<String, Field>();

    private static String[] DEVICE_POLICY_MANAGER_FIELD_NAME = new String[] { "ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED", };

    private static final String FIELD_ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = "ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED";

    /**
     * Evaluated during static initialization, so the map and name array above must stay declared
     * before this line. mDevicePolicyManagerConstants has no initializer, so the class object that
     * loadClass stores there is not reset afterwards.
     */
    public static final String ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = getSringField("ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED");

    private static Object mDevicePolicyManagerConstants;

    private static void loadClass() {

        try {
            // getField only finds public fields and throws NoSuchFieldException instead of
            // returning null, so one missing name aborts the loop and leaves later names unloaded.
            mDevicePolicyManagerConstants = IccCardConstants.class
                    .getClassLoader().loadClass(DEVICE_POLICY_MANAGER_CLASS);
            MyLog.i(LOG_PREFIX, "mIccCardConstants" + mDevicePolicyManagerConstants);
            if (mDevicePolicyManagerConstants != null) {
                for (int i = 0; i < DEVICE_POLICY_MANAGER_FIELD_NAME.length; i++) {
                    Field field = ((Class<?>) mDevicePolicyManagerConstants)
                            .getField(DEVICE_POLICY_MANAGER_FIELD_NAME[i]);
                    if (field != null) {
                        sDevicePolicyManagerMap.put(DEVICE_POLICY_MANAGER_FIELD_NAME[i], field);
                    } else {
                        MyLog.e(LOG_PREFIX, "loadClass field can't find:" + DEVICE_POLICY_MANAGER_FIELD_NAME[i]);
                    }
                }
            } else {
                MyLog.e(LOG_PREFIX, "loadClass class can't find:" + DEVICE_POLICY_MANAGER_CLASS);
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "loadClass fail", e);
        }

    }

    private static String getSringField(String fieldName) {
        // Loads on first use; if the class could not be loaded the field stays null and the next
        // call tries again.
        if (mDevicePolicyManagerConstants == null) {
            loadClass();
        }
        String value = "";
        try {
            Field field = sDevicePolicyManagerMap.get(fieldName);
            // For a static field the argument to get is ignored; an absent map entry leaves field
            // null, the call throws, and the empty string is returned.
            value = (String) field.get(value);
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "getField doesn't have this field" + fieldName
                    + ", Exeption:", e);
        }
        return value;
    }

    private static int getIntField(String fieldName) {

        if (mDevicePolicyManagerConstants == null) {
            loadClass();
        }
        int value = 0;
        try {
            Field field = sDevicePolicyManagerMap.get(fieldName);
            value = (Integer) field.get(value);
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }

    public static int getKeyguardDisabledFeatures(DevicePolicyManager dm, ComponentName comp, int currentUser) {
        // Returns 0 if the class or method lookup or the call fails, or if the wrapper returns
        // null.
        int flag = 0;
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method m = clazz.getMethod("getKeyguardDisabledFeatures", DevicePolicyManager.class , ComponentName.class, int.class);
            flag = (Integer) m.invoke(null, dm, comp, currentUser);
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "function not found:getKeyguardDisabledFeatures Exception:", e);
        }
        return flag;
    }

    public static int getMaximumFailedPasswordsForWipe(DevicePolicyManager dm, ComponentName comp, int currentUser) {
        int count = 0;
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method m = clazz.getMethod("getMaximumFailedPasswordsForWipe", DevicePolicyManager.class, ComponentName.class, int.class);
            count = (Integer) m.invoke(null, dm, comp, currentUser);
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "function not found:getMaximumFailedPasswordsForWipe Exception:", e);
        }
        return count;
    }

    public static int getCurrentFailedPasswordAttempts(DevicePolicyManager dm) {
        int count = 0;
        try {
            dm.getCurrentFailedPasswordAttempts();
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method m = clazz.getMethod("getCurrentFailedPasswordAttempts", DevicePolicyManager.class);
            count = (Integer) m.invoke(null, dm);
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "function not found:getCurrentFailedPasswordAttempts Exception:", e);
        }

        return count;
    }
}
