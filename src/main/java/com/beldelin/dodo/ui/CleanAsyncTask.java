/*
 * Runs the kill of marked apps through AsyncTask. onPreExecute and onPostExecute run on the main
 * thread and change views. doInBackground runs on a worker thread and only delegates to
 * cleanInBackground.
 */
package com.beldelin.dodo.ui;

import android.os.AsyncTask;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.core.NotificationHelper;

/**
 * Keeps the clean button disabled while runningApps.killMarkedApps runs in the background.
 * Afterwards it re-enables the button and refreshes the list and the notification.
 */
class CleanAsyncTask extends AsyncTask<Void, Void, Void> {
    
    final OptimizeAppActivity activity;
    
        CleanAsyncTask(OptimizeAppActivity activity) {
            this.activity = activity;
    }
    
        @Override
        protected Void doInBackground(Void... unused) {
            return cleanInBackground(unused);
        }
        
        @Override
        protected void onPreExecute() {
            activity.cleanButton.setText(R.string.cleanning);
            activity.cleanButton.setEnabled(false);
        }
        
        protected Void cleanInBackground(Void... unused) {
            // Runs on the worker thread, so it touches no views.
            activity.runningApps.killMarkedApps(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onCleanFinished(result);
        }

        protected void onCleanFinished(Void result) {
            activity.cleanButton.setEnabled(true);
            // Reached only after the background work has returned, so the list and the
            // notification show the state after the kill.
            activity.adapter.notifyDataSetChanged();
            NotificationHelper.getInstance().refresh();
        }
}
