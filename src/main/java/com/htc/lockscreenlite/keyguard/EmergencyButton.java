/*
 * Keeps the emergency call button's enabled state in step with SIM and phone-state changes, and
 * turns a click into either a resumed call or the emergency dialer. The button listens to the
 * update monitor only while it is attached to a window. Both the monitor and the launching context
 * come from the system UI context held by LSState when there is one, else from the view's own
 * context. LockUtils also comes from LSState; without it no state update is made and a click
 * always opens the dialer.
 */
package com.htc.lockscreenlite.keyguard;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.wrapper.IccCardConstants;

/**
 * The emergency call button of the SIM screens. A click resumes an ongoing call or opens the
 * emergency dialer. Its state follows the SIM and phone state through
 * LockUtils.updateEmergencyCallButtonState, unless a screen hooks that update
 * (setHookupdateEmergencyCallButton(true)) and drives the button itself.
 */
public class EmergencyButton extends Button {
    private static final String LOG_PREFIX = "EmergencyButton";

    private static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

    /**
     * While true, attach and every SIM or phone-state change leave the button untouched.
     */
    private boolean mHookupdateEmergencyCallButton = false;

    private KeyguardUpdateMonitorCallback mInfoCallback = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onSimStateChanged(IccCardConstants.State simState) {
            // The SIM event carries no phone state, so the current one is read from the monitor.
            updateEmergencyCallButton(getUpdateMonitor().getPhoneState());
        }

        @Override
        public void onPhoneStateChanged(int phoneState) {
            updateEmergencyCallButton(phoneState);
        }
    };

    public EmergencyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeEmergencyCallAction();
            }
        });
    }

    public void setHookupdateEmergencyCallButton(boolean hook) {
        mHookupdateEmergencyCallButton = hook;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeyguardUpdateMonitor monitor = getUpdateMonitor();
        // Registered here and removed in onDetachedFromWindow, so a detached button gets no more
        // callbacks; the immediate update sets the state without waiting for the first event.
        monitor.registerCallback(mInfoCallback);
        updateEmergencyCallButton(monitor.getPhoneState());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getUpdateMonitor().removeCallback(mInfoCallback);
    }

    private KeyguardUpdateMonitor getUpdateMonitor() {
        Context context = LSState.getInstance().getSystemUIContext();
        return KeyguardUpdateMonitor.getInstance(context != null ? context : getContext());
    }

    /**
     * During a call the button is always enabled. Otherwise it needs emergency-call capability
     * and then depends on whether the SIM is locked or the device is secure.
     */
    private void updateEmergencyCallButton(int phoneState) {
        if (mHookupdateEmergencyCallButton) {
            return;
        }
        LockUtils utils = LSState.getInstance().getLockPatternUtils();
        if (utils == null) {
            return;
        }
        boolean enabled = false;
        // Example: with the phone idle on an emergency-capable device, a locked SIM gives
        // isEmergencyCallEnabledWhileSimLocked(), and an unlocked SIM gives isSecure().
        if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            enabled = true;
        } else if (utils.isEmergencyCallCapable()) {
            if (getUpdateMonitor().isSimLocked()) {
                enabled = utils.isEmergencyCallEnabledWhileSimLocked();
            } else {
                enabled = utils.isSecure();
            }
        }
        utils.updateEmergencyCallButtonState(this, phoneState, enabled, false);
    }

    /**
     * As EasyAccessCtrl.takeEmergencyCallAction: an off-hook call is resumed instead of opening
     * the dialer.
     */
    private void takeEmergencyCallAction() {
        Context context = LSState.getInstance().getSystemUIContext();
        if (context == null) {
            context = getContext();
        }
        LockUtils utils = LSState.getInstance().getLockPatternUtils();
        if (utils != null && getUpdateMonitor().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            utils.resumeCall();
        } else {
            Intent intent = new Intent(ACTION_EMERGENCY_DIAL);
            // NEW_TASK lets a non-activity context start the dialer; EXCLUDE_FROM_RECENTS keeps it
            // out of the recent tasks list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // A failed start, such as no activity for the dial action, is only logged.
                MyLog.w(LOG_PREFIX, "takeEmergencyCallAction", e);
            }
        }
    }
}
