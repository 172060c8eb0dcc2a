/*
 * Static helpers that the lock screen uses to reach the platform and other installed packages.
 * They cover resolving contexts and resources in other packages, posting handler messages, parsing
 * text, and querying content providers, running tasks, system properties and theme attributes.
 * Many hidden framework and vendor APIs are reached through reflection, so most helpers catch any
 * failure and fall back to a fixed default (false, 0, null, transparent or the input unchanged)
 * instead of throwing. Two static caches are shared across calls for the whole process: the
 * navigation-bar answer and the class loader for the speaker package.
 */
package com.htc.lockscreenlite.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.drag.DraggableView;
import com.htc.lockscreenlite.keyguard.HtcKeyguardActivityLauncher;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.setting.ShortcutInfo;
import com.htc.lockscreenlite.ui.footer.ShortcutSphere;
import com.htc.lockscreenlite.wrapper.MyKeyguardUtilsReflection;
import com.htc.lockscreenlite.wrapper.SystemPropertiesReflection;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class MyUtil {
    private static final String LOG_PREFIX = "MyUtility";
    public static final String MUSIC_PACKAGE = "com.htc.music";
    /**
     * Column name that isShowFeedBackgroundAfterUnlock reads by name from the masthead provider
     * row.
     */
    private static final String BACKGOUNRD_COLUMN = "background";
    /**
     * Result codes for isSupportedLocaleEx. Only RESULT_NOT_SUPPORT is produced locally, as the
     * fallback; any other value is passed through from the reflected call.
     */
    private static final int RESULT_SUPPORT = 0;
    private static final int RESULT_NOT_INSTALL = 1;
    private static final int RESULT_NOT_SUPPORT = 2;
    /**
     * Created by the first getNGFServiceClass call that finds the package, then reused by every
     * later call in the process.
     */
    private static PathClassLoader sPathClassLoader;
    /**
     * Values of the qemu.hw.mainkeys property as read by showHtcNavigationBarWrap; -1 is also the
     * default passed in when the property is absent.
     */
    private static final int OVERRIDE_NONE = -1;
    private static final int OVERRIDE_SHOW_NAVIGATION_BAR = 0;
    private static final int OVERRIDE_HIDE_NAVIGATION_BAR = 1;
    /**
     * Tri-state cache: null means not yet computed or the last attempt failed; otherwise it holds
     * the result of the first successful lookup.
     */
    private static Boolean sHasNavigationBar = null;

    /**
     * this is a wipe data class for {@link MyUtil}'s
     * doUserTrailRomSecurityCheck().
     */
    public static class WipeData {
        /**
         * Both fields are public and mutable, so holders can read or change them directly.
         */
        public boolean mIsWipe = false;
        public String mWipeMessage = "";

        /**
         * construct WipeData with 2 parameters
         * 
         * @param wipe
         *            need wipe or not
         * @param wipemessage
         *            wipe message
         */
        public WipeData(boolean wipe, String wipemessage) {
            super();
            this.mIsWipe = wipe;
            this.mWipeMessage = wipemessage;
        }
    }

    public static Context prepareContext(Context ctx, String packageName) {
        Context context = ctx;
        // With a null package name, or one that is not installed, the caller's own context is
        // returned. A restricted context is used, so the other package's resources can be read
        // without its code being loaded.
        if (packageName != null) {
            try {
                context = ctx.createPackageContext(packageName,
                        Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                MyLog.i(LOG_PREFIX, "Package name " + packageName + " not found");
            }
        }
        return context;
    }

    public static Drawable getIconFromPackage(Context context, String target,
            int resource) {
        Drawable drawable = null;
        // Resource ids of zero or below are never looked up, and null is returned. A positive id
        // is resolved against the target package's resources, or against the caller's own
        // resources when that package cannot be found.
        if (resource > 0) {
            try {
                Context ctx = MyUtil.prepareContext(context, target);
                if (ctx != null) {
                    drawable = ctx.getResources().getDrawable(resource);
                }
            } catch (Exception e) {
                MyLog.i(LOG_PREFIX, "getIconFromPackage:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return drawable;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager)context.getSystemService(
                Context.POWER_SERVICE);
        // Stays false when the power service is unavailable.
        boolean bScreenOn = false;
        if (null != pm) {
            bScreenOn = pm.isScreenOn();
        }
        return bScreenOn;
    }

    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, 0);
    }

    public static void sendMessage(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            // A delay of zero or a negative delay sends the message at once. A null handler makes
            // every overload here a no-op.
            if (delayMillis > 0) {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            } else {
                handler.sendEmptyMessage(what);
            }
        }
    }

    public static void sendMessage(Handler handler, Message msg) {
        sendMessage(handler, msg, 0);
    }

    public static void sendMessage(Handler handler, Message msg,
            long delayMillis) {
        if (handler != null) {
            // The Message object is handed to the handler as given, so it must not already be
            // queued elsewhere.
            if (delayMillis > 0) {
                handler.sendMessageDelayed(msg, delayMillis);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    public static void removeMessage(Handler handler, int what) {
        if (null != handler) {
            handler.removeMessages(what);
        }
    }

    public static int safe_parseInt(String intStr) {
        return MyUtil.safe_parseInt(intStr, 0);
    }

    public static int safe_parseInt(String intStr, int defaultInt) {
        // Null, empty, malformed or out-of-range text returns the default. For example, "12a"
        // gives 0 through the one-argument overload, and "42" gives 42.
        int iRet = defaultInt;
        try {
            iRet = Integer.parseInt(intStr);
        } catch (Exception e) {
            MyLog.i("safe_parseInt~ parse error e:" + e.getMessage());
        }
        return iRet;
    }

    /**
     * Starts the service that answers the intent. Android 5 and later refuse an implicit service
     * intent, so it is made explicit; with no such service on the device nothing is started.
     */
    public static void startService(Context context, Intent intent) {
        // resolveService returns null when no service matches. The intent is then logged and
        // dropped rather than passed to startService.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            MyLog.w(LOG_PREFIX, "startService: no service for " + intent);
            return;
        }
        // Pins the intent to the single component that resolved, so the call is an explicit
        // service start. The caller's intent object is modified in place.
        intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        context.startService(intent);
    }

    public static boolean startApplication(Context context, Intent i,
            boolean hideKeyguard, boolean showWhenLocked, boolean isHtcCamera) {
        boolean result = false;
        try {
            // The extra is added to the caller's intent before launch, so the intent is modified
            // even when no launcher is available.
            if (hideKeyguard) {
                i.putExtra("lockscreen_start_activity", 1);
            }
            LSState lsStateInstance = LSState.getInstance();
            HtcKeyguardActivityLauncher launcher = null;
            // With no LSState instance or no launcher, nothing is launched. The method still
            // returns true in that case, because the result only reflects whether an exception was
            // thrown.
            if (lsStateInstance != null) {
                launcher = lsStateInstance.getActivityLauncher();
            }
            if (launcher != null) {
                launcher.launchActivity(i, showWhenLocked, isHtcCamera, false);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Object getDefaultActivityManager() {
        Object activityManager = null;
        try {
            // Reaches the hidden static ActivityManagerNative.getDefault() by reflection. Returns
            // null when the class is absent, and also when any reflective step throws.
            Class<?> cl = Class.forName("android.app.ActivityManagerNative");
            if (cl != null) {
                Method getDefault = cl.getMethod("getDefault", null);
                activityManager = getDefault.invoke(null, null);
            }
        } catch (ClassNotFoundException e) {
            MyLog.i(LOG_PREFIX, "getDefaultActivityManager no support");
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "getDefaultActivityManager e:" + e);
        }
        return activityManager;
    }

    public static boolean isVerticalDragType(DraggableView item) {
        // The default of 3 has bit 2 set, so a null view counts as not vertical. A view's drag
        // type counts as vertical only when bit 2 is clear; for example, type 1 gives true and
        // type 2 or 3 gives false.
        int nDragType = 3;
        if (item != null) {
            nDragType = item.getDragType();
        }
        return (nDragType & 2) == 0;
    }

    public static boolean isInAllCapsLocale(Context context) {
        boolean allCaps = false;
        try {
            Class<?> resUtil = Class.forName("com.htc.lib1.cc.util.res.HtcResUtil");
            // A fresh instance of the vendor resource helper is created on every call. If the
            // class or method cannot be found or invoked, the answer is false.
            Object instance = resUtil.newInstance();
            allCaps = (Boolean) resUtil.getDeclaredMethod("isInAllCapsLocale", Context.class)
                    .invoke(instance, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allCaps;
    }

    public static String toUpperCase(Context context, String str) {
        String upper;
        try {
            Class<?> resUtil = Class.forName("com.htc.lib1.cc.util.res.HtcResUtil");
            Object instance = resUtil.newInstance();
            upper = (String) resUtil.getDeclaredMethod("toUpperCase", Context.class, String.class)
                    .invoke(instance, context, str);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "toUpperCase: fail, Exception =" + e);
            // Fallback when the vendor helper is unavailable: plain String.toUpperCase using the
            // default locale, with null passed through unchanged.
            upper = str != null ? str.toUpperCase() : str;
        }
        return upper;
    }

    public static boolean isLaunchApp(DraggableView view) {
        boolean lauchAp = false;
        if (view != null) {
            lauchAp = view.isLaunchApp();
        }
        return lauchAp;
    }

    public static long getLaunchDelayTime(DraggableView view) {
        long lTime = 0;
        if (view != null) {
            lTime = view.getLaunchDelayTime();
        }
        return lTime;
    }

    public static boolean isLaunchAppWhenDrop(DraggableView view) {
        if (view == null) {
            return false;
        }
        return MyUtil.isLaunchApp(view);
    }

    public static boolean isGEPCamera(String packageNmae, String className) {
        boolean isGEPCamera = false;
        // Both the package and one of the two activity class names must match exactly; a null
        // argument never matches.
        if ("com.android.gallery3d".equals(packageNmae)) {
            if ("com.android.camera.CameraLauncher".equals(className)
                    || "com.android.camera.CameraActivity".equals(className)) {
                isGEPCamera = true;
            }
        }
        return isGEPCamera;
    }

    public static boolean isGEPBrowser(String packageNmae, String className) {
        boolean isGEPBrowser = false;
        if ("com.android.browser".equals(packageNmae)
                && "com.android.browser.BrowserActivity".equals(className)) {
            isGEPBrowser = true;
        }
        return isGEPBrowser;
    }

    public static boolean isFolderShortcut(ShortcutSphere sphere) {
        boolean isfolder = false;
        // A missing ShortcutInfo leaves the item type at 0, which is not a folder. Any type of 2
        // or more counts as a folder.
        int itemType = 0;
        if (null == sphere) {
            return isfolder;
        }
        ShortcutInfo info = sphere.getShortcutInfo();
        if (null != info) {
            itemType = info.getItemType();
        }
        isfolder = itemType >= 2;
        MyLog.i(LOG_PREFIX, "isFolderShortcut isfolder:" + isfolder);
        return isfolder;
    }

    public static boolean isMastHeadVisible(Context context) {
        boolean bMasthead = false;
        // Value 4 is the default and means not visible. It stays 4 when the provider is missing,
        // returns no rows, or throws, so every failure yields false.
        int visible = 4;
        Cursor c = null;
        if (null != context) {
            ContentResolver cr = context.getContentResolver();
            if (null != cr) {
                try {
                    Uri uri = Uri.parse(
                            "content://com.htc.launcher.masthead_state/visibility");
                    c = cr.query(uri, null, null, null, null);
                    if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                        // Reads the first column of the first row by position, not by name.
                        visible = c.getInt(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // Any value other than 4 counts as visible, including negative or unexpected
                // values.
                bMasthead = visible != 4;
            }
        }
        return bMasthead;
    }

    public static boolean isShowFeedBackgroundAfterUnlock(Context context) {
        boolean showafterunlock = false;
        // Starts from 4, so only a provider row whose background column holds exactly 0 yields
        // true.
        int visible = 4;
        Cursor c = null;
        if (null != context) {
            ContentResolver cr = context.getContentResolver();
            if (null != cr) {
                try {
                    Uri uri = Uri.parse(
                            "content://com.htc.launcher.masthead_state/visibility");
                    c = cr.query(uri, null, null, null, null);
                    if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                        // getDBInt returns -1 when the column is missing or unreadable, which also
                        // gives false.
                        visible = getDBInt(c, BACKGOUNRD_COLUMN);
                        MyLog.i(LOG_PREFIX,
                                "isShowFeedBGAfterUnlock visible:" + visible);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                showafterunlock = visible == 0;
            }
        }
        return showafterunlock;
    }

    public static int getDBInt(Cursor cursor, String columnName) {
        // A result of -1 is returned for a null cursor, a missing column, or a read error. A
        // stored value of -1 cannot be told apart from these failures.
        int index = -1;
        int value = -1;
        if (null != cursor) {
            index = cursor.getColumnIndex(columnName);
        } else {
            MyLog.d(LOG_PREFIX, "cursor is null");
        }
        if (index >= 0) {
            try {
                value = cursor.getInt(index);
            } catch (Exception e) {
                MyLog.d(LOG_PREFIX, "getDBInt error:" + e);
            }
        } else {
            MyLog.d(LOG_PREFIX, "getDBInt no index:" + index);
        }
        return value;
    }

    public static boolean isPrismAtTop(Context context) {
        String appName = null;
        try {
            appName = getTopActivityName(context);
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "Unable to query Activity name");
        }
        MyLog.si(LOG_PREFIX, "isPrismAtTop appName:" + appName);
        // This and the other top-activity checks use a substring match on the top activity's class
        // name. getTopActivityName returns an empty string when nothing can be read, so those
        // cases give false.
        return null != appName && appName.contains("com.htc.sense.launcher");
    }

    public static boolean isTVAtTop(Context context) {
        String appName = null;
        try {
            appName = getTopActivityName(context);
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "Unable to query Activity name");
        }
        return (appName != null) && (appName.contains("com.htc.videohub.ui"));
    }

    public static boolean isCameraAtTop(Context context) {
        String appName = null;
        try {
            appName = getTopActivityName(context);
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "Unable to query Activity name");
        }
        MyLog.si(LOG_PREFIX, "isCameraAtTop appName:" + appName);
        return (appName != null) && (appName.contains("com.htc.camera"));
    }

    public static boolean isCameraAp(Context context, ShortcutInfo info) {
        boolean bCam = false;
        if (null == context || null == info) {
            return bCam;
        }
        if (null != info) {
            try {
                PackageManager pm = context.getPackageManager();
                Intent intent = info.getIntent();
                // Only the first activity that resolves with MATCH_DEFAULT_ONLY is checked. The
                // answer is whether its package has been granted the CAMERA permission, not
                // whether it is a particular app.
                List<ResolveInfo> resolveinfo = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (null != resolveinfo && resolveinfo.size() > 0) {
                    ResolveInfo resolve = resolveinfo.get(0);
                    if (null != resolve) {
                        String packageName = resolve.activityInfo.applicationInfo.packageName;
                        bCam = pm.checkPermission(
                                "android.permission.CAMERA", packageName) == PackageManager.PERMISSION_GRANTED;
                    }
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "isCameraAp e:" + e);
                e.printStackTrace();
            }
        }
        return bCam;
    }

    public static CharSequence clearFrontEndSpace(CharSequence title) {
        if (title == null) {
            return title;
        }
        int titleLength = title.length();
        if (titleLength <= 0) {
            return title;
        }
        // Trims only the space character ' ' from both ends; tabs and other whitespace are kept.
        // The original object is returned when nothing needs cutting.
        int allWordStartIndex = -1;
        int allWordEndIndex;
        for (int i = 0; i < titleLength; i++) {
            if (' ' != title.charAt(i)) {
                allWordStartIndex = i;
                break;
            }
        }
        // A title made only of spaces has no start index and is returned unchanged rather than as
        // an empty string.
        if (allWordStartIndex < 0) {
            return title;
        } else {
            allWordEndIndex = titleLength - 1;
            // Scans backward until a non-space is found, and the end index is exclusive. For "  ab
            // ", the start is 2 and the end becomes 4, giving "ab". The loop stops before index 0,
            // so "a " gives "a", and a single-character title is returned as is.
            for (int i = titleLength - 1; i > 0; i--) {
                allWordEndIndex = i;
                if (' ' != title.charAt(i)) {
                    allWordEndIndex = i + 1;
                    break;
                }
            }
            if (allWordStartIndex < allWordEndIndex) {
                title = title.subSequence(allWordStartIndex, allWordEndIndex);
            }
        }
        return title;
    }

    public static HtcKeyguardViewStateManager getKeyguardViewStateManager() {
        LSState lsStateInstance = LSState.getInstance();
        HtcKeyguardViewStateManager manager = null;
        if (lsStateInstance != null) {
            manager = lsStateInstance.getKeyguardViewStateManager();
        }
        return manager;
    }

    public static int parseNumberFromString(String text) {
        int number = 0;
        try {
            String tempNumber = text;
            // Keeps only the first run of digits. For example, "Page 12 of 30" becomes "12" and
            // then 12. Text with no digits is left unchanged, so parseInt throws and 0 is
            // returned; null text and digit runs too large for an int also end at 0.
            tempNumber = tempNumber.replaceFirst(".*?(\\d+).*", "$1");
            number = Integer.parseInt(tempNumber);
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "get number fail");
        } finally {
            MyLog.d(LOG_PREFIX, " get number:" + number);
        }
        return number;
    }

    public static boolean isHtcMusic(Intent i) {
        return checkWhatApp(i, MUSIC_PACKAGE);
    }

    public static boolean isHtcMusic(String pkgName, String className) {
        return checkWhatApp(pkgName, MUSIC_PACKAGE);
    }

    private static boolean checkWhatApp(Intent i, String name) {
        if (i == null) {
            return false;
        }

        // Only an explicit component supplies a package. Implicit intents give null, so they never
        // match.
        ComponentName cn = i.getComponent();
        String pkg = null;
        if (cn != null) {
            pkg = cn.getPackageName();
        }
        return checkWhatApp(pkg, name);
    }

    private static boolean checkWhatApp(String pkg, String name) {
        // Both strings must be non-empty and equal, so two empty or null names never count as a
        // match.
        return (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(name))
                && TextUtils.equals(name, pkg);
    }

    public static boolean isAccessibilityEnable() {
        LSState lsState = LSState.getInstance();
        // Returns false when no LSState instance exists yet.
        return null != lsState
                ? lsState.mAccessbilityCtrl.isAccessibilityEnable()
                : false;
    }

    /**
     * Computed once and cached for the process. The hidden framework resource gives the default,
     * then the qemu.hw.mainkeys system property can override it: 0 forces the bar on, 1 forces it
     * off, and -1 or any other value keeps the resource value. If the lookup throws, nothing is
     * cached, false is returned and the next call tries again.
     */
    public static boolean showHtcNavigationBarWrap(Context context) {
        if (sHasNavigationBar == null) {
            try {
                // Android Default Behavior
                final Class<?>[] classes = Class.forName("com.android.internal.R").getClasses();
                Class<?> boolClass = null;
                // Scans the nested classes of the internal R class for the one named "bool". If it
                // is absent, boolClass stays null, the next line throws, and the result is not
                // cached.
                for (Class<?> cl : classes) {
                    if ("bool".equals(cl.getSimpleName())) {
                        boolClass = cl;
                    }
                }
                final int configShowNavigationBarId = boolClass.getField("config_showNavigationBar").getInt(null);
                boolean hasNavigationBar = context.getResources().getBoolean(configShowNavigationBarId);

                // Check Navi Key Override
                final Method method = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
                int navigationBarOverride = (Integer) method.invoke(null,
                        "qemu.hw.mainkeys", OVERRIDE_NONE);
                // Only 0 and 1 change the resource value. For example, a property of 1 hides the
                // bar even when the resource says to show it, and a property of 5 is ignored.
                switch (navigationBarOverride) {
                case OVERRIDE_NONE:
                default:
                    break;
                case OVERRIDE_SHOW_NAVIGATION_BAR:
                    hasNavigationBar = true;
                    break;
                case OVERRIDE_HIDE_NAVIGATION_BAR:
                    hasNavigationBar = false;
                    break;
                }
                // The cache is written only after every reflective step has succeeded, so a
                // failure leaves it null and the next call retries.
                sHasNavigationBar = hasNavigationBar;
            } catch (Exception ex) {
                MyLog.w(LOG_PREFIX, "showHtcNavigationBarWrap: " + ex);
            }
        }
        return sHasNavigationBar != null && sHasNavigationBar;
    }

    public static boolean isUserTrialROM() {

	boolean isInternal = false;
	try {
            // The SKU is the 3rd element of the build description. It counts as
            // internal when it is "999", or when it starts with "9" and is 5 characters long.
            String buildNumber = SystemPropertiesReflection.get (
			"ro.build.description", "unknow");
			// The split is on dots and the third part is taken. For "a.b.999.c" the sku is "999",
			// which gives true; "a.b.91234.c" gives true; "a.b.9123.c" gives false. The default
			// "unknow" has no third part, so the index throws, the exception is caught, and the
			// result is false.
			String[] buildNumberSplit = buildNumber.split ("\\.");
			MyLog.d (LOG_PREFIX, "the buildNumber = " + buildNumber	+ " and the sku = " + buildNumberSplit[2]);
			if (!buildNumberSplit[2].equals ("999")) {
				if ((buildNumberSplit[2].startsWith ("9")) && (buildNumberSplit[2].length() == 5)) {
					isInternal = true;
				}
			} else {
				isInternal = true;
			}
		} catch (Exception e) {
			MyLog.e (LOG_PREFIX, "Can not get ro.build.description file." + e);
		}
		return isInternal;
	}

    public static boolean isDisableForceSecure() {
        String nFVDisableForceSecure = SystemPropertiesReflection.get(
                "disable_force_secure");

        boolean isDisableForceSecure = false;
        // Only the exact string "1" enables this. An absent or null property, or any other value,
        // gives false.
        if ("1".equals(
                nFVDisableForceSecure)) {
            isDisableForceSecure = true;
        }

        return isDisableForceSecure;
    }

    public static void startSecuritySetting(Context ctx) {
        if (null == ctx) {
            MyLog.w("startSecuritySetting fail, ctx is null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SECURITY_SETTINGS);

        // NEW_TASK is required when ctx is not an Activity, or startActivity throws.
        // EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("launch_lock_direct", true);
        ctx.startActivity(intent);
    }

    /**
     * Performs no check.
     *
     * @return always false
     */
    public static boolean doUserTrailRomSecurityCheck (Context context, LockUtils lockPatternUtils, Handler handler, boolean isFirstLaunch){
        return false;
    }

    public static int getThemeOverlayColor(Context ctx) {
        int color = Color.TRANSPARENT;
        if (ctx != null) {
            // Resolves the current vendor theme id, with 0 as the default passed in, and reads a
            // single color attribute from it. The result is transparent when ctx is null or the
            // attribute is not set.
            int theme = HtcCommonUtil.getHtcThemeId(ctx, 0);
            TypedArray ta = ctx.obtainStyledAttributes(theme, R.styleable.myThemeStylable);
            if (ta != null) {
                color = ta.getColor(R.styleable.myThemeStylable_themeOverlayColor, Color.TRANSPARENT);
                // The TypedArray must not be used after recycle, so the color is read first.
                ta.recycle();
            }
        }
        return color;
    }

    public static int getThemeCategoryColor(Context ctx) {
        int color = Color.TRANSPARENT;
        if (ctx != null) {
            int theme = HtcCommonUtil.getHtcThemeId(ctx, 0);
            TypedArray ta = ctx.obtainStyledAttributes(theme, R.styleable.myThemeStylable);
            if (ta != null) {
                color = ta.getColor(R.styleable.myThemeStylable_themeCategoryColor, Color.TRANSPARENT);
                ta.recycle();
            }
        }
        return color;
    }

    public static void annoceUnlockForAccessibility(View view) {
        if (view != null) {
            // The announcement text is the localized slide-to-unlock string from the view's own
            // context.
            StringBuffer sharedTextA = new StringBuffer(100);
            sharedTextA.append(view.getContext().getText(R.string.keyguard_accessibility_slide_unlock));
            view.announceForAccessibility(sharedTextA);
        }
    }

    /**
     * Check DSP is support for the locale or not.
     *
     * @param ctx The context.
     * @param locale The locale
     * @return the result code reported by NGFService, or RESULT_NOT_SUPPORT on failure.
     */
    public static int isSupportedLocaleEx(Context ctx, Locale locale) {
        int result = RESULT_NOT_SUPPORT;

        // The do-while(false) acts as a block that each failed check leaves with break, keeping
        // RESULT_NOT_SUPPORT.
        do {
            if ((ctx == null) || (locale == null)) {
                MyLog.d(LOG_PREFIX, "isSupportedLocaleEx: argument is wrong");
                break;
            }

            try {
                Class<?> ngfService = getNGFServiceClass(ctx);
                if (ngfService == null) {
                    MyLog.d(LOG_PREFIX, "Can not find NGFService");
                    break;
                }

                Class<?>[] param1 = { Context.class, Locale.class };
                Method isSupportedLocaleEx = ngfService.getMethod("isSupportedLocaleEx", param1);
                if (isSupportedLocaleEx == null) {
                    MyLog.d(LOG_PREFIX, "Can not find isSupportedLocaleEx");
                    break;
                }

                // execute static method to get support language
                Object[] paramvars = { ctx, locale };
                // Invoked with a null receiver, so isSupportedLocaleEx must be a static method on
                // the loaded class. Its integer result is returned as is.
                result = (Integer) isSupportedLocaleEx.invoke(null, paramvars);
                MyLog.d(LOG_PREFIX, "isSupportedLocaleEx - result=" + result);
            } catch (Exception e) {
                e.printStackTrace();
                // Any reflective failure, including a non-Integer result that fails the cast,
                // reports the locale as not supported.
                result = RESULT_NOT_SUPPORT;
            }

        } while (false);

        return result;
    }

    private static Class<?> getNGFServiceClass(Context ctx) {
        String pkgName = "com.htc.HTCSpeaker";
        String classpath = "com.htc.HTCSpeaker.NGFService";

        Class<?> installedClass = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            // The loader points at the package's installed APK path and uses the system class
            // loader as its parent. When the package is not installed, getApplicationInfo throws
            // first, so no loader is created and null is returned.
            if (sPathClassLoader == null) {
                sPathClassLoader = new PathClassLoader(ai.sourceDir, ClassLoader
                        .getSystemClassLoader());
            }
            // Passing true initializes the class, so its static initializers run on the first
            // successful lookup.
            installedClass = Class.forName(classpath, true, sPathClassLoader);
        } catch (Exception e) {
            e.printStackTrace();
            installedClass = null;
        }
        return installedClass;
    }

    private static String getTopActivityName(Context context) {
        String topActivityName = "";
        do {
            if (null == context) {
                break;
            }
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (null == am) {
                break;
            }

            // Asks for at most one task. On platforms that restrict getRunningTasks, the list may
            // not hold the real foreground app.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
            if (null == runningTaskInfoList) {
                break;
            }
            ActivityManager.RunningTaskInfo taskInfo = runningTaskInfoList.get(0); // 0 is top activity
            if (null == taskInfo) {
                break;
            }
            ComponentName cpName = taskInfo.topActivity;
            if (null != cpName) {
                topActivityName = cpName.getClassName();
            }
        } while (false);
        return topActivityName;
    }

    public static int getUserId() {
        Method m;
        int id = 0;
        try {
            m = Class.forName("android.os.UserHandle").getMethod("myUserId");
            if (m != null) {
                // Calls the hidden static UserHandle.myUserId by reflection. The answer is 0 when
                // it cannot be found or invoked.
                id = (Integer) m.invoke(null);
            } else {
                MyLog.w(LOG_PREFIX, "getUserId function not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static int getStyleIdFromPackage(Context context, String target,
            String resource) {
        try {
            if (context != null) {
                Context ctx = MyUtil.prepareContext(context, target);
                if (ctx != null) {
                    // getIdentifier looks up the style name in the target package and returns 0
                    // when it is not found. A failure to find the package still falls through with
                    // the caller's context, but the lookup still names the target package.
                    return ctx.getResources().getIdentifier(resource, "style", target);
                }
                MyLog.i(LOG_PREFIX, "getStyleIdFromPackage no prepareContext");
            } else {
                MyLog.i(LOG_PREFIX, "getStyleIdFromPackage no Context");
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "getStyleIdFromPackage exception", e);
        }
        // Zero is also the result for a null context and for any exception, so callers cannot tell
        // these cases from a missing style.
        return 0;
    }

    public static int getNavigationBarHeight(Context context) {
        // Delegates entirely to the reflection wrapper; what it returns on failure depends on that
        // wrapper.
        return MyKeyguardUtilsReflection.getNavBarHeight(context);
    }
}
