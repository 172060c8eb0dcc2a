/*
 * Robolectric tests of the widget-pick activity. It is started with a reserved widget id, opens
 * the launcher's picker, and on the picker's answer binds the widget, runs its configure activity
 * if it has one, and asks the window manager to lock with the new widget shown before it finishes.
 * setUp swaps the process's window manager service for a proxy that records lockNow options and
 * forwards every other call, and tearDown puts the real one back. Each test sets up its case with
 * install, start or pick and then checks the recorded lockNow bundles, the widget bindings and
 * whether the activity finishes.
 */
package com.htc.lockscreenlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The keyguard's "add widget" page starts this activity with the widget id it reserved. */
@RunWith(RobolectricTestRunner.class)
public class HtcKeyguardAppWidgetPickActivityTest {
    private static final ComponentName CLOCK = new ComponentName("com.example.clock", "com.example.clock.KeyguardClock");
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppWidgetManager mWidgets = AppWidgetManager.getInstance(mApp);
    /** The options of every lockNow the window manager got. */
    private final List<Bundle> mLockNow = new ArrayList<>();
    private IWindowManager mWindowManager;

    @Before
    public void setUp() {
        // the window manager service, recording lockNow
        mWindowManager = WindowManagerGlobal.getWindowManagerService();
        // lockNow is recorded and not passed on, including a null options bundle; every other
        // method reaches the saved real service.
        Object recording = Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                new Class<?>[] { IWindowManager.class }, (proxy, method, args) -> {
                    if (method.getName().equals("lockNow")) {
                        mLockNow.add((Bundle) args[0]);
                        return null;
                    }
                    return method.invoke(mWindowManager, args);
                });
        // WindowManagerGlobal keeps the service in this static field, so replacing it sends the
        // app's window manager calls to the proxy.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", recording);
        // the app holds BIND_APPWIDGET
        shadowOf(mWidgets).setAllowedToBindAppWidgets(true);
    }

    @After
    public void tearDown() {
        // Puts the saved service back so later tests do not see this test's proxy.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", mWindowManager);
    }

    private void install(ComponentName provider, ComponentName configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.configure = configure;
        info.widgetCategory = AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
        // Registered with the shadow widget manager; a test that skips this leaves the picked
        // provider unknown.
        shadowOf(mWidgets).addInstalledProvider(info);
    }

    private HtcKeyguardAppWidgetPickActivity start(Intent intent) {
        intent.setClassName(mApp, HtcKeyguardAppWidgetPickActivity.class.getName());
        // setup() takes the activity through create, start and resume, so it has already acted on
        // its intent when this returns.
        return Robolectric.buildActivity(HtcKeyguardAppWidgetPickActivity.class, intent).setup().get();
    }

    /** Starts the activity with the reserved id and answers the launcher's picker. */
    private HtcKeyguardAppWidgetPickActivity pick(int resultCode, Intent picked) {
        HtcKeyguardAppWidgetPickActivity activity = start(new Intent().putExtra("appWidgetId", 5));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.htc.launcher.action.PICK_WIDGET", picker.intent.getAction());
        assertEquals(2, picker.intent.getIntExtra("widget_category", 0));
        // Answers the picker's request; null data stands for an answer with no extras.
        shadowOf(activity).receiveResult(picker.intent, resultCode, picked);
        return activity;
    }

    private void waitForTheFinish(Activity activity) {
        // Not finishing right after the answer: on these paths the activity finishes only later,
        // within the two seconds idled here.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePickedWidgetIsBoundAddedAndShownByTheLock() {
        install(CLOCK, null);
        HtcKeyguardAppWidgetPickActivity activity = pick(Activity.RESULT_OK,
                new Intent().putExtra("widget_provider", CLOCK).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));

        // Bound under the id the picker returned, 42, not the reserved 5.
        assertEquals(CLOCK, mWidgets.getAppWidgetInfo(42).provider);
        // SDK 35's LockPatternUtils has no addAppWidget: LockUtils only logs it
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyLog.TAG)) {
            logs.add(item.msg);
        }
        assertTrue(logs.toString(), logs.contains("LockUtils: invokeMethod fail:addAppWidget"));
        // Exactly one lock request, carrying the new id under KEYGUARD_SHOW_APPWIDGET.
        assertEquals(1, mLockNow.size());
        assertEquals(42, mLockNow.get(0).getInt(LockUtils.KEYGUARD_SHOW_APPWIDGET));
        waitForTheFinish(activity);
    }

    @Test
    public void withoutAnIdFromThePickerTheNewKeyguardIdFallsBackOnThisHost() {
        install(CLOCK, null);
        HtcKeyguardAppWidgetPickActivity activity = pick(Activity.RESULT_OK,
                new Intent().putExtra("widget_provider", CLOCK));

        // SDK 35's AppWidgetHost has no allocateAppWidgetIdForPackage: AppWidgetReflection
        // answers 0, and the lock shows no widget
        assertEquals(1, mLockNow.size());
        // Null options: the lock is asked for with no widget to show.
        assertNull(mLockNow.get(0));
        waitForTheFinish(activity);
    }

    @Test
    public void aWidgetWithAConfigureActivityIsShownOnceConfigured() {
        ComponentName configure = new ComponentName("com.example.clock", "com.example.clock.Setup");
        install(CLOCK, configure);
        HtcKeyguardAppWidgetPickActivity activity = pick(Activity.RESULT_OK,
                new Intent().putExtra("widget_provider", CLOCK).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));

        ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(configure, setup.intent.getComponent());
        assertEquals(42, setup.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // No lock while the configure activity is still open; it comes only after that activity's
        // OK result.
        assertEquals(0, mLockNow.size());

        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
        assertEquals(42, mLockNow.get(0).getInt(LockUtils.KEYGUARD_SHOW_APPWIDGET));
        waitForTheFinish(activity);
    }

    @Test
    public void theWidgetIdsAreAskedForUnderThisProcesssUser() {
        // user 10's first app uid
        ShadowProcess.setUid(10 * 100000 + 10001);
        // Android user ids are uid / 100000, so 1010001 / 100000 = 10.
        assertEquals(10, MyUtil.getUserId());
    }

    @Test
    public void aCancelledPickFinishesWithoutLockingAnUnknownWidgetLocksWithoutIt() {
        HtcKeyguardAppWidgetPickActivity cancelled = pick(Activity.RESULT_CANCELED, null);
        // A plain idle without moving the clock is enough here: a cancel finishes without the
        // delay the locking paths have.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertEquals(0, mLockNow.size());

        // CLOCK is not installed in this test, so the picked provider is unknown; the lock still
        // happens, with null options.
        HtcKeyguardAppWidgetPickActivity unknown = pick(Activity.RESULT_OK,
                new Intent().putExtra("widget_provider", CLOCK));
        assertEquals(1, mLockNow.size());
        assertNull(mLockNow.get(0));
        waitForTheFinish(unknown);
    }

    @Test
    public void withoutTheAppWidgetIdExtraItFinishesWithoutOpeningThePicker() {
        HtcKeyguardAppWidgetPickActivity activity = start(new Intent());
        // Finishing as soon as setup returns, without a picker request ever being started.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
