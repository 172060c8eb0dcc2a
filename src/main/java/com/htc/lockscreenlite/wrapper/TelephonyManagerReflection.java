/*
 * Resolves nine telephony constants while this class initializes, by reading public static fields
 * by name from a wrapper class loaded at runtime, and republishes them as plain static finals. The
 * first getter call runs loadClass, which loads that class and caches each Field it finds in a map
 * keyed by field name. Each getter then reads its Field from the map. A missing class or field is
 * logged and leaves the constant at "" or 0 instead of aborting initialization.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TelephonyManagerReflection {
    private static String LOG_PREFIX = "TelephonyManagerReflection";
    public static final String TECHNOLOGY_MANAGER_CLASS  = "com.htc.lockscreen.framework.wrapper.TelephonyManagerWrapper";
    
    private static final String FIELD_ACTION_PHONE_STATE_CHANGED_EXT = "ACTION_PHONE_STATE_CHANGED_EXT";
    private static final String FIELD_ICC_STATE_PIN_REQUIRED = "ICC_STATE_PIN_REQUIRED";
    private static final String FIELD_ICC_STATE_PUK_REQUIRED = "ICC_STATE_PUK_REQUIRED";
    private static final String FIELD_ICC_TYPE_UIM = "ICC_TYPE_UIM";
    private static final String FIELD_ICC_TYPE_SIM = "ICC_TYPE_SIM";
    private static final String FIELD_ICC_STATE_UNKNOWN = "ICC_STATE_UNKNOWN";
    private static final String FIELD_ICC_STATE_ABSENT = "ICC_STATE_ABSENT";
    private static final String FIELD_ICC_STATE_READY = "ICC_STATE_READY";
    private static final String FIELD_ICC_STATE_NETWORK_LOCKED = "ICC_STATE_NETWORK_LOCKED";
    
    /**
     * Holds the loaded Class object once loadClass succeeds; it is typed Object and cast back to
     * Class before getField. While it stays null, each getter call runs loadClass again, so a
     * missing class is attempted once for each of the nine constants.
     */
    private static Object mTelephonyManagerConstants;
    /**
     * Declared, like the name array below, above the public constants because static initializers
     * run in text order; moved below them, it would still be null when the getters first run.
     */
    private static HashMap<String, Field> sTelephonyManagerMap = new HashMap<String, Field>();
    private static String[] TELEPHONY_MANAGER_FIELD_NAME = {
        FIELD_ACTION_PHONE_STATE_CHANGED_EXT,
        FIELD_ICC_STATE_PIN_REQUIRED, 
        FIELD_ICC_STATE_PUK_REQUIRED, 
        FIELD_ICC_TYPE_UIM,
        FIELD_ICC_TYPE_SIM,
        FIELD_ICC_STATE_UNKNOWN, 
        FIELD_ICC_STATE_ABSENT,
        FIELD_ICC_STATE_READY,
        FIELD_ICC_STATE_NETWORK_LOCKED };
    
    /**
     * Each constant is computed by a getter during static initialization, and the first call
     * triggers loadClass. A failed lookup yields "" here or 0 for an int constant, so if both
     * fail, ICC_STATE_UNKNOWN and ICC_STATE_ABSENT are both 0.
     */
    public static final  String ACTION_PHONE_STATE_CHANGED_EXT = getSringField(FIELD_ACTION_PHONE_STATE_CHANGED_EXT);
    public static final  int ICC_STATE_PIN_REQUIRED = getIntField(FIELD_ICC_STATE_PIN_REQUIRED);
    public static final  int ICC_STATE_PUK_REQUIRED = getIntField(FIELD_ICC_STATE_PUK_REQUIRED);
    public static final  int ICC_TYPE_UIM = getIntField(FIELD_ICC_TYPE_UIM);
    public static final  int ICC_TYPE_SIM = getIntField(FIELD_ICC_TYPE_SIM);
    public static final  int ICC_STATE_UNKNOWN = getIntField(FIELD_ICC_STATE_UNKNOWN);
    public static final  int ICC_STATE_ABSENT = getIntField(FIELD_ICC_STATE_ABSENT);
    public static final  int ICC_STATE_READY = getIntField(FIELD_ICC_STATE_READY);
    public static final  int ICC_STATE_NETWORK_LOCKED = getIntField(FIELD_ICC_STATE_NETWORK_LOCKED);

    private static void loadClass() {
        try {
            // ClassLoader.loadClass throws ClassNotFoundException rather than returning null, so a
            // missing class lands in the outer catch and the map stays empty.
            mTelephonyManagerConstants = IccCardConstants.class.getClassLoader().loadClass(
                    TECHNOLOGY_MANAGER_CLASS);
            MyLog.i(LOG_PREFIX, "mIccCardConstants" + mTelephonyManagerConstants);
            if (mTelephonyManagerConstants != null) {
                for(int i = 0 ; i < TELEPHONY_MANAGER_FIELD_NAME.length; i++){
                    // getField finds public fields only and throws instead of returning null. A
                    // missing name is caught here, so only that name stays unmapped.
                    Field field = null;
                    try {
                        field = ((Class<?>) mTelephonyManagerConstants).getField(TELEPHONY_MANAGER_FIELD_NAME[i]);
                    } catch (NoSuchFieldException e) {
                        // logged below as not found
                    }
                    if(field != null){
                        sTelephonyManagerMap.put(TELEPHONY_MANAGER_FIELD_NAME[i], field);
                    }else{
                        MyLog.w(LOG_PREFIX, "loadClass field can't find:" + TELEPHONY_MANAGER_FIELD_NAME[i]);
                    }
                }
            }else {
                MyLog.w(LOG_PREFIX, "loadClass class can't find:" + TECHNOLOGY_MANAGER_CLASS);
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadClass fail", e);
        }
    }

    /**
     * Reads a String constant through the cached Field. A name absent from the map gives a null
     * Field and a NullPointerException, and a non-String value fails the cast; both are caught,
     * and the empty string is returned.
     */
    private static String getSringField(String fieldName) {
        if (mTelephonyManagerConstants == null) {
            loadClass();
        }
        String value = "";
        try {
            Field field = sTelephonyManagerMap.get(fieldName);
            // Field.get ignores its argument for a static field, so passing value does not change
            // what is read.
            value = (String)field.get(value);
            // Logged at warning level even when the lookup succeeds.
            MyLog.w(LOG_PREFIX, "getField " + fieldName + ": " + value);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(LOG_PREFIX, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }

    /**
     * Same flow as getSringField for ints: Field.get wraps the primitive in an Integer, which is
     * unboxed into value, and any failure leaves 0.
     */
    private static int getIntField(String fieldName) {
        if (mTelephonyManagerConstants == null) {
            loadClass();
        }
        int value = 0;
        try {
            Field field = sTelephonyManagerMap.get(fieldName);
            value = (Integer)field.get(value);
            MyLog.w(LOG_PREFIX, "getField " + fieldName + ": " + value);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(LOG_PREFIX, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }
}
