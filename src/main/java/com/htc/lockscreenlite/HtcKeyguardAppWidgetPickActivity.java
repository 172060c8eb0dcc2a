/*
 * Picks a lock-screen widget and binds it to a keyguard widget id. onCreate requires an
 * appWidgetId extra, keeps the configure options and opens the widget picker. onActivityResult
 * then finds the chosen provider, allocates an id if the picker gave none, binds it, and either
 * starts the provider's configure activity or feeds itself a create result. The create step
 * appends the id to the list LockUtils keeps and calls finishDelayedAndShowLockScreen, which locks
 * the device and schedules finish() through UIHandler. The failure paths release mAppWidgetId and
 * lock with no widget shown.
 */
package com.htc.lockscreenlite;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.wrapper.AppWidgetReflection;
import com.htc.lockscreenlite.wrapper.IWindowManagerReflection;

import java.lang.reflect.Method;
import java.util.List;

public class HtcKeyguardAppWidgetPickActivity extends Activity {
	private static final String TAG = "HtcKgAppWidgetPickActivity";
	private static final String INTENT_PICK_WIDGET = "com.htc.launcher.action.PICK_WIDGET";
	/**
	 * These request codes tell onActivityResult whether a result came from the picker or from a
	 * provider's configure activity.
	 */
	private static final int REQUEST_PICK_APPWIDGET = 126;
	private static final int REQUEST_CREATE_APPWIDGET = 127;
	private static final String EXTRA_WIDGET_PROVIDER = "widget_provider";
	private static final String EXTRA_WIDGET_CATEGORY = "widget_category";
	/**
	 * Host id passed when allocating keyguard widget ids; it is public so other code can allocate
	 * under the same host.
	 */
	public static final int KEYGUARD_HOST_ID = 0x4b455947;
	
	/**
	 * Message code that UIHandler turns into finish(); DELAY_FINISH_TIME is in milliseconds.
	 */
	private static final int WHAT_UI_SEND_FINISH = 20001;
    private static final int DELAY_FINISH_TIME = 2000;
	
	/**
	 * Passed to bindAppWidgetIdIfAllowed; it is null when the launching intent has no
	 * appWidgetOptions bundle.
	 */
	private Bundle mExtraConfigureOptions;
	/**
	 * Id handed in by the launching intent; it is deleted on the failure paths but kept when the
	 * picker is cancelled.
	 */
	private int mAppWidgetId;
	
	private LockUtils mLockPatternUtils;

	/**
	 * The no-argument Handler constructor binds to the creating thread's Looper, here the main
	 * thread.
	 */
	private Handler mUIHandler = new UIHandler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		MyLog.d(TAG, "onCreate: " + intent + ", intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) : " + intent.hasExtra("appWidgetId"));

		// Without the id extra the activity closes at once and no picker is shown.
		if (null != intent && intent.hasExtra("appWidgetId")) {
			mAppWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		}else{
			finish();
			return;
		}
		// Read only after the id check, because the early return skips this and the LockUtils
		// setup.
		mExtraConfigureOptions =  intent.getBundleExtra("appWidgetOptions");
		mLockPatternUtils = new LockUtils(this);

