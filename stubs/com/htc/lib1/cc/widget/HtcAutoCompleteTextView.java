/*
 * Stand-in for the maker's library class com.htc.lib1.cc.widget.HtcAutoCompleteTextView, which no
 * registry serves: the editable PIN/password field of the unlock screens. Built on
 * android.widget.AutoCompleteTextView.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class HtcAutoCompleteTextView extends AutoCompleteTextView {

    public HtcAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The maker's display mode (1 on the SIM PIN/PUK screens, 2 on the keyguard PIN/password
     * screens). The callers never read it back and nothing in the project says what it changes,
     * so the stock field keeps its look.
     */
    public void setMode(int mode) {
    }
}
