/*
 * Callbacks for screen on, unlock and off events dispatched by DeviceMonitor.
 */
package com.beldelin.dodo.core;

public interface ScreenListener {

    void onScreenOn();

    void onScreenUnlock();

    void onScreenOff();
}
