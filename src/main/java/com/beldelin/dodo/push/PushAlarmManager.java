package com.beldelin.dodo.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.core.BatteryService;

/**
 * Arms the one-shot "push" alarm that makes BatteryService run PushCommand.
 */
public class PushAlarmManager {
    private static PushAlarmManager instance;

    public static PushAlarmManager getInstance() {
        if (instance == null) {
            instance = new PushAlarmManager();
        }
        return instance;
    }

    private PendingIntent createPendingIntent(Context context, int flags) {
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("action", "push");
        return PendingIntent.getService(context, 700001, intent, flags);
    }

    /**
     * Arms the alarm push_request_interval seconds after the last request (push_request_time); a
     * time already past fires at once. With rearm false an alarm that is still armed is kept; boot,
     * which clears all alarms, and PushCommand pass true.
     */
    public void startPushService(Context context, boolean rearm) {
        if (!rearm && createPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        long triggerTime = (AppPreferences.getPushRequestTime() + (long) AppPreferences.getPushRequestInterval()) * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime,
                createPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
