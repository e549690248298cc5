/*
 * Static helpers over the charge record table, reached through ChargeRecord.contentUri. One
 * inserts a ChargeRecord and the other counts rows for a given day and type. Both catch any
 * exception, print it, and fall back to false or zero.
 */
package com.beldelin.dodo.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.beldelin.dodo.stats.ChargeRecord;

public class RecordHelper {

    public static boolean insertRecord(Context context, ChargeRecord record) {
        boolean result = false;
        try {
            if (record != null) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues cv = ChargeRecord.toContentValues(record);
                Uri resultUri = resolver.insert(ChargeRecord.contentUri, cv);
                // Success means the provider returned a row URI, which DataProvider does only for
                // a row id above zero.
                result = resultUri != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int countByDateAndType(Context context, String day, String type) {
        int count = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            // One column is enough because the result is taken from the cursor's row count.
            String column = "id";
            String selection = "create_date_day=? and type=? ";
            String[] selectionArgs = { day, type };
            Cursor cursor = resolver.query(ChargeRecord.contentUri, new String[] {column}, selection, selectionArgs, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return count;
    }

}
