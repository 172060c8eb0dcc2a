/*
 * Stand-in for the maker's library class com.htc.lib1.cc.widget.HtcIconButton, which no registry
 * serves: a text button that may carry an icon. Built on android.widget.Button; the icon is the
 * left compound drawable, as HtcPinKeyboard sets it.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcIconButton extends Button {

    public HtcIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows icon to the left of the text; null removes the icon and leaves a text-only button.
     */
    public void setIconDrawable(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }
}
