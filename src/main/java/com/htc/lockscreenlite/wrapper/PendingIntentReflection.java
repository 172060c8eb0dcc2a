/*
 * Reads the Intent behind a PendingIntent, and whether that PendingIntent starts an activity, by
 * calling two static methods of a wrapper class loaded by name. Each call looks the class and
 * method up again, and any failure is logged and gives null or false.
 */
package com.htc.lockscreenlite.wrapper;

import android.app.PendingIntent;
import android.content.Intent;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class PendingIntentReflection {
	private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.PendingIntentWrapper";
	private static final String TAG="PendingIntentRef";
	
	public static Intent getIntent(PendingIntent intent) {
		Intent returnIntent = null;
		try{
			Class<?> clazz = Class.forName(CLASS_NAME);
			
			Method m = clazz.getMethod("getIntent", new Class<?>[] { PendingIntent.class });
			// The receiver is null because the wrapper method is static; a result that is not an
			// Intent makes the cast throw, and null is returned.
			returnIntent = (Intent) m.invoke(null, intent);	
		}catch (Exception e) {
			MyLog.e(TAG,"getIntent Exception: ",e);
		}
		return returnIntent;
	}
	
	public static boolean isActivity(PendingIntent intent) {
		boolean isActivity = false;
		try{
			Class<?> clazz = Class.forName(CLASS_NAME);
					
			Method m = clazz.getMethod("isActivity", new Class<?>[] { PendingIntent.class });
			// A null or non-Boolean result also ends in the catch, so the answer is false whenever
			// it cannot be read.
			isActivity = (Boolean)m.invoke(null, intent);			
		}catch (Exception e) {
			MyLog.e(TAG,"isActivity Exception: ",e);
		}
		return isActivity;	
	}
	
	
}
