/*
 * Drives the lock-screen view that unlocks a SIM card. When the card needs its PIN, one entry is
 * checked. When it needs its PUK, the user steps through three entries (PUK, new PIN, confirm new
 * PIN), and mUnblockPinState tracks the current step. verifyPasswordAndUnlock handles each OK
 * press: it validates the text, advances the step and redraws titles through processPUKTitle, then
 * passes the codes to a worker thread (CheckSimPin or UnblockSimPin). The worker posts its result
 * back to the view's thread, where the progress dialog closes, the update monitor's retry counts
 * are refreshed and error dialogs appear. When alternativeECCWay holds, a typed emergency number
 * turns the OK button into a call button, and mOkText keeps the prior label.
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
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.ctrl.TelephoneStateCtrl;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.EmergencyButton;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.PhoneUtils;
import com.htc.lockscreenlite.util.PhoneWrapCustomizationManager;
import com.htc.lockscreenlite.util.PhoneWrapCustomizationReader;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.IntentReflection;
import com.htc.lockscreenlite.wrapper.ServiceStateReflection;
import com.htc.lockscreenlite.wrapper.TelephonyUtilsReflection;

/**
 * Uses fields inherited from HtcSIMUnlockView (mUpdateMonitor, mPasswordEntry, mTitle, mHint,
 * mOkButton, mCallback, mLockPatternUtils and others), and most methods here dereference them
 * without null checks once inflation has finished.
 */
public class HtcSimPukUnlockScreen extends HtcSIMUnlockView {

    /** The AlertDialog containing error */
    private HtcAlertDialog mAlertDialog;

    private static final boolean IS_ESP = false;

    /**
     * The AlertDialog containing error for unblock error dialog; use to check
     * whether we need dismiss this dialog when onPause.
     */
    private HtcAlertDialog mUnlockErrorDialog;

    /**
     * Holds the PUK accepted at the first step until the confirm step passes it to checkPUK;
     * resetPukInfo sets it back to an empty string.
     */
    private String mPUK;
    /**
     * The first new-PIN entry. The confirm step compares the second entry against it with equals,
     * and a mismatch clears it and returns to SIM_NEW_PIN.
     */
    private String mNewPin;
    /**
     * Last seen Configuration.hardKeyboardHidden value. updateConfiguration compares against it,
     * so only a change in the value, not a repeat, can dismiss the screen.
     */
    private int mKeyboardHidden;
    /**
     * Color the header hint had at inflation, captured only when alternativeECCWay holds, so it
     * can be restored after the hint is turned red for an emergency number.
     */
    private int mCurrentHintTextColor;
    /**
     * Created lazily by getSimUnlockProgressDialog and set back to null each time it is dismissed,
     * so the next check builds a fresh dialog.
     */
    private HtcProgressDialog mSimUnlockProgressDialog = null;
    /**
     * Non-empty only while the entry holds an emergency number. It keeps the OK button's earlier
     * label, and verifyPasswordAndUnlock treats a non-empty value as a request to dial instead of
     * checking a code.
     */
    private String mOkText;
    /**
     * One instance for the life of the view, so the same object is registered on attach and
     * removed on detach.
     */
    private LSKeyguardUpdateMonitorCallback mHtcKeyguardUpdateMonitorCallback = new LSKeyguardUpdateMonitorCallback();

    /**
     * Read once when the class loads; when true, a short toast confirms an accepted PIN or PUK.
     */
    private static final boolean SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST = PhoneWrapCustomizationReader
            .readBoolean(PhoneWrapCustomizationManager.getPhoneReader(),
                    "supportShowSimPinAcceptMessageToast", false);

    /**
     * Length bounds used by validatePin and checkPin: a PIN needs 4 to 8 characters, while a PUK's
     * minimum is also MAX_PIN_LENGTH, so it must be exactly 8.
     */
    private static final int MAX_PIN_LENGTH = 8;
    private static final int MIN_PIN_LENGTH = 4;

    private static final String TAG = "Phone SimUnlockScreen";

    /**
     * Steps of the PUK flow held in mUnblockPinState. Each accepted entry advances 0 to 1 to 2,
     * and a failed confirm drops back to 1.
     */
    private static final int SIM_PUK_REQUIRED = 0;
    private static final int SIM_NEW_PIN = 1;
    private static final int SIM_CONFIRM_NEW_PIN = 2;

    /**
     * Passed to showUnblockErrorDialog to say which check failed, so a zero retry count suppresses
     * the dialog only for the matching kind of check.
     */
    private static final int SHOW_UNBLOCK_ERROR_DEFAULT = 0;
    private static final int SHOW_UNBLOCK_ERROR_CHECK_PIN = 1;
    private static final int SHOW_UNBLOCK_ERROR_CHECK_PUK = 2;

    /**
     * Current step of the PUK flow; it only steers behaviour while the SIM state is PUK_REQUIRED.
     */
    private int mUnblockPinState;

    public HtcSimPukUnlockScreen(Context context) {
        super(context);
        onConstructor(context);
    }

