/*
 * Finds the theme id for the maker's screens through HtcCommonUtil and wraps contexts in it; 0
 * from the library is the only value treated as having no theme.
 */
package com.htc.lockscreenlite.util;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;

/**
 * The theme the maker's dialogs and screens are drawn with.
 */
public class HtcSkinUtils {

    /**
     * The maker's theme id of the context; the device's light theme when the context carries
     * none.
     */
    public static int getHtcThemeID(Context context) {
        // The default passed in is also the marker checked next, so a context with no theme comes
        // back as 0 and takes the fallback.
        int themeId = HtcCommonUtil.getHtcThemeId(context, 0);
        if (themeId == 0) {
            themeId = android.R.style.Theme_DeviceDefault_Light;
        }
        return themeId;
    }

    /**
     * The context wrapped in that theme, e.g. for building dialogs from a view's context. Null
     * for a null context.
     */
    public static Context getThemeContext(Context context) {
        if (context == null) {
            return null;
        }
        // Builds a new wrapper on every call; the given context itself is not changed.
        return new ContextThemeWrapper(context, getHtcThemeID(context));
    }
}
