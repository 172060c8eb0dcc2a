package com.htc.lockscreenlite.ui.footer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lockscreenlite.Const;
import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.keyguard.HtcKeyguardActivityLauncher;
import com.htc.lockscreenlite.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreenlite.setting.ShortcutInfo;
import com.htc.lockscreenlite.util.ImageUtil;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.util.ShortcutMetaData;

import java.util.List;

public class ShortcutSphere extends Sphere implements View.OnClickListener {
    private final static String PREFIX = "ShortcutSphere";
    public interface ShortcutDragListener {
        public void onBeginDrag(ShortcutSphere v);
    }

    private Context mContext;
    private ShortcutInfo mShortcutInfo;
    private ShortcutDragListener mListener;

    private ImageView mImageView_Icon = null;
    private TextView mTextView_Count = null;

    private boolean mInflated = false;

    private int mIconMarginLeft = 0;
    private int mCountMarginRight = 0;

    public ShortcutSphere(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateAttrs(context, attrs);
        init(context);
    }

    public ShortcutSphere(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutSphere(Context context) {
        this(context, null, 0);
    }

    public void setDragListener(ShortcutDragListener listener) {
        mListener = listener;
    }

    private void updateAttrs(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.shortcut, 0, 0);
        if (a != null) {
            try {
                Resources res = context.getResources();
                if (res != null) {
                    int iconMarginLeftResId = a.getResourceId(R.styleable.shortcut_iconMarginLeft, 0);
                    int countMarginRightResId = a.getResourceId(R.styleable.shortcut_notificationMarginRight, 0);
                    if (iconMarginLeftResId > 0) {
                        mIconMarginLeft = res.getDimensionPixelSize(iconMarginLeftResId);
                    }
                    if (countMarginRightResId > 0) {
                        mCountMarginRight = res.getDimensionPixelSize(countMarginRightResId);
                    }
                }
            } catch (Exception e) {
                MyLog.w(PREFIX, "updAttrs fail" + e);
            } finally {
                a.recycle();
            }
        }
    }

    private void init(Context context) {
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        updateUI();
    }

    private void initView() {
        if (!mInflated) {
            inflate(mContext, R.layout.specific_lockscreen_shortcut, this);
            mImageView_Icon = (ImageView) findViewById(R.id.shortcutpanel_shortcut_icon);
            mTextView_Count = (TextView) findViewById(R.id.shortcutpanel_shortcut_count);
            mInflated = true;
            if (mIconMarginLeft != 0) {
                RelativeLayout.LayoutParams lp = null;
                if (mImageView_Icon != null) {
                    lp = (RelativeLayout.LayoutParams) mImageView_Icon.getLayoutParams();
                    if (lp != null) {
                        lp.leftMargin = mIconMarginLeft;
                        mImageView_Icon.setLayoutParams(lp);
                    }
                }
            }
            if (mCountMarginRight != 0) {
                RelativeLayout.LayoutParams lp = null;
                if (mTextView_Count != null) {
                    lp = (RelativeLayout.LayoutParams) mTextView_Count.getLayoutParams();
                    if (lp != null) {
                        lp.rightMargin = mCountMarginRight;
                        mTextView_Count.setLayoutParams(lp);
                    }
                }
            }
            setClickable(true);
            setOnClickListener(this);
        }
    }

    public void uninitView() {
        mImageView_Icon = null;
        mTextView_Count = null;
        mInflated = false;
    }

    @Override
    public boolean isUnlockWhenDrop() {
        return true;
    }

    @Override
    public void cleanUp() {
        uninitView();
        super.cleanUp();
    }

    public void setShortcutInfo(ShortcutInfo info) {
        mShortcutInfo = info;
        updateUI();
    }

