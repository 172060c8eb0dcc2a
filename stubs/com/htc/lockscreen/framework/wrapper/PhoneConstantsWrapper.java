/*
 * Stand-in for the host's com.htc.lockscreen.framework.wrapper.PhoneConstantsWrapper, which the
 * plug-in's host program supplies at run time; read by wrapper/PhoneConstantsReflection. The SIM
 * indicator codes that TelephonyUtils.getSimIndicatorStateGemini returns; each is distinct.
 */
package com.htc.lockscreen.framework.wrapper;

public class PhoneConstantsWrapper {
    public static final int SIM_INDICATOR_UNKNOWN = 0;
    public static final int SIM_INDICATOR_ABSENT = 1;
    public static final int SIM_INDICATOR_RADIOOFF = 2;
    public static final int SIM_INDICATOR_LOCKED = 3;
    public static final int SIM_INDICATOR_INVALID = 4;
    public static final int SIM_INDICATOR_SEARCHING = 5;
    public static final int SIM_INDICATOR_NORMAL = 6;
    public static final int SIM_INDICATOR_ROAMING = 7;
    public static final int SIM_INDICATOR_CONNECTED = 8;
    public static final int SIM_INDICATOR_ROAMINGCONNECTED = 9;
}
