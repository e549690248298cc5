/*
 * Routes battery-level changes and screen off, on and unlock events to the tasks of the current
 * save mode. A single instance created in getInstance holds two pieces of state: the current mode,
 * loaded lazily from ModeManager by the id in AppPreferences, and a screen-state code that the
 * screen events update. Leaving a usable lit screen (state 2 or 3) runs the screen-off task, and
 * becoming usable runs the screen-on task. Both are skipped for type-0 modes and while night is
 * active or low-battery handling is set. setMode, loadSelectedMode and applyServiceMode switch
 * modes, and can push the mode's manual settings onto the system.
 */
package com.beldelin.dodo.save;

import android.provider.Settings;

import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.core.ScreenListener;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.report.UsageReporter;
import com.beldelin.dodo.save.action.BrightnessAction;
import com.beldelin.dodo.save.action.LowBatteryAction;
import com.beldelin.dodo.save.action.ManualAction;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.setting.AutoSyncSetting;
import com.beldelin.dodo.save.setting.BluetoothSetting;
import com.beldelin.dodo.save.setting.BrightnessSetting;
import com.beldelin.dodo.save.setting.DataSetting;
import com.beldelin.dodo.save.setting.Setting;
import com.beldelin.dodo.save.setting.TimeoutSetting;
import com.beldelin.dodo.save.setting.VibrationSetting;
import com.beldelin.dodo.save.setting.VolumeSetting;
import com.beldelin.dodo.save.setting.WifiSetting;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.RingerModeObservable;
import com.beldelin.dodo.setting.ScreenTimeoutObservable;
import com.beldelin.dodo.setting.SyncObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppState;
import com.beldelin.dodo.analytics.VolumeUtils;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

/**
 * 省电事件中心
 * 接收电量变化和亮屏、灭屏、解锁事件，并根据当前模式与条件触发关屏、亮屏及低电量任务。
 */
public class DataSaver implements BatteryListener, ScreenListener, BrightnessSetter {
    /**
     * Created on the first getInstance call; it carries currentMode and screenState for every
     * caller.
     */
    private static DataSaver INSTANCE;

