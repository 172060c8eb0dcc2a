/*
 * Implements a keyguard security view that takes a PIN from an on-screen number pad or a password
 * from the soft keyboard, checks it, and dismisses the keyguard when it matches. The input mode is
 * fixed at construction from needsInput(), which returns false here, so the view runs in PIN mode
 * unless a subclass overrides it. Number pad clicks and editor actions lead to
 * verifyPasswordAndUnlock, which checks the main and backup passwords, counts failures and may
 * start a countdown lockout that disables entry until it ends. A Handler queues requests to show
 * the soft keyboard and to finish a delayed unlock; these are gated by flags that onResume,
 * onPause, window focus changes and an IME-state broadcast receiver keep up to date.
 * setKeyguardCallback must be called before any entry can unlock, and cleanUp, run on detach,
 * unregisters the receiver and the monitor callback.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityView;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;

import java.util.List;

/**
 * Password / PIN entry screen used to verify the user's identity before the keyguard is unlocked.
 */
public class HtcKeyInputUnlockView extends LinearLayout implements TextView.OnEditorActionListener
, View.OnClickListener
, KeyguardSecurityView
, TextWatcher {
    protected static final int MINIMUM_PASSWORD_LENGTH_BEFORE_REPORT = 3;
    public enum UnlockViewType {
        Pin, Password, SIMPin, SIMPuk, NetworkLock
    }

    /**
     * Shared singleton that supplies the system UI context, keyguard showing and hidden state, and
     * the backup password check.
     */
    protected LSState mLSState = LSState.getInstance();

    /**
     * Set in initView only when password mode is on and more than one IME or subtype is enabled;
     * resizePasswordEntry pads the entry only while this is true.
     */
    private boolean mShowSwitchButton = false;
    /**
     * True from a successful check until the next onResume; while set, requestShowIME does nothing
     * and a delayed REQUEST_UNLOCK may go on to dismiss.
     */
    private boolean mVerifyOK = false;
    /**
     * One-shot flag set by onResume so that the next requestFocus call also asks for the soft
     * keyboard, then clears itself.
     */
    private boolean mEditFocused = false;
    /**
     * True between onResume and onPause; IME requests and window-focus handling are ignored while
     * false.
     */
    private boolean mResume = false;
    /**
     * Chosen once from needsInput() at construction; true means a soft keyboard password, false
     * means the number pad PIN.
     */
    private boolean mIsPassword = true;
    protected Context mContext;
    protected Context mSysContext;
    protected LockUtils mLockPatternUtils;
    protected KeyguardUpdateMonitor mUpdateMonitor;
    protected KeyguardSecurityCallback mCallback;
    private CountDownTimer mCountdownTimer;

    /**
     * Failures counted since the last lockout ended; reset to zero in the countdown's onFinish.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private int mTotalFailedPatternAttempts = 0;
    private String mErrorMessage = "";

    /**
     * Message codes for mHandler: REQUEST_FOCUS shows the soft keyboard with retries,
     * REQUEST_UNLOCK finishes a dismiss delayed until the keyboard hides, REQUEST_SHOW_IME runs
     * the requestShowIME checks again.
     */
    private static final int REQUEST_FOCUS = 1;
    private static final int REQUEST_UNLOCK = 2;
    private static final int REQUEST_SHOW_IME = 4;
    private InputMethodManager mInputMethodManager;
    protected HtcAutoCompleteTextView mPasswordEntry;
    protected View mPasswordEntryContainer;
    private HtcPinKeyboard mPinkeyboard;
    private PowerManager mPowerManager;
    private View mSwitchImeButton;
    /**
     * Last window focus value seen; a queued REQUEST_FOCUS is dropped while this is false.
     */
    private boolean mFocus = true;
    /**
     * Orientation and hard keyboard state captured from the configuration at construction.
     */
    protected int mCreationOrientation;
    protected int mCreationHardKeyboardHidden;
    protected View[] mNumberButtons;
    protected HtcIconButton mOkButton;
    protected HtcIconButton mDeleteButton;
    private static final String TAG = "HtcKeyInputUnlock";
    protected TextView mTitle;
    protected TextView mHint;

    private LSKeyguardUpdateMonitorCallback mHtcKeyguardUpdateMonitorCallback;

    /**
     * Null while no receiver is registered, so registerIME and unregisterIME can each be called
     * more than once safely without double registering.
     */
    BroadcastReceiver mIMEStateRecv = null;
    /**
     * True while the last IME state broadcast reported a non-zero soft keyboard height.
     */
    boolean mIsSipExist = false;
    /**
     * Number of soft keyboard show retries made by REQUEST_FOCUS; reset to zero in onResume.
     */
    private int mRetry = 0;

    public HtcKeyInputUnlockView(Context context) {
        super(context);
        onConstructor(context);
    }

    public HtcKeyInputUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstructor(context);
    }

    /**
     * Shared setup for both constructors; with a null context it returns early and leaves every
     * service field null.
     */
    private void onConstructor(Context context) {
        if(context == null) {
            MyLog.w(TAG, "onConstructor Failed.");
            return;
        }
        mContext = context;
        mSysContext = mLSState.getSystemUIContext();
        // setLockPatternUtils can later replace this instance with one from the host.
        mLockPatternUtils = (mLockPatternUtils == null) ? new LockUtils(mSysContext) : mLockPatternUtils;
        Configuration configuration = context.getResources().getConfiguration();
        mCreationHardKeyboardHidden = configuration.hardKeyboardHidden;
        mCreationOrientation = configuration.orientation;
        mInputMethodManager = (InputMethodManager)mSysContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
        if(mUpdateMonitor != null) {
            mTotalFailedPatternAttempts = mUpdateMonitor.getFailedUnlockAttempts();
        }
        // Failures left over since the last lockout; if the limit were 5, a stored total of 12
        // would give 12 % 5 = 2.
        mFailedPatternAttemptsSinceLastTimeout = mTotalFailedPatternAttempts % LockUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT;
        // needsInput() runs during construction, so a subclass override must not rely on its own
        // fields being initialised yet.
        mIsPassword = needsInput();
        MyLog.i(TAG, "mIsPassword:"+ mIsPassword);
        mPowerManager = (PowerManager)mSysContext.getSystemService(Context.POWER_SERVICE);
        mHtcKeyguardUpdateMonitorCallback = new LSKeyguardUpdateMonitorCallback();
        if(mUpdateMonitor != null) {
            // Registered here and removed in cleanUp, so each constructed view registers exactly
            // one callback.
            mUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Finds the child views, wires their listeners and fixes which input widget is visible; runs
     * once from onFinishInflate.
     */
    protected void initView() {
            mPasswordEntry = (HtcAutoCompleteTextView)findViewById(R.id.passwordEntry);
            if(mPasswordEntry != null) {
                mPasswordEntry.setImeOptions(EditorInfo.IME_ACTION_GO);
                mPasswordEntry.setMovementMethod(ArrowKeyMovementMethod.getInstance());
                mPasswordEntry.addTextChangedListener(this);
                mPasswordEntry.setOnEditorActionListener(this);
                mPasswordEntry.setMode(2);
                // Reports a password text input type so the IME treats the entry as a password
                // field.
                mPasswordEntry.setKeyListener(new MyKeyListener());
            }
        mPinkeyboard = (HtcPinKeyboard) findViewById(R.id.keyboard2);
        if(mPinkeyboard != null) {
            mPinkeyboard.setTargetView(mPasswordEntry);
            mPinkeyboard.setVibrate();
            // The number pad shows only in PIN mode; in password mode it stays gone and the soft
            // keyboard is used.
            if(!mIsPassword){
                mPinkeyboard.setVisibility(View.VISIBLE);
            }else{
                mPinkeyboard.setVisibility(View.GONE);
            }
        }
        // Index order matters: onClick appends the index of the clicked button, so slot 0 must be
        // the zero key and slot 9 the nine key.
        mNumberButtons = new View[] {
                findViewById(R.id.zero),
                findViewById(R.id.one),
                findViewById(R.id.two),
                findViewById(R.id.three),
                findViewById(R.id.four),
                findViewById(R.id.five),
                findViewById(R.id.six),
                findViewById(R.id.seven),
                findViewById(R.id.eight),
                findViewById(R.id.nine)
            };
        // Every slot needs a non-null button here, since each gets this view as its click
        // listener.
        for(int i=0; i < mNumberButtons.length; i++) {
            mNumberButtons[i].setOnClickListener(this);
        }
        mOkButton = (HtcIconButton) mPinkeyboard.findViewById(R.id.ok);
        mDeleteButton = (HtcIconButton) mPinkeyboard.findViewById(R.id.backspace);
        mOkButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.enter_password_label);
        mHint = (TextView)findViewById(R.id.hint_msg);
        if(mTitle != null) {
            updateTitle(getTitleStringId());
        }
        mSwitchImeButton = findViewById(R.id.switch_ime_button);
        // The switch button appears only in password mode and only when more than one IME or
        // subtype is enabled, ignoring auxiliary ones.
        if(mIsPassword && mSwitchImeButton != null && hasMultipleEnabledIMEsOrSubtypes(mInputMethodManager, false)) {
            mShowSwitchButton = true;
            mSwitchImeButton.setVisibility(View.VISIBLE);
            mSwitchImeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reporting user activity keeps the keyguard from timing out while the
                        // picker is open.
                        if(mCallback != null) {
                            mCallback.userActivity(0);
                        }
                        if(mInputMethodManager != null) {
                            mInputMethodManager.showInputMethodPicker();
                        }
                    }
                });
        }
        mErrorMessage = "";
        // Posted so the hint is refreshed later on the UI thread rather than during inflation.
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                updateHint();
            }
        };
        post(runnable);
        // Starts listening for soft keyboard height broadcasts; unregistered again in cleanUp.
        registerIME();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        resizePasswordEntry();
    }

    /**
     * Widens the end padding so typed text does not run under the switch button; for example, a 10
     * px margin and a 48 px button give 2*10 + 48 = 68 px.
     */
    private void resizePasswordEntry() {
        if(mPasswordEntry == null || mSwitchImeButton == null) {
            return;
        }
        MyLog.i(TAG, "　mShowSwitchButton："+mShowSwitchButton);
        if(mShowSwitchButton) {
            int switchIconWidth;
            switchIconWidth = mSwitchImeButton.getLayoutParams().width;
            int left = getResources().getDimensionPixelSize(R.dimen.password_entry_margin_left);
            // Leave room at the end of the entry for the IME switch button
            int right = 2*left + mSwitchImeButton.getMeasuredWidth();
            int start = mPasswordEntry.getPaddingLeft();
            int top = mPasswordEntry.getPaddingTop();
            int bottom = mPasswordEntry.getPaddingBottom();
            mPasswordEntry.setPaddingRelative(start, top, right, bottom);
        }
    }

    /**
     * Counts enabled IMEs that offer a real choice and returns true once more than one is found,
     * or when the current IME has several enabled subtypes.
     */
    private boolean hasMultipleEnabledIMEsOrSubtypes(InputMethodManager imm, boolean shouldIncludeAuxiliarySubtypes) {
        if(imm != null) {
            final List < InputMethodInfo > enabledImis = imm.getEnabledInputMethodList();
            int filteredImisCount = 0;
            for(InputMethodInfo imi : enabledImis) {
                // The check sits at the top of the loop, so the early exit happens on the pass
                // after the count reaches two; if the last IME makes it two, the check after the
                // loop returns true instead.
                if(filteredImisCount > 1) {
                    return true;
                }
                // For example, an IME with no subtypes counts as one; a second IME with one
                // non-auxiliary subtype makes two, so the result is true; an IME whose only
                // subtype is auxiliary is not counted when the flag is false.
                final List < InputMethodSubtype > subtypes = imm.getEnabledInputMethodSubtypeList(imi, true);
                // IMEs that have no subtypes should be counted.
                if(subtypes.isEmpty()) {
                    ++filteredImisCount;
                    continue;
                }
                int auxCount = 0;
                for(InputMethodSubtype subtype : subtypes) {
                    if(subtype.isAuxiliary()) {
                        ++auxCount;
                    }
                }
                final int nonAuxCount = subtypes.size() - auxCount;

                // IMEs that have no auxiliary subtypes should be counted.
                // IMEs that have one or more non-auxiliary subtypes should be counted.
                // When shouldIncludeAuxiliarySubtypes is true, IMEs that have two or more auxiliary
                // subtypes should be counted as well.
                if(nonAuxCount > 0 || (shouldIncludeAuxiliarySubtypes && auxCount > 1)) {
                    ++filteredImisCount;
                    continue;
                }
            }
            // Passing null asks for the enabled subtypes of the current IME, so one IME with two
            // enabled subtypes also gives true.
            if(filteredImisCount > 1 || imm.getEnabledInputMethodSubtypeList(null, false).size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels any pending keyboard show and hides the keyboard; clearing mResume makes later IME
     * requests and focus regains do nothing until onResume.
     */
    public void onPause() {
        MyLog.i(TAG, "onPause");
        mResume = false;
        if(mHandler != null) {
            mHandler.removeMessages(REQUEST_FOCUS);
        }
        if (mPasswordEntry != null) {
            mPasswordEntry.clearFocus();
            if(mInputMethodManager != null)
                mInputMethodManager.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(), 0);
        }
    }

    /**
     * Resets per-session state: clears a past success and the retry count, and arms the one-shot
     * keyboard request in requestFocus.
     */
    public void onResume(int reason) {
        MyLog.i(TAG, "onResume: "+reason);
        mVerifyOK = false;
        mRetry = 0;
        mEditFocused = true;
        mResume = true;
        boolean enablePasswordEntry = false;
        if(mPasswordEntry != null) {
            enablePasswordEntry = mPasswordEntry.isEnabled();
        }
        if(enablePasswordEntry) {
            updateTitle(getTitleStringId());
        }
        if(mPasswordEntry != null) {
            // Clears any leftover entry; afterTextChanged ignores empty text, so the error hint is
            // not touched here.
            mPasswordEntry.setText("");
            mPasswordEntry.requestFocus();
            String accString = getPasswordDescriptionForAcc();
            if(!TextUtils.isEmpty(accString)) {
                announceForAccessibility(accString);
            }
            if(mIsPassword) {
                requestShowIME();
            }
        }
        // A non-zero deadline means a lockout is still running from an earlier session, so the
        // countdown and the disabled entry are restored.
        long lockoutAttemptDeadline = mLockPatternUtils != null ? mLockPatternUtils.getLockoutAttemptDeadline() : 0;
        if(lockoutAttemptDeadline != 0) {
            handleAttemptLockout(lockoutAttemptDeadline);
        }
    }

    /**
     * Undoes the registrations from onConstructor and initView and hides the keyboard; called from
     * onDetachedFromWindow.
     */
    public void cleanUp() {
        MyLog.i(TAG, "cleanUp");
        unregisterIME();
        mHandler.removeMessages(REQUEST_FOCUS);
        KeyguardUpdateMonitor updateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
        if(updateMonitor != null) {
            updateMonitor.removeCallback(mHtcKeyguardUpdateMonitorCallback);
        }
        if(mPasswordEntry != null) {
            mPasswordEntry.clearFocus();
            if(mInputMethodManager != null)
                mInputMethodManager.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanUp();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        MyLog.i(TAG, "onWindowFocusChanged focus:"+focus+" mResume:"+mResume+" mVerifyOK:"+mVerifyOK + " mIsSipExist:"+mIsSipExist);
        mFocus = focus;
        // Losing window focus drops entry focus and hides the keyboard; regaining it rebuilds the
        // IME connection only while resumed and not yet unlocked.
        if(!focus) {
            if (mPasswordEntry != null) {
                mPasswordEntry.clearFocus();
                if(mInputMethodManager != null)
                    mInputMethodManager.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(), 0);
            }
        }
        else if(mResume && !mVerifyOK) {
            mInputMethodManager.restartInput(mPasswordEntry);
            if(mPasswordEntry != null) {
                mPasswordEntry.requestFocus();
            }
            // If the keyboard is already reported on screen, no new show request is sent;
            // otherwise one is queued 200 ms later.
            if(!mIsSipExist) {
                requestShowIME(200);
            }
        }
    }

    public void requestShowIME() {
        requestShowIME(0);
    }
    /**
     * Checks every gate first and only queues REQUEST_FOCUS when all pass; the log line lists each
     * gate that blocked the request.
     */
    public void requestShowIME(long delay) {
        final boolean bshow = mLSState.isKeyguardShowing();
        final boolean bhidden = mLSState.isHiddenOrTransparent();
        // The keyboard is requested only in password mode, before success, while the keyguard is
        // showing and not hidden or transparent, and between onResume and onPause.
        if(!mIsPassword || mVerifyOK || !bshow || bhidden || !mResume) {
            String strLog = "requestShowIME Failed: due to ";
            if(!mIsPassword)
                strLog += "!mIsAlpha, ";
            if(mVerifyOK)
                strLog += "mVerifyOK, ";
            if(!bshow)
                strLog += "!bshow, ";
            if(bhidden)
                strLog += "bhidden, ";
            if(!mResume)
                strLog += "!mResume, ";
            MyLog.i(TAG, strLog);
            return;
        }
        MyLog.i(TAG, "requestShowIME: REQUEST_FOCUS.");
        // A zero delay sends at once; the handler removes duplicate REQUEST_FOCUS messages when it
        // runs, so repeated calls collapse into one.
        Message msg = mHandler.obtainMessage(REQUEST_FOCUS);
        if(delay > 0) {
            mHandler.sendMessageDelayed(msg, delay);
        }
        else {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the thread that created the view; its three cases share mRetry, mFocus, mResume and
     * mVerifyOK with the rest of the class.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case REQUEST_FOCUS:
                    removeMessages(REQUEST_FOCUS);
                    MyLog.i(TAG, "REQUEST_FOCUS mFocus: "+mFocus);
                    // A request that arrives after focus loss or onPause is dropped without
                    // retrying.
                    if(!mFocus || !mResume) return;
                    if(mPasswordEntry != null) {
                        mPasswordEntry.requestFocus();
                        if(mInputMethodManager != null) {
                            boolean inLockScreen = false;
                            MyLog.i(TAG, "REQUEST_FOCUS inLockScreen: "+inLockScreen);
                            if(inLockScreen) break;
                            boolean active = mInputMethodManager.isActive();
                            boolean activeForView = mInputMethodManager.isActive(mPasswordEntry);
                            MyLog.i(TAG, "REQUEST_FOCUS active: "+active+" activeForView: "+activeForView);
                            boolean result = mInputMethodManager.showSoftInput(mPasswordEntry, 0);
                            MyLog.w(TAG, "REQUEST_FOCUS result: "+result+"mRetry:"+mRetry);
                            // showSoftInput returning true ends the attempt; false starts the
                            // retry path below.
                            if(result) {
                                removeMessages(REQUEST_FOCUS);
                                break;
                            }
                            // Retry a few times if the soft input could not be shown yet
                            if(mRetry <= 2) {
                                // mRetry values 0, 1 and 2 pass the check, so at most three
                                // retries follow the first attempt, 300 ms apart; clearing focus
                                // first lets the next requestFocus take focus anew.
                                mRetry ++;
                                mPasswordEntry.clearFocus();
                                sendEmptyMessageDelayed(REQUEST_FOCUS, 300);
                            }
                        }
                    }
                    break;
                case REQUEST_UNLOCK:
                    // Dismisses only if the entry is still verified when the delayed message
                    // arrives.
                    mHandler.removeMessages(REQUEST_UNLOCK);
                    if(mVerifyOK && mCallback != null)
                    {
                        mCallback.dismiss(true);
                    }
                    break;
                case REQUEST_SHOW_IME:
                    requestShowIME();
                    break;
            }
        }
    };

    /**
     * A null event comes from a soft keyboard action and a key-down from a hardware enter; either
     * submits on IME_NULL or IME_ACTION_DONE, and any other action id is logged and returns false.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Check if this was the result of hitting the enter key
        if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            if(actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_DONE){
                verifyPasswordAndUnlock();
                return true;
            }
            else {
                MyLog.i(TAG, "onEditorAction actionId:"+actionId);
            }
        }
        return false;
    }

    /**
     * Every click counts as user activity, even while entry is disabled; during a lockout the
     * entry is disabled, so digits, delete and OK do nothing.
     */
    public void onClick(View v) {
        if(mCallback != null) {
            mCallback.userActivity(0);
        }

        if(mPasswordEntry.isEnabled()) {
            if(v == mOkButton){
                verifyPasswordAndUnlock();
            }
            else if(v == mDeleteButton) {
                // Removes the last character and puts the cursor at the new end; for "1234" the
                // text becomes "123" with the cursor at 3.
                CharSequence str = mPasswordEntry.getText();
                if(str.length() > 0){
                    mPasswordEntry.setText(str.subSequence(0, str.length()-1));
                    mPasswordEntry.setSelection(str.length() -1);
                }
            }
            else {
                for(int i = 0; i < mNumberButtons.length; i++) {
                    if(v == mNumberButtons[i]){
                        // The button's index is its digit, so a tap on mNumberButtons[7] appends
                        // "7".
                        mPasswordEntry.append(Integer.toString(i));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        MyLog.i(TAG, "requestFocus: "+mEditFocused);
        if(mEditFocused) {
            mEditFocused = false;
            requestShowIME();
        }
        String accString = getPasswordDescriptionForAcc();
        if(!TextUtils.isEmpty(accString)) {
            announceForAccessibility(accString);
        }
        return mPasswordEntry.requestFocus(direction, previouslyFocusedRect);
    }

    public void afterTextChanged(Editable s) {
        if(mPasswordEntry != null) {
            Editable editable = mPasswordEntry.getText();
            // Typing clears the old error hint; empty text, including the reset below, leaves the
            // hint alone.
            if(!TextUtils.isEmpty(editable)) {
                mErrorMessage = "";
                updateHint();
                // During a lockout any text that still arrives is wiped; the reset calls back here
                // with empty text, so it does not repeat.
                if(!mPasswordEntry.isEnabled()) {
                    mPasswordEntry.setText("");
                }
            }
        }
        if(mCallback != null) {
            mCallback.userActivity(0);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows the current error message, or an empty hint when there is none, unless a subclass
     * takes over through hookUpdateHint.
     */
    protected void updateHint() {
        if(hookUpdateHint()) {
            return;
        }
        String hint = "";
        if (!TextUtils.isEmpty(mErrorMessage))
            hint = mErrorMessage;
        if(mHint != null)
            mHint.setText(hint);
    }

    /**
     * Subclasses return true to handle the hint themselves and skip the default text.
     */
    protected boolean hookUpdateHint() {
        return false;
    }

    // Listener of IME state change
    public void registerIME() {
        // Registers at most once; the receiver sets mIsSipExist from the SIP_HEIGHT extra of
        // IME_CURRENT_STATE broadcasts.
        if(mIMEStateRecv == null) {
            mIMEStateRecv = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent != null) {
                        int sip_height = intent.getIntExtra("SIP_HEIGHT", 0);
                        // A missing extra reads as height 0, so it counts as the keyboard being
                        // hidden.
                        if(sip_height == 0) {
                            mIsSipExist = false;
                        } else {
                            mIsSipExist = true;
                        }
                    } else {
                        MyLog.d(TAG, "mIMEStateRecv -- intent == null");
                    }

                    MyLog.i(TAG, "sip mIsSipExist:" + mIsSipExist);
                }
            };
            IntentFilter IMEfilter = new IntentFilter("IME_CURRENT_STATE");
            mSysContext.registerReceiver(mIMEStateRecv, IMEfilter);
        }
    }

    public void unregisterIME() {
        if(mIMEStateRecv != null) {
            // Clearing the field after unregistering lets registerIME register again later.
            mSysContext.unregisterReceiver(mIMEStateRecv);
            mIMEStateRecv = null;
        }
    }

    /**
     * Needs both the lock utility and the callback; without either it logs and returns with the
     * entry left as it is.
     */
    public void verifyPasswordAndUnlock() {
        if(mLockPatternUtils == null) {
            MyLog.w(TAG, "verifyPasswordAndUnlock Failed.");
            return;
        }

        if (mCallback == null) {
            MyLog.w(TAG, "verifyPasswordAndUnlock mCallback null.");
            return;
        }

        String entry = "";
        if(mPasswordEntry != null) {
            Editable editable = mPasswordEntry.getText();
            if(editable != null) {
                entry = editable.toString();
            }
        }

        // The entry is accepted if either the main password or the backup recovery password
        // matches.
        if(!mLockPatternUtils.checkPassword(entry) && !checkBackupPassword(entry)) {
            // Only wrong entries of four or more characters count as failed attempts; one to three
            // characters just show the too-short hint, and an empty entry shows nothing.
            if(entry.length() > 3) {
                mCallback.reportFailedUnlockAttempt();
                mTotalFailedPatternAttempts++;
                mFailedPatternAttemptsSinceLastTimeout++;
                MyLog.i(TAG,"verifyPasswordAndUnlock: "+mFailedPatternAttemptsSinceLastTimeout);
                mErrorMessage = getWrongTitleString();
                updateHint();
                // A lockout starts when the monitor's failed count reaches an exact multiple of
                // the limit; setLockoutAttemptDeadline returns the deadline used for the
                // countdown.
                if(mUpdateMonitor.getFailedUnlockAttempts() % LockUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT == 0) {
                    long deadline = mLockPatternUtils.setLockoutAttemptDeadline();
                    handleAttemptLockout(deadline);
                }
            } else  if(entry.length() <= 3 && entry.length() > 0) {
                // The too-short hint is formatted with 4, the length an entry needs before it is
                // counted as an attempt.
                mErrorMessage = getInvalidHintString();
                updateHint();
            }
        } else {
            // mVerifyOK is set before dismissing so keyboard requests stop and a delayed
            // REQUEST_UNLOCK is allowed to finish.
            mVerifyOK = true;
            if(mIsPassword) {
                hideIMEAndKeyguardDone();
            }
            else {
                mCallback.dismiss(true);
            }
            updateTitle("");
            mCallback.reportSuccessfulUnlockAttempt();
        }
        // After a failure in password mode the keyboard is requested again so the user can retype.
        if(mIsPassword && !mVerifyOK) {
            requestShowIME();
        }
        // The entry is cleared after every check, whether it passed or failed.
        mPasswordEntry.setText("");
    }

    /**
     * Passes the entry to the backup password control on the shared state; false when no shared
     * state is available.
     */
    private boolean checkBackupPassword(String entry) {
        boolean checkbackupPW = false;
        if(mLSState != null) {
            checkbackupPW = mLSState.mPWRecoveryCtrl.checkBackupPassword(entry);
        }
        return checkbackupPW;
    }

    private void hideIMEAndKeyguardDone() {
        MyLog.i(TAG, "hideIMEAndKeyguardDone: sipexit:" + mIsSipExist);
        // When the soft keyboard is up, it is hidden first and the dismiss is sent to the handler
        // 200 ms later; otherwise the dismiss happens at once.
        if(mIsPassword && mIsSipExist && mInputMethodManager != null && mPasswordEntry != null) { // hide SIP first
            mInputMethodManager.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(), 0);
            MyUtil.sendMessage(mHandler,  REQUEST_UNLOCK, 200);
        } else if(mCallback != null){
            mCallback.dismiss(true);
        }
    }

    /**
     * Clears the error hint, disables input and starts a once-per-second countdown shown in the
     * title; subclasses can skip it through isNeedHandleAttemptLockout.
     */
    protected void handleAttemptLockout(long elapsedRealtimeDeadline) {
        if(!isNeedHandleAttemptLockout()) return;
        mErrorMessage = "";
        updateHint();

        final long elapsedRealtime = SystemClock.elapsedRealtime();
        onAttemptLockoutStart();

        // The deadline uses the elapsedRealtime clock, so the duration is the time left. If the
        // deadline has already passed, CountDownTimer calls onFinish at once and the entry is
        // re-enabled. A countdown still running from an earlier call is replaced, not doubled.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        mCountdownTimer = new CountDownTimer(elapsedRealtimeDeadline - elapsedRealtime, 1000) {
                @Override
                    public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 29,999 ms left shows as 29 seconds.
                    final int secondsRemaining = (int) (millisUntilFinished / 1000);
                    if(mContext == null || mTitle == null) {
                        return;
                    }
                    String instructions = mContext.getString(R.string.lockscreen_too_many_failed_attempts_countdown
                            , secondsRemaining);
                    updateTitle(instructions);
                }

                @Override
                    public void onFinish() {
                    // Re-enables input and restores the normal title, then resets the failure
                    // count for the next round.
                    onAttemptLockoutEnd();
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
    }

    /**
     * Subclasses return false to skip the lockout countdown entirely.
     */
    protected boolean isNeedHandleAttemptLockout() {
        return true;
    }

    /**
     * Disables both the text entry and the number pad; afterTextChanged also wipes anything typed
     * while disabled.
     */
    protected void onAttemptLockoutStart() {
        if(mPasswordEntry != null) {
            mPasswordEntry.setEnabled(false);
        }
        if(mPinkeyboard != null) {
            mPinkeyboard.setEnabled(false);
        }
    }

    /**
     * Restores input, focus, the keyboard in password mode, and the standard title.
     */
    protected void onAttemptLockoutEnd() {
        if(mPasswordEntry != null) {
            mPasswordEntry.setEnabled(true);
            mPasswordEntry.requestFocus();
            if(mIsPassword) {
                requestShowIME();
            }
        }
        if(mTitle != null) {
            updateTitle(getTitleStringId());
        }
        if(mPinkeyboard != null) {
            mPinkeyboard.setEnabled(true);
        }
    }

    public void setFaceLockViewTag(Object tag) {
        // The tag must be a String or null, or the cast throws; only "handleCancel" triggers a
        // delayed keyboard request.
        String facelockviewtag = (String)tag;
        MyLog.i(TAG, "setTag " + tag);
        if("handleCancel".equals(facelockviewtag)) {
            requestShowIME(200);
        }
    }

    /**
     * Animation listener that does nothing.
     */
    public class UpContainAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Shows the IME when the window becomes visible and hides it otherwise.
     */
    public void onWindowVisibilityChanged(int  visibility) {
        MyLog.i(TAG, "onWindowVisibilityChanged:"+ visibility);
        if(visibility == View.VISIBLE) {
            // Visible windows request the keyboard after 200 ms; any other visibility drops focus
            // and hides it.
            mPasswordEntry.requestFocus();
            requestShowIME(200);
        }
        else if (mPasswordEntry != null) {
            mPasswordEntry.clearFocus();
            if(mInputMethodManager != null)
                mInputMethodManager.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(), 0);
        }

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        MyLog.i(TAG,"onVisibilityChanged:" + visibility);
        if (visibility == View.VISIBLE) {
            // Any pending REQUEST_SHOW_IME is removed before a new one is sent, so a burst of
            // visibility changes leads to one keyboard check.
            MyUtil.removeMessage(mHandler, REQUEST_SHOW_IME);
            MyUtil.sendMessage(mHandler, REQUEST_SHOW_IME);
        }
    }


    /**
     * Reports user activity on key presses and returns false so the key is still handled normally.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mCallback != null) {
            mCallback.userActivity(0);
        }
        return false;
    }

    /**
     * Decides mIsPassword at construction; subclasses return true for password mode.
     */
    public boolean needsInput() {
        return false;
    }

    public void reset() {
    }

    public void showUsabilityHint() {
    }

    /**
     * Picks the password or PIN prompt to match the input mode.
     */
    public int getTitleStringId() {
        return mIsPassword ? R.string.keyguard_password_enter_password_code  : R.string.keyguard_password_enter_PIN_code;
    }

    public String getWrongTitleString() {
        String wrongTitleString = "";
        if(mContext != null) {
            if(mIsPassword) {
                wrongTitleString = mContext.getString(R.string.htc_lockscreen_password_invalid_input);
            }
            else {
                wrongTitleString = mContext.getString(R.string.lockscreen_PIN_invalid_input);
            }
        }
        return wrongTitleString;
    }

    public String getInvalidHintString() {
        if(mContext == null) {
            return "";
        }
        return mContext.getString(mIsPassword ? R.string.htc_lockscreen_lockpassword_password_too_short : R.string.htc_lockscreen_lockpassword_pin_too_short, 4);
    }

    /**
     * A title id of 0 or below gives an empty title.
     */
    public void updateTitle(int titleId) {
        String newText = "";
        if(titleId > 0) {
            newText = (String)getResources().getText(titleId);
        }
        updateTitle(newText);
    }

    public void updateTitle(String newText) {
        if(mTitle != null) {
            mTitle.setText(newText);
        }
    }

    /**
     * Subclasses return text to announce for accessibility on resume and focus; null here means
     * nothing is announced.
     */
    public String getPasswordDescriptionForAcc() {
        return null;
    }

    /**
     * Plain text key listener without auto-capitalisation or auto-text, so keystrokes reach the
     * entry unchanged.
     */
    private class MyKeyListener extends TextKeyListener{
        public MyKeyListener() {
            super(Capitalize.NONE, false);
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
    }

    /**
     * Empty callback, registered in the constructor and removed in cleanUp.
     */
    private class LSKeyguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {
        @Override
        public void onPhoneStateChanged(int callState) {
        }
    }

    @Override
    public void setLockPatternUtils(LockUtils utils) {
        mLockPatternUtils  = utils;
    }

    @Override
    public void setKeyguardCallback(
            KeyguardSecurityCallback callback
    ) {
        // Must be set before verifyPasswordAndUnlock can unlock, dismiss or report attempts;
        // clicks and typing only report activity when it is set.
        mCallback = callback;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }
}
