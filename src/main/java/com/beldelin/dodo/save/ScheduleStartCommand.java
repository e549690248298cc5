/*
 * Carries out the start step of the schedule. It rebuilds the SaveMode from the value JSON and
 * cancels both pending alarms. Unless NightScheduler reports night active, it then opens the
 * connect window through applyScreenOffSettings.
 */
package com.beldelin.dodo.save;

import android.content.Context;
import android.text.TextUtils;

import com.beldelin.dodo.core.Action;
import com.beldelin.dodo.database.TestOperRecordDataManager;

public class ScheduleStartCommand extends Action {

    public ScheduleStartCommand(String key, String value) {
        super(key, value);
    }

    @Override
    public void execute(Context context) {
        // TextUtils.isEmpty covers both null and empty, and in either case nothing is cancelled.
        if (!TextUtils.isEmpty(value)) {
            SaveMode mode = SaveMode.fromJson(value);
            // During night nothing new is set here, so this path leaves no alarm pending.
            ScheduleManager.getInstance().cancelTask(mode);
            if (!NightScheduler.getInstance().isNightActive()) {
                TestOperRecordDataManager.recordStatus(context, "[ScheduleStartCommand] start",
                        TestOperRecordDataManager.STATE_1);
                ScheduleManager.getInstance().applyScreenOffSettings(mode);
            }
        }
    }

}
