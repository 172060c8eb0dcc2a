/*
 * Describes one lock screen shortcut (an app or a folder) and turns its stored data into what the
 * screen shows and launches. update fills the fields from a stored record and, for app items whose
 * intent names a component, derives the package and class that the activity lookups use. getIcon
 * resolves an icon through a chain of fallbacks (named resource, image file path, the activity's
 * own icon, the system icon for apps on unavailable external storage, the default activity icon)
 * and rescales resource icons with createIconBitmap. getTitle prefers the activity's live label
 * over the stored title, and startApplication hands the intent to LSState to dismiss the lock
 * screen and launch it. mContext is set only by the Context constructor, and the icon, label,
 * metadata and launch paths all read it.
 */
package com.htc.lockscreenlite.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.htc.lockscreenlite.R;
import com.htc.lockscreenlite.ctrl.LSState;
import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.util.MyUtil;
import com.htc.lockscreenlite.util.ShortcutMetaData;

public class ShortcutInfo {
	private static final String LOG_PREFIX = "ShortcutInfo";
	/**
	 * Values of mIconType: 0 means the icon is named by mIconRes (a resource name in
	 * mResPackageName or a file path), 1 means mIcon already holds the bitmap.
	 */
	public static final int SHORTCUT_ICONTYPE_RESOURCE = 0;
	public static final int SHORTCUT_ICONTYPE_BITMAP = 1;
	/**
	 * Values compared with mItemType; isFolder treats any type above 1 as a folder.
	 */
	public static final int SHORTCUT_ITMETYPE_APP = 0;
	public static final int SHORTCUT_ITMETYPE_FOLDER = 3;

	private long mId;
	/**
	 * First tried as a fully qualified resource name in mResPackageName, then as a file path
	 * decoded directly.
	 */
	private String mIconRes;
	private String mResPackageName;
	private String mTitle;
	private Bitmap mIcon;
	private int mItemType;
	private int mIconType;
	private int mCellX;
	private String mIntentRes;
	private Intent mIntent;
	private int mCount;
	private int mStyle;
	/**
	 * Filled on the first successful call to getShortcutMetaData and reused afterwards.
	 */
	private ShortcutMetaData mMetaData = null;
	private Context mContext;
	private String mPackageName;
	private String mClassName;

	public ShortcutInfo(String packageName, String className) {
		mPackageName = packageName;
		mClassName = className;
	}
	
	public ShortcutInfo(Context context) {
		mContext = context;
	}

	/**
	 * Overwrites every stored field at once; mPackageName and mClassName change only for app items
	 * whose intent names a component, so folders and intents without a component keep the values
	 * set by the constructor or an earlier update.
	 */
	public void update(long id, String title, String resPackageName,
			Intent intent, String intentres, String iconRes, Bitmap icon,
			int itemType, int iconType, int cell) {
		mResPackageName = resPackageName;
		mId = id;
		mIconRes = iconRes;
		mTitle = title;
		mIcon = icon;
		mItemType = itemType;
		mIconType = iconType;
		mCellX = cell;
		mIntentRes = intentres;
		mIntent = intent;
		if (mItemType == SHORTCUT_ITMETYPE_APP && mIntent != null
				&& mIntent.getComponent() != null) {
			mPackageName = mIntent.getComponent().getPackageName();
			mClassName = mIntent.getComponent().getClassName();
		}
	}

	public String getPackageName() {
		return mPackageName;
	}
	
	public String getClassName() {
		return mClassName;
	}
	
	public Drawable getIcon(Context context) {
		/* Get icon now */
		Drawable iconDraw = _getIcon(context);
		if (null != iconDraw) {
			try {
				final int w = iconDraw.getIntrinsicWidth();
				final int h = iconDraw.getIntrinsicHeight();
				// Icons 10 pixels or less on either side are rejected, e.g. an 8x48 drawable makes
				// getIcon return null.
				if (w <= 10 || h <= 10) {
					MyLog.i(LOG_PREFIX, "getIcon w: " + w);
					MyLog.i(LOG_PREFIX, "getIcon h: " + h);
					iconDraw = null;
				}
			} catch (Exception e) {
				iconDraw = null;
				MyLog.w(LOG_PREFIX, "getIcon error: " + e);
			}
		}
		
		// Only resource-type bitmap icons are rescaled; the new drawable uses mContext's resources
		// while the target size comes from the given context.
		if(mIconType==SHORTCUT_ICONTYPE_RESOURCE && iconDraw!=null && 
				iconDraw instanceof BitmapDrawable)
		{
			iconDraw = new BitmapDrawable(mContext.getResources(), 
					createIconBitmap((BitmapDrawable)iconDraw, context));
		}

		return iconDraw;
	}
	
