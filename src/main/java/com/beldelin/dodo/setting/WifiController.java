/*
 * Reports and changes the Wi-Fi state through WifiManager and relays state changes to its own
 * listeners. It is subscribed to DeviceMonitor only while it has listeners: the first addListener
 * registers it, and the removal that leaves none unregisters it. Each change is forwarded as a map
 * with the single key "enabled".
 */
package com.beldelin.dodo.setting;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.core.WifiStateListener;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.util.HashMap;
import java.util.Map;

public class WifiController extends StateObservable implements WifiStateListener {
	private static WifiController instance;
	
	/**
	 * Created on the first call and reused after that.
	 */
	public static WifiController getInstance() {
		if (instance == null) {
			instance = new WifiController();
		}
		
		return instance;
	}
	
	private WifiManager wifiManager;
	
	public WifiController() {
		wifiManager = (WifiManager)
				AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	@Override
	public void onWifiStateChanged(int level) {
		Map<String, Boolean> state = new HashMap<String, Boolean>(1);
		// The level argument is only logged; the map carries the current state read from
		// WifiManager.
		state.put("enabled", isWifiEnabled());
		notifyListeners(state);
		
		Logger.debugFormat("dodo", "wifi ***** %d", level);
	}
	
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		
		if (this.getListenerCount() == 1) {
			DeviceMonitor.getInstance().registerWifiStateListener(this);
		}
	}
	
	/**
	 * Returns true without calling WifiManager when the state already matches or no manager
	 * exists; an exception from the call gives false.
	 */
	public boolean setWifiEnabled(boolean enabled) {
		boolean success = true;
		if (wifiManager != null && enabled != isWifiEnabled()) {
			try {
				success = wifiManager.setWifiEnabled(enabled);
			} catch (Exception e) {
				success = false;
			}
		}
		
		return success;
	}
	
	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		
		if (this.getListenerCount() == 0) {
			DeviceMonitor.getInstance().unregisterWifiStateListener(this);
		}
	}
	
	public boolean isWifiEnabled() {
		boolean result = false;
		if (wifiManager != null) {
			int wifiState = wifiManager.getWifiState();
			// ENABLING counts as enabled, so a switch that is still turning on reads as on.
			if (wifiState == WifiManager.WIFI_STATE_ENABLED
					|| wifiState == WifiManager.WIFI_STATE_ENABLING) {
				result = true;
			}
		}
		return result;
	}
}
