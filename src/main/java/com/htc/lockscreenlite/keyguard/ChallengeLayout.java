/*
 * Lets callers ask whether the security challenge is currently shown.
 */
package com.htc.lockscreenlite.keyguard;

/**
 * A layout that holds the security challenge and can show or hide it.
 */
public interface ChallengeLayout {
    boolean isChallengeShowing();
}
