/*
 * Reads intent action names, an extra key and a receiver flag from a framework wrapper class by
 * reflection and exposes them as constants. Class initialization runs the getters in declaration
 * order; the first call loads the wrapper and caches its public fields by name in sFieldMap, and
 * each later getter reads from that map. Any field that cannot be read yields "" or 0 instead of
 * failing class initialization.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class IntentReflection {
    public static final String INTENTS_CLASS = "com.htc.lockscreen.framework.wrapper.IntentWrapper";
    private static Class sClass = null;
    private static String LOG_PREFIX = "IntentsReflection";
    private static HashMap<String, Field> sFieldMap = new HashMap<String, Field>();
    /**
     * These static fields must stay declared above the constants: static initializers run top to
     * bottom, so the name list and map must already exist when the first getter triggers
     * loadClass.
     */
    private static String[] INTENT_FIELD_NAME = new String[] {
            "ACTION_USER_REMOVED",
            "ACTION_USER_INFO_CHANGED",
            "EXTRA_USER_HANDLE",
            "ACTION_CALL_EMERGENCY",
            "FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT",
            };
    public static final String ACTION_USER_REMOVED = getSringField("ACTION_USER_REMOVED");
    /**
      * Holds the userId have updation of the user name or icons.
      */
    public static final String ACTION_USER_INFO_CHANGED = getSringField("ACTION_USER_INFO_CHANGED");
    /**
     * User handle int extra
     */
    public static final String EXTRA_USER_HANDLE = getSringField("EXTRA_USER_HANDLE");
    /**
     * Intent for CallEmergency
     */
    public static final String ACTION_CALL_EMERGENCY = getSringField("ACTION_CALL_EMERGENCY");

    public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = getIntField("FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT");

    /*
     * Load class method
     * */
    private static synchronized void loadClass() {
        if (null == sClass) {
            try {
                ClassLoader classLoader = IntentReflection.class.getClassLoader();
                // sClass is set before the fields are read, so if a later lookup throws, the class
                // is not loaded again and the unread names stay out of the map.
                sClass = classLoader.loadClass(INTENTS_CLASS);

                if (sClass != null) {
                    Field field = null;
                    for (int i = 0; i < INTENT_FIELD_NAME.length; i++) {
                        // getField throws for a missing or non-public field rather than returning
                        // null, so one missing name ends the loop and every name after it falls
                        // back to the default.
                        field = sClass.getField(INTENT_FIELD_NAME[i]);
                        if (field != null) {
                            sFieldMap.put(INTENT_FIELD_NAME[i], field);
                        } else {
                            MyLog.w(LOG_PREFIX, "loadClass field can't find:" + INTENT_FIELD_NAME[i]);
                        }
                    }
                } else {
                    MyLog.w(LOG_PREFIX, "loadClass class can't find:" + INTENTS_CLASS);
                }
            } catch (Exception exception) {
                MyLog.w(LOG_PREFIX, "loadClass fail", exception);
            }
        }
    }

    private static String getSringField(final String fieldName) {
        if (null == sClass) {
            loadClass();
        }
        String value = "";
        try {
            Field field = sFieldMap.get(fieldName);
            // The fields are static, so the argument to get is ignored; a name absent from the map
            // gives a null field, and the resulting exception leaves value as "".
            value = (String)field.get(value);
            MyLog.d(LOG_PREFIX, "getField " + fieldName + ": " + value);
        } catch (Exception exception) {
            MyLog.e(LOG_PREFIX, "getField doesn't have this field:" + fieldName + ", Exception : " , exception);
        }
        return value;
    }

    private static int getIntField(final String fieldName) {
        if (null == sClass) {
            loadClass();
        }
        int value = 0;
        try {
            Field field = sFieldMap.get(fieldName);
            // The Integer cast unboxes the flag; any failure leaves value at 0.
            value = (Integer)field.get(value);
            MyLog.w(LOG_PREFIX, "getField " + fieldName + ": " + value);
        } catch (Exception exception) {
            MyLog.e(LOG_PREFIX, "getField doesn't have this field:" + fieldName + ", Exception:", exception);
        }
        return value;
    }
}
