/*
 * Publishes Bluetooth on/off changes and lets callers switch the adapter. State levels arrive from
 * DeviceMonitor, which this object joins when the first listener arrives and leaves when the last
 * one goes. Each level becomes a one-entry map under "enabled". A null default adapter means no
 * Bluetooth: availability and on checks return false and switch requests do nothing.
 */
package com.beldelin.dodo.setting;

import android.bluetooth.BluetoothAdapter;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.core.BluetoothStateListener;
import com.beldelin.dodo.core.DeviceMonitor;

import java.util.HashMap;
import java.util.Map;

public class BluetoothObservable  extends StateObservable implements BluetoothStateListener {

	private static BluetoothObservable instance;
	private final BluetoothAdapter adapter;
	
	
	public BluetoothObservable() {
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public static BluetoothObservable getInstance() {
		if(instance ==  null) {
			instance = new BluetoothObservable();
		}
		return instance;
	}

	@Override
	public void onBluetoothStateChanged(int level) {
		Map states = new HashMap(1);
		boolean enabled = (level == BluetoothAdapter.STATE_ON 
				|| level == BluetoothAdapter.STATE_TURNING_ON);
		states.put("enabled", enabled);
		notifyListeners(states);
	}	
	
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		// Registration follows only the listener count. The monitor keeps calling this object
		// until removeListener brings the count to zero.
		if(getListenerCount() == 1)  {
			DeviceMonitor.getInstance().registerBluetoothStateListener(this);			
		}
	}
	
	public void setBluetoothEnabled(boolean enabled) {
		// Calls enable or disable only when the request differs from isBluetoothOn. A request to
		// enable while the adapter is turning on is therefore ignored.
		if(adapter != null && enabled != isBluetoothOn()) {
			if(enabled) {
				adapter.enable();
			} else {
				adapter.disable();
			}
		}
	}
	
	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0) {
			DeviceMonitor.getInstance().unregisterBluetoothStateListener(this);
		}		
	}

	/**
	 * 是否支持蓝牙
	 */
	public boolean isBluetoothAvailable() {
		return adapter != null;
	}

	/**
	 * 蓝牙处于打开状态
	 */
	public boolean isBluetoothOn() {
		boolean isOn = false;
		if(adapter != null) {
			int state = adapter.getState();
			isOn =  state == BluetoothAdapter.STATE_ON 
				|| state == BluetoothAdapter.STATE_TURNING_ON;
		}
		return isOn;
	}
	
	/**
	 * Reads the stored preference flag, not the adapter state.
	 */
	public boolean isEnabledByConfig() {
		return AppPreferences.bluetoothConnected;
	}	
}
