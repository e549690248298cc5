/*
 * Publishes ringer mode and vibrate setting changes and sets vibrate through DeviceManager. A
 * RingerModeReceiver for both broadcasts is registered when the first listener arrives and
 * unregistered when the last one leaves.
 */
package com.beldelin.dodo.setting;

import android.content.IntentFilter;
import android.media.AudioManager;

import com.beldelin.util.AppContext;
import com.beldelin.dodo.core.DeviceManager;

public class RingerModeObservable extends StateObservable{
	
	private static RingerModeObservable instance;
	private RingerModeReceiver receiver;
	
	public static RingerModeObservable getInstance() {
		if(instance == null) {
			instance = new RingerModeObservable();
		}
		return instance;
	}
	
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		// The receiver null check prevents a second registration when the sole listener is added
		// again.
		if(receiver == null && getListenerCount() == 1) {
			receiver = new RingerModeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
			AppContext.getContext().registerReceiver(receiver, filter);
		}
	}

	public void setVibrateMode(boolean enable) {
		DeviceManager.setRingerVibrate(AppContext.getContext(), enable);
	}
	
	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0 && receiver != null) {
			AppContext.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * Returns true for both silent and vibrate modes, as isSilentOrVibrateMode decides.
	 */
	public boolean isVibrateMode() {
		return DeviceManager.isSilentOrVibrateMode(AppContext.getContext());
	}

}
