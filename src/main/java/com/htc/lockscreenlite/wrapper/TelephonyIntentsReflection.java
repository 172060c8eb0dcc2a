/*
 * Resolves intent action and extra name strings from a wrapper class during class initialization
 * and exposes them as public static finals. The first getSringField call loads the wrapper through
 * loadClass and caches each public field it has in a map keyed by field name. Every constant then
 * reads its value from that map. A constant whose field is missing or unreadable becomes the empty
 * string.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TelephonyIntentsReflection {
    private static String LOG_PREFIX = "TelephonyIntentsReflection";

    /**
     * Must stay declared above the public constants, because static initializers run in text order
     * and getSringField reads this map.
     */
    private static HashMap<String, Field> sTelephonyIntentsMap= new HashMap<String, Field>();

    private final static String FIELD_ACTION_SIM_STATE_CHANGED = "ACTION_SIM_STATE_CHANGED";

    private final static String FIELD_ACTION_RADIO_TECHNOLOGY_CHANGED = "ACTION_RADIO_TECHNOLOGY_CHANGED";

    private final static String FIELD_SPN_STRINGS_UPDATED_ACTION = "SPN_STRINGS_UPDATED_ACTION";
    private final static String FIELD_EXTRA_SHOW_SPN = "EXTRA_SHOW_SPN";
    private final static String FIELD_EXTRA_SHOW_PLMN = "EXTRA_SHOW_PLMN";
    private final static String FIELD_EXTRA_SPN = "EXTRA_SPN";
    private final static String FIELD_EXTRA_PLMN = "EXTRA_PLMN";

    public final static String HTC_TECHNOLOGY_INTENTS_CLASS = "com.htc.lockscreen.framework.wrapper.TelephonyIntentsWrapper";
    /**
     * Has no initializer, so it keeps the Class set by loadClass. While it is null, each
     * getSringField call retries loadClass, up to seven times if the wrapper class is absent.
     */
    private static Object mTelephonyIntentsConstants;
    /**
     * loadClass maps each name the wrapper has; a name it lacks stays unresolved on its own.
     */
    private static String[] TELEPHONY_INTENTS_FIELD_NAME = new String[] {
        FIELD_ACTION_RADIO_TECHNOLOGY_CHANGED, FIELD_ACTION_SIM_STATE_CHANGED,FIELD_SPN_STRINGS_UPDATED_ACTION,
        FIELD_EXTRA_SHOW_PLMN,FIELD_EXTRA_PLMN,FIELD_EXTRA_SHOW_SPN,FIELD_EXTRA_SPN,
    };

    /**
     * The order of TELEPHONY_INTENTS_FIELD_NAME does not need to match these lines, since lookups
     * go by name.
     */
    public final static String ACTION_RADIO_TECHNOLOGY_CHANGED = getSringField(FIELD_ACTION_RADIO_TECHNOLOGY_CHANGED);
    public final static String ACTION_SIM_STATE_CHANGED = getSringField(FIELD_ACTION_SIM_STATE_CHANGED);
    public final static String SPN_STRINGS_UPDATED_ACTION = getSringField(FIELD_SPN_STRINGS_UPDATED_ACTION);
    public final static String EXTRA_SHOW_PLMN = getSringField(FIELD_EXTRA_SHOW_PLMN);
    public final static String EXTRA_PLMN = getSringField(FIELD_EXTRA_PLMN);
    public final static String EXTRA_SHOW_SPN = getSringField(FIELD_EXTRA_SHOW_SPN);
    public final static String EXTRA_SPN = getSringField(FIELD_EXTRA_SPN);

    /**
     * Loads through the class loader of IccCardConstants. getField throws rather than returning
     * null, so a missing field is caught per name and the loop goes on with the rest.
     */
    private static void loadClass(){
        try {
            mTelephonyIntentsConstants  = IccCardConstants.class.getClassLoader().loadClass(
                    HTC_TECHNOLOGY_INTENTS_CLASS);
            MyLog.i(LOG_PREFIX, "mIccCardConstants" + mTelephonyIntentsConstants);
            if (mTelephonyIntentsConstants != null) {
                for (int i=0; i < TELEPHONY_INTENTS_FIELD_NAME.length; i++) {
                    Field field = null;
                    try {
                        field = ((Class<?>)mTelephonyIntentsConstants).getField(TELEPHONY_INTENTS_FIELD_NAME[i]);
                    } catch (NoSuchFieldException e) {
                        // logged below as not found
                    }
                    if (field != null) {
                        sTelephonyIntentsMap.put(TELEPHONY_INTENTS_FIELD_NAME[i], field);
                    } else {
                        MyLog.w(LOG_PREFIX,"loadClass field can't find:" + TELEPHONY_INTENTS_FIELD_NAME[i]);
                    }
                }
            } else {
                MyLog.w(LOG_PREFIX,"loadClass class can't find:" + HTC_TECHNOLOGY_INTENTS_CLASS);
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadClass fail", e);
        }
    }

    private static String getSringField(String fieldName) {
        if (mTelephonyIntentsConstants == null) {
            loadClass();
        }
        String value = "";
        try {
            Field field = sTelephonyIntentsMap.get(fieldName);
            // The argument is ignored because the field is static. A name missing from the map
            // gives a null field, so this throws and value stays "". For example, if EXTRA_SPN was
            // not found, EXTRA_SPN is "".
            value = (String)field.get(value);
            MyLog.w(LOG_PREFIX, "getField " + fieldName + ": "+ value);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(LOG_PREFIX, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }
}
