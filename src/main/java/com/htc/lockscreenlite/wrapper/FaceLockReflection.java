/*
 * Drives a face-unlock service through wrapper classes reached only by reflection.
 * creatFacLockService wraps a service binder in a wrapper object, which is then passed as the
 * receiver to registerCallback, startUi, stopUi and unregisterCallback. FaceLockCallBackReflection
 * builds a dynamic proxy for the wrapper's callback interface, routes each proxied call back to
 * its own hook methods, and hands the wrapper-side callback object to the service. Each helper
 * logs and swallows failures, returning null or an empty string where a value is expected.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.IBinder;
import android.os.RemoteException;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class FaceLockReflection {
    private static String TAG = FaceLockReflection.class.getName();
    private static final String CLASS_NAME_FACELOCK_WRAPPER = "com.htc.lockscreen.framework.wrapper.FaceLockWrapper";
    private static final String CLASS_NAME_FACELOCK_CALLBACK_WRAPPER = "com.htc.lockscreen.framework.wrapper.IFaceLockCallbackWrapper";
    private static final String CLASS_NAME_FACELOCK_CALLBACK_IF = "com.htc.lockscreen.framework.wrapper.IFaceLockCallbackWrapper$HtcIFaceLockCallbackInvokeHandler";
    public static Object creatFacLockService(IBinder iservice) {
        // Stays null when the wrapper class, its IBinder constructor or the construction fails.
        // The other service helpers then invoke on a null receiver, which for these instance
        // methods throws and is only logged.
        Object serviceWrapper = null;
        try {
            Class<?> c = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (c != null) {
                Constructor<?> construct = c.getConstructor(IBinder.class);
                if (construct != null) {
                    serviceWrapper = construct.newInstance(iservice);
                } else {
                    MyLog.e(TAG, "creatFacLockService construct not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "creatFacLockService Exceptopn: ", e);
        }
        return serviceWrapper;

    }

    /**
     * Bridges the wrapper's callback interface to plain Java methods: the proxy forwards every
     * interface call to invoke here, which dispatches by method name to the hooks below. The hooks
     * have empty bodies, so a subclass has to override them to react to face-unlock events.
     */
    public static class FaceLockCallBackReflection implements InvocationHandler {
        final String WRAPPERMETHOD_UNLOCK = "unlock";
        final String WRAPPERMETHOD_CANCEL = "cancel";
        final String WRAPPERMETHOD_REPORTFAILEDATTEMPT = "reportFailedAttempt";
        final String WRAPPERMETHOD_POKEWAKELOCK = "pokeWakelock";

        private Object mProxy;
        private Object mInstance;

        public FaceLockCallBackReflection() {
            // The proxy must exist before the wrapper instance, because the wrapper's constructor
            // takes it as the callback; if proxy creation fails, null is passed to that
            // constructor.
            mProxy = createProxy();
            mInstance = createInstance(mProxy);
        }

        public Object createInstance(Object callback) { // callback is the proxy
                                                        // implementing the callback interface
            Object instance = null;
            try {
                Class<?> c = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_WRAPPER);
                Class<?> callbackIf = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_IF);
                if (c != null) {
                    // The constructor is looked up by the callback interface type, which the proxy
                    // implements, so the proxy is accepted as its argument.
                    Constructor<?> construct = c.getConstructor(callbackIf);
                    if (construct != null) {
                        instance = construct.newInstance(callback);
                    } else {
                        MyLog.e(TAG, "getFaceLockService construct not found");
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, "getFaceLockService construct Exceptopn: ", e);
            }
            return instance;
        }

        public Object createProxy() {
            Object proxy = null;
            try {
                Class<?> listenClass = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_IF);
                Class<?>[] classArray = { listenClass };
                // Passing this as the handler routes every call on the proxy, including toString,
                // through invoke below.
                proxy = Proxy.newProxyInstance(listenClass.getClassLoader(), classArray, this);
            } catch (Exception e) {
                MyLog.e(TAG, "createProxy fail", e);
            }
            return proxy;
        }

        public Object getInstance() {
            return mInstance;
        }

        private Object getProxy() {
            return mProxy;
        }

        /**
         * Matching is by name only, so overloads share one branch. Unknown names and every hook
         * call return null, which the proxy hands back as the interface method's result.
         */
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            if (method != null) {
                String methodName = method.getName();
                if (WRAPPERMETHOD_UNLOCK.equals(methodName)) {
                    unlock();
                } else if (WRAPPERMETHOD_CANCEL.equals(methodName)) {
                    cancel();
                } else if (WRAPPERMETHOD_REPORTFAILEDATTEMPT.equals(methodName)) {
                    reportFailedAttempt();
                } else if (WRAPPERMETHOD_POKEWAKELOCK.equals(methodName)) {
                    // The interface passes the duration boxed as the first argument, and it is
                    // unboxed here to an int.
                    pokeWakelock((Integer) args[0]);
                } else if ("toString".equals(methodName)) {
                    // Answers toString directly so that logging the proxy does not fall through to
                    // null.
                    return this.toString();
                }
            }
            return null;
        }

        public void unlock() {
        }

        public void cancel() {
        }

        public void reportFailedAttempt() {
        }

        public void pokeWakelock(int millis) {
        }
    }

    public static void registerCallback(Object service,
            FaceLockCallBackReflection callback) throws RemoteException {
        try {
            Class<?> c = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            Class<?> class_faceLockCallBackWrapper = Class
                    .forName(CLASS_NAME_FACELOCK_CALLBACK_WRAPPER);
            if (c != null) {
                Method m = c
                        .getMethod("registerCallback", class_faceLockCallBackWrapper);
                // Registers the wrapper-side callback object, not this handler; a null callback is
                // logged as a missing function.
                if (m != null && callback != null) {
                    m.invoke(service,callback.getInstance());
                } else {
                    MyLog.e(TAG, "registerCallback function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "registerCallback Exception:", e);
        }
    }

    public static void unregisterCallback(Object service,
            FaceLockCallBackReflection callback) throws RemoteException {
        try {
            Class<?> c = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            Class<?> class_faceLockCallBackWrapper = Class
                    .forName(CLASS_NAME_FACELOCK_CALLBACK_WRAPPER);
            if (c != null) {
                Method m = c
                        .getMethod("unregisterCallback", class_faceLockCallBackWrapper);
                if (m != null && callback != null) {
                    m.invoke(service,callback.getInstance());
                } else {
                    MyLog.e(TAG, "unregisterCallback function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "unregisterCallback function Exception:", e);
        }
    }

    public static void startUi(Object service,IBinder windowToken, int x, int y, int w, int h,
            boolean biometricWeakLivelinessEnabled) throws RemoteException {
        try {
            Class<?> c = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (c != null) {
                Method m = c
                        .getMethod("startUi", IBinder.class, int.class, int.class, int.class, int.class, boolean.class);
                if (m != null) {
                    m.invoke(service, windowToken,x,y,w,h,biometricWeakLivelinessEnabled);
                } else {
                    MyLog.e(TAG, "startUi function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "startUi function Exception:", e);
        }
    }

    public static void stopUi(Object service) throws RemoteException {
        try {
            Class<?> c = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (c != null) {
                // Takes no parameters; the service object is only the receiver.
                Method m = c
                        .getMethod("stopUi");
                if (m != null) {
                    m.invoke(service);
                } else {
                    MyLog.e(TAG, "stopUi function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "stopUi function Exception:", e);
        }
    }

    public static String getName() {
        // Unlike the service calls, getName is invoked statically with a null receiver; the empty
        // string is returned on failure.
        String name = "";
        try {
            Class<?> c = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (c != null) {
                Method m = c
                        .getMethod("getName");
                if (m != null) {
                    name = (String) m.invoke(null);
                } else {
                    MyLog.e(TAG, "getName function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getName function Exception:", e);
        }
        return name;
    }
}
