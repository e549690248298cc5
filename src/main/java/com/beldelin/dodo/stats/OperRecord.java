/*
 * Row model for the test_oper_record table: a time, a text payload, a type and a status.
 * toContentValues maps the four fields to their columns and leaves id to the autoincrement key.
 * createTable creates the table when it does not yet exist.
 */
package com.beldelin.dodo.stats;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class OperRecord {

    private long dotime;
    private String operData;
    private int type;
    private int status;

    /**
     * Starts as null, and nothing in this class assigns it.
     */
    public static Uri contentUri = null;

    /**
     * Includes id, unlike toContentValues, so rows read back carry their key.
     */
    public final static String[] projection = new String[]{
            "id",
            "dotime",
            "oper_data",
            "type",
            "status"
    };

    public static ContentValues toContentValues(OperRecord operRecord) {
        ContentValues values = new ContentValues();
        values.put("dotime", operRecord.getDotime());
        values.put("oper_data", operRecord.getOperData());
        values.put("type", operRecord.getType());
        values.put("status", operRecord.getStatus());
        return values;
    }

    /**
     * A null db throws IllegalArgumentException. IF NOT EXISTS makes repeated calls no-ops.
     */
    public static void createTable(SQLiteDatabase db){
        if (db == null){
            throw new IllegalArgumentException("db must not be null");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS test_oper_record("
                + "id integer PRIMARY KEY autoincrement,"
                + "dotime long ,"
                + "oper_data text ,"
                + "type int ,"
                + "status int "
                + ");");
    }

    public long getDotime() {
        return dotime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDotime(long dotime) {
        this.dotime = dotime;
    }

    public void setOperData(String operData) {
        this.operData = operData;
    }

    public String getOperData() {
        return operData;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
