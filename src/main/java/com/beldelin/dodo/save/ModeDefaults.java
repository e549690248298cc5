/*
 * Seeds the mode database on first run and captures the current system settings into a mode.
 * initModes acts only when ModeManager holds no modes. It then saves a built-in type-0 normal
 * mode, selects it, and saves every mode parsed from the JSON given by DeviceSpecs.getSaveModes.
 * saveModeSettings reads each system setting into a new ManualAction, which
 * DataSaver.applyModeData later applies back to the system.
 */
package com.beldelin.dodo.save;

import android.content.Context;
import android.text.TextUtils;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.analytics.VolumeUtils;
import com.beldelin.dodo.battery.DeviceSpecs;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.save.action.ManualAction;
import com.beldelin.dodo.save.setting.AutoSyncSetting;
import com.beldelin.dodo.save.setting.BluetoothSetting;
import com.beldelin.dodo.save.setting.BrightnessSetting;
import com.beldelin.dodo.save.setting.DataSetting;
import com.beldelin.dodo.save.setting.TimeoutSetting;
import com.beldelin.dodo.save.setting.VibrationSetting;
import com.beldelin.dodo.save.setting.VolumeSetting;
import com.beldelin.dodo.save.setting.WifiSetting;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.RingerModeObservable;
import com.beldelin.dodo.setting.ScreenTimeoutObservable;
import com.beldelin.dodo.setting.SyncObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeDefaults {
    public final static int[] MODE_IDS = new int[]{
            1,
            2,
            3,
            4,
            5,
            6,
            7,
    };

    /**
     * Type 0 is the type DataSaver looks up as the default mode, and screen tasks skip it. This
     * mode can be neither deleted nor edited.
     */
    private static SaveMode createNormalMode() {
        SaveMode mode = new SaveMode();
        mode.setType(0);
        mode.setName("Normal Mode");
        mode.setSummary("Won't do any battery optimization, keep your phone working as normal.");
        mode.setDeleteable(false);
        mode.setEditable(false);
        return mode;
    }

    public static void initModes(Context context) {
        ModeManager manager = ModeManager.getInstance();
        if (manager.count() == 0) { // 数据库中尚无模式时
            SaveMode normalMode = createNormalMode();
            manager.save(normalMode);
            // The selection is set from the normal mode after it is saved and before the
            // configured modes are added, so on a fresh install the normal mode is the one
            // selected.
            AppPreferences.setSelectedMode(normalMode.getId());
            List<SaveMode> modes = loadModeConfigs(context);
            for (int i = 0; i < modes.size(); i++) {
                SaveMode mode = modes.get(i);
                manager.save(mode);
            }
        }
    }

    /**
     * Each call adds another ManualAction to the mode and then persists it with update. DataSaver
     * calls this only when the default mode has no actions.
     */
    public static void saveModeSettings(SaveMode mode) {
        ManualAction manualAction = new ManualAction();
        WifiSetting wifiSetting = new WifiSetting();
        wifiSetting.setOn(WifiController.getInstance().isWifiEnabled());

        VibrationSetting vibrationSetting = new VibrationSetting();
        vibrationSetting.setOn(RingerModeObservable.getInstance().isVibrateMode());

        DataSetting dataSetting = new DataSetting();
        dataSetting.setOn(MobileDataTracker.getInstance().refreshMobileDataState());

        AutoSyncSetting syncSetting = new AutoSyncSetting();
        syncSetting.setOn(SyncObservable.getInstance().isAutoSync());

        BluetoothSetting bluetoothSetting = new BluetoothSetting();
        bluetoothSetting.setOn(BluetoothObservable.getInstance().isBluetoothOn());

        TimeoutSetting timeoutSetting = new TimeoutSetting();
        timeoutSetting
                .setTimeout(ScreenTimeoutObservable.getInstance().getScreenTimeout());


        VolumeSetting volumeSetting = new VolumeSetting();
        volumeSetting.setVolume(VolumeUtils.getVolumeLevel());

        BrightnessObservable obs = BrightnessObservable.getInstance();
        BrightnessSetting brightnessSetting = new BrightnessSetting();
        brightnessSetting.setAutoBrightness(obs.isAutoBrightness());
        int sysMaxLevel = DeviceManager.getMaxScreenBrightness(AppContext.getContext(), 255);
        // Converts a system level into a percentage. With a maximum of 255, 102 gives 40, and 127
        // gives 12700/255 = 49 after truncation.
        brightnessSetting.setBrightness(obs.getBrightnessSetting(255) * 100 / sysMaxLevel);

        manualAction.addOption(wifiSetting);
        manualAction.addOption(dataSetting);
        manualAction.addOption(syncSetting);
        manualAction.addOption(bluetoothSetting);
        manualAction.addOption(timeoutSetting);
        manualAction.addOption(brightnessSetting);
        manualAction.addOption(vibrationSetting);
        manualAction.addOption(volumeSetting);
        mode.addAction(manualAction);

        ModeManager.getInstance().update(mode);
    }

    /**
     * A null or empty JSON string yields an empty list. A JSONException is caught and printed, and
     * whatever was collected up to that point is returned.
     */
    private static List<SaveMode> loadModeConfigs(Context context) {
        List<SaveMode> results = new ArrayList<SaveMode>();
        try {
            String json = DeviceSpecs.getSaveModes(context);
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    SaveMode mode = SaveMode.fromJson(jsonObj.toString());
                    results.add(mode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }
}
