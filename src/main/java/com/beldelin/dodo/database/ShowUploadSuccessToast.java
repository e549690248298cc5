/*
 * Shows a short toast reporting a successful upload. UploadCallback posts it to the UI thread when
 * the server answers with code 0, before the uploaded rows are deleted.
 */
package com.beldelin.dodo.database;

import android.content.Context;
import android.widget.Toast;

class ShowUploadSuccessToast implements Runnable {
    final UploadCallback outer;
    private final Context context;

    ShowUploadSuccessToast(UploadCallback uploadCallback, Context context) {
        this.outer = uploadCallback;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, "collection data upload success ", Toast.LENGTH_SHORT).show();
    }
}
