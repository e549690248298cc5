package com.beldelin.dodo.core;

/**
 * Called by DeviceMonitor.notifyConnectivityListeners for each registered connectivity listener.
 */
public interface ConnectivityListener {

    void onConnectivityChanged();
}
