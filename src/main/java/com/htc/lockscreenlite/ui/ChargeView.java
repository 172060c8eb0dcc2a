/*
 * Shows a charging line on the lock screen: while the controller says charge info should be shown,
 * the text is the plugged-in message with the battery level, or the fully charged message at 100
 * or more; otherwise it is empty. The LSState is taken in init, called from onFinishInflate, and
 * the view registers for battery callbacks only while attached to a window. Without that init,
 * getEventCtrl returns null, so nothing is registered.
 */
package com.htc.lockscreenlite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.ctrl.UIEventCtrl;
import com.htc.lockscreenlite.debug.MyLog;

public class ChargeView extends TextView implements
		UIEventCtrl.BatteryCallback {
	private static final String LOG_PREFIX = "ChargeView";

	private LSState mLSState;

	public ChargeView(Context context) {
		super(context);
	}

	public ChargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChargeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	public void init() {
		mLSState = LSState.getInstance();
		updateChargeInfo();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final UIEventCtrl eventCtrl = getEventCtrl();
		if (null != eventCtrl) {
			eventCtrl.registerBatteryCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		final UIEventCtrl eventCtrl = getEventCtrl();
		if (null != eventCtrl) {
			// Unregistering on detach pairs with registering on attach, so callbacks arrive only
			// while the view is attached.
			eventCtrl.unregisterBatteryCallback(this);
		}
	}

	/**
	 * Values are read from the controller each time; a missing controller gives show false and an
	 * empty text.
	 */
	public void updateChargeInfo() {
		boolean show = false;
		int chargeLevel = 0;
		final UIEventCtrl eventCtrl = getEventCtrl();
		if (null != eventCtrl) {
			show = eventCtrl.isShowChargeInfo();
			chargeLevel = eventCtrl.getBatteryLevel();
		}

		String chargeInfo = "";
		if (show) {
			if (chargeLevel < 100) {
				chargeInfo = getContext().getString(R.string.lockscreen_plugged_in, chargeLevel);	
			} else {
				chargeInfo = getContext().getString(R.string.lockscreen_fully_charged);
			}
		}

		MyLog.d(LOG_PREFIX, "updChargeInfo showChargeInfo:" + show
				+ " batteryLevel:" + chargeLevel + " chargeInfo:"
				+ chargeInfo);

		setText(chargeInfo);
	}

	@Override
	public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel) {
		// The arguments are ignored; updateChargeInfo reads the same values again from
		// UIEventCtrl.
		updateChargeInfo();
	}
	
	private UIEventCtrl getEventCtrl() {
		UIEventCtrl eventCtrl = null;
		if (null != mLSState) {
			eventCtrl = mLSState.getUIEventCtrl();
		}

		return eventCtrl;
	}

}
