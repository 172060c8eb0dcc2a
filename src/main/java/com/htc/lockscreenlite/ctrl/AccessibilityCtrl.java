/*
 * Wraps the system AccessibilityManager so other code can ask whether a touch-exploring screen
 * reader is active. It needs only the system context given to init. Start and stop do nothing, and
 * the answer is worked out again on each call rather than cached or tracked through listeners.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;

/**
 * Tells whether the user drives the screen through an accessibility service with touch
 * exploration (a screen reader). Then a tap on a shortcut launches it, and the double tap of the
 * lock screen is left alone.
 */
public class AccessibilityCtrl extends BaseCtrl {
    private static final String LOG_PREFIX = "AccessibilityCtrl";
    private AccessibilityManager mAccessibilityManager;

    @Override
    public void init(Context sysContext, Context pluginContext, LockUtils utils) {
        super.init(sysContext, pluginContext, utils);
        // Without a system context the manager stays null, and isAccessibilityEnable reports false
        // for the life of the control.
        if (sysContext != null) {
            mAccessibilityManager = (AccessibilityManager) sysContext
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
    }

    @Override
    public void onStartCtrl() {
    }

    @Override
    public void onStopCtrl() {
    }

    /**
     * Read from the system each time, so a service switched on or off while the lock screen is
     * up counts at once. Before init it is false.
     */
    public boolean isAccessibilityEnable() {
        boolean enable = false;
        if (mAccessibilityManager != null) {
            // Both must hold: a service that is on without touch exploration counts as false.
            enable = mAccessibilityManager.isEnabled()
                    && mAccessibilityManager.isTouchExplorationEnabled();
        }
        MyLog.d(LOG_PREFIX, "isAccessibilityEnable: " + enable);
        return enable;
    }
}
