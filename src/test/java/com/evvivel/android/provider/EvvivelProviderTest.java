/*
 * Checks under Robolectric that the registered content provider creates its tables with the seed
 * rows and answers queries, and that a client inserted through the resolver can be read back
 * through the row uri it returns.
 */
package com.evvivel.android.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvvivelProviderTest {

    /**
     * Returns the row count and closes the cursor in finally, even when getCount throws.
     */
    private static int count(ContentResolver resolver, Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void theRegisteredProviderCreatesItsTablesAndSeedRowsAndAnswersQueries() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // These counts are the rows the provider seeds when its tables are created, with no sync
        // run first.
        assertEquals(55, count(resolver, EvvivelContract.Category.CONTENT_URI, null));
        assertEquals(1, count(resolver, EvvivelContract.Staff.CONTENT_URI, "staff_id = ?", "1"));
        assertEquals(3, count(resolver, EvvivelContract.Task.CONTENT_URI, null));
        assertEquals(3, count(resolver, EvvivelContract.DefaultTerms.CONTENT_URI, null));

        ContentValues values = new ContentValues();
        values.put("organization", "Acme");
        // insert returns the new row's uri, which is queried directly here.
        Uri client = resolver.insert(EvvivelContract.Client.CONTENT_URI, values);
        Cursor cursor = resolver.query(client, null, null, null, null);
        try {
            cursor.moveToFirst();
            assertEquals("Acme", cursor.getString(cursor.getColumnIndex("organization")));
        } finally {
            cursor.close();
        }
    }
}
