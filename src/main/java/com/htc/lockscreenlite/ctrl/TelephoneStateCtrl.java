/*
 * Tracks SIM and network state for up to two phone slots and turns it into the carrier label
 * (plmn/spn) and SIM state that the lock screen shows. The callback methods refresh one or both
 * LSTelephoneState holders from the KeyguardUpdateMonitor or from the values passed in, then call
 * updatePhoneState. updatePhoneState rebuilds a single merged TelephonyState through
 * genTelephonyState, caches it in mTelephonyState and calls sendAction(0). getPlmnAndSpn,
 * isSimLocked and isWiFiOnlySIM read that cached snapshot. Airplane mode and the show-SIM-state
 * flag are read from EventCtrl each time they are needed, and init must run before any callback
 * because the label strings are looked up through mPluginContext.
 */
package com.htc.lockscreenlite.ctrl;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.ServiceState;
import android.text.TextUtils;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyProjectSettings;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.wrapper.IccCardConstants;
import com.htc.lockscreenlite.wrapper.IccCardConstants.State;
import com.htc.lockscreenlite.wrapper.PhoneConstantsReflection;
import com.htc.lockscreenlite.wrapper.ServiceStateReflection;
import com.htc.lockscreenlite.wrapper.SystemPropertiesReflection;
import com.htc.lockscreenlite.wrapper.TelephonyMonitorReflection;
import com.htc.lockscreenlite.wrapper.TelephonyUtilsReflection;

import java.util.Locale;

public class TelephoneStateCtrl extends BaseCtrl {

    // telephone type
    public static String LOG_PREFIX = "TelStateCtrl";
    /**
     * Slot tag stored in LSTelephoneState.mType: NORMAL reads slot 1 (or the single-SIM monitor
     * calls), SUB reads slot 2 and gets a slot-2 suffix in CU labels.
     */
    public static final int TELEPHONE_TYPE_NORMAL = 0;
    public static final int TELEPHONE_TYPE_SUB = 1;

    /**
     * Source of the resource strings and of the locale. It stays null until init, and
     * genTelephonyState calls getString on it without a null check, so init is a precondition.
     */
    private Context             mPluginContext;
    private LSState             mLSState;
    /**
     * Last result of genTelephonyState. It is null until the first updatePhoneState, and readers
     * copy it into a local so they see one consistent snapshot.
     */
    private TelephonyState      mTelephonyState;
    /**
     * When false, emergency-only and searching states show the generic no-service text instead of
     * the emergency-only text.
     */
    private boolean             mShowEmergencyHint;
    /**
     * Both holders are created eagerly. mTeleState2 is only consulted in the multi-phone branch of
     * genTelephonyState, but the slot-2 callbacks still update it.
     */
    private LSTelephoneState    mTeleState1 = new LSTelephoneState(TELEPHONE_TYPE_NORMAL);
    private LSTelephoneState    mTeleState2 = new LSTelephoneState(TELEPHONE_TYPE_SUB);
    private boolean             mStarted;
    /**
     * Locale recorded at start. onConfigurationChange compares against it to decide whether the
     * carrier names must be reread in the new language.
     */
    private Locale              mLocale;

    /**
     * Merged snapshot shown on the lock screen. Its fields are public and mutable, and
     * genTelephonyState overwrites mPlmn, mSpn and mNetworkServiceStatus after construction.
     */
    public class TelephonyState {
        public State                mSimState;
        public int                  mNetworkServiceStatus;
        public CharSequence         mPlmn = "";
        public CharSequence         mSpn  = "";

        public TelephonyState(State sim, int ns, CharSequence plmn, CharSequence spn) {
            mSimState = sim;
            mNetworkServiceStatus = ns;

            // Null or empty arguments keep the "" defaults, so the constructor never leaves mPlmn
            // or mSpn null.
            if (!TextUtils.isEmpty(plmn))     mPlmn = plmn;
            if (!TextUtils.isEmpty(spn))      mSpn  = spn;
        }


    }

    public TelephoneStateCtrl() {
        super();
        mPluginContext = null;
        mLSState = null;
        mShowEmergencyHint = false;
        mStarted = false;
    }

    @Override
    public void init(Context sysContext, Context pluginContext, LockUtils utils) {
        super.init(sysContext, pluginContext, utils);
        mPluginContext = pluginContext;
        mLSState = LSState.getInstance();
        // The hint is on unless the project setting disables it.
        mShowEmergencyHint = !MyProjectSettings.isNoEmergencyHint();
    }

    @Override
    public void onStartCtrl() {
        MyLog.i(LOG_PREFIX, "onStartCtrl");
        LSState.getInstance();
        mStarted = true;

        // If the plugin context is missing, mLocale stays null. onConfigurationChange also returns
        // early in that case.
        if (mPluginContext != null) {
            Configuration cfg = mPluginContext.getResources().getConfiguration();
            if (null != cfg) {
                mLocale = cfg.locale;
            }
        }
    }

