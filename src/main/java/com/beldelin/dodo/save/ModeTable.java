package com.beldelin.dodo.save;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ModeTable {
	public static Uri contentUri = null;

	/**
	 * Column order must match the indexes in SaveMode.fromCursor. IF NOT EXISTS makes repeat
	 * calls harmless.
	 */
	public static void createTable(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalArgumentException("db must not be null");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS mode(" +
				"_id integer primary key," +
				"name text," +
				"summary text," +
				"type integer," +
				"actions text," +
				"deleteable integer," +
				"editable integer," +
				"create_time long" +
				");");
	}
}
