/*
 * Keyguard security view that unlocks with a drawn pattern. The pattern widget is created through
 * LockPatternViewReflection at runtime and added to a container. Its listener checks each finished
 * pattern with LockUtils and reports success or failure to the KeyguardSecurityCallback. Wrong
 * patterns are shown and then cleared after a delay, and every FAILED_ATTEMPTS_BEFORE_TIMEOUT-th
 * counted failure starts a countdown that disables the widget. A single status line is built by
 * updateStatusLines from the shared fields mInstructions, battery state and mNextAlarm. Setup runs
 * once after inflation; onResume and reset then reapply any lockout and choose the footer, and
 * battery updates arrive through a callback registered with LSState and removed on detach.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.ctrl.UIEventCtrl;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityView;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.UnLockAnimation;
import com.htc.lockscreenlite.wrapper.LockPatternViewReflection;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements BatteryCallback so that LSState can push charge changes into onRefreshBatteryInfo
 * while the view is attached.
 */
public class HtcPatternUnlockView extends LinearLayout implements KeyguardSecurityView, UIEventCtrl.BatteryCallback {

    private static final String TAG = "HtcPatternUnlock";
	
    // knobs
    private static final int PATTERN_CLEAR_TIMEOUT_MS = 2000;						// how long to wait before clearing a wrong pattern
	private static final int UNLOCK_PATTERN_WAKE_INTERVAL_FIRST_DOTS_MS = 2000;		// user activity timeout while only the first dots are hit
	private static final int UNLOCK_PATTERN_WAKE_INTERVAL_MS = 7000;				// user activity timeout once the pattern has more than MIN_PATTERN_BEFORE_POKE_WAKELOCK cells
	private static final int MIN_PATTERN_BEFORE_POKE_WAKELOCK = 2;					// number of cells before the longer user activity timeout is used
    
    private KeyguardSecurityCallback mCallback;
    private TextView mStatus1;
    private TextView mStatus2;
    private TextView mStatusSep;
    private TextView mStatus3;
    private LinearLayout mLockPatternViewContainer; 
    private ViewGroup mFooterNormal;
    private ViewGroup mFooterForgotPattern;
    private Context mSysContext;

    //UI Event Control
    private UIEventCtrl mUIEventCtrl = null;
    private boolean mShowingBatteryInfo = false;
    private boolean mPluggedIn = false;
    private int mBatteryLevel = 100;
    private String mNextAlarm = null;
    private PowerManager mPowerManager;
    private LockUtils mLockPatternUtils;
    private KeyguardUpdateMonitor mUpdateMonitor;
    private Button mEmergencyAlone;
    private Button mEmergencyTogether;
    private Button mForgotPatternButton;
    private LSState mLSState = LSState.getInstance();
    private String mInstructions = null;
    private CountDownTimer mCountdownTimer = null;
    /**
     * Starts negative so the throttle test in dispatchTouchEvent passes on the first touch: any
     * elapsedRealtime minus -7000 exceeds 6900.
     */
    private long mLastPokeTime = -UNLOCK_PATTERN_WAKE_INTERVAL_MS;
    
    //LockPatternView Relative
    private Object mLockPatternViewReflection;
    
    /**
     * Posted with a delay after a wrong pattern and removed again in onPatternStart, so a new
     * attempt begun within the delay is not wiped.
     */
    private Runnable mCancelPatternRunnable = new Runnable() {
        public void run() {
            LockPatternViewReflection.clearPattern(mLockPatternViewReflection);
        }
    };

    private UnLockAnimation mUnlockanimation;	
    private Context mContext;
 
    public HtcPatternUnlockView(Context context) {
        super(context);
        mUnlockanimation = new UnLockAnimation();
        mContext = context;
    }

