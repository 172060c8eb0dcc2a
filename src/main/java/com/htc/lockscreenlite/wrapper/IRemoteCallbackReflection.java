/*
 * Forwards a result Bundle to an opaque callback object through the static sendResult method of a
 * wrapper class found by name. Any failure is logged, and the result is then not delivered.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.Bundle;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class IRemoteCallbackReflection {
	private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.IRemoteCallbackWrapper";
	private static final String TAG = "IRemoteCallbackReflection";

	public static void sendResult(Object callback, Bundle bundle) {
		try {
			Class<?> c = Class.forName(mCLASS);
			if (c != null) {
				final String METHOD = "sendResult";
				Method m = c.getMethod(METHOD, Object.class, Bundle.class);
				if (m != null) {
					m.invoke(null, callback, bundle);
				} else {
					MyLog.e(TAG, "function not found:" + METHOD);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "function Exception:sendResult : ", e);
		}
	}
}
