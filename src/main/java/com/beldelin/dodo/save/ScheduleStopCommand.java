/*
 * Carries out the end step of the schedule: parses the mode JSON from value and restarts traffic
 * detection for it through ScheduleManager; an empty value is ignored.
 */
package com.beldelin.dodo.save;

import android.content.Context;
import android.text.TextUtils;

import com.beldelin.dodo.core.Action;

public class ScheduleStopCommand extends Action {
    public ScheduleStopCommand(String key, String value) {
        super(key, value);
    }

    @Override
    public void execute(Context context) {
        if (!TextUtils.isEmpty(value)) {
            final SaveMode mode = SaveMode.fromJson(value);
            ScheduleManager.getInstance().startTrafficDetection(mode);
        }
    }
}
