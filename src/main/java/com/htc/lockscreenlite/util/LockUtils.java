/*
 * Reaches the hidden platform class com.android.internal.widget.LockPatternUtils through
 * reflection and exposes its lock-screen queries and actions as plain Java calls. The static
 * loadClass step loads the class once, keeps its Context constructor, and caches the public no-arg
 * methods named in METHOD_NAME and the public fields named in LOCKPATTERN_UTILS_FIELD_NAME. The
 * first LockUtils constructed builds a LockPatternUtils instance, and every wrapper then invokes
 * on that one static instance, so static wrappers only give real answers after some object has
 * been constructed. Getters go through the cached method map and fall back to 0, false or "" on
 * any failure; calls with arguments look up the declared method by exact parameter types on each
 * call. Every failure is logged and swallowed, so no wrapper throws.
 */
package com.htc.lockscreenlite.util;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.widget.Button;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class LockUtils {
    private static final String LOG_PREFIX = "LockUtils";
    private final Context mContext;
    /**
     * LockPatternUtils(Context) constructor found by loadClass; while it is null the constructor
     * skips building an instance and every wrapper returns its default.
     */
    private static Constructor sConstructor;
    /**
     * Single instance shared by all LockUtils objects and the static wrappers. Each successful
     * construction replaces it, and a failed newInstance leaves the previous one in place. While
     * it is null, each getter returns 0, false or "" and each action does nothing.
     */
    private static Object mLockPatternUtils;
    /**
     * Being non-null is the only sign loadClass checks to decide the class is already loaded.
     */
    private static Class sLockPatternUtilsClass;
    private KeyguardManager mKmg;
    /**
     * Fetched lazily by getDevicePolicyManager rather than in the constructor.
     */
    private DevicePolicyManager mDevicePolicyManager;
    //sMethodMap will cache those methods we may use later on
    private static HashMap<String, Method> sMethodMap = new HashMap<String, Method>();
    //sLockPatternUtilsMap will cache those fields we may use later on
    private static HashMap<String, Field> sLockPatternUtilsMap = new HashMap<String, Field>();
    /**
     * Public field names read once into sLockPatternUtilsMap. This array and both maps must stay
     * declared above the public constants that use them, because static initializers run in
     * textual order and loadClass would otherwise loop over a null array.
     */
    private static String[] LOCKPATTERN_UTILS_FIELD_NAME = { "ID_DEFAULT_STATUS_WIDGET",
            "FAILED_ATTEMPT_TIMEOUT_MS", "FAILED_ATTEMPTS_BEFORE_RESET", "FAILED_ATTEMPTS_BEFORE_TIMEOUT",
            "FAILED_ATTEMPTS_BEFORE_WIPE_GRACE", "KEYGUARD_SHOW_APPWIDGET", "MIN_PATTERN_REGISTER_FAIL",};

    /**
     * Only public no-arg methods listed here reach sMethodMap, and getInt, getLong, getBoolean,
     * getString and getObject look only there. Passing any other name makes them return their
     * default without invoking anything.
     */
    private static String[] METHOD_NAME = { "getKeyguardStoredPasswordQuality", "usingBiometricWeak",
            "isBiometricWeakInstalled", "isSecure", "isSafeModeEnabled", "getCurrentUser",
            "getLockoutAttemptDeadline", "resumeCall", "isEmergencyCallEnabledWhileSimLocked",
            "isEmergencyCallCapable", "isBiometricWeakLivelinessEnabled", "isPermanentlyLocked",
            "isOwnerInfoEnabled", "getNextAlarm", "isPukUnlockScreenEnable", "isLockPasswordEnabled",
            "isTactileFeedbackEnabled", "getWidgetsEnabled", "reportSuccessfulPasswordAttempt",
            "reportFailedPasswordAttempt", "getAppWidgets", "getFallbackAppWidgetId", "isLockScreenDisabled",
            "isLockPatternEnabled", "getMaximumFailedPasswordsForWipe", "getCurrentFailedPasswordAttempts",
            "setLockoutAttemptDeadline", "isVisiblePatternEnabled", "getPowerButtonInstantlyLocks", };

    // Method name definition
     private static final String METHOD_GET_KEYGUARD_STORED_PASSWORD_QUALITY =
     "getKeyguardStoredPasswordQuality";
     /**
      * Names in this list that are absent from METHOD_NAME take parameters or are resolved on each
      * call with getDeclaredMethod rather than through the cache.
      */
     private static final String METHOD_SET_CURRENT_USER = "setCurrentUser";
     private static final String METHOD_GET_CURRENT_USER = "getCurrentUser";
     private static final String METHOD_IS_SAFEMODE_ENABLE = "isSafeModeEnabled";
     private static final String METHOD_USING_BIOMETRIC_WEAK = "usingBiometricWeak";
     private static final String METHOD_IS_BIOMETRIC_WEAK_INSTALLED =
     "isBiometricWeakInstalled";
     private static final String METHOD_IS_SECURE = "isSecure";
     private static final String METHOD_IS_LOCK_SCREEN_DISABLED = "isLockScreenDisabled";
     private static final String METHOD_IS_LOCK_PATTERN_ENABLED = "isLockPatternEnabled";
     private static final String METHOD_GET_MAXIMUM_FAILED_PASSWORDS_FOR_WIPE =
     "getMaximumFailedPasswordsForWipe";
     private static final String METHOD_GET_CURRENT_FAILED_PASSWORDS_ATTEMPTS =
     "getCurrentFailedPasswordAttempts";
     private static final String METHOD_CHECK_PASSWORD = "checkPassword";
     private static final String METHOD_GET_LOCKOUT_ATTEMPT_DEADLINE =
     "getLockoutAttemptDeadline";
     private static final String METHOD_SET_LCOKOUT_ATTEMPT_DEADLINE =
     "setLockoutAttemptDeadline";
     private static final String METHOD_GET_WIDGET_ENABLED = "getWidgetsEnabled";
     private static final String METHOD_IS_VISIBLE_PATTERN_ENABLED =
     "isVisiblePatternEnabled";
     private static final String METHOD_IS_TACTILE_FEEDBACK_ENABLED =
     "isTactileFeedbackEnabled";
     private static final String METHOD_GET_APP_WIDGETS = "getAppWidgets";
     private static final String METHOD_GET_FALLBACK_APP_WIDGET_ID =
     "getFallbackAppWidgetId";
     private static final String METHOD_IS_PUKUNLOCK_SCREEN_ENABLE =
     "isPukUnlockScreenEnable";
     private static final String METHOD_RESUME_CALL = "resumeCall";
     private static final String METHOD_IS_EMERGENCY_CALL_ENABLE_WHILE_SIMLOCKED =
     "isEmergencyCallEnabledWhileSimLocked";
     private static final String METHOD_IS_EMERGENCY_CALL_CAPABLE =
     "isEmergencyCallCapable";
     private static final String METHOD_UPDATE_EMERGENCY_CALL_BUTTON_STATE =
     "updateEmergencyCallButtonState";
     private static final String METHOD_GET_NEXT_ALARM = "getNextAlarm";
     private static final String METHOD_IS_OWNER_INFO_ENABLED = "isOwnerInfoEnabled";
     private static final String METHOD_GET_OWNER_INFO = "getOwnerInfo";
     private static final String METHOD_IS_PERMANENTLY_LOCKED = "isPermanentlyLocked";
     private static final String METHOD_IS_BIOMETRIC_WEAK_LIVELINESS_ENABLE =
     "isBiometricWeakLivelinessEnabled";
     private static final String METHOD_ADD_APP_WIDGET = "addAppWidget";
     private static final String METHOD_REMOVE_APP_WIDGET = "removeAppWidget";
     private static final String METHOD_CLEAR_ALT_UNLOCK_METHOD =
     "clearAltUnlockMethod";
     private static final String METHOD_SAVE_LOCK_PASSWORD = "saveLockPassword";
     private static final String METHOD_SAVE_LOCK_PATTERN = "saveLockPattern";
     private static final String METHOD_WRITE_FALLBACK_APP_WIDGET_ID =
     "writeFallbackAppWidgetId";
     private static final String METHOD_REPORT_SUCCESS_FULL_PASSWORD_ATTEMPT =
     "reportSuccessfulPasswordAttempt";
     private static final String METHOD_REPORT_FAILED_PASSWORD_ATTEMPT =
     "reportFailedPasswordAttempt";
     private static final String METHOD_IS_LOCK_PASSWORD_ENABLE = "isLockPasswordEnabled";
     private static final String METHOD_SET_LOCK_PATTERN_ENABLED =
     "setLockPatternEnabled";
     private static final String METHOD_REMOVE_USER = "removeUser";
     private static final String METHOD_SET_PERMANENTLY_LOCKED =
     "setPermanentlyLocked";
    private final static String FIELD_ID_DEFAULT_STATUS_WIDGET = "ID_DEFAULT_STATUS_WIDGET";
    /**
     * Runs during class initialization, so getIntField loads the class itself; a missing field
     * leaves 0.
     */
    public final static int ID_DEFAULT_STATUS_WIDGET = getIntField(FIELD_ID_DEFAULT_STATUS_WIDGET);
    //LockPatternUtils field
    private final static String FIELD_FAILED_ATTEMPT_TIMEOUT_MS = "FAILED_ATTEMPT_TIMEOUT_MS";
    /**
     * 0 when the field is absent or is not a long.
     */
    public final static long FAILED_ATTEMPT_TIMEOUT_MS = getLongField(FIELD_FAILED_ATTEMPT_TIMEOUT_MS);
    private final static String FIELD_FAILED_ATTEMPTS_BEFORE_RESET = "FAILED_ATTEMPTS_BEFORE_RESET";
    public final static int FAILED_ATTEMPTS_BEFORE_RESET = getIntField(FIELD_FAILED_ATTEMPTS_BEFORE_RESET);
    private final static String FIELD_FAILED_ATTEMPTS_BEFORE_TIMEOUT = "FAILED_ATTEMPTS_BEFORE_TIMEOUT";
    public final static int FAILED_ATTEMPTS_BEFORE_TIMEOUT = getIntField(FIELD_FAILED_ATTEMPTS_BEFORE_TIMEOUT);
    private final static String FIELD_FAILED_ATTEMPTS_BEFORE_WIPE_GRACE = "FAILED_ATTEMPTS_BEFORE_WIPE_GRACE";
    public final static int FAILED_ATTEMPTS_BEFORE_WIPE_GRACE = getIntField(FIELD_FAILED_ATTEMPTS_BEFORE_WIPE_GRACE);
    private final static String FIELD_KEYGUARD_SHOW_APPWIDGET = "KEYGUARD_SHOW_APPWIDGET";
    /**
     * Falls back to "" rather than null when the field can't be read.
     */
    public final static String KEYGUARD_SHOW_APPWIDGET = getSringField(FIELD_KEYGUARD_SHOW_APPWIDGET);
    private final static String FIELD_MIN_PATTERN_REGISTER_FAIL = "MIN_PATTERN_REGISTER_FAIL";
    public final static int MIN_PATTERN_REGISTER_FAIL = getIntField(FIELD_MIN_PATTERN_REGISTER_FAIL);

    @SuppressWarnings("unchecked")
    public LockUtils(Context context) {
        mContext = context;
        mKmg = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        loadClass();
        if (sConstructor != null) {
            try {
                mLockPatternUtils = sConstructor.newInstance(context);
            } catch (Exception e) {
                MyLog.e(LOG_PREFIX, "LockUtils constructor fail", e);
            }
        }
    }

    /**
     * Caches the service on first use. A null result is logged and returned, and because the check
     * is on null, the next call asks for the service again.
     */
    public DevicePolicyManager getDevicePolicyManager() {
        if (null == mDevicePolicyManager) {
            mDevicePolicyManager = (DevicePolicyManager) mContext
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (null == mDevicePolicyManager) {
                MyLog.w(LOG_PREFIX, "mDevicePolicyManager is null");
            }
        }
        return mDevicePolicyManager;
    }

    /**
     * True only when inSecure() holds and the stored quality is PASSWORD_QUALITY_SOMETHING
     * (pattern) or NUMERIC, ALPHABETIC, ALPHANUMERIC or COMPLEX (password). For example, a secure
     * keyguard with stored quality ALPHANUMERIC gives isPassword true and returns true, while a
     * secure keyguard whose quality matches none of these returns false.
     */
    public boolean isKeyguardSecure() {
        boolean inSecure = inSecure();
        MyLog.i(LOG_PREFIX, "isKeyguardSecure inSecure:" + inSecure);
        long mode;
        boolean isPattern = false;
        boolean isPassword = false;
        boolean secure = false;
        if (inSecure) {
            mode = getKeyguardStoredPasswordQuality();
            isPattern = (mode == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
            isPassword = (mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC)
                    || (mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC)
                    || (mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC)
                    || (mode == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
            secure = isPattern || isPassword;
            MyLog.i(LOG_PREFIX, "isPattern:" + isPattern + " isPassword:" + isPassword + " secure:" + secure);
        }
        return secure;
    }

    /**
     * Asks the public KeyguardManager.isKeyguardSecure through reflection; the isInstance check
     * skips the call when mKmg is null. The result is then ORed with LockPatternUtils.isSecure,
     * but only while LSState reports lock-when-SIM-absent. For example, keyguard not secure,
     * isSecure true and lock-when-SIM-absent true gives true; with lock-when-SIM-absent false it
     * gives false.
     */
    public boolean inSecure() {
        Boolean inSecure = false;
        boolean isLockWhenSimAbsent = false;
        try {
            Class kmgClass = Class.forName("android.app.KeyguardManager");
            if (kmgClass != null) {
                if (kmgClass.isInstance(mKmg)) {
                    Method isKeyguardSecure = kmgClass.getMethod("isKeyguardSecure");
                    inSecure = (Boolean) isKeyguardSecure.invoke(mKmg);
                }
            }
        } catch (ClassNotFoundException e) {
            MyLog.w(LOG_PREFIX, "stopFaceLock no support");
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "stopFaceLock e:" + e);
        }
        // Until LSState has an instance, the SIM-absent term counts as false.
        if (LSState.getInstance() != null) {
            isLockWhenSimAbsent = LSState.getInstance().isLockWhenSimAbsent();
        }
        return inSecure || (isSecure() && isLockWhenSimAbsent);
    }

    /**
     * True for the SIM and dual-card PIN, PUK and ICC modes, and for NetworkLock unless the
     * project setting isNetworkLockWithoutByPass is on; every other mode gives false.
     */
    public static boolean isNeedByPassUnLockscreenMode(
            KeyguardSecurityModel.SecurityMode securityMode) {
        return securityMode == KeyguardSecurityModel.SecurityMode.SimPin
                || securityMode == KeyguardSecurityModel.SecurityMode.SimPuk
                || securityMode == KeyguardSecurityModel.SecurityMode.DualIcc
                || securityMode == KeyguardSecurityModel.SecurityMode.DualPin
                || securityMode == KeyguardSecurityModel.SecurityMode.DualPuk
                || (securityMode == KeyguardSecurityModel.SecurityMode.NetworkLock && !MyProjectSettings
                .isNetworkLockWithoutByPass());
    }

    /**
     * Comes from the cached no-arg method; 0 when the instance or method is missing.
     */
    public int getKeyguardStoredPasswordQuality() {
        return getInt(METHOD_GET_KEYGUARD_STORED_PASSWORD_QUALITY);
    }

    public boolean isSecure() {
        return getBoolean(METHOD_IS_SECURE);
    }

    public boolean getPowerButtonInstantlyLocks() {
        return getBoolean("getPowerButtonInstantlyLocks");
    }

    /**
     * getDeclaredMethod matches int.class only to a primitive int parameter; invoke unboxes the
     * Integer in param. Any failure is logged and the user stays unchanged.
     */
    public void setCurrentUser(int newUserId) {
        Object[] param = { newUserId };
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SET_CURRENT_USER, int.class);
                method.invoke(mLockPatternUtils, param);
            } catch (Exception e) {
                MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_SET_CURRENT_USER, e);
            }
        }
    }

    public int getCurrentUser() {
        return getInt(METHOD_GET_CURRENT_USER);
    }

    /**
     * Static, so it reads the shared instance and returns false until some LockUtils has been
     * constructed.
     */
    public static boolean isSafeModeEnabled() {
        return getBoolean(METHOD_IS_SAFEMODE_ENABLE);
    }

    public boolean usingBiometricWeak() {
        return getBoolean(METHOD_USING_BIOMETRIC_WEAK);
    }

    public boolean isBiometricWeakInstalled() {
        return getBoolean(METHOD_IS_BIOMETRIC_WEAK_INSTALLED);
    }


    /**
     * 0 when the instance or method is unavailable.
     */
    public long getLockoutAttemptDeadline() {
        return getLong(METHOD_GET_LOCKOUT_ATTEMPT_DEADLINE);
    }

    public boolean resumeCall() {
        return getBoolean(METHOD_RESUME_CALL);
    }
    /**
     * Loads LockPatternUtils through this class's own loader and fills the constructor and both
     * caches. A name that can't be found is logged and left out of its map, and the loop goes on.
     */
    private static void loadClass() {
        if (sLockPatternUtilsClass == null) {
            try {
                ClassLoader loader = LockUtils.class.getClassLoader();
                String className = "com.android.internal.widget.LockPatternUtils";
                // The class is stored before any lookup runs, so later calls skip this whole block
                // even if something below threw and left the caches partly filled.
                sLockPatternUtilsClass = loader.loadClass(className);
                if (sLockPatternUtilsClass != null) {
                    // getConstructor throws NoSuchMethodException rather than returning null; the
                    // outer catch then skips caching of both methods and fields.
                    sConstructor = sLockPatternUtilsClass.getConstructor(Context.class);
                    if (sConstructor == null) {
                        MyLog.e(LOG_PREFIX, "loadClass contructor can't find");
                    }
                    for (int i = 0, len = METHOD_NAME.length; i < len; i++) {
                        Method method = null;
                        try {
                            // With no parameter types, getMethod matches only a public no-arg
                            // method, inherited ones included; a method with the same name but
                            // parameters is not found.
                            method = sLockPatternUtilsClass.getMethod(METHOD_NAME[i]);
                        } catch (Exception e) {
                            MyLog.e(LOG_PREFIX, "loadClass method can't find:" + METHOD_NAME[i], e);
                        }
                        if (method != null) {
                            sMethodMap.put(METHOD_NAME[i], method);
                        } else {
                            MyLog.e(LOG_PREFIX, "loadClass method can't find:" + METHOD_NAME[i]);
                        }
                    }
                    for (int j = 0; j < LOCKPATTERN_UTILS_FIELD_NAME.length; j++) {
                        Field field = null;
                        try {
                            // getField finds public fields, including inherited ones; for the
                            // static constants read later, no instance is needed.
                            field = sLockPatternUtilsClass.getField(LOCKPATTERN_UTILS_FIELD_NAME[j]);
                        } catch (Exception e) {
                            MyLog.e(LOG_PREFIX, "loadClass method can't find:" + LOCKPATTERN_UTILS_FIELD_NAME[j], e);
                        }
                        if (field != null) {
                            sLockPatternUtilsMap.put(LOCKPATTERN_UTILS_FIELD_NAME[j], field);
                        } else {
                            MyLog.w(LOG_PREFIX, "loadClass field can't find:" + LOCKPATTERN_UTILS_FIELD_NAME[j]);
                        }
                    }
                } else {
                    MyLog.e(LOG_PREFIX, "loadClass class can't find:" + className);
                }
            } catch (Exception e) {
                MyLog.e(LOG_PREFIX, "loadClass fail", e);
            }
        }
    }
     /**
      * Looks up the four-parameter method on each call. The params array must keep the Button,
      * int, boolean, boolean order to match the types passed to getDeclaredMethod.
      */
     public void updateEmergencyCallButtonState(Button emergencyCallButton, int phoneState, boolean isSecure,
     boolean showMakeCallButton) {
     Object[] params = { emergencyCallButton, phoneState, isSecure,
     showMakeCallButton };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_UPDATE_EMERGENCY_CALL_BUTTON_STATE,
     Button.class, int.class, boolean.class, boolean.class);
     method.invoke(mLockPatternUtils, params);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_UPDATE_EMERGENCY_CALL_BUTTON_STATE, e);
     }
     }
     }

     public boolean isEmergencyCallEnabledWhileSimLocked() {
     return getBoolean(METHOD_IS_EMERGENCY_CALL_ENABLE_WHILE_SIMLOCKED);
     }

     public boolean isEmergencyCallCapable() {
     return getBoolean(METHOD_IS_EMERGENCY_CALL_CAPABLE);
     }

     public String getNextAlarm() {
     return getString(METHOD_GET_NEXT_ALARM);
     }

     public boolean isBiometricWeakLivelinessEnabled() {
     return getBoolean(METHOD_IS_BIOMETRIC_WEAK_LIVELINESS_ENABLE);
     }

     public boolean isPermanentlyLocked() {
     return getBoolean(METHOD_IS_PERMANENTLY_LOCKED);
     }

     /**
      * Boxes the flag so invoke can unbox it into the primitive boolean parameter; failures are
      * only logged.
      */
     public void setPermanentlyLocked(boolean locked) {
     Object[] param = { Boolean.valueOf(locked) };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SET_PERMANENTLY_LOCKED, boolean.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_SET_PERMANENTLY_LOCKED, e);
     }
     }
     }

     public void setLockPatternEnabled(boolean lockPatternEnable) {
     Object[] param = { Boolean.valueOf(lockPatternEnable) };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SET_LOCK_PATTERN_ENABLED, boolean.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_SET_LOCK_PATTERN_ENABLED, e);
     }
     }
     }

     /**
      * Takes Object so callers need no compile-time reference to the hidden pattern type. The
      * lookup is by List.class, so a non-List argument makes invoke throw
      * IllegalArgumentException, which is caught and logged.
      */
     public void saveLockPattern(Object pattern) {
     Object[] param = { pattern };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SAVE_LOCK_PATTERN, List.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_SAVE_LOCK_PATTERN, e);
     }
     }
     }

     /**
      * Picks the two-argument overload; the three-argument version below adds the boolean to its
      * lookup and call.
      */
     public void saveLockPassword(String password, int newQuality) {
     Object[] param = { password, newQuality };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SAVE_LOCK_PASSWORD, String.class,
     int.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_SAVE_LOCK_PASSWORD, e);
     }
     }
     }

     public void saveLockPassword(String password, int newQuality,
     boolean isFallBack) {
     Object[] param = { password, newQuality, isFallBack };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SAVE_LOCK_PASSWORD, String.class,
     int.class, boolean.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_SAVE_LOCK_PASSWORD, e);
     }
     }
     }

     /**
      * Returns the hashed bytes, or null when the instance is missing or the call fails.
      */
     public byte[] passwordToHash(String pw) {
     Object[] param = { pw };
     String methodName = "passwordToHash";
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(methodName, String.class);
     return (byte[]) method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + methodName, e);
     }
     }
     return null;
     }

     /**
      * Goes through invokeMethod, so the name is resolved on each call rather than read from the
      * cache.
      */
     public void clearAltUnlockMethod() {
     invokeMethod(METHOD_CLEAR_ALT_UNLOCK_METHOD);
     }

     /**
      * Resolves the boolean overload at call time; any failure leaves the lock unchanged and is
      * logged.
      */
     public void clearLock(boolean isFallback) {
     Object[] param = { isFallback };
     String methodName = "clearLock";
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(methodName, boolean.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + methodName, e);
     }
     }
     }

     public boolean isOwnerInfoEnabled() {
     return getBoolean(METHOD_IS_OWNER_INFO_ENABLED);
     }

     public String getOwnerInfo(int currentUser) {
     return null;
     }

     public boolean isPukUnlockScreenEnable() {
     return getBoolean(METHOD_IS_PUKUNLOCK_SCREEN_ENABLE);
     }

     public boolean isLockPasswordEnabled() {
     return getBoolean(METHOD_IS_LOCK_PASSWORD_ENABLE);
     }

     /**
      * Static, so it returns 0 until some LockUtils has built the shared instance.
      */
     public static int getMaximumFailedPasswordsForWipe() {
     return getInt(METHOD_GET_MAXIMUM_FAILED_PASSWORDS_FOR_WIPE);
     }

     public int getCurrentFailedPasswordAttempts() {
     return getInt(METHOD_GET_CURRENT_FAILED_PASSWORDS_ATTEMPTS);
     }

     /**
      * False when the instance is missing, the method can't be found, or the call throws, so an
      * unavailable backend never reports a match.
      */
     public boolean checkPassword(String password) {
     boolean result = false;
     Object[] param = { password };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_CHECK_PASSWORD, String.class);
     result = (Boolean) method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_CHECK_PASSWORD, e);
     }
     }
     return result;
     }

     /**
      * Calls the cached no-arg form and returns its result as a long; 0 when it fails or when the
      * result is not a Long.
      */
     public long setLockoutAttemptDeadline() {
     return getLong(METHOD_SET_LCOKOUT_ATTEMPT_DEADLINE);
     }

     public boolean isVisiblePatternEnabled() {
     return getBoolean(METHOD_IS_VISIBLE_PATTERN_ENABLED);
     }

     /**
      * The widget id is boxed here and unboxed by invoke into the int parameter.
      */
     public void removeAppWidget(int widgetId) {
     Object[] param = { widgetId };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_REMOVE_APP_WIDGET, int.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_REMOVE_APP_WIDGET, e);
     }
     }
     }

     /**
      * Passes the id and the index in that order to match the int, int lookup.
      */
     public void addAppWidget(int widgetId, int index) {
     Object[] param = { widgetId, index };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_ADD_APP_WIDGET, int.class, int.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_ADD_APP_WIDGET, e);
     }
     }
     }

     public boolean isTactileFeedbackEnabled() {
     return getBoolean(METHOD_IS_TACTILE_FEEDBACK_ENABLED);
     }

     public boolean getWidgetsEnabled() {
     return getBoolean(METHOD_GET_WIDGET_ENABLED);
     }

     public void reportSuccessfulPasswordAttempt() {
     invokeMethod(METHOD_REPORT_SUCCESS_FULL_PASSWORD_ATTEMPT);
     }

     public void reportFailedPasswordAttempt() {
     invokeMethod(METHOD_REPORT_FAILED_PASSWORD_ATTEMPT);
     }

     public int[] getAppWidgets() {
     // getObject falls back to "" on failure, never to null: a missing list reads as empty.
     Object result = getObject(METHOD_GET_APP_WIDGETS);
     // A null or any non-int[] result turns into a fresh empty array, so callers can loop over it
     // without checking for null.
     return result instanceof int[] ? (int[]) result : new int[0];
     }

     public int getFallbackAppWidgetId() {
     return getInt(METHOD_GET_FALLBACK_APP_WIDGET_ID);
     }

     /**
      * Looks up the int overload on each call; failures are logged and nothing is written.
      */
     public void writeFallbackAppWidgetId(int appWidgetId) {
     Object[] param = { appWidgetId };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_WRITE_FALLBACK_APP_WIDGET_ID, int.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_WRITE_FALLBACK_APP_WIDGET_ID, e);
     }
     }
     }

     public void removeUser(int userId) {
     Object[] param = { userId };
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_REMOVE_USER, int.class);
     method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + METHOD_REMOVE_USER, e);
     }
     }
     }

     public boolean isLockScreenDisabled() {
     return getBoolean(METHOD_IS_LOCK_SCREEN_DISABLED);
     }

     public boolean isLockPatternEnabled() {
     return getBoolean(METHOD_IS_LOCK_PATTERN_ENABLED);
     }

     /**
      * Static, so it uses whatever shared instance exists; it returns "" when there is none or the
      * call fails.
      */
     public static String patternToString(Object pattern) {
     String result = "";
     Object[] param = { pattern };
     String methodName = "patternToString";
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(methodName, List.class);
     result = (String) method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + methodName, e);
     }
     }
     return result;
     }

     /**
      * Same lookup as patternToString but casts the result to Boolean; false on any failure.
      */
     public boolean checkPattern(Object pattern) {
     boolean result = false;
     Object[] param = { pattern };
     String methodName = "checkPattern";
     if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
     try {
     Method method = sLockPatternUtilsClass.getDeclaredMethod(methodName, List.class);
     result = (Boolean) method.invoke(mLockPatternUtils, param);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "invokeMethod fail:" + methodName, e);
     }
     }
     return result;
     }

     /**
      * Reads only from sMethodMap. If the method returns something other than Integer, the cast
      * throws before the assignment, so result stays 0.
      */
     private static int getInt(String methodName) {
     Method method = sMethodMap.get(methodName);
     int result = 0;
     if (method != null && mLockPatternUtils != null) {
     try {
     result = (Integer) method.invoke(mLockPatternUtils);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "getInt fail:" + methodName, e);
     }
     }
     return result;
     }

     /**
      * A method returning int boxes to Integer, so the Long cast fails and 0 is returned; only
      * long-returning methods give real values.
      */
     private static long getLong(String methodName) {
     Method method = sMethodMap.get(methodName);
     long result = 0;
     if (method != null && mLockPatternUtils != null) {
     try {
     result = (Long) method.invoke(mLockPatternUtils);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "getInt fail:" + methodName, e);
     }
     }
     return result;
     }

     /**
      * False covers a missing instance, a name absent from METHOD_NAME, and any invoke or cast
      * failure.
      */
     private static boolean getBoolean(String methodName) {
     Method method = sMethodMap.get(methodName);
     boolean result = false;
     if (method != null && mLockPatternUtils != null) {
     try {
     result = (Boolean) method.invoke(mLockPatternUtils);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "getBoolean fail:" + methodName, e);
     }
     }
     return result;
     }

     /**
      * The only instance-level getter; "" on failure, but null passes through if the invoked
      * method itself returns null.
      */
     private String getString(String methodName) {
     Method method = sMethodMap.get(methodName);
     String result = "";
     if (method != null && mLockPatternUtils != null) {
     try {
     result = (String) method.invoke(mLockPatternUtils);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "getString fail:" + methodName, e);
     }
     }
     return result;
     }

     /**
      * Returns the raw result without a cast; callers must check its type, because failure yields
      * "" rather than null.
      */
     private static Object getObject(String methodName) {
     Method method = sMethodMap.get(methodName);
     Object result = "";
     if (method != null && mLockPatternUtils != null) {
     try {
     result = method.invoke(mLockPatternUtils);
     } catch (Exception e) {
     MyLog.e(LOG_PREFIX, "getObject fail:" + methodName, e);
     }
     }
     return result;
     }
    //getIntField reads an int constant of LockPatternUtils
    private static int getIntField(String fieldName) {
        // Loads the class here because these readers run during static initialization, before any
        // constructor has called loadClass.
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        int value = 0;
        try {
            Field field = sLockPatternUtilsMap.get(fieldName);
            // Field.get ignores its argument for a static field. A name missing from the map
            // leaves field null, and the resulting NullPointerException is caught, so 0 is
            // returned.
            value = (Integer) field.get(value);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(LOG_PREFIX, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }
    //getLongField reads a long constant of LockPatternUtils
    private static long getLongField(String fieldName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        long value = 0;
        try {
            Field field = sLockPatternUtilsMap.get(fieldName);
            // Same fallbacks as the int reader; a field that holds an int fails the Long cast and
            // gives 0.
            value = (Long) field.get(value);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(LOG_PREFIX, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }
    //getSringField reads a String constant of LockPatternUtils
    private static String getSringField(String fieldName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        String value = "";
        try {
            Field field = sLockPatternUtilsMap.get(fieldName);
            // The argument is ignored for a static field; any failure keeps "".
            value =  (String) field.get(value);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(LOG_PREFIX, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }

    /**
     * getDeclaredMethod finds only no-arg methods declared directly on LockPatternUtils, not
     * inherited ones, and resolves them anew on each call. Errors, including exceptions thrown by
     * the target, are logged and dropped.
     */
    public static void invokeMethod(String methodName){
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(methodName);
                method.invoke(mLockPatternUtils);
            } catch (Exception e) {
                MyLog.e(LOG_PREFIX, "invokeMethod fail:" + methodName, e);
            }
        }
    }

}
