/*
 * Entry points for recording operation records and uploading them. recordStatus and
 * uploadPendingRecords each start a new thread, so they return at once with no result. Uploading
 * posts the JSON built by UnuploadedRecordsTask only when the network is connected. UploadCallback
 * later calls deleteByIds with the ids the server returns.
 */
package com.beldelin.dodo.database;

import android.content.ContentResolver;
import android.content.Context;

import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.stats.OperRecord;
import com.beldelin.util.NetworkUtil;

public class TestOperRecordDataManager {

    public static String tag = "TestOperRecordDataManager";
    public static int STATE_0 = 0;
    public static int STATE_1 = 1;
    public static int STATE_2 = 2;
    public static int STATE_3 = 3;
    public static int STATE_4 = 4;
    public static int STATE_5 = 5;
    public static int STATE_6 = 6;
    public static int STATE_7 = 7;

    public static void uploadPendingRecords(Context context) {
        new Thread(new UnuploadedRecordsTask(context)).start();
    }

    public static void recordStatus(Context context, String data, int type) {
        new Thread(new RecordInsertTask(type, data, context)).start();
    }

    public static boolean deleteByIds(Context context, String ids) {
        // ids come from a server response; only plain numeric lists go into the SQL
        if (ids == null || !ids.matches("[0-9,\\s-]*")) {
            return false;
        }
        int result = 0;
        ContentResolver resolver = context.getContentResolver();
        // The checked list is placed in the clause as is, so "3,4,9" gives "id in (3,4,9) " and no
        // whereArgs are needed.
        String where = "id in (" + ids + ") ";
        String[] whereArgs = {  };
        result = resolver.delete(OperRecord.contentUri, where, whereArgs);
        return result > 0;
    }

    static void uploadRecords(Context context, String dataResult) {
        // When offline nothing is sent and the rows keep status 0, so a later call picks them up
        // again.
        if (NetworkUtil.isConnected(context)) {
            String url = "http://collector.example/change/upload2";
            ApiClient apiClient = ApiClient.getInstance();
            apiClient.post(context, url, dataResult, new UploadCallback(context));
        }
    }
}
