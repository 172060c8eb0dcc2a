/*
 * Turns lock-screen easy-access gestures into actions and runs a deferred screen wake-up. init
 * stores the contexts, the lock utilities and the LSState singleton. onStartCtrl then fetches the
 * power manager and the easy-access support flag. onScreenRestart reloads the enable flags and
 * setup state each time the keyguard restarts. scrollToLaunch maps a scroll direction to
 * dismissing the keyguard or to launching an activity through launchActivityfromEasyAccess, which
 * picks a launch path from keyguard visibility and security mode; when the network lock is stuck,
 * every direction opens the emergency call path instead. The private handler runs the scroll and
 * wake-up messages.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.HtcKeyguardActivityLauncher;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel;
import com.htc.lockscreenlite.keyguard.SlidingChallengeLayout;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.util.WakeLockUtil;

public class EasyAccessCtrl extends BaseCtrl
{
	private static final String TAG = "EasyAccessCtrl";

	/*
	 * UI Control Messages
	 */
	private static final int WHAT_UI_FORCE_WAKEUP_TIMEOUT = 10003;
	/**
	 * Both wake-up codes lead to wakeUp, which removes both from the queue, so a queued second
	 * request does not run after the first.
	 */
	private static final int WHAT_UI_TURNON_SCREEN = 10004;
	private static final int WHAT_UI_SCROLL_TO_LAUNCH = 10005;

	/**
	 * Used only when no call is off-hook; otherwise takeEmergencyCallAction resumes the call
	 * instead.
	 */
	private static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

	private Context mSysContext;
	private Context mPluginContext;
	private PowerManager mPM; // system power manager
	private LockUtils mLockPatternUtils;
	private LSState mLSState;

	public boolean mUpdateMonitorEasyAccessFlag = false;

	/**
	 * Set only in onStartCtrl; it gates the settings reloads and isSupportDoubleTap, so double-tap
	 * sleep stays off until onStartCtrl has run with a context.
	 */
	private boolean mIsSupportEasyAccess = false;
	private boolean mSetupWizardHasRun = false;
	private boolean mIsEnableEasyAccess = false;

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs
	 * this controller, so messages run on that thread.
	 */
	private Handler mUIHandler = new UIHandler();
	private boolean mScreenTurnedOn = false;

	private boolean mIsEnableQuickCall = false;

	private boolean mKeyguardStart = false;
	private boolean mPassKeyguardDraw = false;

	/**
	 * When true, keyguard-done or a hidden screen posts WHAT_UI_TURNON_SCREEN; wakeUp resets it so
	 * the request runs once.
	 */
	private boolean mWakeUpWhenUnlock = false;

	/***
	 * Define scroll direction and action code
	 */
	public static final int SENSOR_ACTION_UNKNOW = -1;
	public static final int SENSOR_ACTION_UP = 1;
	public static final int SENSOR_ACTION_RIGHT = 2;
	public static final int SENSOR_ACTION_LEFT = 3;
	public static final int SENSOR_ACTION_CAMERA_LANDSCAPE = 4;
	public static final int SENSOR_ACTION_DOUBLETOUCH = 5;
	public static final int SENSOR_ACTION_DOWN = 6;

	public static int ACTION_SHOW_SPEAKER_HINT = 100;
	public static int ACTION_HIDE_SPEAKER_HINT = 101;
	public static int ACTION_SHOW_NOT_SUPPORT_SPEAKER_HINT = 102;
	public static int ACTION_SHOW_SPEAKER_INITIAL_ENGINE_HINT = 103;

	@Override
	public void init(Context sysContext, Context pluginContext, LockUtils lockPatternUtils)
	{
		mSysContext = sysContext;
		mPluginContext = pluginContext;
		mLockPatternUtils = lockPatternUtils;
		mLSState = LSState.getInstance();
		return;
	}

	@Override
	public void onStartCtrl()
	{
		// init must run first; otherwise mPM stays null and easy access stays unsupported.
		if (mLSState != null && mSysContext != null)
		{
			mPM = (PowerManager) mSysContext.getSystemService(Context.POWER_SERVICE);
			mIsSupportEasyAccess = MyProjectSettings.isSupportEasyAccess(mSysContext, "com.htc.sense.easyaccessservice");
		}
		return;
	}

	@Override
	public void onStopCtrl()
	{
		return;
	}

	@Override
	public void onScreenPause() 
	{
		super.onScreenPause();
		// Cleared on pause; onScreenRestart sets it again.
		mKeyguardStart = false;
	}

	@Override
	public void onUIResume()
	{
		super.onUIResume();
	}

	@Override
	public void onUIPause()
	{
		super.onUIPause();
	}

	@Override
	public void onKeyguardDone(boolean validSecurity, boolean authenticated)
	{
		super.onKeyguardDone(validSecurity, authenticated);
		MyLog.d(TAG, "onKeyguardDone");

		if(mWakeUpWhenUnlock)
		{
			// The wake-up is queued on the handler rather than run inline here.
			MyUtil.sendMessage(mUIHandler, WHAT_UI_TURNON_SCREEN, 10);
		}

		return;
	}
	@Override
	public void onScreenHidden(boolean hidden) 
	{
		MyLog.d(TAG, "onScreenHidden hidden = "+hidden);
		if(hidden&&mWakeUpWhenUnlock)
		{
			MyUtil.sendMessage(mUIHandler, WHAT_UI_TURNON_SCREEN, 10);
		}
	}
	@Override
	public void onScreenRestart()
	{
		MyLog.i(TAG, "onScreenRestart");
		mKeyguardStart = true;

		// Settings are read only on devices that support easy access; otherwise the enable flags
		// keep their previous values, false at first.
		if (mIsSupportEasyAccess && mLSState != null )
		{
			SettingObserver settingObserver = mLSState.getSettingObserver();

			if (settingObserver != null)
			{
				mIsEnableEasyAccess = settingObserver.isEnableEasyAccess();
				mIsEnableQuickCall = settingObserver.isEnableQuickCall();
			}

			mSetupWizardHasRun = mLSState.isOOBEDone();
			MyLog.i(TAG, "mIsEnableEasyAccess = " + mIsEnableEasyAccess
			        + ", mIsEnableQuickCall = " + mIsEnableQuickCall
			        + ", mSetupWizardHasRun = " + mSetupWizardHasRun);
		}

		// Sent on every restart, whether or not easy access is supported.
		sendAction(ACTION_HIDE_SPEAKER_HINT);
		return;

	}

	private boolean isKeyguardShow()
	{
		boolean bKeyguardShow = false;
		if (null != mLSState)
		{
			boolean bScreenStart = mLSState.isScreenStart();
			boolean bScreenHidden = mLSState.getScreenHidden();

			// Shown means started and not hidden; a null LSState also yields false.
			if (bScreenStart && !bScreenHidden)
			{
				bKeyguardShow = true;
			}
			else
			{
				bKeyguardShow = false;
			}
		}
		return bKeyguardShow;
	}

	public boolean passWaitKeyguardDrawn()
	{
		return mPassKeyguardDraw;
	}

	public void takeEmergencyCallAction()
	{
		if (mLockPatternUtils != null && mSysContext != null)
		{
			TelephonyManager telManager = (TelephonyManager) mSysContext.getSystemService(Context.TELEPHONY_SERVICE);
			// An off-hook call is resumed; otherwise, including when TelephonyManager is null, the
			// dialer starts with NEW_TASK, which a non-activity context requires, and is kept out
			// of recents.
			if (telManager != null && telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
			{
				mLockPatternUtils.resumeCall();
			}
			else
			{
				Intent intent = new Intent(ACTION_EMERGENCY_DIAL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				mSysContext.startActivity(intent);
			}
		}
	}

	public void scrollToLaunch(SlidingChallengeLayout.ScrollDirection direct)
	{
		boolean bStuckInNetworkLock = false;
		if (mLSState != null)
		{
			KeyguardSecurityModel.SecurityMode securityMode = mLSState.getSecurityMode();
			MyLog.i("scrollToLaunch:" + securityMode);
			// A stuck network lock overrides the direction, so even an unrecognized direction
			// leads to the emergency path.
			if (securityMode == KeyguardSecurityModel.SecurityMode.NetworkLockStuck)
			{
				bStuckInNetworkLock = true;
			}
		}

		MyLog.i("scrollToLaunch stuckInNetworkLock:" + bStuckInNetworkLock);
		if (bStuckInNetworkLock)
		{
			MyLog.d(TAG, "stuckInNetworkLock");
			takeEmergencyCallAction();
		}
		else
		{
			// Directions other than these four do nothing.
			if (direct == SlidingChallengeLayout.ScrollDirection.ScrollToUp)
			{
				// Just dismiss the keyguard
				dismissKeyguard();
			}
			else if (direct == SlidingChallengeLayout.ScrollDirection.ScrollToLeft)
			{
				// Launch Home Screen
				launchWidgetHome();
			}
			else if (direct == SlidingChallengeLayout.ScrollDirection.ScrollToRight)
			{
				// Launch BlinkFeed
				launchBlinkFeed();
			}
			else if (direct == SlidingChallengeLayout.ScrollDirection.ScrollToBottom)
			{
				// Launch Hidi
				launchHidi();
			}
		}
	}

	private void wakeUp()
	{
		// The flag is cleared and both queued messages removed before the wake lock is poked, so a
		// timeout and a turn-on cannot both fire.
		mWakeUpWhenUnlock = false;
		MyUtil.removeMessage(mUIHandler, WHAT_UI_FORCE_WAKEUP_TIMEOUT);
		MyUtil.removeMessage(mUIHandler, WHAT_UI_TURNON_SCREEN);
		LSState.getInstance().pokeWakeLock();//prevent screen off
	}

	public boolean isWakeUpWhenUnlock()
	{
		return mWakeUpWhenUnlock;
	}

	public HtcKeyguardActivityLauncher getActivityLauncher()
	{
		// Stays null when LSState or the view state manager is missing, so callers must check the
		// result.
		HtcKeyguardActivityLauncher activityLauncher = null;
		if (mLSState != null)
		{
			HtcKeyguardViewStateManager viewStateManager = mLSState.getKeyguardViewStateManager();
			if (viewStateManager != null)
			{
				activityLauncher = viewStateManager.getActivityLauncher();
			}
		}
		return activityLauncher;
	}

	private boolean isInSecure()
	{
		boolean inSecure = false;
		if (mLSState != null)
		{
			KeyguardSecurityModel.SecurityMode mode = mLSState.getSecurityMode();

			// Every mode except None and Invalid counts as secure; a null mode also counts, while
			// a null LSState gives false.
			if (mode != KeyguardSecurityModel.SecurityMode.None && mode != KeyguardSecurityModel.SecurityMode.Invalid)
			{
				inSecure = true;
			}
			else
			{
				inSecure = false;
			}
		}
		return inSecure;
	}

	private void startActivity(final Intent intent)
	{
		try
		{
			if (mSysContext != null && intent != null)
			{
				// Adds NEW_TASK and CLEAR_TOP to the caller's intent object; any exception is
				// logged, not rethrown, so callers carry on, such as the dismiss that follows.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mSysContext.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			MyLog.w(TAG, "startActivity - Exception: ", e);
		}
		return;
	}

	public void launchActivityfromEasyAccess(Intent intent, boolean showWhileOnLockScreen)
	{
		HtcKeyguardActivityLauncher launcher = getActivityLauncher();

		// Three paths: a visible keyguard with a launcher lets the launcher start the activity and
		// dismiss; a secure mode whose activity may not show over the lock screen starts it and
		// then dismisses; otherwise the launcher is told to dismiss on the next activity before
		// the start.
		if (isKeyguardShow()
		        && launcher != null)
		{
			// Keyguard is showing: let the launcher start the activity and dismiss the keyguard
			launcher.launchActivityAndDismiss(intent, showWhileOnLockScreen, showWhileOnLockScreen, null, false);
		}
		else if (isInSecure() && !showWhileOnLockScreen)
		{
			startActivity(intent);
			dismissKeyguard();
		}
		else
		{
			if (launcher != null)
			{
				launcher.dismissKeyguardOnNextActivity();
			}
			startActivity(intent);
		}
	}

	public void launchBlinkFeed()
	{
		Intent intent = HtcKeyguardActivityLauncher.getHomeIntent(false);
		launchActivityfromEasyAccess(intent, false);
	}

	public void launchWidgetHome()
	{
		Intent intent = HtcKeyguardActivityLauncher.getHomeIntent(true);
		launchActivityfromEasyAccess(intent, false);
	}

	public void launchHidi()
	{
		MyLog.d(TAG, "launchHidi");
		// If the package is not installed, the keyguard is just dismissed and an error logged.
		if (MyProjectSettings.isAppExisted(mSysContext, "com.htc.cn.voice"))
		{
			Intent intent = HtcKeyguardActivityLauncher.getHidiIntent(mSysContext);
			launchActivityfromEasyAccess(intent, false);
		}
		else
		{
			dismissKeyguard();
			MyLog.e(TAG, "onScreenTurnedOn Hidi ap not existed.");
		}
	}

	public void dismissKeyguard()
	{
		if (mLSState != null)
		{
			HtcKeyguardViewStateManager viewStateManager = mLSState.getKeyguardViewStateManager();
			if (viewStateManager != null)
			{
				viewStateManager.dismiss(false);
			}
		}
	}

	public void doubleTapToSleep()
	{
		// Needs both the support flag and the power manager from onStartCtrl; the current uptime
		// is passed as the event time.
		if (isSupportDoubleTap() && mPM != null)
		{
			mPM.goToSleep(SystemClock.uptimeMillis());
		}
	}

	public void onSettingChanged()
	{
		// Only the quick-call flag is refreshed here; changes to the easy-access flag are picked
		// up at the next onScreenRestart.
		if(mIsSupportEasyAccess&&mLSState!=null)
		{
			SettingObserver settingObserver = mLSState.getSettingObserver();
			if (settingObserver != null)
			{
				mIsEnableQuickCall = settingObserver.isEnableQuickCall();
			}
			MyLog.i(TAG, "onSettingChanged() - IsEnableQuickCall = " + mIsEnableQuickCall);
		}
	}

	public boolean isSupportDoubleTap()
	{
		return mIsSupportEasyAccess;
	}

	@Override
	public void onScreenTurnedOn() {
		super.onScreenTurnedOn();
		mScreenTurnedOn = true;
	}

	@Override
	public void onScreenTurnedOff(int why)
	{
		// Screen-off resets both flags; mScreenTurnedOn becomes true again in onScreenTurnedOn.
		mPassKeyguardDraw = false;
		mScreenTurnedOn = false;
	}

	private class UIHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				switch (msg.what)
				{
					case WHAT_UI_SCROLL_TO_LAUNCH:
					{
						// msg.obj must hold a ScrollDirection, otherwise the cast throws.
						SlidingChallengeLayout.ScrollDirection direct = (SlidingChallengeLayout.ScrollDirection)msg.obj;
						scrollToLaunch(direct);
						break;
					}
					case WHAT_UI_TURNON_SCREEN:
					{
						wakeUp();
						WakeLockUtil.viewModeWakeLock(mSysContext, false);
						break;
					}
					case WHAT_UI_FORCE_WAKEUP_TIMEOUT:
					{
						// The timeout does the same work as a turn-on request, plus a warning log.
						MyLog.w(TAG, "WHAT_UI_FORCE_WAKEUP_TIMEOUT");
						wakeUp();
						WakeLockUtil.viewModeWakeLock(mSysContext, false);
						break;
					}
				}
			}
		}
	}
}
