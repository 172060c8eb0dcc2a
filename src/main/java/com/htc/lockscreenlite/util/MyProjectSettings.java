/*
 * Reads device customization values once, on first use, and answers the lock screen's feature and
 * carrier questions from them. onInit copies several values from customization categories into
 * static fields and is guarded by S_INIT: the SKU id, the wifi-only and 3LM flags, the SIM and PUK
 * keyguard flags, the easy access and quick call defaults, and a performance level. Every getter
 * that depends on those fields calls onInit first. Other checks go straight to system properties,
 * the package manager or reflection wrappers each time. The performance level decides the widget
 * page limit, music progress and the low-end flag.
 */
package com.htc.lockscreenlite.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.wrapper.MyKeyguardUtilsReflection;
import com.htc.lockscreenlite.wrapper.ProjectSettingsReflection;
import com.htc.lockscreenlite.wrapper.SystemPropertiesReflection;

public class MyProjectSettings {
	private final static String PREFIX = "MyProjectSettings";
	
    // SKU id definitions
    private static final int SKU_ID_HTC_GENERIC = 0;
    private static final int SKU_ID_CINGULAR_USA = 7;
    private static final int SKU_ID_TMOUS = 11;
    private static final int SKU_ID_VERIZON_WWE = 13;
    private static final int SKU_ID_CN_CHS = 25;
    private static final int SKU_ID_CT     = 27;
    private static final int SKU_ID_CT_LAB = 28;
    private static final int SKU_ID_CN_CU = 29;
    private static final int SKU_ID_CN_CMCC = 26;
    private static final int SKU_ID_KDDI_JP = 31;
    private static final int SKU_ID_TELSTRA_WWE = 37;
    
    private static final String PROP_KEY_PHONE_FUNCTION = "ro.phone.function";
    public static final boolean USE_IDLESCREEN = true;
	
    public static final String GOOGLE_FONT_DROIDSANS_NAME = "/system/fonts/DroidSans-Bold.ttf";
    public static final String HTC_FONT_LTP_NAME = "/system/fonts/HelveticaNeueLTPro35Th.ttf";
    public static final String HTC_FONT_OTS_NAME = "/system/fonts/HelveticaNeueOTS.ttf";
    public static final String GOOGLE_FONT_CLOCKOPIA_NAME = "/system/fonts/Clockopia.ttf";
    
    private static final String CATEGORY_SYSTEM = "System";
    private static final String CATEGORY_SETTINGS = "Settings";
    private static final String CATEGORY_EASYACCESSSERVICE = "EasyAccessService";
    private static final String KEY_WIFI_ONLY = "wifi_only";
    private static final String KEY_SUPPORT_3LM = "support_3lm";
    private static final String KEY_SKU_ID = "sku_id";
    private static final String KEY_HTC_EASYACCESS_ACTION = "HTC_EASY_ACCESS_ACTION";
	private static final String KEY_HTC_QUICK_CALL_ACTION = "HTC_QUICK_CALL_ACTION";

	
	public static String READER_NAME_TELEPHONY = "Android_Telephony";
	// reader system
    private static boolean S_INIT = false;
    private static boolean S_IsWifiOnly = false;
    private static boolean S_Support_3LM = false;
    /**
     * Stays at the generic id until onInit reads the System category, so every SKU comparison
     * below returns false when that category is missing.
     */
    private static int S_SKU_ID = SKU_ID_HTC_GENERIC;    
    
    private static final String CATEGORY_ANDROID_CORE_FRAMEWORK = "Android_Core_Framework";
    private static final String KEY_LOCK_NOW_WHEN_SIM_ABSENT = "keyguard_locknow_when_sim_absent";
    private static final String KEY_STUCK_NETWORK_LOCK = "keyguard_stuck_network_lock";
    private static final String KEY_KEYGUARD_NO_PUK_SCREEN = "keyguard_no_puk_screen";
    
    /**
     * Passed verbatim to the customization manager as the category name, so it must match the
     * stored category exactly as spelled.
     */
    private static final String CATEGORY_HTCLOCKSCREEN = "HtcLoccksreen";
    private static final String KEY_DEVICE_PERFORMANCE_LEVEL = "device_performance_level";
    /**
     * The default of 80 is the threshold used below: 80 or less counts as a normal device,
     * anything above it as low end.
     */
    private static int S_DEVICE_PERFORMANCE_LEVEL = 80;
    
