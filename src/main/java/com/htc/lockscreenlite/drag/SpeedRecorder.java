/*
 * Converts the fixed drag thresholds from dip into pixels for the screen and keeps them in static
 * fields, so every instance's getters report whatever the last successful init computed. Before
 * any init, the getters return the dip numbers unscaled as pixels: 40 and 8.
 */
package com.htc.lockscreenlite.drag;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.htc.lockscreenlite.debug.MyLog;

/**
 * Drag distances in pixels for the current screen density. init computes them once per call for
 * the whole process; every instance reads the same values.
 */
public class SpeedRecorder {
    private static final String PREFIX = "SpeedRecorder";
    /** A drag unlocks once it has gone further than this. */
    private static final float UNLOCK_DISTANCE_DIP = 40f;
    /** Used until init has run: the platform's default touch slop. */
    private static final float TOUCH_SLOP_DIP = 8f;

    private static int sUnlockDistance = (int) UNLOCK_DISTANCE_DIP;
    private static int sTouchSlop = (int) TOUCH_SLOP_DIP;

    public SpeedRecorder() {
    }

    /**
     * Reads the density and the touch slop of the given context. A null context keeps the values
     * from the last init.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Density 1.0 without display metrics keeps the unlock distance at 40 px.
        float density = dm != null ? dm.density : 1.0f;
        // Rounds to the nearest pixel: at density 1.5, 40 * 1.5 + 0.5 = 60.5 gives 60; at 2.0,
        // 80.5 gives 80.
        sUnlockDistance = (int) (UNLOCK_DISTANCE_DIP * density + 0.5f);
        sTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        MyLog.d(PREFIX, "init density: " + density + " unlockDistance: " + sUnlockDistance
                + " touchSlop: " + sTouchSlop);
    }

    public int getUnlockDistance() {
        return sUnlockDistance;
    }

    public int getTouchSlop() {
        return sTouchSlop;
    }
}
