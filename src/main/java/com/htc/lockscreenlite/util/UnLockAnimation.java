/*
 * Plays a vertical slide on a view with a decelerating curve and passes the start and end
 * callbacks to an optional listener. disableGC(true) is called just before the start and
 * disableGC(false) in the end callback, so the two calls stay paired for each animation that
 * starts.
 */
package com.htc.lockscreenlite.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.htc.lockscreenlite.debug.MyLog;

public class UnLockAnimation {

    public void playUnlockAnimation(View img, int fromY, int toY, int duration, float deceleratefactor) {
        playUnlockAnimation(img, null, fromY, toY, duration, deceleratefactor);
    }

    public void playUnlockAnimation(final View img, final Animation.AnimationListener listener,
            final int fromY, final int toY, final int duration, final float deceleratefactor) {
        // The deltas are in absolute pixels from the view's laid-out position; fromY 0 and toY 300
        // move it 300 px down.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(duration);
        animation.setStartOffset(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MyLog.i("UnLockAnimation - playUnlockAnimation() - onAnimationStart");
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                disableGC(false);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                MyLog.i("UnLockAnimation - playUnlockAnimation() - onAnimationEnd");
            }
        });
        // A factor of 1.0 gives the standard ease-out curve, and larger values slow the end more
        // sharply.
        animation.setInterpolator(new DecelerateInterpolator(deceleratefactor));
        // With a null view nothing starts, so the listener is never called.
        if (img != null) {
            disableGC(true);
            img.startAnimation(animation);
        }
    }

    public void disableGC(boolean bDisable) {
        // no disableGC
    }

}