    @Override
    public void onStopCtrl() {
        MyLog.i(LOG_PREFIX, "onStopCtrl");
    }

    /**
     * Returns null when LSState or its SystemUI context is unavailable. Every caller in this class
     * checks for null and falls back: it keeps the old status, assumes in-service, passes null
     * names, or uses NOT_READY.
     */
    public static KeyguardUpdateMonitor getKeyGuardUpdateMonitor() {
        LSState lsState = LSState.getInstance();
        Context context = null;
        KeyguardUpdateMonitor monitor = null;

        if (lsState != null) {
            context = lsState.getSystemUIContext();
        }
        if (context != null) {
            monitor = KeyguardUpdateMonitor.getInstance(context);
        }

        return monitor;
    }

    /**
     * true selects the slot-1 holder and false selects the slot-2 holder, returned by reference,
     * so changes by the caller affect later merges.
     */
    public LSTelephoneState getTelephoneState(boolean main) {
        return main ? mTeleState1 : mTeleState2;
    }


    /**
     * Text used when no slot has service. AT&T gets null (no label). TMO with IMS registered gets
     * the TMO plmn string. Everyone else gets the generic no-service text. It also returns null
     * when the plugin context or LSState is missing, and callers store the result directly as a
     * label.
     */
    public String getNoServiceString() {
        String plmn_tmo = null;

        if(mPluginContext != null) {
            LSState lsState = LSState.getInstance();
            if (lsState != null) {
                final boolean isAtt = MyProjectSettings.isATT();
                boolean isTMOIMSRegistered = false;
                EventCtrl eventCtrl = lsState.getEventCtrl();

                if (eventCtrl != null) {
                    isTMOIMSRegistered = eventCtrl.isTMOIMSRegistered();
                }
                if (isAtt == true) {
                    plmn_tmo = null;
                }else if (MyProjectSettings.isTMO() == true && isTMOIMSRegistered == true) {
                    plmn_tmo = mPluginContext.getResources().getString(R.string.tmo_plmn);
                }else {
                    plmn_tmo = mPluginContext.getResources().getString(R.string.htc_lockscreen_carrier_no_service);
                }
                MyLog.i(LOG_PREFIX, "getNoServiceString isAtt:" + isAtt + " imsRegistered:" + isTMOIMSRegistered + " noService:" + plmn_tmo);
            }
        }

        return plmn_tmo;
    }