    	launchWidgetPicker();
	}

	/**
	 * Launches the widget picker.
	 */
	private void launchWidgetPicker() {
		MyLog.d(TAG, "launchWidgetPicker");

		Intent pickIntent = new Intent(INTENT_PICK_WIDGET);
		// The category extra tells the picker which kind of widget is wanted.
		pickIntent.putExtra(EXTRA_WIDGET_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
		// If the picker cannot be started, a toast shows and no result ever arrives, so the
		// activity stays open.
		startActivityForResultSafely(pickIntent, REQUEST_PICK_APPWIDGET);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.d(TAG, "onDestroy()");
	}
	

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.d(TAG, "onActivityResult: " + requestCode + ", resultCode: " + resultCode + ",data: " + data);

		// Results for any other request code are ignored.
		if (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) {
			// A missing intent or extra reads as "no id yet".
			int appWidgetId = data == null ? AppWidgetManager.INVALID_APPWIDGET_ID : data.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (requestCode == REQUEST_PICK_APPWIDGET && resultCode == Activity.RESULT_OK) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				AppWidgetProviderInfo appWidget = null;
                if(data != null){
                	// The picker returns a provider component, which is matched against the
                	// installed providers; no match leaves appWidget null.
                	appWidget = getAppWidgetProviderInfo((ComponentName)data.getParcelableExtra(EXTRA_WIDGET_PROVIDER));
                }
				if (appWidget != null) {
					try {
						// allocate a keyguard widget id first
						if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
							int userId = MyUtil.getUserId();
							// The new id is allocated under the keyguard host for the current user
							// and the keyguard package.
							appWidgetId = AppWidgetReflection.allocateAppWidgetIdForPackage(KEYGUARD_HOST_ID, 
									userId, "com.android.keyguard");
						}
						// Binds the provider to the id with the options taken from the launching
						// intent.
						appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidget.provider, mExtraConfigureOptions);

						if (appWidget.configure != null) {
							// This widget needs to be configured.
							Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
							intent.setComponent(appWidget.configure);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							// The configure activity's result comes back as
							// REQUEST_CREATE_APPWIDGET, and its data carries the id.
							startActivityForResultSafely(intent, REQUEST_CREATE_APPWIDGET);
						} else {
						    Intent newIntent = new Intent();
						    newIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						    // Without a configure step, a direct call runs the create branch, so
						    // both paths finish the same way.
						    onActivityResult(REQUEST_CREATE_APPWIDGET, Activity.RESULT_OK, newIntent);
						}
					} catch (IllegalArgumentException e) {
					  // This is thrown if they're already bound, or otherwise not
					  // allowed to be bound.
					  MyLog.w(TAG, "IllegalArgumentException", e);
					  // As when no provider is found: the id allocated above and the starting id
					  // are released, and the screen locks with no widget to show.
					  int userId = MyUtil.getUserId();
					  // Only an id allocated here is deleted, that is, one the picker did not
					  // supply.
					  if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID
							  && data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) == AppWidgetManager.INVALID_APPWIDGET_ID) {
						  AppWidgetReflection.deleteAppWidgetIdForSystem(appWidgetId, userId);
					  }
					  if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						  AppWidgetReflection.deleteAppWidgetIdForSystem(mAppWidgetId, userId);
					  }
					  finishDelayedAndShowLockScreen(AppWidgetManager.INVALID_APPWIDGET_ID);
					}
				}else{
					if(mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						int userId = MyUtil.getUserId();
						AppWidgetReflection.deleteAppWidgetIdForSystem(mAppWidgetId, userId);
					}
					finishDelayedAndShowLockScreen(AppWidgetManager.INVALID_APPWIDGET_ID);
				}
			} else if (requestCode == REQUEST_CREATE_APPWIDGET && resultCode == Activity.RESULT_OK) {
	    		// The new widget goes at the end of the list: three stored ids give index 3, and a
	    		// null or empty list gives 0.
	    		int[] widgets = mLockPatternUtils.getAppWidgets();
	    		int index = ((widgets == null) || (widgets.length <= 0)) ? 0 : widgets.length;
	
	    		// The id is read again from this result, because on this path it comes from the
	    		// configure activity's data.
	    		appWidgetId = data == null ? AppWidgetManager.INVALID_APPWIDGET_ID
	    				: data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	
				MyLog.d(TAG, "Add widget --> appWidgetId ---> " + appWidgetId + ", index: " + index);
				// Records the id at position index in the widget list that LockUtils keeps.
				mLockPatternUtils.addAppWidget(appWidgetId, index);
				
				finishDelayedAndShowLockScreen(appWidgetId);
			}else if(requestCode == REQUEST_PICK_APPWIDGET && resultCode == Activity.RESULT_CANCELED){
				if (null != mUIHandler) {
	            	mUIHandler.sendEmptyMessage(WHAT_UI_SEND_FINISH);
		        }
			}else{
				// Any other result, such as a cancelled configure step, drops the starting id and
				// locks with no widget.
				if(mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					int userId = MyUtil.getUserId();
					AppWidgetReflection.deleteAppWidgetIdForSystem(mAppWidgetId, userId);
				}
				finishDelayedAndShowLockScreen(AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}
	}
	
	/**
	 * Locks the device and asks keyguard to show the given widget; passing INVALID_APPWIDGET_ID
	 * sends no extras. The window is blacked out before finishing, so nothing shows during the
	 * 2000 ms delay.
	 */
	private void finishDelayedAndShowLockScreen(int appWidgetId) {
		MyLog.d(TAG, "finishDelayedAndShowLockScreen - appWidgetId: " + appWidgetId);

		// The window manager is reached through reflection, and lockNow gets either the extras
		// bundle or null.
		Object oIWindowManager = IWindowManagerReflection.getService();

		Bundle extraData = null;
		if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
    		// ask keyguard to show the selected app-widget
    		extraData = new Bundle();
    		extraData.putInt(LockUtils.KEYGUARD_SHOW_APPWIDGET, appWidgetId);
    	}
		
		IWindowManagerReflection.lockNow(oIWindowManager, extraData);

		// Black background and hidden children keep the window blank until the delayed finish.
		ViewGroup view = (ViewGroup) getWindow().getDecorView().getRootView();
		view.setBackgroundColor(Color.BLACK);
		for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setVisibility(View.INVISIBLE);
        }

		if (null != mUIHandler) {
            mUIHandler.sendEmptyMessageDelayed(WHAT_UI_SEND_FINISH, DELAY_FINISH_TIME);
        }
    }

	/**
	 * Both caught exceptions show the same toast; only a SecurityException is logged, and neither
	 * produces a result.
	 */
	void startActivityForResultSafely(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.lockscreen_start_application_fail,
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.lockscreen_start_application_fail,
					Toast.LENGTH_SHORT).show();
			MyLog.w(TAG, "Settings does not have the permission to launch "
					+ intent, e);
		}
	}

	/**
	 * Linear scan that returns the first installed provider whose component equals cn; a null cn
	 * matches nothing, so null is returned.
	 */
	private AppWidgetProviderInfo getAppWidgetProviderInfo(ComponentName cn) {
		AppWidgetProviderInfo appWidgetProviderInfo = null;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
		for (AppWidgetProviderInfo appWidget : providers) {
			if (appWidget != null && appWidget.provider.equals(cn)) {
				appWidgetProviderInfo = appWidget;
				break;
			}
		}
		return appWidgetProviderInfo;
	} 
	
	/**
	 * Calls ActivityManager.getCurrentUser through reflection; any exception is printed and the
	 * user stays 0.
	 */
	public static int getCurrentUser() {
	    int user = 0;
	    Class<?> clz = ActivityManager.class;
	    if (clz != null) {
	        try {
	            Method m = clz.getMethod("getCurrentUser", new Class[]{});
	            if (m != null) {
	                user = (Integer) m.invoke(null, new Object[]{});
	            } else {
	                MyLog.w(TAG, "getCurrentUser function not found");
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return user;
	}

	/**
	 * Finishes the activity on WHAT_UI_SEND_FINISH and ignores every other message.
	 */
	private class UIHandler extends Handler {
		public UIHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_UI_SEND_FINISH: {
					finish();
					break;
				}
				default:
					break;
			}
		}
	}

}