    public ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }

    public ShortcutMetaData getShortcutMetaData() {
        ShortcutInfo info = mShortcutInfo;
        return info != null ? info.getShortcutMetaData(): null;
    }

    public String getPackageName() {
        return mShortcutInfo != null ? mShortcutInfo.getPackageName() : null;
    }

    public String getClassName() {
        return mShortcutInfo != null ? mShortcutInfo.getClassName() : null;
    }

    public void startActivity(int typ) {
        if (mShortcutInfo != null) {
            mShortcutInfo.startApplication(typ);
        }
    }

    public void resetUI() {
        setIcon(null);
        setCount(0);
    }

    private void updateUI() {
        if (!mInflated) {
            initView();
        }
        if (mShortcutInfo != null) {
            Drawable icon = null;
            try {
                icon = mShortcutInfo.getIcon(getContext());
            } catch (Exception e) {
                MyLog.i(PREFIX, "get icon fail:" + e);
            }
            setIcon(icon);
            setCount(mShortcutInfo.getCount());
        } else {
            setIcon(null);
            setCount(0);
        }

        setBubblePosition();
        updateVisibility();
    }

    private void setIcon(Drawable icon) {
        if (mImageView_Icon != null) {
            updateLayoutForFolder();
            if (!(icon instanceof BitmapDrawable)) {
                mImageView_Icon.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                mImageView_Icon.setScaleType(ImageView.ScaleType.CENTER);
            }
            mImageView_Icon.setImageDrawable(icon);
        }
    }

    private void updateLayoutForFolder() {
        int iconLeftDefaultMargin = mContext.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_marge_left);
        if (isFolder()) {
            iconLeftDefaultMargin = mContext.getResources().getDimensionPixelSize(R.dimen.shortcut_folder_icon_marge_left);
        } else if (mIconMarginLeft != 0) {
            // the layout's own margin, as initView applied it
            iconLeftDefaultMargin = mIconMarginLeft;
        }
        if (mImageView_Icon != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView_Icon.getLayoutParams();
            lp.leftMargin = iconLeftDefaultMargin;
            mImageView_Icon.setLayoutParams(lp);
        }
    }

    private boolean isFolder() {
        boolean isFolder = false;
        if (mShortcutInfo != null) {
            isFolder = mShortcutInfo.isFolder();
        }
        return isFolder;
    }

    private void setCount(int count) {
        if (mTextView_Count != null) {
            float fontSize = mContext.getResources().getDimension(R.dimen.notification_info_s);
            String strCount = null;
            if (count > 0) {
                if (count >= 100) {
                    fontSize = mContext.getResources().getDimension(R.dimen.notification_info_xs);
                    strCount = "99+";
                } else {
                    strCount = "" + count;
                }
            }
            if (TextUtils.isEmpty(strCount)) {
                mTextView_Count.setText("");
                mTextView_Count.setVisibility(View.INVISIBLE);
            } else {
                mTextView_Count.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                mTextView_Count.setText(strCount);
                Drawable iconBg = getCommonNotificationBG(mContext);
                mTextView_Count.setBackground(iconBg);
                mTextView_Count.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isShow() {
        return mShortcutInfo != null;
    }

    public static Drawable getCommonNotificationBG(Context context) {
        BitmapDrawable bitmapDrawable = null;
        if (context == null) {
            return bitmapDrawable;
        }
        Resources res = context.getResources();
        if (res != null) {
            final Drawable icon = res.getDrawable(R.drawable.common_notification_on);
            final int color = MyUtil.getThemeCategoryColor(context);
            Bitmap iconBmp = ImageUtil.getBitmap(icon, color);
            if (iconBmp != null) {
                bitmapDrawable = new BitmapDrawable(res, iconBmp);
            }
        }
        return bitmapDrawable;
    }

    public boolean isDelayLaunchApp() {
        return isGEPBrowser();
    }

    public boolean isGEPCamera() {
        boolean isGEPCamera = MyUtil.isGEPCamera(getPackageName(), getClassName());
        boolean isWithSecureCamera = false;
        if (isGEPCamera) {
            isWithSecureCamera = isWithSecureCamera();
        }
        return isGEPCamera && isWithSecureCamera;
    }

    public boolean isGEPBrowser() {
        return MyUtil.isGEPBrowser(getPackageName(), getClassName());
    }

    private boolean isWithSecureCamera() {
        boolean rev = false;
        Intent intent = new Intent(HtcKeyguardActivityLauncher.SECURE_CAMERA_INTENT);
        intent.setPackage(getPackageName());
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (appList != null && appList.size() > 0){
            rev = true;
        }
        return rev;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        int type = event.getEventType();
        if (type == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER
                || type == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            StringBuffer hint = new StringBuffer(100);
            if (mShortcutInfo != null) {
                String title = mShortcutInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    hint.append(title).append(", ");
                }
            }
            hint.append(getContext().getResources().getString(R.string.accessibility_tap_activate_program));
            event.getText().add(hint);
        }
        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        MyLog.d(PREFIX, "onHoverChanged:" + hovered);
        super.onHoverChanged(hovered);
    }

    @Override
    public void onDragViewClicked() {
        onClick(this);
    }

    @Override
    public void onClick(View v) {
        if (MyUtil.isAccessibilityEnable()) {
            MyLog.i(PREFIX, "onClick");
            HtcKeyguardViewStateManager viewStateManager = MyUtil.getKeyguardViewStateManager();
            if (viewStateManager != null) {
                startActivity(0);
                viewStateManager.unlock(Const.sUnlockDelayForLaunchAp, 1);
            }
        }
    }

    public boolean isKidmodeAp() {
        boolean delay = false;
        String packageName = getPackageName();
        if ("com.zoodles.kidmode".equals(packageName)) {
            delay = true;
        }
        MyLog.i(PREFIX, "needUnlockDelay: " + delay);
        return delay;
    }

    private void setBubblePosition(){
        int itemtype = 0;
        if (mShortcutInfo != null) {
            itemtype = mShortcutInfo.getItemType();
        }

        if(mTextView_Count != null){
            int shortcut_bubble_margin_bottom_single = 0;
            int shortcut_bubble_margin_right_single = 0;
            int shortcut_folder_bubble_margin_right = 0;
            int shortcut_folder_bubble_margin_bottom = 0;
            Resources res = null;

            if(mContext != null){
                res = mContext.getResources();
            }
            if(res != null){
                shortcut_bubble_margin_right_single = res.getDimensionPixelSize(R.dimen.shortcut_bubble_marge_right);
                shortcut_bubble_margin_bottom_single = res.getDimensionPixelSize(R.dimen.shortcut_marge_bottom)
                                                        + res.getDimensionPixelSize(R.dimen.shortcut_bubble_marge_bottom);
                shortcut_folder_bubble_margin_right = res.getDimensionPixelSize(R.dimen.shortcut_folder_bubble_marge_right);
                shortcut_folder_bubble_margin_bottom = res.getDimensionPixelSize(R.dimen.shortcut_marge_bottom)
                                                        - res.getDimensionPixelSize(R.dimen.shortcut_folder_bubble_marge_bottom);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTextView_Count.getLayoutParams();

            if(itemtype >= 2){ //folder icon
                if ( shortcut_bubble_margin_bottom_single > 0) {
                    lp.bottomMargin = shortcut_folder_bubble_margin_bottom;
                }

                if ( shortcut_folder_bubble_margin_right > 0) {
                    lp.rightMargin = shortcut_folder_bubble_margin_right;
                }

            }
            else{ //single icon
                if ( shortcut_bubble_margin_bottom_single > 0) {
                    lp.bottomMargin = shortcut_bubble_margin_bottom_single;
                }

                if ( shortcut_bubble_margin_right_single > 0) {
                    lp.rightMargin = shortcut_bubble_margin_right_single;
                }

            }

            mTextView_Count.setLayoutParams(lp);
        }
    }

    @Override
    public boolean isLaunchApp() {
        // Launch the shortcut when it is not folder icon.
        return !MyUtil.isFolderShortcut(this);
    }

    @Override
    public boolean isPlayUnlockAnimation() {
        // Not play the unlock animation when it is GEP camera icon
        return !isGEPCamera();
    }

    @Override
    public void beginDrag() {
        super.beginDrag();
        if (mListener != null) {
            mListener.onBeginDrag(this);
        }
    }

    public boolean isShortcutNeedExist() {
        boolean needExist = false;
        if (mShortcutInfo != null) {
            Intent intent = mShortcutInfo.getIntent();
            MyLog.si(PREFIX, "isNeedExist() - intent: " + intent);
            if (intent != null) {
                needExist = true;
            }
        }
        return needExist;
    }
}
