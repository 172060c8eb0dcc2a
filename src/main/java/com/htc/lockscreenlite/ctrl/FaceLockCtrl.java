/*
 * Wraps a face unlock session and decides when it may run. onStartCtrl creates the FaceUnlock and
 * fetches the update monitor from the SystemUI context; until then the forwarding methods do
 * nothing and start only logs a failure. start launches face unlock only when every lock, call and
 * attempt condition holds. The session is stopped on screen pause and when the screen is hidden.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.FaceUnlock;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.util.LockUtils;

public class FaceLockCtrl extends BaseCtrl 
{
    private static final String TAG = "FaceLockCtrl";

    private LSState mLSState;
	private FaceUnlock mFaceUnlock;
	private KeyguardUpdateMonitor mUpdateMonitor;

    @Override
    public void init(Context sysContext, Context pluginContext, LockUtils lockPatternUtils)
    {
    	super.init(sysContext, pluginContext, lockPatternUtils);
        mLSState = LSState.getInstance();
    }

    @Override
    public void onStartCtrl() 
    {
    	Context ctx = null;
        // Falls back to the singleton when init has not run.
        if (mLSState != null)
            ctx = mLSState.getSystemUIContext();
        else
        	ctx = LSState.getInstance().getSystemUIContext();

        mFaceUnlock = new FaceUnlock(ctx);
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(ctx);
    }

    @Override
    public void onStopCtrl() 
    {
    }

	public void start() 
	{
		if (mLSState != null && mUpdateMonitor != null)
		{
			// Runs only if face lock is in use, the keyguard is secure, the alternate for the
			// current mode is Biometric, no call is active, alternate unlock is on, biometric
			// attempts remain and the backup is not timed out; if any fails, nothing starts.
			if ((mLSState.usingFaceLock()) && mLSState.inSecure() && isFackLockSecurityMode() && mUpdateMonitor.getPhoneState() == TelephonyManager.CALL_STATE_IDLE && mUpdateMonitor.isAlternateUnlockEnabled() && !mUpdateMonitor.getMaxBiometricUnlockAttemptsReached() && !backupIsTimedOut()
					&& mFaceUnlock != null)
			{
				MyLog.i(TAG, "FaceUnlock start()");
				mFaceUnlock.start();
			}
			// Re-evaluates each condition for the log, so the getters and checks run a second
			// time.
			MyLog.d(TAG, "usingFaceLock: " + mLSState.usingFaceLock() + ", inSecure: " + mLSState.inSecure() + ", isFackLockSecurityMode: " + isFackLockSecurityMode() + ", getPhoneState(): " + mUpdateMonitor.getPhoneState() + ", isAlternateUnlockEnabled:" + mUpdateMonitor.isAlternateUnlockEnabled()
					+ ", !(mUpdateMonitor.getMaxBiometricUnlockAttemptsReached())" + !(mUpdateMonitor.getMaxBiometricUnlockAttemptsReached()) + ", !backupIsTimedOut(): " + !backupIsTimedOut());
		}
		else
		{
			MyLog.e(TAG, "start fail!!");
		}
	}

	public void stop()
	{
		if (mFaceUnlock != null)
		{
			MyLog.d(TAG, "mFaceUnlock stop()");
			mFaceUnlock.stop();
		}
	}

	public void setKeyguardCallback(KeyguardSecurityCallback keyguardSecurityCallback)
	{
		if(mFaceUnlock != null)
		{
			mFaceUnlock.setKeyguardCallback(keyguardSecurityCallback);
		}
	}

	public void initializeView(View view)
	{
		if(mFaceUnlock != null)
		{
			mFaceUnlock.initializeView(view);
		}
	}

	public void stopAndShowBackup()
	{
		if(mFaceUnlock != null)
		{
			mFaceUnlock.stopAndShowBackup();
		}
	}

	@Override
	public void onScreenPause()
	{
		// Stops face unlock without calling the base class.
		if (mFaceUnlock != null)
		{
			MyLog.i(TAG, "onScreenPause() - FaceUnlock stop()");
			mFaceUnlock.stop();
		}
	}

	@Override
	public void onScreenHidden(boolean hidden){
		if(hidden){
			stop();
		}
	}
	public boolean isFackLockSecurityMode()
	{
		if (mLSState != null)
		{
			HtcKeyguardViewStateManager kvms = mLSState.getKeyguardViewStateManager();
			if (kvms != null)
			{
				KeyguardSecurityModel.SecurityMode curSecurityMode = kvms.getSecurityMode();

				// A null or Invalid mode gives false; otherwise the mode is mapped to its
				// alternate, and only Biometric gives true.
				if (curSecurityMode != null && curSecurityMode != KeyguardSecurityModel.SecurityMode.Invalid)
				{
					curSecurityMode = kvms.getAlternateFor(curSecurityMode);
					if (curSecurityMode == KeyguardSecurityModel.SecurityMode.Biometric)
						return true;
				}
				MyLog.d(TAG, "curSecurityMode:" + curSecurityMode);
			}
		}
		return false;
	}

	private boolean backupIsTimedOut()
	{
		boolean isTimedOut = false;
		if (mUpdateMonitor != null)
		{
			// Counts as timed out once failed attempts reach
			// LockUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT, a count equal to the threshold included; a
			// null monitor gives false.
			if (mUpdateMonitor.getFailedUnlockAttempts() >= LockUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT)
			{
				isTimedOut = true;
			}
		}

		return isTimedOut;
	}
}
