/*
 * Forwards a key event to the static dispatchKeyFromIme(View, KeyEvent) of a wrapper class found
 * by name. The class and method are looked up on every call, and any exception is logged at error
 * level rather than thrown, so a failed dispatch is silent to the caller.
 */
package com.htc.lockscreenlite.wrapper;

import android.view.KeyEvent;
import android.view.View;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class ViewRootImplReflection {
    private static final String TAG = "ViewRootImplReflection";

    private static final String mCLASS_NAME = "com.htc.lockscreen.framework.wrapper.ViewRootImplWrapper";

    public static void dispatchKeyFromIme(View view, KeyEvent key) {
        String METHOD = "dispatchKeyFromIme";
        try {
            Class clazz = Class.forName(mCLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod(METHOD, View.class, KeyEvent.class);
                if (m != null) {
                    m.invoke(null, view, key);
                } else {
                    MyLog.w(TAG, "function not found:" + METHOD);
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "function Exception:" + METHOD + ", ", e);
        }
    }
}
