package com.beldelin.dodo.recall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.core.BatteryService;

/**
 * Arms the one-shot "recall" alarm that makes BatteryService run RecallCommand.
 */
public class RecallAlarmManager {
    private static RecallAlarmManager instance;

    public static RecallAlarmManager getInstance() {
        if (instance == null) {
            instance = new RecallAlarmManager();
        }
        return instance;
    }

    private PendingIntent createPendingIntent(Context context, int flags) {
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("action", "recall");
        return PendingIntent.getService(context, 700002, intent, flags);
    }

    /**
     * Arms the alarm recall_tip_time seconds from now and stores now as open_recall_alarm_time.
     * With rearm false an alarm that is still armed is kept; RecallCommand passes true.
     */
    public void startRecall(Context context, boolean rearm) {
        if (!rearm && createPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        AppPreferences.setOpenRecallAlarmTime(now);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, (now + (long) AppPreferences.getRecallTipTime()) * 1000L,
                createPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