    /**
     * Does nothing unless saveSettings is true. If the type-0 mode has no actions yet, it captures
     * the current system settings into that mode and applies nothing. Otherwise it looks up the
     * ManualAction of currentMode and, if one exists, applies its options.
     */
    private void applyModeData(SaveMode currentMode, boolean saveSettings) {
        if (saveSettings) {
            final SaveMode defaultMode = ModeManager.getInstance().getByType(0);
            if (defaultMode.getActions().size() == 0) {
                // 默认模式尚无设置时，保存当前系统设置
                ModeDefaults.saveModeSettings(defaultMode);
            } else {
                SaveAction action = currentMode.findActionByType(ManualAction.TYPE);
                if (action != null) {
                    final ManualAction manualAction = (ManualAction) action;
                    // The options are applied inside a runnable handed to
                    // DisplayUtils.runOnUiThread. Each option is looked up by type, and a missing
                    // option leaves that system setting as it is.
                    DisplayUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Setting setting = manualAction.findOption(Setting.TYPE_WIFI);
                            if (setting != null) {
                                WifiSetting wifiSetting = (WifiSetting) setting;
                                WifiController.getInstance().setWifiEnabled(wifiSetting.isOn());
                            }
                            setting = manualAction.findOption(Setting.TYPE_DATA);
                            if (setting != null) {
                                DataSetting dataSetting = (DataSetting) setting;
                                MobileDataTracker.getInstance().setMobileDataEnabled(dataSetting.isOn());
                            }
                            setting = manualAction.findOption(Setting.TYPE_AUTO_SYNC);
                            if (setting != null) {
                                AutoSyncSetting syncSetting = (AutoSyncSetting) setting;
                                SyncObservable.getInstance().setAutoSync(syncSetting.isOn());
                            }
                            setting = manualAction.findOption(Setting.TYPE_BLUETOOTH);
                            if (setting != null) {
                                BluetoothSetting bluetoothSetting = (BluetoothSetting) setting;
                                BluetoothObservable.getInstance().setBluetoothEnabled(bluetoothSetting.isOn());
                            }
                            setting = manualAction.findOption(Setting.TYPE_TIMEOUT);
                            if (setting != null) {
                                TimeoutSetting timeoutSetting = (TimeoutSetting) setting;
                                ScreenTimeoutObservable.getInstance().setScreenTimeout(timeoutSetting.getTimeout());
                            }
                            setting = manualAction.findOption(Setting.TYPE_VIBRATION);
                            if (setting != null) {
                                VibrationSetting vibrateSetting = (VibrationSetting) setting;
                                RingerModeObservable.getInstance().setVibrateMode(vibrateSetting.isOn());
                            }
                            setting = manualAction.findOption(Setting.TYPE_VOLUME);
                            if (setting != null) {
                                VolumeSetting volumeSetting = (VolumeSetting) setting;
                                VolumeUtils.setVolumeLevel(volumeSetting.getVolume());
                            }
                            setting = manualAction.findOption(Setting.TYPE_BRIGHTNESS);
                            if (setting != null) {
                                BrightnessSetting brightnessSetting = (BrightnessSetting) setting;
                                // Auto brightness only switches the mode. Manual brightness also
                                // converts the stored percentage into the device's brightness
                                // scale.
                                if (brightnessSetting.isAutoBrightness()) {
                                    BrightnessObservable.getInstance().setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                                } else {
                                    BrightnessObservable.getInstance().setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                                    int sysMaxLevel = DeviceManager.getMaxScreenBrightness(AppContext.getContext(), 255);
                                    // Worked example: stored 40 with a device maximum of 255 gives
                                    // 40*255/100 = 102. Integer division truncates, so 50 gives
                                    // 127, not 127.5. This is the inverse of the conversion in
                                    // ModeDefaults.saveModeSettings.
                                    int brightness = brightnessSetting.getBrightness() * sysMaxLevel / 100;
                                    BrightnessObservable.getInstance().setScreenBrightness(brightness);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static DataSaver getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataSaver();
        }
        return INSTANCE;
    }

    /**
     * 当前省电模式。注意：用的时候先不要直接从 DB 中获取，优先从内存中取值！
     */
    private SaveMode currentMode;

    private DataSaver() {

    }

    // 屏幕状态：-1 未知，0 关闭，1 点亮但锁屏，2 点亮且解锁，3 点亮无需解锁
    private int screenState = -1;

    /**
     * Maps the screen-state codes to the labels written into status records. Any code outside -1
     * to 3 yields an empty string.
     */
    private String describeScreenState(int state) {
        String desc = "";
        if (state == 3) {
            desc = "(屏幕点亮，无需解锁)";
        } else if (state == 2) {
            desc = "(屏幕点亮，且解锁)";
        } else if (state == 1) {
            desc = "(屏幕点亮、但锁屏)";
        } else if (state == 0) {
            desc = "(屏幕关闭)";
        } else if (state == -1) {
            desc = "(未知)";
        }
        return desc;
    }

    @Override
    public boolean isLevelOnly() {
        return false;
    }

    /**
     * 电量事件处理
     */
    private void handleBatteryChange(BatteryStatus batteryStatus) {
        // Returns early when no mode resolves, or when the mode's LowBatteryAction is missing or
        // disabled. The previous level comes from DeviceMonitor and the current one from the
        // event, and both are checked against the action's threshold.
        SaveMode currentMode = getCurrentMode();
        if (currentMode == null) {
            return;
        }
        SaveAction action = currentMode.findActionByType(LowBatteryAction.TYPE);
        if (action == null || !action.isEnabled()) {
            return;
        }
        LowBatteryAction batteryAction = (LowBatteryAction) action;
        int lastlevel = DeviceMonitor.getInstance().getPreviousLevel();
        int curlevel = batteryStatus.percent;
        int threshold = batteryAction.getThreshold();
        // Threshold crossings are ignored while night is active, but the handling flag below is
        // still refreshed.
        if (!NightScheduler.getInstance().isNightActive()) {
            if (LowBatteryTask.crossedBelow(curlevel, lastlevel, threshold)) {
                // 需要先停止 ScreenOffTask
                TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                        "[BatteryChange] 电量低于阈值: curlevel = " + curlevel
                                + ", lastlevel = " + lastlevel + ", threshold = "
                                + threshold + "", TestOperRecordDataManager.STATE_1);
                ScreenOffTask.getInstance().stopScheduleTask(currentMode);
                LowBatteryTask.getInstance().onLowBattery(currentMode);
            } else if (LowBatteryTask.crossedAbove(curlevel, lastlevel, threshold)) {
                TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                        "[BatteryChange] 电量恢复: curlevel = " + curlevel + ", lastlevel = "
                                + lastlevel + ", threshold = " + threshold + "", TestOperRecordDataManager.STATE_1);
                LowBatteryTask.getInstance().onBatteryRecover(currentMode);

                // After recovery, any screen-off schedule is cleared and the screen-on settings
                // are restored. If the screen is already off, the traffic check is started again
                // here, because onScreenOff fires only on a transition.
                ScreenOffTask.getInstance().stopScheduleTask(currentMode);
                ScreenOnTask.getInstance().restoreSettings(currentMode);
                if (DataSaver.getInstance().isScreenOff()) {
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[BatteryChange] 开始关屏任务", TestOperRecordDataManager.STATE_1);
                    ScreenOffTask.getInstance().startTrafficCheck(currentMode);
                }
            }
        }

        // Worked example with threshold 20: level 20 sets handling to true and level 21 clears it.
        // runScreenOffTask and runScreenOnTask read this flag to stand down.
        if (curlevel <= threshold) {
            LowBatteryTask.getInstance().setHandling(true);
        } else {
            LowBatteryTask.getInstance().setHandling(false);
        }
    }

    /**
     * 灭屏任务
     */
    private void runScreenOffTask() {
        // With no mode, reports the selected id and database uri as an error. A type-0 mode does
        // nothing. Otherwise the traffic check runs only if Wi-Fi or mobile data is on and neither
        // night nor low-battery handling is active.
        if (getCurrentMode() == null) {
            String id = "current mode id:" + AppPreferences.getSelectedMode();
            String uri = "db uri :" + ModeTable.contentUri;
            UsageReporter.reportError(id + "<<>>" + uri);
        } else if (getCurrentMode().getType() != 0) {
            if (WifiController.getInstance().isWifiEnabled() || MobileDataTracker.getInstance().refreshMobileDataState()) {
                if (!NightScheduler.getInstance().isNightActive() && !LowBatteryTask.getInstance().isHandling()) {
                    // Clears any earlier screen-off schedule before a new traffic check is
                    // started.
                    ScreenOffTask.getInstance().stopScheduleTask(currentMode);
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[ScreenOffTask] 开始关屏任务", TestOperRecordDataManager.STATE_1);
                    ScreenOffTask.getInstance().startTrafficCheck(currentMode);
                } else {
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[ScreenOffTask] 夜间、低电量，不处理", TestOperRecordDataManager.STATE_1);
                }
            } else {
                TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                        "[ScreenOffTask] wifi、data都关闭，不处理", TestOperRecordDataManager.STATE_1);
            }
        }
    }

    /**
     * Mirrors runScreenOffTask, with two differences: its error report also carries the mode
     * count, and it does not check whether Wi-Fi or mobile data is on.
     */
    private final void runScreenOnTask() {
        if (getCurrentMode() == null) {
            int count = ModeManager.getInstance().count();
            String id = "current mode id:" + AppPreferences.getSelectedMode();
            String uri = "db uri :" + ModeTable.contentUri;
            UsageReporter.reportError(id + "<<>>" + uri + "<<>>" + count);
        } else if (getCurrentMode().getType() != 0) {
            if (!NightScheduler.getInstance().isNightActive() && !LowBatteryTask.getInstance().isHandling()) {
                ScreenOffTask.getInstance().stopScheduleTask(currentMode);
                ScreenOnTask.getInstance().restoreSettings(currentMode);
            } else {
                TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                        "[ScreenOnAndUnlock] 夜间、低电量，不处理", TestOperRecordDataManager.STATE_1);
            }
        }
    }

