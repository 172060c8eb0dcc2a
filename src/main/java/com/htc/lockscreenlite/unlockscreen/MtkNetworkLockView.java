/*
 * Shows a code entry for a network (ME) personalization lock on one SIM slot and tries to lift the
 * lock. onResume takes the slot from LSState, and updateSimState fills the title and the
 * retries-left hint from KeyguardUpdateMonitor. verifyPasswordAndUnlock checks the code length,
 * then checkMe runs a CheckSimMe worker thread that calls
 * TelephonyUtilsReflection.supplyNetworklock and posts the result back through mHandler. On a
 * pass, a delayed runnable reports the slot unlocked unless a SIM state callback for the slot
 * arrives first and cancels it. mSimId, the mSb hint buffer and the mSimCheckInProgress guard are
 * shared by the UI callbacks, the worker and the state handler.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityView;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.wrapper.IOperatorSIMStringReflection;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;
import com.htc.lockscreenlite.wrapper.TelephonyUtilsReflection;

// Unlock view for network (ME) personalization locks: network, subset, service provider, corporate, IMSI.
public class MtkNetworkLockView extends HtcSIMUnlockView implements
        KeyguardSecurityView, TextView.OnEditorActionListener, TextWatcher {

    private static final String TAG = "MtkNetworkLockView";
    /**
     * Sent as the "verfiy_type" extra by sendVerifyResult: the PIN type is used when the slot
     * unlocks or disappears, and SIMMELOCK when the lock is given up after retries run out or an
     * exception occurs.
     */
    public static final int VERIFY_TYPE_PIN = 501;
    public static final int VERIFY_TYPE_PUK = 502;
    public static final int VERIFY_TYPE_SIMMELOCK = 503;

    /**
     * Compared with the value returned by supplyNetworklock; EXCEPTION is produced locally when
     * that call throws.
     */
    private static final int VERIFY_RESULT_PASS = 0;
    private static final int VERIFY_INCORRECT_PASSWORD = 1;
    private static final int VERIFY_RESULT_EXCEPTION = 2;
    /**
     * Bounds for validatePin: an ordinary code may have 4 to 8 characters, a PUK exactly 8.
     */
    private static final int MIN_PIN_LENGTH = 4;
    private static final int MAX_PIN_LENGTH = 8;
    /**
     * Stored in mUnlockEnterState by updateSimState; checkMe runs its failure handling only when
     * the state equals this value.
     */
    private static final int STATE_ENTER_ME = 5;
    
    /**
     * getMaxRetryCount uses 3 on TMO projects and 10 otherwise, compared against the monitor's
     * failed-attempt count.
     */
    private static final int MAX_RETRY_TIMES = 10;
    private static final int MAX_RETRY_TIMES_TMO_DEVICE = 3;
    
    /**
     * Category codes from getSimMeCategory, mapped to header strings by processTitle.
     */
    private static final int NETWORK_LOCK_NETWORK = 0;
    private static final int NETWORK_LOCK_NETWORK_SUBSET = 1;
    private static final int NETWORK_LOCK_SERVICE_PROVIDER = 2;
    private static final int NETWORK_LOCK_SERVICE_CORPORATE = 3;   
    private static final int NETWORK_LOCK_SERVICE_IMSI = 4;

    /**
     * Created in the constructor; if creation throws, the exception is printed and the field stays
     * null.
     */
    private Object mIOperatorSIMString;
    private HtcAlertDialog mTooManyRetryAlertDialog;
    private AlertDialog mSimCardDialog;
    private HtcAlertDialog mAlertDialog;
    /**
     * Built lazily by getSimUnlockProgressDialog, hidden when a result or state change arrives,
     * and dismissed and nulled in onPause and onResume so the next check builds a fresh one.
     */
    private HtcProgressDialog mSimUnlockProgressDialog = null;
    
    /**
     * Set on the UI thread in checkMe and cleared at the end of the response callback, so only one
     * CheckSimMe thread runs at a time.
     */
    private volatile boolean mSimCheckInProgress;
    KeyguardUpdateMonitor mUpdateMonitor = null;

    /**
     * Slot this view tracks; onResume overwrites it, and state callbacks for any other slot are
     * ignored.
     */
    public int mSimId = TelephonyMonitorReflection.SOLT_1_ID;
    /**
     * Set to STATE_ENTER_ME only when the slot is NETWORK_LOCKED at updateSimState.
     */
    private int mUnlockEnterState;
    private int mUnlockType;
    
    private int mSIMCardNamePadding;
    
    /**
     * Builds the hint text; cleared before each rebuild so old retry messages do not pile up.
     */
    private StringBuffer mSb = null;
    private String[] strLockName = {" [NP]", " [NSP]", " [SP]", " [CP]", " [SIMP]"};

    /**
     * Bound to the looper of the constructing thread; the worker posts its results and the delayed
     * runnable here, so the UI work runs on that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    // Posted after a successful check; reports the SIM as unlocked if no state change removes it first.
    private Runnable mDismissSimPinPukRunnable = new Runnable() {
        // Runs only if neither handleSimStateChange nor onDetachedFromWindow removes it within
        // SIMPINPUK_WAIT_STATE_CHANGE_TIMEOUT.
        public void run() {
            sendVerifyResult(VERIFY_TYPE_PIN, false);
            mUpdateMonitor.reportSIMUnlocked(mSimId);
        }
    };

    /**
     * Registered on attach and removed on detach; onSimStateChanged carries no slot id, so it is
     * passed on with mSimId and always passes the slot check.
     */
    KeyguardUpdateMonitorCallback mInfoCallback = new KeyguardUpdateMonitorCallback() {

        @Override
        public void onSimStateChanged(IccCardConstants.State simState) {
            super.onSimStateChanged(simState);
            handleSimStateChange(simState, mSimId);
        }
        
        
        @Override
        public void onIccStateChanged(IccCardConstants.State simState, int simId) {
            super.onIccStateChanged(simState, simId);
            MyLog.d(TAG, "onIccStateChanged: " + simState + ", simId=" + simId);
            handleSimStateChange(simState, simId);
        }
    };

    /**
     * Ignores other slots. For this slot it hides the progress dialog and cancels the pending
     * dismiss. READY then dismisses, NOT_READY or ABSENT send a PIN result and dismiss, and
     * NETWORK_LOCKED either gives up or refreshes. Any other state does nothing further.
     */
    private void handleSimStateChange(IccCardConstants.State simState, int simId) {
        MyLog.d(TAG, "handleSimStateChange: simState:" + simState + " simId:"
                + simId);

        if (simId == mSimId) {

            if (mSimUnlockProgressDialog != null)
                mSimUnlockProgressDialog.hide();

            // A real state change supersedes the timeout, so the runnable must not report the slot
            // unlocked a second time.
            mHandler.removeCallbacks(mDismissSimPinPukRunnable);
            if (IccCardConstants.State.READY == simState) {
                simStateReadyProcess();
            } else if (IccCardConstants.State.NOT_READY == simState
                    || IccCardConstants.State.ABSENT == simState) {
                    sendVerifyResult(MtkNetworkLockView.VERIFY_TYPE_PIN, false);
                    if (mCallback != null){
                        mCallback.dismiss(true);
                    }
            }
            else if (IccCardConstants.State.NETWORK_LOCKED == simState) {
                // No ME retries remain, so the lock is given up: the slot is reported unlocked and
                // the view is dismissed instead of asking again.
                if(getRetryMeCount(mSimId) == 0)
                {
                    MyLog.d(TAG, "onSimStateChanged: ME retrycount is 0, dismiss it");
                    MtkNetworkLockView.this.sendVerifyResult(MtkNetworkLockView.VERIFY_TYPE_SIMMELOCK, false);
                    mUpdateMonitor.reportSIMUnlocked(simId);
                    if (mCallback != null)mCallback.dismiss(true);
                }
                else
                    updateSimState();
            }
        }
    }

    public MtkNetworkLockView(Context context) {
        this(context, null);
    }

    /**
     * initMembers runs first, so the monitor and buffer exist even if createIOperatorSIMString
     * throws.
     */
    public MtkNetworkLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMembers();
        
        try {
            mIOperatorSIMString = IOperatorSIMStringReflection.createIOperatorSIMString(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initMembers() {
        mSb = new StringBuffer();
        // Shared monitor instance; it supplies all SIM state, retry counts and failure bookkeeping
        // used below.
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(getContext());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so a detached view gets no state
        // callbacks.
        mUpdateMonitor.registerCallback(mInfoCallback);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Stops a pending success timeout from reporting an unlock after the view has left the
        // window.
        mHandler.removeCallbacks(mDismissSimPinPukRunnable);
        mUpdateMonitor.removeCallback(mInfoCallback);
    }

    public void resetState() {
        mPasswordEntry.setEnabled(true);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        MyLog.i(TAG, "onFinishInflate");

        // Restore edittext focus state
            mPasswordEntry.requestFocus();

    }

    @Override
    public void showUsabilityHint() {
        
    }
    
    @Override
    public void onPause() {        
        // dismiss msgbox
        if (mSimUnlockProgressDialog != null) {
            // Nulled so getSimUnlockProgressDialog builds a new dialog next time.
            mSimUnlockProgressDialog.dismiss();
            mSimUnlockProgressDialog = null;
        }
    }
    
    @Override
    public void onResume(int reason) {
        // The hint is still filled by updateSimState but stays invisible when the project does not
        // show the remaining count.
        if(!MyProjectSettings.supportShowRemindMeCount())
            mHint.setVisibility(View.INVISIBLE);
        
        // The slot is refreshed on every resume before updateSimState reads its state; if LSState
        // is null, the previous slot and hint are kept.
        LSState lsState = LSState.getInstance();
        if(lsState != null){
            mSimId = lsState.getDualIccPhoneSlot();
            MyLog.i(TAG, "onResume mSimId:"+mSimId);
            updateSimState();
        }

        if (mSimUnlockProgressDialog != null) {
            mSimUnlockProgressDialog.dismiss();
            mSimUnlockProgressDialog = null;
        }

        // Hides the soft keyboard if an input method is active for the window.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			Log.i(TAG, "IME is showing, we should hide it");
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
    }
    
    /**
     * Nothing is shown when isShowAlertDialog is false; the keyguard dialog type lets it appear
     * above the lock screen.
     */
    private void setInputInvalidAlertDialog(CharSequence message , boolean isShowAlertDialog) {
        StringBuilder sb = new StringBuilder(message);
        if (isShowAlertDialog) {
            final AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setMessage(sb)
                    .setPositiveButton(R.string.htc_lockscreen_yes, null)
                    .setCancelable(true).create();
            dlg.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            dlg.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dlg.show();
        }
    }

    /**
     * The count comes from the monitor; minusRetryMeCount lowers it after each incorrect code.
     */
    private int getRetryMeCount(int simId) {
        return mUpdateMonitor.getNetworkLockRetryCount(simId);
    }

    private void minusRetryMeCount(int simId) {
        mUpdateMonitor.minusSimMeLeftRetryCount(simId);
    }

    /**
     * Formats the count into the time-left string, for example a count of 3 gives that string
     * filled with 3.
     */
    private String getRetryMe(int simId) {
        int meRetryCount = getRetryMeCount(simId);

        return mContext.getString(R.string.htc_lockscreen_keyguard_password_time_left, meRetryCount);
    }

    /**
     * With isPUK false, "123" fails (3 < 4), "1234" passes and "123456789" fails (9 > 8); with
     * isPUK true, "1234567" fails (7 < 8). Null fails both.
     */
    private boolean validatePin(String pin, boolean isPUK) {
        // for pin, we have 4-8 numbers, or puk, we have 8 digits
        int pinMinimum = isPUK ? MAX_PIN_LENGTH : MIN_PIN_LENGTH;
        return !(pin == null || pin.length() < pinMinimum || pin.length() > MAX_PIN_LENGTH);
    }

    /**
     * Reuses one indeterminate, non-cancelable dialog until it is nulled in onPause or onResume.
     */
    private Dialog getSimUnlockProgressDialog() {
        if (mSimUnlockProgressDialog == null) {
            mSimUnlockProgressDialog = new HtcProgressDialog(mContext);
            mSimUnlockProgressDialog.setMessage(mContext.getString(R.string.htc_lockscreen_requesting_unlock));
            mSimUnlockProgressDialog.setIndeterminate(true);
            mSimUnlockProgressDialog.setCancelable(false);
            mSimUnlockProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

            if (!(mContext instanceof Activity)) {
                mSimUnlockProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            }
        }
        return mSimUnlockProgressDialog;
    }
    
    @Override
    public void verifyPasswordAndUnlock() {

        String entry = mPasswordEntry.getText().toString();
        // A length error is reported only while the slot is NETWORK_LOCKED; otherwise
        // dealWithPinOrPukUnlock runs and, outside that state, only logs.
        if (!validatePin(entry, false) && mUpdateMonitor.getSimState(mSimId) == IccCardConstants.State.NETWORK_LOCKED) {
            showErrorDialog(mContext.getText(R.string.keyguard_code_length_prompt));
            mPasswordEntry.setText("");
            mCallback.userActivity(0);
        } else {
            dealWithPinOrPukUnlock();
        }
    }

    private void dealWithPinOrPukUnlock() {

        IccCardConstants.State simState = mUpdateMonitor.getSimState(mSimId);

        if (simState == IccCardConstants.State.NETWORK_LOCKED) {
            MyLog.d(TAG, "onClick, check ME, mSimId=" + mSimId);
            checkMe(mSimId);
        } else {
            MyLog.d(TAG, "wrong status, " + "mSimId=" + this.mSimId);
        }
    }
    
    /**
     * The progress dialog is shown before the guard, so a second submit during a check shows the
     * dialog but starts no thread; the code is read from the entry when the thread is created.
     */
    private void checkMe(final int simId) {
        getSimUnlockProgressDialog().show();
        
        if (!mSimCheckInProgress) {
            mSimCheckInProgress = true;
            new CheckSimMe(mPasswordEntry.getText().toString(), mSimId) {
                @Override
                void onSimMeCheckResponse(int ret) {
                    MyLog.d(TAG, "checkMe onSimChangedResponse, ret = " + ret);

                    if (ret == VERIFY_RESULT_PASS) {
                        // The dismiss runnable was already posted by CheckSimMe.
                        MyLog.d(TAG,"checkMe VERIFY_RESULT_PASS == ret(we had sent runnable before");

                    } else if (VERIFY_INCORRECT_PASSWORD == ret) {

                        // clear last time error message
                        mSb.delete(0, mSb.length());

                         // minus the retry count
                         minusRetryMeCount(mSimId);

                         if (mSimUnlockProgressDialog != null)
                         mSimUnlockProgressDialog.hide();

                         // Failure handling needs the state set by updateSimState; without it only
                         // the progress dialog is hidden.
                         if (mUnlockEnterState == STATE_ENTER_ME) {
                             // Counts a keyguard-wide failed attempt separate from the ME retry
                             // count; each is checked against its own limit.
                             mUpdateMonitor.reportFailedUnlockAttempt();
                             final int failAttempt = mUpdateMonitor.getFailedUnlockAttempts();
                             
                             // With no retries left the lock is given up and the view dismissed;
                             // otherwise the new remaining count is added to the hint.
                             if(getRetryMeCount(mSimId)==0){
                                setInputInvalidAlertDialog(mContext.getText(R.string.simlock_slot_locked_message), true);
                                MtkNetworkLockView.this.sendVerifyResult(MtkNetworkLockView.VERIFY_TYPE_SIMMELOCK, false);
                                mUpdateMonitor.reportSIMUnlocked(mSimId);
                                mCallback.dismiss(true);
                             }else{
                                mSb.append(getRetryMe(mSimId));
                             }
                             
                             // For example, on a TMO project the third failed attempt (3 >= 3)
                             // shows the reboot dialog; earlier attempts show the incorrect-code
                             // dialog. This also runs after the zero-retry dismiss.
                             if (failAttempt >= getMaxRetryCount()) {
                                 showTooManyRetryErrorDialog();
                             } else {
                                 showErrorDialog(null);
                             }
                             
                             mHint.setText(mSb.toString());
                             mPasswordEntry.setText("");
                             
                         }

                    }
					else if (VERIFY_RESULT_EXCEPTION == ret) {
                        // An exception is handled like exhausted retries: an alert is shown,
                        // SIMMELOCK false is sent, the slot is reported unlocked and the view
                        // dismissed.
                        if (mSimUnlockProgressDialog != null)
                            mSimUnlockProgressDialog.hide();
                        
                        setInputInvalidAlertDialog("*** Exception happen, fail to unlock", true);
                        MtkNetworkLockView.this.sendVerifyResult(VERIFY_TYPE_SIMMELOCK, false);
                        mUpdateMonitor.reportSIMUnlocked(mSimId);
                        mCallback.dismiss(true);
                    }
                    // Runs for every result, so the guard is always released and the next submit
                    // can start a check.
                    mCallback.userActivity(0);
                    mSimCheckInProgress = false;
                }
            }.start();
        }
    }
    
    @Override
    public void sendVerifyResult(final int verifyType, final boolean bRet) {
        MyLog.d(TAG, "sendVerifyResult verifyType = " + verifyType + " bRet = "
                + bRet);
        Intent retIntent = new Intent(
                "android.intent.action.CELLCONNSERVICE").putExtra(
                "start_type", "response");
        if (retIntent == null) {
            MyLog.d(TAG, "sendVerifyResult new retIntent failed");
        } else {
            retIntent.putExtra("verfiy_type", verifyType);
            retIntent.putExtra("verfiy_result", bRet);
            MyUtil.startService(mContext, retIntent);
        }
    }
    
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Returning false leaves editor actions unconsumed, for default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Rebuilds the hint from scratch; category, enter state and title are updated only when the
     * slot is NETWORK_LOCKED, and otherwise the hint ends up empty. The entry is cleared in every
     * case.
     */
    public void updateSimState() {
        MyLog.d(TAG, "updateSimSate, simId=" + this.mSimId);
        mSb.delete(0, mSb.length());
        IccCardConstants.State state = mUpdateMonitor.getSimState(mSimId);

        if (state == IccCardConstants.State.NETWORK_LOCKED) {
            mUnlockType = mUpdateMonitor.getSimMeCategory(mSimId);

            mSb.append(getRetryMe(mSimId));

            mUnlockEnterState = STATE_ENTER_ME;
            processTitle();
        }

        mHint.setText(mSb.toString());
        mPasswordEntry.setText("");

    }

    /**
     * READY only dismisses; unlike NOT_READY or ABSENT, no verify result is sent here.
     */
    private void simStateReadyProcess() {
        if (mCallback != null) {
            mCallback.dismiss(true);
        }
    }

    /**
     * An unknown category is logged and leaves headerText 0 when it is passed to updateTitle.
     */
    private void processTitle() {
        int headerText = 0;
        if (mUnlockType == NETWORK_LOCK_NETWORK)
            headerText = R.string.htc_lockscreen_label_ndp;
        else if (mUnlockType == NETWORK_LOCK_NETWORK_SUBSET)
            headerText = R.string.htc_lockscreen_label_ndp_nwk_subset;
        else if (mUnlockType == NETWORK_LOCK_SERVICE_PROVIDER)
            headerText = R.string.htc_lockscreen_label_ndp_sp;
        else if (mUnlockType == NETWORK_LOCK_SERVICE_CORPORATE)
            headerText = R.string.htc_lockscreen_label_ndp_cop;
        else if (mUnlockType == NETWORK_LOCK_SERVICE_IMSI)
            headerText = R.string.htc_lockscreen_label_ndp_imsi;
        else {
            MyLog.e(TAG, "mUnlockType: " + mUnlockType + " is wrong!!");
        }
        MyLog.i(TAG, "mUnlockType: " + mUnlockType);

        updateTitle(headerText);
    }
    
    /**
     * A null or empty message falls back to passwordIncorrect; the OK button signals user activity
     * and clears mAlertDialog.
     */
    private void showErrorDialog(CharSequence error) {
        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getThemeContext());
        builder.setTitle(mTitle.getText());
        if (!TextUtils.isEmpty(error))
            builder.setMessage(error);
        else
            builder.setMessage(R.string.passwordIncorrect);
        builder.setPositiveButton(R.string.htc_lockscreen_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mCallback.userActivity(0);
                mAlertDialog = null;
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mAlertDialog.show();
    }

    /**
     * Non-cancelable; the only way out is the button, which reboots the device through
     * PowerManager with the given reason string.
     */
    private void showTooManyRetryErrorDialog() {
        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getThemeContext());
        builder.setTitle(mTitle.getText());
        builder.setMessage(R.string.subsidy_lock_too_many_retry_error);
        builder.setPositiveButton(R.string.htc_lockscreen_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ((PowerManager) getContext().getSystemService(
                        Context.POWER_SERVICE))
                        .reboot("oem-11");
            }
        });
        mTooManyRetryAlertDialog = builder.create();
        mTooManyRetryAlertDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mTooManyRetryAlertDialog.setCancelable(false);
        mTooManyRetryAlertDialog.show();
    }

    /**
     * Runs the network-lock call off the UI thread; the call uses the outer view's mSimId as read
     * when run executes.
     */
    abstract private class CheckSimMe extends Thread {
        private int mResult;
        private final String mPasswd;

        protected CheckSimMe(String passwd, int simId) {
            mPasswd = passwd;
        }

        public void run() {
            try {
                Log.d(TAG, "CheckMe, mSimId =" + mSimId);
                // Blocking call made on the worker thread, so the UI stays responsive while the
                // modem answers.
                mResult = TelephonyUtilsReflection.supplyNetworklock(mPasswd, mSimId);
                Log.d(TAG, "CheckMe, mSimId =" + mSimId + " mResult="+mResult);
                // On a pass the timeout is queued before the result callback, so the slot is
                // reported unlocked after 6000 ms unless a state change for this slot cancels it
                // first.
                if(mResult == VERIFY_RESULT_PASS){
                    MyLog.d(TAG,"CheckSimMe.run(), VERIFY_RESULT_PASS == ret, so we postDelayed a timeout runnable object");
                    mHandler.postDelayed(mDismissSimPinPukRunnable, SIMPINPUK_WAIT_STATE_CHANGE_TIMEOUT);
                }
                
                mHandler.post(new Runnable() {
                    public void run() {
                        onSimMeCheckResponse(mResult);
                    }
                });
            } catch (final Exception e) {
                mHandler.post(new Runnable() {
                    public void run() {
                        onSimMeCheckResponse(VERIFY_RESULT_EXCEPTION);
                    }
                });
            }
        }

        /**
         * Called on the handler thread with the result of the ME check.
         * 
         * @param ret The result of the ME check: VERIFY_RESULT_PASS,
         *            VERIFY_INCORRECT_PASSWORD or VERIFY_RESULT_EXCEPTION.
         */
        abstract void onSimMeCheckResponse(final int ret);
    }
    /**
     * Milliseconds to wait after a passing check for a SIM state change before reporting the slot
     * unlocked anyway.
     */
    private static final int SIMPINPUK_WAIT_STATE_CHANGE_TIMEOUT = 6000;
	
    private int getMaxRetryCount() {
        int maxRetryCount = MAX_RETRY_TIMES;
        if (MyProjectSettings.isTMO()) {
            maxRetryCount = MAX_RETRY_TIMES_TMO_DEVICE;
        }

        return maxRetryCount;
    }
}
