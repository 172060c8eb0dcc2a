/*
 * Reads multi-SIM, navigation bar and protected-lock details from a keyguard utility class loaded
 * by name, calling its static methods through reflection. Parameterless lookups go through
 * ReflectionUtils with a fixed third argument, while isValidSimId and getNavBarHeight do the
 * lookup here and return false or 0 when anything fails.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.Context;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class MyKeyguardUtilsReflection {
	private final static String TAG="MyKeyguardUtilsReflection";
	private final static String CLASS_NAME="com.htc.lockscreen.utils.MyKeyguardUtils";
	
	public static boolean isMultipleSIMenable(){
		// Reflection
	    return ReflectionUtils.getBooleanFromMethod(CLASS_NAME, "isMultipleSIMenable", false);
	}
	
	public static int getNumOfSim(){
		return ReflectionUtils.getIntFromMethod(CLASS_NAME, "getNumOfSim", 1);
	}
	
	public static boolean isValidSimId(int simId){
		boolean valid=false;
		try{
			Class<?> c=Class.forName(CLASS_NAME);
			if(c!=null){
				Method m=c.getMethod("isValidSimId", new Class<?>[]{int.class});
				if(m!=null){
					// A null receiver works because the target is a static method; the Boolean
					// result is unboxed, and a null return throws, is caught, and leaves valid
					// false.
					valid=(Boolean) m.invoke(null, simId);
				}else{
					MyLog.w(TAG, "function not found:isValidSimId");
				}
			}
		}catch(Exception e){
			MyLog.w(TAG, "function not found:isValidSimId");
			e.printStackTrace();
		}
		return valid;
	}
	public static int getMaxSimId(){
		return ReflectionUtils.getIntFromMethod(CLASS_NAME, "getMaxSimId", 0);
	}
	public static int getNavBarHeight(Context context){
		int hegiht=0;
		try{
			Class<?> c=Class.forName(CLASS_NAME);
			if(c!=null){
				Method m=c.getMethod("getNavBarHeight", new Class<?>[]{Context.class});
				if(m!=null){
					// Same static call pattern, with the Context as the only argument; any failure
					// logs a warning, prints the stack trace and returns 0.
					hegiht=(Integer) m.invoke(null, context);
				}else{
					MyLog.w(TAG, "function not found:getNavBarHeight");
				}
			}
		}catch(Exception e){
			MyLog.w(TAG, "function not found:getNavBarHeight");
			e.printStackTrace();
		}
		return hegiht;
	}
	
	public static boolean supportProtectedLock() {
		return ReflectionUtils.getBooleanFromMethod(CLASS_NAME, "supportProtectedLock", false);
	}
}
