/*
 * Background task that initializes DataSaver's screen state and applies its service mode with
 * false. It then looks up the currently selected saving mode by its stored id and hands it to
 * NightScheduler to leave night scheduling.
 */
package com.beldelin.dodo.core;

import android.os.AsyncTask;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.save.DataSaver;
import com.beldelin.dodo.save.SaveMode;
import com.beldelin.dodo.save.NightScheduler;

class DataSaveTask extends AsyncTask<Void, Void, Void> {

    final BatteryService service;

    DataSaveTask(BatteryService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DataSaver.getInstance().initScreenState();
        DataSaver.getInstance().applyServiceMode(false);

        // The selected mode id comes from preferences and is resolved through ModeManager.
        int modeId = AppPreferences.getSelectedMode();
        SaveMode mode = ModeManager.getInstance().getById(modeId);

        NightScheduler.getInstance().exitNight(mode);
        return null;
    }
}
