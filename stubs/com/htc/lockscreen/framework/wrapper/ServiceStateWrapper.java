/*
 * Stand-in for the host's com.htc.lockscreen.framework.wrapper.ServiceStateWrapper, which the
 * plug-in's host program supplies at run time; read by wrapper/ServiceStateReflection. The
 * service states the stand-in modem (telephony/SimCard) reports.
 */
package com.htc.lockscreen.framework.wrapper;

import android.telephony.ServiceState;

public class ServiceStateWrapper {
    public static final int STATE_IN_SERVICE = ServiceState.STATE_IN_SERVICE;
    public static final int STATE_EMERGENCY_ONLY = ServiceState.STATE_EMERGENCY_ONLY;
    // Not in android.telephony.ServiceState (0..3 there): a value of its own.
    public static final int STATE_NETWORK_SEARCHING = 4;
    public static final int STATE_OUT_OF_SERVICE = ServiceState.STATE_OUT_OF_SERVICE;
}
