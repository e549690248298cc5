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

/**
 * Process-wide hub that keeps the battery status and screen state and fans events out to
 * registered listeners.
 */
public class DeviceMonitor {

    private static final String TAG = "DeviceMonitor";

    private static DeviceMonitor instance;

    private final BatteryStatus batteryState;
    private final List levelListeners;
    private final List screenListeners;
    private final List levelCallbacks;
    private final List unlockListeners;
    private final List batteryLevelListeners;
    private final List chargingListeners;

    private final Context appContext;
    /**
     * Screen state values: 0 is off, 1 is on but locked, 2 is unlocked.
     */
    private int screenState;
    private int previousLevel;

    private DeviceMonitor() {
        batteryState = new BatteryStatus();
        levelListeners = new ArrayList();
        screenListeners = new ArrayList();
        levelCallbacks = new ArrayList();
        unlockListeners = new ArrayList();
        batteryLevelListeners = new ArrayList();
        chargingListeners = new ArrayList();
        appContext = AppContext.getContext();
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // The initial state comes from the power and keyguard state, because no screen event may
        // have arrived yet.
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
        // The instance is assigned before the default listeners are registered. A listener that
        // calls getInstance while being registered gets this instance instead of building another.
        if (instance == null) {
            instance = new DeviceMonitor();
            instance.registerDefaultListeners();
        }
        return instance;
    }

    private void addLevelListener(BatteryListener listener, boolean syncNow) {
        synchronized (levelListeners) {
            if (listener != null && !levelListeners.contains(listener)) {
                levelListeners.add(listener);
                // When syncNow is true, the new listener gets the current status at once, inside
                // the lock.
                if (syncNow) {
                    listener.onBatteryChanged(batteryState);
                }
            }
        }
    }

    /**
     * The for-update runs after each next(), so each callback is called once in list order.
     * Callbacks must not register or unregister here, or the open ArrayList iterator throws
     * ConcurrentModificationException.
     */
    void notifyLevelCallbacks(int level) {
        synchronized (levelCallbacks) {
            LevelCallback levelCallback;
            for (Iterator iterator = levelCallbacks.iterator(); iterator.hasNext(); levelCallback.onLevel(level)) {
                levelCallback = (LevelCallback) iterator.next();
            }

        }
    }

    void handleBatteryIntent(Intent intent) {
        // The old percent is saved before update, so getPreviousLevel returns the pre-intent value
        // while listeners run.
        previousLevel = batteryState.percent;
        batteryState.update(intent);
        synchronized (levelListeners) {
            for (Iterator iterator = levelListeners.iterator(); iterator.hasNext(); ) {
                BatteryListener listener = (BatteryListener) iterator.next();
                // Level-only listeners are skipped unless the percent actually changed. The others
                // get every intent.
                if (listener.isLevelOnly()) {
                    if (previousLevel != batteryState.percent)
                        listener.onBatteryChanged(batteryState);
                } else {
                    listener.onBatteryChanged(batteryState);
                }
            }
        }
    }

    public void registerBatteryListener(BatteryListener listener) {
        addLevelListener(listener, true);
    }

    public void registerBatteryLevelListener(BatteryLevelListener listener) {
        synchronized (batteryLevelListeners) {
            if (listener != null && !batteryLevelListeners.contains(listener)) {
                batteryLevelListeners.add(listener);
            }
        }
    }

    public void registerUnlockListener(UnlockListener listener) {
        synchronized (unlockListeners) {
            if (listener != null && !unlockListeners.contains(listener)) {
                unlockListeners.add(listener);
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

    public void registerLevelCallback(LevelCallback callback) {
        synchronized (levelCallbacks) {
            if (callback != null && !levelCallbacks.contains(callback)) {
                levelCallbacks.add(callback);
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
     * Default listeners are added without an immediate sync, so they are first called on a real
     * battery intent.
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

    void notifyBatteryLevelListeners(int level) {
        synchronized (batteryLevelListeners) {
            BatteryLevelListener listener;
            for (Iterator iterator = batteryLevelListeners.iterator(); iterator.hasNext(); listener.onBatteryLevel(level)) {
                listener = (BatteryLevelListener) iterator.next();
            }

        }
    }

    public void unregisterBatteryListener(BatteryListener listener) {
        synchronized (levelListeners) {
            levelListeners.remove(listener);
        }
    }

    public void unregisterBatteryLevelListener(BatteryLevelListener listener) {
        synchronized (batteryLevelListeners) {
            batteryLevelListeners.remove(listener);
        }
    }

    public void unregisterUnlockListener(UnlockListener listener) {
        synchronized (unlockListeners) {
            unlockListeners.remove(listener);
        }
    }

    public void unregisterLevelCallback(LevelCallback callback) {
        synchronized (levelCallbacks) {
            levelCallbacks.remove(callback);
        }
    }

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
     * Returns 0 when unplugged, 1 when plugged below 100, 2 when full with trickle time under 10,
     * and 3 when full with trickle time of 10 or more.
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
        // Screen on always means locked here. Only handleScreenUnlock moves the state to 2.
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

    void notifyUnlockListeners() {
        synchronized (unlockListeners) {
            UnlockListener listener;
            for (Iterator iterator = unlockListeners.iterator(); iterator.hasNext(); listener.onUnlock()) {
                listener = (UnlockListener) iterator.next();
            }

        }
    }

}
