/*
 * Content provider that answers queries from a static in-memory list of titles: query returns one
 * row for each stored title equal to the first selection argument, and every write method does
 * nothing. Tests fill TITLES before the app looks up a shortcut and clear it afterwards.
 */
package com.beldelin.dodo.ui.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a launcher's favorites provider (guarded by the launcher's READ_SETTINGS
 * permission): one row per title in TITLES, answering "title=?" queries.
 */
public class LauncherFavorites extends ContentProvider {

	/**
	 * Static, so the test and the provider instance share one list, and its contents last across
	 * tests until cleared.
	 */
	static final List<String> TITLES = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The columns come from the caller's projection, and each row gives two values, the title
		// and an empty string. args[0] must exist, and a title listed twice yields two rows.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String title : TITLES)
			if (title.equals(args[0]))
				cursor.addRow(new Object[] { title, "" });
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
