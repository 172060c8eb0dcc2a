/*
 * Builds alpha animators for a View target, fading through the given values in order; a target
 * that is not a View fails with ClassCastException.
 */
package com.htc.lockscreenlite.ui;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Builds fade animators. The only property asked for, "myAlpha", is the view's alpha, set through
 * the view's own setAlpha, so a view that overrides setAlpha (Footer) sees every step.
 */
public class FadeAnimator {

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return ObjectAnimator.ofFloat((View) target, View.ALPHA, values);
    }
}
