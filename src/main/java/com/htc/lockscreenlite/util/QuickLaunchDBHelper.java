/*
 * Keeps a map from numeric ids, stored as strings, to launch Intents that are read from a service
 * in the settings package. startMonitor stores the context, builds a handler on the given looper
 * and registers two broadcast receivers. Those receivers, updateQuickLaunch and startMonitor
 * itself all queue the same reload message. A reload that has no binder only binds the service.
 * onServiceConnected then stores the binder and queues a second pass, which reads the reply,
 * parses each entry, swaps in the new map and unbinds. startMonitor must run first, because every
 * other path uses its context and handler.
 */
package com.htc.lockscreenlite.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;

import com.htc.lockscreenlite.debug.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickLaunchDBHelper {
    private static final int WHAT_ON_UPDATEDB = 100;

    private static final int WHAT_ON_SERVICE_CONNECTED = 101;

    private static final int WHAT_ON_SERVICE_DISCONNECT = 102;

    private static final String TAG = "QuickLaunchDBHelper";

    private static final String URI = "content://com.android.settings.provider.fpquicklaunch/quick_launch_table";

    private static final String ACTION_DB_CHANGED = "com.htc.intent.action.FINGER_PRINT_QUICK_LAUNCH_APP_CHANGED";

    private static final String PERMISSION = "com.htc.permission.APP_DEFAULT";

    private static final String QUICK_LAUNCH_APP = "quick_launch_app";

    private static final String SETTING_SERVICE_NAME = "com.android.settings.fpquicklaunch.BIND_SERVICE";

    private static final String SETTING_PACKAGE_NAME = "com.android.settings";

    /**
     * Binder of the settings service. It is set in onServiceConnected and cleared by unbindService
     * or a disconnect, so a reload that finds it null starts a bind instead of a transaction.
     */
    private IBinder mService;

    private Context mContext;

    private Handler mHandler;

    /**
     * Each reload that gets a readable reply replaces this map as a whole and never changes it in
     * place, so getStartIntent sees either the old map or the complete new one. Before the first
     * such reload the map is empty.
     */
    private Map<String, Intent> mFingerAppMap = new HashMap<String, Intent>();

    private UpdateReceiver mReceiver;

    private PackageReceiver mPackageReceiver;

    /**
     * Non-null from bindService until unbindService, through both a pending and an active binding.
     * bindService checks it, so a reload that arrives during a pending bind does not bind twice.
     */
    private ServiceConnection mConnection;

    public void startMonitor(Context context, Looper looper) {
        mContext = context;
        if (looper != null) {
            mHandler = new BGHandler(looper);
        } else {
            mHandler = new BGHandler();

        }
        // A receiver is registered only while its field is null, so calling startMonitor again
        // does not register it twice. stopMonitor nulls both fields, so a later startMonitor
        // registers them again.
        if (mReceiver == null) {
            mReceiver = new UpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DB_CHANGED);
            mContext.registerReceiver(mReceiver, filter, PERMISSION, null);
        }
        if (mPackageReceiver == null) {
            mPackageReceiver = new PackageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            // Package-data-cleared broadcasts carry a package: URI, and a filter with no data
            // scheme does not match intents that have data. Without this line the receiver would
            // never fire.
            filter.addDataScheme("package");
            mContext.registerReceiver(mPackageReceiver, filter);
        }
        MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
        MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);
    }

    private class BGHandler extends Handler {

        public BGHandler() {
            super();
        }

        public BGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case WHAT_ON_UPDATEDB:
                    MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
                    handleUpdateQuickLaunch();
                    break;
                // onServiceConnected sends this after setting mService, so this pass takes the
                // transaction branch instead of binding again.
                case WHAT_ON_SERVICE_CONNECTED:
                    handleUpdateQuickLaunch();
                    break;
                default:
                    break;
                }
            }

        }

    }

    public void startMonitor(Context context, Handler handler) {
        Looper looper = null;

        if (handler != null) {
            looper = handler.getLooper();
        }
        startMonitor(context, looper);
    }

    public void stopMonitor() {
        if (mContext != null) {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            if (mPackageReceiver != null) {
                mContext.unregisterReceiver(mPackageReceiver);
                mPackageReceiver = null;
            }
        }
    }

    /**
     * Synchronized on the helper, so two passes never use the binder or the reply parcels at the
     * same time. Any exception is caught at the end, and the previous map stays in place.
     */
    private void handleUpdateQuickLaunch() {
        synchronized (this) {
            try {

                if (mService != null) {
                    Map<String, Intent> fingerAppMap = new HashMap<String, Intent>();
                    Parcel request = Parcel.obtain();
                    Parcel result = Parcel.obtain();
                    try {
                        // Sends transaction code 0 with an empty request. The reply is expected to
                        // hold a Bundle with a string list under QUICK_LAUNCH_APP.
                        mService.transact(0, request, result, 0);
                        // If the reply holds no bundle, readBundle gives null and the next line
                        // throws. The catch below logs it, the old map stays, and the finally
                        // block still unbinds.
                        Bundle bundle = result.readBundle();
                        ArrayList<String> innerdata = bundle.getStringArrayList(QUICK_LAUNCH_APP);
                        // A missing or empty list still reaches the swap below, so the map becomes
                        // empty and every lookup returns null.
                        if (innerdata != null && !innerdata.isEmpty()) {
                            for (String string : innerdata) {
                                MyLog.si(TAG, "string = " + string);
                                String[] data = safeParser(string);
                                if (data != null) {
                                    pushDataToMap(data, fingerAppMap);
                                }
                            }
                        } else {
                            MyLog.si(TAG, " result is empty");
                        }
                        mFingerAppMap = fingerAppMap;
                    } finally {
                        request.recycle();
                        result.recycle();
                        // Unbinding clears mService, so the next reload binds again, also after a
                        // failed reply.
                        unbindService();
                    }
                } else {
                    MyLog.d(TAG, "handleUpdateQuickLaunch to connect");
                    // The data come later, when the connection callback queues
                    // WHAT_ON_SERVICE_CONNECTED and that pass does the read.
                    bindService();
                }
            } catch (Exception e) {
                MyLog.e(TAG, "handleUpdateQuickLaunch fail", e);
            }
        }
    }

    private void bindService() {
        if (mConnection == null) {
            MyLog.d(TAG, "bindService");
            mConnection = new DBServiceConn();
            Intent intent = new Intent("com.htc.settings.action.fpquicklaunch.BIND_SERVICE");
            // Android 5 and later refuse an implicit service intent.
            intent.setPackage(SETTING_PACKAGE_NAME);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        else
            MyLog.e(TAG, "already connect");
    }

    private void unbindService() {
        if (mConnection != null) {
            MyLog.d(TAG, "unbindService");
            mContext.unbindService(mConnection);
            mConnection = null;
            mService = null;
        }
    }

    public void updateQuickLaunch() {
        MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
        MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);
    }

    /**
     * Splits on commas. String.split never returns null and drops trailing empty parts, so "a,b,,"
     * gives ["a","b"], and only null input returns null.
     */
    private String[] parserRawData(String rawDataStr) {
        if (rawDataStr != null) {
            String[] frames = rawDataStr.split(",");
            if (frames != null && frames.length > 0) {
                return frames;
            }
        }
        return null;
    }

    /*
     * Splits an entry of the form "id:intentUri" into the id and the intent URI.
     */
    private String[] safeParser(String rawDataStr) {
        final String SPLIT = ":";
        final String[] data = new String[2];
        try {
            if (rawDataStr != null) {
                MyLog.i(TAG, "safeParser data:" + rawDataStr);
                // Uses the first colon only, so the URI part may contain colons: "3:a:b" gives id
                // "3" and URI "a:b".
                int colonindex = rawDataStr.indexOf(SPLIT);
                // A colon at index 0 means an empty id and a colon as the last character means an
                // empty URI, so both ":x" and "5:" return null.
                if (colonindex > 0) {
                    data[0] = rawDataStr.substring(0, colonindex);
                    if (rawDataStr.length() > colonindex + 1) {
                        data[1] = rawDataStr.substring(colonindex + 1);
                        return data;
                    }
                }
            }

        } catch (Exception e) {
            MyLog.e(TAG, "safeParser error", e);
        }
        return null;
    }

    /**
     * Adds an entry only when both parts are non-empty and the URI parses; a parse failure is
     * logged and that entry is dropped. A repeated id overwrites the earlier entry, so the last
     * one in the list wins.
     */
    private void pushDataToMap(String[] data, Map dataMap) {
        if (data != null && data.length == 2) {
            if (!TextUtils.isEmpty(data[0]) && !TextUtils.isEmpty(data[1])) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(data[1], 0);
                } catch (Exception e) {
                    MyLog.e(TAG, "pushDataToMap error", e);

                }
                if (intent != null) {
                    MyLog.d(TAG, "pushDataToMap id:"+data[0]+" intent:"+intent);
                    dataMap.put(data[0], intent);
                }
            }
        }
    }

    /**
     * Looks up the decimal string of the id, so 2 matches key "2". Returns null when the last load
     * had no entry for it.
     */
    public Intent getStartIntent(int indexId) {

        return mFingerAppMap.get("" + indexId);
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.d(TAG, "UpdateReceiver");
            MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
            MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);
        }

    }

    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = null;
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // For a URI such as package:com.android.settings, the scheme-specific part is
                    // the bare package name that is compared below.
                    packageName = uri.getSchemeSpecificPart();
                }
            }
            if (SETTING_PACKAGE_NAME.equals(packageName)) {
                MyLog.i(TAG, "setting clear");
                MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
                MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);
            }

        }

    }

    private class DBServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (this) {
                // This runs on the main thread. The read is passed to the handler's thread through
                // the message below rather than done inside this callback.
                mService = service;
                MyUtil.removeMessage(mHandler, WHAT_ON_SERVICE_DISCONNECT);
                MyUtil.removeMessage(mHandler, WHAT_ON_SERVICE_CONNECTED);
                MyUtil.sendMessage(mHandler, WHAT_ON_SERVICE_CONNECTED);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (this) {
                // Only the binder is cleared here; mConnection stays set, and the system calls
                // onServiceConnected again if the service restarts under the same binding.
                mService = null;
            }
        }

    }

}
