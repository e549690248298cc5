/*
 * Switches a set of device settings to power-saving values when the battery runs low and puts them
 * back when it recovers. onLowBattery and onBatteryRecover act only when the SaveMode holds an
 * enabled LowBatteryAction and an enabled SmartAction. Within that, each SmartAction option for
 * Bluetooth, Wi-Fi, mobile data, auto sync, screen timeout or brightness that is present and
 * enabled is handled. onLowBattery saves each setting's current value to PreferenceStore under a
 * low_battery_ key before changing it, and onBatteryRecover reads those keys back, applies them
 * and deletes them, so recovery only restores what an earlier low-battery call saved. crossedBelow
 * and crossedAbove test single-step threshold crossings, and both handlers set the flag reported
 * by isHandling.
 */
package com.beldelin.dodo.save;

import android.content.Context;
import android.provider.Settings;

import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.LowBatteryAction;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.SmartAction;
import com.beldelin.dodo.save.setting.AutoSyncSetting;
import com.beldelin.dodo.save.setting.BluetoothSetting;
import com.beldelin.dodo.save.setting.BrightnessSetting;
import com.beldelin.dodo.save.setting.DataSetting;
import com.beldelin.dodo.save.setting.Setting;
import com.beldelin.dodo.save.setting.TimeoutSetting;
import com.beldelin.dodo.save.setting.WifiSetting;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.ScreenTimeoutObservable;
import com.beldelin.dodo.setting.SyncObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

public class LowBatteryTask {
    private String TAG = LowBatteryTask.class.getSimpleName();

    private static LowBatteryTask instance;
    /**
     * Set true by onLowBattery and false by onBatteryRecover at their start, even when they then
     * return early on a null or incomplete mode.
     */
    private boolean handling;
    /**
     * Holds the values captured at low battery until recovery reads them. Each low_battery_ key is
     * written in onLowBattery and removed in onBatteryRecover.
     */
    private PreferenceStore store;

    private LowBatteryTask(Context context) {
        store = new PreferenceStore(context);
    }

    /**
     * Created lazily with the application context, so both handlers share one instance and one
     * store.
     */
    public static LowBatteryTask getInstance(){
        if (instance == null){
            instance = new LowBatteryTask(AppContext.get());
        }
        return instance;
    }

    /**
     * True only on the step that crosses the threshold downward. With threshold 20, going from 21 to
     * 20 is true, from 22 to 21 is false, and from 20 to 19 is false.
     */
    public static boolean crossedBelow(int batteryLevel, int lastBattery, int threshold) {
        return (batteryLevel <= threshold && lastBattery > threshold);
    }

    /**
     * Mirror of crossedBelow. With threshold 20, going from 20 to 21 is true, while 21 to 22 is
     * false because the previous level was already above it.
     */
    public static boolean crossedAbove(int batteryLevel, int lastBattery, int threshold) {
        return (batteryLevel > threshold && lastBattery <= threshold);
    }

