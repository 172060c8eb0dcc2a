/*
 * Divider view for the navigation bar area. setInsets stores the bottom inset. When MyUtil's
 * navigation-bar check passes, it applies that inset as the bottom margin inside the FrameLayout
 * parent and makes the divider visible.
 */
package com.htc.lockscreenlite.ui.footer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyUtil;

public class NavigationBarDivider extends View {
    private static String PRI_FIX = "NavigationBarDivider";
    private boolean mInflated = false;
    /**
     * Bottom inset in pixels from the last non-null setInsets.
     */
    private int mMarginButtom = 0;
    private Context mContext;

    public NavigationBarDivider(Context context) {
        super(context);
        mContext = context;
    }

    public NavigationBarDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public NavigationBarDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * A null insets keeps the earlier bottom value and logs top as 0.
     */
    public void setInsets(Rect insets) {
        if (insets != null) {
            mMarginButtom = insets.bottom;
        }
        MyLog.i(PRI_FIX, " setInsets bottom:" + mMarginButtom + " top:" + (insets != null ? insets.top : 0));
        updateDividerVisibility();
    }

    /**
     * This method only ever shows the divider; when the navigation bar is not shown, its
     * visibility is left as it was.
     */
    private void updateDividerVisibility() {
        boolean showNavigationBar = MyUtil.showHtcNavigationBarWrap(mContext);
        if (showNavigationBar) {
            adjustPosition();
            setVisibility(View.VISIBLE);
        }

    }

    private void adjustPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            lp.bottomMargin = mMarginButtom;
            setLayoutParams(lp);
        }
    }

}
