/*
 * Opens the provider's SQLite database and, when the file is first created, builds the mode,
 * charge record and operation record tables through each class's static createTable. The upgrade
 * hook does nothing.
 */
package com.beldelin.dodo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldelin.dodo.save.ModeTable;
import com.beldelin.dodo.stats.ChargeRecord;
import com.beldelin.dodo.stats.OperRecord;

public class DatabaseHelper extends SQLiteOpenHelper {

    final DataProvider provider;

    public DatabaseHelper(DataProvider provider, Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    /**
     * Runs only when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ModeTable.createTable(db);

        ChargeRecord.createTable(db);
        OperRecord.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
