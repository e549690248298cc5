/*
 * Callback receiving the new plugged state from DeviceMonitor's charging notifications.
 */
package com.beldelin.dodo.core;

public interface ChargingListener {

    void onChargingChanged(boolean isCharging);
}