	/**
	 * Returns null on a null icon or context. The target is a square of the shorcut_icon_size
	 * dimension, and aspect ratio is kept when the source is larger on either side or the device
	 * flag is set; e.g. target 96 and source 192x128 give ratio 1.5, the wider side stays 96 and
	 * the height becomes 96 / 1.5 = 64.
	 */
	public static Bitmap createIconBitmap(BitmapDrawable icon, Context context) {
		Bitmap result = null;
		if (null == icon || null == context) {
			return result;
		}
		
		final Resources r = context.getResources();
		int nWidth = (int) r.getDimension(R.dimen.shorcut_icon_size);
		int nHeight = (int) r.getDimension(R.dimen.shorcut_icon_size);

		final int nSourceWidth = icon.getIntrinsicWidth();
		final int nSourceHeight = icon.getIntrinsicHeight();

		if (nSourceWidth > 0 && nSourceHeight > 0) {
			boolean isFullHDLargeDevice = false;
			if (context.getResources().getInteger(R.integer.is_fullhd_large_device) > 0) 
				isFullHDLargeDevice = true;
			
			// Calculate the scale to resize the icon size.
			if (nWidth < nSourceWidth || nHeight < nSourceHeight ||
				true == isFullHDLargeDevice) {
				final float fRatio = (float) nSourceWidth / nSourceHeight;

				// Square sources skip both branches and take the full target square.
				if (nSourceWidth > nSourceHeight) {
					nHeight = (int) (nWidth / fRatio);
				} else if (nSourceHeight > nSourceWidth) {
					nWidth = (int) (nHeight * fRatio);
				}
			} else if (nSourceWidth < nWidth && nSourceHeight < nHeight) {
				nWidth = nSourceWidth;
				nHeight = nSourceHeight;
			}
		}

		// Filtering is off, so scaling uses nearest-neighbour sampling.
		result = Bitmap.createScaledBitmap(icon.getBitmap(), nWidth, nHeight, false);
		return result;
	}

	// we already filter the exception(return null icon) in _getIcon()
	@SuppressWarnings("deprecation")
	private Drawable _getIcon(Context context) {
		Drawable icon = null;
		if (mIconType == SHORTCUT_ICONTYPE_RESOURCE) {
			//
			// try class.getIdentifier method.
			//
			if(!TextUtils.isEmpty(mIconRes)){
				try {
					Resources res = mContext.getPackageManager()
							.getResourcesForApplication(mResPackageName);
					if (res != null) {
						// With null type and package, mIconRes must be a full "package:type/entry"
						// name; 0 means not found.
						final int resid = res.getIdentifier(mIconRes, null, null);
						if (resid > 0)
							icon = res.getDrawable(resid);
					}
				} catch (Exception e) {
					MyLog.w(LOG_PREFIX, "can't get data exception:" + e);
				}
	
				if (icon == null) {
					//
					// try BitmapFactory method.
					//	
					MyLog.d(LOG_PREFIX, "can't get data is from id : " + mIconRes +" mResPackageName:"+mResPackageName);
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// inScaled false keeps the file's pixel size without density scaling, and
						// ARGB_8888 keeps alpha.
						opt.inScaled = false;
						opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
						final Bitmap bitmap = BitmapFactory.decodeFile(mIconRes, opt);
						if (bitmap != null && bitmap.getWidth() > 0
								&& bitmap.getHeight() > 0) {
							icon = new BitmapDrawable(mContext.getResources(), bitmap);
						}
					} catch (Exception e) {
						MyLog.w(LOG_PREFIX, "can't get by bitmapFactory : " + e);
					}
				}
			}
			/* If no resource try to get it from activity */
			if (icon == null) {
				icon = getIconFromActivity();
			}
		} else {
			icon = new BitmapDrawable(mContext.getResources(), mIcon);
		}

		// isExternalApp reads the package's external storage flag, so this system icon replaces
		// the default only for such apps.
		if (icon == null && isExternalApp()) {
			// fall back to the system icon for apps on unavailable external storage
			final Resources res = mContext.getResources();
			final int bgResid = res.getIdentifier(
					"sym_app_on_sd_unavailable_icon", "drawable", "android");
			if (bgResid > 0) {
				icon = res.getDrawable(bgResid);
			}
		}

		if (icon == null) {
			icon = mContext.getPackageManager().getDefaultActivityIcon();
		}

