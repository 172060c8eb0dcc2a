/*
 * Creates an instance of a wrapper class by name through its public no-argument constructor, and
 * forwards media key events to that instance's dispatchMediaKeyEvent by reflection. If the class
 * or constructor cannot be reached, the instance stays null and each dispatch is skipped;
 * exceptions are logged rather than thrown.
 */
package com.htc.lockscreenlite.wrapper;

import android.view.KeyEvent;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class IAudioServiceReflection {
	private static final String TAG = "IAudioSerRef";
	private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.IAudioServiceWrapper";

	private Object mInstance;

	public IAudioServiceReflection() {
		if (mInstance == null) {
			mInstance = getAudioServiceWrapper();
		}
	}

	private Object getAudioServiceWrapper() {
		Object instance = null;
		try {
			Class<?> c = Class.forName(CLASS_NAME);
			Constructor<?> construct = c.getConstructor(null);
			if (construct != null) {
				instance = construct.newInstance((Object[]) null);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "getAudioServiceWrapper Exception: ", e);
		}
		return instance;
	}

	public void dispatchMediaKeyEvent(KeyEvent keyEvent) {
		if (mInstance != null) {
			final String METHOD_NAME = "dispatchMediaKeyEvent";
			Class<?>[] PARAM_CLASS = { android.view.KeyEvent.class };
			try {
				Class<?> c = Class.forName(CLASS_NAME);
				// The class and method are looked up again on every call, with nothing cached.
				Method m = c.getMethod(METHOD_NAME, PARAM_CLASS);
				if (m != null) {
					m.invoke(mInstance, keyEvent);
				}
			} catch (Exception e) {
				MyLog.e(TAG, "dispatchMediaKeyEvent Exception:", e);
			}
		}
	}
}
