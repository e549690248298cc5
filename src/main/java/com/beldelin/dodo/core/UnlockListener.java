package com.beldelin.dodo.core;

/**
 * Called by DeviceMonitor.notifyUnlockListeners for each registered unlock listener.
 */
public interface UnlockListener {

    void onUnlock();
}
