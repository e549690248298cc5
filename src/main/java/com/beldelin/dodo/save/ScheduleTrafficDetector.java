/*
 * Closes the schedule's connect window. Its onShutdown hook turns off Wi-Fi, mobile data and
 * auto-sync for each SmartAction option that is switched on and records what it did. It then calls
 * scheduleTask, so the next start alarm is set one interval later. The other three TrafficDetector
 * hooks are empty, so only shutdown leads to any action here.
 */
package com.beldelin.dodo.save;

import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.ScheduleAction;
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

public class ScheduleTrafficDetector extends TrafficDetector {
    private final String tag = "ScheduleTrafficDetector";

    /**
     * Needs both a ScheduleAction and a SmartAction; with either missing, nothing is switched and
     * scheduleTask is not called. When both exist but either is disabled, nothing is switched and
     * an empty log is recorded. scheduleTask is still called in that case, though it sets an alarm
     * only if ScreenAction and ScheduleAction are enabled.
     */
    @Override
    public void onShutdown(SaveMode mode) {
        SaveAction action = mode.findActionByType(ScheduleAction.TYPE);
        if (action != null) {
            ScheduleAction scheduleAction = (ScheduleAction) action;
            action = mode.findActionByType(SmartAction.TYPE);

            if (action != null) {
                SmartAction smartAction = (SmartAction) action;

                String log = "";

                if (scheduleAction.isEnabled() && smartAction.isEnabled()) {
                    WifiSetting wifi = (WifiSetting) smartAction.findOption(Setting.TYPE_WIFI);
                    DataSetting data = (DataSetting) smartAction.findOption(Setting.TYPE_DATA);
                    AutoSyncSetting autoSync = (AutoSyncSetting) smartAction.findOption(Setting.TYPE_AUTO_SYNC);

                    // No state is saved here, so the screen_off_* keys keep what
                    // ScreenOffTrafficDetector stored, and the next connect window restores from
                    // those same values.
                    if (wifi.isEnable()) {
                        log += "wifi = false, ";
                        Logger.debugFormat(tag, "[%s] --> [%s] OFF", scheduleAction.getName(), wifi.getName());
                        WifiController.getInstance().setWifiEnabled(false);
                    }
                    if (data.isEnable()) {
                        log += "data = false, ";
                        Logger.debugFormat(tag, "[%s] --> [%s] OFF", scheduleAction.getName(), data.getName());
                        MobileDataTracker.getInstance().setMobileDataEnabled(false);
                    }
                    if (autoSync.isEnable()) {
                        log += "sync = false, ";
                        Logger.debugFormat(tag, "[%s] --> [%s] OFF", scheduleAction.getName(), autoSync.getName());
                        SyncObservable.getInstance().setAutoSync(false);
                    }
                }

                TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScheduleTask] 关闭同步 : " + log,
                        TestOperRecordDataManager.STATE_1);

                // reschedule task
                ScheduleManager.getInstance().scheduleTask(mode);
            }
        }
    }

    @Override
    public void onNoSaveMode() {
    }

    @Override
    public void onMaxReached(SaveMode mode, int count) {
    }

    @Override
    public void onCheck(SaveMode mode) {
    }
}