    private static boolean S_IS_LOCK_NOW_WHEN_SIM_ABSENT = false;
    private static boolean S_KEYGUARD_NO_PUK_SCREEN = false;
    
    private static boolean S_IS_STUCK_NETWORK_LOCKED = false;
    private static boolean S_EASYACCESS_DEFAULT_VALUE = false;
    private static boolean S_QUICKCALL_DEFAULT_VALUE = false;
    
    /**
     * S_INIT is set only after every category has been read, so if a read throws, the flag stays
     * false and the next getter retries the whole load.
     */
    private static void onInit(){
    	if (!S_INIT) {
    		
    		HtcWrapCustomizationManager manager = new HtcWrapCustomizationManager();
    		
        	// get category of system
    		HtcWrapCustomizationReader reader = null;
    		if (manager != null) {
    			reader = manager.getCustomizationReader(CATEGORY_SYSTEM, 1, false);
    		}
    		if (reader != null) {
    			S_SKU_ID = reader.readInteger(KEY_SKU_ID, SKU_ID_HTC_GENERIC);
    			S_IsWifiOnly = reader.readBoolean(KEY_WIFI_ONLY, false);
    			S_Support_3LM = reader.readBoolean(KEY_SUPPORT_3LM, false);
    			MyLog.i(PREFIX, "onInit - S_SKU_ID: "+S_SKU_ID+", S_IsWifiOnly: "+S_IsWifiOnly+", S_Support_3LM: "+S_Support_3LM);
    		}
    		
    		// reader is reassigned for each category, so a category that returns no reader leaves
    		// only its own fields at their defaults and does not reuse the previous reader.
    		if (manager != null) {
    			reader = manager.getCustomizationReader(CATEGORY_ANDROID_CORE_FRAMEWORK, 1, false);
    		}
    		if (reader != null) {
    			S_IS_LOCK_NOW_WHEN_SIM_ABSENT = reader.readBoolean(KEY_LOCK_NOW_WHEN_SIM_ABSENT, false);
    			S_IS_STUCK_NETWORK_LOCKED = reader.readBoolean(KEY_STUCK_NETWORK_LOCK, false);
    			S_KEYGUARD_NO_PUK_SCREEN = reader.readBoolean(KEY_KEYGUARD_NO_PUK_SCREEN, false);
    		}
    		
    		
    		if (manager != null) {
    			reader = manager.getCustomizationReader(CATEGORY_SETTINGS, 1, false);
    		}
    		if (reader != null) {
    			// The key default is true, but the field default is false, so a missing key gives
    			// true while a missing Settings category gives false; the quick call value below
    			// follows the same pattern.
    			S_EASYACCESS_DEFAULT_VALUE = reader.readBoolean(KEY_HTC_EASYACCESS_ACTION, true);
    		}
    		
    		if (manager != null) {
    			reader = manager.getCustomizationReader(CATEGORY_EASYACCESSSERVICE, 1, false);
    		}
    		if (reader != null) {
    			S_QUICKCALL_DEFAULT_VALUE = reader.readBoolean(KEY_HTC_QUICK_CALL_ACTION, true);
    		}
    		if (manager != null) {
    			reader = manager.getCustomizationReader(CATEGORY_HTCLOCKSCREEN, 1, false);
    		}
    		if (reader != null) {
    			// With a reader but no key, this yields 80, the same as the field's initial value.
    			S_DEVICE_PERFORMANCE_LEVEL = reader.readInteger(KEY_DEVICE_PERFORMANCE_LEVEL, 80);
    			MyLog.i(PREFIX, "onInit - S_DEVICE_PERFORMANCE_LEVEL: "+S_DEVICE_PERFORMANCE_LEVEL);
    		}
    		
    		
    		S_INIT = true;
    	}
    }

    /**
     * Easy access is treated as supported exactly when the given package is installed.
     */
    public static boolean isSupportEasyAccess(Context context, String packageName) {
        return isAppExisted(context, packageName);
    }

