/*
 * Shows the network operator text built from the PLMN and SPN names held in the shared telephony
 * state. The text is set once after inflation and again whenever updateOperatorName is called. It
 * returns without touching the text when the context or LSState is missing, and treats a missing
 * telephone control or state as two empty names.
 */
package com.htc.lockscreenlite.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.ctrl.TelephoneStateCtrl;
import com.htc.lockscreenlite.debug.MyLog;

public class OperatorView extends TextView {

    private static final String LOG_PREFIX = "HeadBar";

    public OperatorView(Context context) {
        super(context);
    }

    public OperatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        init();
    }

    public void init(){
        updateOperatorName();
    }

    public void updateOperatorName() {
        Context context = getContext();
        LSState lsState = LSState.getInstance();
        if (context == null || lsState == null){
            return;
        }

        // Starting from empty means a missing control or state ends in empty text, not stale text.
        CharSequence plmn = "";
        CharSequence spn = "";
        TelephoneStateCtrl.TelephonyState telephonyState = null;

        TelephoneStateCtrl telephoneStateCtrl = lsState.getTelephoneStateCtrl();
        if(telephoneStateCtrl != null){
            telephonyState = telephoneStateCtrl.getTelephonyState();
        }

        // The state holds "" for a missing name; empty parts are left out below.
        if(telephonyState != null){
            plmn = telephonyState.mPlmn;
            spn = telephonyState.mSpn;
        }

        // 100 is only the starting capacity; longer names still fit.
        StringBuilder operatorStringBuiler = new StringBuilder(100);
        boolean hasOperator = false;
        if(!TextUtils.isEmpty(plmn)){
            operatorStringBuiler.append(plmn);
            hasOperator = true;
        }

        if(!TextUtils.isEmpty(spn)){
            // The separator goes in only after plmn: plmn "A" and spn "B" give "A B", while an
            // empty plmn and spn "B" give "B".
            if (hasOperator){
                operatorStringBuiler.append(" ");
            }
            operatorStringBuiler.append(spn);
        }

        // With both names empty this is "", so setText clears any earlier operator text.
        CharSequence operator = operatorStringBuiler.toString();
        MyLog.d(LOG_PREFIX, "setOperatorName plmn:" + plmn + " spn:" + spn + " operator:" + operator );
        setText(operator);
    }
}
