/*
 * Launches an activity for a shortcut, either at once or after a delay, and shows a toast when the
 * launch fails. The public startApplication packs its arguments into a map keyed by string
 * constants. With a positive uncloakDelay the map is posted to a handler and unpacked later by the
 * private overload; otherwise it is unpacked right away. onStartCtrl must run first, because it
 * sets the contexts used for launching and for the toast.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.util.ShortcutMetaData;

import java.util.HashMap;
import java.util.Map;

public class StartApplicationCtrl extends BaseCtrl {
	private static final String LOG_PREFIX = "StartAppCtrl";
	public static final String ACTION_NAV_UPDATE = "android.intent.action.UPDATE_NAV_BAR_HEIGHT";
	public static final String EXTRA_NAV_VISIBLE = "visible";
	private static final String LAUNCH_INTENT = "launch_intent";
	private static final String WITH_EXTRA = "with_extra";
	private static final String SHOW_WHEN_LOCK = "show_when_lock";
	private static final String IS_HTC_CAMERA = "is_htc_camera";
    private static final String SHORTCUTMETADATA = "ShortcutMetaData";
	private Context mSysContext;
	private Context mPluginContext;
    public static final int WHAT_UI_LAUNCH_ACTIVITY = 100;
    /**
     * Created with no Looper argument, so the handler binds to the looper of the thread that
     * constructs this controller, and delayed launches run there.
     */
    private MyHandler mHandler = new MyHandler();
	@Override
	public void onStartCtrl() {
		LSState lsstate = LSState.getInstance();
		mSysContext = lsstate != null ? lsstate.getSystemUIContext() : null;
		mPluginContext = lsstate != null ? lsstate.getPluginContext() : null;
	}

	@Override
	public void onStopCtrl() {
		
	}
	
	/**
	 * Both branches return true, so the real launch outcome shows only through the failure toast.
	 */
	public boolean startApplication(final Intent intent, final ShortcutMetaData metaData, final boolean withextra,
	        final boolean showwhenlock, final boolean isHtcCamera, final long uncloakDelay) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(LAUNCH_INTENT, intent);
        params.put(SHORTCUTMETADATA, metaData);
        params.put(WITH_EXTRA, withextra);
        params.put(SHOW_WHEN_LOCK, showwhenlock);
        params.put(IS_HTC_CAMERA, isHtcCamera);
        // A zero or negative delay launches synchronously on the caller's thread.
        if(uncloakDelay > 0) {
            Message msg = new Message();
            msg.what = WHAT_UI_LAUNCH_ACTIVITY;
            msg.obj = params;
            MyUtil.sendMessage(mHandler, msg, uncloakDelay);
        } else {
            startApplication(params);
        }
        return true;
	}
	
	private boolean startApplication(final Map<String, Object> launchinfo) {
	    Intent intent = (Intent) launchinfo.get(LAUNCH_INTENT);
        // These unboxing casts hold because the public startApplication always puts every Boolean
        // key before this overload sees the map.
        boolean withExtra = (Boolean) launchinfo.get(WITH_EXTRA);
        boolean showwhenlock = (Boolean) launchinfo.get(SHOW_WHEN_LOCK);
        boolean isBypassCamera = (Boolean) launchinfo.get(IS_HTC_CAMERA);
        MyLog.i("startApplication intent:" + intent + " withExtra:" + withExtra);
        boolean isStarted = MyUtil.startApplication(mSysContext, intent, withExtra, showwhenlock, isBypassCamera);
        if (!isStarted) {
            MyLog.d(LOG_PREFIX, "Application is not installed");
            // The failure message resource is resolved through mPluginContext, while the launch
            // itself uses mSysContext.
            Toast.makeText(mPluginContext, R.string.lockscreen_start_application_fail, Toast.LENGTH_SHORT).show();
        }
        return isStarted;
	}
	
	private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UI_LAUNCH_ACTIVITY:
                    Map<String, Object> launchinfo = (Map<String, Object>) msg.obj;
                    startApplication(launchinfo);
                    break;
                default:
                    break;
            }
        }
    }
}
