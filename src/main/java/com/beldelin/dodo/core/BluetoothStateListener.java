package com.beldelin.dodo.core;

/**
 * Receives a Bluetooth adapter state value pushed by DeviceMonitor.notifyBluetoothStateListeners.
 */
public interface BluetoothStateListener {

    void onBluetoothStateChanged(int state);

}
