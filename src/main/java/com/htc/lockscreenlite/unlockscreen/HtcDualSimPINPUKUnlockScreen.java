/*
 * Runs the lock-screen step that unlocks a locked SIM in one phone slot, either by PIN or by the
 * PUK, new PIN and confirm sequence. verifyPasswordAndUnlock handles each OK press. In PIN state
 * it calls checkPin; in PUK state it steps mUnblockPinState through three entries and then calls
 * checkPUK. Both start a worker thread (CheckSimPin or UnblockSimPin) that calls the telephony
 * supply method off the UI thread and posts the result back through View.post. There the progress
 * dialog is closed, retry counts are stored in mUpdateMonitor, and the screen is either dismissed
 * or an error dialog is shown. In the alternative emergency-call mode, typing an emergency number
 * turns the OK button into a call button until the input changes.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.PhoneUtils;
import com.htc.lockscreenlite.util.PhoneWrapCustomizationManager;
import com.htc.lockscreenlite.util.PhoneWrapCustomizationReader;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.IntentReflection;
import com.htc.lockscreenlite.wrapper.MyKeyguardUtilsReflection;
import com.htc.lockscreenlite.wrapper.ServiceStateReflection;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;
import com.htc.lockscreenlite.wrapper.TelephonyUtilsReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fields such as mTitle, mHint, mOkButton, mPasswordEntry, mUpdateMonitor, mCallback and mContext
 * are used here but not declared in this class, so they come from HtcSIMUnlockView. The slot in
 * mPhoneSlot picks which SIM's state and retry counts are read.
 */
