/*
 * Gives tests a content provider that ignores the URI, projection, selection and sort of every
 * query and always answers with a new one-row cursor built from the columns and row its subclass
 * passes in. Inserts, deletes and updates change nothing and report that nothing was done.
 */
package com.htc.lockscreenlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Test helper: another app's read-only provider that answers every query with one row.
 */
public abstract class OneRowProvider extends ContentProvider {
    private final String[] mColumns;
    private final Object[] mRow;

    /**
     * The arrays are kept as passed. The row must have one value per column, or
     * MatrixCursor.addRow throws on every query.
     */
    protected OneRowProvider(String[] columns, Object[] row) {
        mColumns = columns;
        mRow = row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Each query builds its own cursor, so a caller that closes it does not affect later
        // queries.
        MatrixCursor cursor = new MatrixCursor(mColumns);
        cursor.addRow(mRow);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
