/*
 * Wraps one shared customization manager to fetch named readers and turn their values into region,
 * radio-type and SKU answers. Every value goes through getCustomizationReader and then
 * PhoneWrapCustomizationReader, which returns the given default when no reader comes back. An
 * unconfigured device therefore reads as region Global, radio type UMTS and SKU HTC_GENERIC. Each
 * is*Sku method calls getSkuId again for every comparison instead of caching the value. The nested
 * classes hold the integer codes these values are compared against, plus the key names they are
 * stored under.
 */
package com.htc.lockscreenlite.util;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

public class PhoneWrapCustomizationManager {
    /**
     * Created during class initialization and shared by every reader request. It must stay
     * declared above isChina, whose initializer already calls through it.
     */
    private static HtcWrapCustomizationManager mManager = new HtcWrapCustomizationManager();

    /**
     * These names are public and not final, and each get*Reader reads its field at call time, so
     * reassigning a field changes which reader is requested.
     */
    public static String READER_NAME_SYSTEM = "system";
    public static String READER_NAME_PHONE = "phone";
    public static String READER_NAME_TELEPHONY = "Android_Telephony";
    public static String READER_NAME_MESSAGE = "Message";
    public static String READER_NAME_RIL = "Android_Ril";

    /**
     * Evaluated once at class load, when getRegion first runs, by comparing against RegionId.China
     * (3). It is not refreshed if the region value changes later.
     */
    public static boolean isChina = (getRegion() == RegionId.China);

    public static HtcWrapCustomizationReader getCustomizationReader(String readerName, int flag) {
        // The third argument is always false and the flag is passed through unchanged. Every value
        // read here goes through PhoneWrapCustomizationReader, which falls back to the default
        // when this result is null.
        return mManager.getCustomizationReader(readerName, flag, false);
    }

    public static String readCID() {
        return mManager.readCID();
    }

    /**
     * Each get*Reader asks for its reader by name with flag 1 on every call, and this class keeps
     * no reader.
     */
    public static HtcWrapCustomizationReader getSystemReader() {
        return getCustomizationReader(READER_NAME_SYSTEM, 1);
    }

    public static HtcWrapCustomizationReader getPhoneReader() {
        return getCustomizationReader(READER_NAME_PHONE, 1);
    }

    public static HtcWrapCustomizationReader getTelephonyReader() {
        return getCustomizationReader(READER_NAME_TELEPHONY, 1);
    }

    public static HtcWrapCustomizationReader getMessageReader() {
        return getCustomizationReader(READER_NAME_MESSAGE, 1);
    }

    /**
     * PhoneUtils uses this reader to read support_ril_type at its own class load.
     */
    public static HtcWrapCustomizationReader getRilReader() {
        return getCustomizationReader(READER_NAME_RIL, 1);
    }

    public static int getSkuId() {
        // Uses the literal "sku_id", which is the same text as SkuID.KEY. With no reader or no
        // entry the result is HTC_GENERIC (0), so isGenericSku returns true.
        return PhoneWrapCustomizationReader.readInteger(getSystemReader(), "sku_id", SkuID.HTC_GENERIC);
    }

    public static boolean isAptgtwSku() {
        return getSkuId() == SkuID.APTG_TW;
    }

    public static boolean isCTSku() {
        return getSkuId() == SkuID.HTCCN_CHS_CT;
    }

    public static boolean isCMCCSku() {
        return getSkuId() == SkuID.HTCCN_CHS_CMCC;
    }

    public static boolean isCUSku() {
        return getSkuId() == SkuID.HTCCN_CHS_CU;
    }

    public static boolean isGenericSku() {
        return getSkuId() == SkuID.HTC_GENERIC;
    }

    public static boolean isKDDISku() {
        return getSkuId() == SkuID.KDDI_JP;
    }

    /**
     * Calls getSkuId up to three times and is true for ID 98, 85 or 10.
     */
    public static boolean isSprintGroupSku() {
        return getSkuId() == SkuID.SPRINT_WWE_VM ||getSkuId() == SkuID.SPRINT_WWE_BOOST ||
                getSkuId() == SkuID.SPRINT_WWE;
    }

    public static boolean isVerizonSku() {
        return getSkuId() == SkuID.VERIZON_WWE;
    }
    public static boolean isSprintSku() {
        return getSkuId() == SkuID.SPRINT_WWE;
    }

