/*
 * Runs a repeating sync cycle using AlarmManager wake-up alarms aimed at BatteryService.
 * scheduleTask sets a start alarm one interval ahead. applyScreenOffSettings sets Wi-Fi, mobile
 * data and auto-sync to the states saved under the screen_off_* preference keys, then sets an end
 * alarm one connect time ahead. cancelTask drops both alarms. Every public entry point first calls
 * stop on the one shared ScheduleTrafficDetector, and the selected SaveMode travels inside each
 * alarm intent as JSON.
 */
package com.beldelin.dodo.save;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.ScheduleAction;
import com.beldelin.dodo.save.action.ScreenAction;
import com.beldelin.dodo.save.action.SmartAction;
import com.beldelin.dodo.save.setting.AutoSyncSetting;
import com.beldelin.dodo.save.setting.DataSetting;
import com.beldelin.dodo.save.setting.Setting;
import com.beldelin.dodo.save.setting.WifiSetting;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.SyncObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

/**
 * Single instance reached through getInstance; scheduleTask and cancelTask are synchronized on it.
 */
public class ScheduleManager {
    private static ScheduleManager instance;
    private final String tag = "ScheduleManager";

    private final AlarmManager alarmManager;
    /**
     * One detector reused for every mode; all four public methods stop it first, and only
     * applyScreenOffSettings and startTrafficDetection start it again.
     */
    private final ScheduleTrafficDetector trafficDetector;

    /**
     * Read here only for the three screen_off_* keys that ScreenOffTrafficDetector writes; a
     * missing key reads as true in this class.
     */
    private final PreferenceStore preferences;

    private ScheduleManager(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        trafficDetector = new ScheduleTrafficDetector();

        preferences = new PreferenceStore(context);
    }

