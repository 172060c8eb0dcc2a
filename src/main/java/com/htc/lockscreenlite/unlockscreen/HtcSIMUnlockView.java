/*
 * Lays out a numeric code-entry screen for the keyguard. Ten digit buttons, an OK button and a
 * backspace feed one password field, and the header title and the field swap visibility depending
 * on whether any digits have been typed. The constructor pulls shared objects from the LSState
 * singleton and the update monitor, and onFinishInflate then wires the views. Every edit passes
 * through the text watcher, which refreshes visibility and reports user activity to the keyguard
 * callback. onResume resets the entry and announces the header for accessibility, onPause and
 * detach drop queued focus messages, and the handler's unlock message dismisses the keyguard only
 * while mVerifyOK is true.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.EmergencyButton;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityView;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.util.HtcSkinUtils;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;

/**
 * Acts as the click listener for the keypad buttons and the editor-action listener for the field,
 * and implements KeyguardSecurityView so a host can drive it through onResume, onPause, reset and
 * setKeyguardCallback.
 */
public class HtcSIMUnlockView extends LinearLayout implements TextView.OnEditorActionListener, View.OnClickListener, KeyguardSecurityView {
    private static final String TAG = "HtcSIMUnlockView";
    protected LockUtils mLockPatternUtils;
    protected LSState mLSState = LSState.getInstance();

    /**
     * Message codes for mHandler: handleMessage acts only on REQUEST_UNLOCK, and REQUEST_FOCUS is
     * the code cleared on pause and in cleanUp.
     */
    private static final int REQUEST_FOCUS = 1;
    private static final int REQUEST_UNLOCK = 2;
    private static final int REQUEST_SHOW_IME = 4;

    /**
     * Codes naming which kind of check was made; sendVerifyResult forwards its verifyType
     * unchanged in the intent.
     */
    protected final static int VERIFY_TYPE_PIN = 501;
    protected final static int VERIFY_TYPE_PUK = 502;
    protected final static int VERIFY_TYPE_SIMMELOCK = 503;

    /**
     * Digit buttons stop appending once the field holds this many characters, and the check is
     * made only in onClick, not on the field itself.
     */
    protected static final int MAXIMUM_PASSWORD_LENGTH = 8;
    protected static final int MINIMUM_PASSWORD_LENGTH_BEFORE_REPORT = 3;
    protected static final int SIMLOCK_TYPE_PIN_PUK = 1;
    protected static final int SIMLOCK_TYPE_SIMMELOCK = 2;

    protected KeyguardUpdateMonitor mUpdateMonitor;
    protected HtcIconButton mOkButton;
    protected HtcIconButton mDeleteButton;
    private CountDownTimer mCountdownTimer;
    protected TextView mServiceStateHintText;
    protected HtcAutoCompleteTextView mPasswordEntry;
    protected HtcPinKeyboard mPinkeyboard;
    /**
     * The array index is the digit a button appends, so slot 0 must hold the zero button and slot
     * 9 the nine button.
     */
    protected View[] mNumberButtons = new View[10];
    protected TextView mTitle;
    protected TextView mHint;
    protected TextView mHeaderHintText;
    protected Context mThemeContext;
    protected Context mContext;
    protected Configuration mConfiguration;
    protected int mCreationOrientation;
    protected int mCreationHardKeyboardHidden;
    protected EmergencyButton mEmergencyCallButton;
    private PowerManager mPowerManager;
    protected KeyguardSecurityCallback mCallback;
    protected Context mSysContext;
    /**
     * Gates the dismiss in the REQUEST_UNLOCK handler; onResume sets it back to false on every
     * resume.
     */
    private boolean mVerifyOK = false;
    private boolean mEditFocused = false;
    private boolean mResume = false;
    /**
     * Snapshot taken once in the constructor, so failures recorded after construction are not
     * reflected here.
     */
    private int mTotalFailedPatternAttempts = 0;
    BroadcastReceiver mIMEStateRecv = null;

    public HtcSIMUnlockView(Context context) {
        super(context);
        onConstructor(context);
    }

