/*
 * Stand-in for the host's com.htc.lockscreen.framework.wrapper.IntentWrapper, which the plug-in's
 * host program supplies at run time; read by wrapper/IntentReflection. The values are those of
 * android.content.Intent.
 */
package com.htc.lockscreen.framework.wrapper;

import android.content.Intent;

public class IntentWrapper {
    public static final String ACTION_USER_REMOVED = Intent.ACTION_USER_REMOVED;
    public static final String ACTION_USER_INFO_CHANGED = Intent.ACTION_USER_INFO_CHANGED;
    public static final String EXTRA_USER_HANDLE = Intent.EXTRA_USER_HANDLE;
    public static final String ACTION_CALL_EMERGENCY = Intent.ACTION_CALL_EMERGENCY;
    public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT;
}
