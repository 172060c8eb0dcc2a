/*
 * Stand-in for the host's com.htc.lockscreen.utils.ProjectSettings, which the plug-in's host
 * program supplies at run time; read by wrapper/ProjectSettingsReflection. The stand-in modem
 * (telephony/SimCard, TelephonyUtils) is of the MTK kind, with network (ME) lock and SIM
 * indicators, so the project type is MTK; that is what lets the plug-in show its network-lock
 * screen.
 */
package com.htc.lockscreen.utils;

/**
 * Type fixed at 1, so iSMTK always returns true.
 */
public class ProjectSettings {
    public static final int PROJECT_TYPE = 1;

    public static boolean iSMTK() {
        return PROJECT_TYPE == 1;
    }
}
