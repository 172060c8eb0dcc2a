/*
 * Holds the lock screen's shared state as a lazily created singleton and relays events to a fixed
 * array of controllers. init gives each controller this object as its callback and initialises it,
 * then posts an init message to a main-thread handler, either at once or after boot completes;
 * that message starts the monitors, registers the keyguard callback and starts each controller.
 * Keyguard monitor callbacks, configuration broadcasts and calls from the view layer are passed on
 * to the controllers, and controller actions come back through onControlAction, which routes them
 * to the attached view state manager. Delayed handler messages end the security delay and the
 * animation suppression, and dismiss SIM lock screens shortly after a card reports ready.
 */
package com.htc.lockscreenlite.ctrl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import com.htc.lockscreenlite.Const;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.drag.SpeedRecorder;
import com.htc.lockscreenlite.keyguard.HtcKeyguardActivityLauncher;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.keyguard.KeyguardHostView;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreenlite.keyguard.KeyguardViewMediator;
import com.htc.lockscreenlite.service.HtcKeyguardServiceHelper;
import com.htc.lockscreenlite.util.LSModeMonitor;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.util.OOBEMonitor;
import com.htc.lockscreenlite.util.ShortcutMetaData;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.SystemPropertiesReflection;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;

import java.io.IOException;
import java.util.ArrayList;

public class LSState implements BaseCtrl.ControlCallback, OOBEMonitor.OOBEMonitorListener, LSModeMonitor.LSModeListener {
    /**
     * Value of the vold.decrypt property that inDecrypting does not count as an ongoing decrypt.
     */
    private static final String DECRYPT_STATE = "trigger_restart_framework";
    private static final String LOG_PREFIX = "LSState";
    /**
     * Posted 500 ms after a dual-SIM slot reports READY; the handler checks the current security
     * mode again before dismissing. All codes here are removed and reposted by value, so they must
     * stay distinct.
     */
    private static final int WHAT_UI_BACKUP_UNLOCK_FOR_DUAL_SIM_PIN = 18;
    /**
     * Posted 500 ms after the SIM reports READY while a SIM PIN or PUK screen is current.
     */
    private static final int WHAT_UI_BACKUP_UNLOCK_FOR_SIM_PIN = 17;
    /**
     * Posted by setDelaySecurity with Const.sDelaySecurityTimeout as the delay; when it fires it
     * clears the security delay.
     */
    private static final int WHAT_UI_DELAY_SECURITY_TIMEOUT = 1001;
    /**
     * Posted 1000 ms after disableAnimation; when it fires, window animation is enabled again.
     */
    private static final int WHAT_UI_DISABLE_ANIMATION_TIMEOUT = 16;
    /**
     * Runs registerLocked on the handler's thread; init removes any pending copy before posting,
     * so at most one is queued.
     */
    private static final int WHAT_UI_INIT = 1;
    /**
     * Created on first use by getInstance and never replaced.
     */
    private static LSState mInstance;
    /**
     * Set by init and cleared by uninit; init does its work only while this is false, and
     * onControlAction ignores actions while it is false.
     */
    private boolean mInit = false;
    private Context mSysContext;
    private Context mPluginContext;
    /**
     * Created with the default Handler constructor, so it is bound to the looper of the thread
     * that first calls getInstance.
     */
    private Handler mUIHandler = new MyUIHandler();
    /**
     * Non-null only while registered, which keeps registerReceiver and unregisterReceiver from
     * acting twice.
     */
    MyReceiver mReceiver;
    private OOBEMonitor mOOBEMonitor = new OOBEMonitor();
    private LSModeMonitor mLSModeMonitor = new LSModeMonitor();
    private PowerManager mPM;
    /**
     * Background looper created once by getNonUILooper; uninit does not clear it, so later calls
     * get the same looper.
     */
    private Looper mNonUiLooper;

    public final ShortcutCtrl mShortcutCtrl = new ShortcutCtrl();
    public final UIEventCtrl mUIEventCtrl = new UIEventCtrl();
    public final StartApplicationCtrl mStartApplicationCtrl = new StartApplicationCtrl();
    public final ByPassCtrl mByPassCtrl = new ByPassCtrl();
    public final FaceLockCtrl mFaceLockCtrl = new FaceLockCtrl();
    public final AccessibilityCtrl mAccessbilityCtrl = new AccessibilityCtrl();
    public final SettingObserver mSettingObserver = new SettingObserver();
    public final EventCtrl mEventCtrl = new EventCtrl();
    public final PrismStateObserver mPrismStateObserver = new PrismStateObserver();
    public final TelephoneStateCtrl mTelephoneStateCtrl = new TelephoneStateCtrl();
    public final EasyAccessCtrl mEasyAccessCtrl = new EasyAccessCtrl();
    public final NotificationWidgetCtrl mNotificationWidgetCtrl = new NotificationWidgetCtrl();
    public final PasswordRecoveryCtrl mPWRecoveryCtrl = new PasswordRecoveryCtrl();
    public final AppUpdateCtrl mAppUpdateCtrl = new AppUpdateCtrl();
    /**
     * Array order is the order in which controllers are initialised, started and notified. Each
     * loop over it skips null entries, and most loops also skip controllers whose isEnable is
     * false.
     */
    public final BaseCtrl[] mControls = new BaseCtrl[]{
            mShortcutCtrl, mUIEventCtrl, mStartApplicationCtrl, mFaceLockCtrl,
            mAccessbilityCtrl, mSettingObserver, mEventCtrl, mTelephoneStateCtrl,
            mPrismStateObserver, mEasyAccessCtrl, mNotificationWidgetCtrl,
            mByPassCtrl, mPWRecoveryCtrl, mAppUpdateCtrl };

    /**
     * Supplied by the view layer through setKeyguardViewStateManager; null when no view is
     * attached, and every forwarding method then does nothing or returns a default.
     */
    private HtcKeyguardViewStateManager mKeyguardViewStateManager;
    /**
     * Recomputed by updateViewMode and read through getViewMode.
     */
    private Const.ViewMode mCurViewMode = Const.ViewMode.NORMAL_MODE;

