/*
 * Forwards SIM PIN and PUK entry, network-lock unlock, retry-count, phone-type and SIM indicator
 * queries to static methods of a class that is found by name at run time. The six result constants
 * are read from that class once, when this class is initialized, through
 * ReflectionUtils.getIntField with 0 as the fallback. Every method repeats the same steps on each
 * call: load the class, look up the method by exact parameter types, invoke it with a null
 * receiver, and cast the result. Any exception is caught and logged, and the method returns its
 * preset default instead of throwing, so callers must handle those defaults.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

/**
 * Reflection for TelephonyUtils.java in LockScreen project
 *
 */
public class TelephonyUtilsReflection {

    private static final String TAG = "TelephonyUtilsReflection";

    private static final String CLASS_NAME = "com.htc.lockscreen.telephony.TelephonyUtils";

    /**
     * If the class or field cannot be read, each of these constants falls back to 0, so success
     * and failure codes then compare equal and a caller comparing a result against them cannot
     * tell outcomes apart.
     */
    public static final int PIN_RESULT_SUCCESS = ReflectionUtils.getIntField(CLASS_NAME, "PIN_RESULT_SUCCESS", 0);
    public static final int PIN_GENERAL_FAILURE = ReflectionUtils.getIntField(CLASS_NAME, "PIN_GENERAL_FAILURE", 0);
    public static final int PIN_PASSWORD_INCORRECT = ReflectionUtils.getIntField(CLASS_NAME, "PIN_PASSWORD_INCORRECT",
            0);
    public static final int VERIFY_RESULT_PASS = ReflectionUtils.getIntField(CLASS_NAME, "VERIFY_RESULT_PASS", 0);
    public static final int VERIFY_INCORRECT_PASSWORD = ReflectionUtils.getIntField(CLASS_NAME,
            "VERIFY_INCORRECT_PASSWORD", 0);
    public static final int VERIFY_RESULT_EXCEPTION = ReflectionUtils.getIntField(CLASS_NAME, "VERIFY_RESULT_EXCEPTION",
            0);

    /**
     * Returns the delegate's int array as is, or null when the class, the one-String method or the
     * call itself fails, so callers must null-check before reading elements.
     */
    public static int[] supplyPin(String pin) {
        int[] result = null;
        String METHOD = "supplyPin";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, String.class);
                if (m != null) {
                    result = (int[]) m.invoke(null, pin);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return result;
    }

    /**
     * Slot-aware variant that resolves the supplyPin(String, int) overload; invoke boxes phoneSlot
     * to Integer, and any failure yields null as with the single-argument form.
     */
    public static int[] supplyPin(String pin, int phoneSlot) {
        int[] result = null;
        String METHOD = "supplyPin";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, String.class, int.class);
                if (m != null) {
                    result = (int[]) m.invoke(null, pin, phoneSlot);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return result;
    }

    /**
     * The PUK comes first and the new PIN second, matching the (String, String) lookup; returns
     * null on any failure.
     */
    public static int[] supplyPuk(String puk, String pin) {
        int[] result = null;
        String METHOD = "supplyPuk";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, String.class, String.class);
                if (m != null) {
                    result = (int[]) m.invoke(null, puk, pin);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return result;
    }

    /**
     * Same as the two-argument supplyPuk but resolved against the (String, String, int) overload,
     * with the slot passed last.
     */
    public static int[] supplyPuk(String puk, String pin, int phoneslot) {
        int[] result = null;
        String METHOD = "supplyPuk";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, String.class, String.class, int.class);
                if (m != null) {
                    result = (int[]) m.invoke(null, puk, pin, phoneslot);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return result;
    }

    /**
     * Starts from VERIFY_INCORRECT_PASSWORD, so an unreachable delegate is reported to callers as
     * a wrong password rather than as an exception.
     */
    public static int supplyNetworklock(String password, int phoneSlot) {
        int result = VERIFY_INCORRECT_PASSWORD;
        String METHOD = "supplyNetworklock";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, String.class, int.class);
                if (m != null) {
                    // The boxed return is unboxed here; if the delegate returns null the unboxing
                    // throws before assignment, the catch logs it, and the incorrect-password
                    // default is returned.
                    result = (Integer) m.invoke(null, password, phoneSlot);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return result;
    }

    /**
     * Returns 0 remaining attempts whenever the lookup or call fails, so a missing delegate reads
     * the same as an exhausted counter.
     */
    public static int getRetryPukCount(int simid) {
        int result = 0;
        String METHOD = "getRetryPukCount";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, int.class);
                if (m != null) {
                    result = (Integer) m.invoke(null, simid);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return result;
    }

    /**
     * Same fallback as getRetryPukCount: any failure yields 0.
     */
    public static int getRetryPinCount(int simid) {
        int result = 0;
        String METHOD = "getRetryPinCount";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, int.class);
                if (m != null) {
                    result = (Integer) m.invoke(null, simid);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return result;
    }

    /**
     * Defaults to TelephonyManager.PHONE_TYPE_GSM, so when the delegate cannot be reached every
     * slot is treated as GSM.
     */
    public static int getPhoneType(Context context, int slot) {
        int phoneType = TelephonyManager.PHONE_TYPE_GSM;
        String METHOD = "getPhoneType";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, Context.class, int.class);
                if (m != null) {
                    phoneType = (Integer) m.invoke(null, context, slot);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return phoneType;
    }

    /**
     * Falls back to PhoneConstantsReflection.SIM_INDICATOR_UNKNOWN when the indicator cannot be
     * obtained.
     */
    public static int getSimIndicatorStateGemini(int slot) {
        int resoult = PhoneConstantsReflection.SIM_INDICATOR_UNKNOWN;
        String METHOD = "getSimIndicatorStateGemini";
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, int.class);
                if (m != null) {
                    resoult = (Integer) m.invoke(null, slot);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "class not found:" + CLASS_NAME + " METHOD:" + METHOD);
        }
        return resoult;
    }

}
