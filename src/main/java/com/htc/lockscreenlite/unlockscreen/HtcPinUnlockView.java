/*
 * A PIN variant of HtcKeyInputUnlockView that keeps the password entry and its title in step.
 * After init, resume, verification, each text change and the start or end of a lockout,
 * switchPasswordEntryAndTitle shows the entry and hides the title, or does the reverse.
 * mIsCountdown is true between onAttemptLockoutStart and onAttemptLockoutEnd, and it forces the
 * title to show while it is set. setVisibility turns GONE into INVISIBLE, so the view always keeps
 * its layout space.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;

public class HtcPinUnlockView extends HtcKeyInputUnlockView {
    private static final String TAG = "HtcPinUnlock";
    private boolean mCleanUp = false;
    private boolean mIsCountdown = false;

    public HtcPinUnlockView(Context context) {
        super(context);
        onConstructor(context);
    }

    public HtcPinUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstructor(context);
    }

    private void onConstructor(Context context) {
        if (context == null) {
            MyLog.w(TAG, "onConstructor Failed.");
            return;
        }
    }
    
    @Override
    protected void initView(){
        super.initView();
        
        switchPasswordEntryAndTitle(); 

    }
    
    @Override
    public void onResume(int reason){
        super.onResume(reason); 
        
        switchPasswordEntryAndTitle(); 
    }

    @Override
    public void verifyPasswordAndUnlock(){
        super.verifyPasswordAndUnlock(); 
        
        switchPasswordEntryAndTitle(); 
    }
    
    @Override
    public String getPasswordDescriptionForAcc(){
        String desTxt =  null;
        Context context = this.getContext();
        // Returns null when there is no context or no resources.
        if (context!= null) {
            Resources res = context.getResources();
            if (res!=null) {
                desTxt = res.getString(R.string.keyguard_accessibility_pin_unlock);
            }
        }
        
        return desTxt;
    }
    
    public UnlockViewType getInputType() {
        return UnlockViewType.Pin;
    }

    public void cleanUp() {
        mCleanUp = true;
        super.cleanUp();
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE becomes INVISIBLE, so hiding never collapses the space this view takes in the
        // layout.
        if (visibility == View.GONE) {
            visibility = View.INVISIBLE;
        }
        super.setVisibility(visibility);
    }

    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s); 
        switchPasswordEntryAndTitle();
    }

    @Override
    protected void onAttemptLockoutStart(){
        super.onAttemptLockoutStart();
        
        // The flag is set before the switch runs, so the entry is hidden and the title shown for
        // the whole countdown.
        mIsCountdown = true;
        switchPasswordEntryAndTitle();
    } 
    
    @Override
    protected void  onAttemptLockoutEnd(){
        super.onAttemptLockoutEnd();
        
        mIsCountdown = false;
        switchPasswordEntryAndTitle();
    }     

    protected void switchPasswordEntryAndTitle() {
 
        // Does nothing until both views exist, for example before super.initView has set them.
        if(mPasswordEntry!=null && mTitle!=null){
            // The entry shows only when it is enabled, holds at least one digit and no lockout is
            // running. An empty entry shows the title instead.
            boolean passwordEntryPINvisible = mPasswordEntry.isEnabled() 
                    && !TextUtils.isEmpty(mPasswordEntry.getText()) && !mIsCountdown;
                    
            if(passwordEntryPINvisible){
                mPasswordEntry.setAlpha(1f);
                mTitle.setVisibility(View.INVISIBLE);
            }
            else{
                // Alpha 0 hides the entry but keeps it in the layout and still able to take input,
                // so typing the first digit makes it visible again.
                mPasswordEntry.setAlpha(0f);
                mTitle.setVisibility(View.VISIBLE);
            }
            
            MyLog.i(TAG, "upd password entry:"+passwordEntryPINvisible);
        }    
    }
}
