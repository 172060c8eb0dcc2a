/*
 * Holds one instance of a lock-settings wrapper class, created by name through its no-argument
 * constructor, and writes and reads long values by key through that instance's setLong and
 * getLong. Those methods are found by reflection on each call. When the wrapper cannot be created
 * or a call fails, writes are dropped and reads return the caller's default, and the failure is
 * logged.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ILockSettingsReflection {
	private static final String TAG = "ILockSettingReg";
	private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.ILockSettingsWrapper";

	private Object mInstance;

	public ILockSettingsReflection() {
		if (mInstance == null) {
			mInstance = getLockSettingsWrapper();
		}
	}

	private Object getLockSettingsWrapper() {
		Object instance = null;
		try {
			Class<?> c = Class.forName(CLASS_NAME);
			Constructor<?> construct = c.getConstructor(null);
			if (construct != null) {
				instance = construct.newInstance((Object[])null);
			} else {
				MyLog.e(TAG, "getLockSettingsWrapper constructor is null");
			}
		} catch (Exception e) {
			MyLog.e(TAG, "getLockSettingsWrapper Exception:", e);
		}
		return instance;
	}

	public void setLong(String id, long value) {
		if (mInstance != null) {
			final String METHOD_NAME = "setLong";
			Class<?>[] PARAM_CLASS = { String.class, long.class };
			try {
				Class<?> c = Class.forName(CLASS_NAME);
				Method m = c.getMethod(METHOD_NAME, PARAM_CLASS);
				if (m != null) {
					m.invoke(mInstance, id, value);
				} else {
					MyLog.e(TAG, METHOD_NAME + " method not found");
				}
			} catch (Exception e) {
				MyLog.e(TAG, "setLong Exception:", e);
			}
		}
	}

	public long getLong(String id, long defValue) {
		long result = defValue;
		if (mInstance != null) {
			final String METHOD_NAME = "getLong";
			Class<?>[] PARAM_CLASS = { String.class, long.class };
			try {
				Class<?> c = Class.forName(CLASS_NAME);
				Method m = c.getMethod(METHOD_NAME, PARAM_CLASS);
				if (m != null) {
					// The result is unboxed from the Long that invoke returns; a null or non-Long
					// result throws inside the try, so getLong("k", 5) then returns 5.
					result = (long) m.invoke(mInstance, id, defValue);
				} else {
					MyLog.e(TAG, METHOD_NAME + " method not found");
				}
			} catch (Exception e) {
				MyLog.e(TAG, "getLong Exception:", e);
			}
		}
		return result;
	}
}
