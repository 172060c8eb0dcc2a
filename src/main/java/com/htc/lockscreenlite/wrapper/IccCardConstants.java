package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyProjectSettings;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Exposes telephony IccCardConstants string values, read by reflection when this class
 * initializes. A value that cannot be read becomes the empty string, never null.
 */
public class IccCardConstants {
    private static String LOG_PREFIX = "IccCardConstants";
    private static Object mIccCardConstants;
    public static final String ICC_CARD_CONSTANT_CLASS = "com.android.internal.telephony.IccCardConstants";

    public enum State {
        UNKNOWN,
        ABSENT,           /* SIM card not present */

        PIN_REQUIRED,     /* PIN required to access SIM card */
        PUK_REQUIRED,     /* PUK required to access SIM card */
        NETWORK_LOCKED,   /* Attached to network, requires personalization key */

        READY,             /* Radio is on and SIM records are loaded */

        CARD_IO_ERROR,      /* SIM is enabled but not successfully read */

        SIM_NETWORK_SUBSET_LOCKED,
        SIM_CORPORATE_LOCKED,
        SIM_SERVICE_PROVIDER_LOCKED,
        SIM_SIM_LOCKED,
        RUIM_NETWORK1_LOCKED,
        RUIM_NETWORK2_LOCKED,
        RUIM_HRPD_LOCKED,
        RUIM_CORPORATE_LOCKED,
        RUIM_SERVICE_PROVIDER_LOCKED,
        RUIM_RUIM_LOCKED,

        /** Ril error state for ruim NV not loaded*/
        NOT_READY,

        /** Ril error state for ruim invalid*/
        INVALID,

        /** simlock permanently disabled*/
        PERM_DISABLED,

        ICC_FAIL,
        IMEI_LOCKED,        //imei locked
        ICC_EXPIRED,        //SIM UIM Expired

        /** puk locked permanently */
        PUK_PERM_BLOCKED;

        /**
         * PIN_REQUIRED always counts as PIN locked. PUK_REQUIRED counts only while the project
         * settings leave PUK enabled.
         */
        public boolean isPinLocked() {
            return ((this == PIN_REQUIRED) ||
                    ((this == PUK_REQUIRED) && !MyProjectSettings.isPukDisabled()));
        }
    }

    /**
     * The map and the name list must stay declared above the constants below. Static initializers
     * run in textual order, and if these were still null, every lookup would fail and every
     * constant would be empty.
     */
    private static HashMap<String, Field> sIccCardConstantsFieldMap = new HashMap<String, Field>();
    /**
     * Only names listed here can be resolved. A constant whose name is not listed reads as empty.
     */
    private static String[] ICCCARDCONSTANTS_FIELD_NAME = new String[] {
            "INTENT_KEY_ICC_STATE", "INTENT_VALUE_ICC_ABSENT",
            "INTENT_KEY_LOCKED_REASON",
            "INTENT_VALUE_ABSENT_ON_PERM_DISABLED",
            "INTENT_VALUE_ICC_READY",
            "INTENT_VALUE_ICC_LOCKED",
            "INTENT_VALUE_LOCKED_ON_PIN",
            "INTENT_VALUE_LOCKED_ON_PUK",
            "INTENT_VALUE_LOCKED_NETWORK",
            "INTENT_VALUE_LOCKED_NETWORK",
            "INTENT_VALUE_ICC_LOADED",
            "INTENT_VALUE_ICC_IMSI",
            "INTENT_VALUE_ICC_NOT_READY",
            "INTENT_VALUE_ICC_HOT_SWAP_ABSENT",
            "INTENT_VALUE_PERM_BLOCKED",
            };

    /**
     * Each constant is resolved during class initialization, so the telephony class is loaded the
     * first time this class is touched.
     */
    public static final String INTENT_KEY_ICC_STATE = getIccCardConstantsValue("INTENT_KEY_ICC_STATE");

