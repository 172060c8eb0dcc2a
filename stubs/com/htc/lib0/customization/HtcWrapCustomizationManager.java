/*
 * Stand-in for the maker's library class com.htc.lib0.customization.HtcWrapCustomizationManager,
 * which no registry serves. It hands out readers of a device with no customization: each reader
 * answers the default its caller passes. Called from static initializers, so nothing here throws.
 */
package com.htc.lib0.customization;

import android.os.SystemProperties;

public class HtcWrapCustomizationManager {

    public HtcWrapCustomizationManager() {
    }

    /**
     * A reader for the named category. This device has no customization data, so the reader
     * holds no values for any name or flag.
     */
    public HtcWrapCustomizationReader getCustomizationReader(String name, int flag, boolean b) {
        return new HtcWrapCustomizationReader();
    }

    /**
     * The device's customer id, the ro.cid property that MyProjectSettings also reads; "" when it
     * is not set.
     */
    public String readCID() {
        return SystemProperties.get("ro.cid", "");
    }
}
