package com.beldelin.dodo.core;

/**
 * Receives a level value from DeviceMonitor.notifyLevelCallbacks, in registration order.
 */
public interface LevelCallback {

    void onLevel(int level);
}
