/*
 * Stand-in for the SIM card and modem in each slot, which the host's telephony (TelephonyMonitor,
 * TelephonyUtils; supplied by the plug-in's host program at run time) talks to. Not a host class:
 * it holds each slot's state, PIN, PUK, network lock code, retry counts, operator names and
 * service state, checks what is supplied, and tells the monitors of every change. A test or the
 * example host sets a slot up with SimCard.get(slot).setState/setPin/setPuk/... Nothing set up:
 * one slot, a ready SIM, in service, no operator name.
 */
package com.htc.lockscreen.telephony;

import android.telephony.TelephonyManager;

import com.htc.lockscreen.framework.wrapper.ServiceStateWrapper;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimCard {
    // SIM states, in the codes the monitor reports (the plug-in's TelephonyMonitorReflection codes)
    public static final int PERM_DISABLED = 100;
    public static final int ABSENT = 101;
    public static final int READY = 102;
    public static final int PIN_REQUIRED = 103;
    public static final int PUK_REQUIRED = 104;
    public static final int NETWORK_LOCKED = 105;
    public static final int UNKNOWN = 106;
    public static final int NOT_READY = 107;

    private static final int MAX_SLOTS = 4;
    private static final int DEFAULT_PIN_TRIES = 3;
    private static final int DEFAULT_PUK_TRIES = 10;

    private static final SimCard[] sCards = new SimCard[MAX_SLOTS];
    private static int sNumOfSim = 1;
    // monitors that have callbacks registered
    private static final CopyOnWriteArrayList<TelephonyMonitor> sMonitors = new CopyOnWriteArrayList<TelephonyMonitor>();

    private final int mSlot;
    private int mState;
    private String mPin;
    private int mPinTries, mPinTriesMax;
    private String mPuk;
    private int mPukTries, mPukTriesMax;
    private String mNetworkLockCode;
    private int mNetworkLockCategory;
    private int mNetworkLockTries;
    private String mPlmn;
    private String mSpn;
    private int mServiceState;

    private SimCard(int slot) {
        mSlot = slot;
        reset();
    }

    private void reset() {
        mState = READY;
        mPin = null;
        mPinTries = mPinTriesMax = DEFAULT_PIN_TRIES;
        mPuk = null;
        mPukTries = mPukTriesMax = DEFAULT_PUK_TRIES;
        mNetworkLockCode = null;
        mNetworkLockCategory = 0;
        mNetworkLockTries = 0;
        mPlmn = null;
        mSpn = null;
        mServiceState = ServiceStateWrapper.STATE_IN_SERVICE;
    }

    /** The card of a slot, SOLT_1_ID .. SOLT_4_ID, for setting it up. */
    public static synchronized SimCard get(int slot) {
        int index = slot - TelephonyMonitor.SOLT_1_ID;
        if (index < 0 || index >= MAX_SLOTS) {
            throw new IllegalArgumentException("no slot " + slot);
        }
        if (sCards[index] == null) {
            sCards[index] = new SimCard(slot);
        }
        return sCards[index];
    }

    /** The card of a slot the device has, or null. */
    static synchronized SimCard inSlot(int slot) {
        int index = slot - TelephonyMonitor.SOLT_1_ID;
        return (index >= 0 && index < sNumOfSim) ? get(slot) : null;
    }

    /** 1 for a single-SIM device, 2 for dual-SIM; set it before the plug-in starts. */
    public static synchronized void setNumOfSim(int numOfSim) {
        sNumOfSim = Math.max(1, Math.min(MAX_SLOTS, numOfSim));
    }

    public static synchronized int getNumOfSim() {
        return sNumOfSim;
    }

    /** Back to the plain device (one ready SIM), e.g. before each test. */
    public static synchronized void resetAll() {
        sNumOfSim = 1;
        for (int i = 0; i < MAX_SLOTS; i++) {
            if (sCards[i] != null) {
                sCards[i].reset();
                sCards[i].notifySimState();
            }
        }
    }

    static void addMonitor(TelephonyMonitor monitor) {
        sMonitors.addIfAbsent(monitor);
    }

    static void removeMonitor(TelephonyMonitor monitor) {
        sMonitors.remove(monitor);
    }

    // ---- setup ----

    /** One of ABSENT, PIN_REQUIRED, PUK_REQUIRED, NETWORK_LOCKED, READY, ... */
    public void setState(int state) {
        synchronized (this) {
            mState = state;
        }
        notifySimState();
    }

    public synchronized void setPin(String pin, int tries) {
        mPin = pin;
        mPinTries = mPinTriesMax = tries;
    }

    public synchronized void setPuk(String puk, int tries) {
        mPuk = puk;
        mPukTries = mPukTriesMax = tries;
    }

    /**
     * Locks the card to a network: while a code is set, a card that gets past its PIN or PUK is
     * NETWORK_LOCKED instead of READY, until the code is supplied. category: 0 network, 1 network
     * subset, 2 service provider, 3 corporate, 4 SIM.
     */
    public synchronized void setNetworkLock(String code, int category, int tries) {
        mNetworkLockCode = code;
        mNetworkLockCategory = category;
        mNetworkLockTries = tries;
    }

    public void setOperator(String plmn, String spn) {
        synchronized (this) {
            mPlmn = plmn;
            mSpn = spn;
        }
        notifyCarrierInfo();
    }

    /** A ServiceStateWrapper STATE_* value, or ServiceState.STATE_POWER_OFF for radio off. */
    public void setServiceState(int serviceState) {
        synchronized (this) {
            mServiceState = serviceState;
        }
        for (TelephonyMonitor monitor : sMonitors) {
            monitor.onServiceStateChange(mSlot, serviceState);
        }
        notifyCarrierInfo();
    }

    // ---- read by the host's telephony ----

    synchronized int getState() { return mState; }
    synchronized int getPinTries() { return mPinTries; }
    synchronized int getPukTries() { return mPukTries; }
    synchronized int getNetworkLockCategory() { return mNetworkLockCategory; }
    synchronized int getNetworkLockTries() { return mNetworkLockTries; }
    synchronized String getPlmn() { return mPlmn; }
    synchronized String getSpn() { return mSpn; }
    synchronized int getServiceState() { return mServiceState; }
    int getPhoneType() { return TelephonyManager.PHONE_TYPE_GSM; }

    // ---- the modem's checks: {result, attempts remaining} ----

    int[] supplyPin(String pin) {
        int[] result;
        synchronized (this) {
            if (mState != PIN_REQUIRED) {
                return new int[] { TelephonyUtils.PIN_GENERAL_FAILURE, mPinTries };
            }
            if (mPin != null && mPin.equals(pin)) {
                mPinTries = mPinTriesMax;
                mState = (mNetworkLockCode != null) ? NETWORK_LOCKED : READY;
                result = new int[] { TelephonyUtils.PIN_RESULT_SUCCESS, mPinTries };
            } else {
                mPinTries = Math.max(0, mPinTries - 1);
                if (mPinTries == 0) mState = PUK_REQUIRED;
                result = new int[] { TelephonyUtils.PIN_PASSWORD_INCORRECT, mPinTries };
            }
        }
        if (result[0] == TelephonyUtils.PIN_RESULT_SUCCESS || result[1] == 0) {
            notifySimState();
        }
        return result;
    }

    /** A right PUK sets the new PIN and unblocks the card. */
    int[] supplyPuk(String puk, String newPin) {
        int[] result;
        synchronized (this) {
            if (mState != PUK_REQUIRED && mState != PIN_REQUIRED) {
                return new int[] { TelephonyUtils.PIN_GENERAL_FAILURE, mPukTries };
            }
            if (mPuk != null && mPuk.equals(puk)) {
                mPin = newPin;
                mPinTries = mPinTriesMax;
                mPukTries = mPukTriesMax;
                mState = (mNetworkLockCode != null) ? NETWORK_LOCKED : READY;
                result = new int[] { TelephonyUtils.PIN_RESULT_SUCCESS, mPukTries };
            } else {
                mPukTries = Math.max(0, mPukTries - 1);
                if (mPukTries == 0) mState = PERM_DISABLED;
                result = new int[] { TelephonyUtils.PIN_PASSWORD_INCORRECT, mPukTries };
            }
        }
        if (result[0] == TelephonyUtils.PIN_RESULT_SUCCESS || result[1] == 0) {
            notifySimState();
        }
        return result;
    }

    int supplyNetworkLock(String code) {
        synchronized (this) {
            if (mState != NETWORK_LOCKED) {
                return TelephonyUtils.VERIFY_RESULT_EXCEPTION;
            }
            if (mNetworkLockTries <= 0 || mNetworkLockCode == null || !mNetworkLockCode.equals(code)) {
                mNetworkLockTries = Math.max(0, mNetworkLockTries - 1);
                return TelephonyUtils.VERIFY_INCORRECT_PASSWORD;
            }
            mNetworkLockCode = null;
            mState = READY;
        }
        notifySimState();
        return TelephonyUtils.VERIFY_RESULT_PASS;
    }

    private void notifySimState() {
        int state = getState();
        for (TelephonyMonitor monitor : sMonitors) {
            monitor.onSimStateChanged(mSlot, state);
        }
    }

    private void notifyCarrierInfo() {
        String plmn = getPlmn();
        String spn = getSpn();
        for (TelephonyMonitor monitor : sMonitors) {
            monitor.onRefreshCarrierInfo(mSlot, plmn, spn);
        }
    }
}
