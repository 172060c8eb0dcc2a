/*
 * Singleton built on the first getInstance and bound to the first non-null context, which starts
 * host telephony monitoring and the phone state receiver. Host telephony events may arrive on any
 * thread; they become messages for MyUIHandler, which updates the per-slot caches and fans each
 * change out on the main thread. Every fan-out iterates a snapshot of the callback list and checks
 * isRegistered before each call. Three locks are in use: the class for the singleton, the instance
 * for the counts and per-slot maps, and mCallbacks for the list.
 */
package com.htc.lockscreenlite.keyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;
import com.htc.lockscreenlite.wrapper.TelephonyUtilsReflection;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide keeper of the keyguard state and the one place its sources meet: the mediator's
 * dispatch* calls (boot, screen, keyguard start/pause, visibility, transparency, done, action),
 * the unlock views' failure reports, the host's TelephonyMonitor (SIM state, carrier text and
 * service state per slot) and the phone state broadcast. Each change reaches every registered
 * KeyguardUpdateMonitorCallback on the main thread.
 */
public class KeyguardUpdateMonitor {
    private static final String LOG_PREFIX = "KeyguardUpdateMonitor";

    /**
     * The message kinds pack their data differently: SIM state puts the raw state in arg1 and the
     * slot in arg2, carrier info puts the slot in arg1 and a two-element plmn/spn array in obj,
     * service state puts the slot in arg1 and the status in arg2.
     */
    private static final int WHAT_UI_SIM_STATE_CHANGED = 1001;
    private static final int WHAT_UI_CARRIER_INFO_CHANGED = 1002;
    private static final int WHAT_UI_SERVICE_STATE_CHANGED = 1003;

    /**
     * Face unlock failures allowed before the backup security takes over.
     */
    private static final int FAILED_BIOMETRIC_UNLOCK_ATTEMPTS_BEFORE_BACKUP = 3;

    /**
     * Created once under the class lock in getInstance and never replaced.
     */
    private static KeyguardUpdateMonitor sInstance;

    /**
     * Set once by attachContext; stays null until some caller passes a non-null context.
     */
    private Context mContext;
    private final Handler mUIHandler;
    /**
     * Guarded by its own monitor, not by this; fan-outs read it through getCallbacks and
     * isRegistered.
     */
    private final ArrayList<KeyguardUpdateMonitorCallback> mCallbacks =
            new ArrayList<KeyguardUpdateMonitorCallback>();

    /**
     * Written by the dispatch methods without a lock.
     */
    private boolean mBootCompleted = false;
    private boolean mKeyguardStart = false;
    /**
     * Both failure counts are guarded by this and only go back to 0 in clearFailedUnlockAttempts.
     */
    private int mFailedAttempts = 0;
    private int mFailedBiometricUnlockAttempts = 0;
    /**
     * IDLE until attachContext reads the current call state; afterwards changed only by the phone
     * state broadcast.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * The host's TelephonyMonitor; null when the host class is absent. Then every SIM value keeps
     * the fallback the wrappers give.
     */
    private Object mTelephonyMonitor;
    /**
     * Registered once with the host monitor in attachContext.
     */
    private LSTelephonyMonitorCallBack mTelephonyMonitorCallBack;

    // Per slot, keyed by TelephonyMonitorReflection.SOLT_*_ID.
    private final HashMap<Integer, IccCardConstants.State> mSimStates =
            new HashMap<Integer, IccCardConstants.State>();
    /**
     * Retry counts are cached per slot after the first read; handleSimStateChange drops a slot's
     * entries whenever its state really changes.
     */
    private final HashMap<Integer, Integer> mPinRetryCounts = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> mPukRetryCounts = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> mNetworkLockRetryCounts = new HashMap<Integer, Integer>();
    /**
     * Filled only by service-state messages; getNetowrkServiceStatus asks the host while a slot
     * has no entry.
     */
    private final HashMap<Integer, Integer> mServiceStates = new HashMap<Integer, Integer>();

    private class MyUIHandler extends Handler {
        MyUIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UI_SIM_STATE_CHANGED:
                    // arg1 carries the host's raw state value; toIccState maps values it does not
                    // know to UNKNOWN.
                    handleSimStateChange(toIccState(msg.arg1), msg.arg2);
                    break;

