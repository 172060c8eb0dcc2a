/*
 * Drives the SIM unlock screens end to end through HostDriver, with SimCard holding each card's
 * PIN, PUK, network code and try counts. Each test sets the card state before host.start(). It
 * then walks the screens by clicking keypad views found in the live window tree, and reads the
 * outcome from host.keyguardDone, host.window(), host.exitResults, the update monitor's SIM state
 * and the latest alert dialog. Checks that run off the main thread are awaited with waitFor, which
 * alternates host.idle() with short sleeps; steps answered on the click itself are asserted
 * straight after enter. Each test gets its own HostDriver, which is finished after it.
 */
package com.htc.lockscreenlite.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreen.telephony.TelephonyUtils;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.wrapper.IccCardConstants.State;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SIM jobs, driven from the host: the monitor reports each slot's state, the security model
 * picks the mode, the host view shows its screen (HtcSimPukUnlockScreen, the dual-SIM chooser and
 * per-slot screen, MtkNetworkLockView), the code is typed on the screen's keypad, and the result
 * reaches the monitor and, through the mediator, the host.
 */
@RunWith(RobolectricTestRunner.class)
public class SimUnlockTest {
    /**
     * Indexed by digit value, so DIGITS[7] is the key for '7'; enter relies on this order.
     */
    private static final int[] DIGITS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine };

    /**
     * JUnit builds a new instance for each test, so each test starts with its own HostDriver.
     */
    private final HostDriver host = new HostDriver();
    /**
     * Slot 0 is the card that single-SIM tests lock; dual-SIM tests reach the second slot with
     * SimCard.get(1).
     */
    private final SimCard sim = SimCard.get(0);

    @After
    public void tearDown() {
        // Ends the host after every test, whether it passed or failed.
        host.finish();
    }

    @Test
    public void rightPinUnlocksTheSimAndDismissesTheKeyguard() throws Exception {
        // The PIN and the number of tries left; with three tries, one wrong entry shows "2
        // attempts left".
        sim.setPin("1234", 3);
        sim.setState(SimCard.PIN_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);
        assertNotNull("SIM PIN screen shown", screen);
        assertEquals("Enter SIM PIN", text(screen, R.id.headerText));

        enter(screen, "1234");
        // The PIN is checked off the main thread, so the result is polled rather than asserted
        // right after the click.
        waitFor(() -> !host.keyguardDone.isEmpty());

        // The first flag of the first keyguardDone report must be true for an unlock that passed.
        assertTrue(host.keyguardDone.get(0)[0]);
        // No keyguard window is left once the unlock completes.
        assertNull(host.window());
        assertFalse(host.query(HostDriver.IS_SHOWING));
        assertEquals(State.READY, KeyguardUpdateMonitor.getInstance(host.app).getSimState());
    }

    @Test
    public void wrongPinCountsATryDownAndKeepsTheScreen() throws Exception {
        sim.setPin("1234", 3);
        sim.setState(SimCard.PIN_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);

        enter(screen, "1111");
        // Waits on the tries text rather than the dialog, because the header changes only once the
        // background check has answered: 3 tries less one wrong gives 2.
        waitFor(() -> "2 attempts left".equals(text(screen, R.id.headerText2)));

        // Reads the latest alert dialog, whose wrong-PIN message also repeats the count.
        assertTrue(message().contains("Wrong PIN"));
        assertTrue(message().contains("2 attempts left"));
        assertTrue(host.keyguardDone.isEmpty());
        assertTrue(host.query(HostDriver.IS_SHOWING));
    }

    @Test
    public void tooShortPinIsRefusedWithoutUsingATry() throws Exception {
        sim.setPin("1234", 3);
        sim.setState(SimCard.PIN_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);

        enter(screen, "123");
        // One idle is enough: the short PIN is expected to be refused before any background check
        // starts, so no waitFor is used.
        host.idle();

        assertEquals("Type a PIN of 4 to 8 digits.", message());
        closeDialog();
        // the right PIN still has all its tries: two wrong ones would leave one
        enter(screen, "1111");
        waitFor(() -> "2 attempts left".equals(text(screen, R.id.headerText2)));
    }

    @Test
    @Config(shadows = FailingTelephonyUtils.class)
    public void pinCheckThatThrowsClosesTheProgressDialogAndKeepsTheScreen() throws Exception {
        sim.setPin("1234", 3);
        sim.setState(SimCard.PIN_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);

        enter(screen, "1234");
        // Waits until the newest dialog is no longer the progress dialog, which is what the failed
        // check should leave behind.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        // the failure is answered: the progress dialog is gone and the PIN can be typed again
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // An earlier progress dialog may still be in the shown list, so each one is checked
            // for being both a ProgressDialog and showing.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // Still 3: a check that throws must not count as a wrong PIN.
        assertTrue(message().contains("3 attempts left"));
        assertEquals("3 attempts left", text(screen, R.id.headerText2));
        assertTrue(host.keyguardDone.isEmpty());
    }

    /** The modem call that fails with an exception. */
    @Implements(TelephonyUtils.class)
    public static class FailingTelephonyUtils {
        @Implementation
        public static int[] supplyPin(String pin) {
            throw new IllegalStateException("modem gone");
        }
    }

    @Test
    public void lastWrongPinTurnsTheScreenToPuk() throws Exception {
        // One try left, so the next wrong PIN uses it up and the card falls to PUK.
        sim.setPin("1234", 1);
        sim.setPuk("12345678", 10);
        sim.setState(SimCard.PIN_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);

        enter(screen, "1111");
        waitFor(() -> "Enter PUK code".equals(text(screen, R.id.headerText)));

        // The PUK count of 10 from setPuk shows untouched after the PIN tries ran out.
        assertEquals("10 attempts left", text(screen, R.id.headerText2));
        assertTrue(host.keyguardDone.isEmpty());
    }

    @Test
    public void pukWithNewPinAndConfirmationUnblocksTheSim() throws Exception {
        sim.setPuk("12345678", 10);
        sim.setState(SimCard.PUK_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);
        assertEquals("Enter PUK code", text(screen, R.id.headerText));

        // The PUK, new PIN and confirmation steps change the header on the click itself, so the
        // headers are asserted without waiting; only the last entry submits.
        enter(screen, "12345678");
        assertEquals("Enter new PIN", text(screen, R.id.headerText));
        enter(screen, "4321");
        assertEquals("Confirm new PIN", text(screen, R.id.headerText));
        enter(screen, "4321");
        waitFor(() -> !host.keyguardDone.isEmpty());

        assertTrue(host.keyguardDone.get(0)[0]);
        assertNull(host.window());
        // the card now takes the new PIN
        sim.setState(SimCard.PIN_REQUIRED);
        // Calls the card directly: a first result of 0 is what the test counts as the new PIN
        // being accepted.
        assertEquals(0, TelephonyUtils.supplyPin("4321", 0)[0]);
    }

    @Test
    public void mismatchedConfirmationAsksForTheNewPinAgainKeepingThePuk() throws Exception {
        sim.setPuk("12345678", 10);
        sim.setState(SimCard.PUK_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);

        enter(screen, "12345678");
        enter(screen, "4321");
        // 9999 differs from 4321, so the confirmation fails.
        enter(screen, "9999");
        assertEquals("The PINs you typed do not match.", message());
        assertEquals("Enter new PIN", text(screen, R.id.headerText));

        // The PUK is not typed again: the screen keeps the one entered before, and two matching
        // entries now submit it.
        enter(screen, "5555");
        enter(screen, "5555");
        waitFor(() -> !host.keyguardDone.isEmpty());
        assertTrue(host.keyguardDone.get(0)[0]);
    }

    @Test
    public void wrongPukCountsAPukTryDownAndStartsOver() throws Exception {
        sim.setPuk("12345678", 10);
        sim.setState(SimCard.PUK_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);

        // A wrong PUK is not refused at once; the new PIN and its confirmation are still asked
        // for, and the PUK is checked only when all three are sent.
        enter(screen, "87654321");
        enter(screen, "4321");
        enter(screen, "4321");
        // 10 PUK tries less one wrong gives 9, after which the screen goes back to the PUK step.
        waitFor(() -> "9 attempts left".equals(text(screen, R.id.headerText2)));

        assertEquals("Enter PUK code", text(screen, R.id.headerText));
        assertTrue(message().contains("Wrong PUK code"));
        assertTrue(host.keyguardDone.isEmpty());
    }

    @Test
    public void dualSimChooserLeadsToTheLockedSlotsPinScreen() throws Exception {
        // With two slots the host shows the chooser first instead of a single SIM screen.
        SimCard.setNumOfSim(2);
        SimCard sim2 = SimCard.get(1);
        sim2.setPin("2468", 3);
        sim2.setState(SimCard.PIN_REQUIRED);
        // A label stored under this settings key is shown for slot 2 in place of the default
        // string.
        Settings.System.putString(host.app.getContentResolver(), "slot_2_user_text", "Work");
        host.start();
        DualIccUnlockScreen chooser = find(DualIccUnlockScreen.class);
        assertNotNull("chooser shown", chooser);
        // a slot's label is the name its user gave it, else the default
        assertEquals(host.app.getString(R.string.preferred_network_1), text(chooser, R.id.title_slot1));
        assertEquals("Work", text(chooser, R.id.title_slot2));
        // Slot 1 has no lock set, so it reads as available while slot 2 is PIN-locked.
        assertEquals("Available", text(chooser, R.id.summary_slot1));
        assertEquals("PIN-locked", text(chooser, R.id.summary_slot2));

        // The slot row opens the per-slot screen, whose header names the SIM number.
        click(chooser, R.id.dual_icc_unlock_slot2);
        HtcDualSimPINPUKUnlockScreen screen = find(HtcDualSimPINPUKUnlockScreen.class);
        assertNotNull("slot PIN screen shown", screen);
        assertEquals("Enter SIM 2 PIN", text(screen, R.id.headerText));
        assertEquals("3 attempts left", text(screen, R.id.headerText2));

        enter(screen, "2468");
        waitFor(() -> !host.keyguardDone.isEmpty());
        assertTrue(host.keyguardDone.get(0)[0]);
        assertNull(host.window());
        // getSimState(1) is the second slot, the one just unlocked.
        assertEquals(State.READY, KeyguardUpdateMonitor.getInstance(host.app).getSimState(1));
    }

    @Test
    public void dualSimUnlockingOneOfTwoLockedSimsGoesBackToTheChooser() throws Exception {
        SimCard.setNumOfSim(2);
        sim.setPin("1234", 3);
        sim.setState(SimCard.PIN_REQUIRED);
        SimCard.get(1).setPuk("12345678", 10);
        SimCard.get(1).setState(SimCard.PUK_REQUIRED);
        host.start();

        click(find(DualIccUnlockScreen.class), R.id.dual_icc_unlock_slot1);
        enter(find(HtcDualSimPINPUKUnlockScreen.class), "1234");
        // Once slot 1 passes while slot 2 is still locked, the flow returns to the chooser rather
        // than ending the keyguard, so the poll looks for the chooser.
        waitFor(() -> find(DualIccUnlockScreen.class) != null);

        DualIccUnlockScreen chooser = find(DualIccUnlockScreen.class);
        assertEquals("Available", text(chooser, R.id.summary_slot1));
        assertEquals("PUK-locked", text(chooser, R.id.summary_slot2));
        assertTrue(host.keyguardDone.isEmpty());

        click(chooser, R.id.dual_icc_unlock_slot2);
        HtcDualSimPINPUKUnlockScreen screen = find(HtcDualSimPINPUKUnlockScreen.class);
        assertEquals("Enter SIM 2 PUK code", text(screen, R.id.headerText));
        enter(screen, "12345678");
        enter(screen, "8642");
        enter(screen, "8642");
        waitFor(() -> !host.keyguardDone.isEmpty());
        assertTrue(host.keyguardDone.get(0)[0]);
    }

    @Test
    public void dualSimContinueLeavesTheSimLockedAndDismisses() throws Exception {
        SimCard.setNumOfSim(2);
        SimCard.get(1).setPin("2468", 3);
        SimCard.get(1).setState(SimCard.PIN_REQUIRED);
        host.start();
        DualIccUnlockScreen chooser = find(DualIccUnlockScreen.class);

        // Pressed on the chooser without unlocking anything; the test expects one keyguardDone
        // report, and the slot then reads as READY.
        click(chooser, R.id.cmd_bar_btn_2);
        host.idle();

        assertEquals(1, host.keyguardDone.size());
        assertNull(host.window());
        // the slot counts as passed, recorded in the PIN bit of slot 2
        assertEquals(State.READY, KeyguardUpdateMonitor.getInstance(host.app).getSimState(1));
        assertEquals(4L, Settings.System.getLong(host.app.getContentResolver(),
                "sim_lock_state_setting", 0L));
    }

    @Test
    public void dualSimContinueOnAPukLockedSlotReportsThePukAsSkipped() throws Exception {
        ComponentName cellConn = new ComponentName("com.android.phone", "com.android.phone.CellConnService");
        // Registers the service and its action filter with the shadow package manager, so the
        // intent aimed at it resolves and is recorded as started.
        shadowOf(host.app.getPackageManager()).addServiceIfNotPresent(cellConn);
        shadowOf(host.app.getPackageManager()).addIntentFilterForService(cellConn,
                new IntentFilter("android.intent.action.CELLCONNSERVICE"));
        SimCard.setNumOfSim(2);
        SimCard.get(1).setPuk("12345678", 10);
        SimCard.get(1).setState(SimCard.PUK_REQUIRED);
        host.start();

        // The same continue press as above, now with slot 2 PUK-locked.
        click(find(DualIccUnlockScreen.class), R.id.cmd_bar_btn_2);
        host.idle();

        // the verify service hears of a PUK verify (502) that did not pass
        Intent verify = shadowOf(host.app).getNextStartedService();
        assertEquals(cellConn, verify.getComponent());
        assertEquals(502, verify.getIntExtra("verfiy_type", 0));
        assertFalse(verify.getBooleanExtra("verfiy_result", true));
        assertEquals(1, host.keyguardDone.size());
    }

    @Test
    public void simLockingLaterBringsItsPinScreen() throws Exception {
        sim.setPin("1234", 3);
        host.start();
        // With only a PIN set and no state, the card brings no SIM screen at start.
        assertNull(find(HtcSimPukUnlockScreen.class));

        // on the lock screen page
        sim.setState(SimCard.PIN_REQUIRED);
        // Lets the state change reach the monitor and the host before looking for the screen.
        host.idle();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);
        assertNotNull(screen);
        assertTrue(screen.isShown());
        enter(screen, "1234");
        waitFor(() -> !host.keyguardDone.isEmpty());

        // with the keyguard gone
        sim.setState(SimCard.PIN_REQUIRED);
        host.idle();
        // Locking the card after the keyguard was dismissed shows the keyguard again, with the PIN
        // screen visible.
        assertTrue(host.query(HostDriver.IS_SHOWING));
        assertTrue(find(HtcSimPukUnlockScreen.class).isShown());
    }

    @Test
    public void rightPinOfANetworkLockedSimLeadsToTheNetworkCode() throws Exception {
        sim.setPin("1234", 3);
        // The network code, a second argument the test leaves at 0, and five tries.
        sim.setNetworkLock("55667788", 0, 5);
        sim.setState(SimCard.PIN_REQUIRED);
        host.start();

        enter(find(HtcSimPukUnlockScreen.class), "1234");
        // The right PIN does not end the keyguard here; the network code screen takes over, and
        // keyguardDone stays empty until that code passes.
        waitFor(() -> find(MtkNetworkLockView.class) != null);
        MtkNetworkLockView screen = find(MtkNetworkLockView.class);
        assertEquals("Enter network unlock code", text(screen, R.id.headerText));
        assertEquals("5 attempt left", text(screen, R.id.headerText2));
        assertTrue(host.keyguardDone.isEmpty());

        enter(screen, "55667788");
        waitFor(() -> !host.keyguardDone.isEmpty());
        // Exactly one report, so the PIN step alone must not have ended the keyguard.
        assertEquals(1, host.keyguardDone.size());
        assertTrue(host.keyguardDone.get(0)[0]);
        assertNull(host.window());
        assertEquals(State.READY, KeyguardUpdateMonitor.getInstance(host.app).getSimState());
    }

    @Test
    public void wrongNetworkCodesCountDownUntilTheLockIsGivenUp() throws Exception {
        sim.setNetworkLock("55667788", 0, 2);
        sim.setState(SimCard.NETWORK_LOCKED);
        host.start();
        MtkNetworkLockView screen = find(MtkNetworkLockView.class);
        assertNotNull("network lock screen shown", screen);

        enter(screen, "11112222");
        // Two tries less one wrong code gives one, and the text uses the singular "attempt".
        waitFor(() -> "1 attempt left".equals(text(screen, R.id.headerText2)));
        assertEquals("Wrong unlock code", message());
        closeDialog();

        // Asserted straight after the click: the length check answers without the background call
        // and uses no try, as the unchanged count below shows.
        enter(screen, "123");
        assertEquals("The unlock code must be 4 to 8 digits.", message());
        closeDialog();
        assertEquals("1 attempt left", text(screen, R.id.headerText2));

        // the last try: the lock is given up, the SIM counts as unlocked
        enter(screen, "11112222");
        // The last wrong code uses up the tries; rather than staying locked, the card is then
        // reported READY and the keyguard ends.
        waitFor(() -> !host.keyguardDone.isEmpty());
        assertEquals(1, host.keyguardDone.size());
        assertEquals(State.READY, KeyguardUpdateMonitor.getInstance(host.app).getSimState());
    }

    @Test
    public void theEmergencyButtonIsLabelledAndOpensTheEmergencyDialer() {
        sim.setPin("1234", 3);
        sim.setState(SimCard.PIN_REQUIRED);
        host.start();
        HtcSimPukUnlockScreen screen = find(HtcSimPukUnlockScreen.class);
        assertTrue(screen.findViewById(R.id.cmd_bar_btn_1).isShown());
        assertEquals("Emergency call", text(screen, R.id.cmd_bar_btn_1));

        // The emergency button starts the dialer activity and leaves the keyguard up.
        click(screen, R.id.cmd_bar_btn_1);

        assertEquals("com.android.phone.EmergencyDialer.DIAL",
                shadowOf(host.app).getNextStartedActivity().getAction());
        assertTrue(host.keyguardDone.isEmpty());
    }

    @Test
    public void verifyUnlockIsAnsweredWhenTheScreenGoesOffOrThePinPasses() throws Exception {
        sim.setPin("1234", 3);
        sim.setState(SimCard.PIN_REQUIRED);
        // the phone's keyguard counts a locked SIM as secure
        shadowOf(host.app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        host.start();

        // Nothing is answered while the SIM is still locked.
        host.verifyUnlock();
        assertTrue(host.exitResults.isEmpty());
        // Turning the screen off answers the pending request with false.
        host.send(HostDriver.SCREEN_OFF, new Bundle());
        assertEquals(List.of(false), host.exitResults);

        // Turns the screen back on before asking again; the callback passed here only returns
        // true.
        host.send(HostDriver.SCREEN_ON, (Handler.Callback) msg -> true);
        // A second request, answered true once the PIN passes, so exitResults holds both answers
        // in order.
        host.verifyUnlock();
        enter(find(HtcSimPukUnlockScreen.class), "1234");
        waitFor(() -> host.exitResults.size() == 2);
        assertEquals(List.of(false, true), host.exitResults);
        assertNull(host.window());
    }

    /** Types the digits on the screen's keypad and presses OK. */
    private void enter(View screen, String digits) {
        // Only '0' to '9' may be used: any other character gives an index outside DIGITS and
        // throws.
        for (char c : digits.toCharArray()) {
            click(screen, DIGITS[c - '0']);
        }
        // OK submits whatever was typed, and the screen decides whether the length is acceptable.
        click(screen, R.id.ok);
    }

    private static void click(View screen, int id) {
        View key = screen.findViewById(id);
        assertNotNull(key);
        // performClick returns true only when a click listener ran, so a key that is present but
        // not wired fails here.
        assertTrue(key.performClick());
    }

    private static String text(View screen, int id) {
        // The view must be a TextView: a missing id gives a NullPointerException and any other
        // view type a ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void closeDialog() {
        // Acts on the newest dialog Robolectric recorded, which must be an AlertDialog with a
        // positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    private static String message() {
        // The newest dialog shown, whether or not it is still showing, so an older message stays
        // readable until another dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** The keyguard window's view of the class; dialogs add windows of their own. */
    private static <T extends View> T find(Class<T> cls) {
        // Searches every window root, not only the keyguard's; the first root holding a match
        // wins, and null means no window has one.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            T view = find(root, cls);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first with the parent before its children, so a match stops the walk and nested
        // views of the same class are never reached.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the background check has posted back and the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds of sleep in all, before the test fails.
        for (int i = 0; i < 200; i++) {
            // Idles before testing, so a condition that is already true after the queued work
            // returns without sleeping.
            host.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping on the test thread gives the background check time to post back to the main
            // looper.
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
