/*
 * Exercises the cache content provider through the application's content resolver under
 * Robolectric. The put helper inserts a row; the first test then changes it, reads it back by a
 * selection and deletes it through its row URI. The second test checks which URIs and call shapes
 * the provider refuses. The two tests share only the resolver.
 */
package com.zennolor.jp.apcpbdhdcam.security.database.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.CacheTable.GeneralCacheTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache provider, reached through the content resolver by the authority the manifest gives it. */
@RunWith(RobolectricTestRunner.class)
public class HdcamerasCacheProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every row gets the same viana_id V1 and camera_no 2, and only key and value vary; the
     * returned URI carries the new row id.
     */
    private Uri put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("viana_id", "V1");
        values.put("camera_no", 2);
        values.put("key", key);
        values.put("value", value);
        return resolver.insert(GeneralCacheTable.contentUri, values);
    }

    @Test
    public void storesUpdatesAndDeletesByRowId() {
        Uri row = put("brightness", "3");
        // parseId reads the trailing number of the returned URI, so a positive id shows that the
        // insert produced a row.
        assertTrue(ContentUris.parseId(row) > 0);

        ContentValues change = new ContentValues();
        change.put("value", "5");
        assertEquals(1, resolver.update(row, change, null, null));
        try (Cursor c = resolver.query(GeneralCacheTable.contentUri, GeneralCacheTable.columns,
                "key=?", new String[] {"brightness"}, null)) {
            assertTrue(c.moveToFirst());
            // The indexes follow the order of GeneralCacheTable.columns: the test expects value at
            // position 5 and camera_no at position 2, so reordering that array breaks these reads.
            assertEquals("5", c.getString(5));
            assertEquals(2, c.getInt(2));
        }
        assertEquals(1, resolver.delete(row, null, null));
        // A null projection and selection read the whole table, so a count of zero shows that the
        // delete by row id left no row behind.
        try (Cursor c = resolver.query(GeneralCacheTable.contentUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void rejectsUnknownTablesRowInsertsAndRowSelections() {
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://apcpbdhdcam.cache/cache/other"), null, null, null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(ContentUris.withAppendedId(GeneralCacheTable.contentUri, 1), new ContentValues()));
        Uri row = put("k", "v");
        // A row URI combined with a selection is refused with UnsupportedOperationException rather
        // than IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(row, "key=?", new String[] {"k"}));
    }
}
