/*
 * Null-tolerant pass-throughs to the customization reader. Each typed read forwards the key and
 * default to the reader when one is given, and returns the default unchanged when the reader is
 * null. Callers can therefore pass a reader getter's result straight in, as getSkuId and getRegion
 * do.
 */
package com.htc.lockscreenlite.util;

import com.htc.lib0.customization.HtcWrapCustomizationReader;

public class PhoneWrapCustomizationReader {
	/**
	 * With a null reader, readInteger(null, "sku_id", 0) returns 0 without any lookup.
	 */
	public static int readInteger(HtcWrapCustomizationReader reader, String key, int def){
		if(reader!=null) {
			return reader.readInteger(key, def);
		} else {
			return def;
		}
	}

	public static String readString(HtcWrapCustomizationReader reader, String key, String def){
		if(reader!=null) {
			return reader.readString(key, def);
		} else {
			return def;
		}
	}

	public static boolean readBoolean(HtcWrapCustomizationReader reader, String key, boolean def){
		if(reader!=null) {
			return reader.readBoolean(key, def);
		} else {
			return def;
		}
	}

	public static byte readByte(HtcWrapCustomizationReader reader, String key, byte def){
		if(reader!=null) {
			return reader.readByte(key, def);
		} else {
			return def;
		}
	}

	public static int[] readIntArray(HtcWrapCustomizationReader reader, String key, int[] def){
		if(reader!=null) {
			return reader.readIntArray(key, def);
		} else {
			return def;
		}
	}

	public static String[] readStringArray(HtcWrapCustomizationReader reader, String key, String[] def){
		if(reader!=null) {
			return reader.readStringArray(key, def);
		} else {
			return def;
		}
	}
}
