/*
 * Drives the lock screen's screen state. The mediator calls show, verifyUnlock, dismiss, reset,
 * cleanUp and the screen on and off events, and every change of screen funnels through
 * updateScreen, which shows or hides the security view and then tells the challenge layout,
 * footer, view state manager and LSState. Security views report back through the
 * KeyguardSecurityCallback methods; a passed check reaches dismiss(true), and finish then runs the
 * pending dismiss action, any held widget launch and finally keyguardDone. The view state manager
 * is registered with LSState from the constructor, bound to the children after inflation, dropped
 * by cleanUp and created again by show.
 */
package com.htc.lockscreenlite.keyguard;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.lockscreenlite.HtcKeyguardAppWidgetPickActivity;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.FaceLockCtrl;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreenlite.ui.footer.ButtonFooter;
import com.htc.lockscreenlite.util.LockUtils;

/**
 * The whole lock screen: the widget pager with the lock screen page and the app widget pages, the
 * footer, the hint views and the sliding challenge that holds the security view of the current
 * mode. It is the KeyguardSecurityCallback of that view and tells the mediator when the keyguard
 * is done.
 */
public class KeyguardHostView extends FrameLayout implements KeyguardSecurityCallback {
    private static final String TAG = "KgHostView";

    // Reasons passed to KeyguardSecurityView.onResume.
    private static final int RESUME_REASON_SCREEN_ON = 1;
    private static final int RESUME_REASON_VIEW_REVEALED = 2;

    public interface OnDismissAction {
        /**
         * Runs once, when the keyguard is done and before the mediator is told.
         */
        void onDismiss();
    }

    /**
     * Null until setViewMediatorCallback; every use checks it, so without it nothing reports
     * keyguardDone or user activity.
     */
    KeyguardViewMediator.ViewMediatorCallback mViewMediatorCallback;

    private Context mContext;
    private LSState mLSState = LSState.getInstance();
    private HtcKeyguardViewStateManager mViewStateManager;
    private KeyguardSecurityModel mSecurityModel;
    private HtcKeyguardActivityLauncher mActivityLauncher;
    private OnDismissAction mDismissAction;

    private AppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    /**
     * The context of the hosted widgets: a widget's click starts its activity only once the
     * keyguard is dismissed.
     */
    private Context mWidgetContext;
    /**
     * Holds one widget launch at a time: a newer click replaces it, finish runs it, and going to
     * the lock screen page or cleanUp drops it.
     */
    private Runnable mWidgetUnlockRunnable;
    private boolean mClickOnWidgetButton = false;

    private KeyguardWidgetPager mWidgetPager;
    private SlidingChallengeLayout mSlidingChallengeLayout;
    private ButtonFooter mFooter;

    private KeyguardSecurityView mSecurityView;
    /**
     * 0 means no view; showSecurityView compares it with the next mode's layout to decide whether
     * the view can be reused.
     */
    private int mSecurityViewLayoutId = 0;
    /**
     * Keeps onResume and onPause paired: each runs only when this flag changes, so repeated
     * resumes or pauses reach the view once.
     */
    private boolean mSecurityViewResumed = false;
    /**
     * True while the security view is the screen shown, false on the lock screen page.
     */
    private boolean mSecurityShowing = false;
    /**
     * Invalid only until the first updateScreen, which show triggers through goToLockScreen.
     */
    private SecurityMode mCurrentSecurityMode = SecurityMode.Invalid;

    /**
     * The window's own animations, saved by setWindowAnimationEnable when it turns them off.
     */
    private int mWindowAnimations = 0;

