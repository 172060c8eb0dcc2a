/*
 * Submits a PIN through the static supplyPin method of a telephony wrapper class found by name,
 * and returns its boolean answer. A missing class or method, a failing call or a null result makes
 * it return false.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class ITelephonyReflection {
	private static final String TAG = "ITelephonyReflection";
	private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.ITelephonyWrapper";

	public static boolean supplyPin(String pin) {
		boolean result = false;
		try {
			Class<?> c = Class.forName(mCLASS);
			if (c != null) {
				Method method = c.getMethod("supplyPin", String.class);
				if (method != null) {
					result = (boolean) method.invoke(null, pin);
				} else {
					MyLog.e(TAG, "function not found:supplyPin");
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "function not found:supplyPin, Exception: ", e);
		}
		return result;
	}
}