    public static boolean isVMSku() {
        return getSkuId() == SkuID.SPRINT_WWE_VM;
    }

    public static boolean isACGSku() {
        return getSkuId() == SkuID.UTSTARCOM_WWE_GENERIC;
    }

    /**
     * Tests the same constant as isACGSku, so the two give the same answer for the same SKU value.
     */
    public static boolean isUtStartComGenericSku() {
        return getSkuId() == SkuID.UTSTARCOM_WWE_GENERIC;
    }

    public static boolean isCellSouthSku() {
        return getSkuId() == SkuID.CELLSOUTH_WWE;
    }

    public static boolean isBMSku() {
        return getSkuId() == SkuID.BELL_MOBILITY_WWE;
    }

    public static boolean isH3GSku() {
        // True for either of two IDs, 41 or 40.
        return getSkuId() == SkuID.H3G_UK || getSkuId() == SkuID.H3G_AT;
    }

    public static boolean isCKTSku() {
        return getSkuId() == SkuID.CRICKET_US;
    }

    public static boolean isMPCSSku() {
        return getSkuId() == SkuID.METROPCS_US;
    }

    public static boolean isATTSku() {
        return getSkuId() == SkuID.CINGULAR_USA;
    }

    /**
     * Tests the same constant as isATTSku.
     */
    public static boolean isCingularUSASku() {
        return getSkuId() == SkuID.CINGULAR_USA;
    }

    public static boolean isTmousSku() {
        return getSkuId() == SkuID.TMOUS;
    }

    public static boolean isTelusSku() {
        return getSkuId() == SkuID.TELUS_WWE;
    }

    public static boolean isRogerSku() {
        return getSkuId() == SkuID.ROGERS_WWE;
    }

    public static boolean isBoostSku() {
        return getSkuId() == SkuID.SPRINT_WWE_BOOST;
    }

    public static boolean isOpenMobileSku() {
        return getSkuId() == SkuID.OPENMOBILE_US;
    }

    public static boolean isTelstraSku() {
        return getSkuId() == SkuID.TELSTRA_WWE;
    }

    public static boolean isBrightStarTelcelSPASku() {
        return getSkuId() == SkuID.BRIGHTSTAR_TELCEL_SPA;
    }

    public static boolean isGlobaliveSku() {
        return getSkuId() == SkuID.GLOBALIVE_WWE;
    }

    /**
     * check the sku is CHS sku
     **/
    public static boolean isCHSSku() {
        // Matches only ID 25; related IDs such as 26 or 27 give false here.
        return getSkuId() == SkuID.HTCCN_CHS;
    }

    public static boolean isOrangeUkSku() {
        return getSkuId() == SkuID.ORANGE_UK;
    }

    public static boolean isOrangeFrSku() {
        return getSkuId() == SkuID.ORANGE_FR;
    }

    public static boolean isOrangeSku() {
        // Covers five IDs: 48 and 50 through the two helpers above, plus 46, 47 and 49 compared
        // directly.
        return isOrangeFrSku() || isOrangeUkSku() || getSkuId() == SkuID.ORANGE_CH_GENERIC
                || getSkuId() == SkuID.ORANGE_ES || getSkuId() == SkuID.ORANGE_PL;
    }

    public static boolean isVodafoneFraSku() {
        return getSkuId() == SkuID.VODAFONE_FRA_FR;
    }

    public static boolean isAsiaIndiaSku() {
        return getSkuId() == SkuID.HTC_ASIA_INDIA;
    }

    public static boolean isNELLabSku() {
        // Reads the boolean for_nel entry from the system reader instead of comparing the SKU, and
        // is false when the entry is missing.
        return PhoneWrapCustomizationReader.readBoolean(getSystemReader(), "for_nel", false);
    }
    /**
     * Check if current sku is Asia sku ( total 6 sku )
     **/
    public static boolean isAsiaSku() {
        // The six IDs are 70, 73, 33, 32, 35 and 34. Any other value, including the default 0,
        // gives false.
        return getSkuId() == SkuID.HTC_ASIA_HK_CHT || getSkuId() == SkuID.HTC_ASIA_TW
                || getSkuId() == SkuID.HTC_ASIA_INDIA || getSkuId() == SkuID.HTC_ASIA_AUS
                || getSkuId() == SkuID.HTC_ASIA_WWE || getSkuId() == SkuID.HTC_ASIA_SEA_WWE;

    }

    public static boolean isTmoDeSku() {
        return getSkuId() == SkuID.TMO_DE;
    }