    public KeyguardHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Context sysContext = mLSState.getSystemUIContext();
        mSecurityModel = new KeyguardSecurityModel(sysContext);
        mActivityLauncher = new HtcKeyguardActivityLauncher(sysContext);
        mAppWidgetManager = AppWidgetManager.getInstance(context);
        mAppWidgetHost = new AppWidgetHost(context, HtcKeyguardAppWidgetPickActivity.KEYGUARD_HOST_ID);
        // A widget click arrives here as startIntentSender, and the launch is stored rather than
        // sent. dismiss(false) then either shows the security view, leaving the launch until a
        // later dismiss(true), or, with no security view, finishes at once and runs it.
        mWidgetContext = new ContextWrapper(context) {
            @Override
            public void startIntentSender(final IntentSender intent, final Intent fillInIntent,
                    final int flagsMask, final int flagsValues, final int extraFlags, final Bundle options) {
                mWidgetUnlockRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sent from the host's own context, not this wrapper, so it launches
                            // instead of coming back here.
                            mContext.startIntentSender(intent, fillInIntent, flagsMask, flagsValues,
                                    extraFlags, options);
                        } catch (IntentSender.SendIntentException e) {
                            MyLog.w(TAG, "widget launch failed", e);
                        }
                    }
                };
                dismiss(false);
            }
        };
        // The footer and the easy access layout read the manager from LSState while they are
        // inflated, so it is registered before the children exist.
        createViewStateManager();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any of these may be missing from the layout; every later use checks for null.
        mWidgetPager = (KeyguardWidgetPager) findViewById(R.id.app_widget_container);
        mSlidingChallengeLayout = (SlidingChallengeLayout) findViewById(R.id.sliding_layout);
        mFooter = (ButtonFooter) findViewById(R.id.keyguard_footer);
        if (mFooter != null) {
            mFooter.setSecurityModel(mSecurityModel);
        }
        // The constructor's bind ran before the children existed; this one hands the manager to
        // them.
        bindViewStateManager();
    }

    private void createViewStateManager() {
        mViewStateManager = new HtcKeyguardViewStateManager(mContext, this);
        if (mLSState != null) {
            // Registered under this view's id; show registers the same manager again and cleanUp
            // clears it.
            mLSState.setKeyguardViewStateManager(mViewStateManager, getId());
        }
        bindViewStateManager();
    }

    /**
     * Also runs with a null manager after cleanUp, which hands null to the pager and challenge
     * layout.
     */
    private void bindViewStateManager() {
        HtcKeyguardViewStateManager manager = mViewStateManager;
        if (manager != null) {
            manager.setFooter(mFooter);
            manager.setWidgetContainer(mWidgetPager);
            manager.setChallengeLayout(mSlidingChallengeLayout);
        }
        if (mWidgetPager != null) {
            mWidgetPager.setViewStateManager(manager);
        }
        if (mSlidingChallengeLayout != null) {
            mSlidingChallengeLayout.setViewStateManager(manager);
        }
    }

    public void setViewMediatorCallback(KeyguardViewMediator.ViewMediatorCallback callback) {
        mViewMediatorCallback = callback;
    }

    /**
     * Shows the lock screen page. A manager dropped by cleanUp is created again.
     */
    public void show() {
        MyLog.i(TAG, "show");
        // After cleanUp the manager is null and is rebuilt here; otherwise the existing one is
        // only registered with LSState again.
        if (mViewStateManager == null) {
            createViewStateManager();
        } else if (mLSState != null) {
            mLSState.setKeyguardViewStateManager(mViewStateManager, getId());
        }
        mViewStateManager.show();
        if (mFooter != null) {
            mFooter.show();
        }
        addWidgetPages();
        // Paired with stopListening in cleanUp; while listening, the hosted widget views receive
        // their updates.
        mAppWidgetHost.startListening();
        goToLockScreen();
    }

    /**
     * The pages after the default one: one frame per widget of LockUtils' list whose provider is
     * still there. The mediator inflates a new host view for each show, so they are added once.
     */
    private void addWidgetPages() {
        LockUtils lockUtils = getLockPatternUtils();
        if (mWidgetPager == null || lockUtils == null) {
            return;
        }
        // Example: ids 5 and 9, where 9 has no provider info, give one new page, for 5, after the
        // default page.
        for (int appWidgetId : lockUtils.getAppWidgets()) {
            AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                MyLog.w(TAG, "addWidgetPages: no provider for " + appWidgetId);
                continue;
            }
            KeyguardWidgetFrame frame = new KeyguardWidgetFrame(mContext, null, 0);
            // Created with mWidgetContext, so the widget's click launches are held back until the
            // keyguard is dismissed.
            frame.addView(mAppWidgetHost.createView(mWidgetContext, appWidgetId, info));
            mWidgetPager.addView(frame);
        }
    }

    /**
     * Moves the pager to the page of the widget that the show options name.
     */
    public void showAppWidget(int appWidgetId) {
        // Every matching page is snapped to in turn, so the last match wins; an id with no page
        // leaves the pager where it was.
        for (int i = 0; mWidgetPager != null && i < mWidgetPager.getChildCount(); i++) {
            KeyguardWidgetFrame page = mWidgetPager.getWidgetPageAt(i);
            View widget = page != null ? page.getChildAt(0) : null;
            if (widget instanceof AppWidgetHostView
                    && ((AppWidgetHostView) widget).getAppWidgetId() == appWidgetId) {
                mWidgetPager.snapToPage(i);
            }
        }
    }

    /**
     * Shows the security view for the current mode; with no security the keyguard is done at once.
     */
    public void verifyUnlock() {
        // The model's alternate for the mode decides which view, if any, is shown.
        SecurityMode mode = getAlternateFor(getSecurityMode());
        MyLog.i(TAG, "verifyUnlock mode:" + mode);
        if (hasSecurityView(mode)) {
            updateScreen(true, mode);
        } else if (mViewMediatorCallback != null) {
            // With no view for the mode, the unlock is reported as authenticated right away.
            mViewMediatorCallback.keyguardDone(true);
        }
    }

    public void cleanUp() {
        MyLog.i(TAG, "cleanUp");
        // The security view is paused and any held widget launch dropped before the manager is
        // unregistered from LSState and cleaned up; the last bind then hands null to the children.
        pauseSecurityView();
        mAppWidgetHost.stopListening();
        clearWidgetUnlockRunnable();
        if (mFooter != null) {
            mFooter.cleanUp();
        }
        if (mViewStateManager != null) {
            if (mLSState != null) {
                mLSState.clearKeyguardViewStateManager(mViewStateManager);
            }
            mViewStateManager.cleanUp();
            mViewStateManager = null;
        }
        bindViewStateManager();
    }

    public void onScreenTurnedOn() {
        if (mViewStateManager != null) {
            mViewStateManager.onScreenTurnedOn();
            mViewStateManager.showUsabilityHints();
        }
        // The security view is resumed only when it is the screen shown; on the lock screen page
        // it stays paused.
        if (mSecurityShowing) {
            resumeSecurityView(RESUME_REASON_SCREEN_ON);
        }
    }

    public void onScreenTurnedOff() {
        if (mViewStateManager != null) {
            mViewStateManager.onScreenTurnedOff();
        }
        // Pausing on screen off pairs with the resume on screen on.
        pauseSecurityView();
    }

    public void dispatch(MotionEvent event) {
        if (mViewStateManager != null) {
            mViewStateManager.dispatchTouchToLockIcon(event);
        }
    }

    /**
     * Not authenticated: shows the security view of the current mode, or finishes when the mode
     * has none. Authenticated (the shown security view passed): finishes, unless a passed SIM
     * screen leaves another security screen to do.
     */
    public void dismiss(boolean authenticated) {
        SecurityMode mode = getAlternateFor(getSecurityMode());
        MyLog.i(TAG, "dismiss authenticated:" + authenticated + " mode:" + mode + " cur:" + mCurrentSecurityMode);
        if (authenticated) {
            // Example: after a passed SimPin screen, a mode that now reads Pattern shows the
            // Pattern view instead of finishing, and SimPuk shows that view. If the mode still
            // reads SimPin, or reads None, the keyguard finishes.
            if (isSimSecurityMode(mCurrentSecurityMode) && mode != mCurrentSecurityMode
                    && hasSecurityView(mode)) {
                updateScreen(true, mode);
                return;
            }
            if (mLSState != null) {
                // LSState learns of the passed check before finish tells the mediator.
                mLSState.onScreenVerifyPassed();
            }
            finish(true);
        } else if (hasSecurityView(mode)) {
            // An unauthenticated dismiss with a security view only reveals it; the keyguard
            // finishes later through dismiss(true).
            updateScreen(true, mode);
        } else {
            finish(false);
        }
    }

    private void finish(boolean authenticated) {
        if (mDismissAction != null) {
            OnDismissAction action = mDismissAction;
            // Cleared before it runs, so it runs once even if onDismiss leads back into finish.
            mDismissAction = null;
            action.onDismiss();
        }
        if (mWidgetUnlockRunnable != null) {
            // A held widget launch runs after the dismiss action and before keyguardDone.
            mWidgetUnlockRunnable.run();
            clearWidgetUnlockRunnable();
        }
        if (mViewMediatorCallback != null) {
            mViewMediatorCallback.keyguardDone(authenticated);
        }
    }

    /**
     * Used only by dismiss to tell a passed SIM screen, after which another security screen may
     * follow.
     */
    private boolean isSimSecurityMode(SecurityMode mode) {
        return mode == SecurityMode.SimPin || mode == SecurityMode.SimPuk
                || mode == SecurityMode.DualIcc || mode == SecurityMode.DualPin
                || mode == SecurityMode.DualPuk || mode == SecurityMode.NetworkLock
                || mode == SecurityMode.DualIccNetworkLock || mode == SecurityMode.DualNetworkLock;
    }

    /**
     * goToUnlock with a mode that has a security view slides that view in; anything else shows
     * the lock screen page. On the page the current mode is None, or the mode itself for the
     * modes that have no security view (None, NetworkLockStuck, Invalid).
     */
    public void updateScreen(boolean goToUnlock, SecurityMode securityMode) {
        boolean showSecurity = goToUnlock && hasSecurityView(securityMode);
        MyLog.i(TAG, "updateScreen goToUnlock:" + goToUnlock + " mode:" + securityMode + " showSecurity:" + showSecurity);
        if (showSecurity) {
            // showSecurityView runs first, so the view exists and is resumed before the challenge
            // layout is told.
            showSecurityView(securityMode);
            mCurrentSecurityMode = securityMode;
        } else {
            // Leaving for the lock screen page pauses the view and drops any held widget launch,
            // so a cancelled unlock does not launch it later.
            pauseSecurityView();
            clearWidgetUnlockRunnable();
            mCurrentSecurityMode = hasSecurityView(securityMode) ? SecurityMode.None : securityMode;
        }
        // Set before updateFooterPanelUI, which reads it to hide the footer while security is
        // shown.
        mSecurityShowing = showSecurity;
        if (mSlidingChallengeLayout != null) {
            mSlidingChallengeLayout.showChallenge(showSecurity, 0, true);
        }
        updateFooterPanelUI();
        if (mViewStateManager != null) {
            mViewStateManager.onScreenUpdated(showSecurity, mCurrentSecurityMode);
        }
        if (mLSState != null) {
            // LSState gets the inverse flag: true means the lock screen page is shown.
            mLSState.notifyScreenChanged(!showSecurity, mCurrentSecurityMode);
        }
    }

    public void goToLockScreen() {
        updateScreen(false, getAlternateFor(getSecurityMode()));
    }

    /**
     * The security mode may have changed under the screen shown (a SIM came to want its PIN or
     * PUK): a shown security view starts again for the current mode. The lock screen page shows
     * None for every mode with a security view, so there the bypass decides again.
     */
    public void reset() {
        MyLog.i(TAG, "reset showSecurity:" + mSecurityShowing);
        if (mSecurityShowing) {
            pauseSecurityView();
            updateScreen(true, getAlternateFor(getSecurityMode()));
        } else if (mLSState != null) {
            // The bypass mode is brought up to date before checkBypassLockScreen reads it.
            mLSState.mByPassCtrl.updateByPassModeByStatus();
            mLSState.mByPassCtrl.checkBypassLockScreen();
        }
    }

    /**
     * Biometric is shown through its backup, the view of the plain security mode; Pattern through
     * the account view while an account can confirm its password.
     */
    private SecurityMode getBackupSecurityMode(SecurityMode mode) {
        if (mode == SecurityMode.Pattern && mLSState != null && mLSState.getEnableFallback()) {
            return SecurityMode.Account;
        }
        // Example: with getSecurityMode() giving PIN, Biometric maps to PIN; Pattern maps to
        // Account only while getEnableFallback() is true; every other mode maps to itself.
        return mode == SecurityMode.Biometric ? getSecurityMode() : mode;
    }

    /**
     * A nonzero result is what hasSecurityView means by a mode having a view; None, Invalid,
     * NetworkLockStuck and any unlisted mode give 0.
     */
    private int getLayoutIdFor(SecurityMode mode) {
        if (mode == null) {
            return 0;
        }
        switch (mode) {
            case PIN:
                return R.layout.keyguard_pin_view;
            case Password:
                return R.layout.keyguard_password_view;
            case Pattern:
                return R.layout.keyguard_pattern_view;
            case Account:
                return R.layout.keyguard_account_view;
            case SimPin:
            case SimPuk:
                return R.layout.keyguard_sim_pin_puk_view;
            case DualIcc:
                return R.layout.keyguard_dual_icc_view;
            case DualPin:
            case DualPuk:
                return R.layout.keyguard_dual_sim_pin_puk_view;
            case NetworkLock:
            case DualIccNetworkLock:
            case DualNetworkLock:
                return R.layout.keyguard_network_lock_view;
            case Biometric:
                // Biometric borrows the layout of its backup mode, so it has a view exactly when
                // that mode has one.
                return getLayoutIdFor(getBackupSecurityMode(mode));
            default:
                return 0;
        }
    }

    private boolean hasSecurityView(SecurityMode mode) {
        return getLayoutIdFor(mode) != 0;
    }

    /**
     * Modes sharing a layout share the view; another layout replaces it.
     */
    private void showSecurityView(SecurityMode mode) {
        if (mSlidingChallengeLayout == null) {
            MyLog.w(TAG, "showSecurityView: no challenge layout");
            return;
        }
        int layoutId = getLayoutIdFor(mode);
        // Example: SimPin to SimPuk keeps the same view, since both use one layout; PIN to
        // Password removes the PIN view and inflates the password one.
        if (mSecurityView == null || layoutId != mSecurityViewLayoutId) {
            removeSecurityView();
            // Inflated against the challenge layout for its layout params, but attached by the
            // addView that follows.
            View view = LayoutInflater.from(mContext).inflate(layoutId, mSlidingChallengeLayout, false);
            mSlidingChallengeLayout.addView(view);
            mSecurityView = (KeyguardSecurityView) view;
            mSecurityViewLayoutId = layoutId;
            mSecurityView.setKeyguardCallback(this);
            // The view reports passes, failures and backup requests to this host through the
            // callback set here.
            mSecurityView.setLockPatternUtils(getLockPatternUtils());
        }
        // Face unlock is started over the security view, which for Biometric is the backup mode's
        // view.
        if (mode == SecurityMode.Biometric) {
            FaceLockCtrl faceLockCtrl = mLSState != null ? mLSState.getFaceLockCtrl() : null;
            if (faceLockCtrl != null) {
                faceLockCtrl.setKeyguardCallback(this);
                faceLockCtrl.initializeView((View) mSecurityView);
                faceLockCtrl.start();
            }
        }
        // With a reused view that is already resumed, this does nothing.
        resumeSecurityView(RESUME_REASON_VIEW_REVEALED);
    }

    private void removeSecurityView() {
        if (mSecurityView != null) {
            // Paused before removal so the view's onPause always precedes its detach.
            pauseSecurityView();
            // Detaching lets the view clean itself up.
            mSlidingChallengeLayout.removeView((View) mSecurityView);
            mSecurityView = null;
            mSecurityViewLayoutId = 0;
        }
    }

    private void resumeSecurityView(int reason) {
        if (mSecurityView != null && !mSecurityViewResumed) {
            // The flag is set before the call, so a call back into this method from onResume does
            // nothing.
            mSecurityViewResumed = true;
            mSecurityView.onResume(reason);
        }
    }

    private void pauseSecurityView() {
        if (mSecurityView != null && mSecurityViewResumed) {
            mSecurityViewResumed = false;
            mSecurityView.onPause();
        }
    }

    /**
     * Called by the view state manager's showUsabilityHints.
     */
    public void showUsabilityHint() {
        if (mSecurityShowing && mSecurityView != null) {
            mSecurityView.showUsabilityHint();
        }
    }

    public SecurityMode getSecurityMode() {
        return mSecurityModel.getSecurityMode();
    }

    public SecurityMode getAlternateFor(SecurityMode mode) {
        return mSecurityModel.getAlternateFor(mode);
    }

    /**
     * The mode of the screen shown, as passed to notifyScreenChanged.
     */
    public SecurityMode getCurSecurityMode() {
        return mCurrentSecurityMode;
    }

    public LockUtils getLockPatternUtils() {
        return mLSState != null ? mLSState.getLockPatternUtils() : null;
    }

    public HtcKeyguardActivityLauncher getActivityLauncher() {
        return mActivityLauncher;
    }

    public void setOnDismissAction(OnDismissAction action) {
        mDismissAction = action;
    }

    public OnDismissAction getOnDismissAction() {
        return mDismissAction;
    }

    public void updateFooterPanelUI() {
        if (mFooter != null) {
            // INVISIBLE rather than GONE keeps the footer's space in the layout.
            mFooter.setVisibility(mSecurityShowing ? View.INVISIBLE : View.VISIBLE);
            mFooter.updateUI();
        }
    }

    public void hideFooterPanel() {
        if (mFooter != null) {
            mFooter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The new list may come with a new visibility setting, so the panel is shown or hidden again.
     */
    public void onShortcutUpdate() {
        if (mFooter != null) {
            mFooter.updateShortcutInfos();
            mFooter.updateUI();
        }
    }

    /**
     * Restores the layout: the default page and the lock screen page.
     */
    public void onRestore() {
        if (mWidgetPager != null) {
            mWidgetPager.snapToPage(mWidgetPager.getDefaultPage());
        }
        // goToLockScreen leaves any security view and drops a held widget launch.
        goToLockScreen();
    }

    public boolean widgetsDisabled() {
        LockUtils lockUtils = getLockPatternUtils();
        // Without LockUtils the widgets count as disabled.
        return lockUtils == null || !lockUtils.getWidgetsEnabled();
    }

    /**
     * Turns the keyguard window's animations off, or back to the ones it had.
     */
    public void setWindowAnimationEnable(boolean enabled) {
        View root = getRootView();
        ViewGroup.LayoutParams params = root != null ? root.getLayoutParams() : null;
        // Changes apply only to an attached root view whose params are window params.
        if (params instanceof WindowManager.LayoutParams && root.isAttachedToWindow()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
            if (!enabled && lp.windowAnimations != 0) {
                // Only nonzero animations are saved, so turning them off twice keeps the first
                // value for the restore.
                mWindowAnimations = lp.windowAnimations;
            }
            lp.windowAnimations = enabled ? mWindowAnimations : 0;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // updateViewLayout is what makes the window manager apply the changed params.
                wm.updateViewLayout(root, lp);
            }
        }
    }

    /**
     * Reads the unlock animation flag set through LSState (0 up, 32 left, 16 right).
     */
    public void updateWindowUnlockAnimation() {
        if (mLSState != null) {
            MyLog.d(TAG, "updateWindowUnlockAnimation flag:" + mLSState.getWindowUnlockAnimationFlag());
        }
    }

    /**
     * The launch of a widget's click, waiting for the keyguard to be dismissed.
     */
    public Runnable getWidgetUnlockRunnable() {
        return mWidgetUnlockRunnable;
    }

    public void clearWidgetUnlockRunnable() {
        mWidgetUnlockRunnable = null;
    }

    /**
     * True when the last touch went down on a clickable view of a hosted widget.
     */
    public boolean isClickOnWidgetButton() {
        return mClickOnWidgetButton;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mWidgetPager != null) {
            KeyguardWidgetFrame page = mWidgetPager.getWidgetPageAt(mWidgetPager.getCurrentPage());
            View widget = page != null ? page.getChildAt(0) : null;
            // Recorded on every ACTION_DOWN against the widget on the current page; this does not
            // intercept the event itself, the superclass decides.
            mClickOnWidgetButton = widget instanceof AppWidgetHostView
                    && isOnClickableView(widget, (int) event.getRawX(), (int) event.getRawY());
        }
        return super.onInterceptTouchEvent(event);
    }

    private static boolean isOnClickableView(View view, int x, int y) {
        int[] location = new int[2];
        // Screen coordinates on both sides, matching the raw event position.
        view.getLocationOnScreen(location);
        // Example: a widget at (0, 100) on screen, 720 by 400, contains a touch at (50, 450) but
        // not one at (50, 500).
        if (view.getVisibility() != View.VISIBLE || x < location[0] || y < location[1]
                || x >= location[0] + view.getWidth() || y >= location[1] + view.getHeight()) {
            return false;
        }
        if (view.isClickable()) {
            return true;
        }
        // A view that is not clickable itself is searched depth first through its children, and
        // any clickable descendant under the point counts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (isOnClickableView(((ViewGroup) view).getChildAt(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A transparent keyguard draws nothing.
     */
    public void onTransparentChanged(boolean isTransparent) {
        setVisibility(isTransparent ? View.INVISIBLE : View.VISIBLE);
    }

    public void onScreenHidden(boolean hidden) {
        if (hidden) {
            // Hiding always pauses; revealing resumes only while the security view is the screen
            // shown.
            pauseSecurityView();
        } else if (mSecurityShowing) {
            resumeSecurityView(RESUME_REASON_VIEW_REVEALED);
        }
    }

    /************************************ KeyguardSecurityCallback ********************************/
    @Override
    public void userActivity(long timeout) {
        if (mViewMediatorCallback != null) {
            mViewMediatorCallback.userActivity(timeout);
        }
    }

    @Override
    public void reportSuccessfulUnlockAttempt() {
        // A successful unlock clears the monitor's failed attempt count.
        KeyguardUpdateMonitor.getInstance(mContext).clearFailedUnlockAttempts();
    }

    @Override
    public void reportFailedUnlockAttempt() {
        KeyguardUpdateMonitor.getInstance(mContext).reportFailedUnlockAttempt();
    }

    @Override
    public boolean isVerifyUnlockOnly() {
        // False without a mediator callback.
        return mViewMediatorCallback != null && mViewMediatorCallback.isVerifyUnlockOnly();
    }

    /**
     * Shows the backup of the current mode: for Biometric the view of the plain mode, where face
     * unlock stops, and for Pattern the account view.
     */
    @Override
    public void showBackupSecurity() {
        SecurityMode backup = getBackupSecurityMode(mCurrentSecurityMode);
        MyLog.i(TAG, "showBackupSecurity " + mCurrentSecurityMode + " -> " + backup);
        // Examples: Biometric with PIN as the plain mode stops face lock and shows the PIN view;
        // Pattern with fallback enabled shows the Account view; any other mode shows its own view
        // again, which is reused.
        if (mCurrentSecurityMode == SecurityMode.Biometric) {
            FaceLockCtrl faceLockCtrl = mLSState != null ? mLSState.getFaceLockCtrl() : null;
            if (faceLockCtrl != null) {
                // Stopped here so face unlock ends before the plain view takes over.
                faceLockCtrl.stop();
            }
        }
        updateScreen(true, backup);
    }

    @Override
    public void goToIccUnlockScreen(int slot) {
        MyLog.i(TAG, "goToIccUnlockScreen slot:" + slot);
        if (mViewStateManager != null) {
            // The slot is stored before the view is shown, so the view state manager has it when
            // onScreenUpdated runs.
            mViewStateManager.setDualIccPhoneSlot(slot);
        }
        updateScreen(true, SecurityMode.DualPin);
    }

    @Override
    public void goToIccNetworkUnlockScreen(int slot) {
        MyLog.i(TAG, "goToIccNetworkUnlockScreen slot:" + slot);
        if (mViewStateManager != null) {
            mViewStateManager.setDualIccPhoneSlot(slot);
        }
        updateScreen(true, SecurityMode.DualIccNetworkLock);
    }
}
