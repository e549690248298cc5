/*
 * Publishes changes to the screen-off timeout setting and reads or writes it through
 * DeviceManager. A ScreenTimeoutObserver with a main-looper handler is registered on the setting
 * URI when the first listener arrives. It is unregistered once the listener count reaches zero.
 */
package com.beldelin.dodo.setting;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.beldelin.util.AppContext;
import com.beldelin.dodo.core.DeviceManager;

public class ScreenTimeoutObservable extends StateObservable{
	
	private static ScreenTimeoutObservable instance;
	private ScreenTimeoutObserver timeoutObserver;
	

	public static ScreenTimeoutObservable getInstance() {
		if(instance == null) {
			instance = new ScreenTimeoutObservable();
		}
		return instance;
	}

	/**
	 * Passes the value straight through to DeviceManager, with no range check here.
	 */
	public void setScreenTimeout(int value) {
		DeviceManager.setScreenTimeout(AppContext.getContext(), value);		
	}
	
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		// Checking both the observer and the count keeps a single registration even when the same
		// listener is added twice.
		if(timeoutObserver == null && getListenerCount() == 1) {
			timeoutObserver = new ScreenTimeoutObserver(this, new Handler(Looper.getMainLooper()));
			AppContext.getContext().getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), 
					false, timeoutObserver);
		}
	}
	
	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0 && timeoutObserver != null) {
			AppContext.getContext().getContentResolver().unregisterContentObserver(timeoutObserver);
			timeoutObserver = null;
		}
	}

	public int getScreenTimeout() {
		// 60000 is the fallback passed to getScreenTimeout.
		return DeviceManager.getScreenTimeout(AppContext.getContext(), 60000);
	}
}
