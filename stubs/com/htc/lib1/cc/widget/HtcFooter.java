/*
 * Stand-in for the maker's library class com.htc.lib1.cc.widget.HtcFooter, which no registry
 * serves: the command bar container at the bottom of a screen. Built on android.widget.LinearLayout.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {

    public HtcFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
