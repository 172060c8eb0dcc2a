/*
 * Tests the lock screen's shortcut spheres and the gestures of the lock icon. The tests send
 * synthetic MotionEvents to the keyguard window that HostDriver shows, then check started
 * activities, toasts, view state and host.keyguardDone. With the Choreographer paused, idleMs
 * moves the main looper's clock in 16 ms steps, so animations and delayed dismissals advance frame
 * by frame. settle() also drains LSState's non-UI looper, where background work runs. start()
 * shows the window and then gives it focus. Shortcuts added before start() fill the spheres at
 * once, while later ones need the launcher-bar-changed broadcast. PanelStatus supplies the
 * launcher's panel state, and SleepingPowerManager makes sleep observable.
 */
package com.htc.lockscreenlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lockscreenlite.Const;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.OneRowProvider;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.ctrl.ShortcutCtrl;
import com.htc.lockscreenlite.keyguard.HtcKeyguardActivityLauncher;
import com.htc.lockscreenlite.setting.SettingDB;
import com.htc.lockscreenlite.setting.SettingService;
import com.htc.lockscreenlite.ui.footer.ShortcutSphere;
import com.htc.lockscreenlite.widget.lockiconview.LockIconView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The shortcut bar and the lock icon's gestures, joined from the lock screen window the
 * mediator shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutGestureTest {
    /**
     * com.example is never installed. Launching MAIL works only while Robolectric does not check
     * activities, which the not-installed test turns on.
     */
    private static final Intent MAIL = new Intent(Intent.ACTION_MAIN).setClassName("com.example", "com.example.Mail");
    private static final ComponentName CAMERA = new ComponentName("com.android.gallery3d", "com.android.camera.CameraActivity");

    private final HostDriver host = new HostDriver();

    @Before
    public void setUp() {
        // Frames come as the clock moves, so running animations do not move the clock themselves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void spheresAreFilledFromTheLaunchersBarAndAgainWhenItChanges() {
        // Slot 0 maps to shortcutpanel_shortcut_01, and the last argument becomes the sphere's
        // count badge, here "3".
        host.addShortcut(0, "Mail", MAIL, 3);
        start();

        ShortcutSphere mail = host.find(R.id.shortcutpanel_shortcut_01);
        assertNotNull(((ImageView) mail.findViewById(R.id.shortcutpanel_shortcut_icon)).getDrawable());
        assertEquals("3", count(mail));
        assertTrue(spokenText(mail).startsWith("Mail, "));
        // An empty slot's sphere is INVISIBLE.
        assertEquals(View.INVISIBLE, host.find(R.id.shortcutpanel_shortcut_03).getVisibility());

        // A count of 120 is above 99, so the badge reads "99+".
        host.addShortcut(2, "News", new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")), 120);
        host.app.sendBroadcast(new Intent(ShortcutCtrl.ACTION_LAUNCHER_BAR_CHANGED));
        // settle() is needed because the reload the broadcast triggers passes through the
        // background looper before the views change.
        settle();

        ShortcutSphere news = host.find(R.id.shortcutpanel_shortcut_03);
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals("99+", count(news));
    }

    @Test
    public void draggingAnAppShortcutPastTheTargetStartsItAndDismissesAfterTheLaunchDelay() {
        host.addShortcut(1, "Mail", MAIL, 0);
        start();
        View mail = host.find(R.id.shortcutpanel_shortcut_02);

        // 20 dp up does not reach the target. Even after 2 s, nothing starts and the keyguard is
        // not dismissed.
        drag(mail, 0, -dp(20));
        idleMs(2000);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(host.keyguardDone.isEmpty());

        // At 100 dp the activity starts at once, but the dismissal waits for
        // Const.sUnlockDelayForLaunchAp. Idling for that delay minus 20 ms and then 40 ms more
        // places the dismissal within those last 40 ms.
        drag(mail, 0, -dp(100));
        assertEquals(MAIL.getComponent(), shadowOf(host.app).getNextStartedActivity().getComponent());
        idleMs(Const.sUnlockDelayForLaunchAp - 20);
        assertTrue(host.keyguardDone.isEmpty());
        idleMs(40);
        assertEquals(1, host.keyguardDone.size());
        // After the dismissal the host no longer has a keyguard window.
        assertNull(host.window());
    }

    @Test
    public void draggingTheCameraStartsItOverTheKeyguardWithSecurityDelayed() {
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(CAMERA);
        IntentFilter secure = new IntentFilter(HtcKeyguardActivityLauncher.SECURE_CAMERA_INTENT);
        secure.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter makes CAMERA resolve the secure camera intent. Implicit activity intents need
        // CATEGORY_DEFAULT to match.
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(CAMERA, secure);
        host.addShortcut(0, "Camera", new Intent(Intent.ACTION_MAIN).setComponent(CAMERA), 0);
        start();

        drag(host.find(R.id.shortcutpanel_shortcut_01), 0, -dp(100));

        assertEquals(CAMERA, shadowOf(host.app).getNextStartedActivity().getComponent());
        // The camera opens over the keyguard with security delayed, and the dismissal waits for
        // Const.sUnlockDelayCamera.
        assertTrue(host.state().isDelaySecurity());
        idleMs(Const.sUnlockDelayCamera - 20);
        assertTrue(host.keyguardDone.isEmpty());
        idleMs(40);
        assertEquals(1, host.keyguardDone.size());
    }

    @Test
    public void aShortcutWithoutIntentShowsTheFailureToast() {
        // the row before it has an intent, which is not carried over
        host.addShortcut(0, "Mail", MAIL, 0);
        host.addShortcut(1, "Broken", null, 0);
        start();

        // Slot 1 is shortcutpanel_shortcut_02, the broken row.
        drag(host.find(R.id.shortcutpanel_shortcut_02), 0, -dp(100));

        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.lockscreen_start_application_fail)));
    }

    @Test
    public void aShortcutToAnAppNotInstalledShowsTheFailureToast() {
        host.addShortcut(0, "Mail", MAIL, 0);
        start();
        // Once checks are on, an intent that does not resolve makes the start fail. The shortcut
        // was already loaded, so the failure happens only at launch.
        shadowOf(host.app).checkActivities(true); // com.example is not installed

        drag(host.find(R.id.shortcutpanel_shortcut_01), 0, -dp(100));

        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.lockscreen_start_application_fail)));
    }

    @Test
    public void aTapStartsTheShortcutOnlyWithAccessibilityOn() {
        host.addShortcut(1, "Mail", MAIL, 0);
        start();
        View mail = host.find(R.id.shortcutpanel_shortcut_02);

        // A drag of (0, 0) is a tap. With accessibility off, it starts nothing.
        drag(mail, 0, 0);
        idleMs(2000);
        assertNull(shadowOf(host.app).getNextStartedActivity());

        AccessibilityManager am = (AccessibilityManager) host.app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With the service enabled and touch exploration on, the same tap launches the shortcut
        // and dismisses the keyguard once.
        shadowOf(am).setEnabled(true);
        shadowOf(am).setTouchExplorationEnabled(true);
        drag(mail, 0, 0);
        idleMs(2000);
        assertEquals(MAIL.getComponent(), shadowOf(host.app).getNextStartedActivity().getComponent());
        assertEquals(1, host.keyguardDone.size());
    }

    @Test
    public void swipingTheLockIconLeftOrRightStartsWidgetHomeOrFeedAndDismisses() {
        start();
        // 150 dp left on the lock icon's touch area starts home with the "widgetPanel" extra.
        drag(host.find(R.id.touch_space), -dp(150), 0);
        Intent left = shadowOf(host.app).getNextStartedActivity();
        assertTrue(left.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(left.getBooleanExtra("widgetPanel", false));
        idleMs(2000);
        assertEquals(1, host.keyguardDone.size());

        // DO_KEYGUARD_TIMEOUT shows the lock screen again after the first dismissal. The window
        // needs focus again before it takes the right swipe.
        host.send(HostDriver.DO_KEYGUARD_TIMEOUT, null);
        focus();
        drag(host.find(R.id.touch_space), dp(150), 0);
        Intent right = shadowOf(host.app).getNextStartedActivity();
        assertTrue(right.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(right.getBooleanExtra("blinkFeed", false));
        idleMs(2000);
        assertEquals(2, host.keyguardDone.size());
    }

    @Test
    public void aTapOnTheEasyAccessAreaPlaysTheHintArrowsWhileTheShortcutsFade() {
        host.addShortcut(1, "Mail", MAIL, 0);
        start();
        View arrow = host.find(R.id.arrows_left);
        View panel = host.find(R.id.shortcut_panel);

        // A tap on the widget container area. After 400 ms the arrows show and the shortcut panel
        // has faded to alpha 0. About 2 s later the arrows are gone and the alpha is back to 1.
        drag(host.find(R.id.app_widget_container), 0, 0);
        idleMs(400);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(0f, panel.getAlpha(), 0f);

        idleMs(2000);
        assertEquals(View.GONE, arrow.getVisibility());
        assertEquals(1f, panel.getAlpha(), 0f);
    }

    @Test
    @Config(shadows = SleepingPowerManager.class)
    public void doubleTappingTheLockIconSleepsWithTheEasyAccessService() {
        PackageInfo easyAccess = new PackageInfo();
        easyAccess.packageName = "com.htc.sense.easyaccessservice";
        // An installed package with this name is what lets a double tap put the device to sleep.
        // The next test leaves it out and the screen stays on.
        shadowOf(host.app.getPackageManager()).installPackage(easyAccess);
        start();
        PowerManager pm = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
        assertTrue(pm.isInteractive());

        doubleTap(host.find(R.id.touch_space));

        assertFalse(pm.isInteractive());
    }

    @Test
    @Config(shadows = SleepingPowerManager.class)
    public void withoutTheEasyAccessServiceADoubleTapLeavesTheScreenOn() {
        start();

        doubleTap(host.find(R.id.touch_space));

        assertTrue(((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).isInteractive());
    }

    @Test
    public void hidingTheShortcutsThroughSettingServiceHidesThePanel() {
        host.addShortcut(1, "Mail", MAIL, 0);
        start();
        assertEquals(View.VISIBLE, host.find(R.id.shortcut_panel).getVisibility());

        // A value of 0 for ACTION_UPDATE_SHORTCUT_VISIBILITY hides the shortcuts.
        Intent intent = new Intent(host.app, SettingService.class)
                .putExtra(SettingService.EXTRA_ACTION, SettingDB.ACTION_UPDATE_SHORTCUT_VISIBILITY)
                .putExtra(SettingService.EXTRA_VALUE, 0);
        SettingService service = Robolectric.buildService(SettingService.class, intent).create().startCommand(0, 1).get();
        shadowOf(service.mBgHandler.getLooper()).idle(); // its own background thread
        // settle() then carries the changed setting through the lock screen's own loopers to the
        // panel.
        settle();

        assertEquals(View.INVISIBLE, host.find(R.id.shortcut_panel).getVisibility());
    }

    @Test
    public void kidModeBecomingHomeHidesTheShortcuts() {
        host.addShortcut(1, "Mail", MAIL, 0);
        start();
        assertEquals(View.VISIBLE, host.find(R.id.shortcut_panel).getVisibility());

        // Kid mode is the default home app now; LSState hears of it at the next screen restart.
        ComponentName kid = new ComponentName("com.zoodles.kidmode", "com.zoodles.kidmode.Home");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(kid);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(kid, home);
        host.send(HostDriver.SCREEN_ON, (Handler.Callback) msg -> true);
        settle();

        assertEquals(View.INVISIBLE, host.find(R.id.shortcut_panel).getVisibility());
    }

    @Test
    public void beforeSetupIsDoneTheShortcutsAreHiddenAndASideSwipeLaunchesNothing() {
        // DEVICE_PROVISIONED 0 means device setup is not finished.
        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        host.addShortcut(1, "Mail", MAIL, 0);
        start();

        assertEquals(View.INVISIBLE, host.find(R.id.shortcut_panel).getVisibility());
        drag(host.find(R.id.touch_space), -dp(150), 0);
        idleMs(2000);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(host.keyguardDone.isEmpty());
    }

    @Test
    public void inSenseHomeWithOnlyBlinkFeedOnTheLeftTargetIsTheFeed() {
        ComponentName sense = new ComponentName("com.htc.launcher", "com.htc.launcher.Launcher");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(sense);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(sense, home);
        // Registers PanelStatus under the launcher's authority, so the lock screen reads blinkFeed
        // 1 and widgetPanel 0.
        Robolectric.setupContentProvider(PanelStatus.class, "com.htc.launcher.masthead_state");
        start();

        // the left arrow's target icon comes before its arrows
        ImageView left = (ImageView) ((ViewGroup) host.find(R.id.arrows_left)).getChildAt(0);
        // getCreatedFromResId compares which resource the drawable came from, not how it looks.
        assertEquals(R.drawable.icon_indicator_prism_dark_l, shadowOf(left.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachArrowTakesATargetIconAndTheUpArrowKeepsItsLockIcon() {
        start();
        LockIconView view = host.find(R.id.lockiconview);

        view.setArrowTargetIcon(LockIconView.ARROW_UP_INDEX, R.drawable.icon_indicator_widget_l);
        view.setArrowTargetIcon(LockIconView.ARROW_RIGHT_INDEX, R.drawable.icon_indicator_widget_l);

        // the right arrow's target icon comes after its four arrows
        ImageView right = (ImageView) ((ViewGroup) host.find(R.id.arrows_right)).getChildAt(4);
        assertEquals(R.drawable.icon_indicator_widget_l, shadowOf(right.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSphereLaidOutWithItsOwnIconMarginKeepsIt() {
        // The attribute set gives the sphere its own iconMarginLeft from a dimen resource.
        ShortcutSphere sphere = new ShortcutSphere(host.app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconMarginLeft, "@dimen/shortcut_folder_icon_marge_left").build());

        // Even a null shortcut info must not reset the icon's left margin.
        sphere.setShortcutInfo(null);

        View icon = sphere.findViewById(R.id.shortcutpanel_shortcut_icon);
        assertEquals(host.app.getResources().getDimensionPixelSize(R.dimen.shortcut_folder_icon_marge_left),
                ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin);
    }

    /** The launcher's panel state: BlinkFeed on, the widget panel off. */
    public static class PanelStatus extends OneRowProvider {
        public PanelStatus() {
            // A single row, whose values match the column names by position.
            super(new String[] { "blinkFeed", "widgetPanel" }, new Object[] { 1, 0 });
        }
    }

    /** PowerManager's sleep, which Robolectric's shadow leaves out: the device stops being interactive. */
    @Implements(PowerManager.class)
    public static class SleepingPowerManager extends ShadowPowerManager {
        @Implementation
        protected void goToSleep(long time) {
            // After goToSleep, isInteractive() reports false.
            setIsInteractive(false);
        }
    }

    private void start() {
        host.start();
        focus();
    }

    /** The keyguard window gets the focus, as the host's window manager gives it. */
    private void focus() {
        idleMs(100); // laid out and attached first
        // windowFocusChanged(true) on the ViewRootImpl gives the window focus, as the window
        // manager would on a device.
        host.window().getViewRootImpl().windowFocusChanged(true);
        settle();
    }

    /** Runs what is due on the main looper and on the lock screen's background thread. */
    private void settle() {
        idleMs(2000);
        // The background looper is drained between two main-looper runs, so main-thread work
        // posted to it, and results it posts back, are both handled.
        shadowOf(LSState.getInstance().getNonUILooper()).idle();
        idleMs(2000);
    }

    /** Moves the clock frame by frame, so animations run as they would on the device. */
    private void idleMs(long ms) {
        // For 2000 ms this is 125 steps of exactly 16 ms. For 100 ms it is six 16 ms steps and
        // then one of 4 ms. For 0 there are no steps.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel. At a density of 2.0, for example, 150 dp is 300.5, which
        // truncates to 300.
        return (int) (dp * host.app.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static String count(View sphere) {
        return ((TextView) sphere.findViewById(R.id.shortcutpanel_shortcut_count)).getText().toString();
    }

    /** What a screen reader says when the finger rests on the sphere. */
    private static String spokenText(View sphere) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        sphere.dispatchPopulateAccessibilityEvent(event);
        // get(0) throws IndexOutOfBoundsException if the sphere added no text to the event.
        return event.getText().get(0).toString();
    }

    /**
     * A finger put down on the middle of the view, moved by (dx, dy) in a few steps and lifted, as
     * the window receives it. (0, 0) is a tap.
     */
    private void drag(View view, int dx, int dy) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // The centre uses float halves, so an odd width still gives the exact middle.
        float x = loc[0] + view.getWidth() / 2f;
        float y = loc[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // A tap sends no MOVE events, only DOWN and UP at the same point.
        if (dx != 0 || dy != 0) {
            for (int i = 1; i <= 4; i++) {
                // Four MOVEs at quarter steps. For dx = -300 the x offsets are -75, -150, -225 and
                // -300.
                touch(down, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f);
            }
        }
        touch(down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void doubleTap(View view) {
        drag(view, 0, 0);
        // The two taps are 100 ms apart on the main clock.
        idleMs(100);
        drag(view, 0, 0);
    }

    private void touch(long downTime, int action, float x, float y) {
        // Every event of one drag shares downTime, so the window treats them as one gesture. The
        // meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        host.window().dispatchTouchEvent(event);
        // Each event is recycled right after it is dispatched, returning it to the MotionEvent
        // pool.
        event.recycle();
    }
}
