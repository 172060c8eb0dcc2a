/*
 * Resolves four service-state int constants from a wrapper class during class initialization and
 * exposes them as public static finals. The first constant's initializer loads the wrapper class
 * and caches its Field objects in a map keyed by name, and each later initializer reads from that
 * map. Any constant that cannot be read becomes 0.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ServiceStateReflection {
    private static String LOG_PREFIX = "ServiceStateReflection";

    /**
     * Must be initialized above the STATE_ constants, because static initializers run in text
     * order and those constants read this map.
     */
    private static HashMap<String, Field> sServiceStateMap= new HashMap<String, Field>();

    private final static String FIELD_STATE_IN_SERVICE = "STATE_IN_SERVICE";
    private final static String FIELD_STATE_EMERGENCY_ONLY = "STATE_EMERGENCY_ONLY";
    private final static String FIELD_STATE_NETWORK_SEARCHING = "STATE_NETWORK_SEARCHING";
    private final static String FIELD_STATE_OUT_OF_SERVICE = "STATE_OUT_OF_SERVICE";

    public final static String ICC_SERVICE_STATE_CLASS = "com.htc.lockscreen.framework.wrapper.ServiceStateWrapper";
    /**
     * Has no initializer, so it stays null until loadClass sets it. If loading fails it stays
     * null, and every getIntField call tries loadClass again.
     */
    private static Object mServiceStateConstants;
    private static String[] HTC_WRAP_SERVICE_STATE_FIELD_NAME = new String[] {
        FIELD_STATE_IN_SERVICE, FIELD_STATE_EMERGENCY_ONLY,
        FIELD_STATE_NETWORK_SEARCHING, FIELD_STATE_OUT_OF_SERVICE
    };

    public final static int STATE_IN_SERVICE = getIntField(FIELD_STATE_IN_SERVICE);
    public final static int STATE_EMERGENCY_ONLY = getIntField(FIELD_STATE_EMERGENCY_ONLY);
    public final static int STATE_NETWORK_SEARCHING = getIntField(FIELD_STATE_NETWORK_SEARCHING);
    public final static int STATE_OUT_OF_SERVICE = getIntField(FIELD_STATE_OUT_OF_SERVICE);

    private static void loadClass(){
        try {
            mServiceStateConstants  = IccCardConstants.class.getClassLoader().loadClass(
                    ICC_SERVICE_STATE_CLASS);
            MyLog.i(LOG_PREFIX, "mIccCardConstants" + mServiceStateConstants);
            if (mServiceStateConstants != null) {
                for (int i=0; i < HTC_WRAP_SERVICE_STATE_FIELD_NAME.length; i++) {
                    // getField throws when a name is missing, which leaves the loop through the
                    // outer catch. Names after it in the array are then not mapped and read as 0.
                    Field field = ((Class<?>)mServiceStateConstants).getField(HTC_WRAP_SERVICE_STATE_FIELD_NAME[i]);
                    if (field != null) {
                        sServiceStateMap.put(HTC_WRAP_SERVICE_STATE_FIELD_NAME[i], field);
                    } else {
                        MyLog.w(LOG_PREFIX,"loadClass field can't find:" + HTC_WRAP_SERVICE_STATE_FIELD_NAME[i]);
                    }
                }
            } else {
                MyLog.w(LOG_PREFIX,"loadClass class can't find:" + ICC_SERVICE_STATE_CLASS);
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadClass fail", e);
        }
    }

    private static int getIntField(String fieldName) {
        if (mServiceStateConstants == null) {
            loadClass();
        }
        int value = 0;
        try {
            Field field = sServiceStateMap.get(fieldName);
            // The argument is ignored for a static field. A name absent from the map gives a null
            // field, the call throws, and 0 is returned.
            value = (Integer)field.get(value);
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "getField doesn't have this field:" + fieldName + ", Exception:", e);
        }
        return value;
    }
}
