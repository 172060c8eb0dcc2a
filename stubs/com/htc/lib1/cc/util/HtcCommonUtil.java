/*
 * Stand-in for the maker's library class com.htc.lib1.cc.util.HtcCommonUtil, which no registry
 * serves. Only getHtcThemeId is called; without the maker's themes it answers the context's own
 * theme.
 */
package com.htc.lib1.cc.util;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class HtcCommonUtil {

    /**
     * The style resource of the context's theme; 0 when the context carries no theme id, which
     * makes obtainStyledAttributes read the context's current theme. category is not used: there
     * are no maker theme categories here.
     */
    public static int getHtcThemeId(Context context, int category) {
        if (context instanceof ContextThemeWrapper) {
            return ((ContextThemeWrapper) context).getThemeResId();
        }
        return 0;
    }
}
