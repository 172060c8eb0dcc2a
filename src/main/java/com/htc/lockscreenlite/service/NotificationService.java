/*
 * Handles requests on a worker thread, one intent at a time, and posts one of two notifications.
 * The int extra "action" selects the work: 100 posts a dismissible password-recovery notice that
 * opens the Settings lock chooser, and 200 posts a persistent reboot notice and also opens
 * RebootDialog at once. Any other value, or a missing extra, does nothing.
 */
package com.htc.lockscreenlite.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;

public class NotificationService extends IntentService {
    private static final String TAG = "NotificationService";
    public static final String KEY_ACTION = "action";
    public static final int ACTION_BACKUP_PASSWORD = 100;
    public static final int ACTION_REBOOT = 200;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as 0, which falls to the default branch and is ignored.
        int action = intent.getIntExtra(KEY_ACTION, 0);
        switch (action) {
        case ACTION_BACKUP_PASSWORD:
            addBackUpPWNotification();
            break;
        case ACTION_REBOOT:
            addRebootNotification();
            break;
        default:
            break;
        }
    }

    private void addRebootNotification() {
        MyLog.i(TAG, "addRebootNotification");
        // create Intent to send to RebootDialog, and start it directly.
        Intent rebootActivity = new Intent();
        rebootActivity.setClassName("com.htc.lockscreenlite", "com.htc.lockscreenlite.service.RebootDialog");
        // NEW_TASK is required because startActivity below is called from a service context, not
        // from an activity.
        rebootActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this same component and
        // request code 0, replacing its extras rather than creating a second one.
        PendingIntent actionIntent = PendingIntent.getActivity(this, 0,
                rebootActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources resources = getResources();
        // Create builder to notify reboot.
        Notification.Builder builder = new Notification.Builder(this)
            .setContentTitle(resources.getText(R.string.lockscreen_reboot_noti_title))
            .setContentText(resources.getText(R.string.lockscreen_reboot_noti_content))
            .setSmallIcon(R.drawable.stat_notify_emergency_mode)
            .setContentIntent(actionIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setShowWhen(false);

        // Create new Notification Style
        Notification.BigTextStyle newStyle = new Notification.BigTextStyle(builder);
        // Sets the expanded text so the whole message is visible when the notification is pulled
        // down.
        newStyle.bigText(resources.getText(R.string.lockscreen_reboot_noti_content));

        // Creates an ordinary notification using the supplied builder.
        Notification notification = newStyle.build();

        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            // Id 2 is separate from the password notice's id 1, so both can be shown together;
            // posting again with id 2 replaces the earlier reboot notice. Because it is ongoing
            // and not auto-cancelled, it stays until it is cancelled with that id.
            nm.notify(2, notification);
        }
        // also show the dialog directly.
        startActivity(rebootActivity);
    }

    private void addBackUpPWNotification() {
        // create Intent to send to ChooseLockGeneric
        Intent choosePasswordIntent = new Intent();
        choosePasswordIntent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
        choosePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the pending intent be sent only once; after that, tapping the same
        // notice no longer opens the chooser.
        PendingIntent actionIntent = PendingIntent.getActivity(this, 0, choosePasswordIntent,
                PendingIntent.FLAG_ONE_SHOT);
        Resources resources = getResources();
        Notification.Builder builder = new Notification.Builder(this)
            .setContentTitle(resources.getText(R.string.password_recovery_title))
            .setContentText(resources.getText(R.string.password_recovery_content))
            .setSmallIcon(R.drawable.stat_notify_emergency_mode)
            .setContentIntent(actionIntent)
            .setAutoCancel(true)
            .setShowWhen(false);

        // Create new Notification Style
        Notification.BigTextStyle newStyle = new Notification.BigTextStyle(builder);
        newStyle.bigText(resources.getText(R.string.password_recovery_content));

        // Creates an ordinary notification using the supplied builder.
        Notification notification = newStyle.build();

        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            // Auto-cancel removes this notice once it is tapped.
            nm.notify(1, notification);
        }
    }
}
