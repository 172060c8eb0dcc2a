/*
 * Exposes a project type read once from a settings class loaded by name, plus an iSMTK query that
 * calls that class through ReflectionUtils and logs its answer.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

public class ProjectSettingsReflection {
	public static final int PROJECT_TYPE_MTK = 1;
	public static final int PROJECT_TYPE_SPREADTRUM = 2;
	
	/**
	 * CLASS_NAME is not final, so it is not a compile-time constant and must stay declared above
	 * PROJECT_TYPE, which reads it during static initialization; placed below, it would still be
	 * null at that point.
	 */
	private static String CLASS_NAME = "com.htc.lockscreen.utils.ProjectSettings";
	public static final int PROJECT_TYPE = ReflectionUtils.getIntField(CLASS_NAME, "PROJECT_TYPE", 0);
	private static String TAG = "ProjectSettingsReflection";

	public static boolean iSMTK() {
		String method = "iSMTK";
		// The returned Object is cast to Boolean and unboxed, so a null result throws
		// NullPointerException here; each call logs the answer at info level.
		boolean isMTK = (Boolean) ReflectionUtils.getObjectFromMethod(CLASS_NAME, method, false);
		MyLog.i(TAG, "isMTK:" + isMTK);
		return isMTK;
	}

}
