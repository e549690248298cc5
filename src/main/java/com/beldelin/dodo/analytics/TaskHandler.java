/*
 * Runs the head task of its owning TaskQueue on that queue's thread, then asks the queue to
 * schedule the following one.
 */
package com.beldelin.dodo.analytics;

import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;

class TaskHandler extends Handler implements MessageQueue.IdleHandler {
    final TaskQueue owner;

    TaskHandler(TaskQueue tq) {
        this.owner = tq;
    }

    @Override
    public void handleMessage(Message msg) {
        Runnable r = null;
        synchronized (owner.tasks) {
            if (owner.tasks.size() == 0) {
                return;
            }
            r = (Runnable) owner.tasks.removeFirst();
        }
        // The task runs outside the lock so it can post to the same queue without blocking.
        r.run();
        synchronized (owner.tasks) {
            owner.scheduleNext();
        }
    }

    @Override
    public boolean queueIdle() {
        // Returning false removes this idle handler after one run; scheduleNext adds it again when
        // the next head is also an IdleRunnable.
        this.handleMessage(null);

        return false;
    }
}
