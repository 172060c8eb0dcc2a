/*
 * Drives a shortcut sphere drag through the keyguard window with HostDriver, and for each table
 * row it checks the isDrop flag that the workspace's gesture callback gets at drag end and how
 * many keyguard-done reports the host has collected. The callback is registered only after the
 * start and after the background read of the shortcut bar, so the sphere exists and is visible by
 * then. Each row adds one drag end, so the index into the recorded list matches the row index.
 */
package com.htc.lockscreenlite.drag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drop or no drop at the end of a shortcut sphere's drag, with the finger on the lock screen
 * window: only a release more than the unlock distance above the touch down is a drop, and only a
 * drop unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class DragControllerTest {
    /**
     * A new driver for each test instance; tearDown finishes it.
     */
    private final HostDriver host = new HostDriver();
    /** isDrop of each drag end the workspace reported. */
    private final List<Boolean> mDragEnds = new ArrayList<>();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void onlyAReleaseBeyondTheUnlockDistanceIsADrop() {
        host.addShortcut(0, "Mail", new Intent(Intent.ACTION_MAIN).setClassName("com.example", "com.example.Mail"), 0);
        host.start();
        host.idle();
        shadowOf(host.state().getNonUILooper()).idle(); // the shortcut bar is read in the background
        // This second main-looper pass delivers what the background read produced.
        host.idle();
        // The callback returns null for every event and records only drag ends.
        host.state().getKeyguardViewStateManager().getWorkspace().registerGestureCallBack(
                (view, event, extra) -> {
                    if (event.action == GestureEvent.ACTION_DRAG_END) {
                        mDragEnds.add(extra.getBoolean("isDrop"));
                    }
                    return null;
                });
        View sphere = host.find(R.id.shortcutpanel_shortcut_01);
        assertEquals(View.VISIBLE, sphere.getVisibility());
        // Every row offset is a multiple of this distance.
        int unlock = new SpeedRecorder().getUnlockDistance();

        // Rows: finger offset from the touch down (x, y), released (or cancelled), drop expected.
        Object[][] rows = {
                { 0, -unlock, MotionEvent.ACTION_UP, false },
                { 3 * unlock, 0, MotionEvent.ACTION_UP, false },
                { 0, 3 * unlock, MotionEvent.ACTION_UP, false },
                { 0, -3 * unlock, MotionEvent.ACTION_CANCEL, false },
                { 0, -unlock - 1, MotionEvent.ACTION_UP, true },
        };
        // The boundary is strict. With an unlock distance of 100, a release 100 px above the touch
        // down is no drop and one 101 px above is. Sideways, downward and cancelled gestures never
        // drop, however far they go.
        for (int i = 0; i < rows.length; i++) {
            Object[] row = rows[i];
            drag(sphere, (Integer) row[0], (Integer) row[1], (Integer) row[2]);
            host.idle();
            // The counts add up across rows, so the drop row must stay last. Otherwise the
            // keyguardDone check, which expects 0 before that row and 1 after it, fails.
            assertEquals("row " + i, i + 1, mDragEnds.size());
            assertEquals("row " + i, row[3], mDragEnds.get(i));
            assertEquals("row " + i, (Boolean) row[3] ? 1 : 0, host.keyguardDone.size());
        }
    }

    /**
     * A finger goes down on the view's centre, moves in steps to the offset and ends there, all
     * through the keyguard window.
     */
    private void drag(View view, int dx, int dy, int endAction) {
        int[] location = new int[2];
        // Window coordinates are used because the events go to the window's root view, not to the
        // sphere.
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        View window = host.window();
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // Ten even steps. A dy of -101 moves the finger by -10.1, -20.2 and so on, reaching
            // -101 on the last step.
            touch(window, down, MotionEvent.ACTION_MOVE, x + dx * i / (float) steps, y + dy * i / (float) steps);
        }
        // The end event lands exactly on the offset, so the release distance is dx, dy.
        touch(window, down, endAction, x + dx, y + dy);
    }

    private static void touch(View window, long downTime, int action, float x, float y) {
        // Every event shares the gesture's downTime, so the window sees one continuous gesture.
        // recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