    /**
     * Merges the two holders into one TelephonyState. Single-SIM builds just convert slot 1.
     * Dual-SIM builds derive a combined service status and then pick a SIM state and label
     * according to the CU setting and which slots hold a SIM. A final pass replaces the label for
     * emergency-only or searching states unless the CU branch has turned that pass off.
     */
    private TelephonyState genTelephonyState() {
        TelephonyState state = null;
        State simstate;
        int serviceStatus;
        CharSequence plmn = "";
        CharSequence spn  = "";
        boolean checkIfNeedEmergencyCall = true;
        boolean airplaneMode = false;
        EventCtrl eventCtrl = null;

        if (mLSState != null)       eventCtrl = mLSState.getEventCtrl();
        // Airplane mode is read once here and used only by the emergency override at the end.
        if (eventCtrl != null)      airplaneMode = eventCtrl.isAirPlaneMode();

        if (MyProjectSettings.isSupportMultiPhone()) {
            mTeleState1.dump();
            mTeleState2.dump();

            int telephoneState1 = mTeleState1.getNetworkServiceStatus();
            int telephoneState2 = mTeleState2.getNetworkServiceStatus();
            // Combined status: IN_SERVICE if either slot is in service, otherwise EMERGENCY_ONLY
            // if either slot is emergency-only, otherwise OUT_OF_SERVICE. For example, slot 1
            // OUT_OF_SERVICE and slot 2 EMERGENCY_ONLY give EMERGENCY_ONLY with the label still
            // empty.
            if (telephoneState2 != ServiceState.STATE_IN_SERVICE && telephoneState1 != ServiceState.STATE_IN_SERVICE) {
                if (telephoneState1 != ServiceStateReflection.STATE_EMERGENCY_ONLY
                        && telephoneState2 != ServiceStateReflection.STATE_EMERGENCY_ONLY) {
                    serviceStatus = ServiceStateReflection.STATE_OUT_OF_SERVICE;
                    plmn = getNoServiceString();
                } else {
                    serviceStatus = ServiceStateReflection.STATE_EMERGENCY_ONLY;
                }
            } else {
                serviceStatus = ServiceState.STATE_IN_SERVICE;
            }

            boolean isCU = MyProjectSettings.isCU();
            // The CU dual-SIM label carries per-slot suffixes and its own no-SIM and no-service
            // wording, so the generic emergency override below is switched off for it.
            if (isCU) {
                boolean simProblem1 = mTeleState1.isSimProblem();
                boolean simProblem2 = mTeleState2.isSimProblem();
                // A SIM error state is reported only when both slots have a problem. Otherwise
                // READY is used, so one usable SIM hides the other's error; with both in trouble,
                // slot 1's state wins.
                if (simProblem1 && simProblem2) {
                    simstate = mTeleState1.getSimState();
                }else {
                    simstate = State.READY;
                }

                checkIfNeedEmergencyCall = false;
                boolean noSIM = false;
                boolean bothDisable = false;
                boolean onlySlot1 = false;
                boolean onlySlot2 = false;
                if (mTeleState1.isSimMissed() && mTeleState2.isSimMissed()) {
                    noSIM = true;
                }
                // Both SIMs are inserted but both radios report off.
                if ((!mTeleState1.isSimMissed() && !mTeleState1.isSlotEnable()) &&
                (!mTeleState2.isSimMissed() && !mTeleState2.isSlotEnable())) {
                    bothDisable = true;
                }

                // onlySlot1 means slot 1 has a SIM and slot 2 is missing or radio-off; onlySlot2
                // is the mirror case. Both can be true together, and the else-if chain below then
                // prefers slot 1, after noSIM and bothDisable have been ruled out.
                if (!mTeleState1.isSimMissed() && (!mTeleState2.isSIMOK2Show())) {
                    onlySlot1 = true;
                }
                if (!mTeleState1.isSIMOK2Show() && !mTeleState2.isSimMissed()) {
                    onlySlot2 = true;
                }

                if (noSIM) {
                    plmn = mPluginContext.getString(R.string.lockscreen_no_sim_title);
                }else if(bothDisable) {
                    plmn = mPluginContext.getString(R.string.htc_lockscreen_carrier_no_service);
                }else if(onlySlot1) {
                    // The single-slot cases pass the combined status. The two-slot case below lets
                    // each name use its own slot's status.
                    plmn = getOperatorNameForCU(mTeleState1, serviceStatus);
                }else if(onlySlot2) {
                    plmn = getOperatorNameForCU(mTeleState2, serviceStatus);
                }else {
                    CharSequence plmn1 = getOperatorNameForCU(mTeleState1);
                    CharSequence plmn2 = getOperatorNameForCU(mTeleState2);
                    StringBuffer strBuffer1 = new StringBuffer(plmn1);
                    StringBuffer strBuffer2 = new StringBuffer(plmn2);
                    int differLength = 0;

                    // Pads the shorter name with trailing spaces to the longer length so the two
                    // halves line up. For example, "ABC(1)" (6 chars) and "DE(2)" (5 chars) make
                    // the second "DE(2) ".
                    if (strBuffer1.length() > strBuffer2.length()) {
                        differLength = strBuffer1.length() - strBuffer2.length();
                        for(int i=0; i<differLength;i++){
                            strBuffer2.append(" ");
                        }
                    }else if (strBuffer1.length() < strBuffer2.length()) {
                        differLength = strBuffer2.length() - strBuffer1.length();
                        for(int i=0; i<differLength;i++){
                            strBuffer1.append(" ");
                        }
                    }
                    // The halves are joined with U+3000, the ideographic (full-width) space.
                    plmn = strBuffer1.toString() + "\u3000" + strBuffer2.toString();
                }
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode cu" + " noSIM:" + noSIM + " bothDisable:" + bothDisable + " onlySlot1:" + onlySlot1 +
                        " onlySlot2:" + onlySlot2 + " plmn:" + plmn);
                state = new TelephonyState(simstate, serviceStatus, plmn, spn);
            }else if (mTeleState1.isSimMissed() && mTeleState2.isSimMissed()) {
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode no sim");
                simstate = State.ABSENT;
                state = new TelephonyState(simstate, serviceStatus, plmn, spn);
            } else if (mTeleState1.isSimMissed()) {
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode use sim 2");
                state = getTelephonyState(mTeleState2);
            } else if (mTeleState2.isSimMissed()) {
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode use sim 1");
                state = getTelephonyState(mTeleState1);
            } else {
                boolean simProblem1 = mTeleState1.isSimProblem();
                boolean simProblem2 = mTeleState2.isSimProblem();
                if (simProblem1 && simProblem2) {
                    simstate = mTeleState1.getSimState();
                }else {
                    simstate = State.READY;
                }

                // Both SIMs are present outside CU, so the two plmns are padded to equal length as
                // in the CU branch.
                CharSequence plmn1 = mTeleState1.getPlmn();
                CharSequence plmn2 = mTeleState2.getPlmn();
                StringBuffer strBuffer1 = new StringBuffer(plmn1);
                StringBuffer strBuffer2 = new StringBuffer(plmn2);
                int differLength = 0;

                if (strBuffer1.length() > strBuffer2.length()) {
                    differLength = strBuffer1.length() - strBuffer2.length();
                    for(int i=0; i<differLength;i++){
                        strBuffer2.append(" ");
                    }
                }else if (strBuffer1.length() < strBuffer2.length()) {
                    differLength = strBuffer2.length() - strBuffer1.length();
                    for(int i=0; i<differLength;i++){
                        strBuffer1.append(" ");
                    }
                }

                boolean showed = false;
                if (telephoneState1 == ServiceState.STATE_IN_SERVICE
                        || telephoneState2 != ServiceState.STATE_IN_SERVICE) {
                    plmn = strBuffer1.toString();
                    showed = true;
                }

                if (telephoneState2 == ServiceState.STATE_IN_SERVICE) {
                    if (showed) {
                        plmn = plmn + "\u3000";
                    }
                    plmn = plmn + strBuffer2.toString();
                }
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode simState:" + simstate + " isCU:" + isCU + " plmn:" + plmn);
                state = new TelephonyState(simstate, serviceStatus, plmn, spn);
            }

            // Every dual-SIM branch ends with the combined status, including the single-slot
            // branches whose TelephonyState carried that slot's own status.
            state.mNetworkServiceStatus = serviceStatus;
        }else {
            MyLog.i(LOG_PREFIX, "getTelephonyState singal mode");
            state = getTelephonyState(mTeleState1);
        }

