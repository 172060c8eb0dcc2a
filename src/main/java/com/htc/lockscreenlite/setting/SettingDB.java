/*
 * Keeps a process-wide cache of up to four lock-screen shortcuts and a shortcut visibility flag,
 * filled from a content provider and from system settings. updateDBCache queries whichever
 * shortcut provider the caller may read, turns each row into a ShortcutInfo placed at its cellX
 * slot, then swaps in the new list and re-reads visibility under the instance lock.
 * saveShortcutVisibility writes visibility to system settings and to the cache together, while
 * loadSIESCVisibility reads a customization value stored as a serialized Bundle blob. The getters
 * return cached state only, so updateDBCache must run before they reflect the providers.
 */
package com.htc.lockscreenlite.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;

import com.htc.lockscreenlite.debug.MyLog;

import java.util.ArrayList;
import java.util.List;

public class SettingDB {

    public static final Uri URI_LAUNCHER_SHORTCUT_LIST = Uri.parse("content://com.htc.launcher.settings/launcher_bar");
    public static final Uri URI_IDLESCREEN_SHORTCUT_LIST = Uri.parse("content://com.htc.idlescreen.base.help.remoteprovider/shortcut");
    public static final String ACTION_UPDATE_CUSTOMIZE = "setting_action_update_shortcut_customize";
    public static final String ACTION_UPDATE_SHORTCUT_VISIBILITY = "setting_action_update_shortcut_visibility";

    public static final String SETTING_ACTION = "setting_action"; // String
    public static final String SETTING_VALUE = "setting_value"; // String

    private static final String KEY_SHORTCUT_VISIBILITY = "shortcut_visibility";
    private static final String KEY_VISIBILITY = "visibility";

    private static final int DEFAULT_VISIBILITY = 1;

    private static final String LOG_PREFIX = "SettingDB";
    // for idlescreen
    public static final String SETTING_DB_SHORTCUT_ID = "_id";
    public static final String SETTING_DB_SHORTCUT_TITLE = "title";
    public static final String SETTING_DB_SHORTCUT_ICON = "icon";
    public static final String SETTING_DB_SHORTCUT_ITEMTYPE = "itemType";
    public static final String SETTING_DB_SHORTCUT_ICONTYPE = "iconType";
    public static final String SETTING_DB_SHORTCUT_INTENT = "intent";
    public static final String SETTING_DB_SHORTCUT_ICONPACKAGE = "iconPackage";
    public static final String SETTING_DB_SHORTCUT_ICONRESOURCE = "iconResource";
    public static final String SETTING_DB_SHORTCUT_CLASSNAME = "className";
    public static final String SETTING_DB_SHORTCUT_PACKAGENAME = "packageName";
    public static final String SETTING_DB_SHORTCUT_NOTIFYCOUNT = "notifyCount";
    // for idlescreen
    public static final String SETTING_DB_SHORTCUT_CELLX = "cellX";
    // for show shortcut or not
    public static final String SETTING_DB_SHORTCUT_VISIBILITY = "com.htc.idlescreen.app.shortcut_visibility";

    public static final String PROVIDER_REMOTEHELP_SHORTCUY = "shortcut";

    public static final String REMOTE_AUTHORITY = "com.htc.idlescreen.base.help.remoteprovider";
    public static final String SETTING_SERVICE = "com.htc.idlescreen.setting.service";

    /**
     * Set true once any provider row is read and false when the query yields no rows;
     * updateDBCache uses it to choose between the stored visibility and a forced 0.
     */
    public boolean mShortcutExist = false;
    private static SettingDB mInstance;
    /**
     * Number of slots in the shortcut bar; rows are indexed by cellX into an array of this size,
     * so the cached list always holds exactly four entries, with null for empty slots.
     */
    private final int SHORTCUT_COUNT = 4;
    private int mShortcutVisibility = -1;// 0:invisible,1:visible,-1:invalid
    /**
     * Becomes true after the first updateDBCache finishes, even when its query failed, and from
     * then on suppresses every refresh that is not forced.
     */
    private boolean mShortcutSynced = false;
    private List<ShortcutInfo> mShortcutList = new ArrayList<ShortcutInfo>();

    private SettingDB() {
    }

    /**
     * Lazy singleton guarded by the class lock, so first calls from the service's background
     * thread and from other threads still share one instance.
     */
    public static synchronized SettingDB getInstance() {
        if (mInstance == null) {
            mInstance = new SettingDB();
        }
        return mInstance;
    }

    /**
     * Returns null instead of throwing when the column is missing or unreadable, so an absent
     * column reads like an empty value.
     */
    private String getDBString(Cursor cursor, String key) {
        int index = cursor.getColumnIndex(key);
        String value = null;
        if (index >= 0) {
            try {
                value = cursor.getString(index);
            } catch (Exception e) {
                MyLog.d(LOG_PREFIX, "getDBString error:" + e);
            }
        } else {
            MyLog.d(LOG_PREFIX, "getDBString no index:" + index);
        }
        return value;
    }

