/*
 * Builds a row or column of four slide-hint arrows plus a target icon, all shaped by a styled
 * direction attribute that is read before any child is made. Each arrow is the same bitmap rotated
 * by 0, 270 or 90 degrees, and the target icon goes after the arrows for right and before them for
 * left and up, where up uses an unlocked LockIcon. getArrowAnimator returns a set in which the
 * arrows fade in and out one after another, staggered by a fixed step. mArrowEnable, shared with
 * the inner ArrowView, forces arrow alpha to zero while arrows are disabled.
 */
package com.htc.lockscreenlite.widget.lockiconview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.ImageUtil;

import java.util.ArrayList;

public class LockIconArrow extends LinearLayout {
    /** Alpha Related */
    private static final float ALPHA_DISABLE = 0.0f;
    private static final float ALPHA_ENABLE = 1.0f;
    /** Arrow Related */
    private static final int ARROW_COUNT = 4;

    /**
     * Options for updateTargetIcon; any other value changes nothing.
     */
    public static final int ICON_ALL_BLINKFEED = 0;
    public static final int ICON_ALL_WIDGET = 1;
    public static final int ICON_RESET = 2;

    /**
     * Values of the arrowDirection attribute; up is the default when the attribute is absent.
     */
    public static final int ARROW_DIRECT_UP = 0;
    public static final int ARROW_DIRECT_LEFT = 1;
    public static final int ARROW_DIRECT_RIGHT = 2;

    private ArrowView[] mArrowViews = new ArrowView[ARROW_COUNT];
    private int mArrowDirect = ARROW_DIRECT_UP;
    private float mArrowRotation = 0.0f;

    /** Target Icon Related */
    private View mTargetIcon;
    private Drawable mTargetIconDrawable = null;
    private boolean mTargetIconAlpha = true;
    public static final int TARGETICON_ANIMATION_TIME = 100;
    /**
     * Sets the final alpha by hand when the fade ends, because a view animation does not change
     * the view's own alpha; it reads mTargetIconAlpha at that moment, so it applies the latest
     * requested state.
     */
    private class TargetIconAnimationListenr implements Animation.AnimationListener {
        View mView;

        TargetIconAnimationListenr(View view) {
            mView = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mView != null) {
                float alpha = mTargetIconAlpha ? 1.0f : 0.0f;
                mView.setAlpha(alpha);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Multiplies every duration below, so changing it scales all timings at once.
     */
    private final long RATIO = 1;

    private final long FADE_IN = 363 * RATIO;
    private final long STOP = 99 * RATIO;
    private final long FADE_OUT = 165 * RATIO;
    private final long NEXT = 165 * RATIO;
    private final long WAIT = 66 * RATIO;
    private final long SCALE_TIME = 132 * RATIO;
    private final long FAIL_WAIT = 800 * RATIO;

    private boolean mArrowEnable = true;

    public LockIconArrow(Context context) {
        super(context);
    }

    public LockIconArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflatedUI(context, attrs);
    }

    public LockIconArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflatedUI(Context context, AttributeSet attrs) {

        applyAttribute(context, attrs);
        Resources res = context.getResources();
        // One params object is shared by all four arrows; it centres them across the layout's
        // axis.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mArrowDirect == ARROW_DIRECT_UP) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            lp.gravity = Gravity.CENTER_VERTICAL;
        }
        Matrix matrix = new Matrix();
        for (int i = 0; i < ARROW_COUNT; i++) {
            int resIndex = 0;
            // Orders mArrowViews so that index 0 is always the arrow farthest from the target
            // icon: for left or up the icon goes in front, so the first view added is stored at
            // index 3, while for right the icon goes last and the order is kept.
            if (mArrowDirect == ARROW_DIRECT_RIGHT) {
                resIndex = i;
            } else {
                resIndex = ARROW_COUNT - i - 1;
            }
            ArrowView arrow = new ArrowView(context);
            arrow.setImageResource(R.drawable.lockscreen_slide_hint);
            matrix.reset();
            matrix.postRotate(mArrowRotation);

            Drawable arrowDrawable = getResources().getDrawable(R.drawable.lockscreen_slide_hint);
            Bitmap oriarrowBitmap = ImageUtil.getBitmap(arrowDrawable);
            // Makes a rotated copy of the hint bitmap; it replaces the image set from the resource
            // above.
            Bitmap neworiarrowBitmap = Bitmap.createBitmap(oriarrowBitmap, 0, 0,
                    oriarrowBitmap.getWidth(), oriarrowBitmap.getHeight(), matrix, true);

            arrow.setImageBitmap(neworiarrowBitmap);
            // Arrows rest at 0.1, the same floor the animation fades back to, so they look
            // unchanged between runs.
            arrow.setArrowAlpha(0.1f);
            addView(arrow, lp);
            mArrowViews[resIndex] = arrow;
        }

