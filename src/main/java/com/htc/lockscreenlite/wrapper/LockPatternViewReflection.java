/*
 * Wraps a lock-pattern view class and its listener types, both loaded by name at runtime, and
 * forwards every call to them through Java reflection. Callers hold the wrapper view only as an
 * Object: they get it from createLockPatternViewReflection and pass it back as the first argument
 * of each static forwarding method. OnPatternListenerReflection goes the other way: a dynamic
 * proxy turns calls the wrapper makes on its listener interface into overridable hook methods. The
 * three display-mode constants are read from public static fields of the wrapper class during
 * class initialization and cached through loadClass. Reflection failures are logged and swallowed,
 * so callers get null, 0 or no effect rather than an exception.
 */
package com.htc.lockscreenlite.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

public class LockPatternViewReflection {
    /**
     * These three class names are the only link to the wrapper types; a rename on the other side
     * only shows up at runtime as logged ClassNotFoundException or NoSuchMethodException.
     */
    private static final String mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER = "com.htc.lockscreen.framework.wrapper.LockPatternViewWrapper";
    private static final String mCLASS_NAME_ON_PATTERN_LISTENER_IF = "com.htc.lockscreen.framework.wrapper.OnPatternListenerWrapper$OnPatternListenerIf";
    private static final String mCLASS_NAME_ON_PATTERN_LISTENER_WRAPPER = "com.htc.lockscreen.framework.wrapper.OnPatternListenerWrapper";
    private static String LOG_PREFIX = LockPatternViewReflection.class.getName();

    /* reflect inner field */
    private static final String WRAPPERFIELD_DISPLAYMODE_CORRECT = "DISPLAYMODE_CORRECT";
    private static final String WRAPPERFIELD_DISPLAYMODE_ANIMATE = "DISPLAYMODE_ANIMATE";
    private static final String WRAPPERFIELD_DISPLAYMODE_WRONG = "DISPLAYMODE_WRONG";
    /**
     * Set by loadClass and then reused, so the class and its fields are looked up once; it stays
     * null if loading fails, so a later getIntField call tries loadClass again.
     */
    private static Class sLockPatternViewClass;
    /**
     * This array and the map must stay declared above the DISPLAYMODE constants: static fields are
     * initialized in textual order, and those constants call getIntField, which fills and reads
     * the map, while this class is still being initialized.
     */
    private static String[] LOCKPATTERN_VIEW_FIELD_NAME = { WRAPPERFIELD_DISPLAYMODE_CORRECT, WRAPPERFIELD_DISPLAYMODE_ANIMATE, WRAPPERFIELD_DISPLAYMODE_WRONG };
    private static HashMap<String, Field> sLockPatternViewMap = new HashMap<String, Field>();

    /**
     * Each constant is fixed once, at class initialization; any field that cannot be read becomes
     * 0, so several of these constants can end up with the same value.
     */
    public static final int DISPLAYMODE_CORRECT = getIntField(WRAPPERFIELD_DISPLAYMODE_CORRECT);
    public static final int DISPLAYMODE_ANIMATE = getIntField(WRAPPERFIELD_DISPLAYMODE_ANIMATE);
    public static final int DISPLAYMODE_WRONG = getIntField(WRAPPERFIELD_DISPLAYMODE_WRONG);

    /**
     * Listener bridge: subclasses override the four on* hooks, and the wrapper's listener calls
     * reach them through invoke.
     */
    public static class OnPatternListenerReflection implements InvocationHandler {
        final String WRAPPERMETHOD_ON_PATTERN_START = "onPatternStart";
        final String WRAPPERMETHOD_ON_PATTERN_CLEARED = "onPatternCleared";
        final String WRAPPERMETHOD_ON_PATTERN_CELL_ADDED = "onPatternCellAdded";
        final String WRAPPERMETHOD_ON_PATTERN_DETECTED = "onPatternDetected";
        private Object mProxy;
        private Object mInstance;

