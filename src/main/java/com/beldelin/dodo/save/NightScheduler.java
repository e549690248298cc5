/*
 * Schedules a repeating night window with two wake-up alarms, and turns radios off and back on
 * around it. scheduleNight turns a mode's start and end minutes and repeat weekdays into alarm
 * times. enterNight saves Bluetooth's state, turns it off and starts a NightTrafficDetector, whose
 * shutdown callback saves and turns off Wi-Fi, mobile data and auto-sync; exitNight restores
 * whatever was saved. The saved radio states and the is_night_start flag live in a PreferenceStore
 * under fixed keys, while triggerCount is held only in memory. start resets this state and arms
 * the alarms again; stop cancels them.
 */
package com.beldelin.dodo.save;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.NightAction;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.SmartAction;
import com.beldelin.dodo.save.setting.AutoSyncSetting;
import com.beldelin.dodo.save.setting.BluetoothSetting;
import com.beldelin.dodo.save.setting.DataSetting;
import com.beldelin.dodo.save.setting.Setting;
import com.beldelin.dodo.save.setting.WifiSetting;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.SyncObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NightScheduler {

    private final String tag = "NightManager";
    /**
     * Created on the first getInstance call with the context from AppContext; every caller shares
     * this one scheduler, its detector and its trigger count.
     */
    private static NightScheduler instance;
    private final AlarmManager alarmManager;
    private final NightTrafficDetector trafficDetector;
    private final PreferenceStore prefs;
    /**
     * Number of times NightTrafficDetector has postponed the night start, which it compares
     * against AppState.maxRetries. start resets it to 0, and since it is only a field it is also 0
     * in a new process.
     */
    private int triggerCount;

    public static NightScheduler getInstance() {
        if (instance == null) {
            instance = new NightScheduler(AppContext.getContext());
        }
        return instance;
    }

    private NightScheduler(Context context) {
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        trafficDetector = new NightTrafficDetector();
        prefs = new PreferenceStore(context);
    }

    /**
     * Arms the start and end alarms for the next night; start and end are minutes since midnight,
     * and days holds Calendar.DAY_OF_WEEK values. The mode must hold a night action, because the
     * found action is cast and used directly. A disabled night action, or a null or empty days
     * array, cancels the alarms instead.
     */
    final void scheduleNight(SaveMode mode, int start, int end, int[] days) {
        NightAction action = (NightAction)mode.findActionByType(NightAction.TYPE);
        if (!action.isEnabled() || days == null || days.length <= 0) {
            stop(mode);
            return;
        }

        // Both intents use fixed request codes, so each call rebuilds the same two PendingIntents
        // with the latest mode JSON. AlarmManager.set below then replaces any alarm already set
        // for them instead of adding another.
        PendingIntent startIntent = buildStartIntent(mode);
        PendingIntent endIntent = buildEndIntent(mode);

        long startTime = computeStartMillis(start, days);
        long endTime = computeEndMillis(start, end, days);

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd,HH:mm:ss");
        Logger.debugFormat(tag, "[%s] : [%s] - [%s]", action.getName(), sdf.format(new Date(startTime)), sdf.format(new Date(endTime)));
        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 开启夜间调度 : start=" + sdf.format(new Date(startTime)) + ", end=" + sdf.format(new Date(endTime)), TestOperRecordDataManager.STATE_1);
        // RTC_WAKEUP fires at these wall-clock times and wakes the device, so the night starts and
        // ends even while it sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, startIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, endTime, endIntent);
    }

    /**
     * Linear search over the weekdays; a null array contains nothing, so the result is false.
     */
    private final boolean containsDay(int day, int[] days) {
        boolean result = false;

        if (days != null) {
            for (int i = 0; i < days.length; i++) {
                if (day == days[i]) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the epoch millis at which the night ends. It picks the start day exactly as
     * computeStartMillis does, so the end always follows the chosen start, then moves one more day
     * when the night crosses midnight. Example: start 1380 (23:00), end 420 (07:00), called Monday
     * 23:30 with every day repeated: Tuesday is the start day, start > end adds a day, and the
     * result is Wednesday 07:00. With start equal to end, both alarms land on the same instant.
     */
    private final long computeEndMillis(int start, int end, int[] days) {

        Calendar endCalendar = Calendar.getInstance();
        long currentMillis = endCalendar.getTimeInMillis();

        // Now set all the fields to 0
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        // If today's start time has already passed, begin from tomorrow.
        long startMillis = start * 60 * 1000;

        // Compares the start offset with the millis already elapsed today; an equal value keeps
        // today. The int product stays in range for any minute of a day (1439 gives 86,340,000).
        if (startMillis < currentMillis - endCalendar.getTimeInMillis()) {
            endCalendar.add(Calendar.DATE, 1);
        }

        // Advance to the next day that is one of the repeat days.
        while (!containsDay(endCalendar.get(Calendar.DAY_OF_WEEK), days)) {
            endCalendar.add(Calendar.DATE, 1);
        }

        /*
         * When the start time is later than the end time, the night
         * ends on the following day.
         */
        long period = end * 60 * 1000;
        // Only start > end moves the end to the next day. For start < end the night ends later on
        // the same day; for example, 60 to 300 runs from 01:00 to 05:00.
        if (start > end) {
            endCalendar.add(Calendar.DATE, 1);
        }

        return endCalendar.getTimeInMillis() + period;
    }

    /**
     * Returns the epoch millis of the next start. That is today at start minutes past midnight if
     * that moment has not passed, else tomorrow, moved forward to the first day whose DAY_OF_WEEK
     * is in days. Example: start 1380 (23:00) at Monday 23:30 gives 82,800,000 < 84,600,000
     * elapsed, so the search begins Tuesday; with days {2,4} (Monday, Wednesday) it moves on to
     * Wednesday 23:00. The search ends only if days holds some value from 1 to 7.
     */
    private final long computeStartMillis(int start, int[] days) {
        Calendar startCalendar = Calendar.getInstance();
        long currentMillis = startCalendar.getTimeInMillis();

        // Now set all the fields to 0
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // If today's start time has already passed, begin from tomorrow.
        long startMillis = start * 60 * 1000;

        if (startMillis < currentMillis - startCalendar.getTimeInMillis()) {
            startCalendar.add(Calendar.DATE, 1);
        }

        // Advance to the next day that is one of the repeat days.
        while (!containsDay(startCalendar.get(Calendar.DAY_OF_WEEK), days)) {
            startCalendar.add(Calendar.DATE, 1);
        }

        // Midnight of the chosen day plus the start offset in millis.
        return startCalendar.getTimeInMillis() + startMillis;
    }

    /**
     * Undoes the night's switch-offs, but only when the mode has both a night action and a smart
     * action and both are enabled. For each radio, a saved state is applied only if its option is
     * still enabled, but the key is removed either way, so a stale value is never applied at a
     * later night's end. Wi-Fi, data and sync states come from NightTrafficDetector.onShutdown and
     * Bluetooth from enterNight; a key that is missing because that step never ran is only logged.
     */
    private final void restoreStates(SaveMode mode) {
        SaveAction saveAction = mode.findActionByType(NightAction.TYPE);
        if (saveAction != null) {
            NightAction action = (NightAction)saveAction;
            saveAction = mode.findActionByType(SmartAction.TYPE);
            if (saveAction != null) {
                SmartAction smartAction = (SmartAction)saveAction;

                if (action.isEnabled() && smartAction.isEnabled()) {
                    WifiSetting wifi = (WifiSetting)smartAction.findOption(Setting.TYPE_WIFI);
                    DataSetting data = (DataSetting)smartAction.findOption(Setting.TYPE_DATA);
                    AutoSyncSetting sync = (AutoSyncSetting)smartAction.findOption(Setting.TYPE_AUTO_SYNC);
                    BluetoothSetting bluetooth = (BluetoothSetting)smartAction.findOption(Setting.TYPE_BLUETOOTH);
                    //wifi
                    String log = "";
                    if (prefs.contains("night_wifi_state")) {
                        if (wifi.isEnable()) {
                            boolean wifiState = prefs.getBoolean("night_wifi_state", false);
                            WifiController.getInstance().setWifiEnabled(wifiState);
                            if (wifiState) {
                                Logger.debugFormat(tag, "[%s] --> [%s] ON", action.getName(), wifi.getName());
                            } else {
                                Logger.debugFormat(tag, "[%s] --> [%s] OFF", action.getName(), wifi.getName());
                            }
                            log += "wifi = " + wifiState + ", ";
                        }
                        prefs.remove("night_wifi_state");
                    } else {
                        Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", action.getName(), "night_wifi_state");
                    }
                    // data
                    if (prefs.contains("night_data_state")) {
                        if (data.isEnable()) {
                            boolean dataState = prefs.getBoolean("night_data_state", false);
                            MobileDataTracker.getInstance().setMobileDataEnabled(dataState);
                            if (dataState) {
                                Logger.debugFormat(tag, "[%s] --> [%s] ON", action.getName(), data.getName());
                            } else {
                                Logger.debugFormat(tag, "[%s] --> [%s] OFF", action.getName(), data.getName());
                            }
                            log += "data = " + dataState + ", ";
                        }
                        prefs.remove("night_data_state");
                    } else {
                        Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", action.getName(), "night_data_state");
                    }
                    // sync
                    if (prefs.contains("night_auto_sync_state")) {
                        if (sync.isEnable()) {
                            boolean syncState = prefs.getBoolean("night_auto_sync_state", false);
                            SyncObservable.getInstance().setAutoSync(syncState);
                            if (syncState) {
                                Logger.debugFormat(tag, "[%s] --> [%s] ON", action.getName(), sync.getName());
                            } else {
                                Logger.debugFormat(tag, "[%s] --> [%s] OFF", action.getName(), sync.getName());
                            }
                            log += "sync = " + syncState + ", ";
                        }
                        prefs.remove("night_auto_sync_state");
                    } else {
                        Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", action.getName(), "night_auto_sync_state");
                    }
                    // bluetooth
                    if (prefs.contains("night_bluetooth_state")) {
                        if (bluetooth.isEnable()) {
                            boolean btoothState = prefs.getBoolean("night_bluetooth_state", false);
                            BluetoothObservable.getInstance().setBluetoothEnabled(btoothState);
                            if (btoothState) {
                                Logger.debugFormat(tag, "[%s] --> [%s] ON", action.getName(), bluetooth.getName());
                            } else {
                                Logger.debugFormat(tag, "[%s] --> [%s] OFF", action.getName(), bluetooth.getName());
                            }
                            log += "bluetooth = " + btoothState + ", ";
                        }
                        prefs.remove("night_bluetooth_state");
                    } else {
                        Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", action.getName(), "night_bluetooth_state");
                    }
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 夜间结束, 恢复B1+B2值 : " + log, TestOperRecordDataManager.STATE_1);

                    // After the radios are restored, the mode's screen-off schedule is stopped and
                    // the battery task runs again. Under low battery, onBatteryRecover is followed
                    // by onLowBattery; otherwise onBatteryRecover is followed by the screen-on
                    // restore.
                    ScreenOffTask.getInstance().stopScheduleTask(mode);
                    if (LowBatteryTask.getInstance().isHandling()) {//当前是低电量
                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 当前是低电量，执行高电量恢复操作和低电量操作", TestOperRecordDataManager.STATE_1);
                        LowBatteryTask.getInstance().onBatteryRecover(mode);
                        LowBatteryTask.getInstance().onLowBattery(mode);
                    } else {
                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 当前是高电量，执行高电量恢复操作和开屏恢复操作", TestOperRecordDataManager.STATE_1);
                        LowBatteryTask.getInstance().onBatteryRecover(mode);
                        ScreenOnTask.getInstance().restoreSettings(mode);
                    }
                    // When the screen is off as the night ends, the screen-off task's traffic
                    // check is started for the mode.
                    if (DataSaver.getInstance().isScreenOff()) {
                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 开始关屏任务", TestOperRecordDataManager.STATE_1);
                        ScreenOffTask.getInstance().startTrafficCheck(mode);
                    }
                }
            }
        }
    }

    /**
     * Builds the alarm target for the night start: a BatteryService intent whose action extra is
     * night_start and whose value extra is the mode as JSON. Its fixed request code differs from
     * the end intent's, which keeps the two PendingIntents apart; FLAG_UPDATE_CURRENT replaces the
     * extras of an existing one with this mode.
     */
    private final PendingIntent buildStartIntent(SaveMode mode) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("action", "night_start");
        if (mode != null) {
            intent.putExtra("value", mode.toJson().toString());
        }
        return PendingIntent.getService(context, -1073741824, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same as buildStartIntent but with night_end and its own request code, so cancelling or
     * replacing one alarm leaves the other alone.
     */
    private final PendingIntent buildEndIntent(SaveMode mode) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("action", "night_end");
        if (mode != null) {
            intent.putExtra("value", mode.toJson().toString());
        }
        return PendingIntent.getService(context, 1073741823, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Set to 0 by start and incremented by NightTrafficDetector.onMaxReached.
     */
    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }

    /**
     * Resets the retry count and the active flag, then schedules the next night from the stored
     * settings. A mode without the type-8 action cancels any armed night alarms, as scheduleNight
     * does for one whose night action is off; a null mode leaves them untouched.
     */
    public synchronized void start(SaveMode mode) {
        // A fresh start clears the postponement count, stops any traffic detection left running
        // from an earlier night and drops the active flag before the alarms are armed again.
        setTriggerCount(0);
        trafficDetector.stop();
        clearPref("is_night_start");
        if (mode != null) {
            SaveAction action = mode.findActionByType(NightAction.TYPE);
            if (action != null) {
                NightAction nightAction = (NightAction)action;
                scheduleNight(mode, nightAction.getNightStart(),
                        nightAction.getNightEnd(), nightAction.getRepeatDays());
            } else {
                stop(mode);
            }
        }
    }

    /**
     * Removes a key from the PreferenceStore; here it is used for the is_night_start flag.
     */
    public void clearPref(String key) {
        prefs.remove(key);
    }

    /**
     * enterNight sets this to true and exitNight to false; start and stop remove the key, which
     * isNightActive then reads as false.
     */
    public void setNightActive(boolean isActive) {
        prefs.putBoolean("is_night_start", isActive);
    }

    /**
     * Drops the active flag and cancels both alarms. PendingIntent matching ignores extras, so the
     * intents built here match the armed ones whatever mode is passed, including null.
     */
    public synchronized void stop(SaveMode mode) {
        clearPref("is_night_start");
        PendingIntent startIntent = buildStartIntent(mode);
        PendingIntent endIntent = buildEndIntent(mode);
        alarmManager.cancel(startIntent);
        alarmManager.cancel(endIntent);
        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 关闭夜间调度", TestOperRecordDataManager.STATE_1);
    }

    public boolean isNightActive() {
        return prefs.getBoolean("is_night_start", false);
    }

    public int getTriggerCount() {
        return triggerCount;
    }

    /**
     * Begins the night: it stops any running detection and marks the night active, even when the
     * mode is null or its actions are off. Only with both the night and smart actions enabled does
     * it turn off Bluetooth and start traffic detection.
     */
    public void enterNight(SaveMode mode) {
        trafficDetector.stop();
        setNightActive(true);
        if (mode != null) {
            SaveAction saveAction = mode.findActionByType(NightAction.TYPE);
            if (saveAction != null) {
                NightAction action = (NightAction)saveAction;
                saveAction = mode.findActionByType(SmartAction.TYPE);

                if (saveAction != null) {
                    SmartAction smartAction = (SmartAction)saveAction;
                    if (action.isEnabled() && smartAction.isEnabled()) {
                        String  log ="";
                        // Remember the Bluetooth state and turn it off for the night
                        BluetoothSetting bluetooth = (BluetoothSetting)smartAction.findOption(Setting.TYPE_BLUETOOTH);
                        BluetoothObservable bo = BluetoothObservable.getInstance();
                        boolean enabledConfig = bo.isEnabledByConfig();
                        // Bluetooth is saved and turned off only if its option is enabled, it is
                        // on, and isEnabledByConfig is false. Otherwise no night_bluetooth_state
                        // key is written, and restoreStates leaves Bluetooth as it is. The saved
                        // value is always true, since this branch requires Bluetooth to be on.
                        if (bluetooth.isEnable() && !enabledConfig && bo.isBluetoothOn()) {
                            log += ", 记录B1值 : bluetooth = " + bo.isBluetoothOn() + "(false), ";
                            Logger.debugFormat(tag, "[%s] --> [%s] OFF", action.getName(), bluetooth.getName());
                            prefs.putBoolean("night_bluetooth_state", bo.isBluetoothOn());
                            bo.setBluetoothEnabled(false);
                        }

                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 夜间开始" + log, TestOperRecordDataManager.STATE_1);
                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 夜间流量检测启动", TestOperRecordDataManager.STATE_1);
                        // The detector gets the same mode: its onShutdown saves and turns off
                        // Wi-Fi, data and sync, and its onMaxReached may postpone the night by
                        // calling scheduleNight.
                        trafficDetector.start(mode);
                    }
                }
            }
        }
    }

    /**
     * Ends the night: detection stops and the flag is cleared before the saved radio states are
     * restored, so a null mode still leaves the night inactive.
     */
    public void exitNight(SaveMode mode) {
        trafficDetector.stop();
        setNightActive(false);

        if (mode != null) {
            restoreStates(mode);
        }
    }
}
