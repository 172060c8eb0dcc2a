/*
 * Mirrors two launcher panel flags, read from a content provider, into fields that other code can
 * query. Each screen restart schedules a query on a background handler after 200 ms and drops any
 * query still pending. The background thread reads the first row and posts both values to a second
 * handler, which stores them and calls sendAction(0). onStartCtrl must run first, because it sets
 * the context and creates the background handler.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyUtil;

public class PrismStateObserver extends BaseCtrl {

	private final static String TAG = "PrismStateObserver";

	private boolean mBlinkFeedEnable = false;
	private boolean mWidgetHomeEnable = false;

	private static final int WHAT_ON_QUERYSTATE = 0x2711;
	private static final int WHAT_UI_UPDATESTATE = 0x4E21;

	private static final String AUTORITIES_Masthead = "com.htc.launcher.masthead_state";
	private static String PARAMETER_NOTIFY = "notify";
	private static final String TABLE = "panelstatus";
	private static final Uri LAUNCHER_DB_MASTHEAD_URI = Uri
			.parse("content://" + AUTORITIES_Masthead + "/" + TABLE + "?"
					+ PARAMETER_NOTIFY + "=false");

	private Context mSysContext;
	private Handler mBGHandler;
	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * constructs this object.
	 */
	private Handler mUIHandler = new UIHandler();

	@Override
	public void onStartCtrl() {
		mSysContext = LSState.getInstance().getSystemUIContext();
		mBGHandler = new BGHandler(LSState.getInstance().getNonUILooper());
	}

	@Override
	public void onStopCtrl() {
	}

	@Override
	public void onScreenRestart() {
		super.onScreenRestart();
		updatePrismState();
	}

	private void updatePrismState() {
		// Removing first merges several restarts within 200 ms into a single query.
		MyUtil.removeMessage(mBGHandler, WHAT_ON_QUERYSTATE);
		MyUtil.sendMessage(mBGHandler, WHAT_ON_QUERYSTATE, 200);
	}

	/**
	 * once panel state update need relayout shortcut status if needed. avoid
	 * access database in UI thread
	 */
	private void handlePrismStateUpdated() {
		MyLog.d(TAG, "handlePrismStateUpdated");
		if (mSysContext == null) {
			MyLog.e(TAG, "mSysContext == null");
			return;
		}

		final ContentProviderClient client = mSysContext
				.getContentResolver().acquireUnstableContentProviderClient(
						LAUNCHER_DB_MASTHEAD_URI);

		Cursor c = null;

		try {
			c = client.query(LAUNCHER_DB_MASTHEAD_URI, null, null, null, null);

			// Only the first row is read; a null or empty cursor leaves both flags unchanged.
			if (c != null && c.moveToNext()) {

				// getColumnIndex returns -1 for a missing column, which makes getInt throw; the
				// catch below logs this and the flags keep their old values.
				final int blinkFeed = c.getInt(c.getColumnIndex("blinkFeed"));
				final int widgetPanel = c.getInt(c
						.getColumnIndex("widgetPanel"));

				// Any older update not yet handled is dropped, so the handler applies only the
				// newest values.
				MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATESTATE);
				final Message msg = Message.obtain();
				msg.what = WHAT_UI_UPDATESTATE;
				msg.arg1 = blinkFeed;
				msg.arg2 = widgetPanel;
				MyUtil.sendMessage(mUIHandler, msg);

				MyLog.d(TAG, "blinkFeed = " + blinkFeed + " , widgetPanel = "
						+ widgetPanel);
			}

		} catch (Exception e) {
			MyLog.w(TAG, "Exception at ", e);
		} finally {
			// The cursor and the client are released even when the query throws.
			if (c != null) {
				c.close();
			}

			if (client != null) {
				client.release();
			}
		}
	}

	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case WHAT_UI_UPDATESTATE:

					// Any nonzero column value counts as enabled.
					mBlinkFeedEnable = (msg.arg1 != 0);
					mWidgetHomeEnable = (msg.arg2 != 0);

					sendAction(0);
					break;
				default:
					break;
				}
			}
		}
	}

	private class BGHandler extends Handler {

		public BGHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case WHAT_ON_QUERYSTATE:
					handlePrismStateUpdated();
					break;
				default:
					break;
				}
			}
		}
	}

	public boolean isBlinkFeedEnable() {
		return mBlinkFeedEnable;
	}

	public boolean isWidgetHomeEnable() {
		return mWidgetHomeEnable;
	}

}
