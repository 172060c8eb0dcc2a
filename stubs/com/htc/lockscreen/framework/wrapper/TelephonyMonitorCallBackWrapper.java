/*
 * Stand-in for the host's com.htc.lockscreen.framework.wrapper.TelephonyMonitorCallBackWrapper,
 * which the plug-in's host program supplies at run time. wrapper/TelephonyMonitorReflection builds
 * one around its proxy of TelephonyMonitorCallBackIf and registers it with TelephonyMonitor; the
 * monitor calls it, and it passes each call on to the interface.
 */
package com.htc.lockscreen.framework.wrapper;

public class TelephonyMonitorCallBackWrapper {

    public interface TelephonyMonitorCallBackIf {
        void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int simId);

        void onSimStateChanged(int state, int simId);

        void onServiceStateChange(int simId, int serviceState);
    }

    private final TelephonyMonitorCallBackIf mCallBack;

    public TelephonyMonitorCallBackWrapper(TelephonyMonitorCallBackIf callBack) {
        mCallBack = callBack;
    }

    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int simId) {
        if (mCallBack != null) mCallBack.onRefreshCarrierInfo(plmn, spn, simId);
    }

    public void onSimStateChanged(int state, int simId) {
        if (mCallBack != null) mCallBack.onSimStateChanged(state, simId);
    }

    public void onServiceStateChange(int simId, int serviceState) {
        if (mCallBack != null) mCallBack.onServiceStateChange(simId, serviceState);
    }
}