    public HtcPatternUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUnlockanimation = new UnLockAnimation();
        mContext = context;
    }
    
    /**
     * Widget listener that drives both the user-activity timeouts and the unlock decision.
     */
    private LockPatternViewReflection.OnPatternListenerReflection mUnlockPatternListener = new LockPatternViewReflection.OnPatternListenerReflection() {
        public void onPatternStart() {
            LockPatternViewReflection.removeCallbacks(mLockPatternViewReflection, mCancelPatternRunnable);
        }

        public void onPatternCleared() {
        }

        // Three or more cells extend the timeout to 7000 ms; one or two cells give only 2000 ms,
        // so a stray touch does not keep the screen on long.
        public void onPatternCellAdded(Object pattern) {
            int pViewCellSize = LockPatternViewReflection.getPatternViewCellSize(mLockPatternViewReflection, pattern);
            if (pViewCellSize > MIN_PATTERN_BEFORE_POKE_WAKELOCK) {
            	mCallback.userActivity(UNLOCK_PATTERN_WAKE_INTERVAL_MS);
            } else {
            	mCallback.userActivity(UNLOCK_PATTERN_WAKE_INTERVAL_FIRST_DOTS_MS);
            }
        }

        // The cell count is read before the check because the wrong-pattern path needs it to
        // decide timeout extension and whether the attempt counts.
        public void onPatternDetected(Object pattern) {
        	boolean bCorrect = false;
        	boolean bRegFailedAtt = true;
        	int pViewCellSize = LockPatternViewReflection.getPatternViewCellSize(mLockPatternViewReflection, pattern);
        	
        	// Without LockUtils nothing is checked or reported, and the drawn pattern is left on
        	// screen unmarked.
        	if (mLockPatternUtils == null) {
                MyLog.w(TAG, "onPatternDetected: mLockPatternUtils is NULL.");
                return;
            } else {
                if (mLockPatternUtils.checkPattern(pattern)) {
                    bCorrect = true;
            	}
            }

            // Success shows the correct-mode pattern and refreshes the status line, then asks the
            // callback to dismiss and records the success.
            if (bCorrect) {
                LockPatternViewReflection.setDisplayMode(mLockPatternViewReflection, LockPatternViewReflection.DISPLAYMODE_CORRECT);
                updateStatusLines();
                mCallback.dismiss(true);
                mCallback.reportSuccessfulUnlockAttempt();
            } else {
            	if (pViewCellSize > MIN_PATTERN_BEFORE_POKE_WAKELOCK) {
                	mCallback.userActivity(UNLOCK_PATTERN_WAKE_INTERVAL_MS);
                }
            	LockPatternViewReflection.setDisplayMode(mLockPatternViewReflection, LockPatternViewReflection.DISPLAYMODE_WRONG);
                
                // Patterns shorter than LockUtils.MIN_PATTERN_REGISTER_FAIL are still marked wrong
                // but are not reported as failed attempts, so they never move toward a lockout.
                if (pViewCellSize < LockUtils.MIN_PATTERN_REGISTER_FAIL) {
                    bRegFailedAtt = false;
                }
                
                if (bRegFailedAtt) {
                    mCallback.reportFailedUnlockAttempt();
                }

                // The count is read after reporting the failure. For a threshold of N, the N-th,
                // 2N-th and later multiples each start a lockout. An uncounted short pattern never
                // triggers one, even when the current count is a multiple.
                int nFailedUnlock = mUpdateMonitor.getFailedUnlockAttempts();
                if (bRegFailedAtt && (nFailedUnlock % LockUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT == 0)) {
                    // The deadline is stored by LockUtils, which lets onResume and reset find it
                    // again and restart the countdown.
                    long deadline = mLockPatternUtils.setLockoutAttemptDeadline();
                    handleAttemptLockout(deadline);
                } else {
                	// Below the lockout point, the wrong-pattern text overrides the status line
                	// and the pattern clears itself after PATTERN_CLEAR_TIMEOUT_MS.
                	mInstructions = getContext().getString(R.string.lockscreen_pattern_wrong);
                    updateStatusLines();
                    LockPatternViewReflection.postDelayed(mLockPatternViewReflection, mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
                }
                
            }
        }
    };
    
    /**
     * Switches between the two footer bars. ForgotLockPattern also forces the forgot button
     * visible, and VerifyUnlocked hides both bars so no emergency or fallback button is offered.
     */
    private void updateFooter(FooterMode tMode) {
    	switch (tMode) {
	    	case Normal:
	    		MyLog.d(TAG, "updFooter: Normal");
	    		mFooterNormal.setVisibility(View.VISIBLE);
	    		mFooterForgotPattern.setVisibility(View.GONE);
	    		break;
	    	case ForgotLockPattern:
	    	    MyLog.d(TAG, "updFooter: ForgotLockPattern");
	    		mFooterNormal.setVisibility(View.GONE);
                mFooterForgotPattern.setVisibility(View.VISIBLE);
	    		
	    		mForgotPatternButton.setVisibility(View.VISIBLE);
	    		
	    		break;
	    	case VerifyUnlocked:
	    	    MyLog.d(TAG, "updFooter: VerifyUnlocked");
	    		mFooterNormal.setVisibility(View.GONE);
                mFooterForgotPattern.setVisibility(View.GONE);

	    		break;
	    		
	    	default:
	    		break;
    	}
    }
    
    /**
     * An instance set before inflation finishes is kept by onConstructor. Otherwise onConstructor
     * creates its own, and a later call replaces it.
     */
    public void setLockPatternUtils(LockUtils utils) {
        mLockPatternUtils = utils;
    }

    /**
     * One-time setup, called from onFinishInflate once the child views exist. It resolves the
     * system context from LSState first, because LockUtils, PowerManager and KeyguardUpdateMonitor
     * are all built from it.
     */
    public void onConstructor() {
    	
	    if (mContext != null) {
	        Configuration config = mContext.getResources().getConfiguration();
	        // Saved for playEnterAnimation, which skips the animation when the view was created in
	        // landscape.
	        mCreationOrientation = config.orientation;
	        MyLog.i(TAG, "onConstructor - mCreationOrientation: " + mCreationOrientation);
	    } else {
	        MyLog.w(TAG, "onConstructor - context is NULL.");
	    }
	    
	    if (mLSState != null) {
	        mSysContext = mLSState.getSystemUIContext();
	    }

        mLockPatternUtils = mLockPatternUtils == null ? new LockUtils(mSysContext) : mLockPatternUtils;
        mPowerManager = (PowerManager)mSysContext.getSystemService(Context.POWER_SERVICE);
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);  
        setBackgroundColor(Color.TRANSPARENT);
        
        mStatus1 = (TextView) findViewById(R.id.status1);
        mStatusSep = (TextView) findViewById(R.id.statusSep);
        mStatus2 = (TextView) findViewById(R.id.status2);
        mStatus3 = (TextView) findViewById(R.id.status3);
        // mUIEventCtrl is still null here because it is fetched at the end of this method. The
        // battery fields therefore keep their initial values until onRefreshBatteryInfo or a later
        // resetStatusInfo.
        resetStatusInfo();

	    mLockPatternViewContainer = (LinearLayout) this.findViewById(com.htc.lockscreenlite.R.id.lockPattern);

        // pre-setup the command bar
        mFooterNormal = (ViewGroup) findViewById(com.htc.lockscreenlite.R.id.command_bar1);
        mFooterForgotPattern = (ViewGroup) findViewById(com.htc.lockscreenlite.R.id.command_bar2);
        
        // Both footer bars use the same button id, so each lookup is scoped to its own bar to get
        // two distinct emergency buttons.
        mEmergencyAlone = (Button) mFooterNormal.findViewById(com.htc.lockscreenlite.R.id.cmd_bar_btn_1);
        if(mEmergencyAlone != null) {
            mEmergencyAlone.setFocusable(false);
        }

        mEmergencyTogether = (Button) mFooterForgotPattern.findViewById(com.htc.lockscreenlite.R.id.cmd_bar_btn_1);
        if(mEmergencyTogether != null) {
            mEmergencyTogether.setFocusable(false);
        }
        mForgotPatternButton = (Button) mFooterForgotPattern.findViewById(com.htc.lockscreenlite.R.id.cmd_bar_btn_2);
        if(mForgotPatternButton != null) {
            mForgotPatternButton.setText(com.htc.lockscreenlite.R.string.lockscreen_forgot_pattern_button_text);
            mForgotPatternButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (mCallback != null) {
                        // Falls back to the backup security method. The click does nothing if no
                        // callback has been set yet.
                        mCallback.showBackupSecurity();
                    }
                }
            });
        }
        // If the widget cannot be created, the container stays empty, no pattern listener is
        // attached, and the view shows only status and footer.
        mLockPatternViewReflection = LockPatternViewReflection.createLockPatternViewReflection(mContext);

        if (mLockPatternViewReflection != null) {
            View lockPatternView = LockPatternViewReflection.getView(mLockPatternViewReflection);
            mLockPatternViewContainer.addView(lockPatternView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);        
            // State saving is turned off so a drawn pattern is not restored when the view is
            // recreated.
            LockPatternViewReflection.setSaveEnabled(mLockPatternViewReflection, false);
            LockPatternViewReflection.setFocusable(mLockPatternViewReflection, false);
            LockPatternViewReflection.setOnPatternListener(mLockPatternViewReflection, mUnlockPatternListener);
            if(mLockPatternUtils != null) {
                // Stealth mode is the inverse of the visible-pattern setting: with visibility off,
                // the drawn path is not shown.
                LockPatternViewReflection.setInStealthMode(mLockPatternViewReflection, !mLockPatternUtils.isVisiblePatternEnabled());
                LockPatternViewReflection.setTactileFeedbackEnabled(mLockPatternViewReflection, mLockPatternUtils.isTactileFeedbackEnabled());
            }
        }

        updateFooter(FooterMode.Normal);
        setFocusableInTouchMode(true);

        if (mLSState != null) {
            mUIEventCtrl = mLSState.getUIEventCtrl(); 
            // Paired with cleanUp, which onDetachedFromWindow calls to unregister.
            mLSState.registerBatteryCallback(this);
        }
    }
    
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        // Setup has to wait for inflation because onConstructor looks up child views by id.
        onConstructor();
    }
    
    /**
     * Clearing mInstructions lets updateStatusLines fall through to the battery, alarm or default
     * text. The battery fields are only refreshed when the event controller is available.
     */
    private void resetStatusInfo() {
        mInstructions = null;
        if (mUIEventCtrl != null) {
            mShowingBatteryInfo = mUIEventCtrl.shouldShowBatteryInfo();
            mPluggedIn = mUIEventCtrl.isBatteryPlugged();
            mBatteryLevel = mUIEventCtrl.getBatteryLevel();
        }

        if (mLockPatternUtils != null) {
            mNextAlarm = getNextAlarm();
        }
        updateStatusLines();
    }
    
    /**
     * Reads next_alarm_time in epoch milliseconds. A positive value is formatted as the short
     * weekday, a space, then the time in the user's 12/24-hour format, for example "Mon 7:30 AM".
     * Otherwise the text comes from LockUtils. With no system context or resolver the result is an
     * empty string rather than null.
     */
    private String getNextAlarm() {
        String nextAlarm = "";
        if (mSysContext != null) {
            ContentResolver resolver = mSysContext.getContentResolver();
            if (resolver != null) {
                String timeString = null;
                final long alarm = Settings.System.getLong(resolver, "next_alarm_time", -1);
                if (alarm > 0) {
                    final Calendar c = Calendar.getInstance();
                    c.setTime(new Date(alarm));
                    timeString = (String)DateFormat.format("E ", c);
                    timeString = timeString + DateFormat.getTimeFormat(mSysContext).format(c.getTime());
                    nextAlarm = timeString;
                } else if (mLockPatternUtils != null) {
                    nextAlarm = mLockPatternUtils.getNextAlarm();
                }
            }
        }
        return nextAlarm;
    }
    
    /**
     * Fills status1 (and status2 only in the alarm-plus-battery case) by priority: explicit
     * instructions first, then battery alone when mNextAlarm is null, then alarm alone, then alarm
     * plus battery, else the default pattern instructions. An empty alarm string counts as
     * non-null here.
     */
    private void updateStatusLines() {
        if (mStatus3 != null) {
            // not use third row
            mStatus3.setVisibility(View.INVISIBLE);
        }
    
        if (this.mInstructions != null) {
            //mStatus1 and mStatus2 exist
            mStatus1.setText(this.mInstructions);
            // The instruction line always has its icon removed, whether or not the text is empty.
            if (TextUtils.isEmpty(this.mInstructions)) {
            	mStatus1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            } else {
            	mStatus1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            mStatus1.setVisibility(View.VISIBLE);
            mStatusSep.setVisibility(View.GONE);
            mStatus2.setVisibility(View.GONE);
        } else if (this.mShowingBatteryInfo && (this.mNextAlarm == null)) {
            if (this.mPluggedIn) {
                // A plugged-in level of 100 or more shows the charged text; below that the
                // plugged-in text includes the percentage.
                if (this.mBatteryLevel >= 100) {
                    mStatus1.setText(getContext().getString(R.string.lockscreen_charged));
                } else {
                    mStatus1.setText(getContext().getString(R.string.lockscreen_plugged_in, new Object[] {Integer.valueOf(this.mBatteryLevel)}));
                }
            } else {
                mStatus1.setText(getContext().getString(R.string.lockscreen_low_battery));
            }
        
            mStatus1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_battery_charge_dark, 0, 0, 0);
            mStatus1.setVisibility(View.VISIBLE);
            mStatusSep.setVisibility(View.GONE);
            mStatus2.setVisibility(View.GONE);
        } else if ((this.mNextAlarm != null) && !this.mShowingBatteryInfo) {
            mStatus1.setText(this.mNextAlarm);
            mStatus1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_alarm_dark, 0, 0, 0);
            mStatus1.setVisibility(View.VISIBLE);
            mStatusSep.setVisibility(View.GONE);
            mStatus2.setVisibility(View.GONE);
        } else if ((this.mNextAlarm != null) && this.mShowingBatteryInfo) {
            mStatus1.setText(this.mNextAlarm);
            mStatusSep.setText("|");
            // The percentage is capped, so a reported level of 105 shows as 100.
            mStatus2.setText(getContext().getString(R.string.lockscreen_battery_short, Integer.valueOf(Math.min(100, this.mBatteryLevel))));
            mStatus1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_alarm_dark, 0, 0, 0);
            if (mPluggedIn) {
                mStatus2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_battery_charge_dark, 0, 0, 0);
            } else {
                mStatus2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            mStatus1.setVisibility(View.VISIBLE);
            mStatusSep.setVisibility(View.VISIBLE);
            mStatus2.setVisibility(View.VISIBLE);
        } else {
            mStatus1.setText(com.htc.lockscreenlite.R.string.lockscreen_pattern_instructions);
            mStatus1.setVisibility(View.VISIBLE);
            mStatusSep.setVisibility(View.GONE);
            mStatus2.setVisibility(View.GONE);
            mStatus1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mStatus2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Records the time of a handled touch at most about once per 7000 ms interval. For example,
     * with the last poke at 10000, a touch at 16950 (gap 6950 > 6900) updates it, but a touch at
     * 16800 does not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        if (result && (SystemClock.elapsedRealtime() - mLastPokeTime > UNLOCK_PATTERN_WAKE_INTERVAL_MS - 100)) {
            mLastPokeTime = SystemClock.elapsedRealtime();
        }
        return result;
    }
    
    /**
     * Called by LSState on battery changes. It only redraws the status line, so shown instructions
     * still take priority.
     */
    @Override
    public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel) {
        mShowingBatteryInfo = showBatteryInfo;
        mPluggedIn = pluggedIn;
        mBatteryLevel = batteryLevel;
        updateStatusLines();
    }
    
    /**
     * Pattern entry needs no text input.
     */
    public boolean needsInput() {
        return false;
    }

    /**
     * Only the on-screen countdown is stopped. The deadline stays in LockUtils, so onResume
     * restarts the countdown from the remaining time.
     */
    public void onPause() {
        MyLog.i(TAG, "onPause");

        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    /**
     * The widget is re-enabled and cleared first. handleAttemptLockout then disables it again if a
     * lockout deadline is still pending, so the order matters.
     */
    public void onResume() {
        if (mLockPatternViewReflection != null) {
            LockPatternViewReflection.enableInput(mLockPatternViewReflection);
            LockPatternViewReflection.setEnabled(mLockPatternViewReflection, true);
            LockPatternViewReflection.clearPattern(mLockPatternViewReflection);
        }

        long deadline = 0;
        if (this.mLockPatternUtils != null) {
            deadline = this.mLockPatternUtils.getLockoutAttemptDeadline();
        }
        if (deadline != 0) {
            handleAttemptLockout(deadline);
        } else {
            resetStatusInfo();
        }
        checkFooter();
    }
    
    /**
     * Verify-only mode always wins. Otherwise the forgot-pattern footer appears only when fallback
     * is enabled and failures have reached FAILED_ATTEMPTS_BEFORE_TIMEOUT.
     */
    private void checkFooter() {
        boolean bEnableFallback = getEnableFallback();
        MyLog.d(TAG, "checkFooter - enableFallback: " + bEnableFallback);
        
        if (mCallback != null && mCallback.isVerifyUnlockOnly()) {
            updateFooter(FooterMode.VerifyUnlocked);
        } else {
            if ( bEnableFallback ) {
                if (mUpdateMonitor.getFailedUnlockAttempts() < LockUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT) {
                    updateFooter(FooterMode.Normal);
                } else {
                    updateFooter(FooterMode.ForgotLockPattern);
                }
        
            } else {
                updateFooter(FooterMode.Normal);
            }
        }
    }
    
    public void cleanUp() {
        if (mLSState != null) {
            mLSState.unregisterBatteryCallback(this);
        }
    }
    
    /**
     * Each time the window gains focus, the whole resume path runs, so any partly drawn pattern is
     * cleared.
     */
    public void onWindowFocusChanged(boolean bFocus) {
        super.onWindowFocusChanged(bFocus);
        if (bFocus) {
            MyLog.i(TAG, "onWindowFocusChanged bFocus:" + bFocus);
            onResume();
        }
    }
    
    /**
     * Clears and disables the widget and runs a one-second countdown until the elapsedRealtime
     * deadline. A deadline 30000 ms ahead first shows 30, then 29 and so on, using integer
     * division of the remaining milliseconds. A deadline already passed gives a non-positive
     * duration, and CountDownTimer then calls onFinish right away.
     */
    private void handleAttemptLockout(final long elapsedRealtimeDeadline) {
        LockPatternViewReflection.clearPattern(mLockPatternViewReflection);
        LockPatternViewReflection.setEnabled(mLockPatternViewReflection, false);
        MyLog.i(TAG, "handleAttemptLockout getEnableFallback():" + getEnableFallback());
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        if (getEnableFallback()) {
            updateFooter(FooterMode.ForgotLockPattern); 
        }
        // A countdown still running from an earlier call is replaced, not doubled.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        mCountdownTimer = new CountDownTimer(elapsedRealtimeDeadline - elapsedRealtime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final int secondsRemaining = (int) (millisUntilFinished / 1000);
                mInstructions = getContext().getString(com.htc.lockscreenlite.R.string.lockscreen_too_many_failed_attempts_countdown, secondsRemaining);
                
                updateStatusLines();
                
            }

            @Override
            public void onFinish() {
                LockPatternViewReflection.setEnabled(mLockPatternViewReflection, true);
                mInstructions = getContext().getString(com.htc.lockscreenlite.R.string.lockscreen_pattern_instructions);
                updateStatusLines();

                if (getEnableFallback()) {
                    updateFooter(FooterMode.ForgotLockPattern);
                } else {
                    updateFooter(FooterMode.Normal);
                }
            }
        }.start();
    }

    /**
     * GONE is mapped to INVISIBLE, so the view keeps its layout space.
     */
    @Override
    public void setVisibility(int visibility) {
        // never allow GONE
        super.setVisibility((visibility == View.GONE) ?  View.INVISIBLE : visibility);
    }
    
    /**
     * Set in onConstructor from the context configuration at creation time, not updated on
     * rotation.
     */
    private int mCreationOrientation;
	
	/**
	 * Runs only while the keyguard is showing and the view was not created in landscape. The slide
	 * distance is the security-view height dimension, or 0 when no resources are available.
	 */
	public void playEnterAnimation() 
	{
        boolean bIsKeyguardShowing = mLSState.isKeyguardShowing();
		boolean bNotLandScape = (mCreationOrientation != Configuration.ORIENTATION_LANDSCAPE) ;
		if(bIsKeyguardShowing && bNotLandScape){
			Resources res = null;
			int upperviewhHeight = 0;
			if(mContext != null){
				res = mContext.getResources();
			}
			if(res != null){
				upperviewhHeight = this.getResources().getDimensionPixelSize(R.dimen.screenlock_security_view_height);
			}
			MyLog.i(TAG, "playEnterAnimation : upperviewHeight:"+upperviewhHeight);
			mUnlockanimation.playUnlockAnimation(this, upperviewhHeight, 0, 330, 3.8f);
		}
	}
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }
    
    /**
     * The reason is only logged; every resume takes the same path.
     */
    @Override
    public void onResume(int reason) {
    	MyLog.i(TAG, "onResume: "+reason);
    	onResume();
    }

    /**
     * Like onResume, but it calls updateStatusLines instead of resetStatusInfo. The current
     * mInstructions text and the cached battery and alarm values are kept rather than refreshed.
     */
    @Override
    public void reset() {
        LockPatternViewReflection.enableInput(mLockPatternViewReflection);
        LockPatternViewReflection.setEnabled(mLockPatternViewReflection, true);
        LockPatternViewReflection.clearPattern(mLockPatternViewReflection);

        long deadline = 0;
        if (mLockPatternUtils != null) {
            deadline = mLockPatternUtils.getLockoutAttemptDeadline();
        }
        if (deadline != 0) {
            handleAttemptLockout(deadline);
        } else {
            updateStatusLines();
        }
        checkFooter();
    }

    @Override
    public void showUsabilityHint() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanUp();
    }
    
    /**
     * Without LSState, fallback counts as disabled, which keeps the normal footer.
     */
    private boolean getEnableFallback() {
        return (mLSState != null) ? mLSState.getEnableFallback() : false;
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        mCallback = callback;
    }

    /**
     * The accessibility announcement is made on every focus request, before focus is passed to the
     * superclass, and is skipped if the string is empty.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // announce the pattern unlock screen for accessibility
        String accString = (String) getContext().getText(R.string.keyguard_accessibility_pattern_unlock);
        if (!TextUtils.isEmpty(accString)) {
            announceForAccessibility(accString);
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }
    
    /**
     * Footer states chosen by checkFooter and the lockout countdown and applied by updateFooter.
     */
    enum FooterMode {
        Normal,
        ForgotLockPattern,
        VerifyUnlocked
    }
}