    /**
     * Returns -1 for a missing or unreadable column; for cellX that value lies outside the slot
     * range 0 to 3.
     */
    private int getDBInt(Cursor cursor, String key) {
        int index = cursor.getColumnIndex(key);
        int value = -1;
        if (index >= 0) {
            try {
                value = cursor.getInt(index);
            } catch (Exception e) {
                MyLog.d(LOG_PREFIX, "getDBInt error:" + e);
            }
        } else {
            MyLog.d(LOG_PREFIX, "getDBInt no index:" + index);
        }
        return value;
    }

    /**
     * Both 0 (invisible) and -1 (not yet loaded) count as hidden.
     */
    public boolean isShortcutVisible() {
        return mShortcutVisibility > 0;
    }

    /**
     * Returns -1 when there is no customization row, no shortcut_visibility bundle, or a
     * visibility string that is not a number; any exception from the query or from parsing the
     * blob is logged and also gives -1. Example: a stored "0" gives 0, "abc" gives -1.
     */
    public static int loadSIESCVisibility(Context context) {
        int visibility = -1;
        try {
            Bundle module = getModuleBundle(context);
            if (module != null) {
                Bundle shortcutCust = module.getBundle(KEY_SHORTCUT_VISIBILITY);
                if (shortcutCust != null) {
                    visibility = getIntSafe(shortcutCust.getString(KEY_VISIBILITY), -1);
                }
            }

        } catch (Exception ex) {
            MyLog.w(LOG_PREFIX, "loadSIESCVisibility fail:" + ex.getMessage());
        }
        return visibility;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both cases fall back to defaultValue.
     */
    private static int getIntSafe(String number, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the first row of this module's customization table and unpacks its value column into a
     * Bundle, or returns null when the provider gives no cursor or no rows. getColumnIndexOrThrow
     * makes a missing value column throw, which loadSIESCVisibility catches.
     */
    static Bundle getModuleBundle(Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String packageName = "application_Lockscreen";
        final String value = "value";
        final Uri tableUri = Uri
                .parse("content://customization_settings/SettingTable/" + packageName);

        Cursor c = null;
        Bundle data = null;
        try {
            c = cr.query(tableUri, null, null, null, null);
            MyLog.d(LOG_PREFIX, "cursor = " + c);
            if ((c != null) && c.moveToFirst()) {
                int index = c.getColumnIndexOrThrow(value);
                byte[] blob = c.getBlob(index);
                data = byteArrayToBundle(blob);
            } else {
                MyLog.i(LOG_PREFIX, "no module bundle found");
            }
        } finally {
            // Closing in finally releases the cursor even when the column lookup or blob parsing
            // throws.
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /**
     * The blob holds raw marshalled Parcel bytes; after unmarshall the data position sits at the
     * end, so setDataPosition(0) rewinds it for readFromParcel to start at the first byte.
     */
    static Bundle byteArrayToBundle(byte[] data) {
        Bundle b;
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            b = new Bundle();
            // readFromParcel copies the data, so the parcel can go back to the pool.
            b.readFromParcel(p);
        } finally {
            p.recycle();
        }
        return b;
    }

    /**
     * Returns -1 for a missing or unreadable column, which becomes the shortcut id.
     */
    private long getDBLong(Cursor cursor, String key) {
        int index = cursor.getColumnIndex(key);
        long value = -1;
        if (index >= 0) {
            try {
                value = cursor.getLong(index);
            } catch (Exception e) {
                MyLog.i(LOG_PREFIX, "getDBLong fail: " + e);
            }
        } else {
            MyLog.i(LOG_PREFIX, "getDBLong fail: " + index);
        }
        return value;
    }

    /**
     * Decodes the column's bytes as an image; a null blob or any read exception gives a null
     * bitmap, and BitmapFactory.decodeByteArray itself returns null for bytes it cannot decode.
     */
    private Bitmap getDBBlob(Cursor cursor, String key) {
        int index = cursor.getColumnIndex(key);
        Bitmap bitmap = null;
        try {
            byte[] blob = cursor.getBlob(index);
            if (blob != null) {
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "getDBBlob fail: " + e);
        }
        return bitmap;

    }

    /**
     * Returns the cached value only; the context is not used.
     */
    public int getShortcutVisibility(Context context) {
        return mShortcutVisibility;
    }

    /**
     * The system setting and the cache are written under the instance lock, so updateDBCache
     * cannot read visibility between the two writes; the result is always true.
     */
    public boolean saveShortcutVisibility(SettingService service, int visibility) {
        synchronized (this) {
            ContentResolver cr = service.getContentResolver();
            Settings.System.putInt(cr, SETTING_DB_SHORTCUT_VISIBILITY, visibility);
            mShortcutVisibility = visibility;
        }
        return true;
    }

    /**
     * Returns the cached list itself; updateDBCache replaces the reference instead of changing the
     * list, so a caller keeps the snapshot it got.
     */
    public List<ShortcutInfo> getShortcutInfos(Context context) {
        return mShortcutList;
    }

    /**
     * Returns false only when the cache is already synced and force is false; otherwise it reloads
     * and returns true, even if the query failed.
     */
    public boolean updateDBCache(Context context, boolean force) {
        if (mShortcutSynced && !force) {
            MyLog.i(LOG_PREFIX, "updDBCache no needed");
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        List<ShortcutInfo> newList = new ArrayList<ShortcutInfo>();
        ShortcutInfo[] shortcuts = new ShortcutInfo[SHORTCUT_COUNT];
        // =========================== get data from launcher or idlescreen =============
        Cursor cursor = null;
        try {
            // The launcher provider is preferred and the idlescreen provider is tried only without
            // launcher read permission; with neither, the cursor stays null, the cache gets four
            // empty slots and visibility becomes 0.
            int hasPermission = context
                    .checkCallingOrSelfPermission("com.htc.launcher.permission.READ_SETTINGS");
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                MyLog.i(LOG_PREFIX, "updDBCache with launcher permission");
                cursor = context.getContentResolver().query(
                        URI_LAUNCHER_SHORTCUT_LIST, null, null, null,
                        null);
            } else if (context
                    .checkCallingOrSelfPermission("com.htc.idlescreen.permission.IDLESCREEN_SERVICE") == PackageManager.PERMISSION_GRANTED) {
                MyLog.i(LOG_PREFIX, "updDBCache with idlescreen permission");
                cursor = context.getContentResolver().query(
                        URI_IDLESCREEN_SHORTCUT_LIST, null, null,
                        null, null);
            } else {
                MyLog.i(LOG_PREFIX, "updDBCache no permission");
            }

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                long id;
                String title = null;
                Bitmap icon = null;
                int itemType = -1;
                int iconType = -1;
                Intent intent = null;
                String resPackageName = null;
                String iconRes = null;
                int count = 0;
                int cellX = 0;

                do {
                    title = getDBString(cursor, SETTING_DB_SHORTCUT_TITLE);
                    cellX = getDBInt(cursor, SETTING_DB_SHORTCUT_CELLX);
                    itemType = getDBInt(cursor, SETTING_DB_SHORTCUT_ITEMTYPE);
                    iconType = getDBInt(cursor, SETTING_DB_SHORTCUT_ICONTYPE);

                    // icon type 0 refers to an icon resource, anything else carries a bitmap blob
                    if (iconType != ShortcutInfo.SHORTCUT_ICONTYPE_RESOURCE) {
                        icon = getDBBlob(cursor, SETTING_DB_SHORTCUT_ICON);
                    } else {
                        resPackageName = getDBString(cursor,
                                SETTING_DB_SHORTCUT_ICONPACKAGE);
                        iconRes = getDBString(cursor,
                                SETTING_DB_SHORTCUT_ICONRESOURCE);
                    }

                    // An intent URI that cannot be parsed makes parseUri throw URISyntaxException,
                    // which the outer catch takes, ending the loop with the slots filled so far.
                    String intentUri = getDBString(cursor, SETTING_DB_SHORTCUT_INTENT);
                    intent = null;
                    if (intentUri != null) {
                        intent = Intent.parseUri(intentUri, 0);
                    }
                    count = getDBInt(cursor, SETTING_DB_SHORTCUT_NOTIFYCOUNT);
                    id = getDBLong(cursor, SETTING_DB_SHORTCUT_ID);
                    MyLog.i(LOG_PREFIX, "updDBCache mId:" + id + " mTitle:" + title + " mIcon:"
                            + icon + " mItemType:" + itemType + " mCellX:" + cellX + " mIntent:"
                            + intent + " mResPackageName:" + intentUri + " mIconRes:" + iconRes
                            + " mCount:" + count + " ICONPACKAGE:" + resPackageName + " icontype:"
                            + iconType);

                    // cellX chooses the slot, so it must be 0 to 3; any other value throws and the
                    // outer catch ends the loop. A later row with the same cellX replaces the
                    // earlier one.
                    shortcuts[cellX] = new ShortcutInfo(context);
                    shortcuts[cellX].update(id, title, resPackageName, intent,
                            intentUri, iconRes, icon, itemType, iconType, cellX);
                    shortcuts[cellX].setCount(count);
                    mShortcutExist = true;
                } while (cursor.moveToNext());
            } else {
                MyLog.i(LOG_PREFIX, "updDBCache cursor is null or empty");
                mShortcutExist = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Slots are copied in cellX order, nulls included, so each list index equals its cellX.
        for (int i = 0; i < shortcuts.length; i++) {
            newList.add(shortcuts[i]);
        }
        // The swap and the visibility read share the lock with saveShortcutVisibility. With
        // shortcuts present, visibility comes from the system setting and defaults to 1 when it is
        // unset; with none, it is forced to 0 so the bar stays hidden.
        synchronized (this) {
            mShortcutList = newList;
            mShortcutSynced = true;
            if (mShortcutExist) {
                mShortcutVisibility = Settings.System.getInt(cr,
                        SETTING_DB_SHORTCUT_VISIBILITY, DEFAULT_VISIBILITY);
            } else {
                mShortcutVisibility = 0;
            }
        }
        return true;
    }
}
