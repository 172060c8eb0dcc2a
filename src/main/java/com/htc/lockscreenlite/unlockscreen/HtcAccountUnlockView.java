/*
 * Lets the user unlock with an account's name and password instead of the pattern. onClick checks
 * both fields, finds the device account of the fixed type whose name matches ignoring case, and
 * asks AccountManager to confirm the password. The answer arrives in run, which on success turns
 * the pattern lock off through LockUtils and tells the keyguard callback to report success and
 * dismiss. The callback and LockUtils are injected and may be null, and then those steps are
 * skipped; every resume clears the fields.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityView;
import com.htc.lockscreenlite.util.LockUtils;

/**
 * Forgot pattern: the pattern's backup. The password of the phone's account of that name is
 * checked; when it is right the pattern lock is cleared and the keyguard is dismissed.
 */
public class HtcAccountUnlockView extends LinearLayout implements KeyguardSecurityView,
        View.OnClickListener, AccountManagerCallback<Bundle> {
    private static final String TAG = "HtcAccountUnlock";
    // The account type whose credentials check enables the fallback (LSState.AccountAnalyzer).
    private static final String ACCOUNT_TYPE = "com.google";

    private KeyguardSecurityCallback mCallback;
    private LockUtils mLockPatternUtils;
    private EditText mLogin;
    private EditText mPassword;
    private TextView mHint;

    public HtcAccountUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation; onClick, run and reset use these views without null
        // checks, so the layout must provide all four ids.
        mLogin = (EditText) findViewById(R.id.login);
        mPassword = (EditText) findViewById(R.id.password);
        mHint = (TextView) findViewById(R.id.account_hint);
        findViewById(R.id.sign_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed and the password kept exactly as typed; if either is empty the click
        // ends with no message.
        String name = mLogin.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return;
        }
        if (mCallback != null) {
            // Reported as soon as both fields are filled, even if the account lookup then fails.
            mCallback.userActivity(0);
        }
        AccountManager accountManager = AccountManager.get(getContext());
        Account account = null;
        for (Account a : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            // There is no break, so when several accounts match ignoring case, the last one in the
            // list is used.
            if (a.name.equalsIgnoreCase(name)) {
                account = a;
            }
        }
        // An unknown name gets the same message as a wrong password.
        if (account == null) {
            MyLog.i(TAG, "no account " + name);
            mHint.setText(R.string.lockscreen_account_wrong);
            return;
        }
        Bundle options = new Bundle();
        // If the authenticator needs its own screen, the null activity means the result carries an
        // intent instead of the boolean, and run treats that as not verified.
        options.putString(AccountManager.KEY_PASSWORD, password);
        // The answer comes to run() on the main thread.
        accountManager.confirmCredentials(account, options, null, this, null);
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        // Stays false on any failure: an exception from getResult, or a result bundle without the
        // boolean key, which getBoolean reads as false.
        boolean verified = false;
        try {
            verified = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
        } catch (Exception e) {
            MyLog.w(TAG, "confirmCredentials failed", e);
        }
        MyLog.i(TAG, "confirmCredentials verified:" + verified);
        if (!verified) {
            mHint.setText(R.string.lockscreen_account_wrong);
            return;
        }
        // Lockout is ended and the pattern switched off and cleared before the callback is told,
        // so the lock is already off by the time dismiss runs.
        if (mLockPatternUtils != null) {
            mLockPatternUtils.setPermanentlyLocked(false);
            mLockPatternUtils.setLockPatternEnabled(false);
            mLockPatternUtils.saveLockPattern(null);
        }
        if (mCallback != null) {
            mCallback.reportSuccessfulUnlockAttempt();
            mCallback.dismiss(true);
        }
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setLockPatternUtils(LockUtils utils) {
        mLockPatternUtils = utils;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

    @Override
    public boolean needsInput() {
        // The user has to type into the two fields.
        return true;
    }

    @Override
    public void reset() {
        mLogin.setText("");
        mPassword.setText("");
        mHint.setText(R.string.lockscreen_account_instructions);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume(int reason) {
        // Each resume starts with empty fields and the instructions, so text or an error from an
        // earlier attempt does not carry over.
        reset();
    }

    @Override
    public void showUsabilityHint() {
    }
}