                case WHAT_UI_CARRIER_INFO_CHANGED:
                    CharSequence[] info = (CharSequence[]) msg.obj;
                    handleCarrierInfoUpdate(info[0], info[1], msg.arg1);
                    break;

                case WHAT_UI_SERVICE_STATE_CHANGED:
                    // Same lock as getNetowrkServiceStatus takes, so a reader on another thread
                    // sees the new status.
                    synchronized (KeyguardUpdateMonitor.this) {
                        mServiceStates.put(msg.arg1, msg.arg2);
                    }
                    // The service status is read by the carrier-info listeners, so they are told
                    // again with the slot's current names.
                    handleCarrierInfoUpdate(getTelephonyPlmn(msg.arg1), getTelephonySpn(msg.arg1),
                            msg.arg1);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The host's monitor may call from any thread, so every event is posted to the main thread.
     */
    private class LSTelephonyMonitorCallBack
            extends TelephonyMonitorReflection.TelephonyMonitorCallBackReflection {
        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int simId) {
            Message msg = Message.obtain();
            msg.what = WHAT_UI_CARRIER_INFO_CHANGED;
            msg.arg1 = simId;
            // Both names travel in one array, since a Message has a single object field.
            msg.obj = new CharSequence[] { plmn, spn };
            MyUtil.sendMessage(mUIHandler, msg);
        }

        @Override
        public void onSimStateChanged(int state, int simId) {
            Message msg = Message.obtain();
            msg.what = WHAT_UI_SIM_STATE_CHANGED;
            msg.arg1 = state;
            msg.arg2 = simId;
            MyUtil.sendMessage(mUIHandler, msg);
        }

