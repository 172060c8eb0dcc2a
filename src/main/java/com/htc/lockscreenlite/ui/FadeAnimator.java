package com.htc.lockscreenlite.ui;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Builds fade animators. The property "myAlpha" is the view's alpha, set through the view's own
 * setAlpha, so a view that overrides setAlpha (Footer) sees every step.
 */
public class FadeAnimator {
    public static final String PROPERTY_MY_ALPHA = "myAlpha";

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        if (PROPERTY_MY_ALPHA.equals(propertyName) && target instanceof View) {
            return ObjectAnimator.ofFloat((View) target, View.ALPHA, values);
        }
        return ObjectAnimator.ofFloat(target, propertyName, values);
    }
}
