/*
 * Drives KeyguardViewMediator the way its host does: each request is a Message with a what code
 * and an object, handed synchronously to a Handler whose callback is the mediator. Callbacks the
 * host would pass are lambdas that record into keyguardDone and exitResults, and queries read
 * their answer back from a Bundle the mediator fills. start must follow SIM and settings setup and
 * come before any send; finish must run after every test so the cleared singletons do not leak
 * into the next one. Queued work runs only when idle advances the main looper.
 */
package com.htc.lockscreenlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.htc.launcher.LauncherProvider;
import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.keyguard.KeyguardViewMediator;
import com.htc.lockscreenlite.setting.SettingDB;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper that plays the host: creates the mediator on the main looper, wraps it in a Handler
 * and sends it the protocol's messages, recording what the host's callbacks receive.
 */
public class HostDriver {
    /**
     * The mediator dispatches on these what values, so each must equal the code it handles for
     * that request.
     */
    public static final int IS_SHOWING = 10001, IS_SECURE = 10002, IS_SHOWING_AND_NOT_HIDDEN = 10003,
            IS_INPUT_RESTRICTED = 10004, VERIFY_UNLOCK = 10005, KEYGUARD_DONE = 10006, SET_HIDDEN = 10007,
            DISMISS = 10008, SCREEN_OFF = 10011, SCREEN_ON = 10012, SET_KEYGUARD_ENABLED = 10013,
            IS_DISMISSABLE = 10014, SYSTEM_READY = 10015, DO_KEYGUARD_TIMEOUT = 10016, DISPATCH = 10019,
            LAUNCH_CAMERA = 10020, BOOT_COMPLETED = 10021, SET_TRANSPARENT = 10022,
            DO_KEYGUARD_ACTION = 10023, CLEANUP = 10024, SET_ACTION_CALLBACK = 10026;

    public final Application app = RuntimeEnvironment.getApplication();
    public KeyguardViewMediator mediator;
    public Handler plugin;
    /** What the host's action callback received: {authenticated, wakeup} per keyguard done. */
    public final List<boolean[]> keyguardDone = new ArrayList<>();
    /** What the host's exit callbacks received (verifyUnlock). */
    public final List<Boolean> exitResults = new ArrayList<>();
    private boolean mLauncherRegistered = false;

    /** A set-up phone (setup wizard done). Set SIM cards and settings up before calling start(). */
    public HostDriver() {
        // Set in the constructor so it is already in place when start() creates the mediator.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
    }

    /** The host's start: create, action callback, system ready, boot completed, screen on. */
    public HostDriver start() {
        mediator = new KeyguardViewMediator(app, app);
        // The mediator is the Handler's callback, so dispatchMessage hands each message straight
        // to it without queueing.
        plugin = new Handler(Looper.getMainLooper(), mediator);
        // Sent first so that keyguard-done results from the later steps are recorded; each arrives
        // as a boolean[] in msg.obj.
        send(SET_ACTION_CALLBACK, (Handler.Callback) msg -> keyguardDone.add((boolean[]) msg.obj));
        send(SYSTEM_READY, null);
        send(BOOT_COMPLETED, null);
        send(SCREEN_ON, (Handler.Callback) msg -> true);
        // Runs whatever the start-up messages posted to the main looper, up to two seconds of
        // simulated time.
        idle();
        return this;
    }

    /**
     * A shortcut in the launcher's bar (the launcher's provider stand-in, readable by the lock
     * screen), stored as the launcher does: the icon as a PNG blob; a null intent is left out.
     */
    public void addShortcut(int cell, String title, Intent intent, int count) {
        // Registered once per driver, on the first shortcut; the provider and its read permission
        // must exist before the insert below and before the lock screen queries it.
        if (!mLauncherRegistered) {
            Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
            shadowOf(app).grantPermissions("com.htc.launcher.permission.READ_SETTINGS");
            mLauncherRegistered = true;
        }
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("cellX", cell);
        row.put("itemType", 0);
        row.put("iconType", 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 48x48 bitmap is enough for a valid PNG; the quality argument does not matter for
        // PNG.
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        row.put("icon", png.toByteArray());
        if (intent != null) {
            // toUri(0) stores the intent in its URI string form.
            row.put("intent", intent.toUri(0));
        }
        row.put("notifyCount", count);
        app.getContentResolver().insert(Uri.parse("content://" + LauncherProvider.AUTHORITY + "/launcher_bar"), row);
    }

    public void send(int what, Object obj) {
        // Synchronous: the mediator has handled the message by the time send returns.
        plugin.dispatchMessage(Message.obtain(plugin, what, obj));
    }

    public void send(int what, boolean param1) {
        Bundle bundle = new Bundle();
        // Requests with a boolean argument carry it in a Bundle under "param1".
        bundle.putBoolean("param1", param1);
        send(what, bundle);
    }

    public void verifyUnlock() {
        send(VERIFY_UNLOCK, (Handler.Callback) msg -> exitResults.add((Boolean) msg.obj));
    }

    public boolean query(int what) {
        Bundle bundle = new Bundle();
        send(what, bundle);
        // The mediator answers by writing "return" into the same Bundle; a query it does not
        // answer reads false.
        return bundle.getBoolean("return");
    }

    public void idle() {
        // Moves the looper's clock forward two seconds, running every task that falls due in that
        // time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public LSState state() {
        return LSState.getInstance();
    }

    /** The keyguard window's root view, or null when no window is on screen. */
    public View window() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // The view added last is taken as the keyguard window.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    public <T extends View> T find(int id) {
        View window = window();
        return window == null ? null : window.findViewById(id);
    }

    /** The host's cleanup, then the process-wide singletons are dropped so the next test starts fresh. */
    public void finish() {
        if (plugin != null) {
            // Skipped if start() never ran, since there is then no handler to send through.
            send(CLEANUP, null);
        }
        // Cleanup goes through the live mediator first; only then are the singletons it used
        // dropped.
        SimCard.resetAll();
        clearStatic(LSState.class, "mInstance");
        clearStatic(KeyguardUpdateMonitor.class, "sInstance");
        clearStatic(SettingDB.class, "mInstance");
    }

    private static void clearStatic(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            // The null receiver is how a static field is set; a wrong field name fails the test
            // with AssertionError.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
