/*
 * Shows a lock icon built from two stacked images inflated from a layout, where the unlocked state
 * is shown by shifting the top image right by a dimension-resource margin and the locked state
 * sets that margin back to zero. setUnlock and changeToUnlockIcon both write the mUnlock flag,
 * which decides the margin.
 */
package com.htc.lockscreenlite.widget.lockiconview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lockscreenlite.R;

public class LockIcon extends RelativeLayout {
    private ImageView mBaseView;
    private ImageView mTopView;
    private boolean mUnlock = false;

    public LockIcon(Context context) {
        super(context);
        inflatedUI(context, null);
    }

    public LockIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflatedUI(context, attrs);
    }

    public LockIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflatedUI(Context context, AttributeSet attrs) {
        // Inflating into this view itself makes both images its children, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.specific_lockscreen_lock_icon, this);
        
        mTopView = (ImageView) findViewById(R.id.top_image);
        mBaseView = (ImageView) findViewById(R.id.base_image);
    }

    public void setUnlock(boolean unlock) {
        // Only a real change rewrites the layout params, so repeated calls with the same value
        // cost nothing.
        if (mUnlock != unlock) {
            mUnlock = unlock;
            updateIconImage();
        }
    }

    public boolean isUnlock() {
        return mUnlock;
    }

    private void updateIconImage() {
        if (mTopView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTopView.getLayoutParams();
            if (mUnlock) {
                lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.lockicon_leftmargin);
            } else {
                lp.leftMargin = 0;
            }
            // Setting the params again is what makes the view lay out anew with the changed
            // margin; editing the object alone does not.
            mTopView.setLayoutParams(lp);
        }

    }

    /**
     * Applies the unlocked margin and clears the base padding, and marks the icon unlocked, so a
     * later setUnlock(false) takes the margin back.
     */
    public void changeToUnlockIcon() {
        mUnlock = true;
        if (mTopView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTopView.getLayoutParams();
            lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.lockicon_leftmargin);
            mTopView.setLayoutParams(lp);
            mBaseView.setPaddingRelative(0, 0, 0, 0);
        }
    }

}
