/*
 * Copies ten SIM indicator constants from a wrapper class loaded by name, each once, while this
 * class is initialized. Every value comes from ReflectionUtils.getIntField with the wrapper class
 * name, the field name and -1 as the third argument.
 */
package com.htc.lockscreenlite.wrapper;

public class PhoneConstantsReflection {
	private final static String TAG = "PhoneConstantsReflection";
	/**
	 * CLASS is a compile-time constant, so it is already set when the static fields below call
	 * getIntField, whatever their order.
	 */
	private final static String CLASS = "com.htc.lockscreen.framework.wrapper.PhoneConstantsWrapper";
	
	public static final int SIM_INDICATOR_UNKNOWN = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_UNKNOWN", -1);
	public static final int SIM_INDICATOR_ABSENT = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_ABSENT", -1);
	public static final int SIM_INDICATOR_RADIOOFF = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_RADIOOFF", -1);
	public static final int SIM_INDICATOR_LOCKED = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_LOCKED", -1);
	public static final int SIM_INDICATOR_INVALID = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_INVALID", -1);
	public static final int SIM_INDICATOR_SEARCHING = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_SEARCHING", -1);
	public static final int SIM_INDICATOR_NORMAL = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_NORMAL", -1);
	public static final int SIM_INDICATOR_ROAMING = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_ROAMING", -1);
	public static final int SIM_INDICATOR_CONNECTED = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_CONNECTED", -1);
	public static final int SIM_INDICATOR_ROAMINGCONNECTED = ReflectionUtils.getIntField(CLASS,
			"SIM_INDICATOR_ROAMINGCONNECTED", -1);
	
}
