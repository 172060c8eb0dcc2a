/*
 * Stores lock-screen flags in a local SQLite table and serves them read-only to other apps through
 * a content provider. On start it opens the database through the inner helper, checks for an
 * "Init" row, and seeds two flag rows the first time. Queries on the single known path return
 * every row of MyTable1. Insert, update and delete write nothing.
 */
package com.htc.lockscreenlite.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.htc.lockscreenlite.debug.MyLog;

public class Myprovider extends ContentProvider {
    private static final String TAG = "Myprovider";
    // CONST for AUTHORITY
    private static final String AUTHORITY = "com.htc.lockscreenlite.provider";


    // CONST for URI
    private static final int URI_TYPE_TABLE1 = 1;

    // UriMatcher for URI
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mUriMatcher.addURI(AUTHORITY, "MyTable1", URI_TYPE_TABLE1);
    }

    // Member variables
    MyDBHelper mHelper = null;


    /* ************************ Override Method ************************/
    @Override
    public boolean onCreate() {
        // Creating the helper does not open the file; the first getWritableDatabase call in isInit
        // opens it and, on a fresh install, runs MyDBHelper.onCreate to build the table before the
        // lookup.
        mHelper = new MyDBHelper(getContext());
        if (!isInit()) {
            // First run example: the table is empty, isInit returns false, and initData adds
            // Init=1 and LockScreenExist=1; on later starts the Init row is found and seeding is
            // skipped.
            initData();
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String result = null;

        switch (mUriMatcher.match(uri)) {
            case URI_TYPE_TABLE1:
                // Yields "vnd.android.cursor.dir/vnd.com.htc.lockscreenlite.provider.MyTable1",
                // marking the result as a set of rows.
                result = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.htc.lockscreenlite.provider."
                        + "MyTable1";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        switch (mUriMatcher.match(uri)) {
            case URI_TYPE_TABLE1:
                SQLiteDatabase db = mHelper.getWritableDatabase();
                // Projection, selection, arguments and sort order are not applied, so every caller
                // gets all columns of all rows in storage order.
                String sql = "SELECT * FROM " + "MyTable1";
                cursor = db.rawQuery(sql, null);
                // The cursor is returned already on its first row when the table has one.
                cursor.moveToFirst();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /* ********************* private method *********************/
    private boolean isInit() {
        boolean isInit = false;
        // init DB
        if (mHelper != null) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // query from table
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM " +
                        "MyTable1" + " WHERE " +
                        "_TITLE" + "=?";
                // Finds the row whose _TITLE is "Init"; when no such row exists, moveToFirst fails
                // and isInit stays false.
                cursor = db.rawQuery(sql, new String[] {
                    "Init"
                });
                if (cursor != null && cursor.moveToFirst()) {
                    // _DATA is declared VARCHAR, so the stored 1 is kept as text "1", which SQLite
                    // converts back to the integer 1 for getInt; a missing column or read error
                    // gives -1.
                    int value = getDBInt(cursor, "_DATA");
                    // expect value is 1
                    if (value > 0) {
                        isInit = true;
                    } else {
                        isInit = false;
                    }
                }
            } catch (Exception e) {
                // Any failure during the lookup counts as "not initialised", which leads onCreate
                // to seed the rows.
                isInit = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        MyLog.d(TAG, "isInit:" + isInit);
        return isInit;
    }

    private void initData() {
        MyLog.i(TAG, "initData");
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // insert into DB
        // Init
        values.put("_TITLE", "Init");
        values.put("_DATA", 1);
        // insertOrThrow raises SQLException on failure, and nothing here catches it, so it
        // propagates out of the provider's onCreate.
        db.insertOrThrow("MyTable1", null, values);
        // LockScreenExist
        values.put("_TITLE", "LockScreenExist");
        // The same ContentValues is reused; the two puts overwrite both keys, so this inserts a
        // second, separate row, and _ID is assigned by SQLite.
        values.put("_DATA", 1);
        db.insertOrThrow("MyTable1", null, values);
        // close db
        db.close();
    }

    private int getDBInt(Cursor cursor, String key) {
        // -1 is the fallback for a missing column or a failed read, and callers treat it as a
        // non-positive value.
        int value = -1;
        int index = cursor.getColumnIndex(key);
        if (index >= 0) {
            try {
                value = cursor.getInt(index);
            } catch (Exception e) {
                MyLog.d(TAG, "getDBInt error:" + e);
            }
        } else {
            MyLog.d(TAG, "getDBInt no index:" + index);
        }
        return value;
    }

    /* *************************** DB Helper *************************** */
    private class MyDBHelper extends SQLiteOpenHelper {
        /** DATABASE NAME */
        public static final String _DB_NAME = "MyDatabases.db";
        /** DATABASE TABLE */
        public static final String _DB_TABLE1 = "MyTable1";
        public static final String TAG = "MyDBHelper";
        /** DATABASE VERSION */
        public static final int _DB_VERSION = 1;

        public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public MyDBHelper(Context context) {
            super(context, _DB_NAME, null, _DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MyLog.i(TAG, "onCreate");
            // create user table
            final String ID = "_ID";
            final String TITLE = "_TITLE";
            final String DATA = "_DATA";
            // _ID as INTEGER PRIMARY KEY becomes the rowid, so inserts that omit it get the next
            // id automatically.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + _DB_TABLE1 + " ( "
                    + ID + " INTEGER PRIMARY KEY, "
                    + TITLE + " VARCHAR(50) NULL, "
                    + DATA + " VARCHAR(50) NULL )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only when the version stored in the file is lower than _DB_VERSION.
            db.execSQL("DROP TABLE IF EXISTS " + _DB_TABLE1);
        }
    }
}