        // Runs for single-SIM builds and for non-CU dual-SIM builds. The label and spn are
        // replaced only for emergency-only or network-searching status outside airplane mode.
        if (checkIfNeedEmergencyCall && state != null) {
            serviceStatus = state.mNetworkServiceStatus;
            MyLog.i(LOG_PREFIX, "serviceStatus:" + serviceStatus + " airplaneMode:" + airplaneMode);
            if ((serviceStatus == ServiceStateReflection.STATE_EMERGENCY_ONLY || serviceStatus == ServiceStateReflection.STATE_NETWORK_SEARCHING) && !airplaneMode) {
                if (mShowEmergencyHint) {
                    // CU can only reach this point in single-SIM builds, because the CU dual-SIM
                    // branch clears checkIfNeedEmergencyCall. There an absent SIM reads as no SIM
                    // rather than emergency only.
                    if (state.mSimState == State.ABSENT && MyProjectSettings.isCU()) {
                        state.mPlmn = mPluginContext.getString(R.string.lockscreen_no_sim_title);
                        state.mSpn = "";
                    }else {
                        state.mPlmn = mPluginContext.getString(R.string.htc_lockscreen_carrier_emergency_only);
                        state.mSpn = "";
                    }
                } else {
                    state.mPlmn = mPluginContext.getString(R.string.htc_lockscreen_carrier_no_service);
                    state.mSpn = "";
                }
            }
        }

