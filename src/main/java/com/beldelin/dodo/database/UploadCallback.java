/*
 * Handles the answer to a record upload. A failure shows its error code in a toast, and a success
 * response is parsed as JSON. Only code 0 counts as accepted; in that case a toast is shown and
 * the rows named in the ids field are deleted.
 */
package com.beldelin.dodo.database;

import android.content.Context;
import android.widget.Toast;

import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.net.ResultCallback;
import com.beldelin.log.Logger;

import org.json.JSONObject;

class UploadCallback implements ResultCallback {
    private final Context context;

    UploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(final int errorCode) {
        // The upload runs off the UI thread, where the client answers too.
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "collection data upload fail! code = "
                        + errorCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(String result) {
        Logger.debug(TestOperRecordDataManager.tag, result);
        try {
            JSONObject response = new JSONObject(result);
            // A response without a code field keeps -1 and is ignored, so its records stay for the
            // next upload.
            int code = -1;
            if (response.has("code")) {
                code = response.getInt("code");
            }
            if(code == 0){
                // A missing ids field throws here, and the catch below prints it, so neither the
                // toast nor the delete happens.
                String ids = response.getString("ids");
                Runnable showUploadSuccessToast = new ShowUploadSuccessToast(this, context);
                DisplayUtils.runOnUiThread(showUploadSuccessToast);
                TestOperRecordDataManager.deleteByIds(context, ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
