package com.htc.lockscreenlite.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyUtil;

import java.lang.reflect.Method;

/**
 * HtcKeyguardServiceHelper is helper class to get the keyguard service
 * and handle lock/unlock screen actions by kgServ.doKeyguardTimeout().
 */
public class HtcKeyguardServiceHelper {
    /**
     * Definition for lock screen action of HTC Lock screen.
     */
    /** action: no action, just lock screen. */
    public static final int ACTION_NONE = 0;
    /** action: Go to lock screen. */
    public static final int ACTION_GOTO_LOCK_SCREEN = 200;
    /** action: Go to unlock screen. */
    public static final int ACTION_GOTO_UNLOCK_SCREEN = 300;

    /** Key for lock screen action. */
    private static final String KEY_ACTION = "htc_lockscreen_action";

    /** Messages of keyguard service helper. */
    private static final int WHAT_UPDATE_SCREEN = 3001;
    private static final int WHAT_CHECK_PENDING_ACTION = 3002;

    /** Handler class */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case WHAT_UPDATE_SCREEN:
                    doUpdateScreen(msg.arg1);
                    break;
                case WHAT_CHECK_PENDING_ACTION:
                    checkPendingAction();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /** Variables of keyguard service helper */
    private static final String TAG = "kgServHelp";
    private static final String KEYGUARD_PACKAGE = "com.android.keyguard";
    private static final String KEYGUARD_CLASS = "com.android.keyguard.KeyguardService";
    private boolean mHasKeyguardService = false;
    private Context mContext = null;
    private MyHandler mHandler = null;
    private Object mKeyguardService = null;
    private ServiceConnection mKeyguardConnection = null;
    /**
     * 0 means nothing is pending, so ACTION_NONE (also 0) is never kept for later delivery.
     */
    private int mPendingAction = 0;

    /**
     * Constructor for HtcKeyguardServiceHelper
     * @param context
     */
    public HtcKeyguardServiceHelper(Context context) {
        mContext = context;
        mHasKeyguardService = hasKeyguardService(context);
        // The handler uses the main looper, so doUpdateScreen and checkPendingAction run on the
        // main thread whichever thread calls updateScreen.
        mHandler = new MyHandler(Looper.getMainLooper());
        // Binding starts at construction. Callers pair this with cleanUp(), which unbinds.
        checkServiceStatus(true);
    }

    public void cleanUp() {
        // Queued messages are dropped before unbinding so no queued update runs against the
        // released service.
        clearAllMessages();
        checkServiceStatus(false);
    }

    public boolean hasKeyguardService() {
        return mHasKeyguardService;
    }

