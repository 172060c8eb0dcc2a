/*
 * Contract a security screen uses to talk to its host: the screen reports a pass, a failure or a
 * give-up through these calls, and asks the host for more screen-on time, for the backup screen or
 * for a SIM screen of a given slot, while the host decides which screen comes next.
 */
package com.htc.lockscreenlite.keyguard;

/**
 * What a security view asks of its host (the keyguard host view).
 */
public interface KeyguardSecurityCallback {

    /**
     * The view's security is passed or does not apply: go to the next security screen or finish
     * the keyguard.
     */
    void dismiss(boolean authenticated);

    /**
     * Keeps the screen on; timeout in ms, 0 for the default.
     */
    void userActivity(long timeout);

    /**
     * Called after dismiss(true).
     */
    void reportSuccessfulUnlockAttempt();

    /**
     * Must raise KeyguardUpdateMonitor.getFailedUnlockAttempts() before it returns: the views read
     * the count right after this call to decide on the lockout.
     */
    void reportFailedUnlockAttempt();

    boolean isVerifyUnlockOnly();

    /**
     * Shows the backup of the current security (forgot pattern, face unlock given up).
     */
    void showBackupSecurity();

    /**
     * Shows the PIN/PUK screen for the slot (TelephonyMonitorReflection.SOLT_*_ID).
     */
    void goToIccUnlockScreen(int slot);

    /**
     * Shows the network lock screen for the slot.
     */
    void goToIccNetworkUnlockScreen(int slot);
}