    public HtcSimPukUnlockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstructor(context);
    }

    /**
     * Shared by both constructors. setKeypadLayout makes this view fill its parent whether or not
     * layout params already exist.
     */
    public void onConstructor(Context context) {
        setFocusableInTouchMode(true);
        applyTheme();
        setKeypadLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Picks the first screen from the SIM state at inflation: a bold PIN title, the first PUK
        // step, or dismissal when the card needs neither. The callback is null-checked here
        // because it may not be set yet.
        if (mUpdateMonitor.getSimState() == IccCardConstants.State.PIN_REQUIRED) {
            mTitle.setText(getBoldString(R.string.keyguard_password_enter_pin_code));
        } else if (mUpdateMonitor.getSimState() == IccCardConstants.State.PUK_REQUIRED) {
            resetPukInfo();
        } else {
            if (mCallback != null) {
                mCallback.dismiss(true);
            }
        }
        mKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden;

        // Captures the hint's original color before processEmergencyDailStatus can turn it red,
        // and shows both hint views for the alternative emergency path.
        if(alternativeECCWay()){
            mCurrentHintTextColor=mHeaderHintText.getCurrentTextColor();
            mHeaderHintText.setVisibility(View.VISIBLE);
            mServiceStateHintText.setVisibility(View.VISIBLE);
        }

        // The button must be found before updateEmergencyCallButton, which hands it to
        // mLockPatternUtils and may change its visibility.
        mEmergencyCallButton = (EmergencyButton) findViewById(R.id.cmd_bar_btn_1);
        mEmergencyCallButton.setHookupdateEmergencyCallButton(true);
        int phoneState = KeyguardUpdateMonitor.getInstance(mSysContext)
                .getPhoneState();
        IccCardConstants.State simState = KeyguardUpdateMonitor.getInstance(
                mSysContext).getSimState();
        updateEmergencyCallButton(simState, phoneState);

        // After the initial update, the button is hidden when emergency numbers are dialed from
        // the entry field instead, or when the phone feature is off.
        if(alternativeECCWay() || !PhoneUtils.isPhoneFeatureEnabled()){
            if(mEmergencyCallButton != null)
                mEmergencyCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requires both the project setting and the phone feature. Each emergency-hint and
     * dial-from-entry branch in this class is gated on this result.
     */
    private boolean alternativeECCWay(){
        // while phone feature is be disabled, we should not adopt the alternative way !
        return MyProjectSettings.ALTERNATIVE_ECC_WAY && PhoneUtils.isPhoneFeatureEnabled();
    }

    /**
     * Starts the emergency-call activity with the typed digits as a tel: URI.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity context.
     * Nothing happens for a null context or empty text.
     */
    private void dialEmergencyCall(String val){
        if(mSysContext != null && !TextUtils.isEmpty(val)){
            Intent intent = new Intent(IntentReflection.ACTION_CALL_EMERGENCY);
            intent.setData(Uri.fromParts("tel", val, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mSysContext.startActivity(intent);
        }
    }

    /**
     * Wraps the whole string in one absolute-size span; for example "Next" with size 20 gives a
     * four-character spannable sized 20 px.
     */
    private SpannableStringBuilder getFontSizeString(int fontSize, String string) {
        SpannableStringBuilder fontString = new SpannableStringBuilder(string);
        AbsoluteSizeSpan fontSizeStyle = new AbsoluteSizeSpan(fontSize);
        fontString.setSpan(fontSizeStyle, 0, string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return fontString;
    }

    /**
     * Loads a string resource and applies one bold span over its full length, for passing to
     * setText.
     */
    private SpannableStringBuilder getBoldString(int id) {
        String string = mContext.getString(id);
        SpannableStringBuilder boldString = new SpannableStringBuilder(string);
        boldString.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return boldString;
    }

    /*
     * Updates the title, hint and button text for the current step of the
     * PUK entry flow.
     */
    private void processPUKTitle() {
        CharSequence title=null;
        CharSequence hint=null;
        CharSequence message = null;
        // On the PUK step the title carries the remaining retries. Under isVZW the two strings are
        // joined with a space into one title, using the singular form for a count of 1 or less.
        // Otherwise the count goes into mHint, so 3 retries selects the plural "times left"
        // string.
        if (mUnblockPinState == SIM_PUK_REQUIRED) {
            int pukRetry = mUpdateMonitor.getPUKRetryCount();
            if (MyProjectSettings.isVZW()) {
                StringBuilder sb = new StringBuilder();
                String tempStr = getResources().getString(R.string.keyguard_password_enter_puk_code_with_counter_verizon, -1);
                sb.append(tempStr);
                sb.append(" ");
                if (pukRetry > 1) {
                    tempStr = getResources().getString(R.string.keyguard_password_times_left_verizon , pukRetry);
                } else {
                    tempStr = getResources().getString(R.string.keyguard_password_time_left_verizon , pukRetry);
                }
                sb.append(tempStr);
                title = sb.toString();
            } else {
                int retry = mUpdateMonitor.getPUKRetryCount();
                title = mContext.getString(R.string.sim_pin_enter_puk_code);
                hint = mContext.getString( retry>1?R.string.sim_pin_retry_times_left:R.string.sim_pin_retry_time_left,retry);
            }
            // The button reads "next" on the first two steps and "ok" on the confirm step.
            message = mContext.getString(R.string.htc_lockscreen_next);
        } else if (mUnblockPinState == SIM_NEW_PIN) {
            if (MyProjectSettings.isVZW()) {
                title = getResources().getString(R.string.keyguard_password_enter_new_pin_code_verizon, -1);
            } else {
                title = mContext.getString(R.string.htc_lockscreen_keyguard_password_enter_new_pin_code);
            }
            message = mContext.getString(R.string.htc_lockscreen_next);
        } else if (mUnblockPinState == SIM_CONFIRM_NEW_PIN) {
            if (MyProjectSettings.isVZW()) {
                title = getResources().getString(R.string.keyguard_password_enter_confirm_pin_code_verizon , -1);
            } else {
                title = mContext.getString(R.string.htc_lockscreen_keyguard_password_enter_confirm_pin_code);
            }
            message = mContext.getString(R.string.ok);
        }
        // A null title leaves the current title as it is.
        if (title != null) {
            mTitle.setText(title);
        }
        // hint stays null on every path except the non-isVZW PUK step, so mHint is cleared on the
        // new-PIN and confirm steps.
        if (mHint != null) {
            mHint.setText(hint);
        }
        if (message != null) {
            mOkButton.setText(message);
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
    }

    /**
     * Reset the state of the view back to what we expect it to look like for the first time
     * guests see it, when they need to enter PUK
     */
    private void resetPukInfo() {
        // Clearing both stored codes means a restarted flow begins without any PUK or PIN from an
        // earlier attempt.
        mUnblockPinState = SIM_PUK_REQUIRED;
        mPUK = "";
        mNewPin = "";
        // Reset after inflation
        mPasswordEntry.setText("");
    }

    /**
     * validate pin is valid
     *
     * @param pin
     * @param isPUK
     * @return true if pin is a valid pin
     */
    private boolean validatePin(String pin, boolean isPUK) {
        // With isPUK the minimum equals the maximum, so only an 8-character PUK passes. A PIN
        // passes with 4 to 8 characters: "123" fails and "1234" passes. Null fails either way.
        int pinMinimum = isPUK ? MAX_PIN_LENGTH : MIN_PIN_LENGTH;
        if (pin == null
                || pin.length() < pinMinimum
                || pin.length() > MAX_PIN_LENGTH) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void verifyPasswordAndUnlock() {
        // Runs on each OK press, after the superclass's handling.
        super.verifyPasswordAndUnlock();
        MyLog.i(TAG, "verifyPasswordAndUnlock mOkText:"+ mOkText);
        // A non-empty mOkText means processEmergencyDailStatus relabeled the button for an
        // emergency number. The press then dials it and restores the label, masking and hint color
        // instead of checking a code.
        if (!TextUtils.isEmpty(mOkText)) {
            dialEmergencyCall(mPasswordEntry.getText().toString());

            mOkButton.setText(mOkText);
            mOkText = "";
            // restore password type after dail
            mPasswordEntry.setText("");
            mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (mHeaderHintText != null) {
                mHeaderHintText.setTextColor(mCurrentHintTextColor);
            }
        } else {
            // PIN state uses the single-step checkPin, and PUK state runs the three-step flow
            // below. Any other state needs no code, so the screen is dismissed.
            if (mUpdateMonitor.getSimState() == IccCardConstants.State.PIN_REQUIRED) {
                checkPin();
            } else if (mUpdateMonitor.getSimState() == IccCardConstants.State.PUK_REQUIRED) {
                String entry = mPasswordEntry.getText().toString();
                final boolean isPUK = mUnblockPinState == SIM_PUK_REQUIRED;
                // A bad length clears the entry and shows the error. On the confirm step the flow
                // also drops back to new-PIN entry; the PUK and new-PIN steps just re-prompt in
                // place.
                if (!validatePin(entry, isPUK)) {
                    mPasswordEntry.setText("");
                    showErrorDialog();
                    // For state SIM_PUK_REQUIRED, re-prompt for PUK
                    // For other states, re-prompt for new PIN
                    if (mUnblockPinState == SIM_CONFIRM_NEW_PIN) {
                        mUnblockPinState = SIM_NEW_PIN;
                        mNewPin = "";
                        processPUKTitle();
                    }
                    // This early return also skips the userActivity call at the end of the method.
                    return;
                }
                MyLog.i(TAG, "mUnblockPinState:"+ mUnblockPinState);
                // Worked example: PUK "12345678" is stored and the step becomes SIM_NEW_PIN. New
                // PIN "1234" is stored and the step becomes SIM_CONFIRM_NEW_PIN. Entering "1234"
                // again sends both codes to checkPUK.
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
                        // resetPukInfo can run right after starting the check because checkPUK
                        // already captured both codes as final arguments, so clearing the fields
                        // does not change the request.
                        checkPUK(mPUK, mNewPin);
                        resetPukInfo();
                    } else {
                        // new pin doesn't match the first time, so start over
                        showErrorDialog();
                        mUnblockPinState = SIM_NEW_PIN;
                        mNewPin = "";
                        processPUKTitle();
                    }
                    break;
                }
                // Clears the entry after each step so the next step starts empty.
                mPasswordEntry.setText("");
            } else {
                mCallback.dismiss(true);
            }
            // Reports user activity after any PIN or PUK attempt that got past validation, and
            // after the dismissal branch.
            mCallback.userActivity(0);
        }
    }

    /**
     * Builds the progress dialog once and caches it. The wording comes from PhoneUtils checks
     * tested in order, and the first match wins. The dialog is indeterminate, cannot be cancelled
     * by the user, and uses the keyguard dialog window type so it shows over the lock screen.
     */
    private Dialog getSimUnlockProgressDialog() {
        if (mSimUnlockProgressDialog == null) {
            mSimUnlockProgressDialog = new HtcProgressDialog(mContext);
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                mSimUnlockProgressDialog.setMessage(mContext
                        .getString(R.string.lockscreen_uim_unlock_progress_dialog_message));
            } else if (PhoneUtils.isAsiaCHSOpenChannel()) {
                mSimUnlockProgressDialog
                        .setMessage(mContext
                                .getString(R.string.lockscreen_uimsim_unlock_progress_dialog_message));
            } else if (PhoneUtils.KDDI_WORDING_CONFIG()) {
                mSimUnlockProgressDialog
                        .setMessage(mContext
                                .getString(R.string.lockscreen_sim_unlock_progress_dialog_message_kddi));
            } else {
                mSimUnlockProgressDialog
                        .setMessage(mContext
                                .getString(R.string.lockscreen_sim_unlock_progress_dialog_message));
            }
            mSimUnlockProgressDialog.setIndeterminate(true);
            mSimUnlockProgressDialog.setCancelable(false);
            mSimUnlockProgressDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        return mSimUnlockProgressDialog;
    }

    /**
     * Since the entire CheckSimPin has to run in a thread, we need a callback
     * to indicate that the pin request has completed, so that the views can be
     * reset.
     */
    private void checkPin() {
        // make sure that the pin is at least 4 digits long.
        if (mPasswordEntry.getText().length() < MIN_PIN_LENGTH) {
            // otherwise, display a message to the user, and don't submit.
            showErrorDialog();
            // The short entry is cleared and activity reported, and no request reaches the SIM.
            mPasswordEntry.setText("");
            mCallback.userActivity(0);
            return;
        }
        // The dialog is shown before the worker starts and dismissed in the callback, which runs
        // on the view's thread through post.
        getSimUnlockProgressDialog().show();

        // verify the pin on a background thread
        new CheckSimPin(mPasswordEntry.getText().toString()) {
            @Override
            void onSimLockChangedResponse(final int result,
                    final int attemptsRemaining) {
                // The null check covers cleanUp having already dismissed the dialog.
                if (mSimUnlockProgressDialog != null) {
                    MyLog.d(TAG, "hide after checkPin");
                    mSimUnlockProgressDialog.dismiss();
                    mSimUnlockProgressDialog = null;
                }
                // On success the entry is cleared. The SIM is reported unlocked and the screen
                // dismissed unless the card now reports NETWORK_LOCKED, in which case this screen
                // is left up.
                if (result == TelephonyUtilsReflection.PIN_RESULT_SUCCESS) {
                    if (SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST) {
                        Toast.makeText(mContext,
                                R.string.htc_lockscreen_sim_pin_accept_message,
                                Toast.LENGTH_SHORT).show();
                    }
                    mPasswordEntry.setText("");
                    if (mUpdateMonitor.getSimState() != IccCardConstants.State.NETWORK_LOCKED) {
                        mUpdateMonitor.reportSIMUnlocked();
                        mCallback.dismiss(true);
                    }
                } else {
                    // "enter pin code" is displayed before attempts remaining
                    // message
                    mUpdateMonitor.updatePINRetryCount(attemptsRemaining);
                    // The remaining count is stored first and then read back, so the display uses
                    // the monitor's value. With attempts left, the title and hint are rebuilt the
                    // same way as in processPinTitle; at zero, the view is reset to the first PUK
                    // step.
                    int pinRetryCount = mUpdateMonitor.getPINRetryCount();
                    if(pinRetryCount>0){
                        if (MyProjectSettings.isVZW()) {
                            StringBuilder sb = new StringBuilder();
                            String tempStr = getResources().getString(R.string.keyguard_password_enter_pin_code_with_counter_verizon ,-1);
                            sb.append(tempStr);
                            sb.append(" ");
                            if (pinRetryCount > 1) {
                                tempStr = getResources().getString(R.string.keyguard_password_times_left_verizon , pinRetryCount);
                            } else {
                                tempStr = getResources().getString(R.string.keyguard_password_time_left_verizon ,pinRetryCount);
                            }
                            sb.append(tempStr);
                            mTitle.setText(sb.toString());
                        } else {
                            int retry = mUpdateMonitor.getPINRetryCount();
                            mTitle.setText(getBoldString(R.string.sim_pin_enter_pin_code));
                            mHint.setText(mContext.getString( retry>1?R.string.sim_pin_retry_times_left:R.string.sim_pin_retry_time_left,retry));
                        }
                    }
                    else {
                        resetPukInfo();
                    }
                    // Outside isVZW, showUnblockErrorDialog returns without showing anything when
                    // the PIN count has reached zero.
                    showUnblockErrorDialog(SHOW_UNBLOCK_ERROR_CHECK_PIN);

                    mPasswordEntry.setText("");
                }
                mCallback.userActivity(0);
            }
        }.start();
    }

    /**
     * Since the entire CheckSimPuk has to run in a thread, we need a callback
     * to indicate that the puk request has completed, so that the views can be
     * reset.
     *
     * @param puk The puk to check
     *        pin The new pin to be set in SIM
     */
    private int mPreviousPukRetry;
    private void checkPUK(final String puk, final String pin) {
        getSimUnlockProgressDialog().show();

        // Saves the PUK retry count before the request. After a failure, the error dialogs compare
        // it with the new count, and an unchanged nonzero count selects the wrong-PIN wording
        // instead of the wrong-PUK wording.
        mPreviousPukRetry = mUpdateMonitor.getPUKRetryCount();
        // verify the puk on a background thread
        new UnblockSimPin(puk, pin) {
            @Override
            void onSimLockChangedResponse(final int result,
                    final int attemptsRemaining) {
                if (mSimUnlockProgressDialog != null) {
                    MyLog.d(TAG, "hide after checkPUK");
                    mSimUnlockProgressDialog.dismiss();
                    mSimUnlockProgressDialog = null;
                }
                // Whatever the result, the view returns to the first PUK step with empty stored
                // codes.
                resetPukInfo();
                if (result == TelephonyUtilsReflection.PIN_RESULT_SUCCESS) {
                    if (SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST) {
                        Toast.makeText(mContext, R.string.htc_lockscreen_sim_puk_accept_message,
                                Toast.LENGTH_SHORT).show();
                    }
                    // As for the PIN, a NETWORK_LOCKED state keeps the screen up instead of
                    // reporting the SIM unlocked.
                    if (mUpdateMonitor.getSimState() != IccCardConstants.State.NETWORK_LOCKED) {
                        mUpdateMonitor.reportSIMUnlocked();
                        mCallback.dismiss(true);
                    }
                } else {
                    // "enter puk code" is displayed before attempts remaining
                    // message
                    mUpdateMonitor.updatePukRetryCount(attemptsRemaining);
                    // When PUK attempts remain, the titles are redrawn with the new count. At
                    // zero, sendVerifyResult reports the PUK as failed, and outside isVZW the
                    // dialog call below returns early.
                    int pukRetryCount = mUpdateMonitor.getPUKRetryCount();
                    if (pukRetryCount > 0) {
                        processPUKTitle();
                    } else {
                        sendVerifyResult(VERIFY_TYPE_PUK, false);
                    }
                    showUnblockErrorDialog(SHOW_UNBLOCK_ERROR_CHECK_PUK);
                }
                mCallback.userActivity(0);
            }
        }.start();
    }

    /**
     * Reports an entry rejected before it reaches the SIM. The title depends on the SIM state and
     * the PhoneUtils wording checks, tested in order. In PUK state the message depends on the
     * current step: invalid PIN on SIM_NEW_PIN, mismatch on SIM_CONFIRM_NEW_PIN.
     */
    private void showErrorDialog() {
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getThemeContext());
        if (mUpdateMonitor.getSimState() == IccCardConstants.State.PIN_REQUIRED) {
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                builder.setTitle(mContext
                        .getText(R.string.lockscreen_uim_locked_message));
            } else if (PhoneUtils.isAsiaCHSOpenChannel()) {
                builder.setTitle(mContext.getText(R.string.lockscreen_uimsim_locked_message));
            } else if (PhoneUtils.KDDI_WORDING_CONFIG()) {
                builder.setTitle(mContext
                        .getText(R.string.lockscreen_sim_locked_message_kddi));
            } else {
                builder.setTitle(mContext.getText(R.string.htc_lockscreen_sim_locked_message));
            }
            builder.setMessage(R.string.invalidPin);
        } else {
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                builder.setTitle(R.string.lockscreen_uim_puk_locked_message);
            } else if (PhoneUtils.isAsiaCHSOpenChannel()) {
                builder.setTitle(R.string.lockscreen_uimsim_puk_locked_message);
            } else if (PhoneUtils.KDDI_WORDING_CONFIG()) {
                builder.setTitle(R.string.lockscreen_sim_puk_locked_message_kddi);
            } else {
                builder.setTitle(R.string.htc_lockscreen_sim_puk_locked_message);
            }
            if (mUnblockPinState == SIM_PUK_REQUIRED) {
                // When the saved count is nonzero and equals the current one, the message is
                // invalidPin. Otherwise, including when no count has been saved yet (0), it is the
                // invalid-PUK text.
                if (mPreviousPukRetry != 0 && mPreviousPukRetry == mUpdateMonitor.getPUKRetryCount()) {
                    builder.setMessage(R.string.invalidPin);
                } else {
                    builder.setMessage(mContext.getText(R.string.htc_lockscreen_invalidPuk));
                }
            } else if (mUnblockPinState == SIM_NEW_PIN) {
                builder.setMessage(R.string.invalidPin);
            } else {
                builder.setMessage(R.string.mismatchPin);
            }
        }
        // The button reports activity and drops the reference; onPause dismisses the dialog if it
        // is still showing.
        builder.setPositiveButton(R.string.htc_lockscreen_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.userActivity(0);
                        mAlertDialog = null;
                    }
                });
        mAlertDialog = builder.create();
        // Make the dialog appear even if the StatusBar is disabled
        mAlertDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        // Blurs the content behind the dialog.
        mAlertDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mAlertDialog.show();
    }

    /**
     * Reports a failed SIM check using the SIM state read at call time, which may differ from the
     * state when the check began.
     */
    private void showUnblockErrorDialog(int wherefrom) {
        IccCardConstants.State state = mUpdateMonitor.getSimState();

        // Outside isVZW, a zero count for the check that just failed shows nothing. For example,
        // after a PIN failure leaving 0 PIN retries, checkPin has already moved the view to the
        // PUK step.
        if(!MyProjectSettings.isVZW())
        {
            if(mUpdateMonitor.getPINRetryCount()==0 && wherefrom==SHOW_UNBLOCK_ERROR_CHECK_PIN){
                return;
            }
            if(mUpdateMonitor.getPUKRetryCount()==0 && wherefrom==SHOW_UNBLOCK_ERROR_CHECK_PUK){
                return;
            }
        }

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getThemeContext());
        String tmpStr;

        if (state == IccCardConstants.State.PIN_REQUIRED) {
            int pinRetryCount = mUpdateMonitor.getPINRetryCount();
            if (PhoneUtils.CT_WORDING_CONFIG()) {
                builder.setTitle(mContext
                        .getText(R.string.lockscreen_uim_locked_message));
            } else if (PhoneUtils.isAsiaCHSOpenChannel()) {
                builder.setTitle(mContext.getText(R.string.lockscreen_uimsim_locked_message));
            } else if (PhoneUtils.KDDI_WORDING_CONFIG()) {
                builder.setTitle(mContext
                        .getText(R.string.lockscreen_sim_locked_message_kddi));
            } else {
                builder.setTitle(mContext.getText(R.string.htc_lockscreen_sim_locked_message));
            }

            StringBuilder sb = new StringBuilder();
            // Under isVZW, a PIN failure at zero retries shows the locked message. Otherwise a
            // wrong-code sentence and the count are joined with a space; 2 retries picks the
            // plural form, and 1 or less the singular.
            if (MyProjectSettings.isVZW()) {
                if (pinRetryCount == 0 && wherefrom == SHOW_UNBLOCK_ERROR_CHECK_PIN) {
                    String tempStr = getResources().getString(R.string.sim_pin_locked_message, -1);
                    sb.append(tempStr);
                } else {
                    String tempStr = getResources().getString(R.string.keyguard_password_wrong_pin_code_with_counter_verizon, -1);
                    sb.append(tempStr);
                    sb.append(" ");
                    if (pinRetryCount > 1) {
                        tempStr = getResources().getString(R.string.keyguard_password_times_left_verizon_error , pinRetryCount);
                    } else {
                        tempStr = getResources().getString(R.string.keyguard_password_time_left_verizon_error , pinRetryCount);
                    }
                    sb.append(tempStr);
                }
                tmpStr = sb.toString();
            } else {
                // Outside isVZW the wrong-code text and the count sit on separate lines, with the
                // same plural or singular choice.
                sb.append(getBoldString(R.string.keyguard_password_wrong_pin_code));
                sb.append("\n");
                if (pinRetryCount > 1) {
                    sb.append(mContext.getString(R.string.htc_lockscreen_keyguard_password_times_left, pinRetryCount));
                } else {
                    sb.append(mContext.getString(R.string.htc_lockscreen_keyguard_password_time_left, pinRetryCount));
                }
                tmpStr = sb.toString();
            }
        } else if (state == IccCardConstants.State.PUK_REQUIRED) {
            int pukRetryCount = mUpdateMonitor.getPUKRetryCount();
            builder.setTitle(mContext.getText(R.string.htc_lockscreen_sim_puk_locked_message));

            StringBuilder sb = new StringBuilder();
            // Under isVZW, a count above 1 or exactly 1 appends the matching form. At 0 or below,
            // setLength(0) drops the prefix and only the instructions text remains.
            if (MyProjectSettings.isVZW()) {
                String tempStr = getResources().getString(R.string.keyguard_password_wrong_puk_code_with_counter_verizon, -1);
                sb.append(tempStr);
                sb.append(" ");
                if (pukRetryCount > 1) {
                    tempStr = getResources().getString(R.string.keyguard_password_times_left_verizon_error , pukRetryCount);
                } else if (pukRetryCount == 1) {
                    tempStr = getResources().getString(R.string.keyguard_password_time_left_verizon_error , pukRetryCount);
                } else {
                    sb.setLength(0);
                    tempStr = getResources().getString(R.string.lockscreen_puk_destroy_instructions);
                }
                sb.append(tempStr);
                tmpStr = sb.toString();
            } else {
                // Uses the same comparison as showErrorDialog: an unchanged nonzero count gets the
                // wrong-PIN line, any other case the wrong-PUK line.
                if (mPreviousPukRetry != 0 && mPreviousPukRetry == pukRetryCount) {
                    sb.append(getBoldString(R.string.keyguard_password_wrong_pin_code));
                } else {
                    sb.append(getBoldString(R.string.htc_lockscreen_keyguard_password_wrong_puk_code));
                }
                sb.append("\n");
                if (pukRetryCount > 1) {
                    sb.append(mContext.getString(R.string.htc_lockscreen_keyguard_password_times_left, pukRetryCount));
                } else {
                    sb.append(mContext.getString(R.string.htc_lockscreen_keyguard_password_time_left, pukRetryCount));
                }
                tmpStr = sb.toString();
            }
        } else {
            // Any other SIM state gets the invalid-SIM title and the PUK-locked instructions.
            builder.setTitle(mContext.getText(R.string.htc_lockscreen_keyguard_password_invalid_sim));
            tmpStr = mContext.getString(R.string.htc_lockscreen_sim_puk_locked_instructions);
        }
        builder.setMessage(tmpStr);

        builder.setPositiveButton(R.string.htc_lockscreen_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mCallback.userActivity(0);
                mUnlockErrorDialog = null;
            }
        });

        // Kept in mUnlockErrorDialog so onPause can dismiss it; it uses the same keyguard window
        // type and blur as the validation dialog.
        mUnlockErrorDialog = builder.create();
        // Make the dialog appear even if the StatusBar is disabled
        mUnlockErrorDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mUnlockErrorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mUnlockErrorDialog.show();
    }

    @Override
    public void onTextChange(Editable s) {
        // Each edit re-runs the emergency-number check, so the button label follows the current
        // text.
        processEmergencyDailStatus();
    }

    /**
     * When a input is emergency call, call it
     */
    private void processEmergencyDailStatus() {

        if (mPasswordEntry != null) {
            String str = mPasswordEntry.getText().toString();

            if(alternativeECCWay()) {
                // An emergency number shows the digits unmasked and saves the button label in
                // mOkText. The save is skipped when the label already reads the call text, so the
                // call text is not stored as the original. The button is then relabeled and the
                // hint turned red.
                if (PhoneNumberUtils.isEmergencyNumber(str)) {
                    mPasswordEntry.setTransformationMethod(null);

                    String tempOkText = (String) mOkButton.getText();
                    String tempCallText = mContext.getString(R.string.htc_lockscreen_call);

                    if (!tempOkText.equals(tempCallText)) {
                        mOkText = (String) mOkButton.getText();
                    }
                    mOkButton.setText(mContext.getString(R.string.htc_lockscreen_call));

                    if (mHeaderHintText != null) {
                        mHeaderHintText.setTextColor(Color.RED);
                    }
                } else if (!TextUtils.isEmpty(mOkText)) {
                    String temp = mOkText;

                    // restore password type after dail
                    mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mOkButton.setText(temp);
                    mOkText = "";

                    if (mHeaderHintText != null) {
                        mHeaderHintText.setTextColor(mCurrentHintTextColor);
                    }
                }
                // Puts the cursor at the end of the text, so after three typed digits it sits at
                // index 3.
                mPasswordEntry.setSelection(str.length());
            }
        }
    }

    /**
     * Dismisses the screen only when the hard keyboard changes to exposed (HARDKEYBOARDHIDDEN_NO);
     * other changes only update the saved value.
     */
    void updateConfiguration() {
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.hardKeyboardHidden != mKeyboardHidden) {
            mKeyboardHidden = newConfig.hardKeyboardHidden;
            if (mKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                mCallback.dismiss(true);
            }
        }

        // reseting the contents of password entry so that system won't pass the
        // old value automatically
        // when it locked/unlocked based on the new change
        mPasswordEntry.setText("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers with the shared monitor instance when mUpdateMonitor is null.
        if (mUpdateMonitor != null) {
            mUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        } else {
            KeyguardUpdateMonitor.getInstance(getContext()).registerCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removal goes through mUpdateMonitor only, so it reaches the same object that attach
        // registered with when that field is set.
        if (mUpdateMonitor != null) {
            mUpdateMonitor.removeCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The entry is cleared on every configuration change, keyboard-related or not.
        updateConfiguration();
    }

    /**
     * Each SIM or phone-state event fetches the other state from the shared monitor, so
     * updateEmergencyCallButton always receives both.
     */
    private class LSKeyguardUpdateMonitorCallback extends
            KeyguardUpdateMonitorCallback {

        @Override
        public void onSimStateChanged(IccCardConstants.State simState) {
            int phoneState = KeyguardUpdateMonitor.getInstance(mContext)
                    .getPhoneState();
            updateEmergencyCallButton(simState, phoneState);
        }

        @Override
        public void onPhoneStateChanged(int phoneState) {
            IccCardConstants.State simState = KeyguardUpdateMonitor.getInstance(
                    mContext).getSimState();
            updateEmergencyCallButton(simState, phoneState);
        }

        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            // Acts only on the alternative emergency path, and the plmn and spn arguments are
            // ignored. Status 1 hides the header hint and shows the no-service text. Status 2 or
            // network searching shows the emergency hint and the emergency-only text. Other values
            // leave both views unchanged.
            if(alternativeECCWay()) {
                int serviceStatus = mUpdateMonitor.getNetowrkServiceStatus();
                if (serviceStatus == 1) {
                    mHeaderHintText.setVisibility(View.GONE);
                    mServiceStateHintText.setText(R.string.htc_lockscreen_carrier_no_service);
                } else if (serviceStatus == 2 || serviceStatus == ServiceStateReflection.STATE_NETWORK_SEARCHING) {
                    mHeaderHintText.setText(R.string.htc_lockscreen_keyguard_hint_about_ecc);
                    mHeaderHintText.setVisibility(View.VISIBLE);
                    mServiceStateHintText.setText(R.string.htc_lockscreen_carrier_emergency_only);
                }
            }
        }
    }

    /**
     * Inflates a layout by resource name from another installed package, using that package's
     * Resources and a package context. Any exception, such as a missing package or a name that
     * resolves to no resource, is swallowed and null is returned.
     */
    public static View retrieveLayoutFromDialer(Context context, String resName) {
        View view = null;
        try {

            // Create context of remote app
            Resources res = context.getPackageManager()
                    .getResourcesForApplication("com.android.htcdialer");
            LayoutInflater inflater = LayoutInflater.from(context
                    .createPackageContext("com.android.htcdialer",
                            Context.CONTEXT_IGNORE_SECURITY));

            // Retrieve layout from other APK
            int id = res.getIdentifier(resName, "layout",
                    "com.android.htcdialer");
            view = inflater.inflate(id, null);
        } catch (Exception e) {

        }
        return view;
    }

    public void applyCutomization(View contentView) {
    }

    public void applyTheme() {
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Makes the first child fill this view before passing the visibility change on. The cast
        // requires the child's params to be LinearLayout.LayoutParams.
        View view = getChildAt(0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * On the alternative emergency path, the call button shows only during an off-hook call, and
     * the service hint shows otherwise. When isCMCC() is true, the whole view turns invisible
     * while out of service and visible otherwise.
     */
    private void updateEmergencyAreaVisiblity(int phoneState) {
        if (alternativeECCWay()) {
            if (TelephonyManager.CALL_STATE_OFFHOOK == phoneState) {
                if (mEmergencyCallButton != null)
                    mEmergencyCallButton.setVisibility(View.VISIBLE);
                if (mServiceStateHintText != null) {
                    mServiceStateHintText.setVisibility(View.GONE);
                }
            } else {
                if (mEmergencyCallButton != null)
                    mEmergencyCallButton.setVisibility(View.GONE);
                if (mServiceStateHintText != null) {
                    mServiceStateHintText.setVisibility(View.VISIBLE);
                }
            }
        }
        if (MyProjectSettings.isCMCC()) {
            int serviceStatus = getServiceStatus();
            if (serviceStatus == ServiceStateReflection.STATE_OUT_OF_SERVICE) {
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Walks from LSState to the telephony state and returns STATE_IN_SERVICE when any link along
     * the way is null.
     */
    private int getServiceStatus() {
        LSState lsState = LSState.getInstance();
        int serviceStatus = ServiceStateReflection.STATE_IN_SERVICE;
        if (lsState != null) {
            TelephoneStateCtrl telePhoneStateCtrl = lsState.getTelephoneStateCtrl();
            if (telePhoneStateCtrl != null) {
                TelephoneStateCtrl.TelephonyState teleState = telePhoneStateCtrl.getTelephonyState();
                if (teleState != null) {
                    serviceStatus = teleState.mNetworkServiceStatus;
                }
            }
        }
        return serviceStatus;
    }

    @Override
    public void onResume(int reason) {
        MyLog.i(TAG, "onResume");

        super.onResume(reason);
        if (mUpdateMonitor.getSimState() == IccCardConstants.State.PIN_REQUIRED) {
            // The retry counts are updated with -1 before the titles are redrawn from the
            // monitor's values.
            mUpdateMonitor.updatePINRetryCount(-1);
            processPinTitle();
            mOkButton.setText(mContext.getResources().getString(R.string.ok));
        } else if (mUpdateMonitor.getSimState() == IccCardConstants.State.PUK_REQUIRED) {
            mUpdateMonitor.updatePukRetryCount(-1);

            {
                // PUK state always restarts at the first step, so a partly entered PUK flow is
                // dropped when the view resumes.
                resetPukInfo();
                processPUKTitle();
            }
        } else {
            mCallback.dismiss(true);
        }

        mPasswordEntry.setText("");

        // Leaves any emergency-dial mode from before the pause. The label needs no restoring here
        // because both SIM branches above have already set the button text.
        if (!TextUtils.isEmpty(mOkText)) {
            mOkText = "";
            // restore password type after dail
            mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (mHeaderHintText != null) {
                mHeaderHintText.setTextColor(mCurrentHintTextColor);
            }
        }
        updatePasswordEntryPINVisibility();
    }

    /**
     * Mirrors the PUK title. Under isVZW it builds one joined title with the singular form for 1
     * or fewer retries; otherwise it sets a bold title plus a hint, where 3 retries selects the
     * plural string.
     */
    private void processPinTitle() {
        if (MyProjectSettings.isVZW()) {
            int pinRetry = mUpdateMonitor.getPINRetryCount();
            StringBuilder sb = new StringBuilder();
            String tempStr = getResources().getString(R.string.keyguard_password_enter_pin_code_with_counter_verizon ,-1);
            sb.append(tempStr);
            sb.append(" ");
            if (pinRetry > 1) {
                tempStr = getResources().getString(R.string.keyguard_password_times_left_verizon , pinRetry);
            } else {
                tempStr = getResources().getString(R.string.keyguard_password_time_left_verizon ,pinRetry);
            }
            sb.append(tempStr);
            mTitle.setText(sb.toString());
        } else {
            int retry = mUpdateMonitor.getPINRetryCount();
            mTitle.setText(getBoldString(R.string.sim_pin_enter_pin_code));
            mHint.setText(mContext.getString( retry>1?R.string.sim_pin_retry_times_left:R.string.sim_pin_retry_time_left,retry));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses both error dialogs if they are showing, so neither stays on screen after the
        // view pauses.
        if (mUnlockErrorDialog != null && mUnlockErrorDialog.isShowing()) {
            mUnlockErrorDialog.dismiss();
            mUnlockErrorDialog = null;
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    private void setKeypadLayout() {
        // Reuses the existing params if present and creates new ones otherwise. Any existing
        // params must be LinearLayout.LayoutParams for the cast to hold.
        LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) getLayoutParams();
        if (parm == null) {
            parm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            parm.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parm.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(parm);
        requestLayout();
    }

    @Override
    public void showUsabilityHint() {
        // Shows no usability hint on this screen.
        return;
    }

    private void updateEmergencyCallButton(IccCardConstants.State simState, int phoneState) {
        // During an off-hook call the button is enabled. Otherwise it needs emergency-call
        // capability, plus the locked-SIM allowance when the SIM is locked, or a secure device
        // when it is not.
        boolean enabled = false;
        if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            enabled = true;
        } else {
            if (mLockPatternUtils.isEmergencyCallCapable()) {
                boolean simLocked = KeyguardUpdateMonitor.getInstance(mContext).isSimLocked();
                if (simLocked) {
                    // Some countries can't handle emergency calls while SIM is
                    // locked.
                    enabled = mLockPatternUtils.isEmergencyCallEnabledWhileSimLocked();
                } else {
                    // True if the device is in a secure state
                    enabled = mLockPatternUtils.isSecure();
                }
            }
        }
        mLockPatternUtils.updateEmergencyCallButtonState(mEmergencyCallButton, phoneState, enabled, false);

        // Runs after the button state is applied, and may also hide the whole view under isCMCC().
        updateEmergencyAreaVisiblity(phoneState);
    }

    /**
     * Sends the PIN off the UI thread. A failed call (null result) is answered as a general
     * failure, so a response is always posted.
     */
    private abstract class CheckSimPin extends Thread {
        /**
         * Captured on the calling thread so the worker does not read the entry field.
         */
        private final String mPin;

        protected CheckSimPin(String pin) {
            mPin = pin;
        }

        /**
         * Called on the view's thread with the result code and remaining attempts.
         */
        abstract void onSimLockChangedResponse(final int result, final int attemptsRemaining);

        @Override
        public void run() {
            // supplyPin blocks this worker thread, and its array is read as result code at index 0
            // and attempts remaining at index 1.
            final int[] result = TelephonyUtilsReflection.supplyPin(mPin);

            // post moves the callback onto the view's thread so it can update views.
            post(new Runnable() {
                public void run() {
                    if (result == null) {
                        onSimLockChangedResponse(TelephonyUtilsReflection.PIN_GENERAL_FAILURE, -1);
                    } else {
                        onSimLockChangedResponse(result[0], result[1]);
                    }
                }
            });
        }
    }

    /**
     * Works like CheckSimPin but sends the PUK together with the new PIN.
     */
    private abstract class UnblockSimPin extends Thread {
        private final String mPuk;
        private final String mNewPin;

        protected UnblockSimPin(String puk, String newPin) {
            mPuk = puk;
            mNewPin = newPin;
        }

        abstract void onSimLockChangedResponse(final int result, final int attemptsRemaining);

        @Override
        public void run() {
            try {
                // A null array and a thrown exception both become a general failure with -1
                // attempts, so the callback, and with it the progress-dialog dismissal, still
                // runs.
                final int[] result = TelephonyUtilsReflection.supplyPuk(mPuk, mNewPin);

                post(new Runnable() {
                    public void run() {
                        // supplyPuk returns null when the call fails.
                        if (result == null) {
                            onSimLockChangedResponse(TelephonyUtilsReflection.PIN_GENERAL_FAILURE, -1);
                        } else {
                            onSimLockChangedResponse(result[0], result[1]);
                        }
                    }
                });
            } catch (Exception e) {
                // Posts the failure so it is handled on the view's thread, like a normal result.
                post(new Runnable() {
                    public void run() {
                        onSimLockChangedResponse(TelephonyUtilsReflection.PIN_GENERAL_FAILURE, -1);
                    }
                });
            }
        }
    }

}