    public static boolean isTmoNlSku() {
        return getSkuId() == SkuID.TMO_NL;
    }

    public static boolean isTmoPlSku() {
        return getSkuId() == SkuID.TMO_PL;
    }

    public static boolean isHtcEurope() {
        return getSkuId() == SkuID.HTC_EUROPE;
    }

    public static int getRadioType() {
        // RadioType.KEY is the same "radio_type" key that PhoneUtils.getRadioType reads, and both
        // default to UMTS (1).
        return PhoneWrapCustomizationReader.readInteger(getSystemReader(), RadioType.KEY, RadioType.UMTS);
    }

    public static boolean isWorldPhone() {
        // Returns false whatever the radio type, unlike PhoneUtils.isWorldPhone, which checks
        // radio_type for 10 or 8.
        return false;
    }

    public static boolean isWorldPhoneLteOnCdma() {
        // Also returns false without reading any configuration.
        return false;
    }

    public static boolean isCdmaLtePhone() {
        // True only for radio type 5.
        return getRadioType() == RadioType.CDMA_LTE;
    }

    /**
     * True for radio types 5, 4, 8 and 9. For example, 8 makes this true while isCdmaLtePhone
     * stays false, since that method accepts only 5.
     */
    public static boolean isLtePhone() {
        return (getRadioType() == RadioType.CDMA_LTE) || (getRadioType() == RadioType.UMTS_LTE)
                || (getRadioType() == RadioType.WORLDPHONE_LTE_BOUND_CDMA)
                || (getRadioType() == RadioType.TDSCDMA_TDLTE);
    }

    public static int getRegion() {
        // With no reader or no region entry the result is Global (0), so isChina is false.
        return PhoneWrapCustomizationReader.readInteger(getSystemReader(), RegionId.KEY, RegionId.Global);
    }

    /**
     * Codes 0 to 12 that the value from getRegion is compared with; KEY names the entry getRegion
     * reads.
     */
    public static class RegionId {
        public final static String KEY = "region";

        public final static int Global = 0;
        public final static int North_America = 1;
        public final static int South_America = 2;
        public final static int China = 3;
        public final static int Japan = 4;
        public final static int Asia = 5;
        public final static int Europe = 6;
        public final static int Arabic = 7;
        public final static int HK = 8;
        public final static int TW = 9;
        public final static int MMR = 10;
        public final static int Pacific = 11;
        public final static int Middle_East = 12;
    }

    /**
     * Alias of RegionId.China (3).
     */
    public static final int SYSTEM_REGION_CHINA = RegionId.China;

    /**
     * Codes 1 to 10 for the radio_type entry.
     */
    public static class RadioType {
        public final static String KEY = "radio_type";

        /**
         * Both getRadioType methods fall back to this value when nothing is configured.
         */
        public final static int UMTS = 1;
        public final static int CDMA = 2;
        public final static int TDSCDMA = 3;
        public final static int UMTS_LTE = 4;
        public final static int CDMA_LTE = 5;
        public final static int GSM_GSM = 6;
        public final static int GSM_CDMA = 7;
        public final static int WORLDPHONE_LTE_BOUND_CDMA = 8;
        public final static int TDSCDMA_TDLTE = 9;
        public final static int WORLDPHONE_GSM = 10;
    }

    /**
     * SKU codes 0 to 98 that the result of getSkuId is compared with. Code 20 has no constant, so
     * a device reporting 20 matches none of them.
     */
    public static class SkuID {
        public static final String KEY = "sku_id";

