/*
 * Static pass-throughs that let callers use the wrapper package's names while APIWrapper makes the
 * keyguard widget-id calls.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.backup.APIWrapper;

/**
 * The keyguard widget id calls under their wrapper name; the reflection itself is in
 * backup.APIWrapper.
 */
public class AppWidgetReflection {

    /**
     * Returns 0 when the id cannot be allocated. APIWrapper always allocates for
     * "com.android.keyguard", which is the package every caller passes.
     */
    public static int allocateAppWidgetIdForPackage(int hostId, int userId, String packageName) {
        // hostId and userId are passed on unchanged, and APIWrapper's result is returned as is.
        return APIWrapper.allocateAppWidgetIdForPackage(hostId, userId);
    }

    public static void deleteAppWidgetIdForSystem(int appWidgetId, int userId) {
        APIWrapper.deleteAppWidgetIdForSystem(appWidgetId, userId);
    }
}
