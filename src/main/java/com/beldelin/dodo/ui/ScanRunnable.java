/*
 * Walks every item from allItemIterator. Each widget's state is applied with false and the widget
 * is posted to uiHandler as MSG_ADD_ITEM; MSG_SCAN_FINISHED follows once all items are done. It
 * sleeps 200 ms per item, so ten items take at least two seconds, and it must run off the main
 * thread.
 */
package com.beldelin.dodo.ui;

import android.os.Message;

import com.beldelin.dodo.widget.BaseWidget;
import com.beldelin.log.Logger;

import java.util.Iterator;

class ScanRunnable implements Runnable {

    final OptimizeActivity activity;

    ScanRunnable(OptimizeActivity activity) {
        this.activity = activity;
    }

    private void sendScanFinished() {
        activity.uiHandler.obtainMessage(OptimizeActivity.MSG_SCAN_FINISHED)
                .sendToTarget();
    }

    private void sendScanResult(BaseWidget widget) {
        Message msg = activity.uiHandler.obtainMessage(
                OptimizeActivity.MSG_ADD_ITEM, widget);
        msg.sendToTarget();
    }

    @Override
    public void run() {
        Iterator<BaseWidget> iterator = activity.allItemIterator();
        while (iterator.hasNext()) {
            if (activity.isFinishing())
                return;
            BaseWidget widget = iterator.next();
            widget.applyState(false);
            sendScanResult(widget);
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
                // An interrupted sleep is logged and the scan goes on.
                Logger.errorWithTrace("OptimizeActivity", "scan task:", e);
            }
        }
        sendScanFinished();
    }
}
