/*
 * Calls static methods of an operator SIM string wrapper class by reflection. One factory builds
 * an opaque object from a Context, and two lookups turn an old string plus two int values into the
 * string to show. The caller keeps the object from createIOperatorSIMString and passes it back to
 * the lookups unchanged. Each method catches and logs its failures, so a missing class or method
 * gives null from the factory and the unchanged old string from the lookups.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.Context;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class IOperatorSIMStringReflection {
	private static final String TAG = "IOperatorSIMStringReflection";
	private static final String mCLASS_NAME = "com.htc.lockscreen.framework.wrapper.IOperatorSIMStringWrapper";

	/**
	 * Each constant is set when this class is initialized, from ReflectionUtils.getIntField called
	 * with the wrapper class name, the same field name and 0.
	 */
	public static final int SIMCHANGETAG_SIMTOUIM = ReflectionUtils.getIntField (mCLASS_NAME, "SIMCHANGETAG_SIMTOUIM", 0);
	public static final int SIMCHANGETAG_UIMSIM = ReflectionUtils.getIntField (mCLASS_NAME, "SIMCHANGETAG_UIMSIM", 0);
	public static final int SIMCHANGETAG_DELSIM = ReflectionUtils.getIntField (mCLASS_NAME, "SIMCHANGETAG_DELSIM", 0);

	public static Object createIOperatorSIMString(Context context) {
		String METHOD = "createIOperatorSIMString";
		Object ioperatorSIMString = null;

		try {
			Class<?> c = Class.forName(mCLASS_NAME);
			if (c != null) {
				Method m = c.getMethod(METHOD, Context.class);
				if (m != null) {
					ioperatorSIMString = m.invoke(null, context);
				} else {
					MyLog.w(TAG, "function not found:" + METHOD);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "function Exception:" + METHOD + ", ", e);
		}
		return ioperatorSIMString;
	}

	public static String getOperatorSIMString(Object ioperatorSIMString, String strOld, int simState, int simeventtrackid, Context context) {
		String METHOD = "getOperatorSIMString";
		String OperatorSIMString = strOld;

		try {
			Class<?> c = Class.forName(mCLASS_NAME);
			if (c != null) {
				// Both lookups resolve the signature (Object, String, int, int, Context), and pass
				// the two ints through as given.
				Method m = c.getMethod(METHOD, Object.class, String.class, int.class, int.class, Context.class);
				if (m != null) {
					OperatorSIMString = (String) m.invoke(null, ioperatorSIMString, strOld, simState, simeventtrackid, context);
				} else {
					MyLog.w(TAG, "function not found:" + METHOD);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "function Exception:" + METHOD + ", ", e);
		}
		return OperatorSIMString;
	}

	public static String getOperatorSIMStringForSIMDetection(Object ioperatorSIMString, String strOld, int subId, int eventTrackId, Context context) {
		String METHOD = "getOperatorSIMStringForSIMDetection";
		String OperatorSIMString = strOld;

		try {
			Class<?> c = Class.forName(mCLASS_NAME);
			if (c != null) {
				Method m = c.getMethod(METHOD, Object.class, String.class, int.class, int.class, Context.class);
				if (m != null) {
					OperatorSIMString = (String) m.invoke(null, ioperatorSIMString, strOld, subId, eventTrackId, context);
				} else {
					MyLog.w(TAG, "function not found:" + METHOD);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "function Exception:" + METHOD + ", ", e);
		}
		return OperatorSIMString;
	}
}
