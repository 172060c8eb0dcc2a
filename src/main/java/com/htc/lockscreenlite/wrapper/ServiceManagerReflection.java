/*
 * Looks up system service binders by name through a static wrapper class that is resolved on every
 * call. Both methods return null on any failure and log it at error level. A null result can
 * therefore mean either that no binder was returned or that reflection failed.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.IBinder;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class ServiceManagerReflection {

    private static final String TAG = "ServiceManagerReflection";

    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.ServiceManagerWrapper";

    /**
     * Reflects checkService(String) on the wrapper; the String.class argument must match the
     * declared parameter exactly or getMethod throws and null is returned.
     */
    public static IBinder checkService(String name){
        IBinder binder = null;
        try {
            Class<?> c = Class.forName(mCLASS);
            if(c != null){
                Method m = c.getMethod("checkService", String.class);
                if (m != null){
                    binder = (IBinder)m.invoke(null, name);
                }else{
                    MyLog.e(TAG, "checkService function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "checkService function Exception: ", e);
        }
        return binder;
    }

    /**
     * Follows the same lookup path as checkService, differing only in the wrapper method it
     * invokes.
     */
    public static IBinder getService(String name){
        IBinder binder = null;
        try {
            Class<?> c = Class.forName(mCLASS);
            if(c != null){
                Method m = c.getMethod("getService", String.class);
                if (m != null){
                    binder = (IBinder)m.invoke(null, name);
                }else{
                    MyLog.e(TAG, "getService function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getService function Exception: ", e);
        }
        return binder;
    }
}