        /**
         * This is also the fallback of getSkuId, so it matches whenever no SKU is configured.
         */
        public static final int HTC_GENERIC = 0;
        public static final int GLOBALIVE_WWE = 1;
        public static final int HTC_ISR = 2;
        public static final int HTC_WWE_FOR_US_BRIGHTPOINT = 3;
        public static final int HTC_WWE_MMR = 4;
        public static final int BELL_MOBILITY_WWE = 5;
        public static final int BRIGHTSTARUS_WWE = 6;
        public static final int CINGULAR_USA = 7;
        public static final int CRICKET_US = 8;
        public static final int ROGERS_WWE = 9;
        public static final int SPRINT_WWE = 10;
        public static final int TMOUS = 11;
        public static final int UTSTARCOM_WWE_GENERIC = 12;
        public static final int VERIZON_WWE = 13;
        public static final int BRIGHTSTAR_AMX_SPA = 14;
        public static final int BRIGHTSTAR_SPA = 15;
        public static final int BRIGHTSTAR_TELCEL_SPA = 16;
        public static final int BRIGHTSTAR_TELEFONICA = 17;
        public static final int HTC_LA_AMX_SPA = 18;
        public static final int HTC_LA_ENTEL_SPA = 19;
        public static final int HTC_LA_ESN_TELCEL = 21;
        public static final int HTC_LA_IUSACELL_MX_SPA = 22;
        public static final int HTC_LA_SPA = 23;
        public static final int HTC_LA_TELEFONICA_SPA = 24;
        public static final int HTCCN_CHS = 25;
        public static final int HTCCN_CHS_CMCC = 26;
        public static final int HTCCN_CHS_CT = 27;
        public static final int HTCCN_CHS_CT_LAB = 28;
        public static final int HTCCN_CHS_CU = 29;
        public static final int HTCCN_CHS_LAB = 30;
        public static final int KDDI_JP = 31;
        public static final int HTC_ASIA_AUS = 32;
        public static final int HTC_ASIA_INDIA = 33;
        public static final int HTC_ASIA_SEA_WWE = 34;
        public static final int HTC_ASIA_WWE = 35;
        public static final int OPTUS_AU = 36;
        public static final int TELSTRA_WWE = 37;
        public static final int TELUS_WWE = 38;
        public static final int BOUYGUES_FR = 39;
        public static final int H3G_AT = 40;
        public static final int H3G_UK = 41;
        public static final int HTC_EUROPE = 42;
        public static final int HTC_RUS = 43;
        public static final int O2_DE = 44;
        public static final int O2_UK = 45;
        public static final int ORANGE_CH_GENERIC = 46;
        public static final int ORANGE_ES = 47;
        public static final int ORANGE_FR = 48;
        public static final int ORANGE_PL = 49;
        public static final int ORANGE_UK = 50;
        public static final int TELECOM_NZ_WWE = 51;
        public static final int TIM_IT_TELECOM_ITALIAN = 52;
        public static final int TMO_AT = 53;
        public static final int TMO_AT_TELERING = 54;
        public static final int TMO_CZ = 55;
        public static final int TMO_DE = 56;
        public static final int TMO_NL = 57;
        public static final int TMO_PL = 58;
        public static final int TMO_UK = 59;
        public static final int VODA_HUTCH_AU = 60;
        public static final int VODAFONE_AT = 61;
        public static final int VODAFONE_CH_GER = 62;
        public static final int VODAFONE_FRA_FR = 63;
        public static final int VODAFONE_GER_DE = 64;
        public static final int VODAFONE_NL = 65;
        public static final int VODAFONE_PTG = 66;
        public static final int VODAFONE_SPA_ES = 67;
        public static final int VODAFONE_UK = 68;
        public static final int HTC_ARABIC = 69;
        public static final int HTC_ASIA_HK_CHT = 70;
        public static final int CHUNGHWA_TELECOM = 71;
        public static final int FET_TW = 72;
        public static final int HTC_ASIA_TW = 73;
        public static final int TWM_TW = 74;
        public static final int APTG_TW = 75;
        public static final int H3G_ITA = 76;
        public static final int H3G_SWE = 77;
        public static final int HTC_WWE_MMR_UT = 78;
        public static final int KDDI_ODM_JP = 79;
        public static final int KT_KR = 80;
        public static final int METROPCS_US = 81;
        public static final int OPENMOBILE_US = 82;
        public static final int ORANGE_ES_CAT_CATALONIAN = 83;
        public static final int ORANGE_FR_B2B_TLS = 84;
        public static final int SPRINT_WWE_BOOST = 85;
        public static final int TMO_GR = 86;
        public static final int US_CELLULAR_WWE = 87;
        public static final int VIRGIN_MOBILE = 88;
        public static final int VODAFONE_AU = 89;
        public static final int VODAFONE_GR = 90;
        public static final int VODAFONE_ITA_IT = 91;
        public static final int VODAFONE_UK_NFC = 92;
        public static final int VODAFONE_ZA_WWE_VODACOM = 93;
        public static final int CELLSOUTH_WWE = 94;
        public static final int ENTERPRISE_CHT_TW = 95;
        public static final int TSMC_TW = 96;
        public static final int TELEFONICA = 97;
        public static final int SPRINT_WWE_VM = 98;
    }
}
