/*
 * Plays a two-second drop-down hint on an arrow image: the arrow turns visible when its animator
 * starts and is set to GONE when it ends or is cancelled. playDropDownHintAnimator first loads the
 * arrow drawable and puts this view on a software layer, then plays a linear ObjectAnimator
 * through one shared AnimatorSet unless that set is still running; cancelDropDownHintAnimator
 * stops a running set. The end callback also clears the arrow's drawable, which is why each play
 * reloads it.
 */
package com.htc.lockscreenlite.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;

public class WidgetDropDownHintView extends ImageView {

    /**
     * Shared by every play; its running state is what blocks a second play while one is active.
     */
    private AnimatorSet mWidgetArrowAnime = new AnimatorSet();
    private ImageView mDropDownArrow;
    private LSState mLSState = LSState.getInstance();

    public WidgetDropDownHintView(Context context){
        super(context);
    }

    public WidgetDropDownHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetDropDownHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * On an ImageView, findViewById matches only this view's own id, so the arrow is this view
     * when its id is drop_down_widget_hint and null otherwise; a null arrow skips loading the
     * drawable.
     */
    private void initWidgetHintArrow() {
        setSoftLayer(this);
        mDropDownArrow = (ImageView) findViewById(R.id.drop_down_widget_hint);
        if (mDropDownArrow != null) {
            Resources res = getResources();
            if (res != null) {
                mDropDownArrow.setImageDrawable(res.getDrawable(R.drawable.lockscreen_slide_down_hit));
            }
        }
    }

    private void setSoftLayer(View view){
        if (view != null){
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private ObjectAnimator getArrowAnimation(final ImageView view) {
        if (view == null) {
            return null;
        }
        // Removes the arrow's drawable at the end of the run; initWidgetHintArrow sets it again
        // before the next run.
        Animation.AnimationListener AniamtionLs = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                view.setImageDrawable(null);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        };
        return getArrowAnimation(view, AniamtionLs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ObjectAnimator getArrowAnimation(ImageView view, Animation.AnimationListener listener) {
        // Animates an int property named MyDrawable to 0 for 2000 ms at a linear pace; the
        // Animator callbacks below forward to the Animation.AnimationListener with null, as no
        // view Animation exists.
        ObjectAnimator arrowAnimator = ObjectAnimator.ofInt(view, "MyDrawable", 0);
        if (arrowAnimator != null) {
            arrowAnimator.setDuration(2000L);
            arrowAnimator.setInterpolator(new LinearInterpolator());
            arrowAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (mDropDownArrow != null) {
                        mDropDownArrow.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the drawable through the listener, then hides the arrow.
                    listener.onAnimationEnd(null);
                    if (mDropDownArrow != null) {
                        mDropDownArrow.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(null);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(null);
                    // The arrow is visible only between start and end or cancel.
                    if (mDropDownArrow != null) {
                        mDropDownArrow.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return arrowAnimator;
    }

    public void playDropDownHintAnimator() {
        initWidgetHintArrow();
        ObjectAnimator hideDropDownHintAnim = getArrowAnimation(mDropDownArrow);

        // Skips the play while an earlier run is still going, or when getArrowAnimation returned
        // null because no arrow was found.
        if ((mWidgetArrowAnime != null) && !mWidgetArrowAnime.isRunning() && (hideDropDownHintAnim != null)) {
            mWidgetArrowAnime.play(hideDropDownHintAnim);
            mWidgetArrowAnime.start();
        }
    }

    public void cancelDropDownHintAnimator() {
        // Only a running set is cancelled, which hides the arrow through the cancel callback.
        if ((mWidgetArrowAnime != null) && mWidgetArrowAnime.isRunning()) {
            mWidgetArrowAnime.cancel();
        }
    }
}
