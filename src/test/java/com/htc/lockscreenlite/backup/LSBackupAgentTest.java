/*
 * Runs LSBackupAgent through Robolectric's backup-agent controller and checks the widget-list file
 * LSWidgetBackup.xml in the agent's files directory. Backups are tried with the transport setting
 * set to active, with no setting, and with a fake transfer provider registered. Restores first
 * write that file, then pass an entity under KEY and idle the main looper so that the work the
 * agent posts has run before any assertion. The restore tests also start HostDriver, so they can
 * read the lock screen's view mode and recorded broadcasts.
 */
package com.htc.lockscreenlite.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataInput;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.htc.lockscreenlite.Const;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.OneRowProvider;
import com.htc.lockscreenlite.debug.MyLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowLog;

/** The backup manager runs the agent: the keyguard widget list goes out as XML and comes back. */
@RunWith(RobolectricTestRunner.class)
public class LSBackupAgentTest {
    /**
     * A BackupAgentHelper routes an entity by the prefix before the colon, so restore only reaches
     * the helper if the prefix matches. The file name after the colon matches the one xml()
     * builds.
     */
    private static final String KEY = "LSWidgetXML:LSWidgetBackup.xml";
    private final HostDriver host = new HostDriver();
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        host.finish();
    }

    private LSBackupAgent agent() {
        // create() runs the agent's onCreate before the test calls onBackup or onRestore on it.
        return Robolectric.buildBackupAgent(LSBackupAgent.class).create().get();
    }

    /**
     * Every call makes a new, empty file in the temporary folder, so no backup or restore sees
     * another one's state.
     */
    private ParcelFileDescriptor stateFile() throws IOException {
        // not closed: closing one needs java.io opened to Robolectric on Java 17
        return ParcelFileDescriptor.open(mFolder.newFile(),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    private File xml(LSBackupAgent agent) {
        // Backups write this path and restores read it.
        return new File(agent.getFilesDir(), "LSWidgetBackup.xml");
    }

    @Test
    public void backupOnTheHtcTransportWritesTheWidgetListAsXml() throws IOException {
        // Without this setting, as the next test shows, a backup writes no file.
        Settings.Secure.putString(host.app.getContentResolver(), "com.htc.backup.transport_active", "true");
        LSBackupAgent agent = agent();
        // no old state: Robolectric has no native reader for a backup state file
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), stateFile());

        // The XML is what FileBackupHelper sends under LSWidgetXML; Robolectric lacks its native
        // file copy, so the output stays empty here. SDK 35's LockPatternUtils has no
        // getAppWidgets: LockUtils reads the list as empty, and so is the backup.
        String written = new String(Files.readAllBytes(xml(agent).toPath()), StandardCharsets.UTF_8);
        // endsWith lets the XML declaration come first. An empty element proves that no widget
        // entry was written.
        assertTrue(written, written.endsWith("<widgetinfo />"));
        // Parsing the file confirms that it reads back as an empty list, not only that its text
        // ends as expected.
        assertTrue(XmlUtil.parseXML(xml(agent).getPath()).isEmpty());
    }

    /** DNA transfer's provider, answering whether a phone-to-phone transfer runs. */
    public static class DnaProvider extends OneRowProvider {
        public DnaProvider() {
            // The single row has IS_DNA_RUNNING set to 1, and the second backup below treats that
            // as a transfer in progress.
            super(new String[] { "IS_DNA_RUNNING" }, new Object[] { 1 });
        }
    }

    @Test
    public void withoutAnHtcBackupNothingIsWrittenUnlessDnaTransferRuns() throws IOException {
        LSBackupAgent agent = agent();
        // The first backup has neither the transport setting nor the provider, so it writes
        // nothing.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), stateFile());
        assertFalse(xml(agent).exists());

        // Registers the provider under that authority. The same backup call now writes the file.
        Robolectric.setupContentProvider(DnaProvider.class, "com.htc.dnatransfer.public");
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), stateFile());
        assertTrue(xml(agent).exists());
    }

    /** The restore as the backup manager runs it, with the file its FileBackupHelper left. */
    private LSBackupAgent restore(String backup) throws IOException {
        LSBackupAgent agent = agent();
        // Robolectric has no native file restore, so the file is put where it would write it
        Files.write(xml(agent).toPath(), backup.getBytes(StandardCharsets.UTF_8));
        BackupDataInput data = BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create(KEY, backup.getBytes(StandardCharsets.UTF_8))).build();
        // appVersionCode is 1. Idling the main looper runs what onRestore posted to it, so callers
        // see the finished restore.
        agent.onRestore(data, 1, stateFile());
        shadowOf(Looper.getMainLooper()).idle();
        return agent;
    }

    @Test
    public void restoreReadsTheListBackAndPutsTheLockScreenInRestoreMode() throws IOException {
        host.start();
        // Only the clock has an installed keyguard-category provider. The mail component in the
        // backup has none.
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = ComponentName.unflattenFromString("com.example.clock/.KeyguardClock");
        clock.widgetCategory = AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
        AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
        shadowOf(widgets).addInstalledProvider(clock);

        restore("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><widgetinfo>"
                + "<widget id=\"7\" component=\"com.example.clock/.KeyguardClock\" />"
                + "<widget id=\"9\" component=\"com.example.mail/.KeyguardMail\" /></widgetinfo>");

        // the entity's key found the agent's helper
        assertTrue(ShadowLog.getLogsForTag("BackupHelperDispatcher").isEmpty());
        // Both widgets are read back. SDK 35's AppWidgetHost has no allocateAppWidgetIdForPackage:
        // AppWidgetReflection answers 0, so none is recreated.
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyLog.TAG)) {
            logs.add(item.msg);
        }
        assertTrue(logs.toString(), logs.contains("AppWidgetDataHelper: "
                + clock.provider + " isn't a widget for keyguard."));
        assertTrue(logs.toString(), logs.contains("AppWidgetDataHelper: "
                + ComponentName.unflattenFromString("com.example.mail/.KeyguardMail") + " isn't a widget for keyguard."));
        // No widget id is bound to the clock provider, which confirms that the restore recreated
        // nothing.
        assertEquals(0, widgets.getAppWidgetIds(clock.provider).length);

        // LS_RESTORE: UIEventCtrl puts the lock screen in restore mode; a second later the layout
        // is restored and the mode goes back to normal
        assertEquals(Const.ViewMode.RESTORE_MODE, host.state().getViewMode());
        host.idle();
        assertEquals(Const.ViewMode.NORMAL_MODE, host.state().getViewMode());
    }

    @Test
    public void restoreAfterTheLockScreenWasDismissedLeavesItsMode() throws IOException {
        host.start();
        // Dismissing the lock screen and idling before the restore means the restore arrives when
        // the lock screen is not showing.
        host.send(HostDriver.DISMISS, null);
        host.idle();
        restore("<widgetinfo />");
        // The LS_RESTORE broadcast still goes out exactly once. The mode staying normal shows that
        // the dismissed lock screen ignored it.
        assertEquals(1, countRestoreBroadcasts());
        assertEquals(Const.ViewMode.NORMAL_MODE, host.state().getViewMode());
    }

    private int countRestoreBroadcasts() {
        int count = 0;
        // Robolectric records every broadcast the application sent, so this count covers the whole
        // test.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if ("com.htc.lockscreen.LS_RESTORE".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
