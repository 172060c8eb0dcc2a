/*
 * Static helpers that answer phone-capability and wording questions from customization values,
 * read through PhoneWrapCustomizationManager and PhoneWrapCustomizationReader.
 * FEATURE_THIS_IS_WORLD_PHONE and builtRilCapabilities are fixed once at class load, and every
 * other method re-reads its value on each call.
 */
package com.htc.lockscreenlite.util;

import com.htc.lockscreenlite.debug.MyLog;

public class PhoneUtils {
    private static final String LOG_PREFIX = "PhoneUtil";

    public static final String SLOT_1_USER_TEXT_KEY = "slot_1_user_text";
    public static final String SLOT_2_USER_TEXT_KEY = "slot_2_user_text";

    public static final int BUILT_RIL_MAIN_FLAG_QMI = 0x02;

    /**
     * This is false, because isWphoneByHtcTelephonyCapability returns
     * PhoneWrapCustomizationManager.isWorldPhone, which returns false; the isDbg argument is
     * ignored.
     */
    public static final boolean FEATURE_THIS_IS_WORLD_PHONE = isWphoneByHtcTelephonyCapability(true);
    /**
     * Read once from the RIL reader; the value is 0 if the reader or the key is missing.
     */
    static int builtRilCapabilities = PhoneWrapCustomizationReader.readInteger(
            PhoneWrapCustomizationManager.getRilReader(), "support_ril_type", 0);

    public static boolean isWphoneByHtcTelephonyCapability(boolean isDbg) {
        MyLog.d(LOG_PREFIX, "isWphoneByHtcTelephonyCapability:"
                + PhoneWrapCustomizationManager.isWorldPhone());
        return PhoneWrapCustomizationManager.isWorldPhone();
    }

    public static int getRadioType() {
        return PhoneWrapCustomizationReader.readInteger(
                PhoneWrapCustomizationManager.getSystemReader(), "radio_type",
                PhoneWrapCustomizationManager.RadioType.UMTS);
    }

    /**
     * Unlike PhoneWrapCustomizationManager.isWorldPhone, this reads radio_type (default UMTS) and
     * is true only for WORLDPHONE_GSM or WORLDPHONE_LTE_BOUND_CDMA.
     */
    public static boolean isWorldPhone() {
        return getRadioType() == PhoneWrapCustomizationManager.RadioType.WORLDPHONE_GSM
                || getRadioType() == PhoneWrapCustomizationManager.RadioType.WORLDPHONE_LTE_BOUND_CDMA;
    }

    public static boolean isSupportMultiphone() {
        return MyProjectSettings.isSupportMultiPhone();
    }

    public static boolean isCapabilitiesEnabled() {
        // Tests bit 0x02 of the cached value: 3 gives 3 & 2 = 2, so true, while 1 gives 0, so
        // false.
        return (builtRilCapabilities & BUILT_RIL_MAIN_FLAG_QMI) == BUILT_RIL_MAIN_FLAG_QMI;
    }

    /**
     * True for four SKU IDs, with getSkuId read again for each comparison; the two SKU checks
     * below follow the same pattern with two IDs and one.
     */
    public static boolean CT_WORDING_CONFIG() {
        if ((PhoneWrapCustomizationManager.getSkuId() == PhoneWrapCustomizationManager.SkuID.HTCCN_CHS_CT)
                || (PhoneWrapCustomizationManager.getSkuId() == PhoneWrapCustomizationManager.SkuID.APTG_TW)
                || (PhoneWrapCustomizationManager.getSkuId() == PhoneWrapCustomizationManager.SkuID.HTCCN_CHS_CT_LAB)
                || (PhoneWrapCustomizationManager.getSkuId() == PhoneWrapCustomizationManager.SkuID.HTCCN_CHS_LAB)) {
            return true;
        } else
            return false;
    }

    /** check the sku is Asia CHS sku **/
    public static boolean isAsiaCHSOpenChannel() {
        if ((PhoneWrapCustomizationManager.getSkuId() == PhoneWrapCustomizationManager.SkuID.HTCCN_CHS)
                || (PhoneWrapCustomizationManager.getSkuId() == PhoneWrapCustomizationManager.SkuID.HTCCN_CHS_LAB)) {
            return true;
        } else {
            return false;
        }
    }

    /** @return true when current SW should have call related features enabled. **/
    public static boolean isPhoneFeatureEnabled() {
        // Returns true unconditionally, without reading any configuration.
        return true;
    }

    public static boolean KDDI_WORDING_CONFIG() {
        if ((PhoneWrapCustomizationManager.getSkuId() == PhoneWrapCustomizationManager.SkuID.KDDI_JP)) {
            return true;
        } else
            return false;
    }

}
