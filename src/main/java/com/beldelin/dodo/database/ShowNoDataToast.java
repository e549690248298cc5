/*
 * Shows a short " no data " toast. UnuploadedRecordsTask posts it to the UI thread when no record
 * with status 0 is found.
 */
package com.beldelin.dodo.database;

import android.content.Context;
import android.widget.Toast;

class ShowNoDataToast implements Runnable {
    final UnuploadedRecordsTask outer;
    private final Context context;

    ShowNoDataToast(UnuploadedRecordsTask unuploadedRecordsTask, Context context) {
        this.outer = unuploadedRecordsTask;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, " no data ", Toast.LENGTH_SHORT).show();
    }
}
