/*
 * Inflates every layout the lock screen uses through the host's application context. It checks
 * that the root of each layout, and each child looked up by id, is an instance of the class the
 * app code casts it to. keyboard and simEntry build flat lists of alternating ids and classes, and
 * check walks these two entries at a time. A missing child fails just like a child of the wrong
 * type, because Class.isInstance(null) is false. A separate test checks that ImageUtil.getBitmap
 * returns null for a drawable that has no size.
 */
package com.htc.lockscreenlite;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lockscreenlite.keyguard.EmergencyButton;
import com.htc.lockscreenlite.keyguard.KeyguardHostView;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityView;
import com.htc.lockscreenlite.keyguard.KeyguardWidgetPager;
import com.htc.lockscreenlite.keyguard.SlidingChallengeLayout;
import com.htc.lockscreenlite.ui.ArrowAnimationView;
import com.htc.lockscreenlite.ui.OperatorView;
import com.htc.lockscreenlite.ui.WidgetDropDownHintView;
import com.htc.lockscreenlite.ui.footer.ButtonFooter;
import com.htc.lockscreenlite.ui.footer.ShortcutPanel;
import com.htc.lockscreenlite.ui.footer.ShortcutSphere;
import com.htc.lockscreenlite.unlockscreen.DualIccUnlockScreen;
import com.htc.lockscreenlite.unlockscreen.HtcDualSimPINPUKUnlockScreen;
import com.htc.lockscreenlite.unlockscreen.HtcPatternUnlockView;
import com.htc.lockscreenlite.unlockscreen.HtcPinKeyboard;
import com.htc.lockscreenlite.unlockscreen.HtcSimPukUnlockScreen;
import com.htc.lockscreenlite.unlockscreen.MtkNetworkLockView;
import com.htc.lockscreenlite.util.ImageUtil;
import com.htc.lockscreenlite.widget.lockiconview.LockIcon;
import com.htc.lockscreenlite.widget.lockiconview.LockIconArrow;
import com.htc.lockscreenlite.widget.lockiconview.LockIconView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout the code uses inflates, with the plug-in context, into the types the code casts
 * its root and looked-up views to. The PIN and password views are not built here (GUIDE.md).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own driver.
     */
    private final HostDriver host = new HostDriver();

    @After
    public void tearDown() {
        // Runs even when the test fails, so a started host never carries into the next test.
        host.finish();
    }

    @Test
    public void layoutsInflateIntoTheCastTypes() {
        // The host is started before any layout is inflated or resolved through host.app.
        host.start();
        // Merged layouts (root null) go into the RelativeLayout that inflates them.
        check(R.layout.specific_lockscreen_lock_icon, null,
                R.id.top_image, ImageView.class, R.id.base_image, ImageView.class);
        // This lock icon layout ends in _view, but with a null root class it skips the
        // security-view check, because the inflated root is the wrapping RelativeLayout.
        check(R.layout.specific_lockscreen_lock_icon_view, null,
                R.id.lock_icon, LockIcon.class, R.id.touch_space, View.class, R.id.arrows_up, LockIconArrow.class,
                R.id.arrows_left, LockIconArrow.class, R.id.arrows_right, LockIconArrow.class);
        check(R.layout.specific_lockscreen_shortcut, RelativeLayout.class,
                R.id.shortcutpanel_shortcut_icon, ImageView.class, R.id.shortcutpanel_shortcut_count, TextView.class);
        // keyboard() supplies all twelve key pairs, so the ten digits, ok and backspace must all
        // be inside this LinearLayout.
        check(R.layout.specific_lockscreen_pin_keyboard, LinearLayout.class, keyboard());
        check(R.layout.keyguard_footer, ButtonFooter.class,
                R.id.shortcut_panel, ShortcutPanel.class, R.id.lockiconview, LockIconView.class,
                R.id.bottom_msg, View.class, R.id.operator_name, OperatorView.class, R.id.bottom_hint, TextView.class,
                R.id.shortcut_divider, View.class, R.id.shortcutpanel_shortcut_01, ShortcutSphere.class,
                R.id.shortcutpanel_shortcut_02, ShortcutSphere.class, R.id.shortcutpanel_shortcut_03, ShortcutSphere.class,
                R.id.shortcutpanel_shortcut_04, ShortcutSphere.class);
        check(R.layout.keyguard_host_view, KeyguardHostView.class,
                R.id.app_widget_container, KeyguardWidgetPager.class, R.id.sliding_layout, SlidingChallengeLayout.class,
                R.id.keyguard_footer, ButtonFooter.class, R.id.drag_widget_hint_frame, ArrowAnimationView.class,
                R.id.drop_down_widget_hint, WidgetDropDownHintView.class, R.id.show_support_speaker_hint, ImageButton.class,
                R.id.speaker_not_support_hint, TextView.class, R.id.show_speaker_action_call_sample, TextView.class);
        check(R.layout.keyguard_pattern_view, HtcPatternUnlockView.class,
                R.id.status1, TextView.class, R.id.statusSep, TextView.class, R.id.status2, TextView.class,
                R.id.status3, TextView.class, R.id.lockPattern, LinearLayout.class, R.id.command_bar1, ViewGroup.class,
                R.id.command_bar2, ViewGroup.class, R.id.cmd_bar_btn_1, Button.class, R.id.cmd_bar_btn_2, Button.class);
        // The three SIM layouts share simEntry's lookups. Their names end in _view, so check also
        // requires each root to be a KeyguardSecurityView.
        check(R.layout.keyguard_sim_pin_puk_view, HtcSimPukUnlockScreen.class, simEntry());
        check(R.layout.keyguard_dual_sim_pin_puk_view, HtcDualSimPINPUKUnlockScreen.class, simEntry());
        check(R.layout.keyguard_network_lock_view, MtkNetworkLockView.class, simEntry());
        // In this layout cmd_bar_btn_2 must be an HtcIconButton, which is stricter than the plain
        // Button required in the pattern view.
        check(R.layout.keyguard_dual_icc_view, DualIccUnlockScreen.class,
                R.id.dual_icc_unlock_slot1, View.class, R.id.dual_icc_unlock_slot2, View.class,
                R.id.title_slot1, TextView.class, R.id.summary_slot1, TextView.class,
                R.id.title_slot2, TextView.class, R.id.summary_slot2, TextView.class,
                R.id.lockscreen_slot_1_lock, ImageView.class, R.id.lockscreen_slot_2_lock, ImageView.class,
                R.id.slot_1_lock_frame, RelativeLayout.class, R.id.slot_2_lock_frame, RelativeLayout.class,
                R.id.cmd_bar_btn_2, HtcIconButton.class, R.id.command_bar2, HtcFooter.class);
    }

    /**
     * The test requires a null result for a drawable with no intrinsic size, rather than an
     * exception or an empty bitmap.
     */
    @Test
    public void tintingADrawableWithoutASizeGivesNoBitmap() {
        // a plain colour reports -1 for its intrinsic width and height
        assertNull(ImageUtil.getBitmap(new ColorDrawable(Color.RED), Color.WHITE));
    }

    /** The keypad's buttons: the digits, and ok/backspace as the SIM and PIN views cast them. */
    private static Object[] keyboard() {
        // The digit ids fill entries 0 to 19 of the list, and each one is checked only as a View.
        int[] digits = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};
        // With ten digits the list holds 10 × 2 + 4 = 24 entries. Entries 20 to 23 hold the ok and
        // backspace pairs, so the fixed indices below depend on there being exactly ten digits.
        Object[] pairs = new Object[digits.length * 2 + 4];
        for (int i = 0; i < digits.length; i++) {
            pairs[2 * i] = digits[i];
            pairs[2 * i + 1] = View.class;
        }
        pairs[20] = R.id.ok;
        pairs[21] = HtcIconButton.class;
        pairs[22] = R.id.backspace;
        pairs[23] = HtcIconButton.class;
        return pairs;
    }

    /** What HtcSIMUnlockView.initView looks up, shared by the SIM PIN/PUK and network lock views. */
    private static Object[] simEntry() {
        // Seven id–class pairs, which make 14 entries.
        Object[] own = {R.id.passwordEntry, HtcAutoCompleteTextView.class, R.id.keyboard2, HtcPinKeyboard.class,
                R.id.headerText, TextView.class, R.id.headerText2, TextView.class, R.id.headerText3, TextView.class,
                R.id.cmd_bar_btn_1, EmergencyButton.class, R.id.buttonText, TextView.class};
        Object[] keys = keyboard();
        // The list holds 14 + 24 = 38 entries. The key ids are looked up from the layout root, not
        // from keyboard2, so they only have to exist somewhere in the tree.
        Object[] pairs = new Object[own.length + keys.length];
        System.arraycopy(own, 0, pairs, 0, own.length);
        System.arraycopy(keys, 0, pairs, own.length, keys.length);
        return pairs;
    }

    private void check(int layout, Class<?> rootClass, Object... idClassPairs) {
        // The entry name is used in failure messages and in the _view naming rule below.
        String name = host.app.getResources().getResourceEntryName(layout);
        LayoutInflater inflater = LayoutInflater.from(host.app);
        // With attach set to true, inflate returns the RelativeLayout parent that merge layouts
        // need. With attach set to false, it returns the layout's own root, and the FrameLayout
        // only supplies the layout parameters.
        View root = rootClass == null
                ? inflater.inflate(layout, new RelativeLayout(host.app), true)
                : inflater.inflate(layout, new FrameLayout(host.app), false);
        if (rootClass != null) {
            assertTrue(name + " root is " + root.getClass().getName(), rootClass.isInstance(root));
        }
        // Every checked layout named *_view except the host view must be a security view. For
        // example, keyguard_pattern_view passes this check, while keyguard_host_view and
        // keyguard_footer skip it.
        if (rootClass != null && name.endsWith("_view") && !name.equals("keyguard_host_view")) {
            assertTrue(name + " root is a KeyguardSecurityView", root instanceof KeyguardSecurityView);
        }
        for (int i = 0; i < idClassPairs.length; i += 2) {
            // Even positions must hold Integer ids. A list of odd length would throw an
            // ArrayIndexOutOfBoundsException at i + 1.
            int id = (Integer) idClassPairs[i];
            View view = root.findViewById(id);
            // The message names the id and the class found, or null, so a missing view reads as
            // "is null".
            assertTrue(name + ": " + host.app.getResources().getResourceEntryName(id) + " is "
                    + (view == null ? null : view.getClass().getName()),
                    ((Class<?>) idClassPairs[i + 1]).isInstance(view));
        }
    }
}
