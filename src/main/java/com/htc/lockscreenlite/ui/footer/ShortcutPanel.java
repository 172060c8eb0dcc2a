package com.htc.lockscreenlite.ui.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.setting.SettingDB;
import com.htc.lockscreenlite.setting.ShortcutInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortcutPanel extends Panel {
    private final static String PREFIX = "ShortcutPanel";

    private List<ShortcutSphere> mShortcutButtonList = new ArrayList<ShortcutSphere>();
    private View mShortcutDivide;

    public ShortcutPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShortcutPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutPanel(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setShortcutDragListener(ShortcutSphere.ShortcutDragListener listener) {
        if (mShortcutButtonList != null) {
            for (ShortcutSphere shortcut: mShortcutButtonList) {
                if (shortcut != null) {
                    shortcut.setDragListener(listener);
                }
            }
        }
    }

    private void initView() {
        Context context = getContext();
        if (context != null && mShortcutButtonList != null) {
            mShortcutButtonList.clear();
            mShortcutDivide = this.findViewById(R.id.shortcut_divider);
            int[] resId = { R.id.shortcutpanel_shortcut_01, R.id.shortcutpanel_shortcut_02,
                    R.id.shortcutpanel_shortcut_03, R.id.shortcutpanel_shortcut_04
            };
            int max = resId.length;
            for (int i = 0; i < max; i++) {
                ShortcutSphere button = (ShortcutSphere) findViewById(resId[i]);
                if (button != null) {
                    mShortcutButtonList.add(button);
                } else {
                    MyLog.i(PREFIX, "initView button can't find: " + i);
                }
            }
            updateShortcutInfos();
        } else {
            MyLog.w(PREFIX, "initView Fail.");
        }
    }

    @Override
    public void cleanUp() {
        uninitView();
        super.cleanUp();
    }

    private void uninitView() {
        if (mShortcutButtonList != null) {
            Iterator<ShortcutSphere> iterator = mShortcutButtonList.iterator();
            while (iterator.hasNext()) {
                Sphere button = iterator.next();
                if (button != null) {
                    button.cleanUp();
                }
            }
            mShortcutButtonList.clear();
        }
        removeAllViewsInLayout();
    }

    /**
     *  Set the new Shortcut info list by get local DB.
     */
    public void updateShortcutInfos() {
        updateShortcutInfos(SettingDB.getInstance().getShortcutInfos(getContext()));
    }

    public void updateShortcutInfos(List<ShortcutInfo> infoList) {
        if (mShortcutButtonList != null) {
            int max_size = mShortcutButtonList.size();
            /** 1.reset all the button */
            for (int i = 0; i < max_size; i++) {
                ShortcutSphere shortcutBtn = mShortcutButtonList.get(i);
                if (shortcutBtn != null) {
                    shortcutBtn.resetUI();
                }
            }
            /** 2.update the shortcut button by the new info list */
            for (ShortcutInfo info: infoList) {
                if (info != null) {
                    int index = info.getcell();
                    if (index >= 0 && index < max_size) {
                        ShortcutSphere shortcutBtn = mShortcutButtonList.get(index);
                        if (shortcutBtn != null) {
                            shortcutBtn.setShortcutInfo(info);
                        }
                    }
                }
            }
        } else {
            MyLog.w(PREFIX, "updShortcutInfos: Invaild ShortcutSphere List.");
        }
    }

    public void updateDividerVisibility() {
        if (mShortcutDivide != null) {
            mShortcutDivide.setVisibility(View.VISIBLE);
        }
    }

    public void updateShortcutVisibility(int visibility) {
        if (mShortcutButtonList != null) {
            for (ShortcutSphere shortcut: mShortcutButtonList) {
                if (shortcut != null && shortcut.isShortcutNeedExist()) {
                    shortcut.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getAlpha() != 1;
    }
}
