/*
 * Reads and writes SaveMode rows of the mode table through the app ContentResolver, using the URI
 * that DataProvider.init stores in ModeTable.contentUri. One lazily created instance and one
 * lazily fetched resolver are shared by all callers. Single-row lookups sort by create_time
 * ascending and keep the first row, so the oldest match wins. Writes convert a SaveMode to
 * ContentValues and report the outcome as a boolean or a count.
 */
package com.beldelin.dodo.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.beldelin.dodo.report.UsageReporter;
import com.beldelin.dodo.save.ModeTable;
import com.beldelin.dodo.save.SaveMode;
import com.beldelin.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ModeManager {

    private static ModeManager instance;

    private static ContentResolver resolver;

    public static ModeManager getInstance() {
        if (instance == null) {
            instance = new ModeManager();
        }
        return instance;
    }

    /**
     * Fetched once from the application context and then reused by every call.
     */
    private ContentResolver getResolver() {
        if (resolver == null) {
            resolver = AppContext.getContext().getContentResolver();
        }
        return resolver;
    }

    /**
     * Returns null when no row matches or the resolver returns no cursor.
     */
    public SaveMode getById(int id) {
        SaveMode saveMode = null;
        ContentResolver resolver = getResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        String sortOrder = "create_time ASC";
        Cursor c = resolver.query(ModeTable.contentUri, null, selection,
                selectionArgs, sortOrder);
        if (c != null) {
            if (c.moveToFirst()) {
                saveMode = SaveMode.fromCursor(c);
            }
            c.close();
        }
        return saveMode;
    }
    
    public boolean save(SaveMode saveMode) {
        boolean result = false;
        ContentResolver resolver = getResolver();
        if (saveMode != null) {
            // The creation time is stamped on the passed object before the URI check, so the
            // object changes even when nothing is saved.
            saveMode.setCreateTime(System.currentTimeMillis());
            // Reports when DataProvider.init has not yet set the URI, and saves nothing.
            if (ModeTable.contentUri == null) {
                UsageReporter.reportError("SaveMode.Database.CONTENT_URI_SAVE_MODE null");
                return false;
            }
            Uri uri = resolver.insert(ModeTable.contentUri, saveMode.toContentValues());
            if (uri != null) {
                result = true;
                // The provider answers with the new row's URI, such as .../mode/7, from which the
                // id 7 is read and narrowed to int.
                long id = ContentUris.parseId(uri);
                saveMode.setId((int) id);
            }
        }
        return result;
    }
    
    /**
     * When several modes share a type, the one created earliest is returned.
     */
    public SaveMode getByType(int type) {
        SaveMode saveMode = null;
        ContentResolver resolver = getResolver();
        String selection = "type=?";
        String[] selectionArgs = new String[] { String.valueOf(type) };
        String sortOrder = "create_time ASC";
        Cursor c = resolver.query(ModeTable.contentUri, null, selection,
                selectionArgs, sortOrder);
        if (c != null) {
            if (c.moveToFirst()) {
                saveMode = SaveMode.fromCursor(c);
            }
            c.close();
        }
        return saveMode;
    }
    
    public List<SaveMode> getAll() {
        List<SaveMode> saveModeList = new ArrayList<SaveMode>();
        Cursor c = getResolver().query(ModeTable.contentUri, null, null, null,
                "create_time ASC");
        if (c != null) {
            // Starting before the first row, moveToNext visits every row in create_time order.
            while (c.moveToNext()) {
                saveModeList.add(SaveMode.fromCursor(c));
            }
            c.close();
        }
        return saveModeList;
    }
    
    public boolean update(SaveMode saveMode) {
        boolean result = true;
        ContentResolver contentResolver = getResolver();
        if (saveMode != null) {
            String where = "_id=?";
            String[] whereArgs = new String[] { String.valueOf(saveMode.getId()) };
            ContentValues contentValues = saveMode.toContentValues();
            int resultCode = contentResolver.update(
                    ModeTable.contentUri,
                    contentValues, where, whereArgs);
            // No updated rows, for example when the id is not in the table, yields false.
            if (resultCode <= 0) {

                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    public int count() {
        int count = 0;
        ContentResolver resolver = getResolver();
        String column = "_id";
        // Only _id is fetched because just the row count is used.
        Cursor cursor = resolver.query(ModeTable.contentUri, new String[] {column}, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

}
