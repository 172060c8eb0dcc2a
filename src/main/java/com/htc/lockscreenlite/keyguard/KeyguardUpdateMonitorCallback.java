/*
 * Base listener for the changes KeyguardUpdateMonitor sends out: boot, carrier text and SIM state
 * (for the main slot and per slot), keyguard start, pause and visibility, completion, screen power
 * and call state. KeyguardViewMediator's own listener overrides only onSimStateChanged.
 */
package com.htc.lockscreenlite.keyguard;

import android.os.Bundle;

import com.htc.lockscreenlite.wrapper.IccCardConstants;

/**
 * Receives the changes KeyguardUpdateMonitor dispatches. Every method is a no-op, so a subclass
 * overrides only what it needs. Calls arrive on the main thread.
 */
public class KeyguardUpdateMonitorCallback {

    /**
     * The mediator asks the monitor for this from the host's onBootCompleted.
     */
    public void onBootCompleted() {
    }

    /**
     * Carrier text of the main slot.
     */
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
    }

    /**
     * Carrier text of one slot (TelephonyMonitorReflection.SOLT_*_ID).
     */
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int phoneSlot) {
    }

    /**
     * The mediator requests true on show, false on hide, and !isHidden from setHidden, so false
     * can arrive while the keyguard window still exists.
     */
    public void onKeyguardVisibilityChanged(boolean showing) {
    }

    /**
     * SIM state of the main slot.
     */
    public void onSimStateChanged(IccCardConstants.State simState) {
    }

    /**
     * SIM state of one slot.
     */
    public void onIccStateChanged(IccCardConstants.State simState, int phoneSlot) {
    }

    public void onDeviceLockChange(boolean lock) {
    }

    /**
     * The keyguard has (re)started: KeyguardUpdateMonitor.isKeyguardStart() is true.
     */
    public void onScreenRestart() {
    }

    /**
     * The keyguard paused or went away: KeyguardUpdateMonitor.isKeyguardStart() is false.
     */
    public void onScreenPause() {
    }

    public void onKeyguardDone(boolean validSecurity, boolean authenticated) {
    }

    /**
     * A SIM that was present is gone; phonetype is the slot's TelephonyManager.PHONE_TYPE_*.
     */
    public void onSimHotSwapAbsent(int phonetype) {
    }

    /**
     * The mediator passes the host's setTransparent flag here unchanged.
     */
    public void onKeyguardTransparentChanged(boolean visibility) {
    }

    /**
     * data may be null.
     */
    public void doKeyguardAction(Bundle data) {
    }

    /**
     * From the mediator, a showing keyguard gets this before its onScreenRestart.
     */
    public void onScreenTurnedOn() {
    }

    /**
     * why is the host's screen-off reason, passed through unchanged.
     */
    public void onScreenTurnedOff(int why) {
    }

    /**
     * phoneState is a TelephonyManager.CALL_STATE_* value.
     */
    public void onPhoneStateChanged(int phoneState) {
    }
}
