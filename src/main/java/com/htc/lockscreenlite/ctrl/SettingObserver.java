/*
 * Mirrors a few system settings into cached fields that other lock-screen code reads through the
 * getters. onStartCtrl registers one ContentObserver per key, marks each key dirty and schedules a
 * query 200 ms later on a non-UI looper. Each change notification marks its own key dirty and
 * reschedules that same message, so a burst of changes inside 200 ms collapses into one query.
 * querySetting takes the dirty list under the object lock, rereads only those keys and calls
 * sendAction(0) after the emergency text, the quick-call flag or a changed power-save state is
 * read. The observer map and the dirty list are shared between observer callbacks and the
 * background handler, and the instance monitor guards both.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingObserver extends BaseCtrl {
	private static final String LOG_PREFIX = "SettingObserver";
	public static final int ACTION_POWER_SAVING_CHANGED = 100;
	public static int WHAT_ON_BYPASS_LOCKSCREEN_UPDATE_WHEN_BOOT_READY = 100000;
	private static final String BYPASS_LOCKSCREEN = "lockscreen.htc.types.bypasslockscreen";
	/**
	 * The setting key of switching on/off Power Save mode - Global Settings
	 */
	private static final String HTC_POWER_SAVING         = "htc_extreme_power_saver_state";
	private static final String EMERGENCY_LOCK_TEXT = "emergency_lock";
	private static final String HTC_EASY_ACCESS_ACTION = "HTC_EASY_ACCESS_ACTION";
	private static final String HTC_QUICK_CALL_ACTION = "HTC_QUICK_CALL_ACTION";

	/**
	 * Keys in this array are registered and read under Settings.Global; any other key is
	 * registered under Settings.Secure.
	 */
	private static final String[] GLOBAL_SETTING = {EMERGENCY_LOCK_TEXT, HTC_EASY_ACCESS_ACTION, HTC_QUICK_CALL_ACTION, HTC_POWER_SAVING};

	private static final int WHAT_ON_QUERY = 10001;
	private Context mSysContext;
	private Handler mHandler;
	private static final String 		MUSIC_BYPASS = "htc_music_bypass_enabled";
	private LSState 					   mLsState;
	private String mMessage = null;
	private boolean mIsEnableEasyAccess = false;
	private boolean mIsEnableQuickCall = false;
	private boolean mIsPowerSaving    = false;
	/**
	 * Maps each setting key to its registered observer; the containsKey check in addObserver keeps
	 * it to one observer per key, and stopMonitor unregisters from this map.
	 */
	private Map<String, ContentObserver> mObservers = new HashMap<String, ContentObserver>();
	/**
	 * Keys waiting to be reread; null means nothing is pending, addDirty creates it lazily and
	 * querySetting takes it and resets it to null.
	 */
	private List<String> mDirtyList;
	private boolean mUpdateByPassLockscreenWhenBootRady = true;
	private Handler mUIHandler;
	private boolean mIsSlot1Enable = true;
	private boolean mIsSlot2Enable = true;
	@Override
	public void onStartCtrl() {
		mLsState = LSState.getInstance();
		mSysContext = mLsState.getSystemUIContext();
		// Queries run on this handler's non-UI looper, so settings reads stay off the UI thread.
		mHandler = new MyHandler(mLsState.getNonUILooper());
		startMonitorDB();
	}
	@Override
	public void onStopCtrl() {
		stopMonitor();
	}
	
	private void startMonitorDB(){
		MyLog.d(LOG_PREFIX,"startMonitor");

		if (MyProjectSettings.isSupport3LM()) {
			addObserver(EMERGENCY_LOCK_TEXT);
		}

		if (MyProjectSettings.isSupportEasyAccess(mSysContext, "com.htc.sense.easyaccessservice")) {
			addObserver(HTC_EASY_ACCESS_ACTION);
			addObserver(HTC_QUICK_CALL_ACTION);
		}
		addObserver(BYPASS_LOCKSCREEN);
		addObserver(MUSIC_BYPASS);
		
		
		addObserver(HTC_POWER_SAVING);
		
		
		// Removing before sending keeps at most one pending query: if an onChange also schedules
		// one, the later call replaces the earlier and the query runs 200 ms after the last
		// request.
		MyUtil.removeMessage(mHandler, WHAT_ON_QUERY);
		MyUtil.sendMessage(mHandler, WHAT_ON_QUERY, 200);
	};

	/**
	 * Registration and dirty-marking share the lock used by querySetting, and marking the new key
	 * dirty makes the scheduled query read its current value.
	 */
	private void addObserver(String key){
		synchronized (SettingObserver.this) {
			if(!mObservers.containsKey(key)){
				ContentObserver observer = new MyObserver(mUIHandler,key);
				boolean isGlobalSetting = false;
				for (int i = 0;i < GLOBAL_SETTING.length; i++) {
					if (GLOBAL_SETTING[i].equals(key)) {
						isGlobalSetting = true;
						break;
					}
				}
				if (isGlobalSetting) {
					mSysContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(key), false, observer);
				} else {
					mSysContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(key), false, observer);
				}
				
				mObservers.put(key, observer);
				addDirty(key);
			}
		}
	}

	private void stopMonitor(){
		synchronized (SettingObserver.this) {
			Set<String> observerKeys = mObservers.keySet();
			if(null != observerKeys){
				Iterator<String> keyItr = observerKeys.iterator();
				ContentResolver contentResolver = mSysContext.getContentResolver();
				if(null != contentResolver){
					while(keyItr.hasNext()){
						String key = keyItr.next();
						if(null != key){
							ContentObserver observer = mObservers.get(key);
							if(null != observer) contentResolver.unregisterContentObserver(observer);
						}
					}
				}
			}
			// Clearing the map lets a later startMonitorDB register every key again instead of
			// skipping them as already present.
			mObservers.clear();
		}
	};

	public String getMessage() {
		return mMessage;
	}
	
	/**
	 * The Global emergency_lock setting reads as null when it is unset, so any stored text counts
	 * as emergency mode.
	 */
	public boolean inEmergencyMode() {
		return mMessage != null;
	}
	
	public boolean isEnableEasyAccess() {
		return mIsEnableEasyAccess;
	}
	
	public boolean isEnableQuickCall() {
		return mIsEnableQuickCall;
	}
	
	public boolean isPowerSaving() { return mIsPowerSaving; }
	
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WHAT_ON_QUERY:
				querySetting();
				break;
			}
		}
		
	}
	private class MyObserver extends ContentObserver{
		private String mKey = null;
		public MyObserver(Handler handler,String key) {
			super(handler);
			mKey = key;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			MyLog.i(LOG_PREFIX,"onChange");

			// Only this observer's key is marked, so the next query rereads just the settings that
			// changed.
			addDirty(mKey);
			MyUtil.removeMessage(mHandler, WHAT_ON_QUERY);
			MyUtil.sendMessage(mHandler, WHAT_ON_QUERY, 200);
		}
	}

	private void querySetting(){
		List<String> dirtyList = null;
		synchronized (SettingObserver.this) {
			// Swapping the list out under the lock lets observers start a fresh list while this
			// loop reads the old one; removing the message drops a query queued for keys already
			// taken here.
			dirtyList = mDirtyList;
			mDirtyList = null;
			MyUtil.removeMessage(mHandler, WHAT_ON_QUERY);
		}
		if(null != dirtyList){
			try {
				for (String key : dirtyList) {
					if(EMERGENCY_LOCK_TEXT.equals(key)){
						mMessage = Settings.Global.getString(mSysContext.getContentResolver(), EMERGENCY_LOCK_TEXT);
						MyLog.si(LOG_PREFIX,"querySetting Message:" + mMessage);
						sendAction(0);
					}

					else if(HTC_EASY_ACCESS_ACTION.equals(key)){
						// Only the value 1 means enabled; when the setting is absent the cached
						// device default from readEasyAccessDefaultValue is used instead.
						mIsEnableEasyAccess = (Settings.Global.getInt(mSysContext.getContentResolver(), HTC_EASY_ACCESS_ACTION, readEasyAccessDefaultValue()) == 1);
					}
					
					else if(HTC_QUICK_CALL_ACTION.equals(key)){
						mIsEnableQuickCall = (Settings.Global.getInt(mSysContext.getContentResolver(), HTC_QUICK_CALL_ACTION, readQuickCallDefaultValue()) == 1);
						MyLog.i(LOG_PREFIX, "mIsEnableQuickCall:" + mIsEnableQuickCall);
						sendAction(0);
					}

					else if(HTC_POWER_SAVING.equals(key)){
						// The previous state is kept so listeners hear only of a real transition,
						// for example 0 to 1, not a rewrite of the same value.
						boolean wasPowerSaving = mIsPowerSaving;
						mIsPowerSaving = (Settings.Global.getInt(mSysContext.getContentResolver(), HTC_POWER_SAVING, 0) == 1);
						MyLog.i(LOG_PREFIX, "HTC_POWER_SAVING:" + mIsPowerSaving);
						if(wasPowerSaving != mIsPowerSaving) sendAction(0);
					}

					else{
						MyLog.w(LOG_PREFIX,"querySetting unknown:" + key);
					}
				}
			} catch (Exception e) {
				// An exception ends this batch, and the keys after the failing one are not marked
				// dirty again.
				MyLog.w(LOG_PREFIX,"querySetting e:" + e);
			}
		}
	}
	private void addDirty(String key){
		if(null != key){
			synchronized (SettingObserver.this) {
				if (mDirtyList == null) {
					mDirtyList = new ArrayList<String>();
				}
				// A key changed several times before the query is stored once and read once.
				if(!mDirtyList.contains(key)) mDirtyList.add(key);
			}
		}
	}
	/**
	 * -1 means not yet read; after the first call each field caches 1 or 0 from MyProjectSettings.
	 */
	private int mIsDefaultEasyAccessOn = -1;
	private int mQuickCallDefaultValue = -1;
	private int readQuickCallDefaultValue(){
		if (mQuickCallDefaultValue == -1) {
			if (MyProjectSettings.readHtcQuickCallDefaultValue()) {
				mQuickCallDefaultValue = 1;
			} else {
				mQuickCallDefaultValue = 0;
			}
		}
		MyLog.i(LOG_PREFIX, "mQuickCallDefaultValue = " + mQuickCallDefaultValue);
		return mQuickCallDefaultValue;
	}
	private int readEasyAccessDefaultValue() {
		if (mIsDefaultEasyAccessOn == -1) {

			if (MyProjectSettings.readEasyAccessDefaultValue()) {
				mIsDefaultEasyAccessOn = 1;
			} else {
				mIsDefaultEasyAccessOn = 0;
			}
		}
		MyLog.i(LOG_PREFIX, "mIsDefaultEasyAccessOn = " + mIsDefaultEasyAccessOn);
		return mIsDefaultEasyAccessOn;
	}
	@Override
	public void onScreenRestart() {
		super.onScreenRestart();
	}
	@Override
	public void onScreenPause() {
		super.onScreenPause();
	}
	public boolean isSlot1Enable() {
		return mIsSlot1Enable;
	}
	public boolean isSlot2Enable() {
		return mIsSlot2Enable;
	}
}
