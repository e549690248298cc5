/*
 * Wraps a task so TaskQueue holds it until the message queue goes idle.
 */
package com.beldelin.dodo.analytics;

class IdleRunnable implements Runnable {

    Runnable task;
    @Override
    public void run() {
        task.run();
    }

}
