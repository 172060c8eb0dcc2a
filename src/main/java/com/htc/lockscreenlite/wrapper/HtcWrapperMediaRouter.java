/*
 * Reads two integer constants of android.media.MediaRouter by reflection when this class is
 * initialized, and exposes them as static finals. The static block comes after the other static
 * fields in the text, so the name array and field map already exist when it calls
 * getMediaRouterValue. A constant that cannot be read stays -1.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class HtcWrapperMediaRouter {
	public static final String MEDIA_ROUTER_CLASS = "android.media.MediaRouter";

	public static final int ROUTE_TYPE_REMOTE_DISPLAY;
	public static final int CALLBACK_FLAG_PASSIVE_DISCOVERY;

	private static String LOG_PREFIX = "MediaRouter";

	private static HashMap<String, Field> sMediaRouterFieldMap = new HashMap();

	private static String[] MEDIA_ROUTER_FIELD_NAME = {
		"ROUTE_TYPE_REMOTE_DISPLAY", "CALLBACK_FLAG_PASSIVE_DISCOVERY"
	};

	private static Object mMediaRouter;

	private static void loadClass() {
		try {
			// mMediaRouter holds the loaded Class object; it stays null if loading throws, so the
			// next lookup tries again.
			mMediaRouter = IccCardConstants.class.getClassLoader().loadClass(MEDIA_ROUTER_CLASS);
			if (mMediaRouter != null) {
				for (int i = 0; i < MEDIA_ROUTER_FIELD_NAME.length; ++i) {
					// getField throws instead of returning null, so a missing name ends the loop
					// through the catch, and the names after it stay out of the map.
					java.lang.reflect.Field field = ((Class) mMediaRouter).getField(MEDIA_ROUTER_FIELD_NAME[i]);
					if (field != null)
						sMediaRouterFieldMap.put(MEDIA_ROUTER_FIELD_NAME[i], field);
					else
						MyLog.e(LOG_PREFIX, "loadClass field can't find:" + MEDIA_ROUTER_FIELD_NAME[i]);
				}

			} else {
				MyLog.e(LOG_PREFIX, "loadClass class can't find:" + MEDIA_ROUTER_CLASS);
			}
		} catch (Exception e) {
			MyLog.e(LOG_PREFIX, "loadClass fail", e);
		}
	}

	private static int getMediaRouterValue(String fieldName) {
		if (mMediaRouter == null) {
			loadClass();
		}

		int value = -1;
		try {
			java.lang.reflect.Field field = sMediaRouterFieldMap.get(fieldName);
			// The argument to get is ignored for a static field; a name absent from the map gives
			// a null Field, and the exception this raises is caught, leaving -1.
			value = (Integer) field.get(value);
		} catch (Exception e) {
			MyLog.e(LOG_PREFIX, "doesn't have this field:" + fieldName, e);
		}
		return value;
	}

	static {
		ROUTE_TYPE_REMOTE_DISPLAY = getMediaRouterValue("ROUTE_TYPE_REMOTE_DISPLAY");
		CALLBACK_FLAG_PASSIVE_DISCOVERY = getMediaRouterValue("CALLBACK_FLAG_PASSIVE_DISCOVERY");
	}
}
