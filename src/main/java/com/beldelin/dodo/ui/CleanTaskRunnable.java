/*
 * Handles at most one queued widget per run. It polls the activity's pendingQueue. If the queue is
 * empty it posts MSG_OPTIMIZE_FINISHED to uiHandler; otherwise it posts MSG_ADD_SAVED_ENERGY with
 * the widget's computed value, then refreshes the widget's state.
 */
package com.beldelin.dodo.ui;

import android.os.Message;

import com.beldelin.dodo.widget.BaseWidget;

class CleanTaskRunnable implements Runnable {

    final OptimizeActivity activity;

    CleanTaskRunnable(OptimizeActivity activity) {
        this.activity = activity;
    }

    private void sendFinished() {
        activity.uiHandler.obtainMessage(OptimizeActivity.MSG_OPTIMIZE_FINISHED)
                .sendToTarget();
    }

    private void sendProgress(float saved) {
        Message msg = activity.uiHandler.obtainMessage(
                OptimizeActivity.MSG_ADD_SAVED_ENERGY, saved);
        msg.sendToTarget();
    }

    @Override
    public void run() {
        BaseWidget widget = (BaseWidget) activity.pendingQueue.poll();
        if (widget == null) {
            sendFinished();
        } else {
            // The value is computed before refreshState is called, and the message carries it
            // boxed as a Float in obj.
            sendProgress(widget.computeValue(activity.lastLevel, false));
            widget.refreshState();
        }
    }
}
