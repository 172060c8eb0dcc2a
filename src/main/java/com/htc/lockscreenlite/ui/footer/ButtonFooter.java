/*
 * Lock-screen footer that holds the shortcut panel, the lock icon, the operator name and a hint
 * line, and turns lock-icon and shortcut drags into unlock actions. init binds the child views
 * once, registers itself as listener on the lock icon and shortcut panel, and hands itself to the
 * drag controller as its drag layer; cleanUp clears that bound state so the next show runs init
 * again. Every touch passes through the drag controller before normal dispatch. Arrow enablement
 * and the target icon are recomputed from LSState whenever updateUI, updateLockIconEnable or
 * updateUIMode is called, and alpha fades swap the shortcuts with the lock-icon hint.
 */
package com.htc.lockscreenlite.ui.footer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.drag.DragController;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.keyguard.KeyguardSecurityModel;
import com.htc.lockscreenlite.keyguard.SlidingChallengeLayout;
import com.htc.lockscreenlite.ui.OperatorView;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.widget.lockiconview.LockIconView;

public class ButtonFooter extends Footer
        implements LockIconView.LockIconListener, Animator.AnimatorListener, ShortcutSphere.ShortcutDragListener {

    private static final String PREFIX = "ButFooter";
    private final long RATIO = 1;
    private final long FADE_IN = 15000 / 50 * RATIO;
    private final long STOP = 100000 / 50 * RATIO;
    private final long FADE_OUT = 15000 / 50 * RATIO;

    /**
     * Target icon codes passed to LockIconView.updateLockTargetIcon; updateArrowIcon picks one of
     * them.
     */
    private static final int ICON_RESET = 2;
    private static final int ICON_ALL_WIDGET = 1;
    private static final int ICON_ALL_BLINKFEED = 0;
    /**
     * Length in milliseconds of the fade in which the shortcut panel and bottom message trade
     * places with the lock-icon hint.
     */
    private static final long FADE_DURATION = 100;

    private LSState mLSState = LSState.getInstance();
    private HtcKeyguardViewStateManager mViewStateManager;
    private DragController mDragController;
    private KeyguardSecurityModel mSecurityModel;

    /**
     * Set once init has bound the children; cleanUp clears it so the next show or init binds them
     * again.
     */
    private boolean mInflated = false;
    private ShortcutPanel mShortcutPanel;
    private LockIconView mLockIconView;
    private View mBottomMsg;
    private OperatorView mOperatorView;
    private TextView mHint;
    private Context mContext;
    /**
     * Last bottom inset in pixels, kept when a later setInsets passes null.
     */
    private int mMarginButtom = 0;
    /**
     * Whether the shortcuts are meant to be shown; it starts true and lets updateShortcutVisible
     * skip repeated requests for the same state.
     */
    private boolean mShowShortcut = true;

    private Animator mHintAnimator;
    private Animator mShortcutAnimator;

    public ButtonFooter(Context context) {
        super(context);
        mContext = context;
    }

    public ButtonFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ButtonFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Called from Footer.onFinishInflate, and again from show after cleanUp. Each child is looked
     * up by id and may be null, so later methods check it before use. The view-state manager must
     * be fetched before the drag controller because the controller comes from it, and a controller
     * passed earlier to setup is overwritten whenever the manager is present.
     */
    public void init() {
        super.init();
        if (!mInflated) {
            if (mLSState != null) {
                mViewStateManager = mLSState.getKeyguardViewStateManager();
            }
            mShortcutPanel = (ShortcutPanel) findViewById(R.id.shortcut_panel);
            mLockIconView = (LockIconView) findViewById(R.id.lockiconview);
            mBottomMsg = findViewById(R.id.bottom_msg);
            mOperatorView = (OperatorView) findViewById(R.id.operator_name);
            mHint = (TextView) findViewById(R.id.bottom_hint);
            if (mShortcutPanel != null) {
                mShortcutPanel.setShortcutDragListener(this);
            }
            if (mLockIconView != null) {
                mLockIconView.setLockIconListener(this);
                // Arrows are configured only after the listener is set, and only when the lock
                // icon exists.
                updateArrowEnable();
            }
            initDragLayout();
            if (mViewStateManager != null) {
                this.mDragController = mViewStateManager.getDragController();
            }
            if (this.mDragController != null) {
                this.mDragController.setDragLayer(this);
            }
            mInflated = true;
        }
    }

    /**
     * A null insets keeps the previous bottom margin but still re-applies it.
     */
    public void setInsets(Rect insets) {
        if (insets != null) {
            mMarginButtom = insets.bottom;
        }
        adjustPosition();
    }

    /**
     * The cast assumes the parent is a FrameLayout. The margin changes only when MyUtil's
     * navigation-bar check passes; otherwise the layout's own margin stays.
     */
    private void adjustPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            if (MyUtil.showHtcNavigationBarWrap(mContext)) {
                lp.bottomMargin = mMarginButtom;
                setLayoutParams(lp);
            }
        }
    }

    public void cleanUp() {
        if (mShortcutPanel != null) {
            mShortcutPanel.cleanUp();
        }
        // Clearing this before the base class cancels its fade is what makes the next show rebind
        // the children.
        mInflated = false;
        super.cleanUp();
    }

    public void show() {
        if (!mInflated) {
            init();
        }
    }

    public ShortcutPanel getShortcutPanel() {
        return mShortcutPanel;
    }

    public void updateShortcutInfos() {
        if (mShortcutPanel != null) {
            mShortcutPanel.updateShortcutInfos();
        }
    }

    public void onBeginDrag(LockIconView view) {
    }

    /**
     * Runs when a lock-icon drag ends. UNLOCK_NONE, or a missing view-state manager or LSState,
     * does nothing. Otherwise the next scroll direction is set: left or right as dragged, and
     * default for anything else, including up. Up, left and right then each set their own window
     * unlock animation flag before asking the easy-access controller to launch in that direction.
     */
    public void onEndDrag(LockIconView view, int unlockDirect) {
        if (mViewStateManager == null || mLSState == null || unlockDirect == LockIconView.UNLOCK_NONE) {
            return;
        }
        if (mSecurityModel != null) {
            if (mSecurityModel.getSecurityMode() != KeyguardSecurityModel.SecurityMode.None) {
            }
        } else {
            MyLog.e(PREFIX, "mSecurityModel == null");
        }

        // hide the lock icon briefly while unlocking
        view.hideWhile(1000);
        SlidingChallengeLayout.ScrollDirection scrollD = SlidingChallengeLayout.ScrollDirection.ScrollToDefault;
        if (unlockDirect == LockIconView.UNLOCK_LEFT) {
            scrollD = SlidingChallengeLayout.ScrollDirection.ScrollToLeft;
        } else if (unlockDirect == LockIconView.UNLOCK_RIGHT) {
            scrollD = SlidingChallengeLayout.ScrollDirection.ScrollToRight;
        }
        mViewStateManager.setNextScrollDirection(scrollD);
        // Example: UNLOCK_LEFT sets ScrollToLeft above, then flag 32 and a launch to the left.
        // UNLOCK_UP keeps ScrollToDefault above but launches upward with flag 0.
        if (unlockDirect == LockIconView.UNLOCK_UP) {
            mLSState.setWindowUnlockAnimationFlag(0);
            mLSState.mEasyAccessCtrl.scrollToLaunch(SlidingChallengeLayout.ScrollDirection.ScrollToUp);
        } else if (unlockDirect == LockIconView.UNLOCK_LEFT) {
            mLSState.setWindowUnlockAnimationFlag(32);
            mLSState.mEasyAccessCtrl.scrollToLaunch(SlidingChallengeLayout.ScrollDirection.ScrollToLeft);
        } else if (unlockDirect == LockIconView.UNLOCK_RIGHT) {
            mLSState.setWindowUnlockAnimationFlag(16);
            mLSState.mEasyAccessCtrl.scrollToLaunch(SlidingChallengeLayout.ScrollDirection.ScrollToRight);
        }
    }

    @Override
    public void onLockIconDoubleClick(LockIconView view) {
        // A double tap is ignored when there is no LSState.
        if (mLSState != null) {
            mLSState.mEasyAccessCtrl.doubleTapToSleep();
        }
    }

    @Override
    public void onShowHint(LockIconView view, boolean isShow) {
        // The value is inverted: while the lock-icon hint shows, the shortcuts and bottom message
        // fade out, and they fade back when the hint hides.
        updateShortcutVisible(!isShow);
    }

    /**
     * Acts only when the state changes, so repeated calls with the same value start no animation.
     * A running fade is cancelled first so the old and new fades do not both drive the alpha.
     */
    private void updateShortcutVisible(boolean isShow) {
        if (mShowShortcut != isShow) {
            mShowShortcut = isShow;
            if (mShortcutAnimator != null) {
                mShortcutAnimator.cancel();
            }
            mShortcutAnimator = getFadeForLockIconAnimation(mShowShortcut);
            mShortcutAnimator.start();
        }
    }

    /**
     * Both directions start at half alpha. Showing goes from 0.5 to 1.0 and hiding from 0.5 to
     * 0.0, so a fully visible panel drops straight to 0.5 before it fades out. The shortcut panel
     * and bottom message fade together over FADE_DURATION with an accelerating curve, and this
     * footer is added as a listener whose callbacks do nothing.
     */
    private Animator getFadeForLockIconAnimation(boolean show) {
        float startAlpha = 0.5f;
        float endAlpha = 0.0f;
        if (show) {
            startAlpha = 0.5f;
            endAlpha = 1.0f;
        }
        ObjectAnimator shortcut_fade = ObjectAnimator.ofFloat(mShortcutPanel, "Alpha", new float[]{startAlpha, endAlpha});
        shortcut_fade.setDuration(FADE_DURATION);
        shortcut_fade.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator opName_fadeIn = ObjectAnimator.ofFloat(mBottomMsg, "Alpha", new float[]{startAlpha, endAlpha});
        opName_fadeIn.setDuration(FADE_DURATION);
        opName_fadeIn.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(opName_fadeIn, shortcut_fade);
        animatorSet.addListener(this);
        return animatorSet;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Forwards a touch received elsewhere to the lock icon; the touch is dropped when the icon is
     * absent.
     */
    public void dispatchTouchToLockIcon(MotionEvent ev) {
        if (mLockIconView != null) {
            mLockIconView.dispatchTouchToLockIcon(ev);
        }
    }

    private void initDragLayout() {
        // keep each touch stream on a single child
        this.setMotionEventSplittingEnabled(false);
    }

    /**
     * Replaces the drag controller. A later init that binds the children and finds a view-state
     * manager overwrites it.
     */
    public void setup(DragController controller) {
        this.mDragController = controller;
    }

    public void setSecurityModel(KeyguardSecurityModel securityModel) {
        this.mSecurityModel = securityModel;
    }

    /**
     * Every event, including ones a child will consume, reaches the drag controller before normal
     * dispatch, so drag tracking sees the full stream.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDragController != null) {
            // handle the drag
            mDragController.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * The drag controller decides first whether to intercept; only if it declines does the
     * RelativeLayout default decide.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        if (mDragController != null) {
            intercepted = mDragController.onInterceptTouchEvent(ev);
        }
        if (!intercepted) {
            intercepted = super.onInterceptTouchEvent(ev);
        }
        return intercepted;
    }

    public void updateOperatorName() {
        if (mOperatorView != null) {
            mOperatorView.updateOperatorName();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's space in the layout. With no LSState the panel
     * stays visible.
     */
    private void updateShortcutPanelVisibility() {
        int visibility = View.VISIBLE;

        if (mLSState != null && !mLSState.isShortcutVisible()) {
            visibility = View.INVISIBLE;
        }
        if (mShortcutPanel != null) {
            mShortcutPanel.setVisibility(visibility);
        }
    }

    public void updateUI() {
        updateArrowEnable();
        updateShortcutPanelVisibility();
    }

    /**
     * One check drives both the left and the right arrow, so they are always enabled or disabled
     * together; the target icon is refreshed afterwards.
     */
    private void updateArrowEnable() {
        if (mLockIconView != null) {
            boolean enableLeftArrow;
            boolean enableRightArrow;

            enableRightArrow= enableLeftArrow = isShowAllDirectArrow();

            mLockIconView.setArrowEnable(LockIconView.ARROW_RIGHT_INDEX, enableRightArrow);
            mLockIconView.setArrowEnable(LockIconView.ARROW_LEFT_INDEX, enableLeftArrow);

            updateArrowIcon();
        }
    }

    /**
     * Returns true only when isOOBEDone is true and the device is not NetworkLockStuck, not
     * device-locked and not in emergency mode; for example, isOOBEDone false turns both arrows
     * off. Without LSState, all arrows are shown. The non-short-circuit & evaluates every flag.
     */
    private boolean isShowAllDirectArrow() {
        LSState lsState = LSState.getInstance();
        boolean isShowAllArrows = true;

        if (lsState != null) {
            boolean isoobedone = lsState.isOOBEDone();
            boolean isNetworkLockStuck = lsState.getCurrentSecurityMode() == KeyguardSecurityModel.SecurityMode.NetworkLockStuck;
            boolean isdevicelock = lsState.isDevicelock();
            boolean inEmergencyMode = lsState.isEmergencyMode();
            MyLog.i(PREFIX, "isShowAllDirectArrow: " + isShowAllArrows + " isoobedone: " + isoobedone + " isdevicelock: "
                    + isdevicelock + " inEmergencyMode: " + inEmergencyMode);
            isShowAllArrows = isoobedone & !isNetworkLockStuck & !isdevicelock & !inEmergencyMode;
        }

        return isShowAllArrows;
    }

    /**
     * Outside Prism the widget icon is used. Inside Prism, BlinkFeed alone gives
     * ICON_ALL_BLINKFEED, widget home alone gives ICON_ALL_WIDGET, and both or neither give
     * ICON_RESET. With no LSState, isInPrism stays true and both checks return false, so
     * ICON_RESET is chosen.
     */
    private void updateArrowIcon() {
        if (mLockIconView != null) {
            boolean isInPrism = true;
            if (mLSState != null) {
                isInPrism = mLSState.isInPrism();
            }
            if (!isInPrism) {
                mLockIconView.updateLockTargetIcon(ICON_ALL_WIDGET);
            } else {
                if (!isWidgetHomeEnable() && isBlinkFeedEnable()) {
                    MyLog.v(PREFIX, "ICON_ALL_BLINKFEED");
                    mLockIconView.updateLockTargetIcon(ICON_ALL_BLINKFEED);
                } else if (!isBlinkFeedEnable() && isWidgetHomeEnable()) {
                    MyLog.v(PREFIX, "ICON_ALL_WIDGET");
                    mLockIconView.updateLockTargetIcon(ICON_ALL_WIDGET);
                } else {
                    MyLog.v(PREFIX, "ICON_RESET");
                    mLockIconView.updateLockTargetIcon(ICON_RESET);
                }
            }
        }

    }

    /**
     * Returns false when LSState is missing; together with isWidgetHomeEnable this leads
     * updateArrowIcon to ICON_RESET.
     */
    private boolean isBlinkFeedEnable() {
        return mLSState != null ? mLSState.mPrismStateObserver.isBlinkFeedEnable() : false;
    }

    private boolean isWidgetHomeEnable() {
        return mLSState != null ? mLSState.mPrismStateObserver.isWidgetHomeEnable() : false;
    }

    /**
     * When a shortcut drag begins, the unlock hint text is set, and the hint animation is built
     * once and reused. It is not restarted while it is already running, so quick repeated drags
     * leave a single pass playing.
     */
    @Override
    public void onBeginDrag(ShortcutSphere shortcut) {
        mHint.setText(R.string.lockscreen_common_unlock_hint);
        if (mHintAnimator == null) {
            mHintAnimator = getArrowAnimation();
        }
        if (mHintAnimator != null && !mHintAnimator.isStarted()) {
            mHintAnimator.start();
        }

    }

    /**
     * Fades the hint in over 300 ms, holds it for 2000 ms, then fades it out over 300 ms, about
     * 2.6 s in all. Returns null when the hint or operator view is missing, and the caller then
     * plays nothing.
     */
    private Animator getArrowAnimation() {
        AnimatorSet set = null;
        if (mHint != null && mOperatorView != null) {
            ObjectAnimator hint_fadeIn = ObjectAnimator.ofFloat(mHint, "Alpha", new float[]{0f, 1.0f});
            hint_fadeIn.setDuration(300);

            ObjectAnimator hint_fadeOut = ObjectAnimator.ofFloat(mHint, "Alpha", new float[]{1.0f, 0f});
            hint_fadeOut.setStartDelay(2000);
            hint_fadeOut.setDuration(300);

            set = new AnimatorSet();
            set.playSequentially(hint_fadeIn, hint_fadeOut);
        }
        return set;
    }

    public void updateLockIconEnable() {
        MyLog.d(PREFIX, "updateLockIconEnable");
        updateArrowEnable();
    }

    /**
     * The base class turns this into an alpha change. On becoming visible, the shortcut panel is
     * also told to show its shortcuts.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE && mShortcutPanel != null) {
            mShortcutPanel.updateShortcutVisibility(View.VISIBLE);

        }

    }

    public void showLockIconHint() {
        if (mLockIconView != null) {
            mLockIconView.showHint();
        }
    }

    /**
     * The mode value is not used; only the target icon is refreshed.
     */
    public void updateUIMode(int currentMode) {
        updateArrowIcon();
    }

}
