/*
 * Dispatches numbered requests carried in a Message to keyguard operations, so a caller can drive
 * this object through the Handler.Callback interface alone. Query codes expect msg.obj to be a
 * Bundle and get their answer written back into it under "return". Command codes read their
 * arguments from that Bundle under "param1" and "param2", or take msg.obj as a MotionEvent or as a
 * callback object. The inner classes wrap those callback objects and report results back by
 * calling handleMessage on them with a new Message. The operation methods here do nothing and the
 * queries answer false, so any real behavior comes from a subclass overriding them.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;

public class HtcKeyguardViewMediatorReflection implements Handler.Callback {
	private static final String TAG = "HtcKeyguardViewMediatorReflection";
	/**
	 * Bundle keys shared with the sender: queries put their result under RETURN_KEY, and commands
	 * read their first and second arguments from PARA_KEY_1 and PARA_KEY_2.
	 */
	private static final String RETURN_KEY = "return";
	private static final String PARA_KEY_1 = "param1";
	private static final String PARA_KEY_2 = "param2";

	/**
	 * Values of Message.what, one per operation; the sender must use the same numbers, and any
	 * other value falls to the default case and is ignored.
	 */
	private static final int METHOD_isShowing = 10001;
	private static final int METHOD_isSecure = 10002;
	private static final int METHOD_isShowingAndNotHidden = 10003;
	private static final int METHOD_isInputRestricted = 10004;
	private static final int METHOD_verifyUnlock = 10005;
	private static final int METHOD_keyguardDone = 10006;
	private static final int METHOD_setHidden = 10007;
	private static final int METHOD_dismiss = 10008;
	private static final int METHOD_onDreamingStarted = 10009;
	private static final int METHOD_onDreamingStopped = 10010;
	private static final int METHOD_onScreenTurnedOff = 10011;
	private static final int METHOD_onScreenTurnedOn = 10012;
	private static final int METHOD_setKeyguardEnabled = 10013;
	private static final int METHOD_isDismissable = 10014;
	private static final int METHOD_onSystemReady = 10015;
	private static final int METHOD_doKeyguardTimeout = 10016;
	private static final int METHOD_setCurrentUser = 10017;
	private static final int METHOD_showAssistant = 10018;
	private static final int METHOD_dispatch = 10019;
	private static final int METHOD_launchCamera = 10020;
	private static final int METHOD_onBootCompleted = 10021;
	private static final int METHOD_setTransparent = 10022;
	private static final int METHOD_doKeyguardAction = 10023;
	private static final int METHOD_cleanup = 10024;
	private static final int METHOD_onAppUpdated = 10025;
	private static final int METHOD_setHtcKeyguardActionCallback = 10026;

	/**
	 * Runs the operation on the calling thread, so a query's result is in the sender's Bundle as
	 * soon as this returns. Every code returns false, which under the Handler.Callback contract
	 * lets a Handler that owns this callback go on to its own handleMessage as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case METHOD_isShowing: {
			// msg.obj must be a non-null Bundle here and in the other Bundle cases; anything else
			// fails with a ClassCastException or NullPointerException that reaches the sender.
			Bundle bundle = (Bundle) msg.obj;
			bundle.putBoolean(RETURN_KEY, isShowing());
		} break;

		case METHOD_isSecure: {
			Bundle bundle = (Bundle) msg.obj;
			bundle.putBoolean(RETURN_KEY, isSecure());
		} break;

		case METHOD_isShowingAndNotHidden: {
			Bundle bundle = (Bundle) msg.obj;
			bundle.putBoolean(RETURN_KEY, isShowingAndNotHidden());
		} break;

		case METHOD_isInputRestricted: {
			Bundle bundle = (Bundle) msg.obj;
			bundle.putBoolean(RETURN_KEY, isInputRestricted());
		} break;

		case METHOD_verifyUnlock: {
			// msg.obj is cast to a Handler.Callback, and the exit result is sent back through it.
			HtcRefKeyguardExitCallback callback = new HtcRefKeyguardExitCallback(msg.obj);
			verifyUnlock(callback);
		} break;

		case METHOD_keyguardDone: {
			Bundle bundle = (Bundle) msg.obj;
			// Missing keys read as false, so an empty Bundle calls keyguardDone(false, false); a
			// missing int key in the int cases reads as 0.
			boolean para1 = bundle.getBoolean(PARA_KEY_1);
			boolean para2 = bundle.getBoolean(PARA_KEY_2);
			keyguardDone(para1, para2);
		} break;

		case METHOD_setHidden: {
			Bundle bundle = (Bundle) msg.obj;
			boolean para1 = bundle.getBoolean(PARA_KEY_1);
			setHidden(para1);
		} break;

		case METHOD_dismiss: {
			dismiss();
		} break;

		case METHOD_onDreamingStarted: {
			onDreamingStarted();
		} break;

		case METHOD_onDreamingStopped: {
			onDreamingStopped();
		} break;

		case METHOD_onScreenTurnedOff: {
			Bundle bundle = (Bundle) msg.obj;
			int para1 = bundle.getInt(PARA_KEY_1);
			onScreenTurnedOff(para1);
		} break;

		case METHOD_onScreenTurnedOn: {
			HtcRefKeyguardShowCallback callback = new HtcRefKeyguardShowCallback(msg.obj);
			onScreenTurnedOn(callback);
		} break;

		case METHOD_setKeyguardEnabled: {
			Bundle bundle = (Bundle) msg.obj;
			boolean para1 = bundle.getBoolean(PARA_KEY_1);
			setKeyguardEnabled(para1);
		} break;

		case METHOD_isDismissable: {
			Bundle bundle = (Bundle) msg.obj;
			bundle.putBoolean(RETURN_KEY, isDismissable());
		} break;

		case METHOD_onSystemReady: {
			onSystemReady();
		} break;

		case METHOD_doKeyguardTimeout: {
			Bundle bundle = (Bundle) msg.obj;
			// The whole Bundle is passed on as the options, and no keys are read here.
			doKeyguardTimeout(bundle);
		} break;

		case METHOD_setCurrentUser: {
			Bundle bundle = (Bundle) msg.obj;
			int para1 = bundle.getInt(PARA_KEY_1);
			setCurrentUser(para1);
		} break;

		case METHOD_showAssistant: {
			showAssistant();
		} break;

		case METHOD_dispatch: {
			MotionEvent motionEvent = (MotionEvent) msg.obj;
			dispatch(motionEvent);
		} break;

		case METHOD_launchCamera: {
			launchCamera();
		} break;

		case METHOD_onBootCompleted: {
			onBootCompleted();
		} break;

		case METHOD_setTransparent: {
			Bundle bundle = (Bundle) msg.obj;
			boolean para1 = bundle.getBoolean(PARA_KEY_1);
			setTransparent(para1);
		} break;

		case METHOD_doKeyguardAction: {
			Bundle bundle = (Bundle) msg.obj;
			doKeyguardAction(bundle);
		} break;

		case METHOD_cleanup: {
			cleanup();
		} break;

		case METHOD_onAppUpdated: {
			onAppUpdated();
		} break;

		case METHOD_setHtcKeyguardActionCallback: {
			HtcRefKeyguardActionCallback callback = new HtcRefKeyguardActionCallback(msg.obj);
			setHtcKeyguardActionCallback(callback);
		} break;

		default: break;
		}
		return false;
	}

	/**
	 * Default answers: each query returns false and each command does nothing unless overridden.
	 */
	public boolean isShowing() { return false; }

	public boolean isSecure() { return false;}

	public boolean isShowingAndNotHidden() {return false;}

	public boolean isInputRestricted() { return false; }

	public void verifyUnlock(HtcRefKeyguardExitCallback callback) {}

	public void keyguardDone(boolean authenticated, boolean wakeup) {}

	public void setHidden(boolean isHidden) {}

	public void dismiss() {}

	public void onDreamingStarted() {}

	public void onDreamingStopped() {}

	public void onScreenTurnedOff(int reason) {}

	public void onScreenTurnedOn(HtcRefKeyguardShowCallback callback) {}

	public void setKeyguardEnabled(boolean enabled) {}

	public boolean isDismissable() { return false; }

	public void onSystemReady() {}

	public void doKeyguardTimeout(Bundle options) {}

	public void setCurrentUser(int userId) {}

	public void showAssistant() {}

	public void dispatch(MotionEvent event) {}

	public void launchCamera() {}

	public void onBootCompleted() {}

	public void setTransparent(boolean isTransparent) {}

	public void doKeyguardAction(Bundle options) {}

	public void cleanup() {}

	public void setHtcKeyguardActionCallback(HtcRefKeyguardActionCallback callback) {}

	public void onAppUpdated() {}

	/**
	 * Adapts the Handler.Callback received in msg.obj into a typed exit-result listener; the
	 * constructor casts its argument, so an object of another type fails there.
	 */
	public class HtcRefKeyguardExitCallback {
		private Handler.Callback mInvoke;

		public HtcRefKeyguardExitCallback(Object invoke) {
			this.mInvoke = (Handler.Callback) invoke;
		}

		/**
		 * Boxes the result into msg.obj of a new Message with what left at 0, then calls the
		 * wrapped callback directly with no null check, so this wrapper needs a non-null invoke
		 * object.
		 */
		public void onKeyguardExitResult(boolean success) {
			Message msg = new Message();
			msg.obj = Boolean.valueOf(success);
			mInvoke.handleMessage(msg);
		}
	}

	public class HtcRefKeyguardShowCallback {
		private Handler.Callback mInvoke;

		public HtcRefKeyguardShowCallback() {}

		public HtcRefKeyguardShowCallback(Object invoke) {
			this.mInvoke = (Handler.Callback) invoke;
		}

		/**
		 * Forwards the window token as msg.obj, and skips the call when mInvoke is null, as it is
		 * after the no-argument constructor.
		 */
		public void onShown(IBinder windowToken) {
			if (mInvoke != null) {
				Message msg = new Message();
				msg.obj = windowToken;
				mInvoke.handleMessage(msg);
			}
		}
	}

	public class HtcRefKeyguardActionCallback {
		private Handler.Callback mInvoke;

		public HtcRefKeyguardActionCallback(Object invoke) {
			this.mInvoke = (Handler.Callback) invoke;
		}

		public void onKeyguardDone(boolean authenticated, boolean wakeup) {
			if (mInvoke != null) {
				Message msg = new Message();
				// Both flags travel as a two-element boolean array, authenticated at index 0 and
				// wakeup at index 1, because a Message carries one obj.
				msg.obj = new boolean[] {authenticated, wakeup};
				mInvoke.handleMessage(msg);
			}
		}
	}
}
