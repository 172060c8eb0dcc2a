/*
 * Builds and starts the intents the lock screen launches, choosing whether the keyguard is
 * dismissed afterwards and which camera runs. Every start goes through launch, which prefers the
 * system UI context from LSState over the constructor's context and adds task flags. startActivity
 * wraps launch so failures are logged, while launchActivity calls launch directly so failures
 * reach its caller. Security is read from LSState at each call, so the choice follows the
 * keyguard's current state.
 */
package com.htc.lockscreenlite.keyguard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;

/**
 * Starts activities from the lock screen, over it or with it dismissed. Dismissing goes through
 * LSState, i.e. the view state manager and the host view, so a secure keyguard still asks for
 * its security.
 */
public class HtcKeyguardActivityLauncher {
    private static final String LOG_PREFIX = "HtcKeyguardActivityLauncher";

    /**
     * The camera that may run over a secure keyguard.
     */
    public static final String SECURE_CAMERA_INTENT = MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE;

    private static final String INSECURE_CAMERA_INTENT = MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA;

    private static final String HIDI_PACKAGE = "com.htc.cn.voice";

    private final Context mContext;

    public HtcKeyguardActivityLauncher(Context context) {
        mContext = context;
    }

    /**
     * The launcher's home: its widget home page when widgetHome is true, BlinkFeed otherwise. The
     * extra is named like the launcher's panel columns (ctrl/PrismStateObserver).
     */
    public static Intent getHomeIntent(boolean widgetHome) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Only one of the two extras is ever set, always to true.
        intent.putExtra(widgetHome ? "widgetPanel" : "blinkFeed", true);
        // NEW_TASK because the intent may be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getHidiIntent(Context context) {
        Intent intent = null;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                intent = pm.getLaunchIntentForPackage(HIDI_PACKAGE);
            }
        }
        // With no launcher entry found, or no context or package manager, a bare MAIN intent
        // limited to that package is used instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(HIDI_PACKAGE);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Starts the activity; every caller passes dismissKeyguard false, as its own unlock path
     * dismisses the keyguard. An activity shown while locked appears over the keyguard
     * (isHtcCamera is the same case for the GEP camera and is only logged). A failed start
     * reaches the caller.
     */
    public void launchActivity(Intent intent, boolean showsWhileLocked, boolean isHtcCamera,
            boolean dismissKeyguard) {
        MyLog.i(LOG_PREFIX, "launchActivity showsWhileLocked:" + showsWhileLocked + " isHtcCamera:"
                + isHtcCamera + " dismissKeyguard:" + dismissKeyguard);
        // The three flags are only logged; the start always uses default animations.
        launch(intent, true);
    }

    /**
     * Starts the activity and dismisses the keyguard, unless the activity may show over a secure
     * keyguard, which then stays. Every caller passes a null onStarted.
     */
    public void launchActivityAndDismiss(Intent intent, boolean showsWhileLocked,
            boolean useDefaultAnimations, Runnable onStarted, boolean isHtcCamera) {
        MyLog.i(LOG_PREFIX, "launchActivityAndDismiss showsWhileLocked:" + showsWhileLocked
                + " isHtcCamera:" + isHtcCamera);
        // A failed start is only logged, so the keyguard is still dismissed below.
        startActivity(intent, useDefaultAnimations);
        // Example: showsWhileLocked true over a secure keyguard skips the dismiss; the same
        // activity over an insecure keyguard, or any activity with showsWhileLocked false,
        // dismisses.
        if (!(showsWhileLocked && isSecure())) {
            dismiss();
        }
    }

    /**
     * Asked before the start, so the dismiss is on its way when the activity arrives.
     */
    public void dismissKeyguardOnNextActivity() {
        dismiss();
    }

    /**
     * The secure camera over a secure keyguard; otherwise the camera, with the keyguard dismissed.
     */
    public void launchCamera() {
        boolean secure = isSecure();
        MyLog.i(LOG_PREFIX, "launchCamera secure:" + secure);
        if (secure) {
            // The keyguard is not dismissed here, so the secure camera runs above it.
            startActivity(new Intent(SECURE_CAMERA_INTENT), true);
        } else {
            // showsWhileLocked false makes launchActivityAndDismiss always dismiss.
            launchActivityAndDismiss(new Intent(INSECURE_CAMERA_INTENT), false, true, null, false);
        }
    }

    private boolean isSecure() {
        return LSState.getInstance().inSecure();
    }

    private void dismiss() {
        LSState.getInstance().dismiss(false);
    }

    /**
     * Failures are logged, so the caller goes on.
     */
    private void startActivity(Intent intent, boolean useDefaultAnimations) {
        try {
            launch(intent, useDefaultAnimations);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "startActivity: " + intent, e);
        }
    }

    /**
     * From the system UI context when LSState has one. Failures reach the caller.
     */
    private void launch(Intent intent, boolean useDefaultAnimations) {
        // A null intent, or no context at all, returns without starting anything or throwing.
        if (intent == null) {
            return;
        }
        Context context = LSState.getInstance().getSystemUIContext();
        if (context == null) {
            context = mContext;
        }
        if (context == null) {
            return;
        }
        // SINGLE_TOP with CLEAR_TOP reuses a running instance of the target and drops the
        // activities above it instead of stacking a new copy; NEW_TASK is needed to start from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!useDefaultAnimations) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }
}