    public HtcSIMUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstructor(context);
    }

    /**
     * Shared by both constructors. A null context returns at once and leaves every field at its
     * default value.
     */
    private void onConstructor(Context context) {
        if (context == null) {
            MyLog.w(TAG, "onConstructor Failed.");
            return;
        }
        MyLog.w(TAG, "onConstructor");
        mContext = context;
        // get the LockUtils instance from the keyguard view state manager
        if (mLSState != null) {
            HtcKeyguardViewStateManager viewStateManager = mLSState.getKeyguardViewStateManager();
            if (viewStateManager != null) {
                mLockPatternUtils = viewStateManager.getLockPatternUtils();
            }
            mSysContext = mLSState.getSystemUIContext();
        }
        // Orientation and hard-keyboard state are captured once at construction; later changes
        // arrive through onConfigurationChanged into mConfiguration instead.
        Configuration config = context.getResources().getConfiguration();
        mCreationHardKeyboardHidden = config.hardKeyboardHidden;
        mCreationOrientation = config.orientation;

        // The update monitor is obtained with the system UI context from LSState, not the view's
        // own context, and so is the power service below.
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
        if (mUpdateMonitor != null) {
            mTotalFailedPatternAttempts = mUpdateMonitor.getFailedUnlockAttempts();
        }

        mPowerManager = (PowerManager) mSysContext.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Built lazily on first call and cached, so later calls return the same theme context.
     */
    public Context getThemeContext() {
        if (mThemeContext == null)
            mThemeContext = HtcSkinUtils.getThemeContext(mContext);
        return mThemeContext;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Runs once after inflation, so every id looked up here must exist in the inflated layout.
     */
    protected void initView() {
        MyLog.i(TAG, "initView");
        mPasswordEntry = (HtcAutoCompleteTextView) findViewById(R.id.passwordEntry);
        if (mPasswordEntry != null) {
            mPasswordEntry.setImeOptions(EditorInfo.IME_ACTION_GO);

            mPasswordEntry.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            mPasswordEntry.setOnEditorActionListener(this);
            mPasswordEntry.setMode(1);
            mPasswordEntry.addTextChangedListener(mPINTextChangeListener);
        }

        mPinkeyboard = (HtcPinKeyboard) findViewById(R.id.keyboard2);
        if (mPinkeyboard != null) {
            // Keys on the pin keyboard target the password entry, so their input reaches the same
            // text watcher as the digit buttons.
            mPinkeyboard.setTargetView(mPasswordEntry);
            mPinkeyboard.setVibrate();
            mPinkeyboard.setVisibility(View.VISIBLE);
        }

        mNumberButtons[0] = findViewById(R.id.zero);
        mNumberButtons[1] = findViewById(R.id.one);
        mNumberButtons[2] = findViewById(R.id.two);
        mNumberButtons[3] = findViewById(R.id.three);
        mNumberButtons[4] = findViewById(R.id.four);
        mNumberButtons[5] = findViewById(R.id.five);
        mNumberButtons[6] = findViewById(R.id.six);
        mNumberButtons[7] = findViewById(R.id.seven);
        mNumberButtons[8] = findViewById(R.id.eight);
        mNumberButtons[9] = findViewById(R.id.nine);
        // Every one of the ten lookups above must succeed, since each slot gets a listener with no
        // null check.
        for (int i = 0; i < mNumberButtons.length; i++) {
            mNumberButtons[i].setOnClickListener(this);
        }

        // OK and backspace are searched inside the pin keyboard's subtree rather than this whole
        // view, so those ids must live under keyboard2.
        mOkButton = (HtcIconButton) mPinkeyboard.findViewById(R.id.ok);
        mDeleteButton = (HtcIconButton) mPinkeyboard.findViewById(R.id.backspace);

        mTitle = (TextView) findViewById(R.id.headerText);
        mHint = (TextView) findViewById(R.id.headerText2);
        mHeaderHintText = (TextView) findViewById(R.id.headerText3);

        mEmergencyCallButton = (EmergencyButton) findViewById(R.id.cmd_bar_btn_1);

        mOkButton.setIconDrawable(null);
        mOkButton.setText(R.string.ok);

        mOkButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

        mServiceStateHintText = (TextView) findViewById(R.id.buttonText);

        // The field starts empty, so this call leaves it transparent and the title visible.
        updatePasswordEntryPINVisibility();
    }

    @Override
    public void onPause() {
        MyLog.i(TAG, "onPause");
        // Marks the view as paused; onWindowFocusChanged logs this flag together with mVerifyOK.
        mResume = false;

        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_FOCUS);
        }

        if (mPasswordEntry != null) {
            mPasswordEntry.clearFocus();
        }

        // Repeats the REQUEST_FOCUS removal above; removing a message that is no longer queued has
        // no effect.
        cleanUp();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyLog.i(TAG, "onDetachedFromWindow");
        cleanUp();
    }

    //resume callback

    @Override
    public void onResume(int reason) {
        MyLog.i(TAG, "onResume: " + reason);
        // Each resume clears the success flag, so a queued unlock from an earlier session cannot
        // dismiss the keyguard.
        mVerifyOK = false;
        mEditFocused = true;
        mResume = true;

        //PIN/PUK password should be cleared every time when resume
        if (mPasswordEntry != null) {
            // Setting empty text fires the text watcher, which makes the field transparent and
            // shows the title again.
            mPasswordEntry.setText("");
            mPasswordEntry.requestFocus();

            // Announced after the reset so the spoken text matches the now-visible header.
            String accString = getPasswordDescriptionForAcc();
            if (!TextUtils.isEmpty(accString)) {
                announceForAccessibility(accString);
            }
        }
        updatePasswordEntryPINVisibility();
    }

    public void cleanUp() {
        MyLog.i(TAG, "cleanUp");
        mHandler.removeMessages(REQUEST_FOCUS);
    }

    //override function

    @Override
    public void onWindowFocusChanged(boolean focus) {

        MyLog.i(TAG, "onWindowFocusChanged focus:" + focus + " mResume:" + mResume + " mVerifyOK:" + mVerifyOK);
        if (!focus) {
            mPasswordEntry.clearFocus();

        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        MyLog.i(TAG, "onEditorAction actionId:" + actionId + " event:" + (event != null ? event.getAction() : "null"));
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Any tap counts as user activity, even when the field is disabled and the tap is then
        // ignored.
        if (mCallback != null) {
            mCallback.userActivity(0);
        }

        if (!mPasswordEntry.isEnabled())
            return;

        if (view == mOkButton) {
            verifyPasswordAndUnlock();
        } else if (view == mDeleteButton) {
            // Drops the last character and puts the cursor at the new end: "1234" becomes "123"
            // with the cursor at 3.
            CharSequence str = mPasswordEntry.getText();
            if (str.length() > 0) {
                mPasswordEntry.setText(str.subSequence(0, str.length() - 1));
                mPasswordEntry.setSelection(str.length() - 1);
            }
        } else {
            for (int i = 0; i < mNumberButtons.length; i++) {
                if (view == mNumberButtons[i]) {
                    CharSequence str = mPasswordEntry.getText();
                    // Input is capped at MAXIMUM_PASSWORD_LENGTH digits; taps
                    // past the cap are dropped. The array index is the digit appended, so "123"
                    // plus button 4 gives "1234" with the cursor at 4.
                    if (str.length() < MAXIMUM_PASSWORD_LENGTH) {
                        mPasswordEntry.setText(str + Integer.toString(i));
                        mPasswordEntry.setSelection(str.length() + 1);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        MyLog.i(TAG, "requestFocus: " + mEditFocused);
        // The flag set by onResume is cleared on the first focus request that follows.
        if (mEditFocused) {
            mEditFocused = false;
        }
        String accString = getPasswordDescriptionForAcc();
        if (!TextUtils.isEmpty(accString)) {
            announceForAccessibility(accString);
        }
        // Focus is handed on to the password entry rather than taken by the layout itself.
        return mPasswordEntry.requestFocus(direction, previouslyFocusedRect);
    }

    public void onTextChange(Editable s) {

    }

    /**
     * Reached from the OK button; within this class its only effect is to refresh the title and
     * field visibility.
     */
    public void verifyPasswordAndUnlock() {
        updatePasswordEntryPINVisibility();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        MyLog.d(TAG, "onLayout");
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfiguration = newConfig;
    }

    @Override
    public void onVisibilityChanged(View view, int Visibility) {
        super.onVisibilityChanged(view, Visibility);
        MyLog.i(TAG, "onVisibilityChanged:" + Visibility);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mCallback != null) {
            mCallback.userActivity(0);
        }
        return false;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

    @Override
    public boolean needsInput() {
        return false;
    }

    @Override
    public void reset() {
        String accString = getPasswordDescriptionForAcc();
        if (!TextUtils.isEmpty(accString)) {
            announceForAccessibility(accString);
        }
    }

    @Override
    public void showUsabilityHint() {

    }

    /**
     * Ids of zero or below are ignored, so the title keeps its current text.
     */
    public void updateTitle(int stringId) {
        if (mTitle != null && stringId > 0)
            mTitle.setText(stringId);
    }

    public void updateTitle(String str) {
        if (mTitle != null)
            mTitle.setText(str);
    }

    /**
     * Joins title then hint with no separator; when both are empty the result is empty and callers
     * skip the announcement.
     */
    public String getPasswordDescriptionForAcc() {
        StringBuffer accString = new StringBuffer();

        if (!TextUtils.isEmpty(mTitle.getText())) {
            accString.append(mTitle.getText());
        }

        if (!TextUtils.isEmpty(mHint.getText())) {
            accString.append(mHint.getText());
        }

        return accString.toString();
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setLockPatternUtils(LockUtils utils) {
        mLockPatternUtils = utils;
    }

    /**
     * Update the visibility of PasswordEntry.
     */
    protected void updatePasswordEntryPINVisibility() {
        // Returns early when the views have not been inflated, which lets this run safely before
        // initView.
        if (mPasswordEntry == null || mTitle == null)
            return;

        boolean passwordEntryPINvisible = false;

        // Shown only when the field is enabled and non-empty: an enabled field holding "12" is
        // opaque with the title hidden, while an empty one goes to alpha 0 and the title shows.
        if (mPasswordEntry != null && mPasswordEntry.isEnabled() && !TextUtils.isEmpty(mPasswordEntry.getText())) {
            passwordEntryPINvisible = true;
        }

        if (passwordEntryPINvisible) {
            mPasswordEntry.setAlpha(1.0f);
            mTitle.setVisibility(View.INVISIBLE);
        } else {
            // Alpha 0 hides the field but keeps it laid out and able to hold focus, unlike GONE.
            mPasswordEntry.setAlpha(0.0f);
            mTitle.setVisibility(View.VISIBLE);
        }
        MyLog.i(TAG, "updatePasswordEntryPINVisibility :" + passwordEntryPINvisible);
    }

    TextWatcher mPINTextChangeListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // A disabled field never keeps text; the setText here re-enters this watcher once, and
            // that second pass sees empty text and stops.
            if (mPasswordEntry != null && !mPasswordEntry.isEnabled() && !TextUtils.isEmpty(mPasswordEntry.getText())) {
                mPasswordEntry.setText("");
            }

            // Subclass hook first, then the visibility refresh, then the activity report, so a
            // hook that changes the text is reflected in the visibility.
            onTextChange(s);
            updatePasswordEntryPINVisibility();
            if (mCallback != null) {
                mCallback.userActivity(0);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    // Reports the verification result to the cell connection service
    protected void sendVerifyResult(int verifyType, boolean bRet) {
        MyLog.d(TAG, "sendVerifyResult verifyType = " + verifyType + " bRet = " + bRet);

        // The receiving side matches the extra keys by exact string, so their spelling here cannot
        // be changed on its own.
        Intent retIntent = new Intent("android.intent.action.CELLCONNSERVICE")
                .putExtra("start_type", "response");
        if (retIntent == null) {
            MyLog.d(TAG, "sendVerifyResult new retIntent failed");
        } else {
            retIntent.putExtra("verfiy_type", verifyType);
            retIntent.putExtra("verfiy_result", bRet);
            MyUtil.startService(mContext, retIntent);
        }
    }


//Handler

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_UNLOCK:
                    // Drops any further queued unlock requests, so several posts lead to at most
                    // one dismiss.
                    mHandler.removeMessages(REQUEST_UNLOCK);
                    // Dismisses only after a successful verification has set mVerifyOK; otherwise
                    // the message is consumed with no effect.
                    if (mVerifyOK) {
                        if (mCallback != null) {
                            mCallback.dismiss(true);
                        }
                    }
                    break;

            }
        }
    };
}
