/*
 * A PIN keypad view that inflates its button layout into itself and registers itself as click and
 * touch listener on the ten digit buttons, OK and backspace. It sends input to a target view set
 * with setTargetView: characters become key events through the virtual-keyboard character map, and
 * key codes become a down/up pair, both dispatched through
 * ViewRootImplReflection.dispatchKeyFromIme. A touch-down on any wired button vibrates for a
 * length chosen by setVibrate, which combines the system haptic setting with a customization value
 * cached in a static field shared by every instance. addKey and removeKey keep a map of extra
 * views and key codes, guarded by the map's own lock.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.ImageUtil;
import com.htc.lockscreenlite.wrapper.ViewRootImplReflection;

import java.util.HashMap;
import java.util.Map;

public class HtcPinKeyboard extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * One above the largest platform key code, so it cannot match any real KeyEvent code.
     */
    public static final int KEYCODE_CANCEL = KeyEvent.getMaxKeyCode() + 1;
    
    private static final String TAG = "HtcPinKeyboard";
    /**
     * Cached customization vibration length in ms; -1 means it has not been read yet.
     */
    private static int S_VIBRATION_DURATION = -1;
    private Context mSysContext;
    private Vibrator mVibrator;
    /**
     * A duration in milliseconds, not a pattern array; 0 turns off touch vibration.
     */
    private long mVibratePattern = 0L;
    private Map<View, Integer> mExtraButtonMap = new HashMap<View, Integer>();
    private View[] mNumberButtons;
    private View mOk;
    private View mDel;

    private Context mContext;
    private View mTargetView;
    private LSState mLsState = LSState.getInstance();
    // Character codes of '0'..'9'
    private int[] mKeyMapCode = {
            48, 49, 50, 51, 52, 53,
            54, 55, 56, 57
    };
    
    public HtcPinKeyboard(Context context) 
    {
        super(context);
        mContext = context;
        // If the singleton is null, mSysContext and mVibrator stay null. setVibrate() then fails
        // inside its try block and leaves haptics off, and handleKeyDown never vibrates.
        if(mLsState != null )
        {
            mSysContext = mLsState.getSystemUIContext();
            mVibrator =  (Vibrator) mSysContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        initView();   
    }

    public HtcPinKeyboard(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        mContext = context;
        if(mLsState != null )
        {
            mSysContext = mLsState.getSystemUIContext();
            mVibrator =  (Vibrator) mSysContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        
        initView();   
    }

    private void initView()
    {
        // Inflation must come first so the findViewById calls below can find the buttons inside
        // this layout.
        retrieveLayoutFromLockScreen(mContext);
        try
        {
            mNumberButtons = new View[]
            {
                this.findViewById(R.id.zero),
                this.findViewById(R.id.one),
                this.findViewById(R.id.two),
                this.findViewById(R.id.three),
                this.findViewById(R.id.four),
                this.findViewById(R.id.five),
                this.findViewById(R.id.six),
                this.findViewById(R.id.seven),
                this.findViewById(R.id.eight),
                this.findViewById(R.id.nine)
            };
            // A missing id makes this loop or a later call throw. The catch below logs it and
            // leaves the remaining buttons without listeners.
            for(int i = 0; i< mNumberButtons.length ; i++)
            {
                mNumberButtons[i].setOnClickListener(this);
                mNumberButtons[i].setOnTouchListener(this);
            }
            mOk = findViewById(R.id.ok);
            mOk.setOnClickListener(this);
            mOk.setOnTouchListener(this);
            if(mOk instanceof HtcIconButton )
            {
                // The icon is rebuilt as a white bitmap by getDrawable before it is set on the
                // button.
                Drawable back = getDrawable(getResources().getDrawable(R.drawable.icon_btn_enter_light), Color.WHITE);
                ((HtcIconButton)mOk).setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
            }
            
            mDel = findViewById(R.id.backspace);
            mDel.setVisibility(View.VISIBLE);
            mDel.setOnClickListener(this);
            mDel.setOnTouchListener(this);
            if(mDel instanceof HtcIconButton )
            {
                Drawable image = getDrawable(getResources().getDrawable(R.drawable.icon_btn_bksp_light), Color.WHITE);
                ((HtcIconButton)mDel).setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
            }
        }
        catch(Exception ex)
        {
            MyLog.e(TAG, "initView ex:" + ex);
        }
    }
    
    public void setTargetView(View target)
    {
        mTargetView = target;
    }
    
    public void setVibrate()
    {
        boolean hapticEnabled = false;
        try
        {
            // A missing setting counts as 0, which means off. A null mSysContext throws here and
            // also results in off.
            if( Settings.System.getInt(mSysContext.getContentResolver(), 
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0 )
            {
                hapticEnabled = true;
            }
            else
            {
                hapticEnabled = false;
            }
        }
        catch(Exception e)
        {
            MyLog.w(TAG,"setVibrate e:" + e);
            hapticEnabled = false;
        }
        setVibrate(hapticEnabled);
    }
    
    public void setVibrate(boolean vibrate)
    {
        if(vibrate)
        {
            long systemValue = getSystemVibrationDurationInt();
            // A non-positive system value keeps the previous duration. For example, -1 from an
            // unread customization leaves mVibratePattern unchanged.
            if(systemValue > 0)
            {
                mVibratePattern = systemValue;
            }
        }
        else
        {
            mVibratePattern = 0;
        }
    }

    private static int getSystemVibrationDurationInt(){
        // The value is read once and then cached. If no reader is returned, the field stays -1 and
        // the next call tries again.
        if(S_VIBRATION_DURATION < 0){
            HtcWrapCustomizationManager cusMgr = new HtcWrapCustomizationManager();
            if(cusMgr != null){
                HtcWrapCustomizationReader cusRead = cusMgr.getCustomizationReader("System", 1, false);
                if(cusRead != null){
                    // Falls back to 15 ms when the customization has no vibration_duration entry.
                    S_VIBRATION_DURATION = cusRead.readInteger("vibration_duration", 15);
                }
            }
        }
        return S_VIBRATION_DURATION;
    }

    private void sendKeyEventsToTarget(int primaryCode) {
        if( mTargetView == null)
        {
            MyLog.w(TAG,"sendKeyEventsToTarget no target");
            return;
        }
        Handler targetHandler = mTargetView.getHandler();
        // A null handler means the target is not attached to a window, so there is nothing to
        // dispatch to.
        if ( targetHandler == null) {
            MyLog.w(TAG, "sendKeyEventsToTarget no target handler");
            return;
        }
        KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        char[] chars = new char[1];
        chars[0] = (char) primaryCode;
        // The character is turned into a key event sequence. For example, primaryCode 53 ('5')
        // gives KEYCODE_5 down and up. The result is null when the character cannot be typed on
        // the virtual keyboard, and then nothing is sent.
        KeyEvent[] events = kcm.getEvents(chars);
        if (events != null) {
            final int N = events.length;
            for (int i=0; i<N; i++) {
                KeyEvent event = events[i];
                // KeyEvent is immutable, so changeFlags returns a copy marked as coming from a
                // soft keyboard that keeps touch mode.
                event = KeyEvent.changeFlags(event, event.getFlags() | KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                MyLog.si(TAG, "sendKeyEventsToTarget events:"+events);
                ViewRootImplReflection.dispatchKeyFromIme(mTargetView, event);
            }
        }
    }
    public void sendDownUpKeyEvents(int keyEventCode) {
        if( mTargetView == null)
        {
            MyLog.w(TAG,"sendDownUpKeyEvents no target");
            return;
        }
        long eventTime = SystemClock.uptimeMillis();
        Handler targetHandler = mTargetView.getHandler();
        if ( targetHandler == null ) {
            MyLog.w(TAG, "sendDownUpKeyEvents no target handler");
            return;
        }
        // Down and up share one timestamp, so the target sees a single instant key press, for
        // example KEYCODE_DEL for backspace.
        ViewRootImplReflection.dispatchKeyFromIme(
                mTargetView, new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        ViewRootImplReflection.dispatchKeyFromIme(
                mTargetView, new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_UP, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
    
    private void handleBackspace() {
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
    }

    private void handleCharacter(int primaryCode) {
        sendKeyEventsToTarget(primaryCode);
    }

    public void onClick(View view) {
    }

    public void handleKeyDown() {
        if (mVibrator != null && mVibratePattern > 0) {
            mVibrator.vibrate(mVibratePattern);
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN triggers feedback, so a press vibrates once and not on move or release.
        // Returning false lets the button go on to handle the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleKeyDown();
        }
        return false;
    }
    
    public void addKey(View view, int keyCode) {
        // Registering the keyboard as click listener replaces any listener the view already had.
        // removeKey clears it to null rather than restoring the old one.
        synchronized (mExtraButtonMap) {
            mExtraButtonMap.put(view, keyCode);
            view.setOnClickListener(this);
        }
    }
    
    public void removeKey(View view) {
        synchronized (mExtraButtonMap) {
            mExtraButtonMap.remove(view);
            view.setOnClickListener(null);
        }
    }
    
    public View retrieveLayoutFromLockScreen(Context context) {
        View tempView = null;
        try{
            LayoutInflater inflater = LayoutInflater.from(context);
            // With this as the root, the children are attached to this view and this view is
            // returned. Any exception is swallowed and the method returns null.
            tempView = inflater.inflate(R.layout.specific_lockscreen_pin_keyboard, this);
        } catch (Exception e) {
        }
         return tempView;
     }
    
    private Drawable getDrawable(Drawable d, int color) 
    {
        Drawable toRet = null;
        // A null input gives a null result. Otherwise the result is a bitmap that
        // ImageUtil.getBitmap builds from d and color.
        if (d != null) {
            toRet = new BitmapDrawable(getResources(), ImageUtil.getBitmap(d, color));
        }
        return toRet;
    }
}
