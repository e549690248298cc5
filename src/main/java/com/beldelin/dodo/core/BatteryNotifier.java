/*
 * Turns battery, charging and screen events from DeviceMonitor into feedback for the user. It
 * plays a sound when charging starts or the battery reaches full, and shows a low-battery screen
 * when the level drops to the configured threshold while unplugged. It also requests a background
 * cleanup when the screen turns off. Each action is gated by its own AppSettings switch. One
 * shared instance is registered with DeviceMonitor for all three listener types and keeps at most
 * one SoundPool alive.
 */
package com.beldelin.dodo.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.ui.settings.LowBatteryNotifyActivity;
import com.beldelin.dodo.analytics.SystemUtils;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.util.Calendar;

public class BatteryNotifier implements BatteryListener, ChargingListener, ScreenListener {

    /**
     * Created lazily by getInstance on the first call and reused after that.
     */
    private static BatteryNotifier instance;
    private SoundPool soundPool;
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public BatteryNotifier() {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                
            }
        };
        AppSettings.getPrefs().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Returning false makes DeviceMonitor deliver every battery intent, not only level changes, so
     * onBatteryChanged does its own level comparisons.
     */
    @Override
    public boolean isLevelOnly() {
        return false;
    }

    public static BatteryNotifier getInstance() {
        if (instance == null) {
            instance = new BatteryNotifier();
        }
        return instance;
    }

    private void playSound(int rawId) {
        Context context = AppContext.getContext();
        // A new single-stream pool is created for each sound, and the previous one is released.
        if (this.soundPool != null)
            this.soundPool.release();
        // Playback waits for the load-complete callback because SoundPool loads the sample
        // asynchronously and cannot play it before loading finishes.
        SoundPool soundPool = this.soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ring stream's volume is read once here and captured by the callback below.
        final int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, streamVolume, streamVolume, 1, 0, 1.0F);
            }
        });
        soundPool.load(context, rawId, 1);
    }

    private void playChargeSound() {
        if (AppSettings.isBeginChargingSound()) {
            playSound(R.raw.charge);
        }
    }

    private void playChargeOverSound() {
        if (AppSettings.isFinishChargingSound()) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The full-charge sound plays only from 08:00 to 21:59 local time, so a full charge at
            // 22:00 or 07:59 stays silent.
            if (hour >= 8 && hour < 22) {
                playSound(R.raw.charge_over);
            }
        }
    }

    private void showLowBatteryNotice() {
        if (AppSettings.isLowBatterySwitch()) {
            // The notice activity is launched only while the app is not in the foreground.
            // NEW_TASK is needed because it is started from the application context.
            if (!SystemUtils.isAppInForeground()) {
                Intent intent = new Intent(AppContext.getContext(), LowBatteryNotifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onChargingChanged(boolean isCharging) {
        if (isCharging) {
            playChargeSound();
        }
    }

    @Override
    public void onBatteryChanged(BatteryStatus batteryStatus) {
        // DeviceMonitor saves the prior percent before notifying listeners, so this is the level
        // from the previous battery intent.
        int lastLevel = DeviceMonitor.getInstance().getPreviousLevel();
        Logger.debug("DodoCenter", "lastLevel=" + lastLevel);
        // Fires only on the step into 100, for example 99 to 100. A repeated 100 reading does
        // nothing.
        if (batteryStatus.percent == 100 && lastLevel < 100) {
            playChargeOverSound();
        }
        int status = DeviceMonitor.getInstance().getBatteryStatus();
        int lowLevel = AppSettings.getLowBatterySpinner();
        // Triggers only on the exact crossing of the threshold while unplugged (status 0). With a
        // threshold of 20, a drop from 21 to 20 shows the notice, but 20 to 20 or 22 to 19 does
        // not.
        if (batteryStatus.percent == lowLevel && lastLevel > lowLevel && status == 0) {
            showLowBatteryNotice();
        }
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenUnlock() {

    }

    @Override
    public void onScreenOff() {
        // Asks BatteryService to run its "kill_app" action, then records a status entry.
        if (AppSettings.isOptimizeScreenLockClean()) {
            Intent intent = new Intent(AppContext.getContext(), BatteryService.class);
            intent.putExtra("action", "kill_app");
            AppContext.getContext().startService(intent);
            TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[onScreenOff] 锁屏杀死进程 ", TestOperRecordDataManager.STATE_2);
        }
    }
}
