/*
 * Sets up what the lock screen reads: provisioning, a SIM operator, a sticky charging-battery
 * broadcast, and four launcher-bar rows with solid-colour PNG icons. It then drives
 * KeyguardViewMediator through a main-looper Handler with a fixed sequence of message codes and
 * prints the two callbacks the plug-in answers through. After every looper has drained, it asks
 * four boolean queries through Bundles and renders the newest window view over a plain background
 * into a PNG. The provider and its rows are in place before the first message is sent, so they
 * already exist when the plug-in reads the bar on its own thread.
 */
package com.htc.lockscreenlite.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.htc.launcher.LauncherProvider;
import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreenlite.keyguard.KeyguardViewMediator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the host (the phone's window manager policy) as it starts the lock screen: creates the
 * mediator, wraps it in a Handler, sends the protocol messages, prints what comes back and writes
 * a PNG of the lock screen window to target/lockscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the phone has: set up, a SIM with an operator, a charging battery, the launcher's shortcut bar.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        SimCard.get(0).setOperator("Example Mobile", null);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Registers the launcher provider under its authority, so both the inserts below and later
        // queries through the content resolver reach it. The next line grants the application,
        // which the mediator is also built on, the launcher's read permission.
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        shadowOf(app).grantPermissions("com.htc.launcher.permission.READ_SETTINGS");
        String[] titles = {"Phone", "Mail", "Camera", "Browser"};
        int[] colors = {Color.rgb(76, 175, 80), Color.rgb(33, 150, 243), Color.rgb(255, 152, 0), Color.rgb(0, 188, 212)};
        for (int i = 0; i < titles.length; i++) {
            // One icon per title, filled with the colour at the same index.
            Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888); // the launcher stores the icon as a PNG blob
            new Canvas(icon).drawColor(colors[i]);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, blob);
            ContentValues row = new ContentValues();
            row.put("title", titles[i]);
            // cellX follows the array order: Phone 0, Mail 1, Camera 2, Browser 3.
            row.put("cellX", i);
            row.put("itemType", 0);
            row.put("iconType", 1);
            row.put("icon", blob.toByteArray());
            // The launcher row keeps the intent as a URI string from toUri(0), not as an Intent
            // object.
            row.put("intent", new Intent(Intent.ACTION_MAIN).setClassName("com.example", "com.example." + titles[i]).toUri(0));
            app.getContentResolver().insert(Uri.parse("content://com.htc.launcher.settings/launcher_bar"), row);
        }

        // The host's part: the plug-in's mediator is a Handler.Callback on the main looper.
        KeyguardViewMediator mediator = new KeyguardViewMediator(app, app);
        // The mediator is the Handler's Callback, so each dispatchMessage below runs it at once on
        // this thread instead of queueing the message.
        Handler plugin = new Handler(Looper.getMainLooper(), mediator);
        // msg.obj is read as two booleans, authenticated first and wakeup second. Returning true
        // marks the message handled.
        Handler.Callback actionCallback = msg -> {
            boolean[] done = (boolean[]) msg.obj;
            System.out.println("host: onKeyguardDone(authenticated=" + done[0] + ", wakeup=" + done[1] + ")");
            return true;
        };
        Handler.Callback showCallback = msg -> {
            System.out.println("host: onShown(token=" + msg.obj + ")");
            return true;
        };
        // The done callback goes in with the first code and the shown callback with the last,
        // around the three codes in between. The order of this sequence is kept exactly as
        // written.
        plugin.dispatchMessage(Message.obtain(plugin, 10026, actionCallback));
        plugin.dispatchMessage(Message.obtain(plugin, 10015));
        plugin.dispatchMessage(Message.obtain(plugin, 10021));
        // An empty Bundle goes along as the message's options.
        plugin.dispatchMessage(Message.obtain(plugin, 10016, new Bundle()));
        plugin.dispatchMessage(Message.obtain(plugin, 10012, showCallback));
        // Moves the main looper's clock two seconds ahead, running everything posted with a delay
        // up to then, not only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The plug-in reads the launcher's shortcut bar on its own thread: let every thread finish.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // A last main pass runs whatever the background loopers posted back after the first main
        // drain.
        shadowOf(Looper.getMainLooper()).idle();

        String[] queries = {"isShowing", "isSecure", "isShowingAndNotHidden", "isInputRestricted"};
        for (int i = 0; i < queries.length; i++) {
            Bundle answer = new Bundle();
            // The i-th query uses code 10001 + i: isShowing 10001, isSecure 10002,
            // isShowingAndNotHidden 10003, isInputRestricted 10004. The answer is read under
            // "return", and getBoolean yields false if the mediator put nothing there.
            plugin.dispatchMessage(Message.obtain(plugin, 10001 + i, answer));
            System.out.println("host: " + queries[i] + " -> " + answer.getBoolean("return"));
        }

        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view in the global list is the most recently added window, taken here as the
        // keyguard's.
        View window = windows.get(windows.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 40, 60)); // the host's wallpaper behind the keyguard window
        window.draw(canvas);
        // A relative path, resolved against the working directory. The target directory must
        // already exist, or FileOutputStream throws.
        File png = new File("target/lockscreen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: lock screen window " + window.getWidth() + "x" + window.getHeight()
                + " written to " + png.getAbsolutePath());
    }
}