        /**
         * The proxy must exist before the instance, because the wrapper listener is constructed
         * around it; if either step fails the field is left null.
         */
        public OnPatternListenerReflection() {
            mProxy = createProxy();
            mInstance = createInstance(mProxy);
        }

        /**
         * Loads the listener wrapper and its nested interface, then calls the wrapper's
         * one-argument constructor that takes that interface with the given listener; a missing
         * class or constructor, or a constructor that throws, is logged and yields null.
         */
        public Object createInstance(Object listener) {
            Object instance = null;
            try {
                Class<?> c = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_WRAPPER);
                Class<?> listenerIf = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_IF);
                if (c != null) {
                    Constructor<?> construct = c.getConstructor(new Class<?>[] { listenerIf });
                    if (construct != null) {
                        instance = construct.newInstance(listener);
                    } else {
                        MyLog.e(LOG_PREFIX, "OnPatternListenerReflection createInstance construct not found");
                    }
                }
            } catch (Exception e) {
                MyLog.e(LOG_PREFIX, "OnPatternListenerReflection createInstance Exception:", e);
            }
            return instance;
        }

        /**
         * Builds a dynamic proxy that implements the listener interface, using that interface's
         * class loader, and routes every call to this handler's invoke; it returns null if the
         * interface cannot be loaded.
         */
        public Object createProxy() {
            Object proxy = null;
            try {
                Class<?> listenClass = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_IF);
                Class<?>[] classArray = { listenClass };
                proxy = Proxy.newProxyInstance(listenClass.getClassLoader(), classArray, this);
            } catch (Exception e) {
                MyLog.e(LOG_PREFIX, "createProxy fail", e);
            }
            return proxy;
        }

        /**
         * The wrapped listener created in the constructor; this is what setOnPatternListener hands
         * to the pattern view, and it may be null.
         */
        public Object getInstance() {
            return mInstance;
        }

        private Object getProxy() {
            return mProxy;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            if (method != null) {
                String methodName = method.getName();
                if (WRAPPERMETHOD_ON_PATTERN_START.equals(methodName)) {
                    onPatternStart();
                } else if (WRAPPERMETHOD_ON_PATTERN_CLEARED.equals(methodName)) {
                    onPatternCleared();
                } else if (WRAPPERMETHOD_ON_PATTERN_CELL_ADDED.equals(methodName)) {
                    // The pattern argument is passed on untyped as the first call argument; the
                    // hooks see it as a plain Object.
                    onPatternCellAdded(args[0]);
                } else if (WRAPPERMETHOD_ON_PATTERN_DETECTED.equals(methodName)) {
                    onPatternDetected(args[0]);
                } else if ("toString".equals(methodName)) {
                    // Returns the handler's own toString, so printing the proxy shows this object.
                    return toString();
                }
            }
            // Null is the result for the four hooks and for any other method name.
            return null;
        }

        /**
         * The four hooks are empty by default; a subclass overrides only the events it needs.
         */
        public void onPatternStart() {

        }

        public void onPatternCleared() {

        }

        public void onPatternCellAdded(Object pattern) {

        }

        public void onPatternDetected(Object pattern) {

        }
    }

    /**
     * Same as the two-argument form with no attribute set.
     */
    public static Object createLockPatternViewReflection(Context context) {
        return createLockPatternViewReflection(context, null);
    }

    /**
     * Calls the wrapper's public (Context, AttributeSet) constructor; the result is the Object
     * every other static method here expects as patternView, or null if the class, constructor or
     * construction fails.
     */
    public static Object createLockPatternViewReflection(Context context, AttributeSet attrs) {
        Object lockpatternwrapper = null;
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Constructor<?> construct = c.getConstructor(new Class<?>[] { Context.class, AttributeSet.class });
                if (construct != null) {
                    lockpatternwrapper = construct.newInstance(context, attrs);
                } else {
                    MyLog.e(LOG_PREFIX, "createLockPatternViewReflection construct not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "createLockPatternViewReflection construct Exception:", e);
        }
        return lockpatternwrapper;
    }

    /**
     * Like each forwarding method below, it looks up the wrapper class and the public method by
     * name and parameter types on every call, then invokes it on patternView; a null or
     * wrong-typed patternView, or a missing method, ends in a logged exception and nothing
     * happens.
     */
    public static void clearPattern(Object patternView) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("clearPattern");
                if (m != null) {
                    m.invoke(patternView);
                } else {
                    MyLog.e(LOG_PREFIX, "clearPattern function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "clearPattern function Exception: ", e);
        }
    }

    public static void setSaveEnabled(Object patternView, boolean enable) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                // The lookup uses the primitive boolean.class, so it matches only a method
                // declared with a primitive boolean parameter; the boxed argument is unboxed by
                // invoke.
                Method m = c.getMethod("setSaveEnabled", new Class<?>[] { boolean.class });
                if (m != null) {
                    m.invoke(patternView, enable);
                } else {
                    MyLog.e(LOG_PREFIX, "setSaveEnabled function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "setSaveEnabled function Exception: ", e);
        }
    }

    public static void setFocusable(Object patternView, boolean focusable) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("setFocusable", new Class<?>[] { boolean.class });
                if (m != null) {
                    m.invoke(patternView, focusable);
                } else {
                    MyLog.e(LOG_PREFIX, "setFocusable function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "setFocusable function Exception: ", e);
        }
    }

    /**
     * The method is looked up with the listener wrapper class as its parameter type, and the
     * wrapped instance from getInstance is passed, not the proxy or the handler; a null
     * onPatternListener throws NullPointerException, which is caught and logged.
     */
    public static void setOnPatternListener(Object patternView, OnPatternListenerReflection onPatternListener) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            Class<?> onpatternlistenerwrapperclass = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("setOnPatternListener", new Class<?>[] { onpatternlistenerwrapperclass });
                if (m != null) {
                    m.invoke(patternView, onPatternListener.getInstance());
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:setOnPatternListener");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "setOnPatternListener function Exception: ", e);
        }
    }

    public static void setInStealthMode(Object patternView, boolean inStealthMode) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("setInStealthMode", new Class<?>[] { boolean.class });
                if (m != null) {
                    m.invoke(patternView, inStealthMode);
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:setInStealthMode");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "setInStealthMode function Exception", e);
        }
    }

    public static void setTactileFeedbackEnabled(Object patternView, boolean tactileFeedbackEnabled) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("setTactileFeedbackEnabled", new Class<?>[] { boolean.class });
                if (m != null) {
                    m.invoke(patternView, tactileFeedbackEnabled);
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:setTactileFeedbackEnabled");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "setTactileFeedbackEnabled function Exception: ", e);
        }
    }

    public static void setEnabled(Object patternView, boolean enable) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("setEnabled", new Class<?>[] { boolean.class });
                if (m != null) {
                    m.invoke(patternView, enable);
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:setEnabled");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "setEnabled function Exception:", e);
        }
    }

    public static void enableInput(Object patternView) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("enableInput");
                if (m != null) {
                    m.invoke(patternView);
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:enableInput");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "function not found:enableInput", e);
        }
    }

    public static void removeCallbacks(Object patternView, Runnable runnable) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("removeCallbacks", new Class<?>[] { Runnable.class });
                if (m != null) {
                    m.invoke(patternView, runnable);
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:removeCallbacks");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "function not found:removeCallbacks", e);
        }
    }

    /**
     * Expects one of the DISPLAYMODE constants above, whose values come from the wrapper's own
     * fields.
     */
    public static void setDisplayMode(Object patternView, int displayMode) {
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("setDisplayMode", new Class<?>[] { int.class });
                if (m != null) {
                    m.invoke(patternView, displayMode);
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:setDisplayMode");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "function not found:setDisplayMode", e);
        }
    }

    /**
     * The delay is an int here and the lookup asks for an int parameter; failures are printed as a
     * stack trace instead of going through MyLog.
     */
    public static void postDelayed(Object patternView,Runnable runnable,int delay){
        try{
            Class<?> c= Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if(c!=null){
                Method m=c.getMethod("postDelayed", new Class[]{Runnable.class,int.class});
                if(m!=null){
                    m.invoke(patternView, runnable,delay);
                }else{
                    MyLog.e(LOG_PREFIX, "function not found:postDelayed");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The wrapper's getView result is cast to View; a result of another type makes the cast throw,
     * which is caught, and null is returned.
     */
    public static View getView(Object patternView) {
        View view = null;
        try {
            Class<?> c = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (c != null) {
                Method m = c.getMethod("getView");
                if (m != null) {
                    view = (View) m.invoke(patternView);
                } else {
                    MyLog.e(LOG_PREFIX, "function not found:getView");
                }
            }
        } catch (Exception e) {
            MyLog.e(LOG_PREFIX, "function not found:getView", e);
        }
        return view;
    }

    /**
     * patternView is expected to hold the cells as a List, since the method is looked up with
     * List.class; any other pattern type, or a null return that cannot be unboxed to Integer,
     * leaves size at 0.
     */
    public static int getPatternViewCellSize(Object patternView,Object pattern){
    	int size=0;
    	try{
    		Class<?> c=Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
    		if(c!=null){
    			Method m=c.getMethod("getPatternViewCellSize", new Class<?>[]{List.class});
    			if(m!=null){
    				size=(Integer) m.invoke(patternView, pattern);
    			}else{
    				MyLog.w(LOG_PREFIX, "function not found:getPatternViewCellSize");
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return size;
    }
    
    /*********************** reflect inner field ****************************/
    private static void loadClass() {
        // Runs at most until it succeeds once; the class comes from this class's own class loader.
        if (sLockPatternViewClass == null) {
            // The single-pass do/while lets break leave the block early when no class was loaded,
            // skipping the field lookups.
            do {
                try {
                    ClassLoader classLoader = LockPatternViewReflection.class.getClassLoader();
                    final String LockPatternViewClass = mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER;
                    sLockPatternViewClass = classLoader.loadClass(LockPatternViewClass);
                    if (sLockPatternViewClass == null) {
                        MyLog.e(LOG_PREFIX, "loadClass class can't find:" + LockPatternViewClass);
                        break;
                    }
                    Field field = null;
                    // Each name is fetched on its own, so one missing field is logged and left out
                    // of the map while the others are still cached; getField finds only public
                    // fields, including inherited ones.
                    for (int i = 0; i < LOCKPATTERN_VIEW_FIELD_NAME.length; i++) {

                        try {
                            field = sLockPatternViewClass.getField(LOCKPATTERN_VIEW_FIELD_NAME[i]);
                        } catch (Exception e) {
                            field = null;
                            MyLog.e(LOG_PREFIX, "loadClass method can't find:" + LOCKPATTERN_VIEW_FIELD_NAME[i], e);
                        }
                        if (field != null) {
                            sLockPatternViewMap.put(LOCKPATTERN_VIEW_FIELD_NAME[i], field);
                        } else {
                            MyLog.w(LOG_PREFIX, "loadClass field can't find:" + LOCKPATTERN_VIEW_FIELD_NAME[i]);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(LOG_PREFIX, "loadClass fail", e);
                }
            } while (false);
        }
    }

    /**
     * Reads a cached static int field of the wrapper class. For example, if DISPLAYMODE_WRONG is
     * not public on the wrapper, the map has no entry for it, field is null, field.get throws
     * NullPointerException, which is caught, and 0 is returned.
     */
    private static int getIntField(String fieldName) {
        if (sLockPatternViewClass == null) {
            loadClass();
        }
        int value = 0;
        try {
            Field field = sLockPatternViewMap.get(fieldName);
            // The fields are static, so the object passed to Field.get is ignored; the boxed
            // result is unboxed to int.
            value = (Integer) field.get(value);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getField doesn't have this field:" + fieldName, e);
        }
        return value;
    }
}
