/*
 * Tests NotificationService when it is started with the "com.htc.lockscreen.notification" intent,
 * whose integer "action" extra chooses what it posts. Action 100 posts notification id 1, which
 * auto-cancels and opens ChooseLockGeneric. Action 200 posts ongoing notification id 2 and also
 * starts RebootDialog. With no extra, nothing is posted. start() runs onCreate and onStartCommand,
 * then drains the service's own worker looper, because the service's work is queued there and not
 * on the main thread. The RebootDialog tests build the activity directly, click a button of the
 * AlertDialog it shows, and check the PowerManager shadow for a reboot or for a finish with no
 * reboot.
 */
package com.htc.lockscreenlite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.htc.lockscreenlite.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** NotificationService as other parts of the system start it, and the reboot dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every posted notification by id, so tests can look them up with
     * getNotification(id) and count them with size().
     */
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Starts the service with the intent its senders use and waits for its worker thread. */
    private void start(Integer action) {
        Intent intent = new Intent("com.htc.lockscreen.notification");
        if (action != null) {
            intent.putExtra("action", action);
        }
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as one ordinary
        // start from a sender.
        NotificationService service = Robolectric.buildService(NotificationService.class, intent)
                .create().startCommand(0, 1).get();
        // The looper is read from the private field mServiceLooper by name. Idling it runs the
        // queued work before any assertion, and a rename of that field would make this lookup
        // fail.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
    }

    private String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null" rather than throwing, so a
        // missing title fails the assertEquals with a readable value.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void action100PostsTheChooseNewPasswordNotification() {
        start(100);
        Notification notification = mNotifications.getNotification(1);
        assertNotNull(notification);
        assertEquals(mApp.getString(R.string.password_recovery_title), text(notification, Notification.EXTRA_TITLE));
        // contentIntent is a PendingIntent, and its shadow keeps the Intent it was made from, so
        // the target class can be compared.
        assertEquals("com.android.settings.ChooseLockGeneric",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Action 100 only posts. No activity is started directly.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void action200PostsTheOngoingRebootNotificationAndOpensTheDialog() {
        start(200);
        Notification notification = mNotifications.getNotification(2);
        assertNotNull(notification);
        assertEquals(mApp.getString(R.string.lockscreen_reboot_noti_title), text(notification, Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // getNextStartedActivity returns the oldest recorded start, here the dialog the service
        // opened itself.
        Intent dialog = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RebootDialog.class.getName(), dialog.getComponent().getClassName());
        // Tapping the ongoing notification opens the same dialog component that the service
        // started.
        assertEquals(dialog.getComponent(), shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void withoutTheActionExtraNothingIsPosted() {
        start(null);
        assertEquals(0, mNotifications.size());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /** The dialog as the reboot notification opens it; which = its positive or negative button. */
    private RebootDialog clickInRebootDialog(int which) {
        Intent intent = new Intent().setClassName(mApp, RebootDialog.class.getName());
        // setup() runs create, start and resume, so the dialog the activity shows during those
        // steps is already on screen.
        RebootDialog activity = Robolectric.buildActivity(RebootDialog.class, intent).setup().get();
        // getLatestDialog returns the last dialog shown. The cast fails with ClassCastException if
        // it is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.lockscreen_reboot_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(which).performClick();
        // Idling the main looper runs anything the button's handler posted before the test reads
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rebootDialogRebootRestartsThePhone() {
        clickInRebootDialog(DialogInterface.BUTTON_POSITIVE);
        PowerManager power = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        // The shadow keeps one reason per reboot call, so this list proves there was exactly one
        // reboot, with reason "lock screen".
        assertEquals(List.of("lock screen"), shadowOf(power).getRebootReasons());
    }

    @Test
    public void rebootDialogWaitFinishesIt() {
        RebootDialog activity = clickInRebootDialog(DialogInterface.BUTTON_NEGATIVE);
        PowerManager power = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        assertEquals(0, shadowOf(power).getTimesRebooted());
        assertTrue(activity.isFinishing());
    }
}
