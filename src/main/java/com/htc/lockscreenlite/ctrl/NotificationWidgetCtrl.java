/*
 * Tracks whether a drop-down hint should be shown, as reported by a broadcast. onStartCtrl takes
 * the system UI context from LSState and registers a receiver, onStopCtrl unregisters it, and the
 * receiver stores the broadcast's boolean extra in a flag that isNeedShowHint reads.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.htc.lockscreenlite.debug.MyLog;

public class NotificationWidgetCtrl extends BaseCtrl {
    private final static String TAG = "NotifiWidgetCtrl";

    private static final String ACTION_IS_NEED_SHOW_DROP_DOWN_HINT = "com.htc.ntfwidget.action.UPDATE_ITEM_CHANGED";
    private static final String EXTRA_ITEM_HINT = "item_hint";

    private Context mSysContext;
    private LSState mLSState;
    private BroadcastReceiver mShowHintReceiver;
    /**
     * Keeps its last received value after unregister and stays false until a matching broadcast
     * arrives.
     */
    private boolean mIsShowHint = false; // check is need show drop down hint by notification widget

    @Override
    public void onStartCtrl() {
        mLSState = LSState.getInstance();

        if (mLSState != null) {
            mSysContext = mLSState.getSystemUIContext();
            register();
        }
    }

    @Override
    public void onStopCtrl() {
        unregister();
    }

    private void register() {
        // The null check on the receiver keeps a repeated start from registering a second
        // receiver; nothing registers when LSState supplied no context.
        if (mSysContext != null && mShowHintReceiver == null) {
            mShowHintReceiver = new ShowHintReceiver();
            final IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction(ACTION_IS_NEED_SHOW_DROP_DOWN_HINT);
            // Only senders holding the named permission can deliver this action, and the null
            // handler makes onReceive run on the main thread.
            mSysContext.registerReceiver(mShowHintReceiver, intentfilter, "com.htc.sense.permission.APP_HSP", null);
        }
    }

    private void unregister() {
        if (mSysContext != null && mShowHintReceiver != null) {
            mSysContext.unregisterReceiver(mShowHintReceiver);
            // Clearing the field lets a later register() create and register a fresh receiver.
            mShowHintReceiver = null;
        }
    }

    public boolean isNeedShowHint() {
        return mIsShowHint;
    }

    private class ShowHintReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.d(TAG, "onReceive: " + intent);

            if (intent != null && TextUtils.equals(intent.getAction(), ACTION_IS_NEED_SHOW_DROP_DOWN_HINT)) {
                // A broadcast without the extra resets the flag to false.
                mIsShowHint = intent.getBooleanExtra(EXTRA_ITEM_HINT, false);
                MyLog.d(TAG, "IsShowHint: " + mIsShowHint);
            }
        }
    }
}
