/*
 * Builds a Handler through a static wrapper factory found by reflection, taking a Looper, a
 * callback and an async flag. On any failure it logs and returns null, so callers must handle a
 * null Handler.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class HandlerReflection {
    private static final String TAG = "HandlerRef";
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.HandlerWrapper";
    public static final Handler getHandler(Looper looper, Handler.Callback callback, boolean async) {
        Handler handler = null;
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method m = clazz.getMethod("getHandler", Looper.class, Handler.Callback.class, boolean.class);
            handler = (Handler)m.invoke(null, looper, callback, async);
        } catch (Exception e) {
            MyLog.e(TAG, "getHandler Exception:", e);
        }
        return handler;
    }

}
