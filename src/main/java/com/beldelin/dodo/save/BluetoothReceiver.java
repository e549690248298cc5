package com.beldelin.dodo.save;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.database.TestOperRecordDataManager;

/**
 * Mirrors the Bluetooth link state into AppPreferences.bluetoothConnected. An ACL connect sets it and an ACL
 * disconnect clears it, and each change is logged. Other actions leave it untouched.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    public BluetoothReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
            AppPreferences.bluetoothConnected=true;
            TestOperRecordDataManager.recordStatus(context,"[BluetoothReceiver]蓝牙连接成功",TestOperRecordDataManager.STATE_1);
        }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
            AppPreferences.bluetoothConnected=false;
            TestOperRecordDataManager.recordStatus(context,"[BluetoothReceiver]蓝牙断开",TestOperRecordDataManager.STATE_1);
        }
    }
}
