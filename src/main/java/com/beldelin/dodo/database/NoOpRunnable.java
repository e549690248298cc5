package com.beldelin.dodo.database;

/**
 * A Runnable whose run does nothing; it keeps a reference to the UnuploadedRecordsTask that posts
 * it to the UI thread.
 */
class NoOpRunnable implements Runnable {
    final UnuploadedRecordsTask outer;

    NoOpRunnable(UnuploadedRecordsTask unuploadedRecordsTask) {
        this.outer = unuploadedRecordsTask;
    }

    @Override
    public void run() {
    }
}
