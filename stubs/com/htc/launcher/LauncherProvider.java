/*
 * Stand-in for the launcher app's settings provider (authority com.htc.launcher.settings), another
 * app that the lock screen reads its shortcut bar from (setting/SettingDB). Only the launcher_bar
 * table with the columns SettingDB reads, kept in SQLite. Registered by the runs that need it.
 */
package com.htc.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class LauncherProvider extends ContentProvider {

    public static final String AUTHORITY = "com.htc.launcher.settings";
    private static final String TABLE = "launcher_bar";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "launcher.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, icon BLOB,"
                        + " itemType INTEGER, iconType INTEGER, intent TEXT, iconPackage TEXT,"
                        + " iconResource TEXT, className TEXT, packageName TEXT,"
                        + " notifyCount INTEGER DEFAULT 0, cellX INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        if (!TABLE.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    // Nothing updates or deletes rows; the lock screen only reads the bar.
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