    /**
     * Reads the field directly, so logging never triggers the lazy database load in
     * getCurrentMode.
     */
    private void logCurrentMode() {
        if (currentMode != null) {
            Logger.debugFormat(
                    "ModeCenter",
                    "Current Mode : [%s]",
                    new Object[]{currentMode.getName()});
        } else {
            Logger.debug("ModeCenter",
                    "Current Save Mode is null");
        }
    }

    @Override
    public void onBatteryChanged(BatteryStatus batteryStatus) {
        handleBatteryChange(batteryStatus);
    }

    /**
     * For a non-null mode, this starts the night scheduler, applies settings if asked, and wires
     * the brightness callback. These steps happen before currentMode is replaced.
     */
    public void setMode(SaveMode mode, boolean saveSettings) {
        if (mode != null) {
            NightScheduler.getInstance().start(mode);
            applyModeData(mode, saveSettings);
            // An enabled type-128 action arms the first light-sensor round and takes its levels.
            SaveAction brightnessAction = mode.findActionByType(BrightnessAction.TYPE);
            boolean autoBrightness = brightnessAction != null && brightnessAction.isEnabled();
            // This instance is registered as the BrightnessSetter only when the brightness action
            // exists and is enabled; otherwise null is passed.
            BrightnessController.getInstance().setListener(autoBrightness ? this : null);
            if (autoBrightness) {
                BrihtnessReceiver.scheduleAlarm(AppContext.getContext());
            }
        }
        // Assigned even when mode is null, which makes the next getCurrentMode call retry loading
        // from ModeManager.
        currentMode = mode;
    }

