/*
 * Reads a skip-unlock flag from the XML meta-data of an activity. The Context overload resolves
 * the Intent to its first matching default activity and hands that to the PackageManager overload,
 * which parses the meta-data. The Intent is then stored on the result. The result is null when
 * either argument is null or no activity resolves; otherwise the flag is false unless the XML says
 * "1".
 */
package com.htc.lockscreenlite.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;

import com.htc.lockscreenlite.debug.MyLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

public class ShortcutMetaData {
    private static final String LOG_PREFIX = "ShortcutMetaData";
    private Intent mIntent;

    private boolean mSkip_unlock = false;

    public boolean isSkipUnlock() {
        return mSkip_unlock;
    }

    public static ShortcutMetaData loadMetaData(Context context, Intent intent) {
        ShortcutMetaData ret = null;
        if (intent != null && context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // GET_META_DATA is needed so the ActivityInfo carries the meta-data that
                // loadXmlMetaData reads. MATCH_DEFAULT_ONLY keeps only activities that accept
                // CATEGORY_DEFAULT.
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA|PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    // Only the first match is used, even when several activities resolve.
                    ResolveInfo resolveInfo = resolveInfos.get(0);
                    if (resolveInfo != null) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        if (activityInfo != null) {
                            ret = loadMetaData(packageManager, activityInfo);
                        }
                    }
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getShortcutMetaData e:" + e);
                e.printStackTrace();
            }
            if(ret != null)
                ret.mIntent = intent;
        } else {
            MyLog.w(LOG_PREFIX, "loadMetaData no intent or context is null");
        }
        return ret;
    }

    /**
     * Never returns null. Missing meta-data, a null activityInfo or a parse error each give an
     * object whose flag is false, or whatever value was read before the error.
     */
    public static ShortcutMetaData loadMetaData(PackageManager packageManager,
            ActivityInfo activityInfo) {
        ShortcutMetaData ret = new ShortcutMetaData();
        boolean bSkipUnlock = false;
        XmlResourceParser parser = null;
        try {
            parser = activityInfo.loadXmlMetaData(packageManager, "com.htc.lockscreen.idlescreen.shortcut");
            if(parser == null){
                MyLog.w(LOG_PREFIX, "loadMetaData no metaData");
                return ret;
            }
            // The first start tag is treated as the root. A name other than idlescreen is only
            // logged and parsing continues, and the root itself is never read as skip_unlock.
            boolean isFirstTag = true;
            int parserType = parser.next();
            while (parserType != XmlPullParser.END_DOCUMENT) {
                if(parserType == XmlPullParser.START_TAG){
                    if(isFirstTag){
                        isFirstTag = false;
                        if (!"idlescreen".equals(parser.getName())) {
                            MyLog.w(LOG_PREFIX, "loadMetaData start not idlescreen");
                        }
                    } else {
                        if ("skip_unlock".equals(parser.getName())) {
                            parserType = parser.next();
                            // An empty <skip_unlock/> gives END_TAG here and leaves the flag as it
                            // was.
                            if(parserType == XmlPullParser.TEXT){
                                String skipUnlock = parser.getText();
                                // Only the exact text "1" sets the flag, so " 1" or "true" give
                                // false, and with several skip_unlock tags the last one wins. For
                                // example, <idlescreen><skip_unlock>1</skip_unlock></idlescreen>
                                // gives true.
                                if ("1".equals(skipUnlock)) {
                                    bSkipUnlock = true;
                                } else {
                                    bSkipUnlock = false;
                                }
                            }
                        }
                    }
                }
                parserType = parser.next();
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadMetaData exception:" + e);
        } finally {
            if (parser != null){
                parser.close();
            }
        }
        MyLog.i(LOG_PREFIX, "loadMetaData skipUnlock:" + bSkipUnlock);
        ret.mSkip_unlock = bSkipUnlock;
        return ret;
    }

}
