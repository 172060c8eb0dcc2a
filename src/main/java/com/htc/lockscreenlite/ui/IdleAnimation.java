/*
 * Fades a ViewGroup in or out with view-system AlphaAnimation: fixed 300 ms fade-out and fade-in
 * helpers, a fade-in with its own duration, and a fully configurable fade with alpha range,
 * duration, optional interpolator and start delay. Each method logs a warning and returns for a
 * null view, and otherwise builds a new animation and starts it on that view.
 */
package com.htc.lockscreenlite.ui;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;

import com.htc.lockscreenlite.debug.MyLog;

public class IdleAnimation {
    private final static String PREFIX = "IdleAnimation";

    public IdleAnimation(){
    }

    public void playFadeOutAnimation(ViewGroup view){
        if (view == null) {
            MyLog.w(PREFIX, "playFadeOutAnimation(): Invaild ViewGroup.");
            return;
        }

        // Goes from fully opaque to fully transparent; fillAfter is not set, so the view draws
        // with its own alpha again once the fade ends.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(300);
        view.startAnimation(alphaAnim);
    }

    public void playFadeAnimation(ViewGroup view,Interpolator interpolator, long duration, float startAlpha, float endAlpha,int delayTime){
        if (view == null){
            MyLog.w(PREFIX, "playFadeAnimation: Invaild ViewGroup.");
            return;
        }

        MyLog.d(PREFIX, "playFadeAnimation duration: " + duration + " startAlpha: " + startAlpha +
                " endAlpha: " + endAlpha + " delayTime: " + delayTime);
        AlphaAnimation alphaAnim = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnim.setDuration(duration);
        if (interpolator != null)
            alphaAnim.setInterpolator(interpolator);
        // The fade begins delayTime milliseconds after startAnimation; 0 starts it at once.
        alphaAnim.setStartOffset(delayTime);
        view.startAnimation(alphaAnim);
    }

    public void playFadeInAnimation(ViewGroup view){
        // Uses the same 300 ms as the fixed fade-out.
        playFadeInAnimation(view,300);
    }

    public void playFadeInAnimation(ViewGroup view, int duration){
        if (view == null) {
            MyLog.w(PREFIX, "playFadeOutAnimation(): Invaild ViewGroup.");
            return;
        }

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(duration);
        view.startAnimation(alphaAnim);
    }
}