    /**
     * Called back through BrightnessSetter. The value is passed to the system unscaled, unlike the
     * percentage path in applyModeData.
     */
    @Override
    public void setBrightness(int brightness) {
        BrightnessObservable.getInstance().setScreenBrightness(brightness);
    }

    /**
     * Always calls setMode, even if the selected id has not changed; compare applyServiceMode.
     */
    public void loadSelectedMode(boolean saveSettings) {
        int selectedMode = AppPreferences.getSelectedMode();
        SaveMode mode = ModeManager.getInstance().getById(selectedMode);
        setMode(mode, saveSettings);
    }

    @Override
    public void onScreenOn() {
        // The keyguard state decides the path. Without a keyguard, the state becomes 3 and the
        // screen-on task runs at once. With a keyguard, the state becomes 1 and the task waits for
        // onScreenUnlock.
        boolean userLockGuard = DeviceManager.isKeyguardLocked(AppContext.getContext());
        TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                "[通知] 屏幕亮起，当前手机的解锁保护 = " + userLockGuard, TestOperRecordDataManager.STATE_1);
        Logger.debug("ModeCenter", "[Event] onScreenOn");
        logCurrentMode();
        int lastScreenState = screenState;
        if (!userLockGuard) {
            screenState = 3; // 无需解锁
            TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                    "[屏幕状态变更] 屏幕需要解锁: " + userLockGuard + ", 当前状态 : "
                            + describeScreenState(screenState) + ", 上次状态 : "
                            + describeScreenState(lastScreenState) + "", TestOperRecordDataManager.STATE_1);
            runScreenOnTask();
        } else {
            screenState = 1;
        }
    }

    /**
     * Calls setMode only when the stored selection differs from AppState.selectedMode. For
     * example, selected 3 with AppState 3 does nothing. AppState.selectedMode is not updated here.
     */
    public void applyServiceMode(boolean saveSettings) {
        int selectedMode = AppPreferences.getSelectedMode();
        SaveMode mode = ModeManager.getInstance().getById(selectedMode);
        TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                "[ModeCenter] applyServiceSelectedMode: selectedMode = "
                        + selectedMode + ", lastMode = " + AppState.selectedMode + "", TestOperRecordDataManager.STATE_1);
        if (selectedMode != AppState.selectedMode) {
            setMode(mode, saveSettings);
        }
    }

    @Override
    public void onScreenOff() {
        TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                "[通知] 屏幕关闭", TestOperRecordDataManager.STATE_1);
        Logger.debug("ModeCenter", "[Event] onScreenOff");
        logCurrentMode();
        int lastScreenState = screenState;
        screenState = 0;
        TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                "[屏幕状态变更] 当前状态 : " + describeScreenState(screenState)
                        + ", 上次状态 : " + describeScreenState(lastScreenState) + "", TestOperRecordDataManager.STATE_1);

        // Only a lit, usable screen leads to the screen-off task. Turning off from state 1 (lit on
        // the lock screen) or -1 (unknown) records the change and nothing else.
        if (lastScreenState == 3 || lastScreenState == 2) {
            runScreenOffTask();
        }
    }

    @Override
    public void onScreenUnlock() {
        boolean userLockGuard = DeviceManager.isKeyguardLocked(AppContext
                .getContext());
        TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                "[通知] 屏幕解锁，当前手机的解锁保护 = " + userLockGuard, TestOperRecordDataManager.STATE_1);
        Logger.debug("ModeCenter", "[Event] onScreenUnlock");
        logCurrentMode();
        int lastScreenState = screenState;
        // An unlock counts only after a locked screen-on (state 1). From state 3 the screen-on
        // task has already run, so it is not repeated. userLockGuard here serves only the log.
        if (screenState == 1) {
            screenState = 2;
            TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                    "[屏幕状态变更] 屏幕已解锁: 当前状态 : " + describeScreenState(screenState)
                            + ", 上次状态 : " + describeScreenState(lastScreenState) + "", TestOperRecordDataManager.STATE_1);
            runScreenOnTask();
        } else {
            TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                    "[屏幕状态变更] 不处理解锁屏幕，因为上次状态不是亮屏且解锁，上次状态 : "
                            + describeScreenState(screenState) + "", TestOperRecordDataManager.STATE_1);
        }
    }

    /**
     * Acts only while night is active. It uses the pre-selected mode id rather than the current
     * one, and does nothing if that id resolves to no mode.
     */
    public void restoreMode() {
        if (NightScheduler.getInstance().isNightActive()) {
            int preSelectedMode = AppPreferences.getPreSelectedMode();
            SaveMode mode = ModeManager.getInstance().getById(preSelectedMode);
            if (mode != null) {
                NightScheduler.getInstance().stop(mode);
                NightScheduler.getInstance().exitNight(mode);
            }
        }
    }

    /**
     * Copies device states 0, 1 and 2. Any other value keeps the previous screenState, which
     * starts as -1. State 3 is never set here.
     */
    public void initScreenState() {
        int state = DeviceMonitor.getInstance().getScreenState();
        if (state == 1) {
            screenState = 1;
        } else if (state == 0) {
            screenState = 0;
        } else if (state == 2) {
            screenState = 2;
        }
        TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                "[屏幕状态变更] 初始化 : " + describeScreenState(screenState) + "", TestOperRecordDataManager.STATE_1);
    }

    /**
     * True only for state 0, so the unknown state -1 does not count as off.
     */
    public boolean isScreenOff() {
        return screenState == 0;
    }

    /**
     * 获取当前模式，不写库
     */
    public SaveMode getCurrentMode() {
        // A null result from ModeManager is not cached, so every call retries the lookup until a
        // mode is found.
        if (currentMode == null) {
            currentMode = ModeManager.getInstance().getById(
                    AppPreferences.getSelectedMode());
        }
        return currentMode;
    }
}
