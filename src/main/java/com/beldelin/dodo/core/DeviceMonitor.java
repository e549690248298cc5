/*
 * Central hub for device events. One instance holds a live BatteryStatus, the previous battery
 * percent and a screen state code, plus one listener list per event type. Package-level handle and
 * notify methods update that state first and then call every registered listener of the matching
 * list, so listeners can query the monitor for current values. Each list is guarded by
 * synchronizing on itself, and callbacks run while that lock is held. The first getInstance call
 * builds the monitor and attaches the app's default listeners.
 */
package com.beldelin.dodo.core;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.save.DataSaver;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceMonitor {

    private static final String TAG = "DeviceMonitor";

    private static DeviceMonitor instance;

    /**
     * A single mutable instance, updated in place and passed to every listener, so a kept
     * reference always shows the latest values.
     */
    private final BatteryStatus batteryState;
    private final List levelListeners;
    private final List screenListeners;
    private final List wifiStateListeners;
    private final List connectivityListeners;
    private final List bluetoothStateListeners;
    private final List chargingListeners;

    private final Context appContext;
    /**
     * 0 means screen off, 1 means screen on but locked, and 2 means unlocked. It is set by the
     * constructor and the handleScreen methods.
     */
    private int screenState;
    /**
     * The battery percent from before the most recent battery intent, kept for listeners that
     * compare levels.
     */
    private int previousLevel;

    private DeviceMonitor() {
        batteryState = new BatteryStatus();
        levelListeners = new ArrayList();
        screenListeners = new ArrayList();
        wifiStateListeners = new ArrayList();
        connectivityListeners = new ArrayList();
        bluetoothStateListeners = new ArrayList();
        chargingListeners = new ArrayList();
        appContext = AppContext.getContext();
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // The initial state is derived from power and keyguard state, since no screen event has
        // arrived yet.
        if (pm.isScreenOn()) {
            if (!DeviceManager.isKeyguardLocked(appContext))
                screenState = 2;
            else
                screenState = 1;
        } else {
            screenState = 0;
        }
    }

    public static DeviceMonitor getInstance() {
        if (instance == null) {
            instance = new DeviceMonitor();
            // Default listeners are attached once, right after the instance is assigned. Later
            // calls return the existing monitor without registering again.
            instance.registerDefaultListeners();
        }
        return instance;
    }

    /**
     * Null and already registered listeners are ignored. With syncNow true, the new listener
     * immediately receives the current battery state, still inside the list lock.
     */
    private void addLevelListener(BatteryListener listener, boolean syncNow) {
        synchronized (levelListeners) {
            if (listener != null && !levelListeners.contains(listener)) {
                levelListeners.add(listener);
                if (syncNow) {
                    listener.onBatteryChanged(batteryState);
                }
            }
        }
    }

    void notifyWifiStateListeners(int wifiState) {
        synchronized (wifiStateListeners) {
            WifiStateListener listener;
            // The body assigns the next listener and the loop's update clause then calls it, so
            // each listener gets exactly one call. An empty list makes no calls.
            for (Iterator iterator = wifiStateListeners.iterator(); iterator.hasNext(); listener.onWifiStateChanged(wifiState)) {
                listener = (WifiStateListener) iterator.next();
            }

        }
    }

    void handleBatteryIntent(Intent intent) {
        // The old percent must be saved before update overwrites it, or the level comparisons
        // below and in listeners would always see equal values.
        previousLevel = batteryState.percent;
        batteryState.update(intent);
        synchronized (levelListeners) {
            for (Iterator iterator = levelListeners.iterator(); iterator.hasNext(); ) {
                BatteryListener listener = (BatteryListener) iterator.next();
                // Level-only listeners are skipped when the percent did not change. For example,
                // 57 to 57 with another field changed reaches only full listeners, while 57 to 56
                // reaches both kinds.
                if (listener.isLevelOnly()) {
                    if (previousLevel != batteryState.percent)
                        listener.onBatteryChanged(batteryState);
                } else {
                    listener.onBatteryChanged(batteryState);
                }
            }
        }
    }

    /**
     * Registration syncs immediately, unlike the default listeners, which wait for the first
     * intent.
     */
    public void registerBatteryListener(BatteryListener listener) {
        addLevelListener(listener, true);
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        synchronized (bluetoothStateListeners) {
            if (listener != null && !bluetoothStateListeners.contains(listener)) {
                bluetoothStateListeners.add(listener);
            }
        }
    }

    public void registerConnectivityListener(ConnectivityListener listener) {
        synchronized (connectivityListeners) {
            if (listener != null && !connectivityListeners.contains(listener)) {
                connectivityListeners.add(listener);
            }
        }
    }

    public void registerChargingListener(ChargingListener listener) {
        synchronized (chargingListeners) {
            if (listener != null && !chargingListeners.contains(listener)) {
                chargingListeners.add(listener);
            }
        }
    }

    public void registerScreenListener(ScreenListener listener) {
        synchronized (screenListeners) {
            if (listener != null && !screenListeners.contains(listener)) {
                screenListeners.add(listener);
            }
        }
    }

    public void registerWifiStateListener(WifiStateListener listener) {
        synchronized (wifiStateListeners) {
            if (listener != null && !wifiStateListeners.contains(listener)) {
                wifiStateListeners.add(listener);
            }
        }
    }

    void notifyChargingChanged(boolean isCharging) {
        synchronized (chargingListeners) {
            ChargingListener listener;
            for (Iterator iterator = chargingListeners.iterator(); iterator.hasNext(); listener.onChargingChanged(isCharging)) {
                listener = (ChargingListener) iterator.next();
            }

        }
    }

    /**
     * Registers the built-in listeners for battery, charging and screen events. Duplicate checks
     * keep a repeated call from adding them twice.
     */
    public void registerDefaultListeners() {
        addLevelListener(BatteryRecord.getInstance(), false);
        addLevelListener(NotificationHelper.getInstance(), false);
        addLevelListener(BatteryNotifier.getInstance(), false);
        addLevelListener(DataSaver.getInstance(), false);
        registerChargingListener(NotificationHelper.getInstance());
        registerChargingListener(BatteryNotifier.getInstance());
        registerScreenListener(BatteryNotifier.getInstance());
        registerScreenListener(DataSaver.getInstance());
    }

    void notifyBluetoothStateListeners(int state) {
        synchronized (bluetoothStateListeners) {
            BluetoothStateListener listener;
            for (Iterator iterator = bluetoothStateListeners.iterator(); iterator.hasNext(); listener.onBluetoothStateChanged(state)) {
                listener = (BluetoothStateListener) iterator.next();
            }

        }
    }

    /**
     * Removing a listener that was never registered is a no-op. Charging and screen lists have no
     * matching removal method.
     */
    public void unregisterBatteryListener(BatteryListener listener) {
        synchronized (levelListeners) {
            levelListeners.remove(listener);
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        synchronized (bluetoothStateListeners) {
            bluetoothStateListeners.remove(listener);
        }
    }

    public void unregisterConnectivityListener(ConnectivityListener listener) {
        synchronized (connectivityListeners) {
            connectivityListeners.remove(listener);
        }
    }

    public void unregisterWifiStateListener(WifiStateListener listener) {
        synchronized (wifiStateListeners) {
            wifiStateListeners.remove(listener);
        }
    }

    /**
     * Reports plugged state, not whether the level is actually rising.
     */
    public boolean isCharging() {
        return batteryState.isPlugged();
    }

    public int getLevel() {
        return batteryState.percent;
    }

    public BatteryStatus getBatteryState() {
        return batteryState;
    }

    public int getPreviousLevel() {
        return previousLevel;
    }

    /**
     * Returns a status code. 0 means unplugged and 1 means plugged below 100 percent. At 100
     * percent plugged, the trickle time from BatteryRecord decides: below 10 gives 2 and 10 or
     * more gives 3. For example, 9.5 gives 2 and 10.0 gives 3.
     */
    public int getBatteryStatus() {
        if (!batteryState.isPlugged()) {
            return 0;
        }
        if (batteryState.percent < 100) {
            return 1;
        }
        float hours = BatteryRecord.getInstance().getTrickleTime();
        if (hours < 10f) {
            return 2;
        } else {
            return 3;
        }
    }

    public int getScreenState() {
        return screenState;
    }

    void handleScreenOn() {
        Logger.debug(TAG, "handleScreenOn");
        // Screen on always means the locked state 1 here. State 2 is set only by an unlock event.
        screenState = 1;
        synchronized (screenListeners) {
            ScreenListener listener;
            for (Iterator iterator = screenListeners.iterator(); iterator.hasNext(); ) {
                listener = (ScreenListener) iterator.next();
                listener.onScreenOn();
            }

        }
    }

    void handleScreenUnlock() {
        Logger.debug(TAG, "handleScreenUnlock");
        screenState = 2;
        synchronized (screenListeners) {
            ScreenListener listener;
            for (Iterator iterator = screenListeners.iterator(); iterator.hasNext(); ) {
                listener = (ScreenListener) iterator.next();
                listener.onScreenUnlock();
            }

        }
    }

    /**
     * Sets state 0 before notifying, so listeners such as BatteryNotifier see the screen as off
     * during their callbacks.
     */
    void handleScreenOff() {
        Logger.debug(TAG, "handleScreenOff");
        screenState = 0;
        synchronized (screenListeners) {
            ScreenListener listener;
            for (Iterator iterator = screenListeners.iterator(); iterator.hasNext(); ) {
                listener = (ScreenListener) iterator.next();
                listener.onScreenOff();
            }

        }
    }

    void notifyConnectivityListeners() {
        synchronized (connectivityListeners) {
            ConnectivityListener listener;
            for (Iterator iterator = connectivityListeners.iterator(); iterator.hasNext(); listener.onConnectivityChanged()) {
                listener = (ConnectivityListener) iterator.next();
            }

        }
    }

}
