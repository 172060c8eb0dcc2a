/*
 * Starts the lock screen through HostDriver and checks three rules against live state changes. The
 * first is the security mode chosen from the two SIM slots' states and the stuck-network-lock
 * customization. The second is the failure counter that KeyguardUpdateMonitor keeps, and the third
 * is what follows a SIM turning ready or a lock icon drag in a stuck network lock. Tests that need
 * a SIM count or SIM state set before the start build their own driver through restart. The stuck
 * flag is a static field written by reflection, so tearDown always clears it for the next test,
 * even after a test that never started a driver.
 */
package com.htc.lockscreenlite.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.drag.SpeedRecorder;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.util.MyProjectSettings;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyguard core's own rules, with the program started as the host starts it: the security
 * mode the model picks from the SIM states and settings, the failure count the unlock views read,
 * and a monitor change reaching LSState.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardCoreTest {
    /**
     * Slot indexes for SimCard.get.
     */
    private static final int S1 = 0, S2 = 1;

    /**
     * Stays null until a test calls restart; tearDown checks for that.
     */
    private HostDriver host;

    @After
    public void tearDown() {
        if (host != null) {
            host.finish();
        }
        setStuckNetworkLock(false);
    }

    /**
     * Rows: number of SIMs (set before the start), state of slot 1, state of slot 2, the
     * customization that keeps a network lock stuck, and the mode the lock screen needs. The
     * states change under the running program, as a SIM card's do.
     */
    @Test
    public void securityModeFollowsTheSimStates() {
        Object[][] rows = {
                { 1, SimCard.READY, SimCard.READY, false, SecurityMode.None },
                { 1, SimCard.PIN_REQUIRED, SimCard.READY, false, SecurityMode.SimPin },
                { 1, SimCard.PUK_REQUIRED, SimCard.READY, false, SecurityMode.SimPuk },
                { 1, SimCard.NETWORK_LOCKED, SimCard.READY, false, SecurityMode.NetworkLock },
                { 1, SimCard.NETWORK_LOCKED, SimCard.READY, true, SecurityMode.NetworkLockStuck },
                { 2, SimCard.READY, SimCard.READY, false, SecurityMode.None },
                { 2, SimCard.READY, SimCard.PIN_REQUIRED, false, SecurityMode.DualIcc },
                { 2, SimCard.PUK_REQUIRED, SimCard.ABSENT, false, SecurityMode.DualIcc },
                { 2, SimCard.READY, SimCard.NETWORK_LOCKED, false, SecurityMode.DualIcc },
                { 2, SimCard.PIN_REQUIRED, SimCard.NETWORK_LOCKED, true, SecurityMode.NetworkLockStuck },
        };
        // Starts at 0, which no row uses, so the first row always restarts. Later rows restart
        // only when the SIM count changes, so all rows with the same count run against one running
        // program.
        int numOfSim = 0;
        for (Object[] row : rows) {
            if (numOfSim != (Integer) row[0]) {
                numOfSim = (Integer) row[0];
                // The old program is finished before the count is set, and the count is set before
                // start, so the new program sees the new count from the beginning.
                restart();
                SimCard.setNumOfSim(numOfSim);
                host.start();
            }
            SimCard.get(S1).setState((Integer) row[1]);
            SimCard.get(S2).setState((Integer) row[2]);
            setStuckNetworkLock((Boolean) row[3]);
            // Lets the state-change notifications run before the mode is read.
            host.idle();
            // The message is the whole row, so a failure names it. Single-SIM {1, PIN_REQUIRED,
            // READY, false} expects SimPin, while {2, READY, PIN_REQUIRED, false} expects DualIcc.
            // With the stuck flag on, NetworkLockStuck wins even in the dual case of the last row.
            assertEquals(Arrays.toString(row), row[4], host.state().getSecurityMode());
        }
    }

    /**
     * The host view is the unlock views' callback: a reported failure is counted at once, and
     * stays counted until a success is reported.
     */
    @Test
    public void reportedFailuresAreCountedUntilASuccess() {
        restart();
        host.start();
        // find is generic, so the host view comes back typed as the callback interface the unlock
        // views use.
        KeyguardSecurityCallback callback = host.find(R.id.keyguard_host_view);
        KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(host.app);

        // Each count is read straight after the call with no idle, so the report must reach the
        // monitor synchronously.
        callback.reportFailedUnlockAttempt();
        assertEquals(1, monitor.getFailedUnlockAttempts());
        callback.reportFailedUnlockAttempt();
        assertEquals(2, monitor.getFailedUnlockAttempts());
        callback.reportSuccessfulUnlockAttempt();
        assertEquals(0, monitor.getFailedUnlockAttempts());
    }

    /**
     * The SIM turns READY (its PIN entered elsewhere) while its PIN screen shows: the monitor
     * tells LSState, which dismisses the keyguard half a second later.
     */
    @Test
    public void simTurningReadyDuringItsPinScreenDismisses() {
        restart();
        // Set before the start, so the first mode chosen is SimPin.
        SimCard.get(S1).setState(SimCard.PIN_REQUIRED);
        host.start();
        assertEquals(SecurityMode.SimPin, host.state().getCurrentSecurityMode());
        assertTrue(host.keyguardDone.isEmpty());

        SimCard.get(S1).setState(SimCard.READY);
        // One idle covers both the monitor's notice and the half-second delay before the
        // dismissal.
        host.idle();
        assertEquals(1, host.keyguardDone.size());
        assertNull(host.window());
    }

    /**
     * A network lock the customization keeps stuck leaves the lock screen page up; dragging the
     * lock icon there opens the emergency dialer instead of unlocking.
     */
    @Test
    public void lockIconDragInAStuckNetworkLockOpensTheEmergencyDialer() {
        restart();
        SimCard.get(S1).setState(SimCard.NETWORK_LOCKED);
        setStuckNetworkLock(true);
        host.start();
        // The window is given focus by hand, as the window manager would, before the drag.
        host.window().getViewRootImpl().windowFocusChanged(true);
        host.idle();
        assertEquals(SecurityMode.NetworkLockStuck, host.state().getSecurityMode());

        View touch = host.find(R.id.touch_space);
        float x = touch.getWidth() / 2f, y = touch.getHeight() / 2f;
        // Twice the unlock distance, moved in four equal steps. With a distance of 100, the finger
        // rises 50, 100, 150 and 200 px.
        int dy = 2 * new SpeedRecorder().getUnlockDistance();
        long down = SystemClock.uptimeMillis();
        touch(touch, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(touch, down, MotionEvent.ACTION_MOVE, x, y - dy * i / 4f);
        }
        touch(touch, down, MotionEvent.ACTION_UP, x, y - dy);
        host.idle();

        assertEquals("com.android.phone.EmergencyDialer.DIAL",
                shadowOf(host.app).getNextStartedActivity().getAction());
        // An empty done list shows the drag opened the dialer without unlocking.
        assertTrue(host.keyguardDone.isEmpty());
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // The dispatch result is ignored here, unlike in KeyguardViewMediatorTest.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void restart() {
        if (host != null) {
            // Finishing the old driver first keeps only one program running at a time.
            host.finish();
        }
        host = new HostDriver();
    }

    /** The customization keyguard_stuck_network_lock, which the device's customization data sets. */
    private static void setStuckNetworkLock(boolean stuck) {
        // Triggers that single read now, so the reflective write below is not overwritten by the
        // first read happening later.
        MyProjectSettings.isStuckNetworkLock(); // the customization is read once, before it is set
        try {
            // A private static field, hence setAccessible and a null target. Any reflective
            // failure becomes an AssertionError that fails the test.
            Field field = MyProjectSettings.class.getDeclaredField("S_IS_STUCK_NETWORK_LOCKED");
            field.setAccessible(true);
            field.setBoolean(null, stuck);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
