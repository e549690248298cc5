package com.beldelin.dodo.core;

/**
 * Receives a Wi-Fi state value from DeviceMonitor.notifyWifiStateListeners, in registration order.
 */
public interface WifiStateListener {

    void onWifiStateChanged(int wifiState);
}
