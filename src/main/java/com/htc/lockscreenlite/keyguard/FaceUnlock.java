/*
 * Runs face unlock by binding to an external face lock service and showing its UI over a given
 * view, relaying the service's results to the keyguard callback on the main thread. The call order
 * is setKeyguardCallback and initializeView, then start, which binds; onServiceConnected wraps the
 * binder, registers the callback and shows the UI if start is still pending. Four flags track
 * progress: bound, service wrapper present, UI running, and requested to run; stop clears them all
 * and unbinds. Results arrive as messages: unlock stops and dismisses, cancel falls back to the
 * backup security, failures go to the update monitor, and wake-lock pokes become user activity.
 */
package com.htc.lockscreenlite.keyguard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.wrapper.FaceLockReflection;

/**
 * Face unlock over the area of the view given to initializeView, through the host's face lock
 * service (wrapper/FaceLockReflection). Without that service start() returns false and nothing
 * else happens; stopAndShowBackup() hands over to the backup security.
 */
public class FaceUnlock {
    private static final String LOG_PREFIX = "FaceUnlock";

    private static final String FACE_LOCK_PACKAGE = "com.android.facelock";

    /**
     * Message codes sent from LSFaceLockCallBack to MyUIHandler.
     */
    private static final int WHAT_UI_UNLOCK = 1;
    private static final int WHAT_UI_CANCEL = 2;
    private static final int WHAT_UI_REPORT_FAILED_ATTEMPT = 3;
    private static final int WHAT_UI_POKE_WAKELOCK = 4;

    private final Context mContext;
    private final Handler mUIHandler;
    private KeyguardSecurityCallback mKeyguardScreenCallback;
    private View mFaceUnlockView;

    // The service wrapper from FaceLockReflection.creatFacLockService.
    private Object mService;
    private LSFaceLockCallBack mFaceLockCallBack;
    private boolean mBoundToService = false;
    private boolean mServiceRunning = false;
    /**
     * Set by start and cleared by stop; a connection that arrives while it is false registers the
     * callback but shows no UI.
     */
    private boolean mIsRunning = false;

    private class MyUIHandler extends Handler {
        MyUIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UI_UNLOCK:
                    // Stopping first takes the face UI down and unbinds before the keyguard is
                    // dismissed and the success recorded.
                    stop();
                    if (mKeyguardScreenCallback != null) {
                        mKeyguardScreenCallback.dismiss(true);
                        mKeyguardScreenCallback.reportSuccessfulUnlockAttempt();
                    }
                    break;

                case WHAT_UI_CANCEL:
                    stopAndShowBackup();
                    break;

                case WHAT_UI_REPORT_FAILED_ATTEMPT:
                    KeyguardUpdateMonitor.getInstance(mContext).reportFailedBiometricUnlockAttempt();
                    break;

                case WHAT_UI_POKE_WAKELOCK:
                    if (mKeyguardScreenCallback != null) {
                        // arg1 carries the millisecond timeout given to pokeWakelock.
                        mKeyguardScreenCallback.userActivity(msg.arg1);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The service calls from a binder thread; each call is posted to the main thread.
     */
    private class LSFaceLockCallBack extends FaceLockReflection.FaceLockCallBackReflection {
        @Override
        public void unlock() {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_UNLOCK);
        }

        @Override
        public void cancel() {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_CANCEL);
        }

        @Override
        public void reportFailedAttempt() {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_REPORT_FAILED_ATTEMPT);
        }

        @Override
        public void pokeWakelock(int millis) {
            Message msg = Message.obtain();
            msg.what = WHAT_UI_POKE_WAKELOCK;
            msg.arg1 = millis;
            MyUtil.sendMessage(mUIHandler, msg);
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            MyLog.i(LOG_PREFIX, "onServiceConnected");
            mService = FaceLockReflection.creatFacLockService(iservice);
            // A binder that cannot be wrapped ends face unlock and shows the backup security.
            if (mService == null) {
                stopAndShowBackup();
                return;
            }
            mFaceLockCallBack = new LSFaceLockCallBack();
            try {
                FaceLockReflection.registerCallback(mService, mFaceLockCallBack);
            } catch (RemoteException e) {
                // A failed registration is only logged, and the UI still starts below.
                MyLog.w(LOG_PREFIX, "registerCallback", e);
            }
            if (mIsRunning) {
                startUi();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            MyLog.w(LOG_PREFIX, "onServiceDisconnected");
            mService = null;
            // startUi then does nothing until onServiceConnected sets mService again.
            mServiceRunning = false;
        }
    };

