/*
 * Reaches per-user Context operations through static methods of a wrapper class found by name,
 * passing the caller's Context as the first argument. STATUS_BAR_SERVICE is read from the same
 * class once, when this class initializes. Every method resolves the class and method on each
 * call, logs any exception and returns a neutral value instead of throwing.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.UserHandle;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class ContextReflection {
    private static final String TAG = "ContextReflection";
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.ContextWrapper";

    /**
     * Computed during static initialization via ReflectionUtils, so its value is fixed for the
     * life of the class.
     */
    public static final String STATUS_BAR_SERVICE = ReflectionUtils.getStringField(
            CLASS_NAME, "STATUS_BAR_SERVICE");

    public static void registerReceiverAsUser(Context context, BroadcastReceiver receiver,
                                              UserHandle target, IntentFilter intentFilter,
                                              String permission, Handler handler) {
        final String METHOD = "registerReceiverAsUser";
        try {
            Class<?> c = Class.forName(CLASS_NAME);
            if (c != null) {
                // The parameter types must match the wrapper's signature exactly and in this
                // order; otherwise getMethod throws NoSuchMethodException, which the catch logs,
                // and registration does not happen.
                Method m = c
                        .getMethod(METHOD,
                                Context.class, BroadcastReceiver.class, UserHandle.class,
                                IntentFilter.class, String.class, Handler.class);
                if(m!= null) {
                    m.invoke(null, context, receiver,target, intentFilter,permission,handler);
                } else {
                    MyLog.e(TAG,"registerReceiverAsUser not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG,"registerReceiverAsUser Exception: ", e);
        }
    }

    public static Context createPackageContextAsUser(Context context,String packageName, int flags, int userId) {
        final String METHOD = "createPackageContextAsUser";
    // Stays null if the class or method is missing or the call throws, so callers must check for
    // null before use.
    Context packageContext = null;
        try {
            Class<?> c = Class.forName(CLASS_NAME);
            if (c != null) {
                Method m = c
                       .getMethod(METHOD,
                                Context.class, String.class, int.class, int.class);
                        if(m!= null) {
                        packageContext = (Context)m.invoke(null, context, packageName, flags, userId);
                } else {
                    MyLog.e(TAG,"createPackageContextAsUser not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG,"createPackageContextAsUser Exception: ", e);
        }
    return packageContext;
    }

    public static boolean bindServiceAsUser(Context context,Intent service, ServiceConnection connection,
                                        int flag,  UserHandle user) {
        final String METHOD = "bindServiceAsUser";
    // False both when binding was refused and when the reflective call failed; a null result fails
    // the Boolean unboxing and also yields false.
    boolean res = false;
    try {
        Class<?> c = Class.forName(CLASS_NAME);
        if(c!=null) {
            Method m = c
                   .getMethod(METHOD,
                            Context.class, Intent.class, ServiceConnection.class, int.class, UserHandle.class);
                    if(m!= null) {
                    res = (Boolean)m.invoke(null,context, service,connection,flag,user);
            } else {
                MyLog.e(TAG,"bindServiceAsUser not found");
            }
        }
    } catch (Exception e) {
        MyLog.e(TAG,"bindServiceAsUser Exception:", e);
    }
    return res;
    }
}