        mTargetIcon = new ImageView(context);
        // Up uses an unlocked LockIcon rather than an image, which is why updateTargetIcon never
        // casts the target to ImageView for up.
        if (mArrowDirect == ARROW_DIRECT_UP) {
            LockIcon lockIcon = new LockIcon(context);
            lockIcon.changeToUnlockIcon();
            mTargetIcon = lockIcon;
        } else {
            if (mTargetIconDrawable != null) {
                ((ImageView) mTargetIcon).setImageDrawable(mTargetIconDrawable);
            }
        }

        LayoutParams targetIconParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int index = 0;
        int iconMarge = res.getDimensionPixelSize(R.dimen.lockiconview_targeticon_marge);
        // Index 4 puts the icon after the four arrows for right; index 0 puts it first for left
        // and up.
        if (mArrowDirect == ARROW_DIRECT_RIGHT) {
            index = ARROW_COUNT;
            targetIconParams.leftMargin = iconMarge;
        } else if (mArrowDirect == ARROW_DIRECT_LEFT) {
            targetIconParams.rightMargin = iconMarge;

        } else if (mArrowDirect == ARROW_DIRECT_UP) {
            targetIconParams.bottomMargin = iconMarge;
            // Weight 1 lets the icon take the leftover space in the vertical layout.
            targetIconParams.weight = 1.0F;

        }
        addView(mTargetIcon, index, targetIconParams);
    }