    public FaceUnlock(Context context) {
        mContext = context;
        mUIHandler = new MyUIHandler(Looper.getMainLooper());
    }

    public void setKeyguardCallback(KeyguardSecurityCallback keyguardScreenCallback) {
        mKeyguardScreenCallback = keyguardScreenCallback;
    }

    /**
     * The view whose place on screen the face lock UI covers.
     */
    public void initializeView(View view) {
        mFaceUnlockView = view;
    }

    /**
     * Binds to the face lock service; its UI starts once connected. Nothing starts when there is
     * no view, no context or no face lock service.
     */
    public void start() {
        // A second start while running is ignored, so the service is bound once per run.
        if (mIsRunning) {
            return;
        }
        if (mContext == null || mFaceUnlockView == null) {
            MyLog.w(LOG_PREFIX, "start: no context or view");
            return;
        }
        String serviceName = FaceLockReflection.getName();
        if (TextUtils.isEmpty(serviceName)) {
            MyLog.w(LOG_PREFIX, "start: face lock not available");
            return;
        }

        if (!mBoundToService) {
            Intent intent = new Intent(serviceName);
            intent.setPackage(FACE_LOCK_PACKAGE);
            try {
                // bindService may return false or throw; either way start gives up with mIsRunning
                // still false, so nothing is left half started.
                mBoundToService = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "bindService", e);
            }
            if (!mBoundToService) {
                MyLog.w(LOG_PREFIX, "start: can't bind " + serviceName);
                return;
            }
        }
        mIsRunning = true;
        // Does nothing until the service is connected; onServiceConnected starts it then.
        startUi();
    }

    private void startUi() {
        // Runs once per connection: mServiceRunning blocks a second start, and it is set only
        // after the service accepted startUi, so a RemoteException lets a later connection try
        // again.
        if (mService == null || mServiceRunning || mFaceUnlockView == null) {
            return;
        }
        boolean liveliness = false;
        LockUtils utils = LSState.getInstance().getLockPatternUtils();
        if (utils != null) {
            liveliness = utils.isBiometricWeakLivelinessEnabled();
        }
        int[] position = new int[2];
        // Window coordinates plus the window token place the face UI over the view: a view at (0,
        // 240) in its window, 720 by 720, gives the rectangle 0..720 by 240..960.
        mFaceUnlockView.getLocationInWindow(position);
        try {
            FaceLockReflection.startUi(mService, mFaceUnlockView.getWindowToken(), position[0],
                    position[1], mFaceUnlockView.getWidth(), mFaceUnlockView.getHeight(), liveliness);
            mServiceRunning = true;
        } catch (RemoteException e) {
            MyLog.w(LOG_PREFIX, "startUi", e);
        }
    }

    /**
     * Stops the face lock UI and unbinds.
     */
    public void stop() {
        // Cleared first so a connection that arrives after this does not start the UI.
        mIsRunning = false;
        if (mService != null) {
            try {
                if (mServiceRunning) {
                    FaceLockReflection.stopUi(mService);
                }
                FaceLockReflection.unregisterCallback(mService, mFaceLockCallBack);
            } catch (RemoteException e) {
                MyLog.w(LOG_PREFIX, "stop", e);
            }
            // The flag and wrapper are cleared even when a remote call failed, so a following
            // start begins from scratch.
            mServiceRunning = false;
            mService = null;
        }
        if (mBoundToService && mContext != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "unbindService", e);
            }
            // Cleared even if unbindService threw, so the next start binds again.
            mBoundToService = false;
        }
    }

    public void stopAndShowBackup() {
        // Also reached from the service's cancel and from a binder that could not be wrapped.
        stop();
        if (mKeyguardScreenCallback != null) {
            mKeyguardScreenCallback.showBackupSecurity();
        }
    }
}
