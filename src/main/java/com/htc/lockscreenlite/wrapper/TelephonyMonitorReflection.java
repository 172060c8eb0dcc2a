/*
 * Drives a telephony monitor object, whose class is found only at runtime, entirely through
 * reflection. createTelephonyMonitorReflection builds the instance, and the instance-method
 * helpers take it as obj, look up the named method on the monitor class, invoke it and return its
 * result. Each call repeats the Class.forName and getMethod lookups, and any failure is logged and
 * replaced by a fixed default instead of being thrown. Events flow back through
 * TelephonyMonitorCallBackReflection, whose dynamic proxy implements the callback interface and is
 * wrapped in a callback wrapper object; that wrapper is what registerCallback and removeCallback
 * hand to the monitor.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.Context;
import android.os.RemoteException;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TelephonyMonitorReflection {
    private static final String TAG = "TelephonyMonitorReflection";

    private static final String CLASS_NAME_TELEPHONY_MONITOR =
        "com.htc.lockscreen.telephony.TelephonyMonitor";

    /**
     * The four slot IDs are read by field name from the monitor class through ReflectionUtils,
     * each with 0 as the third argument.
     */
    public static final int SOLT_1_ID = ReflectionUtils.getIntField(
            CLASS_NAME_TELEPHONY_MONITOR, "SOLT_1_ID", 0);

    public static final int SOLT_2_ID = ReflectionUtils.getIntField(
            CLASS_NAME_TELEPHONY_MONITOR, "SOLT_2_ID", 0);

    public static final int SOLT_3_ID = ReflectionUtils.getIntField(
            CLASS_NAME_TELEPHONY_MONITOR, "SOLT_3_ID", 0);

    public static final int SOLT_4_ID = ReflectionUtils.getIntField(
            CLASS_NAME_TELEPHONY_MONITOR, "SOLT_4_ID", 0);

    /**
     * The state codes 100 to 107 are literals here, not read from the monitor class; getSimState
     * returns UNKNOWN (106) when its call fails.
     */
    public static final int PERM_DISABLED = 100;

    public static final int ABSENT = 101;

    public static final int READY = 102;

    public static final int PIN_REQUIRED = 103;

    public static final int PUK_REQUIRED = 104;

    public static final int NETWORK_LOCKED = 105;

    public static final int UNKNOWN = 106;

    public static final int NOT_READY = 107;

    private static final String CLASS_NAME_TELEPHONY_MONITOR_CALLBACK =
        "com.htc.lockscreen.framework.wrapper.TelephonyMonitorCallBackWrapper";

    private static final String CLASS_NAME_TELEPHONY_MONITOR_CALLBACK_IF =
        "com.htc.lockscreen.framework.wrapper.TelephonyMonitorCallBackWrapper$TelephonyMonitorCallBackIf";


    /**
     * Builds the monitor through its public (Context, Context) constructor and returns null on any
     * failure. When that null is passed as obj to the instance-method helpers, each invoke throws,
     * so they return their defaults.
     */
    public static Object createTelephonyMonitorReflection(Context context,
            Context keyguard) {
        Object obj = null;
        try {
            // Class.forName, getConstructor and getMethod throw instead of returning null, so in
            // this and the methods below a missing class or member ends in the catch, not in the
            // else branch.
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Constructor<?> construct = c.getConstructor(Context.class,
                        Context.class);

                if (construct != null) {
                    obj = construct.newInstance(context, keyguard);
                } else {
                    MyLog.w(TAG, "creatFacLockService construct not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The monitor's registerCallback is looked up by its parameter type, the callback wrapper
     * class, and receives callback.getInstance(), the wrapper built in the callback's constructor,
     * not the handler or its proxy. A null callback takes the warning branch and nothing is
     * registered.
     */
    public static void registerCallback(Object obj, TelephonyMonitorCallBackReflection callback) {
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            Class<?> class_CallBackWrapper = Class.forName(
                    CLASS_NAME_TELEPHONY_MONITOR_CALLBACK);

            if (c != null) {
                Method m = c.getMethod("registerCallback",
                        new Class<?>[] { class_CallBackWrapper });

                if (m != null && callback != null) {
                    m.invoke(obj, new Object[] {callback.getInstance() });
                } else {
                    MyLog.w(TAG, "function not found:" + "registerCallback");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "registerCallback");
            e.printStackTrace();
        }
    }

    /**
     * Mirrors registerCallback. Passing the same TelephonyMonitorCallBackReflection used for
     * registration hands the monitor the same wrapper object, because getInstance returns the one
     * created at construction. Exceptions from the reflective call arrive wrapped and are caught
     * and logged here.
     */
    public static void removeCallback(Object obj,
            TelephonyMonitorCallBackReflection callback) throws RemoteException {
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            Class<?> class_CallBackWrapper = Class
                    .forName(CLASS_NAME_TELEPHONY_MONITOR_CALLBACK);

            if (c != null) {
                Method m = c.getMethod("removeCallback",
                        new Class<?>[] { class_CallBackWrapper });

                if (m != null && callback != null) {
                    m.invoke(obj, new Object[] { callback.getInstance() });
                } else {
                    MyLog.w(TAG, "function not found:" + "removeCallback");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "removeCallback");
            e.printStackTrace();
        }
    }

    /**
     * Calls the one-int overload of getSimState for one slot. If the call fails, or returns null
     * so unboxing throws, result keeps UNKNOWN.
     */
    public static int getSimState(Object obj, int simType) {
        int result = UNKNOWN;
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getSimState",
                        new Class<?>[]{Integer.TYPE});
                if (m != null) {
                    result = (Integer) m.invoke(obj,new Object[]{simType});
                } else {
                    MyLog.w(TAG, "function not found:" + "getSimState");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getSimState");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls the no-argument getSimState overload, whose result is cast to int[]. Any failure
     * returns null, so callers must check before indexing.
     */
    public static int[] getAllSimstate(Object obj) {
        int[] result = null;
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getSimState", new Class<?>[] {});
                if (m != null) {
                    result = (int[]) m.invoke(obj, new Object[] {});
                } else {
                    MyLog.w(TAG, "function not found:" + "getSimState");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getSimState");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The result is cast to String, so a CharSequence of another type raises ClassCastException
     * and yields the empty string; a null return is passed through as null.
     */
    public static CharSequence getTelephonyPlmn(Object obj, int simid) {
        String result = "";
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getTelephonyPlmn",
                        new Class<?>[] { int.class });
                if (m != null) {
                    result = (String) m.invoke(obj, new Object[] { simid });
                } else {
                    MyLog.w(TAG, "function not found:" + "getTelephonyPlmn");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getTelephonyPlmn");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as getTelephonyPlmn for getTelephonySpn, with the same empty-string and null
     * cases.
     */
    public static CharSequence getTelephonySpn(Object obj, int simid) {
        String result = "";
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getTelephonySpn",
                        new Class<?>[] { int.class });
                if (m != null) {
                    result = (String) m.invoke(obj, new Object[] { simid });
                } else {
                    MyLog.w(TAG, "function not found:" + "getTelephonySpn");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getTelephonySpn");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false when the call fails or returns null, so a failed lookup reads as not locked.
     */
    public static boolean isSimLocked(Object obj) {
        boolean isLocked = false;
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("isSimLocked", new Class<?>[0]);
                if(m!= null){
                    isLocked = (Boolean)m.invoke(obj, new Object[0]);
                }else{
                    MyLog.w(TAG, "function not found:" + "isSimLocked");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "isSimLocked");
            e.printStackTrace();
        }
        return isLocked;
    }

    /**
     * Gives the caller no result: a failure is only logged.
     */
    public static void reportSimAbsent(Object obj, int index) {
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("reportSimAbsent", new Class<?>[] { int.class});
                if(m!= null){
                    m.invoke(obj, new Object[] {index });
                }else{
                    MyLog.w(TAG, "function not found:" + "reportSimAbsent");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "reportSimAbsent");
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other int helpers, the value returned on failure is 1, not 0 or UNKNOWN.
     */
    public static int getNetowrkServiceStatus(Object obj, int index) {
        int serviceStatus = 1;
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getNetowrkServiceStatus", new Class<?>[] { int.class});
                if(m!= null){
                    serviceStatus = (Integer)m.invoke(obj, new Object[] {index });
                }else{
                    MyLog.w(TAG, "function not found:" + "getNetowrkServiceStatus");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getNetowrkServiceStatus");
            e.printStackTrace();
        }
        return serviceStatus;
    }

    /**
     * Like reportSimAbsent, any failure is only logged.
     */
    public static void resetSimStateToDefault(Object obj) {
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("resetSimStateToDefault", new Class<?>[] {});
                if(m!= null){
                    m.invoke(obj, new Object[] {});
                }else{
                    MyLog.w(TAG, "function not found:" + "resetSimStateToDefault");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "resetSimStateToDefault");
            e.printStackTrace();
        }
    }

    public static void reportSimUnlocked(Object obj, int index){
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("reportSimUnlocked", new Class<?>[] {int.class});
                if(m!= null){
                    m.invoke(obj, new Object[] {index});
                }else{
                    MyLog.w(TAG, "function not found:" + "reportSimUnlocked");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "reportSimUnlocked");
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the call fails, the same value a real answer of 0 gives, so callers cannot
     * tell the two apart.
     */
    public static int getSimMeCategory(Object obj,int slotId){
        int networkLockType = 0;
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getSimMeCategory", new Class<?>[] {int.class});
                if(m!= null){
                    networkLockType = (Integer)m.invoke(obj, new Object[] {slotId});
                }else{
                    MyLog.w(TAG, "function not found:" + "getSimMeCategory");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getSimMeCategory");
            e.printStackTrace();
        }
        return networkLockType;
    }

    /**
     * Same as getSimMeCategory: a failure and a real count of 0 both return 0.
     */
    public static int getSimMeLeftRetryCount(Object obj,int slotId){
        int networkUnlockRetryCount = 0;
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getSimMeLeftRetryCount", new Class<?>[] {int.class});
                if(m!= null){
                    networkUnlockRetryCount = (Integer)m.invoke(obj, new Object[] {slotId});
                }else{
                    MyLog.w(TAG, "function not found:" + "getSimMeLeftRetryCount");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getSimMeLeftRetryCount");
            e.printStackTrace();
        }
        return networkUnlockRetryCount;
    }

    /**
     * Invoked with a null receiver, so it succeeds only if getMainSlotId is static on the monitor
     * class. If it is an instance method, invoke throws NullPointerException and SOLT_1_ID is
     * returned.
     */
    public static int getMainSlotId() {
        int mainSlotId = SOLT_1_ID;
        try {
            Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR);
            if (c != null) {
                Method m = c.getMethod("getMainSlotId", new Class<?>[] {});
                if(m!= null){
                    mainSlotId = (Integer)m.invoke(null, new Object[] {});
                }else{
                    MyLog.w(TAG, "function not found:" + "getMainSlotId");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "function not found:" + "getMainSlotId");
            e.printStackTrace();
        }
        return mainSlotId;
    }

    /**
     * Receives monitor events. A Proxy implementing the callback interface routes each call to
     * invoke, which unpacks the arguments and calls one of the three empty on* hooks that a
     * subclass overrides. The monitor only ever holds the wrapper built around that proxy.
     */
    public static class TelephonyMonitorCallBackReflection
          implements InvocationHandler {
        private Object mInstance;
        private Object mProxy;

        /**
         * The proxy must exist before createInstance, because the wrapper's constructor takes it
         * as its argument. If creation fails, mInstance is null, and registerCallback passes that
         * null on. Both methods are public and run from this constructor, so a subclass override
         * runs before the subclass's own fields are initialized.
         */
        public TelephonyMonitorCallBackReflection() {
            mProxy = createProxy();
            mInstance = createInstance(mProxy);
        }

        /**
         * Finds the wrapper constructor whose one parameter is the callback interface type and
         * passes it the proxy; returns null on any failure.
         */
        public Object createInstance(Object obj) {
            Object instance = null;
            try {
                Class<?> c = Class.forName(CLASS_NAME_TELEPHONY_MONITOR_CALLBACK);
                Class<?> listenerIf = Class.forName(CLASS_NAME_TELEPHONY_MONITOR_CALLBACK_IF);

                if (c != null) {
                    Constructor<?> construct = c.getConstructor(new Class<?>[] {listenerIf});
                    if (construct != null) {
                        instance = construct.newInstance(obj);
                    } else {
                      MyLog.w(TAG, "getFaceLockService construct not found");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return instance;
        }

        public Object createProxy() {
            Object proxy = null;
            try {
                Class<?> listenClass = Class.forName(CLASS_NAME_TELEPHONY_MONITOR_CALLBACK_IF);
                Class<?>[] classArray = {listenClass};
                // The proxy is defined in the interface's own class loader and sends every
                // interface call, plus Object's hashCode, equals and toString, to this handler's
                // invoke.
                proxy  = Proxy.newProxyInstance(listenClass.getClassLoader(),
                        classArray, this);
              } catch (Exception e) {
                 MyLog.w(TAG, "createProxy fail",e);
                 e.printStackTrace();
              }
            return proxy;
        }

        public Object getInstance(){
            return mInstance;
        }

        private Object getProxy(){
            return mProxy;
        }

        /**
         * Dispatches by method name only, so overloads with the same name share a branch.
         * Arguments are cast in the order the monitor passes them: onSimStateChanged gets state
         * then slot ID, while onServiceStateChange gets slot ID then state. Every other call
         * returns null, which the Proxy runtime turns into a NullPointerException for a primitive
         * return type such as hashCode or equals.
         */
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            if (method != null) {
               String methodName = method.getName();
                if (WRAPPERMETHOD_ON_REFRESH_CARRIER_INFO.equals(methodName)) {
                    onRefreshCarrierInfo((CharSequence)args[0], (CharSequence)args[1], (Integer)args[2]);
                } else if (WRAPPERMETHOD_ON_SIM_STATE_CHANGED.equals(methodName)) {
                    onSimStateChanged((Integer)args[0],(Integer)args[1]);
                } else if (WRAPPERMETHOD_ON_SERVICE_STATE_CHANGE.equals(methodName)) {
                    onServiceStateChange((Integer)args[0],(Integer)args[1]);
                } else if ("toString".equals(methodName)) {
                    return toString();
                }
            }
              return null;
            }

        /**
         * Empty hooks that invoke calls with the unpacked arguments; a subclass overrides the ones
         * it needs.
         */
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int simId) {  }

        public void onSimStateChanged(int state, int simId){ }

        public void onServiceStateChange(int simId, int serviceState) { }

        /**
         * Must match the callback interface's method names exactly, since invoke compares names
         * with equals; a name that no longer matches falls through to the null return.
         */
        final String WRAPPERMETHOD_ON_REFRESH_CARRIER_INFO = "onRefreshCarrierInfo";
        final String WRAPPERMETHOD_ON_SIM_STATE_CHANGED = "onSimStateChanged";
        final String WRAPPERMETHOD_ON_SERVICE_STATE_CHANGE = "onServiceStateChange";
    }
}