    /**
     * Must run before any child is built, since inflatedUI branches on mArrowDirect and
     * mArrowRotation set here.
     */
    private void applyAttribute(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.LockIconArrow, 0, 0);
        if (typedArray != null) {
            try {
                // index 0: arrow direction
                mArrowDirect = typedArray.getInt(R.styleable.LockIconArrow_arrowDirection, ARROW_DIRECT_UP);
                if (mArrowDirect != ARROW_DIRECT_UP) {
                    // index 1: target icon resource
                    int targetIconRes = typedArray.getResourceId(R.styleable.LockIconArrow_arrowTargetIcon, 0);
                    // A resource id of 0 means the attribute was not given, so the drawable stays
                    // null and the target ImageView stays empty.
                    if (targetIconRes > 0) {
                        mTargetIconDrawable = context.getResources().getDrawable(targetIconRes);
                    }
                }
            } catch (Exception e) {
                MyLog.w(PREFIX, "updAttrs fail" + e);
            } finally {
                // Recycling in finally returns the array even when a read throws.
                typedArray.recycle();
            }
        }
        // Any direction value other than the three known ones keeps a horizontal layout and no
        // rotation.
        int orientation = HORIZONTAL;
        if (mArrowDirect == ARROW_DIRECT_UP) {
            orientation = VERTICAL;
            mArrowRotation = 0;
        } else if (mArrowDirect == ARROW_DIRECT_LEFT) {
            mArrowRotation = 270;
        } else if (mArrowDirect == ARROW_DIRECT_RIGHT) {
            mArrowRotation = 90;
        }
        setOrientation(orientation);
    }

    public void updateTargetIcon(int option) {
        MyLog.v(PREFIX, "updateTargetIcon");
        if (option == ICON_ALL_BLINKFEED) {
            if (mArrowDirect != ARROW_DIRECT_UP) {
                mTargetIconDrawable = getContext().getResources().getDrawable(
                        R.drawable.icon_indicator_prism_dark_l);
                ((ImageView) mTargetIcon).setImageDrawable(mTargetIconDrawable);
            }
        } else if (option == ICON_ALL_WIDGET) {
            if (mArrowDirect != ARROW_DIRECT_UP) {
                mTargetIconDrawable = getContext().getResources().getDrawable(
                        R.drawable.icon_indicator_widget_l);
                ((ImageView) mTargetIcon).setImageDrawable(mTargetIconDrawable);
            }
        } else if (option == ICON_RESET) {
            // Reset gives each side its default: right gets the prism icon, left the widget icon,
            // and up is left as it is.
            if (mArrowDirect == ARROW_DIRECT_RIGHT) {
                mTargetIconDrawable = getContext().getResources().getDrawable(
                        R.drawable.icon_indicator_prism_dark_l);
                ((ImageView) mTargetIcon).setImageDrawable(mTargetIconDrawable);
            }
            if (mArrowDirect == ARROW_DIRECT_LEFT) {
                mTargetIconDrawable = getContext().getResources().getDrawable(
                        R.drawable.icon_indicator_widget_l);
                ((ImageView) mTargetIcon).setImageDrawable(mTargetIconDrawable);
            }
        }
    }

    /**
     * Runs every arrow at once but delays arrow k by k times NEXT, so the wave starts at the arrow
     * farthest from the target. Each arrow lasts 363 + 99 + 165 = 627 ms; the fourth starts at 495
     * ms, so the set ends at 1122 ms. With the one-argument constructor all entries are null and
     * the set is empty.
     */
    public Animator getArrowAnimator() {
        ArrayList<Animator> list = new ArrayList<Animator>();
        int waitCount = 0;
        for (int i = 0; i < mArrowViews.length; i++) {
            View targetView = mArrowViews[i];
            if (targetView != null) {
                Animator anim = getArrowAnimation(targetView);
                if (waitCount > 0) {
                    anim.setStartDelay(waitCount * NEXT);
                }
                list.add(anim);
                waitCount++;
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(list);
        return animSet;
    }

    private Animator getArrowAnimation(View target) {
        // The property name resolves to setArrowAlpha on ArrowView, so the disabled check below
        // also applies to every animation frame.
        ObjectAnimator animation_fadeIn = ObjectAnimator.ofFloat(target, "ArrowAlpha", 0.1f,
                1.0f);
        animation_fadeIn.setDuration(FADE_IN);
        animation_fadeIn.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator animation_fadeOut = ObjectAnimator.ofFloat(target, "ArrowAlpha", 1.0f,
                0.1f);
        animation_fadeOut.setDuration(FADE_OUT);
        // Holds the arrow at full alpha for STOP before the fade-out begins.
        animation_fadeOut.setStartDelay(STOP);
        animation_fadeOut.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animation_fadeIn, animation_fadeOut);

        return set;
    }

    private class ArrowView extends ImageView {
        private float mArrowAlpha = ALPHA_ENABLE;

        public ArrowView(Context context) {
            super(context);
        }

        /**
         * While arrows are disabled every value becomes 0, and the comparison skips redundant
         * setAlpha calls.
         */
        public void setArrowAlpha(float alpha) {
            if (!mArrowEnable) {
                alpha = ALPHA_DISABLE;
            }
            if (mArrowAlpha != alpha) {
                mArrowAlpha = alpha;
                setAlpha(mArrowAlpha);
            }
        }
    }

    public void setTargetIcon(int resId) {
        // For UP the target is a LockIcon, which takes no image.
        if (mTargetIcon instanceof ImageView) {
            ((ImageView) mTargetIcon).setImageResource(resId);
        }
    }

    public void setTargetIconVisible(boolean visible, float offset) {
        // Acts only on a change of state: showing clears any running fade and is immediate, while
        // hiding fades out over TARGETICON_ANIMATION_TIME.
        if (mTargetIcon != null && (mTargetIconAlpha != visible)) {
            mTargetIconAlpha = visible;
            if (visible) {
                mTargetIcon.clearAnimation();
                mTargetIcon.setAlpha(1f);
            } else {
                Animation am = new AlphaAnimation(1f, 0f);
                am.setDuration(TARGETICON_ANIMATION_TIME);
                mTargetIcon.startAnimation(am);
                am.setAnimationListener(new TargetIconAnimationListenr(mTargetIcon));
            }
        }
    }

    /**
     * The target icon's alpha changes at once, but arrows pick up the flag only on their next
     * setArrowAlpha call, such as the next animation frame.
     */
    public void setArrowEnable(boolean enable) {
        mArrowEnable = enable;
        if (mTargetIcon != null) {
            if (enable) {
                mTargetIcon.setAlpha(ALPHA_ENABLE);
            } else {
                mTargetIcon.setAlpha(ALPHA_DISABLE);
            }
        }
    }

    public boolean isArrowEnable() {
        return mArrowEnable;
    }

    private static final String PREFIX = "Arrow";

}
