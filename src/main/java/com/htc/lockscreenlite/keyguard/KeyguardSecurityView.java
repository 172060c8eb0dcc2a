/*
 * Contract for each security screen the host shows: the host hands it a callback and a LockUtils,
 * then drives it with onResume, onPause and reset, and the screen reports its result back through
 * the callback it was given.
 */
package com.htc.lockscreenlite.keyguard;

import com.htc.lockscreenlite.util.LockUtils;

/**
 * A security screen (PIN, password, pattern, SIM, network lock) the host view shows.
 */
public interface KeyguardSecurityView {

    void setKeyguardCallback(KeyguardSecurityCallback callback);

    void setLockPatternUtils(LockUtils utils);

    KeyguardSecurityCallback getCallback();

    /**
     * True when the view takes text from the input method.
     */
    boolean needsInput();

    void reset();

    /**
     * The view is hidden or the screen went off.
     */
    void onPause();

    /**
     * The view is shown; reason says why (only logged by the views).
     */
    void onResume(int reason);

    void showUsabilityHint();
}
