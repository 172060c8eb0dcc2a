/*
 * Tracks battery level, plug and charge state, screen-off, dock state and a lock-screen restore
 * broadcast, and pushes changes to the UI through sendAction and registered BatteryCallback
 * listeners. Battery broadcasts are repacked into a Bundle and handled on BGHandler, which runs on
 * the non-UI looper from LSState; it updates the fields and posts WHAT_UI_BATTERY to UIHandler,
 * which notifies the listeners. onStartCtrl must run first, because it sets the system context and
 * BGHandler that receiver registration and battery handling depend on. onStopCtrl unregisters the
 * receivers and drops the listener list.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.MyUtil;

import java.util.ArrayList;

public class UIEventCtrl extends BaseCtrl {
	
	private static final String PREFIX = "UIEventCtrl";
	
	public static final int ACTION_BATTERY_UPDATE				= 2001;
	public static final int ACTION_SCREEN_OFF					= 1555;
	
	private static final int WHAT_ON_BATTERY 					= 1001;
	/**
	 * Same value as ACTION_BATTERY_UPDATE, so sendAction(WHAT_UI_BATTERY) delivers the
	 * battery-update action to listeners of sendAction.
	 */
	private static final int WHAT_UI_BATTERY 					= 2001;
	private static final int WHAT_UI_MTP_TIMEOUT 				= 2002;
	/**
	 * isBatteryMode treats levels 8 and below as low.
	 */
	private static final int NORMAL_LOW_BATTERY 				= 8;
	private static final int VERY_LOW_BATTERY 					= 4;
	
	/**
	 * isBatteryLow treats levels 0 to 10 as low.
	 */
	private static final int LOW_BATTERY_THRESHOLD 				= 11;
	private static final int BATTERY_PLUGGED_WIRELESS			= 4;
	/**
	 * Delay in milliseconds, 5 seconds, before the MTP hint is hidden again.
	 */
	private static final int MTP_TIMEOUT_VALUE 					= 5000;
	
	public static final int ACTION_LS_RESTORE					= 2013;
	
	private LSState mLSState = null;
	private Context mSysContext = null;
	
	
	private boolean mCharging;
	private boolean mDevicePluggedIn;
	
	private int mBatteryPluggedType;
	
	/*
	 * Main Handler: process all event from UI thread.
	 */
	private UIHandler mUIHandler = new UIHandler();
	
	/*
	 * Non UI Thread Handler: process all event from Non UI thread.
	 */
	private BGHandler mBGHandler = null;
	
	private class UIHandler extends Handler{
		public UIHandler() {}

		@Override
		public void handleMessage(Message msg) {
			int what = msg != null ? msg.what : 0;
			switch (what) {
				case WHAT_UI_BATTERY:
					updateUIForBatteryInfo();
					break;
				case WHAT_UI_MTP_TIMEOUT:
					// The hint timed out, so the flag is cleared and the battery action is sent
					// again to refresh listeners.
					mIsMTPShow = false;
					sendAction( WHAT_UI_BATTERY );
					break;
			}
		}
	}
	
	/*
	 * Non UI Thread handler.
	 */
	private class BGHandler extends Handler{
		
		BGHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				MyLog.d(PREFIX, "BGHandler - msg == null");
				return;
			}
			int what = msg != null ? msg.what : 0;
			switch (what) {
				case WHAT_ON_BATTERY:
				{
					Bundle bundle = msg.getData();
					int status = bundle.getInt(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
					int level = bundle.getInt(BatteryManager.EXTRA_LEVEL, 0);
					int plugged = bundle.getInt(BatteryManager.EXTRA_PLUGGED, -1);
					// The status goes into handleBatteryUpdate's pluggedInStatus parameter and the
					// plug type into pluggedInType.
					handleBatteryUpdate( status, plugged, level);
					break;
				}
			}
		}
	}
	
	private MyEvent4ShowReceiver mReceiver = null;
	private ReceiverDefaultPermission mReceiverWithDefault = null;
	private void registerReceiver() {
		synchronized (this) {
			if ( mReceiver == null && mSysContext != null) {
				mReceiver = new MyEvent4ShowReceiver();
				
				// Registering for the sticky battery intent also returns the current battery state.
				IntentFilter batteryintent = new IntentFilter();
				batteryintent.addAction(Intent.ACTION_BATTERY_CHANGED);
				Intent batteryintentnow = mSysContext.registerReceiver(mReceiver, batteryintent );
				if ( batteryintentnow != null ) {
					// Seeding the fields here means the sticky broadcast that follows is compared
					// against the real plug state, so it does not look like a plug-in that would
					// wake the screen.
					mBatteryLevel = batteryintentnow.getIntExtra("level", 0);
					mBatteryPluggedType = batteryintentnow.getIntExtra("plugged", -1);
					mDevicePluggedIn = isPluggedIn(mBatteryPluggedType);
					int status = batteryintentnow.getIntExtra(BatteryManager.EXTRA_STATUS,
		                    BatteryManager.BATTERY_STATUS_UNKNOWN);
					// Charging requires a power source and a CHARGING or FULL status; plugged into
					// USB while discharging gives false.
					mCharging = mDevicePluggedIn && ( (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL) );
					MyLog.i(PREFIX, "registerReceiver mDevicePluggedIn:" + mDevicePluggedIn + " chargeStatus:" + status);
				}
				
				// add receiver
				batteryintent = new IntentFilter();
				batteryintent.addAction(Intent.ACTION_SCREEN_OFF);
				batteryintent.addAction(Intent.ACTION_DOCK_EVENT);
				// The same receiver is registered a second time with this filter;
				// unregisterReceiver removes both registrations at once.
				mSysContext.registerReceiver(mReceiver, batteryintent);
			}
			
			if ( mReceiverWithDefault == null && mSysContext != null) {
				mReceiverWithDefault = new ReceiverDefaultPermission();
				IntentFilter restoreintent = new IntentFilter();
				restoreintent.addAction("com.htc.lockscreen.LS_RESTORE");
				// Only senders holding that permission can reach this receiver; a null handler
				// makes it run on the main thread.
				mSysContext.registerReceiver(mReceiverWithDefault, restoreintent, "com.htc.sense.permission.APP_HSP",null);
			}
		}
	};
	
	private void unregisterReceiver() {
		synchronized (this) {
			// Pending battery messages are dropped so none are handled after the receivers are
			// gone.
			MyUtil.removeMessage( mBGHandler, WHAT_ON_BATTERY);
			if ( mReceiver != null && mSysContext != null) {
				mSysContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			
			if ( mReceiverWithDefault != null && mSysContext != null) {
				mSysContext.unregisterReceiver(mReceiverWithDefault);
				mReceiverWithDefault = null;
			}
		}
	};
	
	/**
	 * Monitors battery changes, screen off and dock events.
	 *
	 */
	private class MyEvent4ShowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
				
		    String action = intent != null ? intent.getAction() : "";
		    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
		    	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 
		    									BatteryManager.BATTERY_STATUS_UNKNOWN);
		    	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		        Bundle bundle = new Bundle();
		        bundle.putInt(BatteryManager.EXTRA_STATUS, status);
		        bundle.putInt(BatteryManager.EXTRA_LEVEL, level);
		        bundle.putInt(BatteryManager.EXTRA_PLUGGED, plugged);
	        	Message msg = Message.obtain();
	        	msg.what = WHAT_ON_BATTERY;
	        	msg.setData( bundle );
		    	MyUtil.sendMessage( mBGHandler, msg);
		    }else if ( Intent.ACTION_SCREEN_OFF.equals(action) ) {
		    	sendAction(ACTION_SCREEN_OFF);
		    } else if (Intent.ACTION_DOCK_EVENT.equals(action)) {
				// Kept so powerNotifyWakeUp can skip the wake lock while the device sits in a desk
				// dock.
				mUIModeType = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
				MyLog.i(PREFIX, "ACTION_DOCK_EVENT" + " mUIModeType:" + mUIModeType);
			}
		}

	}
	
	//
	// callback for the ui update
	//
    public interface BatteryCallback {
    	public void onRefreshBatteryInfo(boolean isShowBatteryInfo, boolean isDevicePluggedIn, int batteryLevel);
	}

	private ArrayList<BatteryCallback> mBatteryCallback = new ArrayList<BatteryCallback>();
	public void registerBatteryCallback(BatteryCallback c) {
		// Duplicates are ignored; once onStopCtrl has set the list to null, registration does
		// nothing.
		if (mBatteryCallback != null && !mBatteryCallback.contains(c)) {
			mBatteryCallback.add(c);
		}
	}

	public void unregisterBatteryCallback(BatteryCallback c) {
		if (mBatteryCallback != null && mBatteryCallback.contains(c)) {
			mBatteryCallback.remove(c);
		}
	}

	//
	// private functions
	//
	private static boolean isPluggedIn(int status) {
		// The missing-extra default of -1, or any unknown type, counts as unplugged.
		return status == BatteryManager.BATTERY_PLUGGED_AC
				|| status == BatteryManager.BATTERY_PLUGGED_USB
				|| status == BATTERY_PLUGGED_WIRELESS;
	}

	private boolean mBatteryDismissed = false;
	/**
	 * Assumed full until the first battery data arrives.
	 */
	private int mBatteryLevel = 100;
	private boolean mIsMTPShow = false;
	private int  mUIModeType = 0;
	/**
	 * Set by the restore broadcast, cleared by removeUIEvent or onScreenPause.
	 */
	private boolean mNeed2Restore = false;
	
	@Override
	public void onStartCtrl() {
		mLSState = LSState.getInstance();
		if ( mLSState != null) {
			mSysContext = mLSState.getSystemUIContext();
			mBGHandler = new BGHandler(mLSState.getNonUILooper());
		}
		// If LSState was null, mSysContext stays null and no receiver is registered.
		registerReceiver();
	}
	
	@Override
	public void onStopCtrl() {
		unregisterReceiver();
		MyUtil.removeMessage(mUIHandler, WHAT_UI_BATTERY);
		
		// Cancels the MTP timeout and notifies the UI only if the hint was showing.
		setShowMTP(false);
		if ( mBatteryCallback != null ) {
			mBatteryCallback.clear();
			// The list is never recreated, so later register and unregister calls do nothing.
			mBatteryCallback = null;
		}
	}

	private void handleBatteryUpdate(int pluggedInStatus, int pluggedInType, int batteryLevel) {
		final boolean pluggedIn = isPluggedIn(pluggedInType);
		
		// Must run before the fields below are updated, because it compares the new plug state
		// with the previous mDevicePluggedIn.
		powerNotifyWakeUp( pluggedIn, pluggedInType, batteryLevel );
		if (pluggedIn && mBatteryLevel != batteryLevel ) {
			MyLog.i(PREFIX, "handleBatteryUpdate pluggedInStatus:" + pluggedInStatus + " pluggedInType:" + pluggedInType  + " batteryLevel:" + batteryLevel);
		}
		
		if (mDevicePluggedIn != pluggedIn) {
        	// Plugging in or unplugging clears any dismissal, so the battery view can show again.
        	mBatteryDismissed = false;
        }
		
		mBatteryLevel = batteryLevel;
		mDevicePluggedIn = pluggedIn;
		mCharging = pluggedIn && (pluggedInStatus == BatteryManager.BATTERY_STATUS_CHARGING
				|| pluggedInStatus == BatteryManager.BATTERY_STATUS_FULL);
		mBatteryPluggedType = pluggedInType;
		
		
		// Removing before sending merges a burst of battery changes into one pending UI refresh.
		MyUtil.removeMessage(mUIHandler, WHAT_UI_BATTERY);
		MyUtil.sendMessage(mUIHandler, WHAT_UI_BATTERY);
		
	}
	
	private void updateUIForBatteryInfo() {
		sendAction( WHAT_UI_BATTERY );
		
		if ( mBatteryCallback != null ) {
			int size = mBatteryCallback.size();
			for ( int idx = 0; idx < size; ++idx ) {
				BatteryCallback c = mBatteryCallback.get(idx);
				if ( c!= null ) {
					// Each listener gets the values the fields hold at delivery time on the UI
					// thread.
					c.onRefreshBatteryInfo(shouldShowBatteryInfo(), mDevicePluggedIn, mBatteryLevel );
				}
			}
		}
	}
	
	public boolean isBatteryMode() {
		// True only when not dismissed, unplugged and at level 8 or below; level 8 unplugged gives
		// true, level 9 gives false.
		return (mBatteryDismissed) || (mBatteryLevel > NORMAL_LOW_BATTERY) || mDevicePluggedIn ? false : true;
	}

	public boolean shouldShowBatteryInfo() {
		// Level 10 unplugged gives true through the low threshold; level 11 unplugged and not
		// charging gives false.
		return mCharging || isBatteryLow();
	}

	public boolean isBatteryPlugged() {
		return mDevicePluggedIn;
	}
	
	private boolean isBatteryLow() {
		return (mBatteryLevel < LOW_BATTERY_THRESHOLD);
	}
	
	public int getBatteryLevel() {
		return mBatteryLevel;
	}


	public boolean isShowMTP() {
		return mIsMTPShow;
	}

	public void setShowMTP( boolean isShow) {
		// Acts only on a real change; showing starts the 5-second timeout, and either way action 0
		// is sent so the UI redraws.
		if ( mIsMTPShow != isShow ) {
			MyLog.i(PREFIX,"setShowMTP show:" + isShow);
			mIsMTPShow = isShow;
			MyUtil.removeMessage(mUIHandler, WHAT_UI_MTP_TIMEOUT);
			if ( isShow ) {
				MyUtil.sendMessage(mUIHandler, WHAT_UI_MTP_TIMEOUT, MTP_TIMEOUT_VALUE);
			}
			sendAction( 0 );
		}
	}

	public boolean isShowChargeInfo() {
		return mCharging;
	}
	
	private void powerNotifyWakeUp( boolean isPlugged, int pluggedInType, int batteryLevel ) {
		if ( mLSState != null) {
			// With the AC-power setting on, any change in plug state wakes the screen, including
			// unplugging; otherwise only an unplugged-to-plugged change does.
			boolean wakeUp = MyProjectSettings.isTurnOnScreenByACPower() ? 
						 mDevicePluggedIn != isPlugged :
						 !mDevicePluggedIn && isPlugged;// connected to power source;
			// The MTP hint is shown only on a fresh USB plug-in while the lock screen is secure.
			boolean showMTPHint = !mDevicePluggedIn && isPlugged && mLSState.isSecure() && (pluggedInType == BatteryManager.BATTERY_PLUGGED_USB);
			boolean screenoff = !MyUtil.isScreenOn(mSysContext);
			
			MyLog.i(PREFIX, "powerNotifyWakeUp plugged:" + isPlugged + " mDevicePluggedIn:" + mDevicePluggedIn 
								+ " type:" + pluggedInType + " mBatteryPluggedType:" + mBatteryPluggedType
								+ " level:" + batteryLevel + " screenOff:" + screenoff
								+ " wakeupCondition:" + wakeUp + " showMTPHint:" + showMTPHint
								);
			
			// Nothing happens while the screen is on, so the MTP hint is left unchanged in that
			// case.
			if ( screenoff ) {
				if ( wakeUp ) {
					// Plugged in while in a desk dock, the wake lock is not poked.
					boolean bCheckDockMode = isPlugged && (mUIModeType == Intent.EXTRA_DOCK_STATE_DESK);
					MyLog.i(PREFIX, "onLSStateBatteryChanged wakeup bCheckDockMode:" +  bCheckDockMode );
					if ( !bCheckDockMode ) {
						mLSState.pokeWakeLock();
					}
				}
				setShowMTP(showMTPHint);
			}
		}
	}
	
	public int getUIModeType() {
		return mUIModeType;
	}

	@Override
	public void onScreenPause() {
		super.onScreenPause();
		MyLog.d(PREFIX, "onScreenPause");
		// Pausing hides any MTP hint and drops a pending restore.
		setShowMTP(false);
		mNeed2Restore = false;
	}

	 public boolean isRestore() {
		return mNeed2Restore;
	}

	public void removeUIEvent(int what) {
		// Other values are ignored, and the restore action is sent again only while a restore is
		// pending.
		if ( what == ACTION_LS_RESTORE ) {
			if ( mNeed2Restore ) {
				mNeed2Restore = false;
				sendAction(ACTION_LS_RESTORE);
			}
		}
	}
	
	private boolean isScreenStart() {
		return mLSState != null ? mLSState.isScreenStart() : false;
	}
	
	private class ReceiverDefaultPermission extends BroadcastReceiver {
		
		/*
		 * Receiver to monitor for restore lockscreen layout.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent != null ? intent.getAction() : null;
			if ( !TextUtils.isEmpty(action) && "com.htc.lockscreen.LS_RESTORE".equals(action) ) {
				// The flag and action are set only once the lock-screen screen has started; with
				// no LSState this is false.
				if ( isScreenStart() ) {
					mNeed2Restore = true;
					sendAction(ACTION_LS_RESTORE);
				}
			}
		}

	}

    
}
