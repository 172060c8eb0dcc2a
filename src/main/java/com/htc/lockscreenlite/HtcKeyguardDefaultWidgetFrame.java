/*
 * Builds a frame-by-frame arrow hint animation for a keyguard widget frame. getArrowAnimation
 * loads six numbered arrow drawables, then returns an ObjectAnimator that steps an int
 * "MyDrawable" from 0 to the array length and shows the matching frame in the target ImageView on
 * each update. The animator cancels itself once the target is detached. It shows mWidgetHintView
 * at start, hides it at end or cancel, and forwards start, repeat and end events to an
 * Animation.AnimationListener. showHintAnimator only defers to the base class.
 */
package com.htc.lockscreenlite;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.lockscreenlite.keyguard.KeyguardWidgetFrame;

/**
 * Keyguard widget frame with an arrow hint animation.
 */
public class HtcKeyguardDefaultWidgetFrame  extends KeyguardWidgetFrame{

    /**
     * Hint view whose visibility the animator listener toggles; every use checks it for null.
     */
    private ImageView mWidgetHintView;
    private static final String TAG = "HtcKgDefaultWidgetFrame";
    
    private AnimatorSet mWidgetArrowAnime = new AnimatorSet();
    
    /**
     * Six arrow frames filled by initWidgetHintArrow; the array length sets both the resource
     * count and the animated range.
     */
    private Drawable[] mWidgetDrawable = new Drawable[6];
    private Context mContext;
    private FrameLayout mDefaultWidgetFrame;
    
    public HtcKeyguardDefaultWidgetFrame(Context context) {
        super(context, null, 0);
        mContext = context;
    }
    
    public HtcKeyguardDefaultWidgetFrame(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        
    }
    
    /**
     * Only this constructor calls initView.
     */
    public HtcKeyguardDefaultWidgetFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }
    
    private void initView() {
    }
    
    @Override
    public void showHintAnimator() {
    	super.showHintAnimator();
    }
    
    private void initWidgetHintArrow() {
        setSoftlayer(mWidgetHintView);
        // load the arrow frame drawables.
        for (int i = 0; i < mWidgetDrawable.length; i++) {
            // i % 6 + 1 maps i = 0..5 to suffixes 1..6, so i = 0 gives lockscreen_arrows_01; a
            // missing name yields id 0, and getDrawable then throws.
            int drawableID = getResources().getIdentifier(
                    "lockscreen_arrows_0" + Integer.toString(i % mWidgetDrawable.length + 1),
                    "drawable", mContext.getPackageName());
            mWidgetDrawable[i] = getResources().getDrawable(drawableID);
        }
    }
    
    private void setSoftlayer(View view) {
        if (view != null){
        	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    
    /**
     * A null view returns null before any drawables load; otherwise the frames are reloaded on
     * each call.
     */
    public ObjectAnimator getArrowAnimation(ImageView view) {
        if (view == null) {
            return null;
        }
        initWidgetHintArrow();
        final ImageView targetView = view;
        
        Animation.AnimationListener AniamtionLs = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the last frame from the view when the animation ends.
                targetView.setImageDrawable(null);
            }
        };
        // A repeat count of 1 plays the sequence twice.
        return getArrowAnimation(view, AniamtionLs, 1, mWidgetDrawable);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public ObjectAnimator getArrowAnimation(ImageView view, final Animation.AnimationListener animationLis,
            int replaytimes, final Drawable[] drawable) {
        final ImageView targetView = view;
        // Values run from 0 to drawable.length inclusive, so the final value, 6, maps to no frame.
        ObjectAnimator arrowAnimator = ObjectAnimator.ofInt(view, "MyDrawable", 0, drawable.length);
        if (arrowAnimator != null) {
            // 720 ms per cycle with linear timing gives each of the six frames about 120 ms.
            arrowAnimator.setDuration(720);
            arrowAnimator.setInterpolator(new LinearInterpolator());
            arrowAnimator.setRepeatCount(replaytimes);
            arrowAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animator) {
                	if(mWidgetHintView != null){
                        mWidgetHintView.setVisibility(View.GONE);
                	}    
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The wrapped listener expects an Animation, which this animator cannot
                    // supply, so null is passed.
                    animationLis.onAnimationEnd(null);
                    if (mWidgetHintView != null){
                        mWidgetHintView.setVisibility(View.GONE);
                    }    
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    animationLis.onAnimationRepeat(null);
                }

                @Override
                public void onAnimationStart(Animator animator) {
            		animationLis.onAnimationStart(null);
                    if (mWidgetHintView != null) {
                        mWidgetHintView.setVisibility(View.VISIBLE);
                    }
                }
            });
            arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation == null || targetView == null) {
                        return;
                    }
                    final ViewParent currentParent = targetView.getParent();
                    if (currentParent == null) {
                        // Cancelling here runs onAnimationCancel, which hides the hint view once
                        // the target is detached.
                        animation.cancel();
                        return;
                    }
                    int drawableNumber = (Integer)animation.getAnimatedValue("MyDrawable");
                    Drawable mydrawable = null;
                    // An out-of-range value, such as the final 6, leaves mydrawable null and
                    // clears the image.
                    if (drawableNumber >= 0 && drawableNumber < drawable.length) {
                        mydrawable = drawable[drawableNumber];
                    }
                    if (targetView.getBackground() != mydrawable) {
                        targetView.setImageDrawable(mydrawable);
                    }
                }
            });
        }
        return arrowAnimator;
    }
}