    /**
     * Applies the low-battery values. It returns without changing anything when mode is null,
     * lacks either action, or either action is disabled, but by then the handling flag is already
     * true.
     */
    public void onLowBattery(SaveMode mode) {
        setHandling(true);
        if (mode == null){
            return;
        }
        SaveAction action = mode.findActionByType(LowBatteryAction.TYPE);
        if (action == null){
            return;
        }
        // If the action found for LowBatteryAction.TYPE is some other class, this cast throws
        // ClassCastException; the same holds for the SmartAction cast below.
        LowBatteryAction lowBatteryAction = (LowBatteryAction)action;
        SaveAction smart = mode.findActionByType(SmartAction.TYPE);
        if (smart == null){
            return;
        }
        SmartAction smartAction = (SmartAction)smart;

        // Starts as a single space. Each handled setting appends "name = before(after), " to it
        // for the status record written at the end.
        String logContent = " ";

        if (lowBatteryAction.isEnabled() && smartAction.isEnabled()){
            Logger.debug(TAG, "Handle low battery event!");
            Setting settingItem ;

            // Each block below follows one pattern: find the option, skip it if it is absent or
            // disabled, log the current value, save it, then apply the low-battery value. Saving
            // before applying is what lets onBatteryRecover put the old value back.
            settingItem = smartAction.findOption(Setting.TYPE_BLUETOOTH);
            if (settingItem != null){
                BluetoothSetting bluetoothSetting = (BluetoothSetting) settingItem;
                if (bluetoothSetting.isEnable()) {
                    logContent = logContent + "bluetooth = " + BluetoothObservable.getInstance().isBluetoothOn() + "(false), ";
                    Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), bluetoothSetting.getName()});
                    // Stores the state before it is switched off; true here means recovery will
                    // turn Bluetooth back on.
                    store.putBoolean("low_battery_bluetooth_state", BluetoothObservable.getInstance().isBluetoothOn());
                    BluetoothObservable.getInstance().setBluetoothEnabled(false);
                }
            }

            settingItem = smartAction.findOption(Setting.TYPE_WIFI);
            if ( settingItem != null){
                WifiSetting wifiSetting = (WifiSetting) settingItem;
                if (wifiSetting.isEnable()) {
                    logContent = logContent + "wifi = " + WifiController.getInstance().isWifiEnabled() + "(false), ";
                    Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), wifiSetting.getName()});
                    store.putBoolean("low_battery_wifi_state", WifiController.getInstance().isWifiEnabled());
                    WifiController.getInstance().setWifiEnabled(false);
                }
            }

            settingItem = smartAction.findOption(Setting.TYPE_DATA);
            if (settingItem != null){
                DataSetting dataSetting = (DataSetting) settingItem;
                if (dataSetting.isEnable()) {
                    // refreshMobileDataState is queried twice, once for the log and once for the
                    // value stored; the stored one is what recovery uses.
                    logContent = logContent + "data = "+ MobileDataTracker.getInstance().refreshMobileDataState() + "(false), ";
                    Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), dataSetting.getName()});
                    store.putBoolean("low_battery_data_state", MobileDataTracker.getInstance().refreshMobileDataState());
                    MobileDataTracker.getInstance().setMobileDataEnabled(false);
                }
            }

            settingItem = smartAction.findOption(Setting.TYPE_AUTO_SYNC);
            if (settingItem != null){
                AutoSyncSetting autoSyncSetting = (AutoSyncSetting) settingItem;
                if (autoSyncSetting.isEnable()) {
                    logContent = logContent + "sync = " + SyncObservable.getInstance().isAutoSync() + "(false), ";
                    Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), autoSyncSetting.getName()});
                    store.putBoolean("low_battery_auto_sync_state", SyncObservable.getInstance().isAutoSync());
                    SyncObservable.getInstance().setAutoSync(false);
                }
            }

            settingItem = smartAction.findOption(Setting.TYPE_TIMEOUT);
            if (settingItem != null){
                TimeoutSetting timeoutSetting = (TimeoutSetting) settingItem;
                if (timeoutSetting.isEnable()) {
                    // Unlike the on/off settings, the timeout is set to the option's configured
                    // value rather than switched off, and the old timeout is saved so recovery can
                    // restore it.
                    logContent = logContent + "timeout = " + ScreenTimeoutObservable.getInstance().getScreenTimeout() + "(" + timeoutSetting.getTimeout() + "), ";
                    Logger.debugFormat(TAG, "[%s] --> Timeout [%d] ", new Object[]{lowBatteryAction.getName(), timeoutSetting.getTimeout()});
                    store.putInt("low_battery_timeout", ScreenTimeoutObservable.getInstance().getScreenTimeout());
                    ScreenTimeoutObservable.getInstance().setScreenTimeout(timeoutSetting.getTimeout());
                }
            }

            settingItem = smartAction.findOption(Setting.TYPE_BRIGHTNESS);
            if (settingItem != null){
                BrightnessSetting brightnessSetting = (BrightnessSetting) settingItem;
                if (brightnessSetting.isEnable()) {
                    Logger.debugFormat(TAG, "[%s] --> AutoBrightness [%s], Brightness [%d] ",
                            new Object[]{lowBatteryAction.getName(), String.valueOf(brightnessSetting.isAutoBrightness()),
                            brightnessSetting.getBrightness()});

                    // Both the mode and the level are saved whichever mode is applied, because
                    // recovery restores the mode and, for manual mode, the level from these two
                    // keys.
                    boolean oldAutoBrightnessEnabled = DeviceManager.isAutoBrightnessEnabled(AppContext.get());
                    int oldBrightness = BrightnessObservable.getInstance().getBrightnessSetting(255);

                    store.putBoolean("low_battery_auto_brightness", oldAutoBrightnessEnabled);
                    store.putInt("low_battery_brightness", oldBrightness);

                    // Automatic mode changes only the mode; an explicit level is written only in
                    // the manual branch.
                    if (brightnessSetting.isAutoBrightness()) {
                        BrightnessObservable.getInstance().setBrightnessMode(
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        if (oldAutoBrightnessEnabled) {
                            logContent = logContent + "brightness = " + "auto|" + oldBrightness + "(auto), ";
                        } else {
                            logContent = logContent + "brightness = " + oldBrightness + "(auto), ";
                        }
                    } else {
                        BrightnessObservable.getInstance().setBrightnessMode(
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        int maxBrightness = DeviceManager.getMaxScreenBrightness(AppContext.get(), 255);
                        // getBrightness is treated as a percentage of the device maximum. With 40
                        // and a maximum of 255, 40*255 = 10200 and 10200/100 = 102. Multiplying
                        // before dividing keeps integer division from reducing the percentage to
                        // 0.
                        int brightness = brightnessSetting.getBrightness()*maxBrightness/100;
                        BrightnessObservable.getInstance().setScreenBrightness(brightness);
                        if (oldAutoBrightnessEnabled) {
                            logContent = logContent + "brightness = " + "auto|" + oldBrightness + "(" + brightness + "), ";
                        } else {
                            logContent = logContent + "brightness = " + oldBrightness + "(" + brightness + "), ";
                        }
                    }
                }
            }

            // One status record sums up every setting changed in this call. It is written only
            // when both actions were enabled, even if no option applied.
            TestOperRecordDataManager.recordStatus(AppContext.get(), "[LowBatteryTask] 记录C值 : " + logContent, TestOperRecordDataManager.STATE_1);
        }
    }

    public void setHandling(boolean handling) {
        this.handling = handling;
    }

    /**
     * Restores the values saved by onLowBattery, with the same early returns; handling becomes
     * false first, even when nothing is restored.
     */
    public void onBatteryRecover(SaveMode mode) {
        setHandling(false);
        if (mode == null){
            return;
        }
        SaveAction action = mode.findActionByType(LowBatteryAction.TYPE);
        if (action == null){
            return;
        }
        LowBatteryAction lowBatteryAction = (LowBatteryAction) action;
        SaveAction smart = mode.findActionByType(SmartAction.TYPE);
        if (smart == null){
            return;
        }
        SmartAction smartAction = (SmartAction)smart;

        String logContent = "";

        if (lowBatteryAction.isEnabled() && smartAction.isEnabled()){
            Logger.debug(TAG, "Handle battery recover event!");
            Setting settingItem;
            // Restoring is driven by the saved key, not by the option. A setting with no saved
            // value is logged and left alone, so a recovery with no earlier low-battery call
            // changes nothing.
            if (store.contains("low_battery_bluetooth_state")) {
                settingItem = smartAction.findOption(Setting.TYPE_BLUETOOTH);
                if (settingItem != null) {
                    BluetoothSetting bluetoothSetting = (BluetoothSetting) settingItem;
                    if (bluetoothSetting.isEnable()){
                        boolean bluetoothState = store.getBoolean("low_battery_bluetooth_state", false);
                        BluetoothObservable.getInstance().setBluetoothEnabled(bluetoothState);
                        if (bluetoothState){
                            Logger.debugFormat(TAG, "[%s] --> [%s] ON", new Object[]{lowBatteryAction.getName(), bluetoothSetting.getName()});
                        }else {
                            Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), bluetoothSetting.getName()});
                        }
                        logContent = logContent + "bluetooth = " + bluetoothState + ", ";
                    }
                }
                // The key is removed even when the option is now missing or disabled, so a value
                // saved earlier cannot be applied by some later recovery.
                store.remove("low_battery_bluetooth_state");
            }else {
                Logger.debugFormat(TAG, "[%s] --> Does not contain key [%s]", new Object[]{lowBatteryAction.getName(), "low_battery_bluetooth_state"});
            }

            if (store.contains("low_battery_wifi_state")) {
                settingItem = smartAction.findOption(Setting.TYPE_WIFI);
                if (settingItem != null) {
                    WifiSetting wifiSetting = (WifiSetting) settingItem;
                    if (wifiSetting.isEnable()){
                        boolean wifiState = store.getBoolean("low_battery_wifi_state", false);
                        WifiController.getInstance().setWifiEnabled(wifiState);
                        if (wifiState){
                            Logger.debugFormat(TAG, "[%s] --> [%s] ON", new Object[]{lowBatteryAction.getName(), wifiSetting.getName()});
                        }else {
                            Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), wifiSetting.getName()});
                        }
                        logContent = logContent + "wifi = " + wifiState + ", ";
                    }
                }
                store.remove("low_battery_wifi_state");
            }else {
                Logger.debugFormat(TAG, "[%s] --> Does not contain key [%s]", new Object[]{lowBatteryAction.getName(), "low_battery_wifi_state"});
            }

            if (store.contains("low_battery_data_state")) {
                settingItem = smartAction.findOption(Setting.TYPE_DATA);
                if (settingItem != null) {
                    DataSetting dataSetting = (DataSetting) settingItem;
                    if (dataSetting.isEnable()){
                        boolean dataState = store.getBoolean("low_battery_data_state", false);
                        MobileDataTracker.getInstance().setMobileDataEnabled(dataState);
                        if (dataState){
                            Logger.debugFormat(TAG, "[%s] --> [%s] ON", new Object[]{lowBatteryAction.getName(), dataSetting.getName()});
                        }else {
                            Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), dataSetting.getName()});
                        }
                        logContent = logContent + "data = " + dataState + ", ";
                    }
                }
                store.remove("low_battery_data_state");
            }else {
                Logger.debugFormat(TAG, "[%s] --> Does not contain key [%s]", new Object[]{lowBatteryAction.getName(), "low_battery_data_state"});
            }

            if (store.contains("low_battery_auto_sync_state")) {
                settingItem = smartAction.findOption(Setting.TYPE_AUTO_SYNC);
                if (settingItem != null) {
                    AutoSyncSetting autoSyncSetting = (AutoSyncSetting) settingItem;
                    if (autoSyncSetting.isEnable()){
                        boolean autoSyncState = store.getBoolean("low_battery_auto_sync_state", false);
                        SyncObservable.getInstance().setAutoSync(autoSyncState);
                        if (autoSyncState){
                            Logger.debugFormat(TAG, "[%s] --> [%s] ON", new Object[]{lowBatteryAction.getName(), autoSyncSetting.getName()});
                        }else {
                            Logger.debugFormat(TAG, "[%s] --> [%s] OFF", new Object[]{lowBatteryAction.getName(), autoSyncSetting.getName()});
                        }
                        logContent = logContent + "sync = "+ autoSyncState + ", ";
                    }
                }
                store.remove("low_battery_auto_sync_state");
            }else {
                Logger.debugFormat(TAG, "[%s] --> Does not contain key [%s]", new Object[]{lowBatteryAction.getName(), "low_battery_auto_sync_state"});
            }

            if (store.contains("low_battery_timeout")) {
                settingItem = smartAction.findOption(Setting.TYPE_TIMEOUT);
                if (settingItem != null) {
                    TimeoutSetting timeoutSetting = (TimeoutSetting) settingItem;
                    if (timeoutSetting.isEnable()){
                        int timeout = store.getInt("low_battery_timeout", 0);
                        // Puts back the timeout that was current before onLowBattery replaced it
                        // with the option's value.
                        ScreenTimeoutObservable.getInstance().setScreenTimeout(timeout);
                        Logger.debugFormat(TAG, "[%s] --> Timeout [%d] ", new Object[]{lowBatteryAction.getName(), timeout});
                        logContent = logContent + "timeout = " + timeout + ", ";
                    }
                }
                store.remove("low_battery_timeout");
            }else {
                Logger.debugFormat(TAG, "[%s] --> Does not contain key [%s]", new Object[]{lowBatteryAction.getName(), "low_battery_timeout"});
            }

            // Either brightness key starts the restore, and both are removed together. If only the
            // mode key was saved, the level falls back to 255.
            if (store.contains("low_battery_brightness") || store.contains("low_battery_auto_brightness")) {
                settingItem = smartAction.findOption(Setting.TYPE_BRIGHTNESS);
                if (settingItem != null) {
                    BrightnessSetting brightnessSetting = (BrightnessSetting) settingItem;
                    if (brightnessSetting.isEnable()) {
                        int brightness = store.getInt("low_battery_brightness", 255);
                        boolean autoBrightness = store.getBoolean("low_battery_auto_brightness", false);

                        // In automatic mode only the mode is restored; the saved level appears in
                        // the log but is not written.
                        if (autoBrightness){
                            BrightnessObservable.getInstance().setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                            logContent = logContent + "brightness = " + "auto|" + brightness + ", ";
                        } else {
                            BrightnessObservable.getInstance().setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            // The saved level goes back unscaled, since it was read from
                            // getBrightnessSetting and not stored as a percentage.
                            BrightnessObservable.getInstance().setScreenBrightness(brightness);
                            logContent = logContent + "brightness = " + brightness + ", ";
                        }
                        Logger.debugFormat(TAG, "[%s] --> AutoBrightness [%s], Brightness [%d] ",
                                new Object[]{lowBatteryAction.getName(), String.valueOf(autoBrightness), brightness});
                    }
                }
                store.remove("low_battery_brightness");
                store.remove("low_battery_auto_brightness");
            }else {
                Logger.debugFormat(TAG, "[%s] --> Does not contain key [%s]", new Object[]{lowBatteryAction.getName(), "low_battery_brightness"});
            }
            // The record lists only settings whose key was present and whose option is enabled; it
            // is empty when nothing was restored.
            TestOperRecordDataManager.recordStatus(AppContext.get(), "[LowBatteryTask] 恢复C值 : " + logContent, TestOperRecordDataManager.STATE_1);
        }
    }

    /**
     * Reports the last value set by onLowBattery, onBatteryRecover or a direct setHandling call.
     */
    public boolean isHandling() {
        return handling;
    }
}
