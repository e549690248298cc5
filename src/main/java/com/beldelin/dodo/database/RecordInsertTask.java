/*
 * Builds an operation record stamped with the current time, the given type and data, and status 0,
 * then inserts it through the resolver on whichever thread runs it. Status 0 is the value
 * UnuploadedRecordsTask selects, so the record joins the next upload. Exceptions are printed, not
 * rethrown.
 */
package com.beldelin.dodo.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.beldelin.dodo.stats.OperRecord;

class RecordInsertTask implements Runnable {

    private final int type;
    private final String data;
    private final Context context;

    RecordInsertTask(int type, String data, Context context) {
        this.type = type;
        this.data = data;
        this.context = context;
    }

    @Override
    public void run() {
        OperRecord userActionEntity = new OperRecord();
        userActionEntity.setDotime(System.currentTimeMillis());
        userActionEntity.setType(type);
        userActionEntity.setStatus(0);
        userActionEntity.setOperData(data);
        if (userActionEntity != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues cv = OperRecord.toContentValues(userActionEntity);
                resolver.insert(OperRecord.contentUri, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
