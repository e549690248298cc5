package com.beldelin.dodo.dorlatro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.UsageStats;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.log.Logger;

import java.util.Calendar;

/**
 * Holds the app's code and key at the DorlaTro ad-tracking SDK and arms the "dorlatro" alarms that
 * make BatteryService run DorlaTroCommand: the first event on the install day, then a reminder
 * event on days 1, 3 and 7 after it.
 */
public class DorlaTroScheduler {
    private static final String TAG = "DorlaTroScheduler";

    /** The app's code and key at DorlaTro: placeholders, no real key is kept here. */
    public static int dorlaTroCode = 0;
    public static String dorlaTroKey = "YOUR_DORLATRO_KEY";

    /** Days after the install date; day 0 is the first event, each other day its own event. */
    private static final int[] REMINDER_DAYS = { 0, 1, 3, 7 };

    /**
     * Arms one alarm per day that is not over yet, at the start of that day (so today's fires at
     * once). The install date is UsageStats' yyyyMMdd date, today when it is not set. tag names
     * the caller in the log. Alarms are lost at boot, so boot arms them again.
     */
    public static void scheduleReminders(Context context, String tag) {
        Calendar day = Calendar.getInstance();
        int installDate = UsageStats.getInstallDate();
        if (installDate > 0) {
            day.set(installDate / 10000, installDate / 100 % 100 - 1, installDate % 100);
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long installDay = day.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        for (int reminderDay : REMINDER_DAYS) {
            day.setTimeInMillis(installDay);
            day.add(Calendar.DATE, reminderDay);
            long start = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            if (day.getTimeInMillis() <= now) {
                continue;
            }
            Intent intent = new Intent(context, BatteryService.class);
            intent.putExtra("action", "dorlatro");
            intent.putExtra("value", String.valueOf(reminderDay));
            alarmManager.set(AlarmManager.RTC_WAKEUP, start,
                    PendingIntent.getService(context, 700100 + reminderDay, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            Logger.debugFormat(TAG, "[%s] day %d at %s", tag, reminderDay, TimeUtils.formatTime(start, "MM-dd HH:mm"));
        }
    }
}
