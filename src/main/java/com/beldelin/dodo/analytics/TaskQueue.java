/*
 * Runs posted runnables one at a time, in order, on the thread that constructed the queue, which
 * must have a Looper because Looper.myQueue and the handler both bind to it. Only the head is ever
 * scheduled: post starts the chain when the list goes from empty to one entry, and TaskHandler
 * schedules the next after each run. An IdleRunnable head waits for the message queue to go idle
 * instead of being sent as a message.
 */
package com.beldelin.dodo.analytics;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

public class TaskQueue {
    LinkedList tasks = new LinkedList();
    private TaskHandler handler;

    private MessageQueue queue;

    public TaskQueue() {
        super();
        queue = Looper.myQueue();
        handler = new TaskHandler(this);
    }

    public void clear() {
        synchronized (tasks) {
            tasks.clear();
        }
    }

    public void post(Runnable r) {
        synchronized (tasks) {
            // A runnable already waiting, compared by equals, is not added a second time.
            if (!tasks.contains(r)) {
                tasks.add(r);
                if (tasks.size() == 1) {
                    scheduleNext();
                }
            }
        }
    }

    void scheduleNext() {
        if (tasks.size() > 0) {
            Runnable r = (Runnable) tasks.getFirst();
            // idle tasks wait for the message queue to become idle
            if (r instanceof IdleRunnable) {
                queue.addIdleHandler(handler);
                return;
            } else {
                handler.sendEmptyMessage(0x01);
            }
        }
    }
}
