/*
 * Shows a two-slot SIM status screen inside the keyguard, where the user can open the PIN/PUK or
 * network unlock screen for a locked slot or skip the unlock with a continue button. After
 * inflation, onConstruct binds the slot rows and the button and loads the slot titles from system
 * settings. On resume, or when the update monitor reports an ICC change, updateIccState copies
 * both slots' states into the boolean flags, and a handler message then redraws summaries, lock
 * icons and the button from those flags. When no slot is locked, the screen dismisses the keyguard
 * itself. Skipping a locked slot records it in a settings bitmask, broadcasts a dismiss intent and
 * starts a service with a negative verify result before dismissing.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;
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
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;

/**
 * Acts as its own click listener for both slot rows and the continue button, and onClick routes
 * each of them.
 */
public class DualIccUnlockScreen extends LinearLayout implements KeyguardSecurityView, View.OnClickListener {

    private static final String TAG = "DualIccUnlockScreen";

    private KeyguardSecurityCallback mCallback;
    private LockUtils mLockPatternUtils;
    private LSKeyguardUpdateMonitorCallback mHtcKeyguardUpdateMonitorCallback;
    /**
     * Read by the field initializer before either constructor body runs; when it is null, the
     * constructors leave mSysContext null.
     */
    private LSState mLsState = LSState.getInstance();

    private View mSlot1ItemLayout;
    private View mSlot2ItemLayout;
    private TextView mSlot1Title;
    private TextView mSlot1Summary;
    private TextView mSlot2Title;
    private TextView mSlot2Summary;
    private ImageView mLock1Img;
    private ImageView mLock2Img;
    private RelativeLayout mSlot1Frame;
    private RelativeLayout mSlot2Frame;
    private Context mContext;
    private HtcFooter mButtonBar;
    private HtcIconButton mContinueButton;
    /**
     * Used for the update monitor, LockUtils, the slot-title settings and the power manager, while
     * mContext (the view's own context) is used for the lock-state setting, the broadcast and the
     * service start.
     */
    private Context mSysContext;
    private PowerManager mPowerManager;
    private KeyguardUpdateMonitor mUpdateMonitor;

    /**
     * Per-slot snapshot that only updateIccState writes and that the text, button, bypass and
     * click logic read; every flag is false until the first onResume or ICC change.
     */
    boolean mSim1Ready = false;
    boolean mSim1Locked = false;
    boolean mSim1NetWorkLocked = false;
    boolean mSim1PINLocked = false;
    boolean mSim1PUKLocked = false;

