/*
 * Lets code receive rotation changes from a wrapper class without compiling against it.
 * RotationWatcherReflection builds a dynamic proxy for the wrapper's nested interface with itself
 * as the handler, then passes that proxy to the wrapper's constructor. Calls the wrapper makes on
 * the proxy arrive in invoke, which hands onRotationChanged to an overridable no-op method.
 * getInstance returns the wrapper object, or null if a reflective step failed.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class IRotationWatcherReflection {
	private static final String TAG = "IRWReflection";
	private static final String mCLASS_IROTATIONWATCHER_Wrapper = "com.htc.lockscreen.framework.wrapper.IRotationWatcherWrapper";
	private static final String mCLASS_IROTATIONWATCHER_IH = mCLASS_IROTATIONWATCHER_Wrapper + "$HtcIRotationWatcherInvokeHandler";

	public static class RotationWatcherReflection implements InvocationHandler {
		final String METHOD_ONROTATIONCHANGED = "onRotationChanged";
		private Object mInstance, mProxy;

		public RotationWatcherReflection() {
			// The proxy must exist before the wrapper is built, because the wrapper's constructor
			// takes it; if proxy creation failed, null is passed.
			mProxy = createProxy();
			mInstance = createInstance(mProxy);
		}

		public Object createInstance(Object outCallback) {
			Object instance = null;
			try {
				Class<?> c = Class.forName(mCLASS_IROTATIONWATCHER_Wrapper);
				Class<?> callbackIf = Class.forName(mCLASS_IROTATIONWATCHER_IH);
				if (c != null) {
					Constructor<?> construct = c.getConstructor(callbackIf);
					if (construct != null) {
						instance = construct.newInstance(outCallback);
					} else {
						MyLog.e(TAG, "createInstance not found");
					}
				}
			} catch (Exception e) {
				MyLog.e(TAG, "createInstance Exception", e);
			}
			return instance;
		}

		public Object createProxy() {
			Object proxy = null;
			try {
				Class<?> listenClass = Class.forName(mCLASS_IROTATIONWATCHER_IH);
				Class<?>[] classArray = { listenClass };
				proxy = Proxy.newProxyInstance(listenClass.getClassLoader(), classArray, this);
			} catch (Exception e) {
				MyLog.w(TAG, "createProxy fail", e);
			}
			return proxy;
		}

		public Object getInstance() {
			return this.mInstance;
		}

		private Object getProxy() {
			return this.mProxy;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method != null) {
				String methodName = method.getName();
				if (METHOD_ONROTATIONCHANGED.equals(methodName)) {
					// args[0] is unboxed as an Integer; any other method called on the interface
					// is answered with this handler's toString().
					int rotation = (Integer)args[0];
					onRotationChanged(rotation);
				} else {
					return toString();
				}
			}
			return null;
		}

		public void onRotationChanged(int rotation) {}
	}
}
