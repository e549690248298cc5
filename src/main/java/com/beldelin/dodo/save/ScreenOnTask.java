/*
 * Restores the settings that ScreenOffTrafficDetector switched off. For each of Wi-Fi, mobile
 * data, auto-sync and Bluetooth it reads the state saved under its screen_off_* key, applies it if
 * that SmartAction option is switched on, then removes the key. It runs only for a mode whose
 * ScreenAction and SmartAction are both enabled, and records one status line listing what it set.
 * Because the keys are removed, a second call finds nothing until the next screen-off save.
 */
package com.beldelin.dodo.save;

import android.content.Context;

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

public class ScreenOnTask {

    /**
     * Created in getInstance on first use; restoreSettings is synchronized on it.
     */
    private static ScreenOnTask sInstance;

    private final String tag = "ScreenOnTask";

    /**
     * Uses the same keys that ScreenOffTrafficDetector writes and ScheduleManager reads; of the
     * classes here, this is the one that removes them.
     */
    private final PreferenceStore preferences;

    private ScreenOnTask(Context context) {
        preferences = new PreferenceStore(context);
    }

    public static ScreenOnTask getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenOnTask(AppContext.getContext());
        }
        return sInstance;
    }

    /**
     * A null mode, a missing ScreenAction or SmartAction, or either one disabled leaves every key
     * in place, so saved states wait for a later call with a usable mode. Example: saved Wi-Fi
     * false and data true, with the Wi-Fi option on and the data option off. Wi-Fi is set off,
     * data is left alone, both keys are removed, and the log reads "wifi = false, ".
     */
    public synchronized void restoreSettings(SaveMode mode) {
        if (mode != null) {
            SaveAction action = mode.findActionByType(ScreenAction.TYPE);

            if (action != null) {
                ScreenAction onAction = (ScreenAction) action;
                action = mode.findActionByType(SmartAction.TYPE);

                if (action != null) {
                    SmartAction smartAction = (SmartAction) action;

                    if (onAction.isEnabled() && smartAction.isEnabled()) {
                        WifiSetting wifi = (WifiSetting) smartAction.findOption(Setting.TYPE_WIFI);
                        DataSetting data = (DataSetting) smartAction.findOption(Setting.TYPE_DATA);
                        AutoSyncSetting autoSync = (AutoSyncSetting) smartAction.findOption(Setting.TYPE_AUTO_SYNC);
                        // The Bluetooth key comes from onCheck in ScreenOffTrafficDetector, not
                        // from its onShutdown, which saves only the other three.
                        BluetoothSetting bluetooth = (BluetoothSetting) smartAction.findOption(Setting.TYPE_BLUETOOTH);

                        // enabled is reused for all four options; log collects their entries for
                        // the final status record.
                        boolean enabled;
                        String log = "";
                        // The key is removed whether or not the option is switched on, so a saved
                        // state is used at most once; with the option off it is dropped without
                        // being applied.
                        if (preferences.contains("screen_off_wifi_state")) {
                            if (wifi.isEnable()) {
                                enabled = preferences.getBoolean("screen_off_wifi_state", false);
                                // The saved value is applied as it is, so a radio that was off
                                // before screen-off is explicitly set off again rather than left
                                // untouched.
                                WifiController.getInstance().setWifiEnabled(enabled);
                                if (enabled) {
                                    Logger.debugFormat(tag, "[%s] --> [%s] ON", onAction.getName(), wifi.getName());
                                } else {
                                    Logger.debugFormat(tag, "[%s] --> [%s] OFF", onAction.getName(), wifi.getName());
                                }
                                log += "wifi = " + enabled + ", ";
                            }

                            preferences.remove("screen_off_wifi_state");
                        } else {
                            Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", onAction.getName(),
                                    "screen_off_wifi_state");
                        }

                        if (preferences.contains("screen_off_data_state")) {
                            if (data.isEnable()) {
                                enabled = preferences.getBoolean("screen_off_data_state", false);
                                MobileDataTracker.getInstance().setMobileDataEnabled(enabled);
                                if (enabled) {
                                    Logger.debugFormat(tag, "[%s] --> [%s] ON", onAction.getName(), data.getName());
                                } else {
                                    Logger.debugFormat(tag, "[%s] --> [%s] OFF", onAction.getName(), data.getName());
                                }
                                log += "data = " + enabled + ", ";
                            }

                            preferences.remove("screen_off_data_state");
                        } else {
                            Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", onAction.getName(),
                                    "screen_off_data_state");
                        }

                        if (preferences.contains("screen_off_auto_sync_state")) {
                            if (autoSync.isEnable()) {
                                enabled = preferences.getBoolean("screen_off_auto_sync_state", false);
                                SyncObservable.getInstance().setAutoSync(enabled);
                                if (enabled) {
                                    Logger.debugFormat(tag, "[%s] --> [%s] ON", onAction.getName(), autoSync.getName());
                                } else {
                                    Logger.debugFormat(tag, "[%s] --> [%s] OFF", onAction.getName(),
                                            autoSync.getName());
                                }
                                log += "sync = " + enabled + ", ";
                            }

                            preferences.remove("screen_off_auto_sync_state");
                        } else {
                            Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", onAction.getName(),
                                    "screen_off_auto_sync_state");
                        }

                        // Bluetooth follows the same pattern; its key exists only when onCheck
                        // found Bluetooth on and switched it off.
                        if (preferences.contains("screen_off_bluetooth_state")) {
                            if (bluetooth.isEnable()) {
                                enabled = preferences.getBoolean("screen_off_bluetooth_state", false);
                                BluetoothObservable.getInstance().setBluetoothEnabled(enabled);
                                if (enabled) {
                                    Logger.debugFormat(tag, "[%s] --> [%s] ON", onAction.getName(), bluetooth.getName());
                                } else {
                                    Logger.debugFormat(tag, "[%s] --> [%s] OFF", onAction.getName(), bluetooth.getName());
                                }
                                log += "bluetooth = " + enabled + ", ";
                            }

                            preferences.remove("screen_off_bluetooth_state");
                        } else {
                            Logger.debugFormat(tag, "[%s] --> Does not contain key [%s]", onAction.getName(),
                                    "screen_off_bluetooth_state");
                        }

                        // Recorded even when log is empty, for instance when every key was missing
                        // or every option was switched off.
                        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScreenOnTask] 恢复A1+A2值 : " + log,
                                TestOperRecordDataManager.STATE_1);
                    }
                }
            }
        }
    }
}
