/*
 * Starts the lock screen through HostDriver and checks what KeyguardHostView and its children do
 * together. That covers which footer, lock icon and shortcut views show, where dismiss leads with
 * and without a SIM PIN, how pager moves reach the frames' display hints, which widget pages come
 * from the widget id list, the account sign-in view, and three timed hints and fades. The timed
 * tests pause Robolectric's Choreographer and advance the main looper through idleMs in 16 ms
 * steps, so animations move frame by frame. Reflection reaches private fields to swap the widget
 * list's source and to inspect the arrow animator.
 */
package com.htc.lockscreenlite.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.AnimatorSet;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.ui.ArrowAnimationView;
import com.htc.lockscreenlite.ui.footer.ButtonFooter;
import com.htc.lockscreenlite.ui.footer.ShortcutSphere;
import com.htc.lockscreenlite.unlockscreen.HtcSimPukUnlockScreen;
import com.htc.lockscreenlite.util.LockUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The keyguard window's KeyguardHostView joining its parts: the lock screen page, dismiss with and
 * without a security view, the hosted widgets' pages, and the widget pager reporting page moves to
 * the view state manager.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardHostViewTest {
    private final HostDriver host = new HostDriver();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void lockScreenPageShowsLockIconFooterAndShortcuts() {
        // Index 1, so the second sphere gets Camera and the first stays empty.
        host.addShortcut(1, "Camera", new Intent(Intent.ACTION_MAIN).setClassName("com.example", "com.example.Camera"), 0);

        host.start();
        // The shortcut bar is read on LSState's background looper, then handed to the footer.
        shadowOf(host.state().getNonUILooper()).idle();
        host.idle();
        assertTrue(host.find(R.id.keyguard_footer).isShown());
        assertTrue(host.find(R.id.lock_icon).isShown());
        ShortcutSphere empty = host.find(R.id.shortcutpanel_shortcut_01);
        ShortcutSphere camera = host.find(R.id.shortcutpanel_shortcut_02);
        assertFalse(empty.isShown());
        assertTrue(camera.isShown());
        assertEquals("Camera", camera.getShortcutInfo().getTitle());
        // With no security mode, the sliding layout that holds the security view stays hidden.
        assertFalse(host.find(R.id.sliding_layout).isShown());
    }

    @Test
    public void dismissWithoutSecurityEndsTheKeyguard() {
        host.start();
        KeyguardHostView hostView = host.find(R.id.keyguard_host_view);
        hostView.dismiss(false);
        assertEquals(1, host.keyguardDone.size());
        // The report's first flag is false for dismiss(false).
        assertFalse(host.keyguardDone.get(0)[0]);
    }

    @Test
    public void dismissInSimPinModeShowsTheSimPinView() {
        SimCard.get(0).setPin("1234", 3);
        SimCard.get(0).setState(SimCard.PIN_REQUIRED);
        host.start();
        // A SIM-locked phone bypasses the lock screen page; the host's reminder action 200 goes
        // back to it.
        Bundle toLockScreen = new Bundle();
        toLockScreen.putInt("htc_lockscreen_action", 200);
        // After action 200 the lock screen page is up and the challenge is hidden. Dismissing then
        // fills the challenge's first child with the SIM view and hides the footer, with no
        // keyguard-done report.
        host.send(HostDriver.DO_KEYGUARD_ACTION, toLockScreen);
        host.idle();
        KeyguardHostView hostView = host.find(R.id.keyguard_host_view);
        ViewGroup challenge = host.find(R.id.sliding_layout);
        assertFalse(challenge.isShown());
        hostView.dismiss(false);
        host.idle();
        // HtcSimPukUnlockScreen is the class this test expects in SIM PIN mode.
        assertTrue(challenge.getChildAt(0) instanceof HtcSimPukUnlockScreen);
        assertTrue(challenge.getChildAt(0).isShown());
        assertFalse(host.find(R.id.keyguard_footer).isShown());
        assertTrue(host.keyguardDone.isEmpty());
    }

    @Test
    public void pageMoveReachesTheViewStateManager() {
        host.start();
        KeyguardWidgetPager pager = host.find(R.id.app_widget_container);
        List<Integer> defaultPageHints = new ArrayList<>();
        List<Integer> secondPageHints = new ArrayList<>();
        ((ViewGroup) pager.getChildAt(0)).addView(hintRecorder(defaultPageHints));
        KeyguardWidgetFrame secondPage = new KeyguardWidgetFrame(host.app, null, 0);
        secondPage.addView(hintRecorder(secondPageHints));
        // Added as page 1, so a move to the widget has a page to reach.
        pager.addView(secondPage);

        host.state().getKeyguardViewStateManager().pageScrollToWidget();
        // Runs the scroll, so the page is current and both hints have been recorded.
        host.idle();
        assertEquals(1, pager.getCurrentPage());
        // onPageBeginMoving hides the page left, onPageEndMoving shows the page reached.
        assertEquals(List.of(View.INVISIBLE), defaultPageHints);
        assertEquals(List.of(View.VISIBLE), secondPageHints);
    }

    @Test
    public void widgetPagesFollowTheListAndTheShowOptionBringsItsPage() throws Exception {
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example", "com.example.Clock");
        // Only id 7 has a bound provider, so id 8 has none.
        shadowOf(AppWidgetManager.getInstance(host.app)).addBoundWidget(7, clock);
        host.start();
        // The host's LockPatternUtils keeps the list (LockUtils falls back to none here): 8, whose
        // provider is gone, and 7.
        Field utils = host.state().getClass().getDeclaredField("mLockPatternUtils");
        utils.setAccessible(true);
        utils.set(host.state(), new LockUtils(host.app) {
            @Override
            public int[] getAppWidgets() {
                return new int[] {8, 7};
            }
        });
        // Ending the keyguard and then sending a timeout rebuilds the window from the new list. Id
        // 8 is dropped, leaving the first page plus widget 7 at index 1, and the show option for 7
        // makes page 1 current.
        host.send(HostDriver.KEYGUARD_DONE, true);
        Bundle options = new Bundle();
        options.putInt(LockUtils.KEYGUARD_SHOW_APPWIDGET, 7);
        host.send(HostDriver.DO_KEYGUARD_TIMEOUT, options);
        host.idle();

        KeyguardWidgetPager pager = host.find(R.id.app_widget_container);
        assertEquals(2, pager.getChildCount());
        AppWidgetHostView widget = (AppWidgetHostView) pager.getWidgetPageAt(1).getChildAt(0);
        assertEquals(7, widget.getAppWidgetId());
        assertEquals(1, pager.getCurrentPage());

        // The widget's click waits for the keyguard to go, then starts its activity.
        Intent calendar = new Intent().setClassName("com.example", "com.example.Calendar");
        // Starting the PendingIntent through the widget's own context follows the path a widget
        // click takes.
        widget.getContext().startIntentSender(PendingIntent.getActivity(host.app, 0, calendar,
                PendingIntent.FLAG_IMMUTABLE).getIntentSender(), null, 0, 0, 0, null);
        host.idle();
        assertEquals(2, host.keyguardDone.size()); // the host's done above, then this one
        assertEquals(calendar.getComponent(), shadowOf(host.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void forgotPatternAccountViewUnlocksWithTheAccountsPasswordOnly() {
        AccountManager accounts = AccountManager.get(host.app);
        shadowOf(accounts).addAuthenticator("com.google");
        Account account = new Account("user@example.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setPassword(account, "secret");
        host.start();
        // The pattern's backup; no pattern lock can be set on this host to reach it from there.
        host.state().getKeyguardViewStateManager().updateScreen(true, SecurityMode.Account);
        host.idle();
        TextView hint = host.find(R.id.account_hint);
        String instructions = hint.getText().toString();

        // An empty password leaves the hint unchanged, so nothing is checked.
        signIn("user@example.com", "");
        assertEquals(instructions, hint.getText().toString());
        signIn("other@example.com", "secret");
        assertEquals(host.app.getString(R.string.lockscreen_account_wrong), hint.getText().toString());
        // Resetting the hint lets the next wrong attempt prove it writes the message again, since
        // that text would otherwise already be there.
        hint.setText(instructions);
        signIn("user@example.com", "wrong");
        assertEquals(host.app.getString(R.string.lockscreen_account_wrong), hint.getText().toString());
        assertTrue(host.keyguardDone.isEmpty());
        // Only the account's own name together with its password unlocks, and the report's first
        // flag is true.
        signIn("user@example.com", "secret");
        assertEquals(1, host.keyguardDone.size());
        assertTrue(host.keyguardDone.get(0)[0]);
    }

    private void signIn(String name, String password) {
        ((TextView) host.find(R.id.login)).setText(name);
        ((TextView) host.find(R.id.password)).setText(password);
        host.find(R.id.sign_in).performClick();
        // The idle lets the check triggered by the click finish before the caller reads the hint.
        host.idle();
    }

    @Test
    public void theNotificationWidgetsDropDownHintPlaysWhenTheScreenComesOn() {
        ShadowChoreographer.setPaused(true); // frames come as the clock moves
        host.start();
        View hint = host.find(R.id.drop_down_widget_hint);
        assertEquals(View.GONE, hint.getVisibility());

        shadowOf(host.app).grantPermissions("com.htc.sense.permission.APP_HSP");
        // The broadcast asks for the hint, and SCREEN_ON plays it. By 400 ms it is visible, and
        // after 2000 ms more it is gone.
        host.app.sendBroadcast(new Intent("com.htc.ntfwidget.action.UPDATE_ITEM_CHANGED").putExtra("item_hint", true));
        // The callback only returns true; this test does not look at the shown token.
        host.send(HostDriver.SCREEN_ON, (Handler.Callback) msg -> true);
        idleMs(400);
        assertEquals(View.VISIBLE, hint.getVisibility());
        idleMs(2000);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void theWidgetArrowHintPlaysOneAnimatorEachTime() throws Exception {
        ShadowChoreographer.setPaused(true);
        host.start();
        ArrowAnimationView hint = host.find(R.id.drag_widget_hint_frame);
        hint.playArrowAnimator();
        idleMs(3000);
        // The first run has ended by 3000 ms.
        assertEquals(View.GONE, hint.getVisibility());

        hint.playArrowAnimator();
        idleMs(100);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Only the new run's animator plays; the ended one is not started again with it.
        Field set = ArrowAnimationView.class.getDeclaredField("mWidgetArrowAnime");
        set.setAccessible(true);
        // One child in the set shows the second run did not carry over the first run's animator.
        assertEquals(1, ((AnimatorSet) set.get(hint)).getChildAnimations().size());
    }

    @Test
    public void aFooterInflatedBeforeAnyViewStateManagerBindsItsViews() {
        // Inflated before any start and without attaching, so no view state manager exists yet.
        // The panel must still be bound.
        ButtonFooter footer = (ButtonFooter) LayoutInflater.from(host.app)
                .inflate(R.layout.keyguard_footer, new FrameLayout(host.app), false);
        assertNotNull(footer.getShortcutPanel());
    }

    @Test
    public void aFooterFadeCutShortWhileTheScreenIsOffEndsAtItsTarget() {
        ShadowChoreographer.setPaused(true);
        host.start();
        // 3000 ms lets the start's own animations finish before the fade begins.
        idleMs(3000);
        View footer = host.find(R.id.keyguard_footer);
        assertTrue(host.state().isLockScreenUIResumed());
        host.state().getKeyguardViewStateManager().hideFooterPanel(); // fades out
        idleMs(100);
        // The screen goes off 100 ms into the fade.
        host.send(HostDriver.SCREEN_OFF, new Bundle());
        assertFalse(host.state().isLockScreenUIResumed());

        // With the screen off, the second call skips the fade. After 1000 ms the footer must sit
        // at alpha 0 and INVISIBLE, not partway through the cut-short fade.
        host.state().getKeyguardViewStateManager().hideFooterPanel(); // again, now without a fade
        idleMs(1000);
        assertEquals(0f, footer.getAlpha(), 0f);
        assertEquals(View.INVISIBLE, footer.getVisibility());
    }

    private static void idleMs(long ms) {
        for (long t = 0; t < ms; t += 16) {
            // The last step takes the remainder. For 100 ms that is six steps of 16 ms (96 ms) and
            // then one of 4 ms; 400 ms is exactly 25 steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /** A page's content that records the display hints its frame passes on. */
    private View hintRecorder(final List<Integer> hints) {
        return new View(host.app) {
            @Override
            protected void onDisplayHint(int hint) {
                // The hints are recorded in the order the frame passes them.
                hints.add(hint);
            }
        };
    }
}
