/*
 * Checks the mediator's side of the host protocol end to end. Each test starts the program through
 * HostDriver, sends host messages or touches, idles, and asserts on the keyguard window,
 * keyguard-done reports, query answers, started activities, status bar flags, registered receivers
 * or the controls' enabled state. The local start adds window focus and a settle that also drains
 * LSState's background looper; tests reading the battery or unlocking by touch use it, and the
 * rest call host.start. Shadows of system services stand in for the phone: KeyguardManager's
 * secure flag is flipped during tests, and WakingPowerManager supplies the wake-up.
 */
package com.htc.lockscreenlite.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.BaseCtrl;
import com.htc.lockscreenlite.drag.SpeedRecorder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatusBarManager;

/**
 * The host's jobs, driven through the mediator as the host drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardViewMediatorTest {
    /**
     * Message codes passed to host.send in the same way as HostDriver's constants.
     */
    private static final int DREAMING_STARTED = 10009, SHOW_ASSISTANT = 10018, APP_UPDATED = 10025;

    private final HostDriver host = new HostDriver();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void doKeyguardTimeoutShowsTheLockScreenWindowAgain() {
        host.start();
        host.send(HostDriver.KEYGUARD_DONE, true);
        host.idle();
        assertNull(host.window());

        // Null options. The SCREEN_ON callback then receives the new window's token as msg.obj.
        host.send(HostDriver.DO_KEYGUARD_TIMEOUT, null);
        List<Object> shown = new ArrayList<>();
        host.send(HostDriver.SCREEN_ON, (Handler.Callback) msg -> shown.add(msg.obj));
        host.idle();
        assertTrue(host.find(R.id.lock_icon).isShown());
        assertTrue(host.query(HostDriver.IS_SHOWING));
        assertNotNull(shown.get(0));
        assertEquals(host.window().getWindowToken(), shown.get(0));
    }

    @Test
    public void draggingTheLockIconUpPastTheUnlockDistanceUnlocksAndTellsTheHost() {
        start();
        int unlockDistance = new SpeedRecorder().getUnlockDistance();
        // Half the distance falls short and twice the distance unlocks. With a distance of 100,
        // that is 50 px and 200 px.
        dragLockIconUp(unlockDistance / 2);
        host.idle();
        assertTrue(host.keyguardDone.isEmpty());
        assertTrue(host.find(R.id.lock_icon).isShown());

        dragLockIconUp(2 * unlockDistance);
        host.idle();
        assertEquals(1, host.keyguardDone.size());
        assertNull(host.window());
        assertFalse(host.query(HostDriver.IS_SHOWING));
    }

    @Test
    public void dismissWithoutSecurityRemovesTheWindowAndTellsTheHost() {
        host.start();
        host.send(HostDriver.DISMISS, null);
        host.idle();
        assertEquals(1, host.keyguardDone.size());
        assertNull(host.window());
    }

    @Test
    public void queriesAreAnsweredInTheBundle() {
        host.start();
        // The defaults with a non-secure KeyguardManager.
        assertTrue(host.query(HostDriver.IS_SHOWING));
        assertFalse(host.query(HostDriver.IS_SECURE));
        assertTrue(host.query(HostDriver.IS_SHOWING_AND_NOT_HIDDEN));
        assertTrue(host.query(HostDriver.IS_INPUT_RESTRICTED));
        assertTrue(host.query(HostDriver.IS_DISMISSABLE));

        // Marking the keyguard secure flips IS_SECURE and IS_DISMISSABLE without a restart, so the
        // answers are computed each time they are asked.
        shadowOf(host.app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        assertTrue(host.query(HostDriver.IS_SECURE));
        assertFalse(host.query(HostDriver.IS_DISMISSABLE));
    }

    @Test
    public void reminderActionsSwitchBetweenUnlockAndLockScreen() {
        SimCard.get(0).setPin("1234", 3);
        SimCard.get(0).setState(SimCard.PIN_REQUIRED);
        host.start();

        // Action 200 arrives through a timeout and leaves the lock screen page up. Action 300
        // arrives through DO_KEYGUARD_ACTION and brings the unlock view back.
        host.send(HostDriver.DO_KEYGUARD_TIMEOUT, action(200));
        host.idle();
        assertTrue(host.state().isInLockScreen());
        assertFalse(host.find(R.id.sliding_layout).isShown());

        host.send(HostDriver.DO_KEYGUARD_ACTION, action(300));
        host.idle();
        assertFalse(host.state().isInLockScreen());
        assertTrue(host.find(R.id.sliding_layout).isShown());
    }

    @Test
    public void setHiddenReachesLSState() {
        host.start();
        // Takes effect during send, with no idle.
        host.send(HostDriver.SET_HIDDEN, true);
        assertTrue(host.state().getScreenHidden());
        assertFalse(host.query(HostDriver.IS_SHOWING_AND_NOT_HIDDEN));

        host.send(HostDriver.SET_HIDDEN, false);
        assertFalse(host.state().getScreenHidden());
    }

    @Test
    public void launchCameraStartsTheCameraAndDismisses() {
        host.start();
        host.send(HostDriver.LAUNCH_CAMERA, null);
        // The camera has started before any idle, while the keyguard-done report needs the idle.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                shadowOf(host.app).getNextStartedActivity().getAction());
        host.idle();
        assertEquals(1, host.keyguardDone.size());
    }

    @Test
    public void showAssistantStartsTheInstalledAssistantAndDismisses() {
        host.start();
        host.send(SHOW_ASSISTANT, null);
        host.idle();
        // With no assistant installed, nothing starts and the keyguard stays.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(host.keyguardDone.isEmpty());

        ComponentName assistant = new ComponentName("com.example.assistant", "com.example.assistant.Assist");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(assistant);
        IntentFilter filter = new IntentFilter(Intent.ACTION_ASSIST);
        // The DEFAULT category is needed for the implicit ACTION_ASSIST intent to resolve to this
        // activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(assistant, filter);
        host.send(SHOW_ASSISTANT, null);
        assertEquals(assistant, shadowOf(host.app).getNextStartedActivity().getComponent());
        host.idle();
        assertEquals(1, host.keyguardDone.size());
    }

    @Test
    public void theStatusBarIsLockedWhileASecureKeyguardShows() {
        // Set secure before the start, so the flags are applied as the keyguard first shows.
        shadowOf(host.app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        host.start();
        ShadowStatusBarManager statusBar = Shadow.extract(host.app.getSystemService(Context.STATUS_BAR_SERVICE));
        assertEquals(StatusBarManager.DISABLE_RECENT | StatusBarManager.DISABLE_EXPAND
                | StatusBarManager.DISABLE_NOTIFICATION_TICKER, statusBar.getDisableFlags());

        host.send(HostDriver.KEYGUARD_DONE, true);
        host.idle();
        assertEquals(StatusBarManager.DISABLE_NONE, statusBar.getDisableFlags());
    }

    @Test
    public void batteryBroadcastShowsTheChargeText() {
        start();
        // There is no EXTRA_SCALE here, yet the expected text shows the level as 55%.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 55)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // The settle covers any work the broadcast hands to the background looper.
        settle();
        // The charge text is read as the second child of bottom_msg.
        TextView charge = (TextView) ((ViewGroup) host.find(R.id.bottom_msg)).getChildAt(1);
        assertEquals("Charging, 55%", charge.getText().toString());
        assertTrue(charge.isShown());
        // A positive height shows the text was laid out, not only made visible.
        assertTrue(charge.getHeight() > 0);
    }

    @Test
    public void operatorKnownBeforeTheStartIsShown() {
        SimCard.get(0).setOperator("Example Mobile", null);
        host.start();
        TextView operator = host.find(R.id.operator_name);
        // Trimmed, so padding around the name does not matter.
        assertEquals("Example Mobile", operator.getText().toString().trim());
    }

    @Test
    public void cleanupStopsTheControlsAndTheirReceivers() {
        host.start();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A battery receiver registered by the start is the baseline that CLEANUP must remove.
        assertFalse(shadowOf(host.app).getReceiversForIntent(battery).isEmpty());

        host.send(HostDriver.CLEANUP, null);
        host.idle();
        assertNull(host.window());
        assertTrue(shadowOf(host.app).getReceiversForIntent(battery).isEmpty());
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)).isEmpty());
        // Every control in mControls must be disabled, and the failure message names the offending
        // control's class.
        for (BaseCtrl ctrl : host.state().mControls) {
            assertFalse(ctrl.getClass().getSimpleName(), ctrl.isEnable());
        }
    }

    /** A cleanup before boot completes, then one before the queued init runs: no control starts. */
    @Test
    public void cleanupBeforeTheDeferredInitLeavesTheControlsStopped() {
        // Both rounds send the same messages on the same app, each with a new mediator and Handler
        // put into the driver. The second round runs after whatever the first left behind.
        for (int i = 0; i < 2; i++) {
            host.mediator = new KeyguardViewMediator(host.app, host.app);
            host.plugin = new Handler(Looper.getMainLooper(), host.mediator);
            host.send(HostDriver.SYSTEM_READY, null);
            host.send(HostDriver.CLEANUP, null);
            host.send(HostDriver.BOOT_COMPLETED, null);
            host.idle();
            for (BaseCtrl ctrl : host.state().mControls) {
                assertFalse(i + " " + ctrl.getClass().getSimpleName(), ctrl.isEnable());
            }
        }
    }

    @Test
    public void anAppUpdateBuildsTheShowingKeyguardAgain() {
        host.start();
        View before = host.find(R.id.keyguard_host_view);
        host.send(APP_UPDATED, null);
        host.idle();
        // A different instance shows the view tree was built again, not reused.
        assertNotSame(before, host.find(R.id.keyguard_host_view));
        assertTrue(host.find(R.id.lock_icon).isShown());
        assertTrue(host.keyguardDone.isEmpty());
    }

    @Test
    public void disablingHidesAnInsecureKeyguardUntilItIsEnabledAgain() {
        host.start();
        host.send(HostDriver.SET_KEYGUARD_ENABLED, false);
        host.idle();
        assertNull(host.window());
        // Input stays restricted while the keyguard is disabled.
        assertTrue(host.query(HostDriver.IS_INPUT_RESTRICTED));
        host.send(HostDriver.DO_KEYGUARD_TIMEOUT, null);
        // A timeout while the keyguard is disabled does not bring the window back.
        assertNull(host.window());

        host.send(HostDriver.SET_KEYGUARD_ENABLED, true);
        host.idle();
        assertTrue(host.find(R.id.lock_icon).isShown());
        assertTrue(host.keyguardDone.isEmpty());

        // a secure keyguard stays up
        shadowOf(host.app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        host.send(HostDriver.SET_KEYGUARD_ENABLED, false);
        host.idle();
        assertTrue(host.find(R.id.lock_icon).isShown());
    }

    @Test
    public void screenOffOrADreamOnASecurePhoneBringsTheKeyguardBack() {
        host.start();
        host.send(HostDriver.KEYGUARD_DONE, true);
        host.idle();
        // On a non-secure phone a dream alone does not bring the keyguard back, but screen off
        // does. On a secure phone the dream does.
        host.send(DREAMING_STARTED, null);
        host.idle();
        assertNull(host.window());

        host.send(HostDriver.SCREEN_OFF, new Bundle());
        host.idle();
        assertTrue(host.query(HostDriver.IS_SHOWING));
        assertNotNull(host.window());

        host.send(HostDriver.KEYGUARD_DONE, true);
        host.idle();
        shadowOf(host.app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        host.send(DREAMING_STARTED, null);
        host.idle();
        assertTrue(host.query(HostDriver.IS_SHOWING));
        assertNotNull(host.window());
    }

    @Test
    public void setTransparentHidesTheLockScreenUntilCleared() {
        host.start();
        View lockIcon = host.find(R.id.lock_icon);
        // Takes effect during send, with no idle.
        host.send(HostDriver.SET_TRANSPARENT, true);
        assertFalse(lockIcon.isShown());
        host.send(HostDriver.SET_TRANSPARENT, false);
        assertTrue(lockIcon.isShown());
    }

    @Test
    public void touchesTheHostForwardsDragTheLockIcon() {
        start();
        int dy = 2 * new SpeedRecorder().getUnlockDistance();
        long down = SystemClock.uptimeMillis();
        // Fixed coordinates, since the forwarded events do not target any particular view.
        float x = 200, y = 600;
        hostTouch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            hostTouch(down, MotionEvent.ACTION_MOVE, x, y - dy * i / 4f);
        }
        hostTouch(down, MotionEvent.ACTION_UP, x, y - dy);
        host.idle();
        assertEquals(1, host.keyguardDone.size());
        assertNull(host.window());
    }

    @Test
    @Config(shadows = WakingPowerManager.class)
    public void pluggingInWhileTheScreenIsOffWakesIt() {
        // The screen goes off, AC power is plugged in and the device wakes. Plugging 0 means
        // unplugged, and that leaves it asleep.
        start();
        PowerManager pm = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        host.send(HostDriver.SCREEN_OFF, new Bundle());
        host.app.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        settle();
        assertTrue(pm.isInteractive());

        // unplugging does not wake it
        shadowOf(pm).setIsInteractive(false);
        host.app.sendBroadcast(battery(0));
        settle();
        assertFalse(pm.isInteractive());
    }

    /** PowerManager's wake-up, which Robolectric's shadow leaves out: the device becomes interactive. */
    @Implements(PowerManager.class)
    public static class WakingPowerManager extends ShadowPowerManager {
        @Implementation
        protected void wakeUp(long time) {
            // Only marks the device interactive, which is all the test checks.
            setIsInteractive(true);
        }
    }

    private static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    /** A touch the host forwards to the plug-in (dispatch). */
    private void hostTouch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        host.send(HostDriver.DISPATCH, event);
        // The event is recycled as soon as send returns, so the plug-in has to use it within send.
        event.recycle();
    }

    /** The host's start, with the window given the focus as the host's window manager does. */
    private void start() {
        host.start();
        // The window is given focus by hand, as the window manager would.
        host.window().getViewRootImpl().windowFocusChanged(true);
        settle();
    }

    /** Runs what is due on the main looper and on the lock screen's background thread. */
    private void settle() {
        host.idle();
        // The background looper runs between two main passes: the first queues work there, and the
        // second delivers its results.
        shadowOf(host.state().getNonUILooper()).idle();
        host.idle();
    }

    private static Bundle action(int action) {
        Bundle options = new Bundle();
        options.putInt("htc_lockscreen_action", action);
        return options;
    }

    /** A finger put down on the lock icon's touch area, moved up by dy in steps and lifted. */
    private void dragLockIconUp(int dy) {
        View touch = host.find(R.id.touch_space);
        float x = touch.getWidth() / 2f;
        float y = touch.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(touch, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(touch, down, MotionEvent.ACTION_MOVE, x, y - dy * i / 4f);
        }
        touch(touch, down, MotionEvent.ACTION_UP, x, y - dy);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // Unlike the other files' helpers, this one demands that the view consumes every event of
        // the drag.
        assertTrue(view.dispatchTouchEvent(event));
        event.recycle();
    }
}