    /**
     * Built on first use with the application context from AppContext, which supplies both the
     * AlarmManager and the preference store.
     */
    public static ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager(AppContext.getContext());
        }

        return instance;
    }

    /**
     * Each action keeps its request code (600001 start, 600002 end) and the intent target never
     * changes, and PendingIntent matching ignores extras, so every call for one action yields the
     * same PendingIntent. cancelTask with any mode, including null, therefore cancels the alarms
     * set here, and FLAG_UPDATE_CURRENT makes the latest mode's JSON the one delivered.
     */
    private final PendingIntent createPendingIntent(SaveMode mode, String action, int requestCode) {
        final Context context = AppContext.getContext();

        // The action extra carries schedule_task_start or schedule_task_end, and value carries the
        // mode in the JSON form that SaveMode.fromJson reads back.
        final Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("action", action);
        if (mode != null) {
            intent.putExtra("value", mode.toJson().toString());
        }

        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the start alarm only when the mode has both a ScreenAction and a ScheduleAction and
     * both are enabled. Otherwise, including a null mode, it only stops detection and leaves any
     * earlier alarm as it was. Example: with interval 1800000 ms at time T, the alarm is due at T
     * + 1800000, and RTC_WAKEUP lets it wake the device.
     */
    public synchronized void scheduleTask(SaveMode mode) {
        // Stop any running traffic detection.
        trafficDetector.stop();

        if (mode != null) {
            SaveAction action = mode.findActionByType(ScreenAction.TYPE);
            if (action != null) {
                ScreenAction screenOffAction = (ScreenAction) action;
                ScheduleAction scheduleAction = (ScheduleAction) mode.findActionByType(ScheduleAction.TYPE);
                if (scheduleAction != null) {
                    if (scheduleAction.isEnabled() && screenOffAction.isEnabled()) {
                        Logger.debugFormat(tag, "Schedule Task every %d ms, connect %d ms", scheduleAction.getInterval(),
                                scheduleAction.getConnectTime());

                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScheduleTask] 定时任务设置 : interval = " + scheduleAction.getInterval() + " ms, duration = "
                                        + scheduleAction.getConnectTime() + " ms",
                                TestOperRecordDataManager.STATE_1);

                        long currentTime = System.currentTimeMillis();
                        long execTime = currentTime + scheduleAction.getInterval();
                        PendingIntent pendingIntent = createPendingIntent(mode, "schedule_task_start", 600001);
                        // AlarmManager.set replaces a pending alarm for the same PendingIntent, so
                        // repeated calls move the start time forward instead of stacking alarms.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, execTime, pendingIntent);
                    }
                }
            }
        }
    }

    /**
     * Stops detection and cancels both the start and the end alarm, whether or not either is
     * pending; cancelling an alarm that is not pending has no effect.
     */
    public synchronized void cancelTask(SaveMode mode) {
        trafficDetector.stop();

        PendingIntent pendingIntent = createPendingIntent(mode, "schedule_task_start", 600001);
        alarmManager.cancel(pendingIntent);
        alarmManager.cancel(createPendingIntent(mode, "schedule_task_end", 600002));
    }

    /**
     * Opens the connect window and needs both a ScheduleAction and a SmartAction in the mode. When
     * both are enabled, each SmartAction option that is switched on is set to its saved
     * screen_off_* state, the result is logged and the end alarm is set. With either action
     * missing, or a null mode, the method only stops detection.
     */
    public void applyScreenOffSettings(SaveMode mode) {
        trafficDetector.stop();

        if (mode != null) {
            SaveAction action = mode.findActionByType(ScheduleAction.TYPE);
            if (action != null) {
                ScheduleAction scheduleAction = (ScheduleAction) action;
                action = mode.findActionByType(SmartAction.TYPE);
                if (action != null) {
                    SmartAction smartAction = (SmartAction) action;
                    if (scheduleAction.isEnabled() && smartAction.isEnabled()) {
                        WifiSetting wifi = (WifiSetting) smartAction.findOption(Setting.TYPE_WIFI);
                        DataSetting data = (DataSetting) smartAction.findOption(Setting.TYPE_DATA);
                        AutoSyncSetting autoSync = (AutoSyncSetting) smartAction.findOption(Setting.TYPE_AUTO_SYNC);

                        // enable is reused for all three options; log builds text such as "wifi =
                        // true, data = true, " for the status record.
                        boolean enable;
                        String log = "";
                        if (wifi.isEnable()) {
                            // ScreenOnTask reads with a false default, but this read defaults to
                            // true, so with no saved state the radio is turned on.
                            enable = preferences.getBoolean("screen_off_wifi_state", true);

                            Logger.debugFormat(tag, "[%s] --> [%s] ON", scheduleAction.getName(), wifi.getName());

                            WifiController.getInstance().setWifiEnabled(enable);

                            log += "wifi = " + enable + ", ";
                        }

                        if (data.isEnable()) {
                            enable = preferences.getBoolean("screen_off_data_state", true);

                            Logger.debugFormat(tag, "[%s] --> [%s] ON", scheduleAction.getName(), data.getName());

                            MobileDataTracker.getInstance().setMobileDataEnabled(enable);

                            log += "data = " + enable + ", ";
                        }

                        if (autoSync.isEnable()) {
                            enable = preferences.getBoolean("screen_off_auto_sync_state", true);

                            Logger.debugFormat(tag, "[%s] --> [%s] ON", scheduleAction.getName(), autoSync.getName());

                            SyncObservable.getInstance().setAutoSync(enable);

                            log += "sync = " + enable + ", ";
                        }

                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScheduleTask] 定时开启同步 : " + log,
                                TestOperRecordDataManager.STATE_1);
                        // The sync window closes after the connect time with schedule_task_end.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scheduleAction.getConnectTime(),
                                createPendingIntent(mode, "schedule_task_end", 600002));
                    }

                    // Reached whenever both actions exist, even if either is disabled, so
                    // detection restarts for such a mode without any radio being switched.
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScheduleTask] 定时流量检测启动",
                            TestOperRecordDataManager.STATE_1);

                    trafficDetector.start(mode);
                }
            }
        }
    }

    /**
     * Restarts detection for the mode without touching alarms or settings; a null mode leaves
     * detection stopped.
     */
    public void startTrafficDetection(SaveMode mode) {
        trafficDetector.stop();
        if (mode != null) {
            trafficDetector.start(mode);
        }
    }
}
