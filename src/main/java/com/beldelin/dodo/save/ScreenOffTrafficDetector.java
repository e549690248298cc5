/*
 * Acts on the screen-off traffic check through two TrafficDetector hooks. onShutdown saves the
 * current Wi-Fi, mobile data and auto-sync states under the screen_off_* preference keys, switches
 * those settings off and sets the first schedule start alarm. onCheck does the same for Bluetooth
 * alone and sets no alarm. ScreenOnTask later reads and removes these keys, and ScheduleManager
 * reads them without removing. Both hooks return early while NightScheduler reports night active
 * or isScreenOff is false.
 */
package com.beldelin.dodo.save;

import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.ScreenAction;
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

public class ScreenOffTrafficDetector extends TrafficDetector {
    private final String tag = "ScreenOffTrafficDector";

    /**
     * Written under screen_off_wifi_state, screen_off_data_state, screen_off_auto_sync_state and
     * screen_off_bluetooth_state.
     */
    private final PreferenceStore preferences;

    public ScreenOffTrafficDetector() {
        preferences = new PreferenceStore(AppContext.getContext());
    }

    /**
     * Past the night and screen check, it needs both a ScreenAction and a SmartAction; if either
     * is missing, nothing is saved or scheduled. If both exist but either is disabled, nothing is
     * switched, yet scheduleTask is still called.
     */
    @Override
    public void onShutdown(SaveMode mode) {
        // Returns without saving, switching anything or arming the alarm while the night schedule
        // is active or isScreenOff() reports false.
        if (NightScheduler.getInstance().isNightActive() || !DataSaver.getInstance().isScreenOff()) {
            TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScreenOffTask] 夜间、开屏不处理",
                    TestOperRecordDataManager.STATE_1);
            return;
        }

        SaveAction action = mode.findActionByType(ScreenAction.TYPE);
        if (action != null) {
            ScreenAction offAction = (ScreenAction) action;
            action = mode.findActionByType(SmartAction.TYPE);

            if (action != null) {
                SmartAction smartAction = (SmartAction) action;
                String log = "";
                if (offAction.isEnabled() && smartAction.isEnabled()) {
                    WifiSetting wifi = (WifiSetting) smartAction.findOption(Setting.TYPE_WIFI);
                    DataSetting data = (DataSetting) smartAction.findOption(Setting.TYPE_DATA);
                    AutoSyncSetting autoSync = (AutoSyncSetting) smartAction.findOption(Setting.TYPE_AUTO_SYNC);

                    // Remember each current state so it can be restored when the screen turns on
                    if (wifi.isEnable()) {
                        // The state is read once for the log and again for saving; an entry reads,
                        // for example, "wifi = true(false), ", which is the prior state followed
                        // by the value being set.
                        log += "wifi = " + WifiController.getInstance()
                                .isWifiEnabled() + "(false), ";
                        Logger.debugFormat(tag, "[%s] --> [%s] OFF", offAction.getName(), wifi.getName());
                        // The save comes before setWifiEnabled(false), so the stored value is the
                        // state from before this method switched it.
                        preferences.putBoolean("screen_off_wifi_state", WifiController.getInstance().isWifiEnabled());
                        WifiController.getInstance().setWifiEnabled(false);
                    }

                    if (data.isEnable()) {
                        log += "data = " + MobileDataTracker.getInstance()
                                .refreshMobileDataState() + "(false), ";
                        Logger.debugFormat(tag, "[%s] --> [%s] OFF", offAction.getName(), data.getName());
                        preferences.putBoolean("screen_off_data_state", MobileDataTracker.getInstance().refreshMobileDataState());
                        MobileDataTracker.getInstance().setMobileDataEnabled(false);
                    }

                    if (autoSync.isEnable()) {
                        log += "sync = " + SyncObservable.getInstance()
                                .isAutoSync() + "(false), ";
                        Logger.debugFormat(tag, "[%s] --> [%s] OFF", offAction.getName(), autoSync.getName());
                        preferences.putBoolean("screen_off_auto_sync_state", SyncObservable.getInstance().isAutoSync());
                        SyncObservable.getInstance().setAutoSync(false);
                    }
                }
                TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScreenOffTask] 记录A2值 : " + log,
                        TestOperRecordDataManager.STATE_1);
                // Starts the schedule cycle: the first start alarm is due one interval after this
                // shutdown, if ScreenAction and ScheduleAction are enabled.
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

    /**
     * Handles Bluetooth apart from onShutdown and sets no alarm. Bluetooth is switched off only
     * when its option is on, ScreenAction and SmartAction are enabled, Bluetooth is on, and
     * isEnabledByConfig reports false.
     */
    @Override
    public void onCheck(SaveMode mode) {
        if (NightScheduler.getInstance().isNightActive() || !DataSaver.getInstance().isScreenOff()) {
            TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScreenOffTask] 蓝牙的判断，夜间、开屏不处理",
                    TestOperRecordDataManager.STATE_1);
            return;
        }
        SaveAction action = mode.findActionByType(ScreenAction.TYPE);
        if (action != null) {
            ScreenAction offAction = (ScreenAction) action;
            action = mode.findActionByType(SmartAction.TYPE);

            if (action != null) {
                SmartAction smartAction = (SmartAction) action;

                if (offAction.isEnabled() && smartAction.isEnabled()) {
                    BluetoothSetting bluetooth = (BluetoothSetting) smartAction.findOption(Setting.TYPE_BLUETOOTH);

                    boolean enabledConfig = BluetoothObservable.getInstance().isEnabledByConfig();
                    // With isEnabledByConfig true, Bluetooth stays on and no key is written, so
                    // ScreenOnTask finds no saved Bluetooth state and only logs that.
                    if (bluetooth.isEnable() && !enabledConfig && BluetoothObservable.getInstance().isBluetoothOn()) {
                        String log = "";
                        log += "bluetooth = " + BluetoothObservable.getInstance()
                                .isBluetoothOn() + "(false), ";
                        Logger.debugFormat(tag, "[%s] --> [%s] OFF", offAction.getName(), bluetooth.getName());

                        // Remember the Bluetooth state before turning it off
                        preferences.putBoolean("screen_off_bluetooth_state", BluetoothObservable.getInstance().isBluetoothOn());
                        BluetoothObservable.getInstance().setBluetoothEnabled(false);
                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScreenOffTask] 记录A1值 : " + log,
                                TestOperRecordDataManager.STATE_1);
                    }
                }
            }
        }
    }
}
