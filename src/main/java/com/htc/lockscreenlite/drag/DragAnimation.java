/*
 * Builds, but does not start, the animators for a drag view; the DragController adds its listeners
 * and starts them. Both animate translation only, so the view's layout position stays fixed, and
 * the values are the same translations the controller uses for its origin.
 */
package com.htc.lockscreenlite.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The animations a DraggableView's drag view plays under the DragController: the way back home
 * after a drag that was not dropped, and the hop of a click.
 */
public class DragAnimation {
    private static final long DURATION_BACK = 200;
    private static final long DURATION_CLICK_UP = 150;
    private static final long DURATION_CLICK_DOWN = 200;

    /**
     * Moves the view from where it is to the given translation.
     */
    public Animator getBackAnimator(View view, float toX, float toY) {
        AnimatorSet set = new AnimatorSet();
        // Only end values are given, so each animator starts from the view's current translation,
        // wherever the finger left it.
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, toX),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, toY));
        set.setDuration(DURATION_BACK);
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    /**
     * Lifts the view by height pixels from its translation originY and lets it fall back.
     */
    public Animator getClickAnimator(View view, float originY, float height) {
        ObjectAnimator up = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, originY, originY - height);
        up.setDuration(DURATION_CLICK_UP);
        up.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator down = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, originY - height, originY);
        down.setDuration(DURATION_CLICK_DOWN);
        down.setInterpolator(new AccelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        // The rise takes 150 ms and the fall 200 ms, 350 ms in all, and the view ends back at
        // originY.
        set.playSequentially(up, down);
        return set;
    }
}