		MyLog.d(LOG_PREFIX, "_getIcon icon : " + icon + 
				" mIconType:" + mIconType+
				" mTitle:"+mTitle);
		return icon;
	}

	/**
	 * Zero or negative counts are stored as 0, so getCount never returns a negative value; only
	 * positive counts are logged.
	 */
	public void setCount(int count) {
		int notifycount = 0;
		if (count > 0) {
			notifycount = count;
			MyLog.si(LOG_PREFIX, "setCount:" + count);
		}
		mCount = notifycount;
	}

	public int getCount() {
		return mCount;
	}

	public int getStyle() {
		return mStyle;
	}

	/**
	 * Empty or null arguments never match, even when the stored names are also unset.
	 */
	public boolean isSameShortcut(String packageName, String className) {
		return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)
				&& packageName.equals(mPackageName) && className.equals(mClassName);
	}

	public int getItemType() {
		return mItemType;
	}
	
	/* 0 for resource, 1 for using bitmap */
	public int getIcoType() {
		return mIconType;
	}

	public Intent getIntent() {
		return mIntent;
	}

	public String getIntentRes() {
		return mIntentRes;
	}
	
	/**
	 * The stored title is used only when there is no Context or the package manager can't find the
	 * activity.
	 */
	public String getTitle() {
		String title = getLabelFromActivity();
		if (title == null)
			title = mTitle;

		return title;
	}

	public long getId() {
		return mId;
	}

	public int getcell() {
		return mCellX;
	}

	public String geticon() {
		return mIcon.toString();
	}
	
	public Bitmap geticonBitmap() {
		return mIcon;
	}

	/**
	 * With no intent a short failure toast is shown and nothing launches. The folder id is added
	 * to the stored intent itself, so the extra stays on mIntent; unlockdelay goes to LSState
	 * unchanged, and without an LSState instance nothing happens.
	 */
	public void startApplication(long unlockdelay) {
		Intent intent = getIntent();
		if (intent == null) {
			MyLog.w(LOG_PREFIX, "intent is NULL.");
			Toast toast = Toast.makeText(mContext,
					R.string.lockscreen_start_application_fail,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			if (isFolder()) {
				// put the folder id into the intent.
				intent.putExtra("folder_id", getId());
			}
			final LSState lsState = LSState.getInstance();
			if (lsState != null) {
				lsState.dismissWithStartActivity(intent, unlockdelay);
			}
		}
	}

	/**
	 * Folder type 3 counts as a folder and app type 0 does not.
	 */
	public boolean isFolder() {
		return this.getItemType() > 1;
	}

	/**
	 * A null result is not cached, so the load is tried again on the next call.
	 */
	public ShortcutMetaData getShortcutMetaData() {
		if (mMetaData != null) {
			return mMetaData;
		}

		final Intent intent = getIntent();
		final ShortcutMetaData metaData = ShortcutMetaData.loadMetaData(mContext, intent);
		mMetaData = metaData;
		return metaData;
	}

	/**
	 * Returns null for a null manager, an empty name, or an activity the package manager doesn't
	 * know; flags are 0.
	 */
	public static ActivityInfo getActivityInfo(PackageManager pm, String pkgName, String ownerClassPath) {
		if (pm == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(ownerClassPath)) {
			return null;
		}
		
		final ComponentName comp = new ComponentName(pkgName, ownerClassPath);
		ActivityInfo actInfo = null;
		try {
			actInfo = pm.getActivityInfo(comp, 0);
		} catch (NameNotFoundException e) {
		}
		return actInfo;
	}

	private Drawable getIconFromActivity() {
		if (null == mContext) return null;
		final PackageManager pkg = mContext.getPackageManager();
		final ActivityInfo info = getActivityInfo(pkg, mPackageName, mClassName);
		if (null != info) {
			// getIconResource gives the activity's icon, or the application icon when the activity
			// sets none.
			final int iconRes = info.getIconResource();
			return MyUtil.getIconFromPackage(mContext, mPackageName, iconRes);
		} else {
			return null;
		}
	}

	private String getLabelFromActivity() {
		if (null == mContext) return null;
		final PackageManager pkg = mContext.getPackageManager();
		final ActivityInfo info = getActivityInfo(pkg, mPackageName, mClassName);
		if (null != info) {
			return (String)info.loadLabel(pkg);
		} else {
			return null;
		}
	}

	/**
	 * Any failure, including an unknown package, is caught and reported as false;
	 * GET_UNINSTALLED_PACKAGES lets packages still present but uninstalled be found.
	 */
	private boolean isExternalApp() {
		// checks whether the application is installed on external storage
		// (FLAG_EXTERNAL_STORAGE).
		boolean bExternalApp = false;
		try {
			PackageManager pkg = mContext.getPackageManager();
			final ComponentName component = new ComponentName(mPackageName, mClassName);
			if (pkg == null)
				return bExternalApp;
			if (component == null || component.getPackageName() == null
					|| component.getClassName() == null) {
				MyLog.w(LOG_PREFIX, "isExternalApp with null input:" + component);
				return bExternalApp;
			}

			PackageInfo pmPackageInfo = pkg
					.getPackageInfo(component.getPackageName(),
							PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);
			if (pmPackageInfo != null) {
				ApplicationInfo pmAppInfo = pmPackageInfo.applicationInfo;
				if (pmAppInfo != null
						&& (pmAppInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					MyLog.si(LOG_PREFIX, "external app: " + pmAppInfo + ", compared class: "
									+ component.getClassName());

					bExternalApp = true;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bExternalApp;
	}
}
