package com.beldelin.dodo.core;

/**
 * Receives a battery level value pushed by DeviceMonitor.notifyBatteryLevelListeners.
 */
public interface BatteryLevelListener {

    void onBatteryLevel(int level);

}
