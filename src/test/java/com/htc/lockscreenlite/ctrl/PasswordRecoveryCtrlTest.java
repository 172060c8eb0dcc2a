/*
 * Sends broadcasts into a started lock screen as if from another app, and checks how
 * PasswordRecoveryCtrl responds. It should broadcast a new recovery password, refuse senders
 * without the needed permission, try to store a committed password's hash, and post a notification
 * after a reset. receive grants the sender's permissions for one broadcast only, and sentPasswords
 * reads the broadcasts Robolectric recorded. The last test calls the private updatePassword by
 * reflection and runs NotificationService itself, so it can see the notification.
 */
package com.htc.lockscreenlite.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The recovery password broadcasts of the Exchange (EAS) client and the platform, as the started lock screen gets them. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryCtrlTest {
    private static final String PLATFORM = "com.htc.permission.APP_PLATFORM";
    private static final String RECOVERY = "com.htc.lockscreen.permission.RECOVERY_PASSWORD_OPERATION";
    private final HostDriver host = new HostDriver();

    @After
    public void tearDown() {
        host.finish();
    }

    /** Another app's broadcast, from a sender holding the given permissions. */
    private void receive(Intent intent, String... senderPermissions) {
        // Robolectric checks a sender's permissions against the test application, so they are
        // granted for this broadcast only and withdrawn afterwards. Later receives do not inherit
        // them.
        shadowOf(host.app).grantPermissions(senderPermissions);
        host.app.sendBroadcast(intent);
        // Delivery runs on the main looper, so it must finish before the permissions are denied
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host.app).denyPermissions(senderPermissions);
    }

    /** The recovery passwords the lock screen sent out. */
    private List<String> sentPasswords() {
        List<String> passwords = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // Only these broadcasts carry the password, in the "password" extra.
            if ("com.htc.lockscreen.eas.recoveryPasswordChanged".equals(intent.getAction())) {
                passwords.add(intent.getStringExtra("password"));
            }
        }
        return passwords;
    }

    @Test
    public void aSecurityChangeOrARequestBroadcastsANewEightDigitPassword() {
        host.start();
        receive(new Intent("com.htc.lockscreen.securityChanged"), PLATFORM);
        receive(new Intent("com.htc.lockscreen.eas.requestRecoveryPassword"), RECOVERY);

        List<String> passwords = sentPasswords();
        // Each accepted broadcast gives exactly one password.
        assertEquals(2, passwords.size());
        assertTrue(passwords.get(0), passwords.get(0).matches("[0-9]{8}"));
        assertTrue(passwords.get(1), passwords.get(1).matches("[0-9]{8}"));
        // The two passwords differ, which shows that each broadcast draws a new value rather than
        // resending one.
        assertNotEquals(passwords.get(0), passwords.get(1));
    }

    @Test
    public void sendersWithoutThePermissionAreRefused() {
        host.start();
        // a security change needs the platform permission, a request the recovery one
        receive(new Intent("com.htc.lockscreen.securityChanged"), RECOVERY);
        receive(new Intent("com.htc.lockscreen.eas.requestRecoveryPassword"), PLATFORM);
        assertEquals(0, sentPasswords().size());
    }

    @Test
    public void aCommitStoresTheHashThroughLockUtilsWhichFallsBackOnThisHost() {
        host.start();
        // The commit carries the password to store in its "password" extra.
        receive(new Intent("com.htc.lockscreen.eas.commitRecoveryPassword").putExtra("password", "12345678"), RECOVERY);

        // SDK 35's LockPatternUtils has no passwordToHash(String): LockUtils answers null, so
        // no hash is kept and the recovery password does not unlock
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyLog.TAG)) {
            logs.add(item.msg);
        }
        assertTrue(logs.toString(), logs.contains("PasswordRecoveryCtrl: saveBackupPassword"));
        assertTrue(logs.toString(), logs.contains("LockUtils: invokeMethod fail:passwordToHash"));
        // The control is read straight from LSState, the same instance the broadcasts reached.
        PasswordRecoveryCtrl ctrl = host.state().mPWRecoveryCtrl;
        // With no hash kept, there is no backup password and even the committed digits fail to
        // match.
        assertFalse(ctrl.haveBackupPassword());
        assertFalse(ctrl.checkBackupPassword("12345678"));
    }

    @Test
    public void aResetByTheRecoveryPasswordPostsTheChooseNewPasswordNotification() {
        host.start();
        // no hash matches on this host (above), so the reset a match leads to is run directly
        ReflectionHelpers.callInstanceMethod(host.state().mPWRecoveryCtrl, "updatePassword",
                ClassParameter.from(String.class, "12345678"));

        // The reset must have started NotificationService. Robolectric records the start but does
        // not run the service.
        Intent intent = shadowOf(host.app).getNextStartedService();
        assertEquals(new ComponentName(host.app, NotificationService.class), intent.getComponent());
        // The service is built from the recorded intent and given one command, with flags 0 and
        // start id 1.
        NotificationService service = Robolectric.buildService(NotificationService.class, intent)
                .create().startCommand(0, 1).get();
        // The service handles commands on its own looper, stored in mServiceLooper. Idling that
        // looper runs the step that posts the notification.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        // The notification is expected under id 1.
        assertNotNull(shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1));
    }
}