        if (state != null) {
            MyLog.i(LOG_PREFIX, "mShowEmergencyHint:" + mShowEmergencyHint + " serviceStatus:" + state.mNetworkServiceStatus + " state:" + state.mPlmn);
        }else {
            MyLog.i(LOG_PREFIX, "getTelephonyState return null");
        }
        return state;
    }

    /**
     * Uses the slot's own status, unlike the two-argument form, which callers may give the
     * combined status. A null holder gives "".
     */
    private CharSequence getOperatorNameForCU(LSTelephoneState teleState) {
        CharSequence plmn = "";
        if (teleState == null) {
            MyLog.w(LOG_PREFIX, "getOperatorNameForCU teleState is null");
        }else {
            plmn = getOperatorNameForCU(teleState, teleState.mNetworkServiceStatus);
        }
        return plmn;
    }

    /**
     * Starts from the slot's plmn. Outside airplane mode it substitutes the no-SIM text for a
     * missing SIM, or the no-service text for emergency-only status. It then appends the localized
     * slot tag in parentheses, for example a plmn "X" on slot 1 becomes "X(" + slot1 string + ")".
     * An unknown mType gets no suffix.
     */
    private CharSequence getOperatorNameForCU(LSTelephoneState teleState, int serviceState) {
        CharSequence plmn = "";

        if(teleState == null) {
            MyLog.w(LOG_PREFIX, "getOperatorNameForCU teleState is null");
        }else {
            plmn = teleState.getPlmn();

            // airplane mode for CU
            boolean airplaneMode = false;
            EventCtrl eventCtrl = null;

            if (mLSState != null)       eventCtrl = mLSState.getEventCtrl();
            if (eventCtrl != null)      airplaneMode = eventCtrl.isAirPlaneMode();
            if (!airplaneMode) {
                if(teleState.isSimMissed()) {
                    plmn = mPluginContext.getString(R.string.lockscreen_no_sim_title);
                }else if (serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
                    plmn = mPluginContext.getString(R.string.htc_lockscreen_carrier_no_service);
                }
            }


            if(teleState.mType == TelephoneStateCtrl.TELEPHONE_TYPE_NORMAL) {
                plmn = plmn + "(" + mPluginContext.getString(R.string.lockscreen_slot1) + ")";
            }else if(teleState.mType == TelephoneStateCtrl.TELEPHONE_TYPE_SUB) {
                plmn = plmn + "(" + mPluginContext.getString(R.string.lockscreen_slot2) + ")";
            }
            MyLog.i(LOG_PREFIX, "getOperatorNameForCU :" + teleState.mType + " plmn:" + plmn);
        }

        return plmn;
    }

    /**
     * Copies one holder into a TelephonyState; getPlmn/getSpn turn null into "". In multi-phone
     * builds, NOT_READY on a slot whose SIM is not counted missing is reported as READY.
     */
    private TelephonyState getTelephonyState(LSTelephoneState lsTelestate) {
        State simstate  = lsTelestate.getSimState();
        int serviceSate = lsTelestate.getNetworkServiceStatus();
        CharSequence plmn = lsTelestate.getPlmn();
        CharSequence spn  = lsTelestate.getSpn();

        if (MyProjectSettings.isSupportMultiPhone() && simstate == State.NOT_READY
                && lsTelestate.isSimMissed() == false) {
            simstate = State.READY;
        }

        return new TelephonyState(simstate, serviceSate, plmn, spn);
    }

    /**
     * The radio changed: both holders reread their names from the monitor and keep their SIM and
     * service state, then the merged state is rebuilt.
     */
    public void onRadioChange() {
        if (mTeleState1 != null)    mTeleState1.updatePlmnSpn();
        if (mTeleState2 != null)    mTeleState2.updatePlmnSpn();
        updatePhoneState();
    }

    /**
     * The state argument is not used, and the matching holder rereads everything from the monitor.
     * An unknown slot id refreshes no holder but still rebuilds the merged state.
     */
    public void onIccStateChanged(State state, int iccSlotId) {
        if(iccSlotId == TelephonyMonitorReflection.SOLT_1_ID) {
            mTeleState1.update();
        } else if(iccSlotId == TelephonyMonitorReflection.SOLT_2_ID) {
            mTeleState2.update();
        }
        updatePhoneState();
    }

    /**
     * Slot-2 carrier update: the names come from the caller, while the SIM and service state are
     * reread from the monitor.
     */
    public void onRefreshSubCarrierInfo(CharSequence plmn, CharSequence spn) {
        mTeleState2.update(plmn, spn);
        mTeleState2.dump();
        updatePhoneState();
    }

    /**
     * Single-slot carrier update for slot 1. When the monitor is unavailable the status defaults
     * to in-service, so the supplied plmn can be shown.
     */
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
        MyLog.i(LOG_PREFIX, "onRefreshCarrierInfo plmn:" + plmn + " spn:" + spn);
        int serviceSate = ServiceStateReflection.STATE_IN_SERVICE;
        KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
        if (monitor != null) {
            serviceSate = monitor.getNetowrkServiceStatus();
        }

        // The holder must be updated before updatePhoneState so the rebuild sees the new values.
        // dump afterwards only logs.
        mTeleState1.update(serviceSate, plmn, spn);
        updatePhoneState();
        mTeleState1.dump();
    }

    /**
     * Slot-aware variant: the status is read for the given slot, and an id matching neither slot
     * changes no holder but still triggers a rebuild.
     */
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int iccSlotId) {
        MyLog.i(LOG_PREFIX, "onRefreshCarrierInfo plmn:" + plmn + " spn:" + spn);
        int serviceSate = ServiceStateReflection.STATE_IN_SERVICE;
        KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
        if (monitor != null) {
            serviceSate = monitor.getNetowrkServiceStatus(iccSlotId);
        }

        if(iccSlotId == TelephonyMonitorReflection.SOLT_1_ID) {
            mTeleState1.update(serviceSate, plmn, spn);
            mTeleState1.dump();
        } else if(iccSlotId == TelephonyMonitorReflection.SOLT_2_ID) {
            mTeleState2.update(serviceSate, plmn, spn);
            mTeleState2.dump();
        }
        updatePhoneState();
    }

    /**
     * Slot 1 takes the SIM state passed in rather than the monitor's, then refreshes its service
     * status and names, whose rules depend on that SIM state.
     */
    public void onSimStateChanged(State state) {
        MyLog.i(LOG_PREFIX, "onSimStateChanged state:" + state);

        mTeleState1.update(state);
        updatePhoneState();
        mTeleState1.dump();
    }

    /**
     * Replaces the cached snapshot and then passes 0 to the inherited sendAction whether or not
     * the new state is null.
     */
    public void updatePhoneState() {
        mTelephonyState = genTelephonyState();
        if (mTelephonyState != null) {
            State simstate = mTelephonyState.mSimState;
            int serviceSate = mTelephonyState.mNetworkServiceStatus;
            MyLog.d(LOG_PREFIX, "updPhoneState simState:" + simstate + " serviceState:" + serviceSate);
        }
        sendAction(0);
    }

    /**
     * Always returns a two-element array (plmn, spn). Both entries are null in WiFi-only builds or
     * before the first updatePhoneState.
     */
    public CharSequence[] getPlmnAndSpn() {
        CharSequence[] opNames = new CharSequence[2];
        if (!MyProjectSettings.isWifiOnly()) {
            TelephonyState telephonyState = mTelephonyState;
            if (telephonyState != null) {
                opNames[0] = telephonyState.mPlmn;
                opNames[1] = telephonyState.mSpn;
            }
        }
        return opNames;
    }


    public TelephonyState getTelephonyState() {
        return mTelephonyState;
    }

    /**
     * True only in KT builds when the cached SIM state is ICC_FAIL and the system property reads
     * 5; an unset property reads as 0.
     */
    public boolean isWiFiOnlySIM() {
        boolean result = false;
        if (mTelephonyState != null) {
            State simstate = mTelephonyState.mSimState;

            if (MyProjectSettings.isKT() && simstate == State.ICC_FAIL
                    && SystemPropertiesReflection.getInt("gsm.sim.numeric.types", 0) == 5) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the cached SIM state is a PIN, PUK, network-lock (as judged by IccCardConstants),
     * permanently disabled, IMEI-locked or PUK-perm-blocked state, SIM state display is on and
     * airplane mode is off. Without an EventCtrl the display flag stays false, so this reports
     * unlocked.
     */
    public boolean isSimLocked() {
        boolean isSimLocked = false;
        if (mLSState == null) return isSimLocked;
        TelephonyState telephonyState = mTelephonyState;
        if (telephonyState != null) {
            State state = telephonyState.mSimState;
            boolean needShowSimState = false;
            boolean isAirplaneMode = false;
            EventCtrl eventCtrl = mLSState.getEventCtrl();
            if (eventCtrl != null) {
                needShowSimState = eventCtrl.isNeedShowSimState();
                isAirplaneMode = eventCtrl.isAirPlaneMode();
            }
            if (needShowSimState && !isAirplaneMode) {
                if (state != null) {
                    if (state == State.PIN_REQUIRED || IccCardConstants.isShowNetworkLockedUIonLockscreen(state) ||
                            state == State.PUK_REQUIRED ||state == State.PERM_DISABLED ||
                            state == State.IMEI_LOCKED ||state == State.PUK_PERM_BLOCKED) {
                        isSimLocked = true;
                    }
                }
            }
            MyLog.d(LOG_PREFIX, "state is:" + state);
        }
        return isSimLocked;
    }

    @Override
    public void onConfigurationChange() {
        super.onConfigurationChange();
        if (mPluginContext != null) {
            Configuration cfg = mPluginContext.getResources().getConfiguration();
            if (null != cfg) {
                Locale locale = cfg.locale;
                boolean hasChange = false;
                // A null mLocale never equals the new locale, so the first change after a start
                // without a locale always counts as changed.
                if (!locale.equals(mLocale)) {
                    mLocale = locale;
                    hasChange = true;
                }

                if (hasChange) {
                    if (mTeleState1 != null)
                        mTeleState1.updatePlmnSpn();

                    if (mTeleState2 != null)
                        mTeleState2.updatePlmnSpn();

                    updatePhoneState();
                    }
            }
        }
    }

    /**
     * Per-slot state with public mutable fields. mType chooses which slot's monitor and telephony
     * calls are used. The fields start null or 0 until one of the update methods runs.
     */
    public class LSTelephoneState {
        public int mType;
        public State mSimState;
        public int mNetworkServiceStatus;
        public CharSequence mPlmn;
        public CharSequence mSpn;

        public LSTelephoneState(int type) {
            mType = type;
        }

        /**
         * A slot counts as disabled only when its SIM indicator state equals the radio-off value.
         * It defaults to enabled when LSState is missing or the type is unknown.
         */
        public boolean isSlotEnable() {
            boolean enable = true;
            if (mLSState != null) {
                if (mType == TELEPHONE_TYPE_NORMAL) {
                    if (TelephonyUtilsReflection.getSimIndicatorStateGemini(TelephonyMonitorReflection.SOLT_1_ID) != PhoneConstantsReflection.SIM_INDICATOR_RADIOOFF) {
                        enable = true;
                    }else {
                        enable = false;
                    }
                }else if (mType == TELEPHONE_TYPE_SUB) {
                    if (TelephonyUtilsReflection.getSimIndicatorStateGemini(TelephonyMonitorReflection.SOLT_2_ID) != PhoneConstantsReflection.SIM_INDICATOR_RADIOOFF) {
                        enable = true;
                    }else {
                        enable = false;
                    }
                }
            }
            return enable;
        }


        /**
         * Keeps the previous status when the monitor is unavailable. A holder never updated reads
         * 0, the value of ServiceState.STATE_IN_SERVICE.
         */
        public void updateServiceState() {
            KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
            if (monitor != null) {
                if (mType == TELEPHONE_TYPE_SUB) {
                    mNetworkServiceStatus = monitor.getNetowrkServiceStatus(TelephonyMonitorReflection.SOLT_2_ID);
                }else {
                    mNetworkServiceStatus = monitor.getNetowrkServiceStatus();
                }
            }
        }

        /**
         * Rereads the names from the monitor for this slot. A missing monitor passes nulls, which
         * updatePlmnAndSpn turns into a label according to the service status. A missing LSState
         * leaves everything unchanged.
         */
        public void updatePlmnSpn() {
            LSState lsState = LSState.getInstance();
            if (lsState == null)    return;
            KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
            CharSequence plmn = null, spn = null;
            if (mType == TELEPHONE_TYPE_SUB && monitor != null) {
                plmn = monitor.getTelephonyPlmn(TelephonyMonitorReflection.SOLT_2_ID);
                spn = monitor.getTelephonySpn(TelephonyMonitorReflection.SOLT_2_ID);
            }else {
                if (monitor != null) {
                    plmn = monitor.getTelephonyPlmn();
                    spn = monitor.getTelephonySpn();
                }
            }
            updatePlmnAndSpn(plmn, spn);
        }

        public void updateSimState() {
            if (mType == TELEPHONE_TYPE_SUB) {
                mSimState = getSubState();
            }else {
                mSimState = getMainState();
            }
        }

        /**
         * SIM state and service status are refreshed before the names because updatePlmnAndSpn
         * decides from mSimState and mNetworkServiceStatus.
         */
        public void update() {
            updateSimState();
            updateServiceState();
            updatePlmnSpn();
        }

        public void update(State state) {
            mSimState = state;
            updateServiceState();
            updatePlmnSpn();
        }

        /**
         * Used by the carrier-info callbacks. The SIM state comes from the monitor, while the
         * status and names come from the caller.
         */
        public void update(int serviceState, CharSequence plmn, CharSequence spn) {
            updateSimState();
            mNetworkServiceStatus = serviceState;
            updatePlmnAndSpn(plmn, spn);
        }

        public void update(CharSequence plmn, CharSequence spn) {
            updateSimState();
            updateServiceState();
            updatePlmnAndSpn(plmn, spn);
        }


        /**
         * Falls back to NOT_READY when the monitor is unavailable. Multi-phone builds ask for slot
         * 1 explicitly, and single-SIM builds use the monitor's default SIM.
         */
        private State getMainState() {
            State mainSimState = State.NOT_READY;
            KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
            if (MyProjectSettings.isSupportMultiPhone()) {
                if (monitor != null) {
                    mainSimState = monitor.getSimState(TelephonyMonitorReflection.SOLT_1_ID);
                }
                MyLog.i(LOG_PREFIX, "(DUAL_SIM)getMainState:" + mainSimState + " slot:" + TelephonyMonitorReflection.SOLT_1_ID);
            }else {
                if (monitor != null) {
                    mainSimState = monitor.getSimState();
                }
                MyLog.i(LOG_PREFIX, "(SIM)getMainState:" + mainSimState);
            }

            return mainSimState;
        }

        private State getSubState() {
            State subSimState = State.NOT_READY;
            KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
            if (monitor != null) {
                subSimState = monitor.getSimState(TelephonyMonitorReflection.SOLT_2_ID);
            }

            MyLog.i(LOG_PREFIX, "(DUAL_SIM)getSubState:" + subSimState + " slot:" + TelephonyMonitorReflection.SOLT_2_ID);

            return subSimState;
        }

        /**
         * Never returns null; an empty or null name becomes "".
         */
        public CharSequence getPlmn() {
            return TextUtils.isEmpty(mPlmn) ? "" : mPlmn;
        }

        public CharSequence getSpn() {
            return TextUtils.isEmpty(mSpn) ? "" : mSpn;
        }

        public int getNetworkServiceStatus() {
            return mNetworkServiceStatus;
        }

        public State getSimState() {
            return mSimState;
        }

        /**
         * Seven lock and failure states count as problems. ABSENT, READY, NOT_READY, UNKNOWN and
         * PUK_PERM_BLOCKED do not.
         */
        public boolean isSimProblem() {
            boolean simProblem = false;
            if (mSimState == State.PIN_REQUIRED ||
                mSimState == State.NETWORK_LOCKED ||
                mSimState == State.PUK_REQUIRED ||
                mSimState == State.ICC_FAIL ||
                mSimState == State.IMEI_LOCKED ||
                mSimState == State.ICC_EXPIRED ||
                mSimState == State.PERM_DISABLED) {
               simProblem = true;
            }
            return simProblem;
        }

        /**
         * A SIM is present and its radio is not off.
         */
        public boolean isSIMOK2Show() {
            return !isSimMissed() && isSlotEnable();
        }

        /**
         * Missing means SIM state display is on, airplane mode is off and the state is ABSENT;
         * single-SIM builds also count UNKNOWN and NOT_READY. It returns false when LSState is
         * missing, and without an EventCtrl the display flag defaults to true.
         */
        public boolean isSimMissed() {
            boolean simMissed = false;

            LSState lsState = LSState.getInstance();
            if (lsState == null)    return simMissed;
            boolean needShowSimState = true;
            boolean isAirplaneMode = false;
            EventCtrl eventCtrl = lsState.getEventCtrl();

            if (eventCtrl != null) {
                needShowSimState = eventCtrl.isNeedShowSimState();
                isAirplaneMode = eventCtrl.isAirPlaneMode();
            }
            MyLog.i(LOG_PREFIX, "isSimMissed mType:" + mType + " mSimState:" + mSimState + " needShowSimState:" + needShowSimState + " isAirPlane:" + isAirplaneMode);
            boolean isDualSim = MyProjectSettings.isSupportMultiPhone();
            if (needShowSimState && !isAirplaneMode && (mSimState == State.ABSENT ||
                (!isDualSim && mSimState == State.UNKNOWN) || (!isDualSim && mSimState == State.NOT_READY))) {
                simMissed = true;
            }
            return simMissed;
        }


        public void dump() {
            MyLog.i(LOG_PREFIX, "dump mType:" + mType + " mSimState:" + mSimState + " mNetworkServiceStatus:" + mNetworkServiceStatus + " mPlmn:" + mPlmn + " mSpn:" + mSpn);
        }


        /**
         * Turns raw plmn/spn into this slot's label. Airplane mode clears both. Otherwise leading
         * spaces are stripped through MyUtil.clearFrontEndSpace and the service status picks the
         * text. The holder must already have its current SIM state and status.
         */
        private void updatePlmnAndSpn(CharSequence plmn, CharSequence spn) {
            LSState lsState = LSState.getInstance();
            if (lsState == null)    return;
            boolean needShowSimState = true;
            boolean isAirplaneMode = false;
            EventCtrl eventCtrl = lsState.getEventCtrl();
            if (eventCtrl != null) {
                needShowSimState = eventCtrl.isNeedShowSimState();
                isAirplaneMode = eventCtrl.isAirPlaneMode();
                eventCtrl.isTMOIMSRegistered();
            }

            MyLog.i(LOG_PREFIX, "updPlmnAndSpn isAirPlane:" + isAirplaneMode + " needShowSimState:" + needShowSimState
                    + " SimState:" + mSimState + " NetworkServiceStatus:" + mNetworkServiceStatus);

            if (isAirplaneMode) {
                mPlmn = null;
                mSpn = null;
            } else {
                plmn = MyUtil.clearFrontEndSpace(plmn);
                spn = MyUtil.clearFrontEndSpace(spn);
                final boolean isAtt = MyProjectSettings.isATT();
                final boolean isDualSim = MyProjectSettings.isSupportMultiPhone();
                // An unknown SIM state (null, or UNKNOWN/NOT_READY in single-SIM builds) with
                // display on takes this empty branch, which leaves the previous mPlmn and mSpn
                // untouched.
                if(needShowSimState && (mSimState == null ||
                        (((mSimState == State.UNKNOWN) && !isDualSim) ||
                         ((mSimState == State.NOT_READY) && !isDualSim)))) {
                } else if (mNetworkServiceStatus == ServiceStateReflection.STATE_IN_SERVICE) {
                    // The plmn is preferred. If only the spn exists it is promoted to the plmn.
                    // For example, plmn "" and spn "Foo" give mPlmn "Foo" and mSpn null.
                    if (!TextUtils.isEmpty(plmn)) {
                        mPlmn = plmn;
                        mSpn =  spn;
                    }else if (!TextUtils.isEmpty(spn)) {
                        mPlmn = spn;
                        mSpn = null;
                    }else {
                        mPlmn = null;
                        mSpn = null;
                    }

                }else if (mNetworkServiceStatus == ServiceStateReflection.STATE_EMERGENCY_ONLY) {
                    mPlmn = null;
                    mSpn = null;
                }else if (mNetworkServiceStatus == ServiceStateReflection.STATE_NETWORK_SEARCHING) {
                    // AT&T shows no label while searching.
                    if (isAtt == true) {
                        mPlmn = null;
                    }else {
                        // Without a plugin context, mPlmn keeps its previous value while mSpn is
                        // still cleared.
                        if (mPluginContext != null) {
                            mPlmn = mPluginContext.getResources().getString(R.string.htc_lockscreen_carrier_searching);
                        }
                    }
                    mSpn = null;
                }else {
                    // Covers out-of-service and any other status. It may store null, for example
                    // for AT&T, which getPlmn reports as "".
                    mPlmn = getNoServiceString();
                    mSpn = null;
                }
            }
        }
    }

}
