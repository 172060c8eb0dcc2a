/*
 * Stand-in for the host's com.htc.lockscreen.telephony.TelephonyUtils, which the plug-in's host
 * program supplies at run time; called by wrapper/TelephonyUtilsReflection. It hands the codes the
 * SIM screens supply to the card in the slot (telephony/SimCard) and reads its retry counts,
 * phone type and indicator state.
 */
package com.htc.lockscreen.telephony;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.htc.lockscreen.framework.wrapper.PhoneConstantsWrapper;
import com.htc.lockscreen.framework.wrapper.ServiceStateWrapper;

public class TelephonyUtils {
    // supplyPin/supplyPuk results, as android's PhoneConstants
    public static final int PIN_RESULT_SUCCESS = 0;
    public static final int PIN_PASSWORD_INCORRECT = 1;
    public static final int PIN_GENERAL_FAILURE = 2;
    // supplyNetworklock results
    public static final int VERIFY_RESULT_PASS = 0;
    public static final int VERIFY_INCORRECT_PASSWORD = 1;
    public static final int VERIFY_RESULT_EXCEPTION = 2;

    /** To the main slot. Returns {result, attempts remaining}. */
    public static int[] supplyPin(String pin) {
        return supplyPin(pin, TelephonyMonitor.getMainSlotId());
    }

    public static int[] supplyPin(String pin, int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.supplyPin(pin) : new int[] { PIN_GENERAL_FAILURE, -1 };
    }

    public static int[] supplyPuk(String puk, String newPin) {
        return supplyPuk(puk, newPin, TelephonyMonitor.getMainSlotId());
    }

    public static int[] supplyPuk(String puk, String newPin, int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.supplyPuk(puk, newPin) : new int[] { PIN_GENERAL_FAILURE, -1 };
    }

    public static int supplyNetworklock(String code, int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.supplyNetworkLock(code) : VERIFY_RESULT_EXCEPTION;
    }

    public static int getRetryPukCount(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getPukTries() : 0;
    }

    public static int getRetryPinCount(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getPinTries() : 0;
    }

    public static int getPhoneType(Context context, int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
    }

    public static int getSimIndicatorStateGemini(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        if (sim == null) return PhoneConstantsWrapper.SIM_INDICATOR_ABSENT;
        int state = sim.getState();
        int service = sim.getServiceState();
        if (state == SimCard.ABSENT) return PhoneConstantsWrapper.SIM_INDICATOR_ABSENT;
        if (service == ServiceState.STATE_POWER_OFF) return PhoneConstantsWrapper.SIM_INDICATOR_RADIOOFF;
        if (state == SimCard.UNKNOWN || state == SimCard.NOT_READY) return PhoneConstantsWrapper.SIM_INDICATOR_UNKNOWN;
        if (state != SimCard.READY) return PhoneConstantsWrapper.SIM_INDICATOR_LOCKED;
        if (service == ServiceStateWrapper.STATE_IN_SERVICE) return PhoneConstantsWrapper.SIM_INDICATOR_NORMAL;
        return PhoneConstantsWrapper.SIM_INDICATOR_SEARCHING;
    }
}
