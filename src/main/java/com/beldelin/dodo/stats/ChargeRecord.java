/*
 * One charging or discharging period, with start time, end time and type, and its mapping to the
 * charge_record SQLite table. toContentValues adds a day key derived from the end time.
 * createTable creates the table when it does not yet exist.
 */
package com.beldelin.dodo.stats;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 充放电记录
 */
public class ChargeRecord {

    private long startTime; //充放电开始时间

    private long endTime;//充放电结束时间

    private int type;       //充放电类型

    /**
     * Columns read back from the table; id and start_charge_time are not among them.
     */
    public final static String[] projection = new String[]{
            "create_date_day",
            "end_charge_time",
            "type"
    };
    /**
     * Starts as null, and nothing in this class assigns it.
     */
    public static Uri contentUri = null;

    public static ContentValues toContentValues(ChargeRecord chargeRecord) {
        ContentValues values = new ContentValues();
        // Created on each call. The day key is the end time formatted as yyyyMMdd in the default
        // time zone, so it follows the local calendar day.
        DateFormat sdf  =new SimpleDateFormat("yyyyMMdd");
        values.put("start_charge_time", chargeRecord.getStartTime());
        values.put("end_charge_time", chargeRecord.getEndTime());
        values.put("type", chargeRecord.getType());
        values.put("create_date_day", sdf.format(chargeRecord.getEndTime()));
        return values;
    }

    /**
     * A null db throws IllegalArgumentException. IF NOT EXISTS makes repeated calls no-ops.
     */
    public static void createTable(SQLiteDatabase db){
        if (db == null){
            throw new IllegalArgumentException("db must not be null");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS charge_record("
                + "id integer PRIMARY KEY autoincrement,"
                + "create_date_day text ,"
                + "start_charge_time long ,"
                + "end_charge_time long ,"
                + "type int "
                + ");");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

}
