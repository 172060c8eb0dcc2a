/*
 * Works out a lock screen mode from dock and automotive broadcasts, quick-boot power-off and which
 * app is the default home activity, and reports it to one listener. Broadcast flags are updated in
 * the receiver, which then posts WHAT_UI_MODE_CHANGED to mUIHandler. That handler calls
 * reportMode, which computes getMode and isLandscape for the listener. refreshMode re-checks the
 * home app on the background handler and posts the same UI message only when that check changed
 * something. mInKid and mInPrism are written on the background looper and read from the UI
 * handler. startMonitor must run before refreshMode, because it creates mBgHandler.
 */
package com.htc.lockscreenlite.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;

public class LSModeMonitor {

	/**
	 * MODE_SIZE is the count of the four modes above it.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_TEST = 1;
	public static final int MODE_NOLOCK = 2;
	public static final int MODE_KID = 3;
	public static final int MODE_SIZE = 4;

	public static final int UI_MODE_TYPE_KID = 14;

	private static final String LOG_PREFIX = "LSModeMonitor";

	private static final String ACTION_QUICK_BOOT_POWER_OFF = "com.htc.intent.action.QUICKBOOT_POWEROFF";

	public static final String ACTION_DOCK = "com.htc.dockmode.DESK_DOCK_EVENT";
	public static final String EXTRA_DOCK = "event_type";
	public static final String ACTION_AUTOMOTIVE = "com.htc.AutoMotive.Service.ModeChange";
	public static final String EXTRA_AUTOMOTIVE = "AutoMotive_Current_Mode";

	public static final String ACTION_TEST = "lockscreen_test_dock";

	public static interface LSModeListener {

		public void onModeChanged(int mode, boolean landscape);
	}

	private static final int WHAT_UI_MODE_CHANGED = 10001;
	private static final int WHAT_ON_BG_CHECK_KIDMODE_ACTIVE = 2000;

	/**
	 * mContext is stored even when the listener is null. The home-app check runs synchronously on
	 * the calling thread on every call. Registration happens only once: while mReceiver is set, a
	 * later call returns before mListener is replaced, so the first listener stays.
	 */
	public void startMonitor(Context context, LSModeListener listener) {
		mContext = context;
		if (listener == null)
			return;
		if (mContext == null)
			return;

		mBgHandler = new BGHandler(LSState.getInstance().getNonUILooper());
		checkCurrentHomeApp();

		if (mReceiver != null)
			return;

		mListener = listener;
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		if (filter != null) {

			filter.addAction(ACTION_DOCK);
			filter.addAction(ACTION_AUTOMOTIVE);
			filter.addAction(ACTION_QUICK_BOOT_POWER_OFF);

			// Only broadcasters holding that permission reach the receiver. The null scheduler
			// means onReceive runs on the main thread.
			mContext.registerReceiver(mReceiver, filter, "com.htc.sense.permission.APP_HSP", null);
		}

		// Removing before sending collapses pending reports into one. This send delivers the
		// initial mode to the new listener.
		MyUtil.removeMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
		MyUtil.sendMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
	}

	/**
	 * mBgHandler survives this call. A later refreshMode still runs the check, but reportMode
	 * finds no listener.
	 */
	public void stopMonitor() {
		if (mReceiver == null || mContext == null)
			return;
		mContext.unregisterReceiver(mReceiver);
		mReceiver = null;
		mListener = null;
	}

	public void refreshMode() {
		MyUtil.removeMessage(mBgHandler, WHAT_ON_BG_CHECK_KIDMODE_ACTIVE);
		MyUtil.sendMessage(mBgHandler, WHAT_ON_BG_CHECK_KIDMODE_ACTIVE);
	}

