/*
 * Checks rules that pass through LSState. Each case builds a fresh HostDriver, sets the device
 * state, starts the lock screen, then reads LSState or the footer's views. The controls work on a
 * separate non-UI looper, so settle idles the main looper, then that looper, then the main looper
 * again. The SKU lives in a private static field of MyProjectSettings, so it is set by reflection
 * and reset to SKU_GENERIC in tearDown, because static state outlives each test.
 */
package com.htc.lockscreenlite.ctrl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.util.MyProjectSettings;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the controls decide, joined through LSState: a control's action reaching LSState's
 * handling, and the bypass of the lock screen page.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    /**
     * 0 is the SKU restored after every test. 37 is the only other SKU the rows use.
     */
    private static final int SKU_GENERIC = 0, SKU_TELSTRA = 37;

    private HostDriver host;

    @After
    public void tearDown() {
        if (host != null) {
            host.finish();
        }
        // Without this reset, the static SKU set by one test would still be in place for the next.
        setSku(SKU_GENERIC);
    }

    /**
     * SettingObserver hears the power saver turn on, on its background thread; its action reaches
     * LSState on the main thread, which has the footer hide the shortcuts.
     */
    @Test
    public void powerSaverSettingReachesLSStateAndHidesTheShortcuts() {
        powerSaverHidesTheShortcuts(false);
    }

    /** Stopped by the host's cleanup and started again, SettingObserver hears the setting again. */
    @Test
    public void powerSaverSettingIsHeardAfterACleanupAndAStartAgain() {
        powerSaverHidesTheShortcuts(true);
    }

    private void powerSaverHidesTheShortcuts(boolean cleanedUpFirst) {
        restart();
        // A shortcut is added before start so the panel has content and is VISIBLE before the
        // setting changes.
        host.addShortcut(0, "Mail", new Intent(Intent.ACTION_MAIN).setClassName("com.example", "com.example.Mail"), 0);
        host.start();
        if (cleanedUpFirst) {
            // Cleans up and starts again on the same host, so the observer has to register once
            // more.
            host.send(HostDriver.CLEANUP, null);
            host.start();
        }
        settle();
        assertEquals(View.VISIBLE, host.find(R.id.shortcut_panel).getVisibility());

        // The observer hears this change on the non-UI looper, so settle has to run both loopers
        // before the check.
        Settings.Global.putInt(host.app.getContentResolver(), "htc_extreme_power_saver_state", 1);
        settle();

        // The panel becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, host.find(R.id.shortcut_panel).getVisibility());
    }

    /**
     * Rows: SIM state, the operator's SKU, the bypass setting, then whether the lock screen page
     * stays and the mode of the screen shown. A SIM lock skips the page to its unlock view; a
     * network lock does so unless the SKU keeps network locks on the page, where the setting
     * decides; with no security the setting changes nothing.
     */
    @Test
    public void lockScreenPageIsBypassedAsTheModeAndSettingSay() {
        // Reading two of the rows: a network lock with SKU 37 and the setting at 0 stays on the
        // page with no security mode, while the same SKU with the setting at 1 goes straight to
        // the network lock view.
        Object[][] rows = {
                { SimCard.PIN_REQUIRED, SKU_GENERIC, 0, false, SecurityMode.SimPin },
                { SimCard.READY, SKU_GENERIC, 1, true, SecurityMode.None },
                { SimCard.NETWORK_LOCKED, SKU_GENERIC, 0, false, SecurityMode.NetworkLock },
                { SimCard.NETWORK_LOCKED, SKU_TELSTRA, 0, true, SecurityMode.None },
                { SimCard.NETWORK_LOCKED, SKU_TELSTRA, 1, false, SecurityMode.NetworkLock },
        };
        for (Object[] row : rows) {
            // A fresh host for each row stops one row's lock screen from carrying into the next.
            // The SIM state, SKU and setting are all in place before start reads them.
            restart();
            SimCard.get(0).setState((Integer) row[0]);
            setSku((Integer) row[1]);
            Settings.Secure.putInt(host.app.getContentResolver(), "lockscreen.htc.types.bypasslockscreen",
                    (Integer) row[2]);
            host.start();
            String name = Arrays.toString(row);
            // The row's printed values label each assertion, so a failure shows which row broke.
            assertEquals(name, row[3], host.state().isInLockScreen());
            assertEquals(name, row[4], host.state().getCurrentSecurityMode());
        }
    }

    private void restart() {
        if (host != null) {
            host.finish();
        }
        host = new HostDriver();
    }

    /** Runs what is due on the main looper and on the controls' background thread. */
    private void settle() {
        host.idle();
        // Work on the non-UI looper posts back to the main thread, which is why the main looper is
        // idled a second time.
        shadowOf(host.state().getNonUILooper()).idle();
        host.idle();
    }

    /** The customization sku_id, which the device's customization data sets. */
    private static void setSku(int sku) {
        MyProjectSettings.isTMO(); // the customization is read once, before it is set
        try {
            // The field is private and static, so it is made accessible and written with a null
            // target.
            Field field = MyProjectSettings.class.getDeclaredField("S_SKU_ID");
            field.setAccessible(true);
            field.setInt(null, sku);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of silently leaving the SKU
            // unchanged.
            throw new AssertionError(e);
        }
    }
}