    /**
     * <p>ABSENT means SIM card is missing.
     */
    public static final String INTENT_VALUE_ICC_ABSENT = getIccCardConstantsValue("INTENT_VALUE_ICC_ABSENT");
    /**
     * Extra for LOCKED intent.
     */
    public static final String INTENT_KEY_LOCKED_REASON = getIccCardConstantsValue("INTENT_KEY_LOCKED_REASON");
    public static final String INTENT_VALUE_ABSENT_ON_PERM_DISABLED =
            getIccCardConstantsValue("INTENT_VALUE_ABSENT_ON_PERM_DISABLED");
    public static final String INTENT_VALUE_ICC_READY = getIccCardConstantsValue("INTENT_VALUE_ICC_READY");
    public static final String INTENT_VALUE_ICC_LOCKED = getIccCardConstantsValue("INTENT_VALUE_ICC_LOCKED");
    /**
     * Extra for LOCKED intent indicating to show the PIN UI.
     */
    public static final String INTENT_VALUE_LOCKED_ON_PIN = getIccCardConstantsValue("INTENT_VALUE_LOCKED_ON_PIN");
    /**
     * Extra for LOCKED intent indicating to show the PUK UI.
     */
    public static final String INTENT_VALUE_LOCKED_ON_PUK = getIccCardConstantsValue("INTENT_VALUE_LOCKED_ON_PUK");
    /**
     * Extra for LOCKED intent indicating SIM/USIM network locked reason.
     */
    public static final String INTENT_VALUE_LOCKED_NETWORK = getIccCardConstantsValue("INTENT_VALUE_LOCKED_NETWORK");
    /**
     * ICC records are loaded.
     */
    public static final String INTENT_VALUE_ICC_LOADED = getIccCardConstantsValue("INTENT_VALUE_ICC_LOADED");
    public static final String INTENT_VALUE_ICC_IMSI = getIccCardConstantsValue("INTENT_VALUE_ICC_IMSI");
    public static final String INTENT_VALUE_ICC_NOT_READY = getIccCardConstantsValue("INTENT_VALUE_ICC_NOT_READY");
    public static final String INTENT_VALUE_ICC_HOT_SWAP_ABSENT = getIccCardConstantsValue("INTENT_VALUE_ICC_HOT_SWAP_ABSENT");
    public static final String INTENT_VALUE_PERM_BLOCKED = getIccCardConstantsValue("INTENT_VALUE_PERM_BLOCKED");

    /*
     * Load class method
     * */
    private static void loadClass() {
        try {
            ClassLoader classLoader = IccCardConstants.class.getClassLoader();
            // mIccCardConstants is set only if loading succeeds. On failure it stays null, and the
            // next value lookup tries to load again.
            mIccCardConstants = classLoader.loadClass(ICC_CARD_CONSTANT_CLASS);
            MyLog.i(LOG_PREFIX, "mIccCardConstants" + mIccCardConstants);
            if (mIccCardConstants != null) {
                Field field = null;
                for (int i = 0; i < ICCCARDCONSTANTS_FIELD_NAME.length; i++) {
                    // getField throws rather than returning null when a name is missing, which
                    // ends the loop. Names after it stay unmapped and read as empty.
                    field = ((Class<?>)mIccCardConstants).getField(ICCCARDCONSTANTS_FIELD_NAME[i]);
                    if (field != null) {
                        sIccCardConstantsFieldMap.put(ICCCARDCONSTANTS_FIELD_NAME[i], field);
                    } else {
                        MyLog.w(LOG_PREFIX, "loadClass field can't find:" + ICCCARDCONSTANTS_FIELD_NAME[i]);
                    }
                }
            } else {
                MyLog.w(LOG_PREFIX, "loadClass class can't find:" + ICC_CARD_CONSTANT_CLASS);
            }
        } catch (Exception exception) {
            MyLog.w(LOG_PREFIX, "loadClass fail", exception);
        }
    }

    private static String getIccCardConstantsValue(final String fieldName) {
        if (mIccCardConstants == null) {
            loadClass();
        }
        String value = "";
        try {
            Field field = sIccCardConstantsFieldMap.get(fieldName);
            // The fields are static, so the argument to get is ignored. A name absent from the map
            // gives a null field, and the resulting exception is caught, leaving the empty
            // default.
            value = (String)field.get(value);
        } catch (Exception exception) {
            MyLog.e(LOG_PREFIX, "IccCardConstants doesn't have this field:" + fieldName + ",Exception", exception);
        }
        return value;
    }

    /*
     * This API only can show network locked UI on lockscreen.
     * If need show the UI on pin unlock page, need to add the state.
     * */
    public static boolean isShowNetworkLockedUIonLockscreen(final IccCardConstants.State simstate) {
        return simstate == State.NETWORK_LOCKED && MyProjectSettings.isShowNetworkLock();
    }

}
