/*
 * Started service that applies shortcut visibility changes on a background thread and announces
 * them with a broadcast. onStartCommand maps the action extra to a message, carrying either a
 * direct visibility value or a request to reload it from the customization settings, and posts it
 * to a HandlerThread created on first use. The handler saves through the SettingDB singleton,
 * broadcasts the change, then calls stopSelfResult with the message's start id.
 */
package com.htc.lockscreenlite.setting;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyUtil;

public class SettingService extends Service {

    private static final int WHAT_ON_BASE = 30000;
    private static final int WHAT_ON_UPDATE_VISIBILITY = WHAT_ON_BASE + 2;
    private static final int WHAT_ON_UPDATE_CUSTOMIZE = WHAT_ON_BASE + 3;

    public static final String EXTRA_ACTION = SettingDB.SETTING_ACTION;
    public static final String EXTRA_VALUE = SettingDB.SETTING_VALUE;

    public static final String SHORTCUT_VISIBILITY_CHANGED_ACTION = "com.htc.idlescreen.shortcut.visibility.changed";

    private static final String LOG_PREFIX = "SettingDBService";

    public Handler mBgHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        super.onStartCommand(intent, flag, startId);
        // An unknown or missing action leaves what at 0, which the handler ignores apart from
        // calling stopSelfResult with this start id.
        String action = intent.getStringExtra(EXTRA_ACTION);
        MyLog.i(LOG_PREFIX, "onStartCommand action:" + action);
        initBgHandler();
        Message msg = Message.obtain();
        msg.arg1 = startId;
        if (SettingDB.ACTION_UPDATE_SHORTCUT_VISIBILITY.equals(action)) {
            // Visible (1) is assumed when the intent carries no value extra.
            msg.arg2 = intent.getIntExtra(EXTRA_VALUE, 1);
            msg.what = WHAT_ON_UPDATE_VISIBILITY;
        } else if (SettingDB.ACTION_UPDATE_CUSTOMIZE.equals(action)) {
            msg.what = WHAT_ON_UPDATE_CUSTOMIZE;
        }
        MyUtil.sendMessage(mBgHandler, msg);
        // START_REDELIVER_INTENT makes the system resend this intent if the process is killed
        // before stopSelfResult runs for it.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (mBgHandler != null) {
            // Quitting the looper ends the HandlerThread and drops any messages still queued.
            mBgHandler.getLooper().quit();
            mBgHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Synchronized so that only one background thread and handler are created, even if calls
     * overlap.
     */
    private synchronized void initBgHandler() {
        if (mBgHandler == null) {
            HandlerThread thread = new HandlerThread("ShortcutDB");
            thread.start();
            mBgHandler = new MyBGHandler(thread.getLooper());
        }
    }

    private class MyBGHandler extends Handler {
        public MyBGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int id = msg.arg1;
            switch (msg.what) {
                case WHAT_ON_UPDATE_VISIBILITY: {
                    int visibility = msg.arg2;
                    SettingDB.getInstance().saveShortcutVisibility(SettingService.this, visibility);
                    broadcastShortcutChanged();
                }
                    break;
                case WHAT_ON_UPDATE_CUSTOMIZE:
                    customizeSetting();
                    break;
                default:
                    break;
            }
            // stopSelfResult stops the service only when this id is the latest start id, so a
            // newer queued request keeps it running.
            stopSelfResult(id);
        }
    }

    private void customizeSetting() {
        boolean changed = false;
        int visibility = SettingDB.loadSIESCVisibility(SettingService.this);
        // -1 from loadSIESCVisibility means no usable customization value, so nothing is saved or
        // broadcast.
        if (visibility >= 0) {
            if (MyLog.IsDebugLog()) {
                Log.v("HtcLockScreen",
                        "Cust_idlescreen_ShortcutList : Visibility> \""
                                + (visibility > 0 ? "True" : "False") + "\"");
            }
            SettingDB.getInstance().saveShortcutVisibility(SettingService.this, visibility);
            changed = true;
        }
        if (changed) {
            broadcastShortcutChanged();
        }
    }

    private void broadcastShortcutChanged() {
        sendBroadcast(new Intent(SHORTCUT_VISIBILITY_CHANGED_ACTION));
    }
}
