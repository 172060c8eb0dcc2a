/*
 * Stand-in for the maker's library class com.htc.lib0.customization.HtcWrapCustomizationReader,
 * which no registry serves. It is the reader of a device with no customization: no key is stored,
 * so every read answers the default the caller passes. Called from static initializers, so
 * nothing here throws.
 */
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {

    HtcWrapCustomizationReader() {
    }

    public int readInteger(String key, int def) {
        return def;
    }

    public String readString(String key, String def) {
        return def;
    }

    public boolean readBoolean(String key, boolean def) {
        return def;
    }

    public byte readByte(String key, byte def) {
        return def;
    }

    public int[] readIntArray(String key, int[] def) {
        return def;
    }

    public String[] readStringArray(String key, String[] def) {
        return def;
    }
}
