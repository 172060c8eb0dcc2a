/*
 * A backup agent that saves the lock screen widget list as an XML file in the app's files
 * directory and restores it. onCreate registers a FileBackupHelper for that file under a fixed
 * key. onBackup continues only when one of three vendor-specific checks reports true: a secure
 * setting, a transfer provider, or a connect provider. In that case it regenerates the XML from
 * the current widgets before the helper copies the file. onRestore lets the helper write the file
 * back first, then parses it, rebuilds the widgets and sends a restore broadcast.
 */
package com.htc.lockscreenlite.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.htc.lockscreenlite.debug.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LSBackupAgent extends BackupAgentHelper {
    private static final String TAG = "LSBackupAgent";

    /**
     * The key and the file name must match between backup and restore, because the helper pairs
     * data with files by key and restores into this file name.
     */
    private final static String FILES_BACKUP_KEY = "LSWidgetXML";
    private static final String XML_BACKUP_WIDGET = "LSWidgetBackup.xml";

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper takes names relative to the files directory, which is the same location
        // getFilesDirPath builds.
        FileBackupHelper filesHelper = new FileBackupHelper(this, XML_BACKUP_WIDGET);
        this.addHelper(FILES_BACKUP_KEY, filesHelper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {

        // One passing check is enough. The checks short-circuit left to right, so the provider
        // queries run only when the earlier checks are false.
        boolean isHTC = isHtcTransportActive() || isFrisbeeActive() || isHSMRunning(getBaseContext());

        if (isHTC) { // HTC case
            MyLog.i(TAG, "onBackup: HTC");

            // The XML is regenerated before super.onBackup so the helper copies the current state;
            // the file helper compares the file against oldState when deciding what to write.
            prepareBackupData();
            super.onBackup(oldState, data, newState);
        } else {
            // When no check passes, nothing is written to data or newState.
            MyLog.w(TAG, "onBackup: Not HTC");
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
            android.os.ParcelFileDescriptor newState) throws IOException {

        // The helper must write the file back before restoreWidgets reads it.
        super.onRestore(data, appVersionCode, newState);

        MyLog.i(TAG, "onRestore");
        restoreWidgets();

        notifyRestore();
    }

    private boolean isHtcTransportActive() {
        final String TRANSPORT_ACTIVE = "com.htc.backup.transport_active";
        ContentResolver resolver = getContentResolver();
        // Boolean.parseBoolean returns false for null or for anything but "true"
        // (case-insensitive), so a missing setting counts as inactive.
        String value = Settings.Secure.getString(resolver, TRANSPORT_ACTIVE);
        return Boolean.parseBoolean(value);
    }

    private boolean isFrisbeeActive() {
        boolean isFrisbeeActive = false;

        final String URL_BASE = "content://com.htc.dnatransfer.public";
        final String URL_STRING = "is_dna_running";
        final String IS_DNA_RUNNING = "IS_DNA_RUNNING";
        Uri dnaRunningUri = Uri.withAppendedPath(Uri.parse(URL_BASE), URL_STRING);

        ContentResolver resolver = getContentResolver();
        // If no such provider exists, the client is null and the query throws; the catch then
        // leaves the result false.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(dnaRunningUri);

        Cursor cursor = null;
        try {
            cursor = client.query(dnaRunningUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int colIdx = cursor.getColumnIndex(IS_DNA_RUNNING);
                int colValue = cursor.getInt(colIdx);
                // Only the value 1 counts as running.
                isFrisbeeActive = (1 == colValue);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "isFrisbeeActive e: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.release();
            }
        }

        return isFrisbeeActive;
    }
    
    /**
     * Uses the same query pattern as isFrisbeeActive, but checks for a missing provider
     * explicitly. A null context, a missing provider or any exception gives false.
     */
    private boolean isHSMRunning(Context ctx) {
        boolean isHSMRunning = false;
        
        if (ctx == null) {
            MyLog.w(TAG, "isHSMRunning no context");
        } else {
            final String IS_HSM_RUNNING = "IS_HSM_RUNNING";
            final String URL_STRING = "content://com.nero.htc.neroconnect.provider/is_hsm_running";
            
            Uri uri = Uri.parse(URL_STRING);
            ContentProviderClient client = null;
            Cursor cursor = null;
            try {
                ContentResolver resolver = ctx.getContentResolver();
                client = resolver.acquireUnstableContentProviderClient(uri);
                if (client == null) {
                    MyLog.w(TAG, "isHSMRunning no HSM provider");
                } else {
                    cursor = client.query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIdx = cursor.getColumnIndex(IS_HSM_RUNNING);
                        isHSMRunning = (cursor.getInt(columnIdx) == 1);
                    }                    
                }
            } catch (Exception e) {
                MyLog.w(TAG, "isHSMRunning e: " + e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (client != null) {
                    client.release();
                }
            }
        }

        return isHSMRunning;
    }

    /**
     * Writes the XML file that the registered file helper then backs up.
     */
    private void prepareBackupData() {
        String desPath = getFilesDirPath(this, XML_BACKUP_WIDGET);
        ArrayList<WidgetItem> items = AppWidgetDataHelper.getBackupAppWidgets(this);
        XmlUtil.generateXML(desPath, items);
    }

    /**
     * If the file is missing, parseXML returns an empty list, so restoreAppWidgets removes the
     * current widgets and adds none.
     */
    private void restoreWidgets() {
        String srcPath = getFilesDirPath(this, XML_BACKUP_WIDGET);
        ArrayList<WidgetItem> widgets = XmlUtil.parseXML(srcPath);
        AppWidgetDataHelper.restoreAppWidgets(this, widgets);
    }

    private String getFilesDirPath(Context ctx, String name) {
        // The result is the files directory joined with the name by the platform separator, the
        // same location FileBackupHelper uses.
        return ctx.getFilesDir() + File.separator + name;
    }

    private void notifyRestore() {
        Intent intent = new Intent("com.htc.lockscreen.LS_RESTORE");
        // Only receivers holding the given permission get the broadcast.
        sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");
    }

}
