/*
 * Keeps lock-screen shortcut data refreshed and decides whether shortcuts should show. Once a
 * system UI context exists, onStartCtrl registers a permission-restricted broadcast receiver for
 * launcher bar, shortcut visibility and external-app availability changes, and each of these
 * queues an update. Updates are posted with a 300 ms delay to a handler on a non-UI looper, which
 * refreshes the SettingDB cache and sends ACTION_SHORTCUT_UPDATE. isShortcutVisible combines
 * LSState conditions with the stored user setting. A shortcut passed to setDelayShortuctApp is
 * launched at the next onScreenPause and then cleared.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel;
import com.htc.lockscreenlite.setting.SettingDB;
import com.htc.lockscreenlite.ui.footer.ShortcutSphere;
import com.htc.lockscreenlite.util.MyUtil;

public class ShortcutCtrl extends BaseCtrl {
	
	private static final String						LOG_PREFIX = "ShortcutCtrl";
	public static final int 						ACTION_SHORTCUT_UPDATE = 1;
	public static final String					ACTION_LAUNCHER_BAR_CHANGED = "com.htc.launcher.intent.LAUNCHER_BAR_CHANGED";
	private static final int						WHAT_ON_UPDATE_SHORTCUTS = 10001;

	private Handler							mBGHandler;
	private boolean 						mStarted = false;
	private BroadcastReceiver				mReceiver;
	Context								mSysContext;
	private ShortcutSphere 				    mDelayShortcut = null;
	
	@Override
	public void onStartCtrl() {
		
		Context sysContext = LSState.getInstance().getSystemUIContext();
		// Without a context nothing starts and mStarted stays false, so updateShortcuts ignores
		// later calls.
		if(null == sysContext) MyLog.w(LOG_PREFIX,"startCtrl - Context is NULL.");
		else {
			mStarted = true;
			mSysContext = sysContext;

			mBGHandler = new BGHandler(LSState.getInstance().getNonUILooper());
			// The null check avoids registering a second receiver when start runs again without a
			// stop in between.
			if(null == mReceiver) {
				mReceiver = new MyReceiver();
				final IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_LAUNCHER_BAR_CHANGED);
				filter.addAction("com.htc.idlescreen.shortcut.visibility.changed");
				filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
				filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
				// The permission argument only accepts broadcasts from senders that hold that
				// permission.
				mSysContext.registerReceiver(mReceiver,filter,"com.htc.sense.permission.APP_HSP",null);
			}
			updateShortcuts(true);
		}
	}
	
	@Override
	public void onStopCtrl() {
		mStarted = false;
		// The receiver is dropped after unregistering so the next onStartCtrl registers a new one.
		if(null != mReceiver && null != mSysContext) { mSysContext.unregisterReceiver(mReceiver); mReceiver = null; }
	}

	@Override
	public void onScreenPause() {
		super.onScreenPause();
		// The pending shortcut is launched once at pause and cleared, so a later pause does not
		// launch it again.
		if (mDelayShortcut != null) {
			mDelayShortcut.startActivity(0);
			mDelayShortcut = null;
		}
	}
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(null == intent) return;
			final String action = intent.getAction(); if(TextUtils.isEmpty(action)) return;
			MyLog.i(LOG_PREFIX,"onReceive: " + action);
			if(ACTION_LAUNCHER_BAR_CHANGED.equals(action) || "com.htc.idlescreen.shortcut.visibility.changed".equals(action) ||
					Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action) ||
					Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
				MyLog.d(LOG_PREFIX,"onReceive bar change message");
				updateShortcuts(true);
			}
		}
	}

	public void updateShortcuts(boolean forceupdate) {
		// Before start or after stop no message is posted, which also avoids using mBGHandler
		// before it exists.
		if(mStarted) {
			Message msg = Message.obtain();
			msg.what = WHAT_ON_UPDATE_SHORTCUTS;
			msg.arg1 = forceupdate ? 1 : 0;
			MyUtil.sendMessage(mBGHandler, msg, 300);
		}
	}
	public boolean isShortcutVisible() {
		boolean isVisible = true;
		LSState ls = LSState.getInstance();
		if (ls != null) {
			boolean isPowerSaving = ls.isPowerSaving();
			boolean isKidMode = ls.isKidMode();
			boolean isoobedone = ls.isOOBEDone();
			boolean isUrgent = ls.getCurrentSecurityMode() == KeyguardSecurityModel.SecurityMode.NetworkLockStuck;
			boolean isdevicelock = ls.isDevicelock();
			boolean inEmergencyMode = ls.isEmergencyMode();
			
			// The user's shortcut visibility setting, as SettingService saved it.
			boolean isSettingVisible = SettingDB.getInstance().isShortcutVisible();
			// Every condition must hold: power saving alone, for example, hides shortcuts even
			// when the user setting allows them; without an LSState instance the result stays
			// true.
			isVisible = !isKidMode && isoobedone && !isdevicelock && !inEmergencyMode && 
					!isUrgent && !isPowerSaving && isSettingVisible;
			MyLog.i(LOG_PREFIX, "isShortcutVisible: " + isVisible + " isoobedone: " + isoobedone + " isdevicelock: "+isdevicelock+" inEmergencyMode: "+inEmergencyMode+" isPowerSaving:"+isPowerSaving);
		}
		return isVisible;
	}
	
	private class BGHandler extends Handler {
		public BGHandler(Looper looper) { super(looper); }
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case WHAT_ON_UPDATE_SHORTCUTS:
					final boolean update = msg.arg1 == 1;
					// A forced update removes other queued update messages, so several broadcasts
					// within the 300 ms window lead to one cache refresh.
					if(update) MyUtil.removeMessage(mBGHandler, WHAT_ON_UPDATE_SHORTCUTS);
					SettingDB.getInstance().updateDBCache(mSysContext, update);
					sendAction(ACTION_SHORTCUT_UPDATE);
				break;
			}
		}
	}
	
	public void setDelayShortuctApp(ShortcutSphere shortcut) {
		MyLog.i(LOG_PREFIX, "setDelayShortuctApp:"+shortcut);
		mDelayShortcut = shortcut;
	}
}