    private boolean mAnimationEnabled = true;
    private boolean mIsLaunchAppAfterUnlock = false;
    private boolean mScreenStart = false;
    private boolean mOOBEDone = false;
    /**
     * Seeded from the update monitor when the init message runs, then changed by
     * onDeviceLockChange; read by updateViewMode.
     */
    private boolean mDeviceLock = false;
    private LSKeyguardMonitorCallBack mWrapLSKeyguardMonitorCallBack = new LSKeyguardMonitorCallBack();
    private LockUtils mLockUtils;
    /**
     * Set on SIM hot-swap removal when the project setting asks for it; cleared by onUIPause and
     * onScreenPause.
     */
    private boolean mIsLockWhenSimAbsent = false;    
    /**
     * ID passed with the view state manager; -1 while none is attached.
     */
    private int mHostViewID = -1;
    /**
     * True while a show-when-locked launch is in progress; a timeout message or a screen restart
     * turns it off.
     */
    private boolean mDelaySecurity = false;
    /**
     * Custom unlock animation flags; zero is the default that onScreenRestart restores.
     */
    private int mUnlockAnimation = 0;    
    private KeyguardUpdateMonitor mUpdateMonitor;
    AccountAnalyzer mAccountAnalyzer;
    /**
     * Set by AccountAnalyzer when a Google account returns a confirm intent; each new scan resets
     * it to false first.
     */
    private boolean mEnableFallback;
    /**
     * Set to null by uninit, after which registering and notifying screen-change callbacks does
     * nothing.
     */
    private ArrayList<ScreenChangeCallback > mScreenChangeCallback = new ArrayList<ScreenChangeCallback>();

