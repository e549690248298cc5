/*
 * Receives broadcasts for boot, shutdown, Wi-Fi, connectivity, Bluetooth, power and unlock, plus
 * one app-defined mobile-data action. Boot and shutdown first clear the AppPreferences start-up
 * flag. Boot then either starts the service or shuts the app down, depending on
 * AppSettings.isAutoStartup. Every other broadcast goes to DeviceMonitor, but only when the
 * start-up flag is set or auto start-up is on, and only after BatteryService is ensured to be
 * running.
 */
package com.beldelin.dodo.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.dorlatro.DorlaTroScheduler;
import com.beldelin.dodo.push.PushAlarmManager;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

public class BootReceiver extends BroadcastReceiver {
    
    private void handleBootCompleted(Context context, Intent intent) {
        // The flag is cleared before the setting is checked, so for a boot broadcast the gate in
        // onReceive depends only on the auto start-up setting.
        AppPreferences.setStartUp(false);

        // With auto start-up off, the service and full-time recording are stopped and the process
        // kills itself.
        if (AppSettings.isAutoStartup()) {
            BatteryService.ensureStarted(context);
            Logger.debug("BootReceiver", "[BootReceiver]  :  开机自动启动");
            DorlaTroScheduler.scheduleReminders(AppContext.getContext(), "BootReceiver");
        } else {
            BatteryService.stopService(context);
            BatteryRecord.getInstance().stopFullTimeRecord();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        
        PushAlarmManager.getInstance().startPushService(context, true);
    }
    
    private void handlePowerChange(Context context, Intent intent, boolean powerConnected) {
        DeviceMonitor.getInstance().notifyChargingChanged(powerConnected);
    }
    
    private void handleWifiState(Context context, Intent intent) {
        // A missing extra is read as WIFI_STATE_UNKNOWN.
        int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
        DeviceMonitor.getInstance().notifyWifiStateListeners(wifiState);
    }
    
    private void handleConnectivity(Context context, Intent intent) {
        DeviceMonitor.getInstance().notifyConnectivityListeners();
    }
    
    private void handleBluetoothState(Context context, Intent intent) {
        // A missing extra is read as STATE_OFF.
        int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        DeviceMonitor.getInstance().notifyBluetoothStateListeners(btState);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        
        String action = intent.getAction();
        Logger.debugFormat("BootReceiver", "receive action: %s", action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            handleBootCompleted(context, intent);
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            AppPreferences.setStartUp(false);
        }
        
        // Returns before touching the service when the start-up flag is clear and auto start-up is
        // off. After a boot or shutdown broadcast the flag is already clear, so those pass only
        // when auto start-up is on.
        if (!AppPreferences.isStartUp() && !AppSettings.isAutoStartup()) {
            return;
        }

        // Every broadcast that passes the gate, boot and shutdown included, ensures the service is
        // running before it is dispatched.
        BatteryService.ensureStarted(context);

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            handleWifiState(context, intent);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            handleConnectivity(context, intent);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            handleBluetoothState(context, intent);
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            handlePowerChange(context, intent, true);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            handlePowerChange(context, intent, false);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            DeviceMonitor.getInstance().handleScreenUnlock();
        } else if ("com.beldelin.dodo.action.MOBILE_DATA_CHANGE".equals(action)) {
			 handleConnectivity(context, intent);
        }
    }
}
