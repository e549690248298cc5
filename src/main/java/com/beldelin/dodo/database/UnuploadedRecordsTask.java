/*
 * Collects every operation record with status 0, in ascending id order, into a JSON array and
 * hands it to TestOperRecordDataManager.uploadRecords. When none are found, it shows a "no data"
 * toast on the UI thread instead. It runs on the background thread that uploadPendingRecords
 * starts. Any failure, from the query or from JSON building, is printed and ends the task.
 */
package com.beldelin.dodo.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.stats.OperRecord;

import org.json.JSONArray;
import org.json.JSONObject;

class UnuploadedRecordsTask implements Runnable {
    private final Context context;

    UnuploadedRecordsTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {

            ContentResolver resolver = context.getContentResolver();
            String selection = "status = ? " ;
            String[] selectionArgs = { "0", };
            String sortOrder = "id ASC ";
            Cursor cursor = resolver.query(OperRecord.contentUri, OperRecord.projection, selection, selectionArgs, sortOrder );
            if (cursor != null) {
                JSONArray list = new JSONArray();
                while (cursor.moveToNext()) {

                    // These column indexes rely on the order of OperRecord.projection: 0 is the
                    // id, 1 the time, and 2 the data.
                    int id = cursor.getInt(0);
                    String data = cursor.getString(2);

                    long time = cursor.getLong(1);
                    JSONObject item = new JSONObject();
                    item.put("id", id);
                    StringBuffer sb = new StringBuffer();
                    // The data field repeats the id as a prefix, so id 5 with data "x" becomes
                    // "id=5 x".
                    item.put("data", sb.append("id=")
                            .append(id).append(" ").append(data)
                            .toString());
                    item.put("time", time);
                    list.put(item);
                }
                cursor.close();
                // The array length equals the number of matching rows, since each row adds one
                // item.
                if (list.length()>0) {
                    Runnable noOpRunnable = new NoOpRunnable(this);
                    DisplayUtils.runOnUiThread(noOpRunnable);
                    TestOperRecordDataManager.uploadRecords(context, list.toString());
                } else {
                    Runnable showNoDataToast = new ShowNoDataToast(this, context);
                    DisplayUtils.runOnUiThread(showNoDataToast);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
