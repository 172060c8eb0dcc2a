/*
 * Builds the lock screen widget list for backup and rebuilds the widgets on restore.
 * getBackupAppWidgets reads the current widget ids from LockUtils, resolves each id to its
 * provider through AppWidgetManager, and returns one WidgetItem per provider outside the default
 * widget package. restoreAppWidgets first deletes and unregisters every current lock screen
 * widget. It then allocates a fresh id under the keyguard host for each saved component that is
 * installed and declares the keyguard category, binds the id and adds it at the next free
 * position. Saved ids are never reused; only the flattened component name matters on restore.
 */
package com.htc.lockscreenlite.backup;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.wrapper.AppWidgetReflection;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetDataHelper {
    private static final String TAG = "AppWidgetDataHelper";
    /**
     * Host id passed to the allocation call; every id restored here belongs to this host.
     */
    private static final int KEYGUARD_HOST_ID = 0x4B455947;

    /**
     * Returns an empty list if the context is null, LockUtils reports no ids, or the manager is
     * unavailable; ids with no provider info are skipped.
     */
    public static ArrayList<WidgetItem> getBackupAppWidgets(Context ctx) {
        ArrayList<WidgetItem> backupWidgets = new ArrayList<WidgetItem>();

        // get ids of current widgets
        LockUtils lockUtil = getLockPatternUtils(ctx);
        int currIdx = 0;
        int[] ids = null;
        if (null != lockUtil) {
            ids = lockUtil.getAppWidgets();
        }
        
        // get AppWidgetManager
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(ctx);
        if (null != ids && null != widgetMgr) {
            int nSize = ids.length;
            // Read once before the loop. If it is null, TextUtils.equals never matches a real
            // package name, so nothing is filtered out.
            String defaultPkgName = getDefaultWidgetPkgName(ctx);

            for (currIdx = 0; currIdx < nSize; ++currIdx) {
                int id = ids[currIdx];
                AppWidgetProviderInfo info = widgetMgr.getAppWidgetInfo(id);
                if (null != info) {
                    ComponentName compName = info.provider;
                    if (null != compName) {
                        String pkgName = compName.getPackageName();
                        // Widgets from the default package are left out of the backup.
                        if (!TextUtils.equals(pkgName, defaultPkgName)) {
                            // flattenToString gives the "package/class" form, which
                            // convertStr2Comp turns back into a ComponentName on restore.
                            WidgetItem item = new WidgetItem(id, compName.flattenToString());
                            backupWidgets.add(item);

                            MyLog.i(TAG, "backupWidget: " + id + ", " + compName.toString());
                        }
                    }  
                }
            }
        }

        return backupWidgets;
    }

    private static String getDefaultWidgetPkgName(Context ctx) {
        String pkgName = null;

        if (null != ctx) {
            Resources res = ctx.getResources();
            if (null != res) {
                pkgName = res.getString(R.string.widget_default_package_name);
            }
        }

        return pkgName;
    }

    private static LockUtils getLockPatternUtils(Context ctx) {
        LockUtils utils = null;
        if (null != ctx) {
            utils = new LockUtils(ctx);
        }

        return utils;
    }

    /**
     * Removal comes before adding, so restored widgets start at position 0 and never mix with the
     * old ones. A null or empty list still removes every current widget.
     */
    public static void restoreAppWidgets(Context ctx, ArrayList<WidgetItem> widgets) {
        LockUtils lockUtil = getLockPatternUtils(ctx);
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(ctx);
        if ((null == lockUtil) || (null == widgetMgr)) {
            MyLog.w(TAG, "restoreWidgets failed.");
            return;
        }

        // Fetched once and used for both deleting old ids and allocating new ones.
        int currUserId = APIWrapper.getCurrentUser();

        // remove current widgets
        int[] oIds = lockUtil.getAppWidgets();
        
        int oSize = (null != oIds) ? oIds.length : 0;
        MyLog.i(TAG, "restoreWidgets remove current widgets: " + oSize);
        for (int currIdx = 0; currIdx < oSize; ++currIdx) {
            int id = oIds[currIdx];
            // 0 is what the allocation helpers return on failure, so it is never treated as a real
            // widget.
            if (0 != id) {
                // The id is freed in the system host and also dropped from the LockUtils list.
                AppWidgetReflection.deleteAppWidgetIdForSystem(id, currUserId);
                lockUtil.removeAppWidget(id);
            }
        }

        // get installed widgets
        List<AppWidgetProviderInfo> installedProviders = widgetMgr.getInstalledProviders();

        // restore backup widgets
        int nSize =  (null != widgets) ? widgets.size() : 0;
        int nMaxSize = MyProjectSettings.getMaxWidgetPageCount();
        // nSize becomes the smaller of the saved count and the page limit. With 5 saved items and
        // a limit of 3, only the first three are tried, even if some of them fail.
        nSize = (nMaxSize > nSize) ? nSize : nMaxSize;

        MyLog.i(TAG, "restoreWidgets size: " + nSize);
        Bundle options = new Bundle();
        // Marks the binding as a keyguard-category widget.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
        int appWidgetId = 0;
        // wIdx counts only successful restores, so positions stay contiguous. If item 1 fails,
        // item 2 gets position 1.
        int wIdx = 0;
        
        for (int i = 0; i < nSize; ++i) {
            WidgetItem item = widgets.get(i); 
            ComponentName compName = (null != item) ? convertStr2Comp(item.component) : null;
            appWidgetId = (null != compName) ? getWidgetId(installedProviders, compName, currUserId) : 0;
            if (0 != appWidgetId) {
                MyLog.i(TAG, "restoreAppWidgets: " + appWidgetId + ", " + compName.toString());

                widgetMgr.bindAppWidgetIdIfAllowed(appWidgetId, compName, options);
                lockUtil.addAppWidget(appWidgetId, wIdx);

                ++wIdx;
            } else if (null != compName) {
                MyLog.w(TAG, compName.toString() + " isn't a widget for keyguard.");
            }
        }

    }

    /**
     * Returns null for a null or empty string, for a string that unflattenFromString cannot split
     * into package and class, or when parsing throws.
     */
    private static ComponentName convertStr2Comp(String strComp) {
        ComponentName compName = null;

        try {
            if (!TextUtils.isEmpty(strComp)) {
                compName = ComponentName.unflattenFromString(strComp);
            }
        } catch (Exception e) {
            MyLog.w(TAG, "convertStr2Comp failed: " + e);
        }

        return compName;
    }

    /**
     * True only when an installed provider has exactly this component and its category bits
     * include keyguard. For example, widgetCategory 3 (home screen 1 | keyguard 2) & 2 = 2, so it
     * passes; a home-only provider with 1 & 2 = 0 fails.
     */
    private static boolean isExistedWidget(List<AppWidgetProviderInfo> installedProviders, ComponentName compName) {
        boolean isExisted = false;

        if ((null != installedProviders) && (installedProviders.size() > 0) && (null != compName)) {
            int targetCategory = AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
            int nSize =  installedProviders.size();

            for (int i = 0; i < nSize; ++i) {
                AppWidgetProviderInfo item = installedProviders.get(i);

                if ((null != item) && compName.equals(item.provider) && ((item.widgetCategory & targetCategory) > 0)) {
                    isExisted = true;
                    break;
                }
            }
        }

        return isExisted;
    }

    /**
     * A new id is allocated only for a component that passes isExistedWidget; otherwise 0 is
     * returned, which restoreAppWidgets logs and skips.
     */
    private static int getWidgetId(List<AppWidgetProviderInfo> installedWidgets, ComponentName compName, int userId) {
        int appWidgetId = 0;

        if ((null != installedWidgets) && (null != compName) && isExistedWidget(installedWidgets, compName)) {
            appWidgetId = AppWidgetReflection.allocateAppWidgetIdForPackage(KEYGUARD_HOST_ID, userId,
                    "com.android.keyguard");
        }

        return appWidgetId;
    }

}