        @Override
        public void onServiceStateChange(int simId, int serviceState) {
            Message msg = Message.obtain();
            msg.what = WHAT_UI_SERVICE_STATE_CHANGED;
            msg.arg1 = simId;
            msg.arg2 = serviceState;
            MyUtil.sendMessage(mUIHandler, msg);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action matches nothing and is ignored.
            String action = intent != null ? intent.getAction() : null;
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // A missing extra gives null, which toCallState maps to IDLE.
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                handlePhoneStateChanged(toCallState(state));
            }
        }
    };

    /**
     * The same instance for any context. The first non-null context is kept (LSState passes the
     * system UI context first); a null context before that gives a monitor without telephony or
     * receivers until a context arrives.
     */
    public static synchronized KeyguardUpdateMonitor getInstance(Context context) {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (sInstance == null) {
            sInstance = new KeyguardUpdateMonitor();
        }
        // Runs on every call but only acts the first time it gets a non-null context.
        sInstance.attachContext(context);
        return sInstance;
    }

    private KeyguardUpdateMonitor() {
        // Bound to the main looper whatever thread first calls getInstance, so every handled
        // message runs on the main thread.
        mUIHandler = new MyUIHandler(Looper.getMainLooper());
    }

    private void attachContext(Context context) {
        // A second context never replaces the first, and a null one is skipped so a later call can
        // still attach.
        if (mContext != null || context == null) {
            return;
        }
        mContext = context;
        MyLog.i(LOG_PREFIX, "attachContext: " + context);

        mTelephonyMonitor = TelephonyMonitorReflection.createTelephonyMonitorReflection(context,
                context);
        // Without the host monitor, slot states change only through reportSIMUnlocked, the main
        // slot is SOLT_1_ID, carrier names are empty and network lock counts are 0.
        if (mTelephonyMonitor != null) {
            mTelephonyMonitorCallBack = new LSTelephonyMonitorCallBack();
            TelephonyMonitorReflection.registerCallback(mTelephonyMonitor, mTelephonyMonitorCallBack);
        } else {
            MyLog.w(LOG_PREFIX, "no TelephonyMonitor, SIM states keep their defaults");
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // On SecurityException mPhoneState stays IDLE until the first broadcast.
                mPhoneState = tm.getCallState();
            } catch (SecurityException e) {
                MyLog.w(LOG_PREFIX, "getCallState: " + e);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    public void registerCallback(KeyguardUpdateMonitorCallback callback) {
        // Null and already registered callbacks are ignored; a duplicate gets no carrier replay
        // either.
        if (callback == null) {
            return;
        }
        synchronized (mCallbacks) {
            if (mCallbacks.contains(callback)) {
                return;
            }
            mCallbacks.add(callback);
        }
        // A new callback hears the main slot's current carrier text, which would otherwise reach
        // it only at the next change.
        int slot = getMainSlotId();
        CharSequence plmn = getTelephonyPlmn(slot);
        CharSequence spn = getTelephonySpn(slot);
        callback.onRefreshCarrierInfo(plmn, spn, slot);
        // Both forms are called, as handleCarrierInfoUpdate does for the main slot.
        callback.onRefreshCarrierInfo(plmn, spn);
    }

    public void removeCallback(KeyguardUpdateMonitorCallback callback) {
        synchronized (mCallbacks) {
            // Removing an unregistered callback changes nothing; a removal during a fan-out makes
            // isRegistered skip that callback for the rest of the round.
            mCallbacks.remove(callback);
        }
    }

    /**
     * A copy to iterate over, so a callback may add or remove callbacks while being called.
     */
    private ArrayList<KeyguardUpdateMonitorCallback> getCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<KeyguardUpdateMonitorCallback>(mCallbacks);
        }
    }

    /**
     * A callback removed by an earlier one in the same round is skipped.
     */
    private boolean isRegistered(KeyguardUpdateMonitorCallback callback) {
        synchronized (mCallbacks) {
            return mCallbacks.contains(callback);
        }
    }

    // ---- dispatch, called by the mediator on the main thread ----

    public void dispatchBootCompleted() {
        // Set before the callbacks run, so a callback reading hasBootCompleted already sees true.
        mBootCompleted = true;
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onBootCompleted();
            }
        }
    }

    public void dispatchScreenTurnedOn() {
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onScreenTurnedOn();
            }
        }
    }

    public void dispatchScreenTurnedOff(int why) {
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onScreenTurnedOff(why);
            }
        }
    }

    public void dispatchScreenRestart() {
        // Set first, so callbacks already see isKeyguardStart as true; dispatchScreenPause does
        // the same with false.
        mKeyguardStart = true;
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onScreenRestart();
            }
        }
    }

    public void dispatchScreenPause() {
        mKeyguardStart = false;
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onScreenPause();
            }
        }
    }

    public void dispatchKeyguardVisibilityChanged(boolean showing) {
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onKeyguardVisibilityChanged(showing);
            }
        }
    }

    public void dispatchKeyguardTransparentChanged(boolean transparent) {
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onKeyguardTransparentChanged(transparent);
            }
        }
    }

    public void dispatchKeyguardDone(boolean validSecurity, boolean authenticated) {
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onKeyguardDone(validSecurity, authenticated);
            }
        }
    }

    public void dispatchKeyguardAction(Bundle data) {
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.doKeyguardAction(data);
            }
        }
    }

    // ---- keyguard state ----

    public boolean hasBootCompleted() {
        return mBootCompleted;
    }

    /**
     * True between dispatchScreenRestart and dispatchScreenPause.
     */
    public boolean isKeyguardStart() {
        return mKeyguardStart;
    }

    /**
     * Nothing here reports a device-management lock.
     */
    public boolean getDeviceLock() {
        return false;
    }

    /**
     * Counted up at once, so a view reading getFailedUnlockAttempts right after the report sees
     * its own failure. Kept until clearFailedUnlockAttempts, across view instances.
     */
    public synchronized void reportFailedUnlockAttempt() {
        mFailedAttempts++;
        MyLog.i(LOG_PREFIX, "reportFailedUnlockAttempt: " + mFailedAttempts);
    }

    public synchronized void clearFailedUnlockAttempts() {
        // The biometric count is reset too, so getMaxBiometricUnlockAttemptsReached turns false
        // again.
        mFailedAttempts = 0;
        mFailedBiometricUnlockAttempts = 0;
    }

    public synchronized int getFailedUnlockAttempts() {
        return mFailedAttempts;
    }

    public synchronized void reportFailedBiometricUnlockAttempt() {
        mFailedBiometricUnlockAttempts++;
    }

    public synchronized boolean getMaxBiometricUnlockAttemptsReached() {
        // Example: three reported face failures give true, which makes KeyguardSecurityModel stop
        // offering Biometric until the next clear.
        return mFailedBiometricUnlockAttempts >= FAILED_BIOMETRIC_UNLOCK_ATTEMPTS_BEFORE_BACKUP;
    }

    /**
     * Nothing turns alternate unlock off in this app, so face unlock is only gated by its own
     * failure count.
     */
    public boolean isAlternateUnlockEnabled() {
        return true;
    }

    /**
     * A TelephonyManager.CALL_STATE_* value.
     */
    public int getPhoneState() {
        return mPhoneState;
    }

    private void handlePhoneStateChanged(int phoneState) {
        MyLog.i(LOG_PREFIX, "handlePhoneStateChanged: " + phoneState);
        // Stored before the callbacks run, so getPhoneState inside a callback returns the new
        // state.
        mPhoneState = phoneState;
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onPhoneStateChanged(phoneState);
            }
        }
    }

    private static int toCallState(String state) {
        // Example: EXTRA_STATE_RINGING gives CALL_STATE_RINGING; EXTRA_STATE_IDLE, an unknown
        // string or null all give CALL_STATE_IDLE.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            return TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    // ---- SIM, per slot ----

    public static int getPhoneType(Context context, int slot) {
        return TelephonyUtilsReflection.getPhoneType(context, slot);
    }

    /**
     * Asked of the host each time, as the main slot follows the cards inserted.
     */
    public int getMainSlotId() {
        // SOLT_1_ID stands when there is no host monitor.
        int slot = TelephonyMonitorReflection.SOLT_1_ID;
        if (mTelephonyMonitor != null) {
            slot = TelephonyMonitorReflection.getMainSlotId();
        }
        return slot;
    }

    /**
     * The main slot's state.
     */
    public IccCardConstants.State getSimState() {
        return getSimState(getMainSlotId());
    }

    /**
     * Never null. The host's monitor is asked each time, since it knows a card's new state (a
     * screen reads it right after supplying a code) before its report reaches the listeners
     * here; it gives UNKNOWN when it cannot be reached. Without it, the last state heard.
     */
    public synchronized IccCardConstants.State getSimState(int slot) {
        // Without the host monitor only states passed through handleSimStateChange are known; a
        // slot never reported reads UNKNOWN.
        if (mTelephonyMonitor == null) {
            IccCardConstants.State state = mSimStates.get(slot);
            return state != null ? state : IccCardConstants.State.UNKNOWN;
        }
        IccCardConstants.State state = toIccState(
                TelephonyMonitorReflection.getSimState(mTelephonyMonitor, slot));
        // The first reading is what later changes are compared with.
        if (!mSimStates.containsKey(slot)) {
            mSimStates.put(slot, state);
        }
        return state;
    }

    private static IccCardConstants.State toIccState(int state) {
        // Values outside the listed constants map to UNKNOWN.
        switch (state) {
            case TelephonyMonitorReflection.PERM_DISABLED:
                return IccCardConstants.State.PERM_DISABLED;
            case TelephonyMonitorReflection.ABSENT:
                return IccCardConstants.State.ABSENT;
            case TelephonyMonitorReflection.READY:
                return IccCardConstants.State.READY;
            case TelephonyMonitorReflection.PIN_REQUIRED:
                return IccCardConstants.State.PIN_REQUIRED;
            case TelephonyMonitorReflection.PUK_REQUIRED:
                return IccCardConstants.State.PUK_REQUIRED;
            case TelephonyMonitorReflection.NETWORK_LOCKED:
                return IccCardConstants.State.NETWORK_LOCKED;
            case TelephonyMonitorReflection.NOT_READY:
                return IccCardConstants.State.NOT_READY;
            default:
                return IccCardConstants.State.UNKNOWN;
        }
    }

    private boolean isMainSlot(int slot) {
        // On a single-SIM device every slot counts as main, so the main-slot listeners hear every
        // report.
        return !MyProjectSettings.isSupportMultiPhone() || slot == getMainSlotId();
    }

    /**
     * Main thread. Listeners hear only real changes; a SIM going from present to ABSENT is also
     * reported as a hot swap.
     */
    private void handleSimStateChange(IccCardConstants.State state, int slot) {
        IccCardConstants.State old;
        synchronized (this) {
            // put returns the previous state; enum values compare by identity, so a repeated
            // report stops here without clearing counts or calling listeners.
            old = mSimStates.put(slot, state);
            if (old == state) {
                return;
            }
            // Retry counts belong to the old state; they are read again when next asked for.
            mPinRetryCounts.remove(slot);
            mPukRetryCounts.remove(slot);
            mNetworkLockRetryCounts.remove(slot);
        }
        MyLog.i(LOG_PREFIX, "handleSimStateChange slot:" + slot + " " + old + " -> " + state);

        // Computed once per change, so every callback in this round gets the same answer.
        boolean main = isMainSlot(slot);
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onIccStateChanged(state, slot);
            }
            // isRegistered is checked again, so a callback that removed itself in
            // onIccStateChanged does not get onSimStateChanged.
            if (main && isRegistered(cb)) {
                cb.onSimStateChanged(state);
            }
        }

        // Example: PIN_REQUIRED to ABSENT counts as a hot swap; NOT_READY or UNKNOWN to ABSENT, or
        // a first report of ABSENT with old null, does not.
        if (state == IccCardConstants.State.ABSENT && old != null
                && old != IccCardConstants.State.ABSENT && old != IccCardConstants.State.UNKNOWN
                && old != IccCardConstants.State.NOT_READY) {
            int phoneType = getPhoneType(mContext, slot);
            for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
                if (isRegistered(cb)) {
                    cb.onSimHotSwapAbsent(phoneType);
                }
            }
        }
    }

    public boolean isSimLocked() {
        // The main slot is checked first, then on multi-SIM both slots by id; NETWORK_LOCKED is
        // not counted as locked here.
        boolean locked = isSimLocked(getSimState(getMainSlotId()));
        if (!locked && MyProjectSettings.isSupportMultiPhone()) {
            locked = isSimLocked(getSimState(TelephonyMonitorReflection.SOLT_1_ID))
                    || isSimLocked(getSimState(TelephonyMonitorReflection.SOLT_2_ID));
        }
        return locked;
    }

    private static boolean isSimLocked(IccCardConstants.State state) {
        return state == IccCardConstants.State.PIN_REQUIRED
                || state == IccCardConstants.State.PUK_REQUIRED
                || state == IccCardConstants.State.PERM_DISABLED;
    }

    public void reportSIMUnlocked() {
        reportSIMUnlocked(getMainSlotId());
    }

    /**
     * The slot counts as READY from now on, also when the views use this to give up on a locked
     * SIM; the host's monitor is told too.
     */
    public void reportSIMUnlocked(int slot) {
        MyLog.i(LOG_PREFIX, "reportSIMUnlocked slot:" + slot);
        if (mTelephonyMonitor != null) {
            // The host is told first; the listeners then run on the calling thread rather than
            // through the handler.
            TelephonyMonitorReflection.reportSimUnlocked(mTelephonyMonitor, slot);
        }
        // Forces READY into the cache and clears the slot's retry counts; if the cache already
        // holds READY, listeners hear nothing.
        handleSimStateChange(IccCardConstants.State.READY, slot);
    }

    public int getPINRetryCount() {
        return getPINRetryCount(getMainSlotId());
    }

    /**
     * 0 means no attempt left (also when it cannot be read).
     */
    public synchronized int getPINRetryCount(int slot) {
        Integer count = mPinRetryCounts.get(slot);
        // Read from the SIM on first use, then cached until the slot's state changes or
        // updatePINRetryCount stores another value; a first read of 3 is returned on later calls
        // without asking the SIM again.
        if (count == null) {
            count = TelephonyUtilsReflection.getRetryPinCount(slot);
            mPinRetryCounts.put(slot, count);
        }
        return count;
    }

    public void updatePINRetryCount(int attemptsRemaining) {
        updatePINRetryCount(attemptsRemaining, getMainSlotId());
    }

    /**
     * A negative count means unknown: the count is read again from the SIM.
     */
    public synchronized void updatePINRetryCount(int attemptsRemaining, int slot) {
        int count = attemptsRemaining;
        // Example: -1 rereads the SIM, while 2 is stored as is without a read.
        if (count < 0) {
            count = TelephonyUtilsReflection.getRetryPinCount(slot);
        }
        mPinRetryCounts.put(slot, count);
    }

    public int getPUKRetryCount() {
        return getPUKRetryCount(getMainSlotId());
    }

    public synchronized int getPUKRetryCount(int slot) {
        Integer count = mPukRetryCounts.get(slot);
        // Cached the same way as the PIN count.
        if (count == null) {
            count = TelephonyUtilsReflection.getRetryPukCount(slot);
            mPukRetryCounts.put(slot, count);
        }
        return count;
    }

    public void updatePukRetryCount(int attemptsRemaining) {
        updatePukRetryCount(attemptsRemaining, getMainSlotId());
    }

    public synchronized void updatePukRetryCount(int attemptsRemaining, int slot) {
        int count = attemptsRemaining;
        if (count < 0) {
            count = TelephonyUtilsReflection.getRetryPukCount(slot);
        }
        mPukRetryCounts.put(slot, count);
    }

    /**
     * Network (ME) lock attempts left on the slot; 0 means give up.
     */
    public synchronized int getNetworkLockRetryCount(int slot) {
        Integer count = mNetworkLockRetryCounts.get(slot);
        if (count == null) {
            // Without the host monitor the count is 0, and that 0 is cached too.
            count = 0;
            if (mTelephonyMonitor != null) {
                count = TelephonyMonitorReflection.getSimMeLeftRetryCount(mTelephonyMonitor, slot);
            }
            mNetworkLockRetryCounts.put(slot, count);
        }
        return count;
    }

    public synchronized void minusSimMeLeftRetryCount(int slot) {
        // Reentrant call under the same lock that reads and caches the host's count first if
        // needed; example: 3 becomes 2, while 0 stays 0.
        int count = getNetworkLockRetryCount(slot);
        if (count > 0) {
            mNetworkLockRetryCounts.put(slot, count - 1);
        }
    }

    /**
     * 0 network, 1 network subset, 2 service provider, 3 corporate, 4 IMSI.
     */
    public int getSimMeCategory(int slot) {
        int category = 0;
        // Without the host monitor the category is 0.
        if (mTelephonyMonitor != null) {
            category = TelephonyMonitorReflection.getSimMeCategory(mTelephonyMonitor, slot);
        }
        return category;
    }

    public int getNetowrkServiceStatus() {
        return getNetowrkServiceStatus(getMainSlotId());
    }

    /**
     * The last status the host reported for the slot, else the host's current one.
     */
    public int getNetowrkServiceStatus(int slot) {
        synchronized (this) {
            // The cache is read under the lock and the host is asked outside it; the host's answer
            // is not stored, only service-state events fill the map.
            Integer status = mServiceStates.get(slot);
            if (status != null) {
                return status;
            }
        }
        // With neither a cached status nor a host monitor, the slot reads as out of service.
        int status = ServiceState.STATE_OUT_OF_SERVICE;
        if (mTelephonyMonitor != null) {
            status = TelephonyMonitorReflection.getNetowrkServiceStatus(mTelephonyMonitor, slot);
        }
        return status;
    }

    public CharSequence getTelephonyPlmn() {
        return getTelephonyPlmn(getMainSlotId());
    }

    public CharSequence getTelephonyPlmn(int slot) {
        // Empty when there is no host monitor.
        CharSequence plmn = "";
        if (mTelephonyMonitor != null) {
            plmn = TelephonyMonitorReflection.getTelephonyPlmn(mTelephonyMonitor, slot);
        }
        return plmn;
    }

    public CharSequence getTelephonySpn() {
        return getTelephonySpn(getMainSlotId());
    }

    public CharSequence getTelephonySpn(int slot) {
        CharSequence spn = "";
        if (mTelephonyMonitor != null) {
            spn = TelephonyMonitorReflection.getTelephonySpn(mTelephonyMonitor, slot);
        }
        return spn;
    }

    /**
     * Every listener hears the slot's text; those of the two-argument form only for the main
     * slot.
     */
    private void handleCarrierInfoUpdate(CharSequence plmn, CharSequence spn, int slot) {
        MyLog.i(LOG_PREFIX, "handleCarrierInfoUpdate slot:" + slot + " plmn:" + plmn + " spn:" + spn);
        // Computed once before the loop; the second isRegistered check skips a callback that
        // removed itself during its three-argument call.
        boolean main = isMainSlot(slot);
        for (KeyguardUpdateMonitorCallback cb : getCallbacks()) {
            if (isRegistered(cb)) {
                cb.onRefreshCarrierInfo(plmn, spn, slot);
            }
            if (main && isRegistered(cb)) {
                cb.onRefreshCarrierInfo(plmn, spn);
            }
        }
    }
}
