/*
 * Takes part in the control lifecycle with no behaviour beyond logging each start and stop; it
 * keeps no state and raises no actions.
 */
package com.htc.lockscreenlite.ctrl;

import com.htc.lockscreenlite.debug.MyLog;

/**
 * Control slot for application updates. It takes part in the control lifecycle only.
 */
public class AppUpdateCtrl extends BaseCtrl {
    private static final String LOG_PREFIX = "AppUpdateCtrl";

    @Override
    public void onStartCtrl() {
        MyLog.d(LOG_PREFIX, "onStartCtrl");
    }

    @Override
    public void onStopCtrl() {
        MyLog.d(LOG_PREFIX, "onStopCtrl");
    }
}
