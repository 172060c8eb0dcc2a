/*
 * Robolectric tests that register Myprovider and read its MyTable1 URI through the app's
 * ContentResolver. They check that the table answers two seeded rows and that a second setup,
 * standing for a new process, seeds nothing more. They also check that another table URI is
 * refused with IllegalArgumentException and that insert, update and delete leave the rows as they
 * were. rows() turns each cursor row into a "title=data" string, so every check is a single list
 * comparison.
 */
package com.htc.lockscreenlite.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Other apps ask the provider whether this lock screen is present. */
@RunWith(RobolectricTestRunner.class)
public class MyproviderTest {
    private static final Uri TABLE = Uri.parse("content://com.htc.lockscreenlite.provider/MyTable1");
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** "title=data" of every row the table answers. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = mResolver.query(TABLE, null, null, null, null)) {
            // moveToPosition(-1) puts the cursor before the first row, so the moveToNext loop
            // visits every row from the first one whatever position the cursor started at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Rows are added in the cursor's order, so the list assertions also require Init
                // to come before LockScreenExist.
                rows.add(cursor.getString(cursor.getColumnIndex("_TITLE")) + "="
                        + cursor.getString(cursor.getColumnIndex("_DATA")));
            }
        }
        return rows;
    }

    @Test
    public void queryAnswersTheSeededRowsOncePerDatabase() {
        // the manifest's provider entry gives the authority
        Robolectric.setupContentProvider(Myprovider.class);
        assertEquals(List.of("Init=1", "LockScreenExist=1"), rows());

        // a new process start finds the Init row and seeds nothing again
        Robolectric.setupContentProvider(Myprovider.class);
        assertEquals(List.of("Init=1", "LockScreenExist=1"), rows());
    }

    @Test
    public void otherUrisAreRefusedAndWritesIgnored() {
        Robolectric.setupContentProvider(Myprovider.class);
        Uri other = Uri.parse("content://com.htc.lockscreenlite.provider/MyTable2");
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> mResolver.getType(other));

        ContentValues values = new ContentValues();
        values.put("_TITLE", "LockScreenExist");
        values.put("_DATA", 0);
        // A null insert result and zero update and delete counts are what the provider answers for
        // a write. The final rows() check shows LockScreenExist still reads 1 even though 0 was
        // written.
        assertNull(mResolver.insert(TABLE, values));
        assertEquals(0, mResolver.update(TABLE, values, null, null));
        assertEquals(0, mResolver.delete(TABLE, null, null));
        assertEquals(List.of("Init=1", "LockScreenExist=1"), rows());
    }
}