    /**
     * Whether has installed keyguard service in system.
     * @param context
     * @return whether has service.
     */
    private boolean hasKeyguardService(Context context) {
        boolean hasService = false;
        String packageName = KEYGUARD_PACKAGE;
        String className = KEYGUARD_CLASS;
        try {
            // c is the keyguard package context, used to get its ClassLoader.
            Context c = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE |
                    Context.CONTEXT_IGNORE_SECURITY);
            context.getPackageManager().getPackageInfo(packageName, 0);
            Class.forName(className, true, c.getClassLoader());
            hasService = true;
        } catch (Exception e) {
            MyLog.w(TAG, "NO KeyguardService");
        }
        return hasService;
    }

    /**
     * Bind to keyguard service when need to use service to handle
     * "back to lock screen" action, unbind it when does not need
     * the service.
     * @param bind: whether need service.
     */
    private synchronized void checkServiceStatus(boolean bind) {
        // Repeated bind requests are ignored while a connection object exists, and repeated
        // unbinds are ignored once it is cleared.
        if (bind) {
            if (mKeyguardConnection == null) {
                bindKeyguardService();
            }
        } else {
            if (mKeyguardConnection != null) {
                unBindKeyguardService();
            }
        }
    }

    /**
     * Bind to keyguard service to get service interface.
     */
    private void bindKeyguardService() {
        synchronized(this) {
            // Without the keyguard class nothing is bound and mKeyguardService stays null, so
            // doUpdateScreen saves no pending action.
            if (!mHasKeyguardService || mContext == null) {
                return;
            }
            mKeyguardConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className,
                        IBinder service) {
                    MyLog.d(TAG, "Connected: " + this);
                    // get interface and check pending action.
                    mKeyguardService = getService(service);
                    // An action requested before the connection completed is replayed here.
                    // Sending a message keeps it on the handler's thread.
                    MyUtil.sendMessage(mHandler, WHAT_CHECK_PENDING_ACTION);
                }
                @Override
                public void onServiceDisconnected(ComponentName className) {
                    MyLog.d(TAG, "Disconnected: " + this);
                    mKeyguardService = null;
                }
            };

            Intent intent = new Intent();
            if (intent != null) {
                intent.setClassName(KEYGUARD_PACKAGE, KEYGUARD_CLASS);
                // If bindService returns false, mKeyguardConnection stays set, so
                // checkServiceStatus(true) won't bind again until cleanUp clears it.
                boolean retVal = mContext.bindService(intent,
                        mKeyguardConnection, Context.BIND_AUTO_CREATE);
                if (!retVal) {
                    MyLog.d(TAG, "bindServiceAsUser Fail");
                }
            }
        }
    }

    /**
     * Unbind to keyguard service when finish using.
     */
    private void unBindKeyguardService() {
        synchronized(this) {
            if (mKeyguardConnection != null && mContext != null) {
                try {
                    // unbindService throws IllegalArgumentException for a connection that isn't
                    // registered. It is caught so the fields below are always reset.
                    mContext.unbindService(mKeyguardConnection);
                    MyLog.d(TAG, "un-bindService");
                } catch (Exception e) {
                    MyLog.w(TAG, "un-bindService E: " + e);
                }
                mKeyguardConnection = null;
                mKeyguardService = null;
            }
        }
    }

    /**
     * use reflection to get IKeyguardService interface.
     * @param iBinder service binder.
     * @return IKeyguardService interface.
     */
    private Object getService(IBinder iBinder) {
        Object kgService = null;
        try {
            // c is "com.android.internal.policy.IKeyguardService$Stub"
            Class<?> c = Class.forName("com.android.internal.policy."
                    + "IKeyguardService$Stub");
            if (c != null) {
                Class<?>[] paratype = new Class[] { IBinder.class };
                Method method =c.getMethod("asInterface", paratype);
                Object[] objs = new Object[] { iBinder };
                kgService = method.invoke(null, objs);
            }
        } catch (ClassNotFoundException e) {
            MyLog.i(TAG, "getService no support");
        } catch (Exception e) {
            MyLog.i(TAG, "getService e:" + e);
        }
        return kgService;
    }

    /**
     * Clear all messages.
     */
    private void clearAllMessages() {
        MyUtil.removeMessage(mHandler, WHAT_UPDATE_SCREEN);
        MyUtil.removeMessage(mHandler, WHAT_CHECK_PENDING_ACTION);
    }

    /**
     * Update screen async to enable go to lock/unlock screen.
     * Actually goes to doUpdateScreen.
     * @param action: to handle lock/unlock screen.
     */
    public void updateScreen(int action) {
        // Only the latest request counts: an earlier update still in the queue is removed before
        // the new one is queued.
        MyUtil.removeMessage(mHandler, WHAT_UPDATE_SCREEN);
        Message msg = Message.obtain();
        if (msg != null) {
            msg.what = WHAT_UPDATE_SCREEN;
            msg.arg1 = action;
            MyUtil.sendMessage(mHandler, msg);
        }
    }

    /**
     * Update screen,
     * if can get services, just use key guard service to lock/unlock screen;
     * if not, save action until can get services.
     * @param action: to handle lock/unlock screen.
     */
    private void doUpdateScreen(int action) {
        // Example: if the service class exists but isn't connected yet, action 300 is saved as
        // pending. Once connected, it is sent at once and pending resets to 0. Without the class
        // nothing is saved.
        int saveAction = 0;
        if (mHasKeyguardService) {
            saveAction = action;
        }
        if (mKeyguardService != null) {
            doKeyguardTimeout(action);
            saveAction = 0;
        }
        updatePendingFlag(saveAction);
    }

    /**
     * Use key guard service to lock (doKeyguardTimeout) or unlock screen.
     * @param action lock/unlock screen action
     */
    private void doKeyguardTimeout(int action) {
        try {
            if (mKeyguardService != null) {
                Bundle b = new Bundle();
                if (b != null) {
                    b.putInt(KEY_ACTION, action);
                    doKeyguardTimeout(mKeyguardService, b);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "doBackToLockScreen E: " + e);
        }
    }

    /**
     * use reflection to do doKeyguardTimeout
     * @param kgService keyguard service instance
     * @param kBundle to send lock/unlock screen action.
     */
    private void doKeyguardTimeout(Object kgService, Bundle kBundle) {
        try {
            // kgClass is "com.android.internal.policy.IKeyguardService"
            Class<?> kgClass = Class.forName("com.android.internal.policy."
                    + "IKeyguardService");
            if (kgClass != null) {
                // The action travels in the Bundle under KEY_ACTION.
                Method method =kgClass.getMethod("doKeyguardTimeout", Bundle.class);
                method.invoke(kgService, kBundle);
            }
        } catch (ClassNotFoundException e) {
            MyLog.i(TAG, "doKeyguardTimeout no support");
        } catch (Exception e) {
            MyLog.i(TAG, "doKeyguardTimeout e:" + e);
        }
    }

    /**
     * Update pending action, reset when handled, set when not handled.
     * @param action not handled action.
     */
    private void updatePendingFlag(int action) {
        mPendingAction = action;
    }

    /**
     * Check pending action, and handle it, after connecting to keyguard
     * services.
     */
    private void checkPendingAction() {
        // A pending action is sent at most once. It is cleared even when the reflective call
        // fails.
        if (mPendingAction != 0) {
            doKeyguardTimeout(mPendingAction);
            updatePendingFlag(0);
        }
    }
}
