package com.beldelin.dodo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at runtime by BatteryService for the battery and screen broadcasts, which it hands
 * on to DeviceMonitor.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DeviceMonitor monitor = DeviceMonitor.getInstance();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            monitor.handleBatteryIntent(intent);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            monitor.handleScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            monitor.handleScreenOff();
        }
    }
}
