/*
 * Serves the mode, charge_record and test_oper_record SQLite tables through one ContentProvider,
 * mapping each URI path to the table of the same name. The static init must run first. It reads
 * the provider's authority from the manifest, registers the three paths on the shared UriMatcher,
 * and stores full content URIs in ModeTable, ChargeRecord and OperRecord for the other data
 * classes to pass to a ContentResolver. Each CRUD call matches the URI, resolves the table, gets a
 * writable database through a retry helper, and notifies observers after a write.
 */
package com.beldelin.dodo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.beldelin.dodo.save.ModeTable;
import com.beldelin.dodo.stats.ChargeRecord;
import com.beldelin.dodo.stats.OperRecord;

public class DataProvider extends ContentProvider {

    private DatabaseHelper dbHelper;

    /**
     * Holds the empty string until init replaces it; the matcher paths and content URIs are built
     * from whatever value it holds at that moment.
     */
    public static String authority = "";

    private static final int SAVE_MODE = 0;

    private static final int CHARGE_RECORD = 3;

    private static final int TEST_OPER_RECORD = 4;

    // Maps a UriMatcher code to its table; unknown codes give null
    private final String tableName(int match) {
        String tableName = null;
        switch (match) {
        case SAVE_MODE:
            tableName = "mode";
            break;
        case CHARGE_RECORD:
            tableName = "charge_record";
            break;
        case TEST_OPER_RECORD:
            tableName = "test_oper_record";
            break;
        }
        return tableName;
    }

    /**
     * Scans the package's manifest provider entries and returns the authority of the first whose
     * class name equals the given class, either as written or after qualifying. Returns null when
     * the package is not found or no entry matches.
     */
    public static String getAuthority(Context context,
            Class<? extends ContentProvider> provider) {
        String authority = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            String providerClass = provider.getName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PROVIDERS);
            for (ProviderInfo p : packageInfo.providers) {
                // A manifest name may be fully qualified or relative. For example,
                // ".database.DataProvider" in package "com.beldelin.dodo" qualifies to
                // "com.beldelin.dodo.database.DataProvider".
                if (providerClass.equals(p.name)
                        || providerClass.equals(qualifyClassName(packageName,
                                p.name))) {
                    authority = p.authority;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } finally {
            System.gc();
        }
        return authority;
    }

    /**
     * A name with a leading dot is appended directly, and any other name gets a dot separator, so
     * "database.DataProvider" also becomes "com.beldelin.dodo.database.DataProvider".
     */
    private static final String qualifyClassName(String packageName,
            String className) {
        return className.startsWith(".") ? packageName + className
                : packageName + "." + className;
    }

    /**
     * Shared by all instances and filled only by registerUris, so until init runs every URI
     * matches to UriMatcher.NO_MATCH (-1), which tableName maps to null.
     */
    private static final UriMatcher uriMatcher;

    /**
     * These paths must equal the ones setContentUris appends, or URIs built there will not resolve
     * to a table.
     */
    private static void registerUris() {
        uriMatcher.addURI(authority, "mode", SAVE_MODE);

        uriMatcher.addURI(authority, "charge_record", CHARGE_RECORD);

        uriMatcher.addURI(authority, "test_oper_record", TEST_OPER_RECORD);
    }

    /**
     * Both later steps read authority, so it has to be set before they run.
     */
    public static void init(Context context) {
        authority = getAuthority(context, DataProvider.class);
        registerUris();
        setContentUris();
    }

    private static void setContentUris() {
        String baseUri = "content://";

        ModeTable.contentUri = Uri.parse(baseUri + authority + "/"
                + "mode");

        ChargeRecord.contentUri = Uri.parse(baseUri + authority + "/"
                + "charge_record");
        OperRecord.contentUri = Uri.parse(baseUri + authority + "/"
                + "test_oper_record");
    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * Opens the database, and on failure closes the helper and tries exactly once more. Returns
     * null if both attempts fail, in which case the CRUD methods skip the work and return 0 or
     * null.
     */
    private SQLiteDatabase getWritableDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            dbHelper.close();
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return db;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;

        final int match = uriMatcher.match(uri);
        String tableName = tableName(match);
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            count = db.delete(tableName, selection, selectionArgs);
            // Observers of the URI are notified even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;

        final int match = uriMatcher.match(uri);
        String tableName = tableName(match);
        long rowId = -1;
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            rowId = db.insert(tableName, null, values);

            if (rowId > 0) {
                resultUri = ContentUris.withAppendedId(uri, rowId);
            }

            // Only the new row's URI is notified, and only when the insert succeeded.
            if (resultUri != null) {
                getContext().getContentResolver().notifyChange(resultUri, null);
            }
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens lazily, so the file named here is opened or created at schema
        // version 1 only on the first getWritableDb call.
        dbHelper = new DatabaseHelper(this, this.getContext(),
                "battery_doctor.db", null, 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor c = null;

        final int match = uriMatcher.match(uri);
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String tableName = tableName(match);

            c = db.query(tableName, projection, selection, selectionArgs,
                    null, null, sortOrder);
            if (c != null) {
                // Ties the cursor to the requested URI so that writes notifying that URI reach the
                // cursor's observers.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        int count = 0;

        final int match = uriMatcher.match(uri);
        String tableName = tableName(match);
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            count = db.update(tableName, values, selection, selectionArgs);

            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

}
