/*
 * Background task that kills running tasks through TaskKillManager while sparing every package on
 * AppManager's white list. It then logs how many apps were killed and how much memory was
 * released, using the sample it returns.
 */
package com.beldelin.dodo.core;

import android.os.AsyncTask;

import com.beldelin.dodo.stats.Sample;
import com.beldelin.dodo.task.TaskKillManager;
import com.beldelin.log.Logger;

import java.util.Arrays;

class ScreenOffKillTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "BatteryService";

    final KillAppAction owner;

    ScreenOffKillTask(KillAppAction killAction) {
        owner = killAction;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Copies the white list into an array and back into a fixed list to pass as the set of
        // packages to keep.
        String[] keepPkgs = (String[]) AppManager.getInstance().getWhiteList().toArray(new String[0]);
        Sample sample = TaskKillManager.getInstance().killTasks(false, Arrays.asList(keepPkgs));
        Logger.debug(TAG, "[Screen OFF] Kill Apps : " + sample.getCount() + " , Release MEM : " + sample.getMemory());
        return null;
    }

}
