/*
 * Tracks navigation bar visibility, the radio type, airplane mode and, on TMO builds, IMS
 * registration from broadcasts, and exposes them through getters. onStartCtrl takes the SystemUI
 * context from LSState and registers the receivers; onStopCtrl unregisters them and resets the
 * navigation bar flag. The receivers update the fields and call sendAction(WHAT_UI_RADIO_CHANGED)
 * so listeners can re-read state. Registration and unregistration lock on this and null-check each
 * receiver field, so repeated start or stop calls neither register twice nor unregister twice.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.wrapper.TelephonyIntentsReflection;

public class EventCtrl extends BaseCtrl
{
	private static final String LOG_PREFIX = "EventCtrl";
	public static final String ACTION_NAV_UPDATE = "android.intent.action.UPDATE_NAV_BAR_HEIGHT";

	/**
	 * A boolean extra; when it is missing, the bar reads as hidden.
	 */
	public static final String EXTRA_NAV_VISIBLE = "visible";

	private static final String IMS_REGISTRATION = "com.movial.IMS_REGISTRATION";
	private static final String IMS_REG_STATUS = "IMS_REG_STATUS";

	private Context mSysContext;

	private MyEventReceiver mReceiver = null;

	private boolean mNavBarShow = false;

	private boolean mIsAirPlaneMode = false;

	/**
	 * Starts true and turns false only when a single-phone build reports a CDMA radio or phone
	 * type.
	 */
	private boolean mIsNeedShowSIMState = true;

	public static final int WHAT_UI_RADIO_CHANGED = 9;
	private ImsBroadcastReceiver mImsReceiver = null;
	private boolean mImsRegistered = false;

	@Override
	public void onStartCtrl()
	{
		LSState lsState = LSState.getInstance();
		if (lsState != null)
		{
			mSysContext = lsState.getSystemUIContext();

			registerReceiver();
		}
		return;
	}

	@Override
	public void onStopCtrl()
	{
		unregisterReceiver();
		mNavBarShow = false;
		return;
	}

	/*
	 * private functions - start
	 */
	private void registerReceiver()
	{
		synchronized (this)
		{
			// The null check makes a second registration a no-op until unregisterReceiver clears
			// the field.
			if (mReceiver == null && mSysContext != null)
			{
				mReceiver = new MyEventReceiver();

				IntentFilter innerFilter = new IntentFilter();
				innerFilter.addAction(ACTION_NAV_UPDATE);
				innerFilter.addAction(TelephonyIntentsReflection.ACTION_RADIO_TECHNOLOGY_CHANGED);
				innerFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				mSysContext.registerReceiver(mReceiver, innerFilter);
			}

			if (mImsReceiver == null && MyProjectSettings.isTMO())
			{
				mImsReceiver = new ImsBroadcastReceiver();
				// Registered only on TMO builds, with a broadcaster permission, so only senders
				// holding that permission are delivered.
				mSysContext.registerReceiver(mImsReceiver, new IntentFilter(IMS_REGISTRATION), "com.htc.sense.permission.APP_HSP", null);
			}
		}
	}

	private void unregisterReceiver()
	{
		synchronized (this)
		{
			if (mReceiver != null && mSysContext != null)
			{
				mSysContext.unregisterReceiver(mReceiver);
				// Cleared so the next onStartCtrl registers a fresh receiver.
				mReceiver = null;
			}

			if (mImsReceiver != null && mSysContext != null)
			{
				mSysContext.unregisterReceiver(mImsReceiver);
				mImsReceiver = null;
			}
		}
	}

	public boolean getNavBarShow()
	{
		return mNavBarShow;
	}

	public boolean isTMOIMSRegistered()
	{
		return mImsRegistered;
	}

	public void updateNeedSimMode()
	{
		if (mSysContext != null && !MyProjectSettings.isSupportMultiPhone())
		{
			TelephonyManager telephonyManager = (TelephonyManager) mSysContext.getSystemService(Context.TELEPHONY_SERVICE);
			// A CDMA phone type hides SIM state.
			updateNeedSimMode(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
		}
	}

	public void updateNeedSimMode(boolean bCDMA)
	{
		if(!MyProjectSettings.isSupportMultiPhone())
		{
			// Multi-phone builds leave the flag untouched, so it keeps its last value.
			mIsNeedShowSIMState = !(bCDMA);
		}
	}

	public boolean isNeedShowSimState()
	{
		return mIsNeedShowSIMState;
	}

	public void updateAirPlaneMode()
	{
		Context sysUiCxt = LSState.getInstance().getSystemUIContext();
		if(sysUiCxt != null)
		{
			// The global setting defaults to 0 when absent; any positive value means airplane mode
			// is on.
			int airPlaneModeOn = Settings.Global.getInt(sysUiCxt.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
			if(airPlaneModeOn > 0)
			{
				mIsAirPlaneMode = true;
			}
			else
			{
				mIsAirPlaneMode = false;
			}

			MyLog.i(EventCtrl.LOG_PREFIX, "updAirPlaneMode:" + mIsAirPlaneMode);
		}
	}

	public boolean isAirPlaneMode()
	{
		return mIsAirPlaneMode;
	}
	/*
	 * ///////////////////////////////////////////////////////////////////
	 * inner classes - start
	 * ///////////////////////////////////////////////////////////////////
	 */

	private class MyEventReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = (intent != null) ? intent.getAction() : "";

				if (ACTION_NAV_UPDATE.equals(action))
				{
					boolean preNavBarShow = mNavBarShow;
					mNavBarShow = intent.getBooleanExtra(EXTRA_NAV_VISIBLE, false);
					// Logs only when the value actually changes.
					if (preNavBarShow != mNavBarShow)
					{
						MyLog.i(LOG_PREFIX, "NAV_UPDATE mNavBarShow:" + mNavBarShow);
					}
				}
				else if (TelephonyIntentsReflection.ACTION_RADIO_TECHNOLOGY_CHANGED.equals(action))
				{
					String phoneName = intent.getStringExtra("phoneName");
					// Every phoneName other than "GSM", including a missing extra, counts as CDMA:
					// for example "CDMA" or null gives bCDMA true, so SIM state is hidden.
					boolean bCDMA = true;
					if ("GSM".equals(phoneName))
					{
						MyLog.i(LOG_PREFIX, "RADIO_TECHNOLOGY_CHANGED GSM");
						bCDMA = false;
					}
					updateNeedSimMode(bCDMA);
					sendAction(WHAT_UI_RADIO_CHANGED);
				}
				else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action))
				{
					updateAirPlaneMode();
					sendAction(WHAT_UI_RADIO_CHANGED);
				}
			}
		}
	}

	private class ImsBroadcastReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				// A missing extra reads as not registered; listeners are notified either way.
				mImsRegistered = intent.getBooleanExtra(IMS_REG_STATUS, false);
				sendAction(WHAT_UI_RADIO_CHANGED);
			}
		}
	}
}