    /**
     * Registered by init only when boot has not completed. It removes itself on its first call, so
     * it runs once per registration, runs any account check deferred before boot, and then posts
     * the init message.
     */
    private KeyguardUpdateMonitorCallback mBootCmpListener = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onBootCompleted() {
            if (mUpdateMonitor != null) {
                mUpdateMonitor.removeCallback(this);
            }

            if (mPaddingAccountAnalyzer) {
                maybeEnableFallback(getSystemUIContext());
            }

            // Init goes through the handler so that registerLocked runs on the handler's thread
            // rather than in this callback.
            MyUtil.sendMessage(mUIHandler, WHAT_UI_INIT);
        }
    };

    /**
     * Uptime in milliseconds of the last prepareUnlock or updateUnlockTime call; zero until then.
     */
    public long mUnlockTime = 0L;

    /**
     * The utils object passed to init; it is kept apart from mLockUtils, which init builds itself
     * from the system context.
     */
    private LockUtils mLockPatternUtils;

    private class MyUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UI_INIT:
                    // Holds the same lock as init and uninit, so registration cannot interleave
                    // with them.
                    synchronized (LSState.this) {
                        registerLocked();
                        // Device lock is read after registration; later changes arrive through
                        // onDeviceLockChange.
                        mDeviceLock = isDeviceDMLocked();
                    }
                    break;

                case WHAT_UI_DISABLE_ANIMATION_TIMEOUT:
                    enableWindowAnimation();
                    break;

                // Dismisses without authentication only if the SIM PIN or PUK screen is still
                // current 500 ms after READY; if another screen is current by then, the message
                // does nothing.
                case WHAT_UI_BACKUP_UNLOCK_FOR_SIM_PIN:
                    SecurityMode mode = getCurrentSecurityMode();
                    if (mode == SecurityMode.SimPin || mode == SecurityMode.SimPuk) {
                        dismiss(false);
                    }
                    break;
                    
                // Same check for the dual-SIM modes; the slot match was already done before the
                // message was posted.
                case WHAT_UI_BACKUP_UNLOCK_FOR_DUAL_SIM_PIN:
                    mode = getCurrentSecurityMode();
                    if (mode == SecurityMode.DualIcc || mode == SecurityMode.DualPin
                            || mode == SecurityMode.DualPuk
                            || mode == SecurityMode.DualIccNetworkLock
                            || mode == SecurityMode.DualNetworkLock) {
                        dismiss(false);
                    }
                    break;                    

                case WHAT_UI_DELAY_SECURITY_TIMEOUT:
                    setDelaySecurity(false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Synchronized so that two threads calling it first still share one instance.
     */
    public static synchronized LSState getInstance() {
        if (mInstance == null) {
            mInstance = new LSState();
        }
        return mInstance;
    }

    private LSState() {
    }

	/**
	 * Reports the mode monitor's landscape flag.
	 */
	public boolean isEnableCarMode() {
			return mLSModeMonitor.isLandscape();
	}

    /**
     * Cancels the pending 1000 ms timeout first, so an early re-enable is not followed by a second
     * one, then pushes the flag to the view.
     */
    public void enableWindowAnimation() {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_DISABLE_ANIMATION_TIMEOUT);
        mAnimationEnabled = true;
        updateWindowAnimation();
    }

    /**
     * Runs its body once until uninit. Boot state is read before anything else; each controller
     * gets this object as callback before its init. If boot is complete the init message is posted
     * now; otherwise mBootCmpListener posts it later, so controllers are initialised here but only
     * started when the message runs.
     */
    public void init(Context sysContext, Context pluginContext, LockUtils utils) {
        synchronized (this) {
            if (!mInit) {
            	mUpdateMonitor = KeyguardUpdateMonitor.getInstance(sysContext);
                boolean bootCmp = mUpdateMonitor.hasBootCompleted();
                MyLog.i(LOG_PREFIX, "init bootCmp:" + bootCmp);
                mInit = true;
                mSysContext = sysContext;
                mPluginContext = pluginContext;
                mLockUtils = new LockUtils(mSysContext);
                mLockPatternUtils = utils;
                getNonUILooper();
                SpeedRecorder.init(mPluginContext);
                for (BaseCtrl ctrl : mControls) {
                    if (ctrl != null) {
                    	ctrl.setCallback(this);
                        ctrl.init(sysContext, pluginContext, utils);
                    }
                }

                // Drops an init message left from an earlier cycle so that registration runs once.
                MyUtil.removeMessage(mUIHandler, WHAT_UI_INIT);
                if (bootCmp) {
                    MyUtil.sendMessage(mUIHandler, WHAT_UI_INIT);
                } else {
                    mUpdateMonitor.registerCallback(mBootCmpListener);
                }

                // The configuration receiver is registered at once, before the init message runs.
                registerReceiver();
            }
        }
    }
    
    /**
     * False when the update monitor is not yet set.
     */
    private boolean isDeviceDMLocked(){
    	boolean isDeviceDMLocked = false;
    	
    	if( mUpdateMonitor != null ){
    		isDeviceDMLocked = mUpdateMonitor.getDeviceLock();
    	}
    	
    	return isDeviceDMLocked;
    }

    /**
     * Clears mInit first so that controller actions arriving during teardown are ignored. The
     * screen-change list is cleared and set to null, and init does not create it again.
     */
    public void uninit() {
        MyLog.i(LOG_PREFIX, "uninit");
        synchronized (this) {
            mInit = false;
            MyUtil.removeMessage(mUIHandler, WHAT_UI_INIT);
            if (mUpdateMonitor != null) {
                mUpdateMonitor.removeCallback(mBootCmpListener);
            }
            unregisterLocked();
            unregisterReceiver();
            if (mScreenChangeCallback != null) {
                mScreenChangeCallback.clear();
                mScreenChangeCallback = null;
            }
        }
    }

    public boolean isLockWhenSimAbsent() {
        return mIsLockWhenSimAbsent;
    }

    /**
     * Creates and starts the background thread on first call; HandlerThread.getLooper waits until
     * the thread's looper is ready, so the result is never null here.
     */
    public Looper getNonUILooper() {
        synchronized (this) {
            if (mNonUiLooper == null) {
                HandlerThread handerTread = new HandlerThread("LSState thread");
                handerTread.start();
                mNonUiLooper = handerTread.getLooper();
            }
            return mNonUiLooper;
        }
    }

    public Context getSystemUIContext() {
        return mSysContext;
    }
    
    public Context getPluginContext() {
        return mPluginContext;
    }

    /**
     * Called only from the init message while holding this object's lock; it returns early if init
     * has not set a context. Order matters: monitors start, the keyguard callback is registered
     * and the current screen-start state read, the account check runs, then each controller is
     * started and replayed onScreenRestart and onUIResume, so controllers started after the
     * keyguard is already up still catch up. This loop does not check isEnable.
     */
    private void registerLocked() {
        MyLog.i(LOG_PREFIX, "registerLocked");
        if (mSysContext == null) {
            MyLog.e(LOG_PREFIX, "registerLocked fail");
            return;
        }
        
        if (mOOBEMonitor != null) {
            mOOBEMonitor.startMonitor(mSysContext, this);
        }

        if (mLSModeMonitor != null) {
        	mLSModeMonitor.startMonitor(mSysContext, this);
        }

        if (mUpdateMonitor != null) {
            mUpdateMonitor.registerCallback(mWrapLSKeyguardMonitorCallBack);
            mScreenStart = mUpdateMonitor.isKeyguardStart();
        }
        
        maybeEnableFallback(mSysContext);

        boolean screenOn = MyUtil.isScreenOn(mSysContext);
        
        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null) {
                ctrl.startCtrl();

                if (mScreenStart) {
                    ctrl.onScreenRestart();
                }

                if (screenOn) {
                    ctrl.onUIResume();
                }
            }
        }
    }

    /**
     * Only controllers reporting isEnable have their callback cleared and are stopped.
     */
    private void unregisterLocked() {
        MyLog.i(LOG_PREFIX, "unregisterLocked");
        if (mOOBEMonitor != null) {
            mOOBEMonitor.stopMonitor();
        }

        if (mLSModeMonitor != null) {
        	mLSModeMonitor.stopMonitor();
        }
        
        KeyguardUpdateMonitor.getInstance(mSysContext).removeCallback(mWrapLSKeyguardMonitorCallBack);
        
        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
            	ctrl.setCallback(null);
                ctrl.stopCtrl();
            }
        }
    }
    
    public boolean isScreenStart() {
        return mScreenStart;
    }

    /**
     * Looks up PowerManager lazily on first use and wakes the screen with the current uptime; it
     * only logs if there is no context yet.
     */
    public void pokeWakeLock() {
        MyLog.d(LOG_PREFIX, "pokeWakeLock");
        if (mPM == null && mSysContext != null) {
            mPM = (PowerManager) mSysContext.getSystemService(Context.POWER_SERVICE);
        }

        if (mPM != null) {
            mPM.wakeUp(SystemClock.uptimeMillis());
        } else {
            MyLog.d(LOG_PREFIX, "PowerManager is null");
        }
    }

    /**
     * Dropped when no view state manager is attached.
     */
    public void setOnDismissAction(KeyguardHostView.OnDismissAction action) {
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.setOnDismissAction(action);
        }
    }
    
    /**
     * A null manager is ignored and leaves the current one in place; a non-null one replaces it
     * together with its host view ID.
     */
    public void setKeyguardViewStateManager(HtcKeyguardViewStateManager viewStateManager,
            int HostViewID) {
        synchronized (this) {
            if (viewStateManager != null) {
                MyLog.d(LOG_PREFIX, "setKeyguardViewStateManager: " + viewStateManager);
                mKeyguardViewStateManager = viewStateManager;
                mHostViewID = HostViewID;
            }
        }
    }

    /**
     * Clears only when the given manager is the one attached, so a late clear from an older view
     * cannot detach a newer manager.
     */
    public void clearKeyguardViewStateManager(HtcKeyguardViewStateManager viewStateManager) {
        synchronized (this) {
            MyLog.d(LOG_PREFIX, "clearKeyguardViewStateManager: " + viewStateManager);
            if (viewStateManager != null && mKeyguardViewStateManager == viewStateManager) {
                mKeyguardViewStateManager = null;
                mHostViewID = -1;
            }
        }
    }
    
    public HtcKeyguardViewStateManager getKeyguardViewStateManager() {
        return mKeyguardViewStateManager;
    }

    /**
     * Passes the auth flag through to the view state manager; does nothing when none is attached.
     */
    public void dismiss(boolean auth) {
        MyLog.i(LOG_PREFIX, "dismiss: " + auth);
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.dismiss(auth);
        }
    }

    /**
     * Listens only for configuration changes, and only once a system context exists.
     */
    private void registerReceiver() {
        if (mReceiver == null && mSysContext != null) {
            mReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            mSysContext.registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (mReceiver != null && mSysContext != null) {
            mSysContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Forwards configuration changes to each enabled controller.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    for (BaseCtrl basectrl : mControls) {
                        if (basectrl != null && basectrl.isEnable()) {
                            basectrl.onConfigurationChange();
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes by the identity of the controller that raised the action and ignores actions before
     * init or after uninit. A settings change refreshes shortcut visibility, easy access and
     * bypass mode, and the boot-ready setting action also runs the bypass lock-screen check.
     */
    @Override
    public void onControlAction(BaseCtrl ctrl, int action, Object data) {
        if (!mInit) {
            MyLog.w(LOG_PREFIX, "onControlAction Failed.");
            return;
        }

        if (ctrl == mSettingObserver) {
            MyLog.i(LOG_PREFIX, "onControlAction SettingObserver: " + action);
            if (mKeyguardViewStateManager != null) {
                mKeyguardViewStateManager.updateShortcutVisible();
            }

            if (mEasyAccessCtrl != null) {
                mEasyAccessCtrl.onSettingChanged();
            }

            if (mByPassCtrl != null) {
                mByPassCtrl.updateByPassModeByStatus();

                if (action == SettingObserver.WHAT_ON_BYPASS_LOCKSCREEN_UPDATE_WHEN_BOOT_READY) {
                    mByPassCtrl.checkBypassLockScreen();
                }
            }
        } else if (ctrl == mShortcutCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction ShortcutCtrl: " + action);
            if (mKeyguardViewStateManager != null) {
                mKeyguardViewStateManager.onShortcutUpdate();
            }
        } else if (ctrl == mUIEventCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction UIEventCtrl: " + action);
            // Restore actions recompute the view mode; battery updates refresh the charge view.
            if (action == UIEventCtrl.ACTION_LS_RESTORE) {
                updateViewMode();
            } else if (action == UIEventCtrl.ACTION_BATTERY_UPDATE) {
                updateChargeView();
            }
        } else if (ctrl == mEventCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction EventCtrl: " + action);
            // Only radio changes are passed on, to the telephony controller.
            if (action == EventCtrl.WHAT_UI_RADIO_CHANGED && mTelephoneStateCtrl != null) {
                mTelephoneStateCtrl.onRadioChange();
            }
        } else if (ctrl == mTelephoneStateCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction TelephoneStateCtrl: " + action);
            if (mKeyguardViewStateManager != null) {
                mKeyguardViewStateManager.updateOperatorName();
            }
        } else if (ctrl == mPrismStateObserver) {
            MyLog.i(LOG_PREFIX, "onControlAction mPrismStateObserver: " + action);
            if (mKeyguardViewStateManager != null) {
                mKeyguardViewStateManager.updateLockIconEnable();
            }
        } else if (ctrl == mEasyAccessCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction mEasyAccessCtrl: " + action);
            // Each easy-access action maps to one speaker hint; any other action does nothing.
            if (action == EasyAccessCtrl.ACTION_SHOW_SPEAKER_HINT) {
                if (mKeyguardViewStateManager != null) {
                    mKeyguardViewStateManager.showSpeakerSupportHint(View.VISIBLE);
                }
            } else if (action == EasyAccessCtrl.ACTION_HIDE_SPEAKER_HINT) {
                if (mKeyguardViewStateManager != null) {
                    mKeyguardViewStateManager.showSpeakerSupportHint(View.GONE);
                }
            } else if (action == EasyAccessCtrl.ACTION_SHOW_NOT_SUPPORT_SPEAKER_HINT) {
                if (mKeyguardViewStateManager != null) {
                    mKeyguardViewStateManager.showNotSupportSpeakerHint(View.VISIBLE);
                }
            } else if (action == EasyAccessCtrl.ACTION_SHOW_SPEAKER_INITIAL_ENGINE_HINT) {
                if (mKeyguardViewStateManager != null) {
                    mKeyguardViewStateManager.showInitialSpeakerEngineHint(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The intent must not be null, since its component is read directly. Only when
     * MyUtil.isGEPCamera accepts the package and short class name is the activity started as
     * show-when-locked, and only then is security delayed.
     */
    public boolean dismissWithStartActivity(Intent intent, long delay) {
        MyLog.si(LOG_PREFIX, "dismissWithStartActivity intent:" + intent);
        ShortcutMetaData data = ShortcutMetaData.loadMetaData(mSysContext, intent);

        ComponentName comp = intent.getComponent();
        String packageName = null;
        String className = null;
        if (comp != null) {
            packageName = comp.getPackageName();
            className = comp.getShortClassName();
        }

        boolean isGEPCamera = MyUtil.isGEPCamera(packageName, className);
        boolean showWhenLocked = isGEPCamera;

        if (showWhenLocked) {
            setDelaySecurity(true);
        }

        return mStartApplicationCtrl.startApplication(intent, data, false, showWhenLocked, isGEPCamera, delay);
    }

    /**
     * Cancels any pending timeout, then reposts it while the delay is on, so each true call
     * restarts the timer. Example: true at 0 s and again at 2 s means the timeout counts from 2 s;
     * a false call cancels it.
     */
    private synchronized void setDelaySecurity(boolean delay) {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_DELAY_SECURITY_TIMEOUT);

        if (mDelaySecurity != delay) {
            mDelaySecurity = delay;
            MyLog.i(LOG_PREFIX, "setDelaySecurity: " + mDelaySecurity);
        }

        if (mDelaySecurity) {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_DELAY_SECURITY_TIMEOUT, Const.sDelaySecurityTimeout);
        }
    }

    public boolean isDelaySecurity() {
        return mDelaySecurity;
    }

    public ShortcutCtrl getShortcutCtrl() {
        return mShortcutCtrl;
    }

    public SettingObserver getSettingObserver() {
        return mSettingObserver;
    }

    public UIEventCtrl getUIEventCtrl() {
        return mUIEventCtrl;
    }

    public StartApplicationCtrl getStartApplicationCtrl() {
        return mStartApplicationCtrl;
    }

    public FaceLockCtrl getFaceLockCtrl() {
        return mFaceLockCtrl;
    }

    public EventCtrl getEventCtrl() {
        return mEventCtrl;
    }

    public TelephoneStateCtrl getTelephoneStateCtrl() {
        return mTelephoneStateCtrl;
    }

    public NotificationWidgetCtrl getNotifiWidgetCtrl() {
        return mNotificationWidgetCtrl;
    }

    /**
     * No-op while no view state manager is attached.
     */
    private void updateChargeView() {
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.updateChargeView();
        }
    }

    public boolean isAllcaps() {
        return MyUtil.isInAllCapsLocale(mSysContext);
    }

    public boolean isAccessibilityEnable() {
        return mAccessbilityCtrl.isAccessibilityEnable();
    }

    public Const.ViewMode getViewMode() {
        return mCurViewMode;
    }

    private int mUIMode = 0;

    /**
     * Chooses the mode by priority: kid mode, then device lock, then OOBE not done, then restore,
     * else normal. Example: kid mode with device lock also set gives KID_MODE. The result is
     * always pushed to the manager with the restore flag, even when it has not changed.
     */
    public void updateViewMode() {
        Const.ViewMode viewMode = Const.ViewMode.NORMAL_MODE;
        boolean isKid = mUIMode == LSModeMonitor.MODE_KID ? true : false;
        boolean isDeviceLock = isDevicelock();
        boolean isRestore = mUIEventCtrl != null ? mUIEventCtrl.isRestore() : false;

        if (isKid) {
            viewMode = Const.ViewMode.KID_MODE;
        } else if (isDeviceLock) {
            viewMode = Const.ViewMode.DEVICELOCK_MODE;
        } else {
            if (!mOOBEDone) {
                viewMode = Const.ViewMode.OOBERUN_MODE;
            } else if (isRestore) {
                viewMode = Const.ViewMode.RESTORE_MODE;
            }
        }

        if (viewMode != mCurViewMode) {
            mCurViewMode = viewMode;
            MyLog.i(LOG_PREFIX, "updViewMode: " + mCurViewMode);
        }

        if (mKeyguardViewStateManager != null) {
        	mKeyguardViewStateManager.updateViewMode(mCurViewMode, isRestore);
        }
    }

    /**
     * Returns null when there is no system context or it has no resources.
     */
    public Configuration getConfiguration() {
        Configuration config = null;
        if (mSysContext != null) {
            Resources res = mSysContext.getResources();
            if (res != null) {
                config = res.getConfiguration();
            }
        }
        return config;
    }

    /**
     * Turns window animation off and schedules it back on after 1000 ms; calling it again at 600
     * ms moves the re-enable to 1600 ms.
     */
    public void disableAnimation() {
        MyLog.i(LOG_PREFIX, "disableAnimation");
        mAnimationEnabled = false;
        MyUtil.removeMessage(mUIHandler, WHAT_UI_DISABLE_ANIMATION_TIMEOUT);
        MyUtil.sendMessage(mUIHandler, WHAT_UI_DISABLE_ANIMATION_TIMEOUT, 1000L);
        updateWindowAnimation();
    }

    private void updateWindowAnimation() {
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.setWindowAnimationEnable(mAnimationEnabled);
        }
    }

    /**
     * Records the unlock time, then starts face lock when faceLock is true or stops it otherwise,
     * and suppresses window animation for a second when asked.
     */
    public void prepareUnlock(int action, boolean faceLock, boolean disableAnimation) {
        MyLog.i(LOG_PREFIX, "prepareUnlock action:" + action + " faceLock:" + faceLock + " disableAnimation:" + disableAnimation);
        updateUnlockTime();
        
        if (faceLock) {
            if (mFaceLockCtrl != null) {
            }
            mFaceLockCtrl.start();
        } else {
            if (mFaceLockCtrl != null) {
                mFaceLockCtrl.stop();
            }
        }

        if (disableAnimation) {
            disableAnimation();
        }
    }

    public void updateUnlockTime() {
        mUnlockTime = SystemClock.uptimeMillis();
    }

    /**
     * These three calls reach the mediator only after setViewMediatorCallback has set it; before
     * that they do nothing.
     */
    public void userActivity() {
        if (mViewMediator != null) {
            mViewMediator.userActivity();
        }
    }
    
    public void adjustStatusBarLocked() {
        if (mViewMediator != null) {
            mViewMediator.adjustStatusBarLocked();
        }
    }

    public void doKeyguardLocked(Bundle bundle) {
        if (mViewMediator != null) {
            mViewMediator.doKeyguardLocked(bundle);
        }
    }

    /**
     * False until init has built mLockUtils.
     */
    public boolean inSecure() {
        boolean inSecure = false;

        if (mLockUtils != null) {
            inSecure = mLockUtils.inSecure();
        }
        return inSecure;
    }

    /**
     * False until init has built mLockUtils.
     */
    public boolean isKeyguardSecure() {
        boolean isKeyguardSecure = false;

        if (mLockUtils != null) {
            isKeyguardSecure = mLockUtils.isKeyguardSecure();
        }
        return isKeyguardSecure;
    }

    /**
     * True only when both utils objects exist, the keyguard is secure, weak biometric is in use
     * and it is installed.
     */
    public boolean usingFaceLock() {
        return mLockUtils != null
                && mLockPatternUtils != null
                && mLockUtils.isKeyguardSecure()
                && mLockPatternUtils.usingBiometricWeak()
                && mLockPatternUtils.isBiometricWeakInstalled();
    }

    /**
     * Reads the decrypt property only when storage encryption is active or activating; decrypting
     * means the property is non-empty and differs from DECRYPT_STATE.
     */
    public boolean inDecrypting() {
        boolean decrypting = false;
        if (isStorageEncrypt()) {
            String state = SystemPropertiesReflection.get("vold.decrypt");
            MyLog.i(LOG_PREFIX, "inDecrypting state:" + state);
            if (!"".equals(state) && !DECRYPT_STATE.equals(state)) {
                decrypting = true;
            }
        }
        return decrypting;
    }

    /**
     * The state stays -1 without a policy manager, which matches neither constant, so the result
     * is false.
     */
    public boolean isStorageEncrypt() {
        DevicePolicyManager dpm = null;
        int state = -1;
        if (mLockUtils != null) {
            dpm = mLockUtils.getDevicePolicyManager();
        }

        if (dpm != null) {
            state = dpm.getStorageEncryptionStatus();
        }
        MyLog.i(LOG_PREFIX, "isStorageEncrypt state:" + state);
        return (state == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING || state == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
    }

    public void setLaunchAppAfterUnlock(boolean launch) {
        mIsLaunchAppAfterUnlock = launch;
    }

    public boolean isLaunchAppAfterUnlock() {
        return mIsLaunchAppAfterUnlock;
    }

    /**
     * False when no view state manager is attached.
     */
    public boolean isSecure() {
        return mKeyguardViewStateManager != null ? mKeyguardViewStateManager.isSecure() : false;
    }

    /**
     * Reports only whether a view state manager is attached.
     */
    public boolean isKeyguardShowing() {
        return mKeyguardViewStateManager != null ? true : false;
    }

    public HtcKeyguardActivityLauncher getActivityLauncher() {
        return mKeyguardViewStateManager != null ? mKeyguardViewStateManager.getActivityLauncher()
                : null;
    }

    /**
     * The mode is stored before updateViewMode, which reads mUIMode to choose kid mode.
     */
    public void onUIModeChanged(int mode) {
        MyLog.i(LOG_PREFIX, "onUIModeChanged mode: " + mode);
        mUIMode = mode;
        updateViewMode();
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.updateUIMode(mode);
        }
    }

    public int getUIMode() {
        return mUIMode;
    }

    public boolean isKidMode() {
        return mUIMode == LSModeMonitor.MODE_KID;
    }

    /**
     * Recomputes the view mode on every call, logging only when the value changes.
     */
    @Override
    public void OnOOBEDone(boolean done) {
        if (mOOBEDone != done) {
            MyLog.i(LOG_PREFIX, "OnOOBEDone: " + done);
        }
        mOOBEDone = done;
        updateViewMode();
    }

    public boolean isOOBEDone() {
        return mOOBEDone;
    }

    /**
     * Stores the value only; the view mode picks it up at the next updateViewMode.
     */
    public void updateDevicelock(boolean device_lock) {
        if (mDeviceLock != device_lock) {
            MyLog.i(LOG_PREFIX, "updDevicelock: " + device_lock);
        }
        mDeviceLock = device_lock;
    }

    public boolean isDevicelock() {
    	MyLog.d(LOG_PREFIX, "mDeviceLock: " + mDeviceLock);
        return mDeviceLock;
    }

    public boolean isEmergencyMode() {
        return mSettingObserver != null ? mSettingObserver.inEmergencyMode() : false;
    }
    
    /**
     * True only when the keyguard has started and the view reports the screen turned on.
     */
    public boolean isLockScreenUIResumed() {
        boolean screenStart = isScreenStart();
        boolean screenTurnedON = false;
        if (mKeyguardViewStateManager != null) {
            screenTurnedON = mKeyguardViewStateManager.isScreenTurnedON();
        }

        MyLog.d(LOG_PREFIX, "isLSUIResumed  screenStart: " + screenStart + " screenTurnedON: "
                + screenTurnedON);
        return screenStart && screenTurnedON;
    }

    /**
     * Starts as in lock screen with an Invalid security mode; notifyScreenChanged compares new
     * values against these.
     */
    private boolean mScreenHidden = false;
    private boolean mInLockScreen = true;
    private SecurityMode mSecurityMode = SecurityMode.Invalid;

    /**
     * Always returns false.
     */
    public boolean isHiddenOrTransparent() {
        return false;
    }

    /**
     * The mediator is used by userActivity, adjustStatusBarLocked and doKeyguardLocked.
     */
    public void setViewMediatorCallback(KeyguardViewMediator viewMediator) {
        mViewMediator = viewMediator;
    }
    
    private KeyguardViewMediator mViewMediator;
    
    /**
     * Clears the lock-when-SIM-absent flag before pausing enabled controllers.
     */
    public void onUIPause() {
        mIsLockWhenSimAbsent = false;

        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onUIPause();
            }
        }
    }

    public void onUIResume() {
        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onUIResume();
            }
        }
    }

    public LockUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    /**
     * Registered in registerLocked and removed in unregisterLocked; it turns keyguard monitor
     * events into state changes and controller notifications.
     */
    private class LSKeyguardMonitorCallBack extends KeyguardUpdateMonitorCallback {
        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            // Airplane mode is refreshed before the carrier text is passed on.
            if (mEventCtrl != null) {
                mEventCtrl.updateAirPlaneMode();
            }

            if (mTelephoneStateCtrl != null) {
                mTelephoneStateCtrl.onRefreshCarrierInfo(plmn, spn);
            }
        }

        @Override
        public void onKeyguardVisibilityChanged(boolean showing) {
            // Keyguard visibility is stored inverted as the hidden flag.
            setScreenHidden(!showing);
        }

        /**
         * Passes the state on, then on READY schedules the 500 ms fallback dismiss if a SIM PIN or
         * PUK screen is current; the handler checks the mode again when the message runs.
         */
        @Override
        public void onSimStateChanged(IccCardConstants.State simState) {
            if (mTelephoneStateCtrl != null) {
                mTelephoneStateCtrl.onSimStateChanged(simState);
            }

            switch (simState) {
                case READY:
                    SecurityMode mode = LSState.this.getCurrentSecurityMode();
                    if (mode == SecurityMode.SimPin || mode == SecurityMode.SimPuk) {
                        MyUtil.sendMessage(mUIHandler, WHAT_UI_BACKUP_UNLOCK_FOR_SIM_PIN, 500L);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onDeviceLockChange(boolean lock) {
            MyLog.d(LOG_PREFIX, "onDeviceLockChange lock:" + lock);
            updateDevicelock(lock);
        }

        /**
         * Marks the keyguard started and cancels any security delay, reruns the account check,
         * then replays restart and resume to enabled controllers. It refreshes the mode monitor
         * and resets animation, background and unlock animation flags.
         */
        @Override
        public void onScreenRestart() {
            super.onScreenRestart();
            boolean isScreenOn = MyUtil.isScreenOn(mSysContext);
            MyLog.i(LOG_PREFIX, "onScreenRestart isScreenOn:" + isScreenOn);

            mScreenStart = true;
            setDelaySecurity(false);
            maybeEnableFallback(mSysContext);

            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null && ctrl.isEnable()) {
                    ctrl.onScreenRestart();
                    if (isScreenOn) {
                        ctrl.onUIResume();
                    }
                }
            }

            if (mLSModeMonitor != null) {
                mLSModeMonitor.refreshMode();
            }

            enableWindowAnimation();
            updateBackground();
            setWindowUnlockAnimatiomToDefault();
        }

        /**
         * Marks the keyguard stopped and clears the lock-when-SIM-absent flag before pausing
         * enabled controllers.
         */
        @Override
        public void onScreenPause() {
            super.onScreenPause();
            MyLog.i(LOG_PREFIX, "onScreenPause");

            mScreenStart = false;
            mIsLockWhenSimAbsent = false;

            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null && ctrl.isEnable()) {
                    ctrl.onScreenPause();
                }
            }
        }

        /**
         * Passes the done result on to each enabled controller.
         */
        @Override
        public void onKeyguardDone(boolean validSecurity, boolean authenticated) {
            super.onKeyguardDone(validSecurity, authenticated);
            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null && ctrl.isEnable()) {
                    ctrl.onKeyguardDone(validSecurity, authenticated);
                }
            }
        }

        /**
         * For DualIcc modes only a READY from the slot the view is showing schedules the dismiss;
         * for DualPin, DualPuk and DualNetworkLock any slot does. Example: DualIcc showing slot 1
         * and slot 2 becoming READY posts nothing.
         */
        @Override
        public void onIccStateChanged(IccCardConstants.State simState, int phoneSlot) {
            MyLog.i(LOG_PREFIX, "onIccStateChanged IccState = " + simState + "\t phoneSlot = "
                    + phoneSlot);

            if (mTelephoneStateCtrl != null) {
                mTelephoneStateCtrl.onIccStateChanged(simState, phoneSlot);
            }

            switch (simState) {
                case READY:
                    boolean needToDismiss = false;
                    SecurityMode mode = LSState.this.getCurrentSecurityMode();
                    if (mode == SecurityMode.DualIcc || mode == SecurityMode.DualIccNetworkLock) {
                        if (mKeyguardViewStateManager != null) {
	                        int iccPhoneSlot = mKeyguardViewStateManager
	                                .getDualIccPhoneSlot();
	                        if (iccPhoneSlot == phoneSlot) {
	                            needToDismiss = true;
	                        }
                        }
                    } else if (mode == SecurityMode.DualPin || mode == SecurityMode.DualPuk
                            || mode == SecurityMode.DualNetworkLock) {
                        needToDismiss = true;
                    }

                    if (needToDismiss) {
                        MyUtil.sendMessage(mUIHandler, WHAT_UI_BACKUP_UNLOCK_FOR_DUAL_SIM_PIN, 500L);
                    }
                    break;

                default:
                    break;
            }
        }
        
        /**
         * Unlike most relays this one also reaches controllers that are not enabled.
         */
        @Override
        public void onSimHotSwapAbsent(int phonetype){
            MyLog.i(LOG_PREFIX, "onSimHotSwapAbsent phonetype:");

            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null) {
                    ctrl.onSimHotSwapAbsent(phonetype);
                }
            }

            // When the project locks on SIM removal, the flag is set before bypass mode is
            // recomputed so the bypass check can see it.
            if(MyProjectSettings.isLockWhenSimAbsent()){
            	mIsLockWhenSimAbsent = true;
                if (mByPassCtrl != null) {
                    mByPassCtrl.updateByPassModeByStatus();
                }
            }
        }
        
        /**
         * The view is updated before the enabled controllers are told.
         */
        @Override
        public void onKeyguardTransparentChanged(boolean visibility) {
            if (mKeyguardViewStateManager != null) {
                mKeyguardViewStateManager.onTransparentChanged(visibility);
            }

            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null && ctrl.isEnable()) {
                    ctrl.onTransparentChanged(visibility);
                }
            }
        }
        
        /**
         * A missing bundle or key gives action 0; only the go-to-lock and go-to-unlock actions are
         * passed to the bypass controller.
         */
        @Override
        public void doKeyguardAction(Bundle data) {
            int action = 0;
            if (data != null) {
                action = data.getInt("htc_lockscreen_action");
            }
            MyLog.i(LOG_PREFIX, "doKeyguardAction: " + action);
            
            switch (action) {
                case HtcKeyguardServiceHelper.ACTION_GOTO_LOCK_SCREEN:
                case HtcKeyguardServiceHelper.ACTION_GOTO_UNLOCK_SCREEN:
                    if (mByPassCtrl != null) {
                        mByPassCtrl.doKeyguardActionByReminderView(action);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Relays screen-on to each enabled controller after the base callback.
         */
        @Override
        public void onScreenTurnedOn() {
            super.onScreenTurnedOn();
            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null && ctrl.isEnable()) {
                    ctrl.onScreenTurnedOn();
                }
            }
        }

        /**
         * Relays screen-off with its reason to each enabled controller.
         */
        @Override
        public void onScreenTurnedOff(int why) {
            super.onScreenTurnedOff(why);
            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null && ctrl.isEnable()) {
                    ctrl.onScreenTurnedOff(why);
                }
            }
        }
        
        /**
         * Slot-aware variant of the carrier refresh above, in the same order.
         */
        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int phoneSlot) {
            if (mEventCtrl != null) {
                mEventCtrl.updateAirPlaneMode();
            }

            if (mTelephoneStateCtrl != null) {
                mTelephoneStateCtrl.onRefreshCarrierInfo(plmn, spn, phoneSlot);
            }
        }

    }

    /**
     * Applies the new UI mode through onUIModeChanged.
     */
    @Override
    public void onModeChanged(int uiMode, boolean isInPrism) {
        onUIModeChanged(uiMode);
        if (LSModeMonitor.MODE_NOLOCK == uiMode) {
            if (mByPassCtrl != null) {
            }
        }
    }

    /**
     * Acts only on a change, telling the view first and then each enabled controller.
     */
    public void setScreenHidden(boolean hidden) {
        if (mScreenHidden != hidden) {
            MyLog.i(LOG_PREFIX, "setScreenHidden hidden:" + hidden);
            mScreenHidden = hidden;

            if (mKeyguardViewStateManager != null) {
                mKeyguardViewStateManager.onScreenHidden(hidden);
            }

            for (BaseCtrl ctrl : mControls) {
                if (ctrl != null && ctrl.isEnable()) {
                    ctrl.onScreenHidden(hidden);
                }
            }
        }
    }

    public boolean getScreenHidden() {
        return mScreenHidden;
    }

    /**
     * Returns early when neither value changed. Fields are updated before anyone is told; enabled
     * controllers are notified first, then registered screen-change callbacks in registration
     * order.
     */
    public void notifyScreenChanged(boolean inLockScreen, SecurityMode securityMode) {
        if (inLockScreen == mInLockScreen && mSecurityMode == securityMode) {
            return;
        }

        mInLockScreen = inLockScreen;
        mSecurityMode = securityMode;

        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onScreenChanged(inLockScreen, securityMode);
            }
        }

        if (mScreenChangeCallback != null) {
            int size = mScreenChangeCallback.size();
            for (int i = 0; i < size; i++) {
                ScreenChangeCallback callback = mScreenChangeCallback.get(i);
                if (callback != null) {
                    callback.notifyScreenChanged(mInLockScreen, mSecurityMode);
                }
            }
        }
    }

    /**
     * The last mode reported through notifyScreenChanged, unlike getSecurityMode, which asks the
     * view.
     */
    public SecurityMode getCurrentSecurityMode() {
        return mSecurityMode;
    }

    /**
     * Asks the view for its mode and maps it through getAlternateFor; Invalid without a view state
     * manager.
     */
    public SecurityMode getSecurityMode() {
        SecurityMode mode = SecurityMode.Invalid;
        
        if (mKeyguardViewStateManager != null) {
            mode = mKeyguardViewStateManager.getSecurityMode();
            mode = mKeyguardViewStateManager.getAlternateFor(mode);
        }
        return mode;
    }

    public boolean isInLockScreen() {
        return mInLockScreen;
    }

    /**
     * Delegates to face lock to stop and show the backup unlock.
     */
    public void stopFaceAndShowBackup() {
        if (mFaceLockCtrl != null) {
            mFaceLockCtrl.stopAndShowBackup();
        }
    }
    
    /**
     * Relays a passed verification to each enabled controller.
     */
    public void onScreenVerifyPassed() {
        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onScreenVerifyPassed();
            }
        }
    }
    
    // Set when the account check has to wait for boot completion.
    boolean mPaddingAccountAnalyzer = false;
    /**
     * Needs mUpdateMonitor set by init. After boot the analyzer is created once and a fresh scan
     * started on each call; before boot only the pending flag is set, and mBootCmpListener calls
     * this again when boot completes.
     */
    private void maybeEnableFallback(Context context) {
        boolean bootComplete = mUpdateMonitor.hasBootCompleted();
        if (bootComplete) {
            if (mAccountAnalyzer == null) {
                AccountManager accountManager = AccountManager.get(context);
                mAccountAnalyzer = new AccountAnalyzer(accountManager);
            }

            if (mAccountAnalyzer != null) {
                mAccountAnalyzer.start();
            }
        } else {
            mPaddingAccountAnalyzer = true;
        }
    }

    /**
     * Last result of the account scan; false while a scan has found nothing yet.
     */
    public boolean getEnableFallback() {
        return mEnableFallback;
    }

    // Walks the Google accounts one by one; the fallback is enabled as soon as one returns a confirm intent.
    private class AccountAnalyzer implements AccountManagerCallback<Bundle> {
        /**
         * Fixed at construction; the account list is re-read on every start.
         */
        private final AccountManager mAccountManager;
        private Account[] mAccounts;
        /**
         * Index of the account whose confirm request is in flight or next to send.
         */
        private int mAccountIndex;

        private AccountAnalyzer(AccountManager accountManager) {
            mAccountManager = accountManager;
            refreshAccount();
        }

        /**
         * Reads only accounts of type com.google.
         */
        private void refreshAccount() {
            if (mAccountManager != null) {
                mAccounts = mAccountManager.getAccountsByType("com.google");
            }
        }

        /**
         * Sends one confirm request at a time, stopping once fallback is enabled or the list is
         * used up. With a null handler, AccountManager runs the callback on the main thread.
         */
        private void next() {
            if (!mEnableFallback && mAccountIndex < mAccounts.length) {
                mAccountManager.confirmCredentials(mAccounts[mAccountIndex], null, null, this, null);
            }
        }

        /**
         * Resets the result and index and re-reads the accounts, so each scan starts from the
         * first account.
         */
        public void start() {
            mEnableFallback = false;
            mAccountIndex = 0;
            refreshAccount();
            next();
        }

        /**
         * A result holding KEY_INTENT enables fallback. The finally block runs even after that
         * return, so the index still advances and next() is called, which then stops. Example:
         * accounts a, b, c; a throws IOException, index becomes 1; b returns an intent, the flag
         * is set, index becomes 2 and no request is sent for c.
         */
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle bundle = future.getResult();
                Parcelable parcelable = bundle.getParcelable(AccountManager.KEY_INTENT);
                if (parcelable != null) {
                    MyLog.i(LOG_PREFIX, "mEnableFallback: True");
                    mEnableFallback = true;
                    return;
                }
            } catch (OperationCanceledException e) {
            } catch (IOException e) {
            } catch (AuthenticatorException e) {
            } finally {
                mAccountIndex++;
                next();
            }
        }
    }

    /**
     * Battery callbacks are held by the UI event controller, not by this class.
     */
    public void registerBatteryCallback(UIEventCtrl.BatteryCallback callback) {
        if (mUIEventCtrl != null) {
            mUIEventCtrl.registerBatteryCallback(callback);
        }
    }

    public void unregisterBatteryCallback(UIEventCtrl.BatteryCallback callback) {
        if (mUIEventCtrl != null) {
            mUIEventCtrl.unregisterBatteryCallback(callback);
        }
    }

    /**
     * Receives the lock-screen flag and security mode after notifyScreenChanged has stored them.
     */
    public static interface ScreenChangeCallback {
        void notifyScreenChanged(boolean inLockScreen, SecurityMode securityMode);
    }

    /**
     * Ignores duplicates and does nothing after uninit has set the list to null.
     */
    public void registerScreenChangedCallback(ScreenChangeCallback callback) {
        if (mScreenChangeCallback != null && !mScreenChangeCallback.contains(callback)) {
            mScreenChangeCallback.add(callback);
        }
    }

    /**
     * Removing a callback that is not registered leaves the list unchanged.
     */
    public void unregisterScreenChangedCallback(ScreenChangeCallback callback) {
        if (mScreenChangeCallback != null) {
            mScreenChangeCallback.remove(callback);
        }
    }
    
    /**
     * No-op without a view state manager.
     */
    public void updateBackground() {
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.updateBackground();
        }
    }
    
    /**
     * Defaults to visible when no shortcut controller exists.
     */
    public boolean isShortcutVisible() {
        return mShortcutCtrl != null ? mShortcutCtrl.isShortcutVisible() : true;
    }

    /**
     * Defaults to the first slot ID when no view state manager is attached.
     */
    public int getDualIccPhoneSlot() {
        int phoneSlot = TelephonyMonitorReflection.SOLT_1_ID;
        if (mKeyguardViewStateManager != null) {
            phoneSlot = mKeyguardViewStateManager.getDualIccPhoneSlot();
        }
        return phoneSlot;
    }
    
    /**
     * Stores the flags only; the view reads them through getWindowUnlockAnimationFlag.
     */
    public void setWindowUnlockAnimationFlag(int customFlags) {
        MyLog.d(LOG_PREFIX, "setAnimationFlag=" + customFlags);
        mUnlockAnimation = customFlags;
    }
    
    /**
     * Resets the flags to zero, then asks the view to reapply its unlock animation.
     */
    public void setWindowUnlockAnimatiomToDefault() {
        setWindowUnlockAnimationFlag(0);       
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.updateWindowUnlockAnimation();
        }
    }

    public int getWindowUnlockAnimationFlag() {
        MyLog.d(LOG_PREFIX, "getAnimationFlag=" + mUnlockAnimation);
        return mUnlockAnimation;
    }
    
    /**
     * Passes false to the bypass controller.
     */
    public void forceByPassNextTime() {
        if (mByPassCtrl != null) {
            mByPassCtrl.forceByPassNextTime(false);
        }
    }
    
    /**
     * Relays to each enabled controller.
     */
    public void onDoKeyguard() {
        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onDoKeyguard();
            }
        }
    }

    /**
     * Relays to each enabled controller.
     */
    public void onQuickBootTurnedOff() {
        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onQuickBootTurnedOff();
            }
        }
    }

    /**
     * Defaults to true when no mode monitor exists.
     */
    public boolean isInPrism() {
        return mLSModeMonitor != null ? mLSModeMonitor.isInPrism() : true;
    }
    
    /**
     * Defaults to false when no settings observer exists.
     */
    public boolean isPowerSaving() {
        return mSettingObserver != null ? mSettingObserver.isPowerSaving() : false;
    }
    
    /**
     * Relays the focus change to each enabled controller.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        for (BaseCtrl ctrl : mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onWindowFocusChanged(hasWindowFocus);
            }
        }
    }

}
