/*
 * Plays a short frame-by-frame arrow hint on an ImageView: six drawables named
 * lockscreen_arrows_01 to lockscreen_arrows_06 are loaded, and an integer animator steps an index
 * through them, setting each as the image. playArrowAnimator reloads the drawables and builds a
 * new animator on every call, then starts it only if no earlier set is still running;
 * cancelArrowAnimator stops a running set. The view shows itself when the animation starts and
 * hides itself when it ends or is cancelled.
 */
package com.htc.lockscreenlite.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class ArrowAnimationView extends ImageView{
	private static final String LOG_PREFIX = "WidgetArrowAnimationView";
	/**
	 * Frames in play order; the array length sets both how many resources are loaded and the
	 * animator's end value.
	 */
	private Drawable[] mWidgetDrawable = new Drawable[6];
	private AnimatorSet mWidgetArrowAnime = new AnimatorSet();

	public ArrowAnimationView(Context context) {
		super(context);
	}
	
	public ArrowAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ArrowAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initWidgetHintArrow() {
		setSoftLayer(this);
		Context context = getContext();
		if (null != context) {
			for (int i = 0; i < mWidgetDrawable.length; i++) {
				// Example: i = 0 gives "lockscreen_arrows_01" and i = 5 gives
				// "lockscreen_arrows_06".
				int drawableID = getResources()
						.getIdentifier( "lockscreen_arrows_0"+ Integer.toString(i%mWidgetDrawable.length + 1), "drawable",context.getPackageName());
				mWidgetDrawable[i] = getResources().getDrawable(drawableID);
			}
		}
	}

	private void setSoftLayer(View view) {
		if (view != null)
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private ObjectAnimator getArrowAnimation(final ImageView view) {
		if (view == null)
			return null;
		Animation.AnimationListener AniamtionLs =  new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the image once the run ends so the last frame does not stay on screen.
				view.setImageDrawable(null);
			}
		};

		// A repeat count of 1 means the frames play twice.
		return getArrowAnimation(view, AniamtionLs, 1, mWidgetDrawable);
	}
	

	@TargetApi(16)
	private ObjectAnimator getArrowAnimation(final ImageView view,
			final Animation.AnimationListener listener, int replaytimes,
			final Drawable[] drawable) {
		// Counts from 0 up to drawable.length, so the final value 6 lies past the last index and
		// maps to no drawable.
		ObjectAnimator arrowAnimator = ObjectAnimator.ofInt(view,"MyDrawable", 0,drawable.length);
		if(arrowAnimator ==null)
			return arrowAnimator;
		
		// 720 ms linear over six frames gives about 120 ms per frame.
		arrowAnimator.setDuration(720);
		arrowAnimator.setInterpolator(new LinearInterpolator());
		arrowAnimator.setRepeatCount(replaytimes);
		arrowAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The Animation listener gets null, as there is no Animation object here.
				listener.onAnimationStart(null);
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(null);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(null);
				setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// Only visibility changes here; the Animator framework calls onAnimationEnd after
				// a cancel, which then also clears the image.
				setVisibility(View.GONE);
			}
		});
		arrowAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						if (animation == null || view == null)
							return;
						ViewParent parent = view.getParent();
						// A view removed from its parent stops the animation instead of updating a
						// detached view.
						if (null == parent) {
							animation.cancel();
							return;
						}

						int drawableNumber = (Integer) animation
								.getAnimatedValue("MyDrawable");

						Drawable mydrawable = null;
						// Out-of-range values, including the end value, set a null image.
						if (drawableNumber >= 0
								&& drawableNumber < drawable.length) {
							mydrawable = drawable[drawableNumber];
						}

						if (view.getBackground() != mydrawable)
							view.setImageDrawable(mydrawable);
					}
				});
		return arrowAnimator;
	}

	public void playArrowAnimator() {
		initWidgetHintArrow();
		ObjectAnimator arrowAnim = getArrowAnimation(this);
		// A set that is already running is left alone, but the drawables and the animator are
		// still rebuilt first. Otherwise a new set holds only the new animator, so the ended
		// ones do not play again.
		if(mWidgetArrowAnime != null && !mWidgetArrowAnime.isRunning()
				&& arrowAnim != null)
		{
			mWidgetArrowAnime = new AnimatorSet();
			mWidgetArrowAnime.play(arrowAnim);
			mWidgetArrowAnime.start();
		}
	}

	public void cancelArrowAnimator() {
		if(mWidgetArrowAnime != null && mWidgetArrowAnime.isRunning()){
			mWidgetArrowAnime.cancel();
		}
	}
}