    public static boolean isAppExisted(Context context, String packageName) {
        boolean ret = false;
        if (context == null) {
            MyLog.e(PREFIX, "-isAppExisted(), context is null.");
        } else {
            // getPackageInfo throws for a package that is not installed, and the catch turns that,
            // or any other exception, into false.
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if(pkgInfo != null){
                    ret = true;
                }
            } catch (Exception e) {
                ret = false;
                MyLog.d(PREFIX, "Package: " + packageName + " not exist.");
            }
        }
        return ret;
    }

    public static boolean isSupportPhone() {
        // A device without the property counts as having phone support.
        return SystemPropertiesReflection.getBoolean(PROP_KEY_PHONE_FUNCTION, true);
    }

    public static boolean enableForgotPattern() {
        return false;
    }
    
    public static boolean isTMO() {
    	if (!S_INIT) {
			onInit();
		}
        return SKU_ID_TMOUS == S_SKU_ID;
    }
    
    public static boolean isStuckNetworkLock() {
    	if (!S_INIT) {
			onInit();
		}
        return S_IS_STUCK_NETWORK_LOCKED;
    }
    
    /**
     * Any exception from the reflection call is printed and reported as no multi-SIM support.
     */
    public static boolean isSupportMultiPhone() {
    	boolean bRet = false;
    	try {
    		bRet = MyKeyguardUtilsReflection.isMultipleSIMenable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return bRet;
    }

    public static boolean isNoEmergencyHint() {
    	if (!S_INIT) {
			onInit();
		}
        // Hides the emergency hint either when phone function is off or on the KDDI SKU; for
        // example, SKU 31 with phone support still returns true.
        return (!isSupportPhone()) || (SKU_ID_KDDI_JP == S_SKU_ID);
    }

    public static final boolean isWorldPhone() {
        return false;
    }

    public static boolean isCT() {
    	if (!S_INIT) {
			onInit();
		}
        // Both the CT id 27 and the lab id 28 count as CT.
        return (SKU_ID_CT == S_SKU_ID || SKU_ID_CT_LAB == S_SKU_ID);
    }
    
    public static boolean isCHS() {
    	if (!S_INIT) {
			onInit();
		}
    	return SKU_ID_CN_CHS == S_SKU_ID;
    }
    
    public static boolean isATT() {
    	if (!S_INIT) {
			onInit();
		}
        return SKU_ID_CINGULAR_USA == S_SKU_ID;
    }
    
    public static boolean isKT() {
        return false;
    }
    public static boolean isWifiOnly() {
    	if (!S_INIT) {
			onInit();
		}
        return S_IsWifiOnly;
    }
    
    public static boolean isSupport3LM() {
    	if (!S_INIT) {
			onInit();
		}
        return S_Support_3LM;
    }

    /**
     * Keyed to the same Verizon SKU id as isVZW, so the two always agree.
     */
    public static boolean isTurnOnScreenByACPower() {
    	if (!S_INIT) {
			onInit();
		}
        return SKU_ID_VERIZON_WWE == S_SKU_ID;
    }
    
    public static boolean isNetworkLockWithoutByPass() {
    	if (!S_INIT) {
			onInit();
		}
    	// Only SKU 37 returns true.
    	return SKU_ID_TELSTRA_WWE == S_SKU_ID;
    }

    public static boolean useEmergencyDialForPattern() {
        return false;
    }
    
    /**
     * Returns false for every SKU; the onInit call only loads the shared fields.
     */
    public static boolean isSBM() {
    	boolean bRet = false;
    	if (!S_INIT) {
			onInit();
		}
    	return bRet;
    }
    
    public static boolean isVZW() {
    	if (!S_INIT) {
			onInit();
		}
    	boolean bRet = false;
    	if (SKU_ID_VERIZON_WWE == S_SKU_ID) {
    		bRet = true;
    	}
        return bRet;
	}
    
    public static boolean isLockWhenSimAbsent() {
    	if (!S_INIT) {
			onInit();
		}
        return S_IS_LOCK_NOW_WHEN_SIM_ABSENT;
    }
    
    public static boolean isPukDisabled() {
    	if (!S_INIT) {
			onInit();
		}
        return S_KEYGUARD_NO_PUK_SCREEN;
    }
    
    public static boolean isShowNetworkLock() {
    	// The network lock screen is shown only on MTK projects, and each call logs the result.
    	boolean showNetworkLock = isMTKProject();
    	MyLog.i(PREFIX, "showNetworkLock:"+showNetworkLock);
    	return showNetworkLock;
    }
    
    public static boolean isMTKProject() {
    	// Either the reflected runtime check or the project type constant is enough to count as
    	// MTK.
    	return (ProjectSettingsReflection.iSMTK() || 
    			ProjectSettingsReflection.PROJECT_TYPE==ProjectSettingsReflection.PROJECT_TYPE_MTK);
    }
    
    public static boolean readEasyAccessDefaultValue() {
    	if (!S_INIT) {
			onInit();
		}
    	return S_EASYACCESS_DEFAULT_VALUE;
    }
    
    public static boolean readHtcQuickCallDefaultValue() {
    	if (!S_INIT) {
			onInit();
		}
    	return S_QUICKCALL_DEFAULT_VALUE;
    }
    
    /**
     * Dual clock follows the CT SKUs, 27 and 28.
     */
    public static boolean isDualClockEnable() {
        return isCT();
    }
    
    public static int getDevicePerformanceLevel() {
    	if (!S_INIT) {
			onInit();
		}
    	return S_DEVICE_PERFORMANCE_LEVEL;
    }
    
    public static boolean disableMusicProgress() {
    	// The comparison is strict: level 80 keeps music progress, level 81 disables it.
    	return getDevicePerformanceLevel() > 80? true: false;
    }
    
    /**
     * Traced by level: 50 or 80 gives 4 pages, 90 gives 1, and 100 or 150 gives 1, so every level
     * above 80 is limited to a single page.
     */
    public static int getMaxWidgetPageCount() {
    	int performanceLevel = getDevicePerformanceLevel();
    	if (performanceLevel <= 80) {
    		return 4;
    	}
    	else if (performanceLevel < 100 && performanceLevel > 80) {
    		return 1;
    	}
    	else if (performanceLevel >= 100) {
    		return 1;
    	}
    	
    	return 4;
    }
    
    /**
     * Uses the same split as getMaxWidgetPageCount: 80 or below is false and anything above is
     * true, which matches disableMusicProgress.
     */
    public static boolean isLowEndDevice() {
    	int performanceLevel = getDevicePerformanceLevel();
    	if (performanceLevel <= 80) {
    		return false;
    	}
    	else if (performanceLevel < 100 && performanceLevel > 80) {
    		return true;
    	}
    	else if (performanceLevel >= 100) {
    		return true;
    	}
    	
    	return false;
    }

    /**
     * Only SKU 29 returns true.
     */
    public static boolean isCU() {
    	if (!S_INIT) {
			onInit();
		}
    	boolean bRet = false;
    	if (SKU_ID_CN_CU == S_SKU_ID) {
    		bRet = true;
    	}
		return bRet;
	}
    
    public static boolean isKDDI() {
    	if (!S_INIT) {
			onInit();
		}
    	boolean bRet = false;
    	if (SKU_ID_KDDI_JP == S_SKU_ID) {
    		bRet = true;
    	}
		return bRet;
	}
    
    public static boolean supportShowRemindMeCount() {
        return false;
    }

	/**
	 * Only SKU 26 returns true, and it lazily initializes like the other SKU checks.
	 */
	public static boolean isCMCC() {
		if (!S_INIT) {
			onInit();
		}
    	boolean bRet = false;
    	if (SKU_ID_CN_CMCC == S_SKU_ID) {
    		bRet = true;
    	}
		return bRet;
	}
	
	public static boolean supportProtectedLock() {
		// Delegates to the reflection wrapper on each call, with no caching and no exception
		// handling here.
		return MyKeyguardUtilsReflection.supportProtectedLock();
	}

	/**
	 * Computed once when the class is initialized, not through onInit, and true only when the
	 * ro.cid property equals this literal.
	 */
	private static final boolean ALTERNATIVE_ECC_WAY_BY_CID = 
			("HTC__039").equals(SystemPropertiesReflection.get("ro.cid"))? true: //depends on cid
				false;
	/**
	 * Also evaluated at class initialization, from the phone customization reader with a default
	 * of false, so an exception here would fail loading the class rather than a single call.
	 */
	private static final boolean ALTERNATIVE_ECC_WAY_BY_SKU = 
			PhoneWrapCustomizationReader.readBoolean(
					PhoneWrapCustomizationManager.getPhoneReader(), "alternativeEccWay", 
					false);
	/**
	 * Alternative emergency-call handling is on when either the CID check or the SKU customization
	 * flag is set.
	 */
	public static final boolean ALTERNATIVE_ECC_WAY = 
			(ALTERNATIVE_ECC_WAY_BY_CID || ALTERNATIVE_ECC_WAY_BY_SKU)? 
					true: false;
	
}
