package com.beldelin.dodo.recall;

import android.content.Context;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.core.Action;
import com.beldelin.dodo.core.NotificationHelper;

/**
 * Runs on the "recall" alarm. When the app has not been opened since the alarm was armed
 * (open_app_time, written by MainActivity, before open_recall_alarm_time) it shows the recall
 * notification, once: recall_flag then stays set until a later alarm finds the app opened again.
 * Either way the next alarm is armed.
 */
public class RecallCommand extends Action {

    public RecallCommand(String name, String value) {
        super(name, value);
    }

    @Override
    public void execute(Context context) {
        if (AppPreferences.getOpenAppTime() >= AppPreferences.getOpenRecallAlarmTime()) {
            AppPreferences.setRecallFlag(false);
        } else if (!AppPreferences.isRecallFlag()) {
            NotificationHelper.getInstance().showRecallNotification();
            AppPreferences.setRecallFlag(true);
        }
        RecallAlarmManager.getInstance().startRecall(context, true);
    }
}