    boolean mSim2Ready = false;
    boolean mSim2Locked = false;
    boolean mSim2NetWorkLocked = false;
    boolean mSim2PINLocked = false;
    boolean mSim2PUKLocked = false;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this view; state changes are posted here so the view updates happen on that
     * thread.
     */
    private Handler mIccStateChangedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ICC_STATE_CHANGED:
                    Log.d(TAG, "ICC_STATE_CHANGED");
                    updateIccStateText();
                    // Runs after the summary text is set and may dismiss the keyguard when neither
                    // slot is locked.
                    updateButton();
                    break;
            }
        }
    };

    /**
     * Both constructors do the same setup; views are bound later, in onFinishInflate.
     */
    public DualIccUnlockScreen(Context context) {
        super(context);
        mContext = context;
        if (mLsState != null) {
            mSysContext = LSState.getInstance().getSystemUIContext();
        }
    }

    public DualIccUnlockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mLsState != null) {
            mSysContext = LSState.getInstance().getSystemUIContext();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the findViewById calls in onConstruct
        // must wait until now.
        onConstruct();
    }

    public void onConstruct() {
        // The callback object created here is registered only in onAttachedToWindow, so this has
        // to run before attachment; otherwise mUpdateMonitor is still null and registration is
        // skipped.
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
        mHtcKeyguardUpdateMonitorCallback = new LSKeyguardUpdateMonitorCallback();
        // A LockUtils passed to setLockPatternUtils before inflation is kept.
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockUtils(mSysContext);
        }

        mSlot1ItemLayout = findViewById(R.id.dual_icc_unlock_slot1);
        mSlot2ItemLayout = findViewById(R.id.dual_icc_unlock_slot2);
        mSlot1Title = (TextView)findViewById(R.id.title_slot1);
        mSlot1Summary = (TextView)findViewById(R.id.summary_slot1);
        mSlot2Title = (TextView)findViewById(R.id.title_slot2);
        mSlot2Summary = (TextView)findViewById(R.id.summary_slot2);
        mLock1Img = (ImageView)findViewById(R.id.lockscreen_slot_1_lock);
        mLock2Img = (ImageView)findViewById(R.id.lockscreen_slot_2_lock);
        mSlot1Frame = (RelativeLayout)findViewById(R.id.slot_1_lock_frame);
        mSlot2Frame = (RelativeLayout)findViewById(R.id.slot_2_lock_frame);
        mContinueButton = (HtcIconButton)findViewById(R.id.cmd_bar_btn_2);
        mContinueButton.setText(R.string.str_continue);

        mButtonBar = (HtcFooter)findViewById(R.id.command_bar2);
        if (mButtonBar != null) {
            mButtonBar.setVisibility(View.VISIBLE);
        }

        // A user-defined slot name wins; a null or empty value falls back to the default network
        // label for that slot.
        String sSlot1UserText = Settings.System.getString(mSysContext.getContentResolver(), "slot_1_user_text");
        String sSlot2UserText = Settings.System.getString(mSysContext.getContentResolver(), "slot_2_user_text");
        MyLog.d(TAG, "sSlot1UserText: " + sSlot1UserText + ", sSlot2UserText: " + sSlot2UserText);
        if (TextUtils.isEmpty(sSlot1UserText)) {
            mSlot1Title.setText(R.string.preferred_network_1);
        } else {
            mSlot1Title.setText(sSlot1UserText);
        }
        if (TextUtils.isEmpty(sSlot2UserText)) {
            mSlot2Title.setText(R.string.preferred_network_2);
        } else {
            mSlot2Title.setText(sSlot2UserText);
        }

        // Setting the listeners also makes the rows clickable; updateButton later turns
        // clickability off for slots that are not locked.
        mSlot1ItemLayout.setOnClickListener(this);
        mSlot2ItemLayout.setOnClickListener(this);
        mContinueButton.setOnClickListener(this);

        mContinueButton.setVisibility(View.VISIBLE);
        mContinueButton.setEnabled(true);
        setFocusableInTouchMode(true);
        MyLog.d(TAG, "DualIccUnlockScreen done");
        mPowerManager = (PowerManager) mSysContext.getSystemService(Context.POWER_SERVICE);
    }

    private void updateIccState(){
        SlotTypes slotPhoneTypes = new SlotTypes();
        int slot1PhoneType = slotPhoneTypes.getSlot1Type();
        int slot2PhoneType = slotPhoneTypes.getSlot2Type();
        // Both states come from the update monitor, keyed by the slot ids in SlotTypes. Example:
        // slot 1 in PUK_REQUIRED makes mSim1PUKLocked true and mSim1PINLocked and mSim1Ready
        // false, while mSim1Locked follows the state's own isPinLocked.
        IccCardConstants.State sim1State = mUpdateMonitor.getSimState(slot1PhoneType);
        IccCardConstants.State sim2State = mUpdateMonitor.getSimState(slot2PhoneType);

        mSim1Ready = (sim1State == IccCardConstants.State.READY);
        mSim1Locked = sim1State.isPinLocked();
        mSim1PINLocked = (sim1State == IccCardConstants.State.PIN_REQUIRED);
        mSim1PUKLocked = (sim1State == IccCardConstants.State.PUK_REQUIRED);
        mSim1NetWorkLocked = (null == sim1State) ? false : IccCardConstants.isShowNetworkLockedUIonLockscreen(sim1State);

        mSim2Ready = (sim2State == IccCardConstants.State.READY);
        mSim2Locked = sim2State.isPinLocked();
        mSim2PINLocked = (sim2State == IccCardConstants.State.PIN_REQUIRED);
        mSim2PUKLocked = (sim2State == IccCardConstants.State.PUK_REQUIRED);
        mSim2NetWorkLocked = (null == sim2State) ? false : IccCardConstants.isShowNetworkLockedUIonLockscreen(sim2State);

        MyLog.i(TAG, "mSim1Locked=" + mSim1Locked + " mSim2Locked=" + mSim2Locked);
        MyLog.i(TAG, "mSim1PUKLocked=" + mSim1PUKLocked + " mSim2PUKLocked=" + mSim2PUKLocked);
    }

    private void updateIccStateText() {
        if (mSlot1Summary != null) {
            // Per slot, the priority is a PIN/PUK lock first (PUK text only for PUK_REQUIRED, PIN
            // text otherwise), then a network lock, then READY, and otherwise unavailable; slot 2
            // below uses the same order.
            if (mSim1Locked) {
                if (mSim1PUKLocked) {
                    mSlot1Summary.setText(R.string.icc_puk_locked);
                } else {
                    mSlot1Summary.setText(R.string.icc_pin_locked);
                }
            } else if (mSim1NetWorkLocked) {
                mSlot1Summary.setText(R.string.keyguard_network_locked_message);
            } else if (mSim1Ready) {
                mSlot1Summary.setText(R.string.icc_available);
            } else {
                mSlot1Summary.setText(R.string.icc_unavailable);
            }
        }
        if (mSlot2Summary != null) {
            if (mSim2Locked) {
                if (mSim2PUKLocked) {
                    mSlot2Summary.setText(R.string.icc_puk_locked);
                } else {
                    mSlot2Summary.setText(R.string.icc_pin_locked);
                }
            } else if (mSim2NetWorkLocked) {
                mSlot2Summary.setText(R.string.keyguard_network_locked_message);
            } else if (mSim2Ready) {
                mSlot2Summary.setText(R.string.icc_available);
            } else {
                mSlot2Summary.setText(R.string.icc_unavailable);
            }
        }
    }

    private void updateButton() {
        // A row whose slot is neither PIN/PUK- nor network-locked stops taking taps, and this
        // class never sets it clickable again.
        if (!isSIMLocked(1)) {
            mSlot1ItemLayout.setClickable(false);
        }
        if (!isSIMLocked(2)) {
            mSlot2ItemLayout.setClickable(false);
        }

        // Locked here means PIN/PUK or network locked. Both locked shows two locked icons; one
        // locked with the other READY shows locked plus unlocked; one locked with the other not
        // READY hides the other frame. Example: slot 1 PIN_REQUIRED with slot 2 not READY reaches
        // the fourth branch, and slot 2's frame becomes INVISIBLE.
        if (isSIMLocked(1) && isSIMLocked(2)) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot1Frame.setVisibility(View.VISIBLE);
            mSlot2Frame.setVisibility(View.VISIBLE);
        } else if (isSIMLocked(1) && mSim2Ready) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_unlocked_dark_l);
            mSlot1Frame.setVisibility(View.VISIBLE);
            mSlot2Frame.setVisibility(View.VISIBLE);
        } else if (isSIMLocked(2) && mSim1Ready) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_unlocked_dark_l);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot1Frame.setVisibility(View.VISIBLE);
            mSlot2Frame.setVisibility(View.VISIBLE);
        } else if (isSIMLocked(1) && (!mSim2Ready)) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot1Frame.setVisibility(View.VISIBLE);
            mSlot2Frame.setVisibility(View.INVISIBLE);
        } else if (isSIMLocked(2) && (!mSim1Ready)) {
            mSlot1Frame.setVisibility(View.INVISIBLE);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot2Frame.setVisibility(View.VISIBLE);
        } else {
            // Reached only when neither slot is locked, because any locked slot matches one of the
            // branches above; the keyguard is then dismissed with no user action.
            if (null != mCallback) {
                mCallback.dismiss(true);
            }
        }
        // Recomputed after the branches on every refresh, including the one that has just
        // dismissed the keyguard.
        mContinueButton.setEnabled(isEnableBypass());//in FOTA and oobe, if sim lock, then setEnable false.
    }

    /**
     * Continue is allowed only when neither slot is network locked, at least one slot is READY and
     * isOOBEOrFOTA is false. Example: slot 1 PIN_REQUIRED, slot 2 READY, setup done and the
     * upgrade component not enabled gives true; the same case with slot 2 network locked gives
     * false.
     */
    private boolean isEnableBypass() {
        boolean enable = false;
        boolean isNetworkLocked = mSim1NetWorkLocked || mSim2NetWorkLocked;
        boolean isSimReady = mSim1Ready || mSim2Ready;
        boolean isOOBEOrFOTA = isOOBEOrFOTA();
        if (false == isNetworkLocked && isSimReady && false == isOOBEOrFOTA) {
            enable = true;
        }
        return enable;
    }

    /**
     * True only when slot 1 is PIN/PUK locked and either setup has not finished or the upgrade
     * component is enabled; a lock on slot 2 alone never makes it true.
     */
    private boolean isOOBEOrFOTA() {
        boolean isOOBEOrFOTA = false;
        if ((!checkSetupWizardHasRun()) || (isFOTAEnabled())) {
            if (mSim1Locked) {
                isOOBEOrFOTA = true;
                MyLog.i(TAG, "before OOBE finish and fota update, continue button will disable");
            }
        }
        return isOOBEOrFOTA;
    }

    /**
     * Locked means PIN/PUK or network locked; any slot number other than 1 or 2 returns false.
     */
    private boolean isSIMLocked(int simSlot) {
        boolean simlocked = false;
        if (simSlot == 1) {
            if (mSim1Locked || mSim1NetWorkLocked) {
                simlocked = true;
            }
        } else if (simSlot == 2) {
            if (mSim2Locked || mSim2NetWorkLocked) {
                simlocked = true;
            }
        }
        return simlocked;
    }

   /**
    * Only an explicit COMPONENT_ENABLED_STATE_ENABLED counts as enabled. The default state, a
    * disabled state or a failed lookup (which leaves enabled at 0, the default state) all return
    * false.
    */
   private boolean isFOTAEnabled() {
      int enabled = 0;
      boolean result = true;
      ComponentName mainComponent = new ComponentName("com.htc.UpgradeSetup",
                          "com.htc.UpgradeSetup.UpgradeSetupActivity");

      try {
         enabled = getContext().getPackageManager().getComponentEnabledSetting(mainComponent);
      } catch (Exception e) {
         e.printStackTrace();
      }

      MyLog.i(TAG, "isFOTAEnabled enabled=" + enabled);

      if(PackageManager.COMPONENT_ENABLED_STATE_ENABLED != enabled) {
         result = false;
      }
      return result;
   }

    /**
     * Passes through LSState's OOBE-done flag; false here counts as setup not finished.
     */
    private boolean checkSetupWizardHasRun() {
        LSState lsState = LSState.getInstance();
        boolean hasSetupWizRun = lsState.isOOBEDone();
        MyLog.i(TAG, "hasSetupWizRun = " + hasSetupWizRun);
        return hasSetupWizRun;
    }

    /**
     * Ignores the reported state and slot and re-reads both slots on the monitor's callback
     * thread, then posts the redraw so the view changes run on the handler's thread.
     */
    private class LSKeyguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {

        @Override
        public void onIccStateChanged(IccCardConstants.State simState, int phoneSlot) {
            Log.d(TAG, "onIccStateChanged");
            updateIccState();
            mIccStateChangedHandler.obtainMessage(ICC_STATE_CHANGED).sendToTarget();
        }

    }

    @Override

    public void onClick(View v) {
        int id = v.getId();
        SlotTypes slotPhoneTypes = new SlotTypes();
        int sim1Type = slotPhoneTypes.getSlot1Type();
        int sim2Type = slotPhoneTypes.getSlot2Type();

        // A slot row acts only while its slot is locked; a PIN/PUK lock sends the user to the
        // PIN/PUK screen ahead of a network lock on the same slot.
        if (id == mSlot1ItemLayout.getId() && isSIMLocked(1)) {
            MyLog.i(TAG, "sim1Type click:" + sim1Type );
            if (mSim1Locked) {
                mCallback.goToIccUnlockScreen(sim1Type);
            } else if (mSim1NetWorkLocked) {
                mCallback.goToIccNetworkUnlockScreen(sim1Type);
            }
        } else if (id == mSlot2ItemLayout.getId() && isSIMLocked(2)) {
            MyLog.i(TAG, "sim2Type click:" + sim2Type );
            if (mSim2Locked) {
                mCallback.goToIccUnlockScreen(sim2Type);
            } else if (mSim2NetWorkLocked) {
                mCallback.goToIccNetworkUnlockScreen(sim2Type);
            }
        } else if (id == mContinueButton.getId()) {
            // Only the first PIN/PUK-locked slot is reported and recorded, so slot 2 is skipped
            // when slot 1 is also locked. A slot that is only network-locked is never reported
            // here. The keyguard is dismissed in every case. The lock is read before the report
            // turns the slot READY.
            if (mSim1Locked) {
                doDismissAction(sim1Type);
                mUpdateMonitor.reportSIMUnlocked(sim1Type);
            } else if (mSim2Locked) {
                doDismissAction(sim2Type);
                mUpdateMonitor.reportSIMUnlocked(sim2Type);
            }
            mCallback.dismiss(true);
        }
    }

    /**
     * Re-reads the slot's state from the monitor rather than from the cached flags; when no check
     * matches, the PIN/PUK bit and VERIFY_TYPE_PIN defaults apply. Example: PUK_REQUIRED gives
     * SIMLOCK_TYPE_PIN_PUK and 502, and a network-locked state gives SIMLOCK_TYPE_SIMMELOCK and
     * 503. The verify result is always sent as false.
     */
    private void doDismissAction(int slot) {
        int lockType = SIMLOCK_TYPE_PIN_PUK;
        int verifyType = VERIFY_TYPE_PIN;

        if (IccCardConstants.State.PIN_REQUIRED == mUpdateMonitor.getSimState(slot)) {
            lockType = SIMLOCK_TYPE_PIN_PUK;
            verifyType = VERIFY_TYPE_PIN;
        } else if (IccCardConstants.State.PUK_REQUIRED == mUpdateMonitor.getSimState(slot)) {
            lockType = SIMLOCK_TYPE_PIN_PUK;
            verifyType = VERIFY_TYPE_PUK;
        } else if (IccCardConstants.isShowNetworkLockedUIonLockscreen(mUpdateMonitor.getSimState(slot))) {
            lockType = SIMLOCK_TYPE_SIMMELOCK;
            verifyType = VERIFY_TYPE_SIMMELOCK;
        }
        setSimLockScreenDone(slot, lockType);
        sendDismissIntent(slot);
        sendVerifyResult(verifyType, false);
    }

    /**
     * Each slot owns two bits of sim_lock_state_setting, starting at bit slot*2: the lower bit for
     * PIN/PUK and the next one for SIMMELOCK. Example: slot value 1 with PIN/PUK gives 1<<2 = 4,
     * and with SIMMELOCK it gives 8. The bit is added arithmetically to the stored value (0 when
     * absent) rather than OR-ed in, and negative slots are ignored.
     */
    private void setSimLockScreenDone(int slot, int type) {
        if (slot >= 0) {
            Long simLockState = Settings.System.getLong(mContext.getContentResolver(),
                                                        "sim_lock_state_setting",
                                                        0L);
            Long bitSet = 1L;
            bitSet = bitSet << (slot * 2);
            MyLog.d(TAG, "setSimLockScreenDone1 bitset = " + bitSet);
            if (SIMLOCK_TYPE_SIMMELOCK == type) {
                bitSet = bitSet << 1;
            }
            MyLog.d(TAG, "setSimLockScreenDone2 bitset = " + bitSet);
            simLockState = simLockState + bitSet;
            Settings.System.putLong(mContext.getContentResolver(),
                                    "sim_lock_state_setting",
                                    simLockState);
        }
    }

    /**
     * Tells receivers of action_pin_dismiss which slot was skipped, through the simslot extra.
     */
    private void sendDismissIntent(int slot) {
        MyLog.i(TAG, "sendDismissIntent slot = " + slot);
        Intent intent = new Intent("action_pin_dismiss");
        intent.putExtra("simslot", slot);
        mContext.sendBroadcast(intent);
    }

    /**
     * Starts the service with start_type set to response, plus the verify type and result extras,
     * through MyUtil.startService.
     */
    public void sendVerifyResult(int verifyType, boolean bRet) {
        MyLog.d(TAG, "sendVerifyResult verifyType = " + verifyType + " bRet = " + bRet);
        Intent retIntent;
        retIntent = new Intent("android.intent.action.CELLCONNSERVICE").putExtra("start_type", "response");
        if (retIntent == null) {
            MyLog.d(TAG, "sendVerifyResult new retIntent failed");
        } else {
            retIntent.putExtra("verfiy_type", verifyType);
            retIntent.putExtra("verfiy_result", bRet);
            MyUtil.startService(mContext, retIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; any other key returns false so it passes on to other
        // handlers.
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // request dismiss of keyguard as "back key had pressed".
            mCallback.dismiss(true);

        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so the monitor stops calling into a
        // detached view; the null check covers a view whose onConstruct never ran.
        if (null != mUpdateMonitor) {
            mUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mUpdateMonitor) {
            mUpdateMonitor.removeCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    /**
     * These refresh hooks do nothing; this screen reacts only to ICC state.
     */
    public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel) {
    }

    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
    }

    public void onRefreshSubCarrierInfo(CharSequence plmn, CharSequence spn) {
    }

    public void onRingerModeChanged(int state) {
    }

    public void onTimeChanged() {
    }

    public void onDeviceLockChange(boolean lock) {
    }

    public void onClockVisibilityChanged() {
    }

    public void onDeviceProvisioned() {
    }

    public void onPhoneStateChanged(int phoneState) {
    }

    @Override
    public boolean needsInput() {
        // This screen has no text entry.
        return false;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

    @Override
    public void onResume(int reason) {
        Log.d(TAG, "DualIccUnlockScreen onResume");
        // Same refresh as an ICC change: the flags are set first and the redraw is posted, and
        // that redraw can dismiss the keyguard at once when nothing is locked.
        updateIccState();
        mIccStateChangedHandler.obtainMessage(ICC_STATE_CHANGED).sendToTarget();
    }

    @Override
    public void reset() {
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        // onClick and onKeyDown call this callback without a null check, so it must be set before
        // the screen takes input.
        mCallback = callback;
    }

    @Override
    public void showUsabilityHint() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setLockPatternUtils(LockUtils utils) {
        // When set before inflation, this instance is kept, because onConstruct creates one only
        // when the field is null.
        mLockPatternUtils = utils;
    }

    /**
     * Message code posted to mIccStateChangedHandler.
     */
    private static final int ICC_STATE_CHANGED = 0;


    /**
     * A new instance is made on each use and holds the two slot ids from
     * TelephonyMonitorReflection; these ids key getSimState, the unlock-screen calls,
     * reportSIMUnlocked and the lock-state bits.
     */
    private static class SlotTypes {
        int mSlot1Type = TelephonyMonitorReflection.SOLT_1_ID;
        int mSlot2Type = TelephonyMonitorReflection.SOLT_2_ID;

        public SlotTypes() {
        }

        int getSlot1Type() {
            return mSlot1Type;
        }

        int getSlot2Type() {
            return mSlot2Type;
        }
    }

    /**
     * Selects which of a slot's two bits setSimLockScreenDone adds.
     */
    private static final int SIMLOCK_TYPE_PIN_PUK = 1;
    private static final int SIMLOCK_TYPE_SIMMELOCK = 2;
    /**
     * Sent as the verify type extra by sendVerifyResult.
     */
    static final int VERIFY_TYPE_PIN = 501;
    static final int VERIFY_TYPE_PUK = 502;
    static final int VERIFY_TYPE_SIMMELOCK = 503;
}
