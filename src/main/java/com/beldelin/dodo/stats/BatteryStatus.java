/*
 * Latest battery state read from a battery-changed intent, with defaults until the first update.
 * Scale and technology are read only on the first update and reused after that.
 */
package com.beldelin.dodo.stats;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电池统计数据
 *
 */
public class BatteryStatus {
    public int health = BatteryManager.BATTERY_HEALTH_GOOD;
    public int percent = 0;
    /**
     * Divisor for percent; the first update keeps it above zero.
     */
    public int scale = 100;
    public int plugged = 0;
    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    /**
     * Millivolts, so 4000 is 4.0 V.
     */
    public int voltage = 4000;
    /**
     * Tenths of a degree Celsius, so 320 is 32.0 °C.
     */
    public int temperature = 320;
    public String technology = "unknown";

    private boolean firstUpdate = true;

    public void update(Intent batteryIntent){
        health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        if (firstUpdate) {
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (scale <= 0) {
                scale = 100;
            }
        }
        // Integer percent from level and scale: a level of 45 with a scale of 50 gives 45*100/50 =
        // 90. The clamp below keeps the value within 0 to 100.
        percent = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
        percent = Math.max(0, Math.min(100, percent));
        // Zero means running on battery; any other value names the charger type.
        plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 320);

        if (firstUpdate) {
            technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            if (technology == null) {
                technology = "unkown";
            }
        }

        firstUpdate = false;
    }

    public boolean isPlugged() {
        return this.plugged != 0;
    }

    /**
     * True on battery and on any charger other than AC, such as USB.
     */
    public boolean isNotAcPower() {
        return this.plugged != BatteryManager.BATTERY_PLUGGED_AC;
    }
}
