/*
 * Stand-in for the host's com.htc.lockscreen.telephony.TelephonyMonitor, which the plug-in's host
 * program supplies at run time; created and called by wrapper/TelephonyMonitorReflection. It is
 * the keyguard's view of the SIM cards in telephony/SimCard: it reads their state, operator names
 * and service state, keeps what the keyguard reports (reportSimUnlocked, reportSimAbsent) until
 * the card changes, and calls its registered callbacks on the main thread when anything changes.
 */
package com.htc.lockscreen.telephony;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.htc.lockscreen.framework.wrapper.ServiceStateWrapper;
import com.htc.lockscreen.framework.wrapper.TelephonyMonitorCallBackWrapper;

import java.util.ArrayList;

/**
 * Reads the cards in SimCard only through inSlot, so a slot past getNumOfSim reads as ABSENT, null
 * names or out of service. A state the keyguard reports overrides the card's own until the card
 * notifies a change, which clears the report. Each callback runs on the main thread from a copy of
 * the list, so a callback may register or remove callbacks meanwhile. The monitor joins SimCard's
 * listeners on each registration and leaves when its last callback goes; both contexts are
 * ignored.
 */
public class TelephonyMonitor {
    public static final int SOLT_1_ID = 0;
    public static final int SOLT_2_ID = 1;
    public static final int SOLT_3_ID = 2;
    public static final int SOLT_4_ID = 3;

    private static final int NOT_REPORTED = -1;

    private final ArrayList<TelephonyMonitorCallBackWrapper> mCallbacks = new ArrayList<TelephonyMonitorCallBackWrapper>();
    // per slot: the state the keyguard reported, or NOT_REPORTED
    private final int[] mReportedState = { NOT_REPORTED, NOT_REPORTED, NOT_REPORTED, NOT_REPORTED };
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public TelephonyMonitor(Context context, Context keyguard) {
    }

    public void registerCallback(TelephonyMonitorCallBackWrapper callback) {
        if (callback == null) return;
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
        }
        SimCard.addMonitor(this);
    }

    public void removeCallback(TelephonyMonitorCallBackWrapper callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
            if (!mCallbacks.isEmpty()) return;
        }
        SimCard.removeMonitor(this);
    }

    public int getSimState(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        if (sim == null) return SimCard.ABSENT;
        synchronized (mReportedState) {
            int reported = mReportedState[slot - SOLT_1_ID];
            return (reported != NOT_REPORTED) ? reported : sim.getState();
        }
    }

    public int[] getSimState() {
        int[] states = new int[SimCard.getNumOfSim()];
        for (int i = 0; i < states.length; i++) {
            states[i] = getSimState(SOLT_1_ID + i);
        }
        return states;
    }

    public String getTelephonyPlmn(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getPlmn() : null;
    }

    public String getTelephonySpn(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getSpn() : null;
    }

    /** A card in any slot waits for its PIN or PUK, or is disabled for good. */
    public boolean isSimLocked() {
        for (int state : getSimState()) {
            if (state == SimCard.PIN_REQUIRED || state == SimCard.PUK_REQUIRED
                    || state == SimCard.PERM_DISABLED) {
                return true;
            }
        }
        return false;
    }

    public int getNetowrkServiceStatus(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getServiceState() : ServiceStateWrapper.STATE_OUT_OF_SERVICE;
    }

    public void reportSimAbsent(int slot) {
        report(slot, SimCard.ABSENT);
    }

    public void reportSimUnlocked(int slot) {
        report(slot, SimCard.READY);
    }

    /** Forgets what the keyguard reported: the cards' own states count again. */
    public void resetSimStateToDefault() {
        for (int i = 0; i < SimCard.getNumOfSim(); i++) {
            boolean wasReported;
            synchronized (mReportedState) {
                wasReported = mReportedState[i] != NOT_REPORTED;
                mReportedState[i] = NOT_REPORTED;
            }
            // Only slots that held a report are dispatched again, since the others' callbacks
            // already saw the card's state.
            if (wasReported) dispatchSimState(getSimState(SOLT_1_ID + i), SOLT_1_ID + i);
        }
    }

    public int getSimMeCategory(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getNetworkLockCategory() : 0;
    }

    public int getSimMeLeftRetryCount(int slot) {
        SimCard sim = SimCard.inSlot(slot);
        return (sim != null) ? sim.getNetworkLockTries() : 0;
    }

    /** The first slot holding a card. */
    public static int getMainSlotId() {
        for (int i = 0; i < SimCard.getNumOfSim(); i++) {
            if (SimCard.get(SOLT_1_ID + i).getState() != SimCard.ABSENT) return SOLT_1_ID + i;
        }
        return SOLT_1_ID;
    }

    private void report(int slot, int state) {
        if (SimCard.inSlot(slot) == null) return;
        synchronized (mReportedState) {
            mReportedState[slot - SOLT_1_ID] = state;
        }
        dispatchSimState(state, slot);
    }

    // ---- from SimCard ----

    void onSimStateChanged(int slot, int state) {
        synchronized (mReportedState) {
            mReportedState[slot - SOLT_1_ID] = NOT_REPORTED;
        }
        dispatchSimState(state, slot);
    }

    void onRefreshCarrierInfo(final int slot, final String plmn, final String spn) {
        mHandler.post(new Runnable() {
            public void run() {
                for (TelephonyMonitorCallBackWrapper callback : callbacks()) {
                    callback.onRefreshCarrierInfo(plmn, spn, slot);
                }
            }
        });
    }

    void onServiceStateChange(final int slot, final int serviceState) {
        mHandler.post(new Runnable() {
            public void run() {
                for (TelephonyMonitorCallBackWrapper callback : callbacks()) {
                    callback.onServiceStateChange(slot, serviceState);
                }
            }
        });
    }

    private void dispatchSimState(final int state, final int slot) {
        mHandler.post(new Runnable() {
            public void run() {
                for (TelephonyMonitorCallBackWrapper callback : callbacks()) {
                    callback.onSimStateChanged(state, slot);
                }
            }
        });
    }

    private ArrayList<TelephonyMonitorCallBackWrapper> callbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<TelephonyMonitorCallBackWrapper>(mCallbacks);
        }
    }
}
