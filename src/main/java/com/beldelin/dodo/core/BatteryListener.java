/*
 * Callback contract for battery updates, used by DeviceMonitor when it reports to listeners.
 */
package com.beldelin.dodo.core;

import com.beldelin.dodo.stats.BatteryStatus;

public interface BatteryListener {

    void onBatteryChanged(BatteryStatus batteryStatus);

    boolean isLevelOnly();

}
