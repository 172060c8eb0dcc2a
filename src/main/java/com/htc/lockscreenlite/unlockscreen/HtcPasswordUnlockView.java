/*
 * A key input unlock view whose only change is to report that it needs keyboard input; the
 * constructor passes straight through.
 */
package com.htc.lockscreenlite.unlockscreen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Password entry view: the key input view in password mode.
 */
public class HtcPasswordUnlockView extends HtcKeyInputUnlockView {

    public HtcPasswordUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read by the base constructor, so it must not depend on this class's fields.
     */
    @Override
    public boolean needsInput() {
        return true;
    }
}
