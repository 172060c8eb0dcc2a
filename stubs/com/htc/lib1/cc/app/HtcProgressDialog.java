/*
 * Stand-in for the maker's library class com.htc.lib1.cc.app.HtcProgressDialog, which no registry
 * serves: the spinner shown while a SIM PIN/PUK is checked. Built on android.app.ProgressDialog.
 */
package com.htc.lib1.cc.app;

import android.app.ProgressDialog;
import android.content.Context;

public class HtcProgressDialog extends ProgressDialog {

    public HtcProgressDialog(Context context) {
        super(context);
    }
}
