/*
 * Reports when either of two settings shows that device setup is finished. startMonitor checks
 * both values and, if either is nonzero, notifies the listener at once. Otherwise it registers one
 * OOBESettingObserver on both setting URIs and checks again, to catch a change made during
 * registration. Each change callback re-reads both values, tells the listener, and unregisters
 * through stopMonitor once setup is done.
 */
package com.htc.lockscreenlite.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.htc.lockscreenlite.debug.MyLog;

public class OOBEMonitor {
    private static final String LOG_PREFIX = "OOBEMonitor";

    public interface OOBEMonitorListener {
        abstract void OnOOBEDone(boolean oobeDone);
    }

    private OOBEMonitorListener mListener;

    private Context mSysContext;
    private ContentObserver mContentObserver;
    private boolean mIsOOBEDone = false;

    public OOBEMonitor() {
        super();
    }

    private class OOBESettingObserver extends ContentObserver {
        public OOBESettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // The field is copied first so that a concurrent stopMonitor cannot null it between
            // the check and the call.
            OOBEMonitorListener listener = mListener;
            // The non-short-circuit | always reads both settings, and the listener is told every
            // result, including false.
            mIsOOBEDone = isOOBEDone(mSysContext) | isDeviceProvisionedInSettingsDb(mSysContext);
            if (listener != null) {
                listener.OnOOBEDone(mIsOOBEDone);
            }

            if(mIsOOBEDone) {
                stopMonitor();
            }
        }
    }

    public void startMonitor(Context context, OOBEMonitorListener listener) {
        // Null arguments return without registering anything and without any callback.
        if (context == null || listener == null) {
            return;
        }

        synchronized (this) {
            mIsOOBEDone = isOOBEDone(context) | isDeviceProvisionedInSettingsDb(context);

            MyLog.i(LOG_PREFIX, "startMonitor mIsOOBEDone:" + mIsOOBEDone);

            if (mIsOOBEDone) {
                stopMonitor();
                listener.OnOOBEDone(mIsOOBEDone);
            } else {
                // If an observer is already registered, the call ends here: the first context and
                // listener stay in place, and the new listener is never called.
                if(mContentObserver == null) {
                    mSysContext = context;
                    mListener = listener;

                    // Change callbacks run on the Looper of the thread that called startMonitor.
                    Handler contentObserverHandler = new Handler(Looper.myLooper());
                    mContentObserver = new OOBESettingObserver(contentObserverHandler);

                    mSysContext.getContentResolver().registerContentObserver(
                            Settings.System.getUriFor("setup_wizard_has_run"),
                            false, mContentObserver);

                    mSysContext.getContentResolver().registerContentObserver(
                            Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                            false, mContentObserver);

                    // Re-check in case the setting changed before the observers were registered
                    mIsOOBEDone = isOOBEDone(mSysContext) | isDeviceProvisionedInSettingsDb(mSysContext);
                    if(mIsOOBEDone) {
                        stopMonitor();
                        listener.OnOOBEDone(mIsOOBEDone);
                    }
                }
            }
        }
    }

    public void stopMonitor() {
        synchronized (this) {
            if (mSysContext != null && mContentObserver != null) {
                mSysContext.getContentResolver().unregisterContentObserver(mContentObserver);
                // Clearing this field is what lets a later startMonitor register again;
                // mSysContext is kept.
                mContentObserver = null;
            }

            mListener = null;
        }
    }

    /**
     * A missing setting reads as 0, which means setup is not done.
     */
    private boolean isOOBEDone(Context context) {
        return Settings.System.getInt(
                context.getContentResolver(), "setup_wizard_has_run", 0) != 0;
    }

    private boolean isDeviceProvisionedInSettingsDb(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }
}
