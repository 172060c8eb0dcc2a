/*
 * Stand-in for the host's com.htc.lockscreen.utils.MyKeyguardUtils, which the plug-in's host
 * program supplies at run time; called by wrapper/MyKeyguardUtilsReflection. Only its SIM-slot
 * members: the slot count comes from the stand-in modem (telephony/SimCard.setNumOfSim).
 */
package com.htc.lockscreen.utils;

import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreen.telephony.TelephonyMonitor;

/**
 * All answers follow SimCard.getNumOfSim; two SIMs allow ids SOLT_1_ID through SOLT_1_ID + 1.
 */
public class MyKeyguardUtils {

    public static boolean isMultipleSIMenable() {
        return SimCard.getNumOfSim() > 1;
    }

    public static int getNumOfSim() {
        return SimCard.getNumOfSim();
    }

    public static boolean isValidSimId(int simId) {
        return simId >= TelephonyMonitor.SOLT_1_ID && simId <= getMaxSimId();
    }

    public static int getMaxSimId() {
        return TelephonyMonitor.SOLT_1_ID + SimCard.getNumOfSim() - 1;
    }
}
