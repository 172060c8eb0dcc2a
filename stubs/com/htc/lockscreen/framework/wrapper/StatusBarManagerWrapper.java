/*
 * Stand-in for the host's com.htc.lockscreen.framework.wrapper.StatusBarManagerWrapper, which the
 * plug-in's host program supplies at run time; called by wrapper/StatusBarManagerReflection. It hands
 * the disable flags to the status bar service (android.app.StatusBarManager), whose values it uses.
 */
package com.htc.lockscreen.framework.wrapper;

import android.app.StatusBarManager;
import android.content.Context;

public class StatusBarManagerWrapper {
    public static final int DISABLE_NONE = StatusBarManager.DISABLE_NONE;
    public static final int DISABLE_RECENT = StatusBarManager.DISABLE_RECENT;
    public static final int DISABLE_EXPAND = StatusBarManager.DISABLE_EXPAND;
    public static final int DISABLE_NOTIFICATION_TICKER = StatusBarManager.DISABLE_NOTIFICATION_TICKER;
    public static final int DISABLE_SEARCH = StatusBarManager.DISABLE_SEARCH;
    public static final int DISABLE_NOTIFICATION_ICONS = StatusBarManager.DISABLE_NOTIFICATION_ICONS;
    public static final int DISABLE_NOTIFICATION_ALERTS = StatusBarManager.DISABLE_NOTIFICATION_ALERTS;

    private final StatusBarManager mStatusBarManager;

    public StatusBarManagerWrapper(Context context) {
        mStatusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
    }

    /** Disables the status bar features in flags and enables all others. */
    public void disable(int flags) {
        if (mStatusBarManager != null) {
            mStatusBarManager.disable(flags);
        }
    }
}