	/**
	 * Both flags are cleared unless the resolved home package is one of the two named. No
	 * resolvable home activity leaves both false.
	 */
	private void checkCurrentHomeApp() {
		if (mContext == null)
			return;

		PackageManager pm = mContext.getPackageManager();
		if (pm == null)
			return;

		boolean inKid = false;
		boolean inPrism = false;

		ResolveInfo info = pm.resolveActivity(buildHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		if (info != null && info.activityInfo != null && info.activityInfo.applicationInfo != null) {
			CharSequence appPackageName = info.activityInfo.applicationInfo.packageName;
			MyLog.i(LOG_PREFIX, "checkCurrentHomeApp appPackageName:" + appPackageName);
			if ("com.zoodles.kidmode".equals(appPackageName)) {
				inKid = true;
			} else if ("com.htc.launcher".equals(appPackageName)) {
				inPrism = true;
			}
		}
		mInKid = inKid;
		mInPrism = inPrism;
	}

	private Intent buildHomeIntent() {
		Intent intent = new Intent();
		if (intent != null) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		return intent;
	}

	/**
	 * The first match wins, in the order kid, then dock or automotive, then test. Kid mode while
	 * docked therefore gives MODE_KID.
	 */
	public int getMode() {
		int mode = MODE_NORMAL;
		if (mInKid) {
			mode = MODE_KID;
		} else if (mInDock || mInAutoMotive) {
			mode = MODE_NOLOCK;
		} else if (mInTest) {
			mode = MODE_TEST;
		}
		return mode;
	}

	/**
	 * Landscape is tied only to automotive mode, whatever getMode returns.
	 */
	public boolean isLandscape() {
		return mInAutoMotive;
	}

	private void reportMode() {
		// Copied to a local so a stopMonitor clearing mListener between the null check and the
		// call cannot cause a null dereference.
		LSModeListener listener = mListener;
		if (listener == null)
			return;

		final int mode = getMode();
		final boolean landscape = isLandscape();
		listener.onModeChanged(mode, landscape);
	}

	public boolean isInPrism() {
		return mInPrism;
	}

	// ======================================================================
	// member variables
	// ======================================================================

	private Context mContext;
	/**
	 * Created with no Looper, so it binds to the looper of the thread that constructs this
	 * monitor.
	 */
	private Handler mUIHandler = new MyUIHandler();
	private BroadcastReceiver mReceiver;

	private LSModeListener mListener;

	private Handler mBgHandler;

	private boolean mInKid = false;
	/**
	 * Starts true and stays so until the first home-app check overwrites it.
	 */
	private boolean mInPrism = true;
	private boolean mInDock = false;
	private boolean mInAutoMotive = false;
	private boolean mInTest = false;

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// equals below is called on the constants, so a null action from getAction matches
			// nothing. Such an intent still logs and triggers a report.
			String action = "";
			if (intent != null) {
				action = intent.getAction();
			}
			int type = -1;
			if (ACTION_DOCK.equals(action)) {
				// An extra value of 0 sets the flag. An absent extra defaults to 1 and clears it,
				// and the automotive branch below follows the same rule.
				type = intent.getIntExtra(EXTRA_DOCK, 1);
				mInDock = (type == 0);
			} else if (ACTION_AUTOMOTIVE.equals(action)) {
				type = intent.getIntExtra(EXTRA_AUTOMOTIVE, 1);
				mInAutoMotive = (type == 0);
			} else if (ACTION_QUICK_BOOT_POWER_OFF.equals(action)) {
				// A quick-boot power-off clears dock and automotive state, because no undock or
				// mode-change broadcast may follow.
				mInDock = mInAutoMotive = false;
			}
			MyLog.i(LOG_PREFIX, "action:"+action+" type:"+type);

			MyUtil.removeMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
			MyUtil.sendMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
		}
	}

	// ////////////////////////////////
	// handlers
	// ////////////////////////////////

	private class MyUIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (msg == null)
				return;
			final int what = msg.what;

			switch (what) {

			case WHAT_UI_MODE_CHANGED:
				reportMode();
				break;

			default:
				break;
			}
		}

	}

	private class BGHandler extends Handler {

		public BGHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg == null)
				return;
			final int what = msg.what;

			switch (what) {

			case WHAT_ON_BG_CHECK_KIDMODE_ACTIVE:
				// The previous values are kept so the listener is told only when the home-app
				// check changed kid or prism state.
				boolean lastInKid = mInKid;
				boolean lastInPrism = mInPrism;
				checkCurrentHomeApp();
				MyLog.i(LOG_PREFIX, "refreshMode inKid:" + mInKid + " inPrism:" + mInPrism);
				if (mInKid != lastInKid || mInPrism != lastInPrism) {
					MyUtil.removeMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
					MyUtil.sendMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
				}
				break;

			default:
				break;
			}
		}

	}
}
