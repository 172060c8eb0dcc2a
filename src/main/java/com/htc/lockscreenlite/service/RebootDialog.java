/*
 * Shows a reboot confirmation over a transparent, untitled activity. The activity applies the
 * theme from HtcSkinUtils and then adds a dialog fragment. The fragment calls back into the
 * activity: the positive button reboots the device through PowerManager, and the negative button
 * or a cancel finishes the activity.
 */
package com.htc.lockscreenlite.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.HtcSkinUtils;

public class RebootDialog extends Activity {
    private static final String TAG = "RebootDialog";
    private boolean mHtcFontscale = false;
    private int mHtcThemeID = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Theme, background and the no-title feature are applied before super.onCreate, because
        // the window must be set up before any content is added.
        mHtcThemeID =  HtcSkinUtils.getHtcThemeID(this);
        setTheme(mHtcThemeID);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // After a configuration change the framework restores the dialog fragment itself.
        if (savedInstanceState == null) {
            showDialog();
        }
    }

    private void showDialog() {
        DialogFragment newFragment = MyAlertDialogFragment.newInstance();
        // The "dialog" tag is the name the fragment manager keeps for this fragment when it
        // restores it.
        newFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void doPositiveClick() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PowerManager.reboot needs the system REBOOT permission; without it the call throws
        // SecurityException. The string is passed as the reboot reason.
        pm.reboot("lock screen");
    }

    protected void doNegativeClick() {
        finish();
    }

    /**
     * Declared static with a public factory so the framework can re-create it through its
     * no-argument constructor. Its callbacks cast getActivity() to RebootDialog, so it works only
     * when hosted by that activity.
     */
    public static class MyAlertDialogFragment extends DialogFragment {
        public static MyAlertDialogFragment newInstance() {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new HtcAlertDialog.Builder(getActivity())
                    .setTitle(R.string.lockscreen_reboot_title)
                    .setMessage(R.string.lockscreen_reboot_content)
                    .setPositiveButton(R.string.lockscreen_reboot_reboot,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //then reboot phone and go to lockScreen
                            ((RebootDialog)getActivity()).doPositiveClick();
                        }
                    }
                    )
                    .setNegativeButton(R.string.lockscreen_reboot_wait,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((RebootDialog) getActivity()).doNegativeClick();
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Reached on Back or a tap outside the dialog; finishing the host keeps the invisible
            // activity from staying on screen.
            super.onCancel(dialog);
            MyLog.i(TAG, "onCancel");
            ((RebootDialog)getActivity()).finish();
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }
    }
}
