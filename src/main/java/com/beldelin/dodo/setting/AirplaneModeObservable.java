/*
 * Reports airplane mode changes to StateListeners through a broadcast receiver that is registered
 * only while at least one listener is attached. The current state is read through DeviceManager,
 * and toggling opens the system setting instead of changing the mode directly.
 */
package com.beldelin.dodo.setting;

import android.content.Intent;
import android.content.IntentFilter;

import com.beldelin.util.AppContext;
import com.beldelin.dodo.core.DeviceManager;

public class AirplaneModeObservable  extends StateObservable {
	
	private static AirplaneModeObservable instance;	
	private AirplaneModeReceiver receiver;
	
	public static AirplaneModeObservable getInstance() {
		if(instance == null) {
			instance = new AirplaneModeObservable();
		}
		return instance;
	}
	
	/**
	 * 第一个监听者加入时注册飞行模式广播
	 */
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		// The receiver null check stops a second registration when the sole listener is added
		// again, because a duplicate add leaves the count at 1.
		if(receiver == null && getListenerCount() == 1) {
			receiver = new AirplaneModeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			AppContext.getContext().registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		// Unregisters once the last listener leaves, so the next first listener registers a fresh
		// receiver.
		if(getListenerCount() == 0 && receiver != null) {
			AppContext.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean isAirplaneModeOn() {
		return DeviceManager.isAirplaneModeEnabled(AppContext.getContext());
	}
	
	public void toggleAirplaneMode() {
		DeviceManager.launchAirplaneModeSetting(AppContext.getContext());
	}
}