public class HtcDualSimPINPUKUnlockScreen extends HtcSIMUnlockView {
    private static final String TAG = "HtcDualSimPINPUKUnlockScreen";
    private static final boolean IS_ESP = false;
    private static final int DIGIT_PRESS_WAKE_MILLIS = 5000;
    private static final char[] DIGITS = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };
    /**
     * PIN entries must be 4 to 8 characters. validatePin uses MAX_PIN_LENGTH as the lower bound
     * for a PUK, so a PUK must be exactly 8 characters.
     */
    private static final int MIN_PIN_LENGTH = 4;
    private static final int MAX_PIN_LENGTH = 8;
    /**
     * Steps of the PUK unblock sequence kept in mUnblockPinState. verifyPasswordAndUnlock advances
     * them 0 to 1 to 2, and resetPukInfo returns to 0.
     */
    private static final int SIM_PUK_REQUIRED = 0;
    private static final int SIM_NEW_PIN = 1;
    private static final int SIM_CONFIRM_NEW_PIN = 2;
    private static final int SHOW_UNBLOCK_ERROR_DEFAULT = 0;
    /**
     * Tells showUnblockErrorDialog which check failed, so a zero retry count for that same check
     * can suppress the dialog outside VZW builds.
     */
    private static final int SHOW_UNBLOCK_ERROR_CHECK_PIN = 1;
    private static final int SHOW_UNBLOCK_ERROR_CHECK_PUK = 2;

    /**
     * Read once when the class loads, with false as the fallback. It gates the success toasts in
     * both checkPin and checkPUK.
     */
    private static final boolean SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST = PhoneWrapCustomizationReader
            .readBoolean(PhoneWrapCustomizationManager.getPhoneReader(),
                    "supportShowSimPinAcceptMessageToast", false);

    /**
     * Created lazily by getSimUnlockProgressDialog and set back to null whenever it is dismissed,
     * so each check builds a fresh dialog with the current slot's wording.
     */
    private HtcProgressDialog mSimUnlockProgressDialog = null;
    /**
     * mPUK and mNewPin carry earlier entries across OK presses of the PUK sequence. resetPukInfo
     * clears them to empty strings.
     */
    private String mPUK;
    private String mNewPin;
    /**
     * Starts at 0 by Java default, which equals SIM_PUK_REQUIRED, before resetPukInfo ever runs.
     */
    private int mUnblockPinState;
    /**
     * PUK retry count recorded just before the last unblock attempt. It stays 0 until checkPUK
     * runs, and the error dialogs compare it with the current count to choose between wrong-PUK
     * and wrong-PIN wording.
     */
    private int mPreviousPukRetry;
    /**
     * Kept only so onPause can dismiss it. The dialog's OK handler clears it.
     */
    private HtcAlertDialog mUnlockErrorDialog;
    /**
     * Registered in onConstructor and removed in cleanUp.
     */
    private LSKeyguardUpdateMonitorCallback mHtcKeyguardUpdateMonitorCallback = new LSKeyguardUpdateMonitorCallback();
    /**
     * Last seen hardKeyboardHidden value; updateConfiguration compares against it to act only when
     * the keyboard state really changes.
     */
    private int mKeyboardHidden;
    private HtcAlertDialog mAlertDialog;
    private int mPhoneSlot;

    /**
     * Header hint colour captured at setup, so it can be restored after emergency mode turns the
     * text red.
     */
    private int mCurrentHintTextColor;
    /**
     * OK-button label saved while the button shows the call label. A non-empty value is how
     * verifyPasswordAndUnlock and onResume know emergency mode is active.
     */
    private String mOkText;
    private int mCurrentColor;

    /**
     * Constructor for creating the view in code. It runs the setup at once, whereas the XML
     * constructor defers setup to onFinishInflate.
     */
    public HtcDualSimPINPUKUnlockScreen(Context context, int phoneslot) {
        super(context);
        mPhoneSlot = TelephonyMonitorReflection.SOLT_1_ID;
        mPhoneSlot = phoneslot;
        MyLog.i(TAG, "mPhoneSlot:" + phoneslot);
        onConstructor(context);
    }

    /**
     * Inflation constructor. It takes the slot from LSState when that singleton exists, else slot
     * 1. Setup waits for onFinishInflate, because it touches child views.
     */
    public HtcDualSimPINPUKUnlockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPhoneSlot = TelephonyMonitorReflection.SOLT_1_ID;
        mContext = context;
        LSState state = LSState.getInstance();

        if (state != null) {
            mPhoneSlot = state.getDualIccPhoneSlot();
        }

        MyLog.i(TAG, "mPhoneSlot:" + mPhoneSlot);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate, so the parent class has finished its own inflation
        // work before the title and hint views are used.
        onConstructor(mContext);
    }

    /**
     * Sets the first title from the default-slot SIM state, not mPhoneSlot. In PUK state it
     * restarts the sequence at step 0 and shows the PUK title. The same monitor callback is
     * registered on every call.
     */
    public void onConstructor(Context context) {
        setFocusableInTouchMode(true);
        if (mUpdateMonitor.getSimState() == IccCardConstants.State.PIN_REQUIRED) {
            if (mTitle != null)
                mTitle.setText(getBoldString(R.string.keyguard_password_enter_pin_code));
        } else if (mUpdateMonitor.getSimState() == IccCardConstants.State.PUK_REQUIRED) {
            resetPukInfo();
            processPUKTitle();
        }
        // Stored so the first configuration change is compared with the keyboard state at setup,
        // not with 0.
        mKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden;
        // In alternative emergency mode the header and service hints are shown, and the hint's
        // colour is saved before any red tint.
        if (alternativeECCWay()) {
            mCurrentHintTextColor = mHeaderHintText.getCurrentTextColor();
            mHeaderHintText.setVisibility(View.VISIBLE);
            mServiceStateHintText.setVisibility(View.VISIBLE);
        }
        // The emergency button is hidden when emergency dialing goes through the OK button, or
        // when the phone feature is off. onPhoneStateChanged may show it again during a call.
        if ((alternativeECCWay() || !PhoneUtils.isPhoneFeatureEnabled()) && mEmergencyCallButton != null) {
            mEmergencyCallButton.setVisibility(View.GONE);
        }
        if (mUpdateMonitor != null) {
            mUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    /**
     * Requires both the project setting and the phone feature. With either off, every
     * emergency-mode branch in this class is skipped.
     */
    private boolean alternativeECCWay() {
        return MyProjectSettings.ALTERNATIVE_ECC_WAY && PhoneUtils.isPhoneFeatureEnabled();
    }

    /**
     * Puts the typed digits into a tel: URI for the emergency-call action. NEW_TASK is set because
     * the activity is started from a context that is not an activity. Null context or empty input
     * does nothing.
     */
    private void dialEmergencyCall(String val) {
        if (mContext != null && !TextUtils.isEmpty(val)) {
            Intent intent = new Intent(IntentReflection.ACTION_CALL_EMERGENCY);
            intent.setData(Uri.fromParts("tel", val, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mSysContext.startActivity(intent);
        }
    }

    /**
     * Wraps the whole string in one AbsoluteSizeSpan, so fontsize is read as pixels.
     */
    private SpannableStringBuilder getFontSizeString(int fontsize, String string) {
        SpannableStringBuilder fs = new SpannableStringBuilder(string);
        AbsoluteSizeSpan fss = new AbsoluteSizeSpan(fontsize);
        fs.setSpan(fss, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return fs;
    }

    /**
     * Resolves the string resource and bolds its full length. The span survives only where the
     * builder is used as a CharSequence, as in setText.
     */
    private SpannableStringBuilder getBoldString(int id) {
        String string = mContext.getString(id);
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        StyleSpan span1 = new StyleSpan(Typeface.BOLD);
        builder.setSpan(span1, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Fills title, hint and button text for the current PUK step. Only non-empty values replace
     * what is shown, so steps 1 and 2, which set no hint, keep the retry hint from step 0. Count
     * wording is chosen by "> 1": 3 gives the plural string, while 1 or 0 gives the singular one.
     */
    private void processPUKTitle(){
        CharSequence title = null;
        CharSequence hint = null;
        CharSequence text = null;
        if (mUnblockPinState == SIM_PUK_REQUIRED) {
            int retry;
            // retry is used only by the VZW branch below; the other branches read their own count.
            if (PhoneUtils.isSupportMultiphone()) {
                retry = mUpdateMonitor.getPUKRetryCount(mPhoneSlot);
            } else {
                retry = mUpdateMonitor.getPUKRetryCount(mUpdateMonitor.getMainSlotId());
            }
            if (MyProjectSettings.isVZW()) {
                StringBuilder msg = new StringBuilder();
                String tempStr = getResources()
                        .getString(
                                R.string.keyguard_password_enter_puk_code_with_counter_verizon,
                                -1);
                msg.append(tempStr);
                msg.append(" ");
                if (retry > 1) {
                    tempStr = getResources()
                            .getString(R.string.keyguard_password_times_left_verizon,
                            retry);
                } else {
                    tempStr = getResources().getString(
                            R.string.keyguard_password_time_left_verizon,
                            retry);
                }
                msg.append(tempStr);
                title = msg.toString();
            } else if (PhoneUtils.isSupportMultiphone()) {
                int pukRetry = mUpdateMonitor.getPUKRetryCount(mPhoneSlot);
                int header = 0;
                if (mPhoneSlot == TelephonyMonitorReflection.SOLT_1_ID) {
                    header = R.string.keyguard_password_enter_sim1_puk_code;
                } else if (mPhoneSlot == TelephonyMonitorReflection.SOLT_2_ID) {
                    header = R.string.keyguard_password_enter_sim2_puk_code;
                }
                title = mContext.getString(header);
                hint = mContext.getString(
                        pukRetry > 1 ? R.string.sim_pin_retry_times_left
                        : R.string.sim_pin_retry_time_left, pukRetry);
                text = mContext
                        .getString(R.string.htc_lockscreen_next);
            } else {
                // Single-phone path reads the monitor's default PUK count, without a slot.
                int pukRetry = mUpdateMonitor.getPUKRetryCount();
                title = mContext.getString(R.string.sim_pin_enter_puk_code);
                hint = mContext.getString(
                        pukRetry > 1 ? R.string.sim_pin_retry_times_left
                        : R.string.sim_pin_retry_time_left, pukRetry);
            }
        } else if (mUnblockPinState == SIM_NEW_PIN) {
            if (MyProjectSettings.isVZW()) {
                title = getResources().getString(
                        R.string.keyguard_password_enter_new_pin_code_verizon,
                        -1);
            } else
                title = mContext
                        .getString(R.string.htc_lockscreen_keyguard_password_enter_new_pin_code);
            // New-PIN step still leads to a confirm step, so the button keeps saying "next".
            text = mContext.getString(R.string.htc_lockscreen_next);
        } else if (mUnblockPinState == SIM_CONFIRM_NEW_PIN) {
            if (MyProjectSettings.isVZW()) {
                title = getResources().getString(
                        R.string.keyguard_password_enter_confirm_pin_code_verizon,
                        -1);
            } else
                title = mContext
                        .getString(R.string.htc_lockscreen_keyguard_password_enter_confirm_pin_code);
            // Confirm is the last entry before the unblock request, so the button switches to
            // "ok".
            text = mContext.getString(R.string.ok);
        }
        if(!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        if(!TextUtils.isEmpty(hint)) {
            mHint.setText(hint);
        }
        if(!TextUtils.isEmpty(text)) {
            mOkButton.setText(text);
        }
    }
    @Override
    public void cleanUp() {
        super.cleanUp();
        if (mSimUnlockProgressDialog != null) {
            MyLog.d(TAG, "hide@cleanUp");
            mSimUnlockProgressDialog.dismiss();
            mSimUnlockProgressDialog = null;
        }
        if (mUpdateMonitor != null) {
            mUpdateMonitor.removeCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    /**
     * Returns to PUK step 0 and clears both stored entries and the input box. The screen text is
     * not refreshed here; callers run processPUKTitle when they need it.
     */
    private void resetPukInfo(){
        mUnblockPinState = SIM_PUK_REQUIRED;
        mPUK = "";
        mNewPin = "";
        mPasswordEntry.setText("");
    }

    /**
     * Accepts lengths from min to 8. For example, a PUK of 7 characters fails and one of 8 passes.
     * A PIN of 3 fails, 4 passes, and 9 fails. Null fails.
     */
    private boolean validatePin(String pin, boolean isPUK) {
        int min =  isPUK ? MAX_PIN_LENGTH : MIN_PIN_LENGTH;
        if (pin == null || pin.length() < min || pin.length() > MAX_PIN_LENGTH) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void verifyPasswordAndUnlock() {
        MyLog.i(TAG, "verifyPasswordAndUnlock mOkText:" + mOkText);
        if(!TextUtils.isEmpty(mOkText)){
            dialEmergencyCall(mPasswordEntry.getText().toString());
            mOkButton.setText(mOkText);
            mOkText = "";
            mPasswordEntry.setText("");
            mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (mHeaderHintText != null)
                mHeaderHintText.setTextColor(mCurrentHintTextColor);
        } else {
            // PIN state hands off to checkPin, which validates only the minimum length and starts
            // the request.
            if (mUpdateMonitor.getSimState(mPhoneSlot) == IccCardConstants.State.PIN_REQUIRED) {
                checkPin();
            } else if (mUpdateMonitor.getSimState(mPhoneSlot) == IccCardConstants.State.PUK_REQUIRED) {
                String entry = mPasswordEntry.getText().toString();
                // Only step 0 holds a PUK; steps 1 and 2 hold PINs and use the 4 to 8 range.
                boolean isPUK = (mUnblockPinState==SIM_PUK_REQUIRED) ? true : false;
                if (!validatePin(entry, isPUK)) {
                    mPasswordEntry.setText("");
                    // showErrorDialog reads mUnblockPinState for its message, so it runs before
                    // the step is rewound. A too-short entry at step 2 therefore shows the
                    // confirm-step message.
                    showErrorDialog();
                    // A bad confirm entry sends the user back to choose the new PIN again, since
                    // the stored one can no longer be confirmed.
                    if (mUnblockPinState == SIM_CONFIRM_NEW_PIN) {
                        mUnblockPinState = SIM_NEW_PIN;
                        mNewPin = "";
                        processPUKTitle();
                    }
                    return;
                }

                // Example: 12345678 is stored as the PUK and the step becomes 1. Then 1234 is
                // stored as the new PIN and the step becomes 2. Then 1234 again matches, so
                // checkPUK runs and the sequence resets.
                switch (mUnblockPinState) {
                    case SIM_PUK_REQUIRED:
                        mPUK = entry;
                        mUnblockPinState = SIM_NEW_PIN;
                        processPUKTitle();
                        break;
                    case SIM_NEW_PIN:
                        mNewPin = entry;
                        mUnblockPinState = SIM_CONFIRM_NEW_PIN;
                        processPUKTitle();
                        break;
                    case SIM_CONFIRM_NEW_PIN:
                        if (mNewPin.equals(entry)) {
                            // checkPUK passes both values into the thread's constructor before
                            // resetPukInfo clears the fields, so the request still carries them.
                            checkPUK(mPUK, mNewPin);
                            resetPukInfo();
                        } else {
                            // Step is still SIM_CONFIRM_NEW_PIN here, so the dialog shows the
                            // mismatch message before the state drops back to step 1.
                            showErrorDialog();
                            mUnblockPinState = SIM_NEW_PIN;
                            mNewPin = "";
                            processPUKTitle();
                        }
                        break;
                }
                // Each accepted step starts the next entry from an empty box.
                mPasswordEntry.setText("");
            } else {
                // SIM is no longer PIN or PUK locked for this slot, so this security step is
                // dismissed.
                mCallback.dismiss(true);
            }
            mCallback.userActivity(0);
        }
    }

    /**
     * Builds the progress dialog once per check. The message is chosen in this order: CT, Asia
     * CHS, KDDI, then default. Multi-phone builds then replace it with a message for the slot's
     * phone type. It cannot be cancelled and uses the keyguard dialog window type, so it stays
     * over the lock screen until the response dismisses it.
     */
    private Dialog getSimUnlockProgressDialog() {
        if (mSimUnlockProgressDialog == null) {
            mSimUnlockProgressDialog = new HtcProgressDialog(mContext);
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                mSimUnlockProgressDialog
                        .setMessage(mContext.getString(R.string.lockscreen_uim_unlock_progress_dialog_message));
            }
            else if( PhoneUtils.isAsiaCHSOpenChannel() ){
                mSimUnlockProgressDialog
                        .setMessage(mContext.getString(R.string.lockscreen_uimsim_unlock_progress_dialog_message));
            }
            else if ( PhoneUtils.KDDI_WORDING_CONFIG()) {
                mSimUnlockProgressDialog
                        .setMessage(mContext.getString(R.string.lockscreen_sim_unlock_progress_dialog_message_kddi));
            }
            else {
                mSimUnlockProgressDialog
                        .setMessage(mContext.getString(R.string.lockscreen_sim_unlock_progress_dialog_message));
            }
            if (PhoneUtils.isSupportMultiphone()) {
                int resId = getDualModeUnlockProgressDialogResId(mPhoneSlot);
                mSimUnlockProgressDialog.setMessage(mContext.getString(resId));
            }
            mSimUnlockProgressDialog.setIndeterminate(true);
            mSimUnlockProgressDialog.setCancelable(false);
            mSimUnlockProgressDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        return mSimUnlockProgressDialog;
    }

    /**
     * Enforces only the 4-character minimum before sending the PIN. Shorter input shows the error
     * dialog and clears the box without any telephony call.
     */
    private void checkPin() {
        Editable entry = mPasswordEntry.getText();
        int pinLength = (entry != null) ? entry.length() : 0;
        if (pinLength < MIN_PIN_LENGTH) {
            showErrorDialog();
            mPasswordEntry.setText("");
            mCallback.userActivity(0);
        } else {
            getSimUnlockProgressDialog().show();
            // notifySimProgressDialog is looked up by reflection with a boolean and int signature.
            // If it is absent or fails, the error is only logged and the PIN check still goes
            // ahead.
            if (MyProjectSettings.isSupportMultiPhone()) {
                try {
                    try {
                        Method method = mUpdateMonitor.getClass().getMethod(
                                "notifySimProgressDialog", new Class[] {
                                        boolean.class, int.class
                                }
                                );
                        Log.d(TAG, "notifySimProgressDialog true");
                        method.invoke(mUpdateMonitor, new Object[] {
                                true, mPhoneSlot
                        });
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "exception: " + e.getMessage());
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Log.d(TAG, "exception: " + e.getMessage());
                        e.printStackTrace();
                        Log.d(TAG, "exception: " + e.getMessage());
                    } catch (InvocationTargetException e) {
                        Log.d(TAG, "exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    Log.d(TAG, "exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Blocks repeat presses while the worker thread is in flight. Both paths of the
            // response turn it back on.
            mOkButton.setClickable(false);
            // PIN text is copied now, because the input box may be changed before the thread runs.
            String passwd =  mPasswordEntry.getText().toString();
            new CheckSimPin(passwd, mPhoneSlot) {
                // Runs on the UI thread, since CheckSimPin delivers it through View.post. That is
                // why it can touch views and dialogs directly.
                void onSimLockChangedResponse(int result, int attemptsRemaining) {
                    if (mSimUnlockProgressDialog != null) {
                        MyLog.d(TAG, "hide after checkPin");
                        mSimUnlockProgressDialog.dismiss();
                        mSimUnlockProgressDialog = null;
                    }
                    mOkButton.setClickable(true);
                    if (result == TelephonyUtilsReflection.PIN_RESULT_SUCCESS) {
                            //show toast for success dialog
                            if (SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST) {
                                Toast.makeText(mContext,
                                        R.string.htc_lockscreen_sim_pin_accept_message, Toast.LENGTH_SHORT).show();
                            }
                        // Multi-phone builds report the slot unlocked at once. Single-phone builds
                        // stay on this screen when the SIM now waits on a network lock.
                        if (MyProjectSettings.isSupportMultiPhone()) {
                            mUpdateMonitor.reportSIMUnlocked(mPhoneSlot);
                            mCallback.dismiss(true);
                        } else {
                            if ( mUpdateMonitor.getSimState() == IccCardConstants.State.NETWORK_LOCKED ) {
                                //SIM/RUIM is already unlocked (PIN lock), but waiting for network lock
                            }
                            else{
                                mUpdateMonitor.reportSIMUnlocked(mPhoneSlot);
                                mCallback.dismiss(true);
                            }
                        }
                    } else {
                        // attemptsRemaining is stored in the monitor first and then read back, so
                        // the screen shows the monitor's count. A general failure arrives here
                        // with -1.
                        int pinRetry = 0;
                        if (MyProjectSettings.isSupportMultiPhone()) {
                            mUpdateMonitor.updatePINRetryCount(attemptsRemaining, mPhoneSlot);
                            pinRetry = mUpdateMonitor.getPINRetryCount(mPhoneSlot);
                            Log.e("HtcIccUnlockScreen", "-- PIN error mPhoneSlot = " + mPhoneSlot);
                        } else {
                            mUpdateMonitor.updatePINRetryCount(attemptsRemaining);
                            pinRetry = mUpdateMonitor.getPINRetryCount();
                        }

                        // With tries left, the title and hint are refreshed with the new count.
                        // With none left, step 0 of the PUK sequence is prepared.
                        if (pinRetry > 0) {
                            if (MyProjectSettings.isVZW()) {
                                StringBuilder msg = new StringBuilder();
                                String tempStr = getResources()
                                        .getString(
                                                R.string.keyguard_password_enter_pin_code_with_counter_verizon,
                                                -1);
                                msg.append(tempStr);
                                msg.append(" ");
                                if (pinRetry > 1) {
                                    tempStr = getResources()
                                            .getString(
                                                    R.string.keyguard_password_times_left_verizon,
                                                    pinRetry);
                                } else {
                                    tempStr = getResources()
                                            .getString(
                                                    R.string.keyguard_password_time_left_verizon,
                                                    pinRetry);
                                }
                                msg.append(tempStr);
                                mTitle.setText(msg.toString());
                            } else if (MyProjectSettings.isSupportMultiPhone()) {
                                int header = getDualModeHeaderTextResId(mPhoneSlot);
                                mTitle.setText(mContext.getString(header));
                                mHint.setText(mContext
                                        .getString(
                                                pinRetry > 1 ? R.string.sim_pin_retry_times_left
                                                : R.string.sim_pin_retry_time_left, pinRetry));
                            } else {
                                int retry = mUpdateMonitor.getPINRetryCount();
                                mTitle.setText(mContext.getString(R.string.sim_pin_enter_pin_code));
                                mHint.setText(mContext
                                        .getString(
                                                retry > 1 ? R.string.sim_pin_retry_times_left
                                                : R.string.sim_pin_retry_time_left, retry));

                            }
                        } else {
                            resetPukInfo();
                        }
                        // In non-VZW builds this returns without a dialog once the PIN count has
                        // reached 0.
                        showUnblockErrorDialog(SHOW_UNBLOCK_ERROR_CHECK_PIN);
                        mPasswordEntry.setText("");
                    }
                    mCallback.userActivity(0);
                }
            }
                    .start();
        }
    }

    /**
     * Records the PUK count before the attempt, so the error dialogs can tell whether this failure
     * used up a PUK try. The slot-less count is used without multi-phone.
     */
    private void checkPUK(String PUK, String newPIN) {
        getSimUnlockProgressDialog().show();
        if(PhoneUtils.isSupportMultiphone()){
            mPreviousPukRetry = mUpdateMonitor.getPUKRetryCount(mPhoneSlot);
        }else{
            mPreviousPukRetry = mUpdateMonitor.getPUKRetryCount();
        }

        mOkButton.setClickable(false);
        // UnblockSimPin copies PUK, new PIN and slot at construction, so the resetPukInfo call
        // that follows checkPUK does not change the request.
        new UnblockSimPin(PUK, newPIN, mPhoneSlot) {
            void onSimLockChangedResponse(int result, int attemptsRemaining) {
                if (mSimUnlockProgressDialog != null) {
                    MyLog.d(TAG, "hide after checkPUK");
                    mSimUnlockProgressDialog.dismiss();
                    mSimUnlockProgressDialog = null;
                }
                // Every response, success or failure, restarts the sequence at step 0, so a failed
                // unblock needs the PUK entered again.
                resetPukInfo();
                mOkButton.setClickable(true);
                if (result == TelephonyUtilsReflection.PIN_RESULT_SUCCESS) {
                    //show toast for success dialog
                    if (SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST) {
                        Toast.makeText(mContext,
                                       R.string.htc_lockscreen_sim_puk_accept_message, Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (PhoneUtils.isSupportMultiphone()) {
                        mUpdateMonitor.reportSIMUnlocked(mPhoneSlot);
                        mCallback.dismiss(true);
                    } else {
                        if ( mUpdateMonitor.getSimState() == IccCardConstants.State.NETWORK_LOCKED ) {
                            //SIM/RUIM is already unlocked (PIN lock), but waiting for network lock
                        }
                        else{
                            mUpdateMonitor.reportSIMUnlocked();
                            mCallback.dismiss(true);
                        }
                    }
                } else {
                    // Stores the count for mPhoneSlot, then reads it back to decide whether
                    // another PUK try is possible.
                    mUpdateMonitor.updatePukRetryCount(attemptsRemaining, mPhoneSlot);
                    if(mUpdateMonitor.getPUKRetryCount(mPhoneSlot)>0){
                        processPUKTitle();
                    }else{
                        // With no PUK tries left, the result is passed on through sendVerifyResult
                        // instead of refreshing the title.
                        sendVerifyResult(VERIFY_TYPE_PUK, false);
                    }
                    // Non-VZW builds skip this dialog when the PUK count for the slot has reached
                    // 0.
                    showUnblockErrorDialog(SHOW_UNBLOCK_ERROR_CHECK_PUK);
                }
                mCallback.userActivity(0);
            }
        }
                .start();

    }

    /**
     * Reports input that failed a local check, before any telephony call. PIN-state GSM slots use
     * the wording-config title. PIN-state CDMA slots and the other listed phone type use a SIM or
     * UIM title. All other states use the PUK title, and the message depends on the current PUK
     * step.
     */
    private void showErrorDialog() {
        MyLog.d(TAG, "showErrorDialog mPhoneSlot=" + mPhoneSlot + " getPhoneType:"
                + KeyguardUpdateMonitor.getPhoneType(mContext, mPhoneSlot));
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getThemeContext());
        // Phone type is read per slot from the monitor's static helper. The same lookup repeats in
        // each condition below.
        if ((mUpdateMonitor.getSimState(mPhoneSlot) == IccCardConstants.State.PIN_REQUIRED) && (KeyguardUpdateMonitor.getPhoneType(mContext, mPhoneSlot) == TelephonyManager.PHONE_TYPE_GSM)) {
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                builder.setTitle(mContext.getText(R.string.lockscreen_uim_locked_message));
            }
            else if( PhoneUtils.isAsiaCHSOpenChannel())
                builder.setTitle(mContext.getText(R.string.lockscreen_uimsim_locked_message));
            else if(PhoneUtils.KDDI_WORDING_CONFIG()){
                builder.setTitle(mContext.getText(R.string.lockscreen_sim_locked_message_kddi));
            }
            else {
                builder.setTitle(mContext.getText(R.string.htc_lockscreen_sim_locked_message));
            }
            builder.setMessage(R.string.invalidPin);
        } else if (((KeyguardUpdateMonitor.getPhoneType(mContext, mPhoneSlot) == TelephonyManager.PHONE_TYPE_CDMA) && (mUpdateMonitor.getSimState(mPhoneSlot) == IccCardConstants.State.PIN_REQUIRED))
                || ((KeyguardUpdateMonitor.getPhoneType(mContext, mPhoneSlot) == 5) && (mUpdateMonitor.getSimState(mPhoneSlot) == IccCardConstants.State.PIN_REQUIRED))) {
            int resId = R.string.htc_lockscreen_sim_locked_message;
            // CDMA slots get the UIM title; the other listed phone type keeps the SIM title.
            if (KeyguardUpdateMonitor.getPhoneType(mContext, mPhoneSlot) == TelephonyManager.PHONE_TYPE_CDMA) {
                resId = R.string.lockscreen_uim_locked_message;
            }
            builder.setTitle(resId);
            builder.setMessage(R.string.invalidPin);
        } else {
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                builder.setTitle(R.string.lockscreen_uim_puk_locked_message);
            }
            else  if( PhoneUtils.isAsiaCHSOpenChannel()) {
                builder.setTitle(R.string.lockscreen_uimsim_puk_locked_message);
            }
            else if( PhoneUtils.KDDI_WORDING_CONFIG()){
                builder.setTitle(R.string.lockscreen_sim_puk_locked_message_kddi);
            }
            else {
                builder.setTitle(R.string.htc_lockscreen_sim_puk_locked_message);
            }
            if (mUnblockPinState == SIM_PUK_REQUIRED) {
                // The invalid-PUK message is used when no earlier PUK count was recorded, or when
                // the count has changed since. Otherwise the invalid-PIN message is used. The count
                // is read from the slot checkPUK recorded it from.
                int pukRetry = PhoneUtils.isSupportMultiphone() ? mUpdateMonitor.getPUKRetryCount(mPhoneSlot)
                        : mUpdateMonitor.getPUKRetryCount();
                if (mPreviousPukRetry == 0 || mPreviousPukRetry != pukRetry) {
                    builder.setMessage(mContext.getText(R.string.htc_lockscreen_invalidPuk));
                } else {
                    builder.setMessage(R.string.invalidPin);
                }
            } else if (mUnblockPinState == SIM_NEW_PIN) {
                builder.setMessage(R.string.invalidPin);
            } else {
                builder.setMessage(R.string.mismatchPin);
            }
        }
        // Dismissing clears the reference, so onPause does not try to close a dialog that is
        // already gone.
        builder.setPositiveButton(R.string.htc_lockscreen_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.userActivity(0);
                        mAlertDialog = null;
                    }
                });
        mAlertDialog = builder.create();
        // Keyguard window type lets the dialog appear over the lock screen; the blur flag dims
        // what is behind it.
        mAlertDialog.getWindow()
                .setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mAlertDialog.show();
    }

    /**
     * Reports a failure returned by the SIM. Outside VZW builds, no dialog appears when the count
     * for the failing check is 0. For example, CHECK_PIN with 0 PIN tries returns, but CHECK_PIN
     * with 0 PUK tries still shows a dialog.
     */
    private void showUnblockErrorDialog(int wherefrom){
        IccCardConstants.State simState;

        // SIM state is read after the failure, so a PIN failure that moved the SIM into PUK state
        // is reported with PUK wording.
        if(PhoneUtils.isSupportMultiphone()){
            simState = mUpdateMonitor.getSimState(mPhoneSlot);
        }else{
            simState = mUpdateMonitor.getSimState();
        }

        if(MyProjectSettings.isVZW()) {
            // VZW always shows the dialog
        } else if ((mUpdateMonitor.getPINRetryCount(mPhoneSlot) == 0
                && (wherefrom == SHOW_UNBLOCK_ERROR_CHECK_PIN))
                || (mUpdateMonitor.getPUKRetryCount(mPhoneSlot) == 0
                && (wherefrom == SHOW_UNBLOCK_ERROR_CHECK_PUK))) {
            return;
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getThemeContext());
        String tmpStr = "";
        if (simState == IccCardConstants.State.PIN_REQUIRED) {
            int pinRetry = 0;
            if (PhoneUtils.isSupportMultiphone()) {
                pinRetry = mUpdateMonitor.getPINRetryCount(mPhoneSlot);
            } else {
                pinRetry = mUpdateMonitor.getPINRetryCount();
            }
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                builder.setTitle(mContext.getText(R.string.lockscreen_uim_locked_message));
            }
            else  if( PhoneUtils.isAsiaCHSOpenChannel()) {
                builder.setTitle(mContext.getText(R.string.lockscreen_uimsim_locked_message));
            }
            else if( PhoneUtils.KDDI_WORDING_CONFIG()){
                builder.setTitle(mContext.getText(R.string.lockscreen_sim_locked_message_kddi));
            }
            else {
                builder.setTitle(mContext.getText(R.string.htc_lockscreen_sim_locked_message));
            }
            // Multi-phone builds replace the wording-config title with one picked by the slot's
            // phone type: UIM for CDMA, SIM otherwise.
            if (PhoneUtils.isSupportMultiphone()) {
                int resId = R.string.htc_lockscreen_sim_locked_message;
                if (KeyguardUpdateMonitor.getPhoneType(mContext, mPhoneSlot) == TelephonyManager.PHONE_TYPE_CDMA) {
                    resId = R.string.lockscreen_uim_locked_message;
                } else if (KeyguardUpdateMonitor.getPhoneType(mContext, mPhoneSlot) == 5) {
                    resId = R.string.htc_lockscreen_sim_locked_message;
                }
                builder.setTitle(mContext.getText(resId));
            }
            StringBuilder msg = new StringBuilder();
            if (MyProjectSettings.isVZW()) {
                // VZW shows a locked message once a PIN check has used the last try, and a
                // wrong-code message with the count otherwise.
                if (pinRetry == 0 && (wherefrom == SHOW_UNBLOCK_ERROR_CHECK_PIN)) {//show sim locked
                    String tempStr = getResources().getString(
                            R.string.sim_pin_locked_message,
                            -1);
                    msg.append(tempStr);
                } else {//normal unlock sim flow
                    String tempStr = getResources()
                            .getString(
                                    R.string.keyguard_password_wrong_pin_code_with_counter_verizon,
                                    -1);
                    msg.append(tempStr);
                    msg.append(" ");

                    if (pinRetry > 1) {
                        tempStr = getResources()
                                .getString(R.string.keyguard_password_times_left_verizon_error,
                                        pinRetry);
                    } else {
                        tempStr = getResources().getString(
                                R.string.keyguard_password_time_left_verizon_error,
                                pinRetry);
                    }
                    msg.append(tempStr);
                }
            } else {//normal unlock sim flow
                msg.append(getBoldString(R.string.keyguard_password_wrong_pin_code));
                msg.append("\n");
                // Count wording uses "> 1", so 2 gives the plural string and 1 or 0 gives the
                // singular one.
                if (pinRetry > 1) {
                    msg.append(mContext
                            .getString(R.string.htc_lockscreen_keyguard_password_times_left,
                                    pinRetry));
                } else {
                    msg.append(mContext
                            .getString(R.string.htc_lockscreen_keyguard_password_time_left,
                                    pinRetry));
                }
            }
            tmpStr = msg.toString();
        } else if (simState == IccCardConstants.State.PUK_REQUIRED) {
            int pukRetry = 0;
            if (PhoneUtils.isSupportMultiphone()) {
                pukRetry = mUpdateMonitor.getPUKRetryCount(mPhoneSlot);
            } else {
                pukRetry = mUpdateMonitor.getPUKRetryCount();
            }
            builder.setTitle(mContext.getText(R.string.htc_lockscreen_sim_puk_locked_message));
            StringBuilder msg = new StringBuilder();
            if (MyProjectSettings.isVZW()) {
                String tempStr = getResources()
                        .getString(R.string.keyguard_password_wrong_puk_code_with_counter_verizon, -1);
                msg.append(tempStr);
                msg.append(" ");
                if (pukRetry > 1) {
                    tempStr = getResources().getString(R.string.keyguard_password_times_left_verizon_error, pukRetry);
                } else {
                    tempStr = getResources().getString(R.string.keyguard_password_time_left_verizon_error, pukRetry);
                }
                msg.append(tempStr);
            } else {
                // Example: 10 PUK tries before the attempt and still 10 after means the failure
                // used no PUK try, so the wrong-PIN text is shown. 10 then 9, or no recorded count
                // (0), shows wrong-PUK.
                if (mPreviousPukRetry != 0 && mPreviousPukRetry == pukRetry) {
                    msg.append(getBoldString(R.string.keyguard_password_wrong_pin_code));
                } else {
                    msg.append(getBoldString(
                            R.string.htc_lockscreen_keyguard_password_wrong_puk_code));
                }
                msg.append("\n");
                if (pukRetry > 1) {
                    msg.append(mContext.getString(
                            R.string.htc_lockscreen_keyguard_password_times_left, pukRetry));
                } else {
                    msg.append(mContext.getString(
                            R.string.htc_lockscreen_keyguard_password_time_left, pukRetry));
                }
            }
            tmpStr = msg.toString();
        } else {
            // Any state other than PIN or PUK required gets the invalid-SIM title and the
            // PUK-locked instructions.
            builder.setTitle(mContext
                    .getText(R.string.htc_lockscreen_keyguard_password_invalid_sim));
            tmpStr = mContext.getString(R.string.htc_lockscreen_sim_puk_locked_instructions);
        }
        builder.setMessage(tmpStr);
        // Dismissing clears the reference, so onPause only closes a dialog still on screen.
        builder.setPositiveButton(R.string.htc_lockscreen_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mCallback.userActivity(0);
                mUnlockErrorDialog = null;
            }
        });
        mUnlockErrorDialog = builder.create();
        mUnlockErrorDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mUnlockErrorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mUnlockErrorDialog.show();
    }

    /**
     * Each edit to the entry re-checks whether it is an emergency number, so the OK button follows
     * the digits as they are typed.
     */
    public void onTextChange(android.text.Editable s) {
        processEmergencyDailStatus();
    }

    /**
     * In alternative emergency mode, an emergency number shows the digits unmasked, the call label
     * and a red hint. The previous label is saved in mOkText. Any other input restores the saved
     * label, masking and colour, and then clears mOkText.
     */
    private void processEmergencyDailStatus(){
        if (alternativeECCWay()) {
            String input = mPasswordEntry.getText().toString();
            if(PhoneNumberUtils.isEmergencyNumber(input)){
                mPasswordEntry.setTransformationMethod(null);
                String text = (String) mOkButton.getText();
                String call = mContext.getString(R.string.htc_lockscreen_call);

                // While the button already reads "call", it is not saved, so the label restored
                // later is the normal one and not "call".
                if(!text.equals(call)){
                    mOkText = (String) mOkButton.getText();
                }
                mOkButton.setText(mContext.getString(R.string.htc_lockscreen_call));
                if (mHeaderHintText != null)
                    mHeaderHintText.setTextColor(Color.RED);
            } else {
                if (!TextUtils.isEmpty(mOkText)) {
                    String text = mOkText;
                    mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mOkButton.setText(text);
                    mOkText = "";
                    if (mHeaderHintText != null)
                        mHeaderHintText.setTextColor(mCurrentHintTextColor);
                }
            }
            // Cursor goes back to the end of the input after the masking may have changed.
            mPasswordEntry.setSelection(input.length());
        }
    }
    /**
     * Acts only when hardKeyboardHidden differs from the last value seen. Opening a hardware
     * keyboard dismisses this screen. The entry is cleared on every configuration change, whether
     * or not the keyboard changed.
     */
    void updateConfiguration() {
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.hardKeyboardHidden != mKeyboardHidden) {
            mKeyboardHidden = newConfig.hardKeyboardHidden;
            final boolean isKeyboardOpen = mKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_NO;
            if (isKeyboardOpen) {
                mCallback.dismiss(true);
            }
        }
        mPasswordEntry.setText("");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfiguration();
    }

    /**
     * Supplies PUK and new PIN off the UI thread. Its values are final copies, and its mPhoneSlot
     * hides the outer field, so later changes to the screen do not affect a running request. The
     * two-argument constructor uses slot 1.
     */
    private abstract class UnblockSimPin extends Thread {
        private final String mPuk;
        private final String mNewPin;
        private final int mPhoneSlot;

        protected UnblockSimPin(String puk, String newPin) {
            mPuk = puk;
            mNewPin = newPin;
            mPhoneSlot = TelephonyMonitorReflection.SOLT_1_ID;
        }

        protected UnblockSimPin(String puk, String newPin, int phoneSlot) {
            mPuk = puk;
            mNewPin = newPin;
            mPhoneSlot = phoneSlot;
        }

        abstract void onSimLockChangedResponse(final int result, final int attemptsRemaining);

        /**
         * post here is the outer View's post, which delivers the response on the UI thread. Any
         * exception, such as a failed reflection call, becomes a general failure with -1
         * remaining.
         */
        @Override
        public void run() {
            try {
                final int[] result;
                // Slot is used only in multi-phone builds; otherwise the default SIM is unblocked.
                if (PhoneUtils.isSupportMultiphone()) {
                    result = TelephonyUtilsReflection.supplyPuk(mPuk, mNewPin, mPhoneSlot);
                } else {
                    result = TelephonyUtilsReflection.supplyPuk(mPuk, mNewPin);
                }
                post(new Runnable() {
                    public void run() {
                        // result[0] is the result code and result[1] is the number of attempts
                        // remaining; null means the call failed.
                        if (result == null) {
                            onSimLockChangedResponse(TelephonyUtilsReflection.PIN_GENERAL_FAILURE, -1);
                        } else {
                            onSimLockChangedResponse(result[0], result[1]);
                        }
                    }
                });
            } catch (Exception e) {
                post(new Runnable() {
                    public void run() {
                        onSimLockChangedResponse(TelephonyUtilsReflection.PIN_GENERAL_FAILURE, -1);
                    }
                });
            }
        }
    }

    /**
     * Supplies a PIN off the UI thread, using the same result and exception handling as
     * UnblockSimPin. Its pin and slot are final copies taken when it is built.
     */
    private abstract class CheckSimPin extends Thread {
        private final String mPin;
        private final int mPhoneSlot;
        protected CheckSimPin(String pin) {
            mPin = pin;
            mPhoneSlot = TelephonyMonitorReflection.SOLT_1_ID;
        }

        protected CheckSimPin(String pin, int phoneSlot) {
            mPin = pin;
            mPhoneSlot = phoneSlot;
        }

        abstract void onSimLockChangedResponse(final int result, final int attemptsRemaining);

        @Override
        public void run() {
            try {
                final int[] result;
                // Multi-phone builds use the slot only when isValidSimId accepts it; otherwise the
                // default SIM's PIN is supplied.
                if (PhoneUtils.isSupportMultiphone()) {
                    if(MyKeyguardUtilsReflection.isValidSimId(mPhoneSlot)){
                        result = TelephonyUtilsReflection.supplyPin(mPin, mPhoneSlot);
                    }else{
                        result = TelephonyUtilsReflection.supplyPin(mPin);
                    }
                } else {
                    result = TelephonyUtilsReflection.supplyPin(mPin);
                }

                post(new Runnable() {
                    public void run() {
                        // supplyPin returns null when the call fails.
                        if (result == null) {
                            onSimLockChangedResponse(TelephonyUtilsReflection.PIN_GENERAL_FAILURE, -1);
                        } else {
                            onSimLockChangedResponse(result[0], result[1]);
                        }
                    }
                });
            } catch (Exception e) {
                post(new Runnable() {
                    public void run() {
                        onSimLockChangedResponse(TelephonyUtilsReflection.PIN_GENERAL_FAILURE, -1);
                    }
                });
            }
        }
    }

    public void applyCutomization(View contentView) {
    }

    public void applyTheme() {
    }

    /**
     * Forces the first child to fill this view each time window visibility changes, before the
     * parent handles the event. It needs at least one child whose layout params are
     * LinearLayout.LayoutParams; otherwise the cast or getChildAt fails.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        View v = this.getChildAt(0);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
        p.height = LinearLayout.LayoutParams.MATCH_PARENT;
        p.width = LinearLayout.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(p);
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Inflates a layout by name from the dialer package, using that package's resources and an
     * inflater bound to its context. Any failure, such as a missing package or a name with no
     * layout, leaves the result null.
     */
    public static View retrieveLayoutFromDialer(Context context, String layoutName) {
        final String dialerPackageName = "com.android.htcdialer";
        View v = null;

        try {
            Resources r = context.getPackageManager().getResourcesForApplication(dialerPackageName);
            LayoutInflater inflater = LayoutInflater.from(context.createPackageContext(dialerPackageName, Context.CONTEXT_IGNORE_SECURITY));
            int resId = r.getIdentifier(layoutName, "layout", dialerPackageName);
            v = inflater.inflate(resId, null);
        } catch (Exception eLayoutNotFound) {
        }
        return v;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

    /**
     * mPhoneSlot is refreshed from LSState first, so every state check below uses the slot in use
     * now. PIN and PUK states pass -1 as the retry count to the monitor and redraw their titles. A
     * slot in any other state dismisses the screen.
     */
    @Override
    public void onResume(int reason) {
        LSState state =  LSState.getInstance();
        if (state != null) {
            mPhoneSlot = state.getDualIccPhoneSlot();
            MyLog.i(TAG, "onResume mPhoneSlot:" + mPhoneSlot);
        }
        super.onResume(reason);
        if(PhoneUtils.isSupportMultiphone()){
            IccCardConstants.State iccState = mUpdateMonitor.getSimState(mPhoneSlot);
            if (iccState == IccCardConstants.State.PIN_REQUIRED) {
                mUpdateMonitor.updatePINRetryCount(-1, mPhoneSlot);
                processPinTitle(mPhoneSlot, true);
            } else if (iccState == IccCardConstants.State.PUK_REQUIRED) {
                mUpdateMonitor.updatePukRetryCount(-1, mPhoneSlot);
                resetPukInfo();
                processPUKTitle();
            } else {
                mCallback.dismiss(true);
            }
        } else {
            if (mUpdateMonitor.getSimState() == IccCardConstants.State.PIN_REQUIRED) {
                mUpdateMonitor.updatePINRetryCount(-1);
                processPinTitle(mUpdateMonitor.getMainSlotId(), false);
                // processPUKTitle can leave "next" on the button, so the single-phone PIN path
                // sets "ok" again.
                mOkButton.setText(mContext.getResources().getString(R.string.ok));
            } else if (mUpdateMonitor.getSimState() == IccCardConstants.State.PUK_REQUIRED) {
                mUpdateMonitor.updatePukRetryCount(-1);
                resetPukInfo();
                processPUKTitle();
            } else {
                mCallback.dismiss(true);
            }
        }
        // Each resume starts with an empty entry. If emergency mode was left on, its flag, masking
        // and hint colour are reset here.
        mPasswordEntry.setText("");
        if (!TextUtils.isEmpty(mOkText)) {
            mOkText = "";
            mPasswordEntry.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            if (mHeaderHintText != null)
                mHeaderHintText.setTextColor(mCurrentHintTextColor);
        }
    }

    /**
     * Dual-SIM path reads the count and header for mPhoneSlot, not the phoneSlot argument. The
     * single-SIM path uses the monitor's default counts, with VZW wording or the bold title plus a
     * count hint.
     */
    private void processPinTitle(int phoneSlot, boolean dualSim) {
        if (dualSim) {
            int retry = mUpdateMonitor.getPINRetryCount(mPhoneSlot);
            int header = getDualModeHeaderTextResId(mPhoneSlot);
            mTitle.setText(mContext.getString(header));
            mHint.setText(mContext
                    .getString(retry > 1 ? R.string.sim_pin_retry_times_left
                            : R.string.sim_pin_retry_time_left, retry));
        } else {
            if (MyProjectSettings.isVZW()) {
                int retry = mUpdateMonitor.getPINRetryCount();
                StringBuilder msg = new StringBuilder();
                String tempStr = getResources()
                     .getString(
                  R.string.keyguard_password_enter_pin_code_with_counter_verizon,
                  -1);
                msg.append(tempStr);
                msg.append(" ");
        if (retry > 1) {
                 tempStr = getResources()
                    .getString(R.string.keyguard_password_times_left_verizon,
                     retry);
        } else {
                 tempStr = getResources()
                    .getString(
                     R.string.keyguard_password_time_left_verizon,
                     retry);
        }
        msg.append(tempStr);
                 mTitle.setText(msg.toString());
        } else {
                 int retry = mUpdateMonitor.getPINRetryCount();
                 mTitle.setText(getBoldString(R.string.sim_pin_enter_pin_code));
                 mHint.setText(mContext
                  .getString(
                   retry > 1 ?R.string.sim_pin_retry_times_left
                        : R.string.sim_pin_retry_time_left, retry));
        }
    }
}

    /**
     * Closes both error dialogs if they are still showing, so none is left over the lock screen
     * while this view is paused.
     */
    @Override
    public void onPause() {
        MyLog.i(TAG, "onPause");
        super.onPause();
        if (mUnlockErrorDialog != null && mUnlockErrorDialog.isShowing()) {
            mUnlockErrorDialog.dismiss();
            mUnlockErrorDialog = null;
        }
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Reacts to monitor events only in alternative emergency mode; otherwise both callbacks do
     * nothing.
     */
    private class LSKeyguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {
        @Override
        public void onPhoneStateChanged(int phoneState) {
            if (alternativeECCWay()) {
                // During a call (off-hook) the emergency button returns and the service hint is
                // hidden. In any other call state this is reversed.
                if (TelephonyManager.CALL_STATE_OFFHOOK == phoneState) {
                    if (mEmergencyCallButton != null) {
                        mEmergencyCallButton.setVisibility(View.VISIBLE);
                    }
                    if (mServiceStateHintText != null) {
                        mServiceStateHintText.setVisibility(View.GONE);
                    }
                } else {
                    if (mEmergencyCallButton != null) {
                        mEmergencyCallButton.setVisibility(View.GONE);
                    }
                    if (mServiceStateHintText != null) {
                        mServiceStateHintText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            // Out of service hides the emergency hint and shows "no service". Emergency-only or
            // searching shows the emergency hint. Any other state leaves both views unchanged.
            if (alternativeECCWay()) {
                int state = mUpdateMonitor.getNetowrkServiceStatus();
                if (state == ServiceState.STATE_OUT_OF_SERVICE) {
                    mHeaderHintText.setVisibility(View.GONE);
                    mServiceStateHintText.setText(R.string.htc_lockscreen_carrier_no_service);
                } else if (state == ServiceState.STATE_EMERGENCY_ONLY
                        || state == ServiceStateReflection.STATE_NETWORK_SEARCHING) {
                    mHeaderHintText.setText(R.string.htc_lockscreen_keyguard_hint_about_ecc);
                    mHeaderHintText.setVisibility(View.VISIBLE);
                    mServiceStateHintText.setText(R.string.htc_lockscreen_carrier_emergency_only);
                }
            }
        }
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        // Replaces the callback that every dismiss and userActivity call in this class goes
        // through.
        mCallback = callback;
    }

    @Override
    public void showUsabilityHint() {
    }

    /**
     * Any slot other than the two known IDs falls back to the SIM 1 PIN title.
     */
    private int getDualModeHeaderTextResId(int phoneSlot) {
        MyLog.i(TAG, "getDualModeHeaderTextResId phoneSlot:" + mPhoneSlot);
        int header = R.string.keyguard_password_enter_sim1_pin_code;
        if (phoneSlot == TelephonyMonitorReflection.SOLT_1_ID) {
            header = R.string.keyguard_password_enter_sim1_pin_code;
        } else if (phoneSlot == TelephonyMonitorReflection.SOLT_2_ID) {
            header = R.string.keyguard_password_enter_sim2_pin_code;
        }
        return header;
    }


    /**
     * Maps the slot's phone type to a progress message. CDMA gets the UIM text, GSM and the other
     * listed type get the SIM text, and any unlisted type keeps the combined UIM/SIM text.
     */
    int getDualModeUnlockProgressDialogResId(int phoneSlot) {
        int ret = R.string.lockscreen_uimsim_unlock_progress_dialog_message;
        int phoneType = KeyguardUpdateMonitor.getPhoneType(mContext, phoneSlot);
        switch (phoneType) {
            case 5:
                ret = R.string.lockscreen_sim_unlock_progress_dialog_message;
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                ret = R.string.lockscreen_uim_unlock_progress_dialog_message;
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                ret = R.string.lockscreen_sim_unlock_progress_dialog_message;
                break;
        }
        return ret;
    }

    /**
     * Joins title and hint, with no separator, for accessibility. Empty parts are skipped, so a
     * title T and hint H give "TH", and two empty views give an empty string.
     */
    @Override
    public String getPasswordDescriptionForAcc() {
        StringBuffer retVal = new StringBuffer();
        if (!TextUtils.isEmpty(mTitle.getText())){
            retVal.append(mTitle.getText());
        }
        if (!TextUtils.isEmpty(mHint.getText())) {
            retVal.append(mHint.getText());
        }
        return retVal.toString();
    }
}
