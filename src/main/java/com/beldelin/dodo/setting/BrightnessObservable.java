/*
 * Tracks the screen brightness level and brightness mode. A BrightnessObserver that watches both
 * system settings is created for the first listener and dropped after the last one. Each change
 * publishes a map with the current mode and level. Reads and writes go through DeviceManager with
 * the application context.
 */
package com.beldelin.dodo.setting;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import com.beldelin.util.AppContext;
import com.beldelin.dodo.core.DeviceManager;

public class BrightnessObservable extends StateObservable {
	
	private static BrightnessObservable instance;
	/**
	 * Package-visible so that BrightnessObserver registers and unregisters through this same
	 * resolver.
	 */
	ContentResolver resolver;
	private BrightnessObserver brightnessObserver;
	
	
	
	public BrightnessObservable() {
		resolver = AppContext.getContext().getContentResolver();		
	}
	
	public static BrightnessObservable getInstance() {
		if(instance == null) {
			instance = new BrightnessObservable();
		}
		return instance;
	}
	
	/**
	 * 获取亮度
	 */
	public int getBrightnessSetting(int defValue) {
		return DeviceManager.getScreenBrightness(AppContext.getContext(), defValue);		
	}	

	/**
	 * 第一个监听者加入时开始监听亮度设置
	 */
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		if(brightnessObserver == null && getListenerCount() == 1) {
			// The handler on the main looper makes setting-change callbacks arrive on the main
			// thread.
			brightnessObserver = new BrightnessObserver(this,  new Handler(Looper.getMainLooper()));
			brightnessObserver.register();
		}		
	}
	
	public void setScreenBrightness(int value) {
		DeviceManager.setScreenBrightness(AppContext.getContext(), value);		
	}
	
	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0 && brightnessObserver != null) {
			brightnessObserver.unregister();
			brightnessObserver = null;
		}		
	}

	public void setBrightnessMode(int mode) {
		DeviceManager.setBrightnessMode(AppContext.getContext(), mode);		
	}

	public boolean isAutoBrightness() {
		// True only when the stored mode equals SCREEN_BRIGHTNESS_MODE_AUTOMATIC. Any other value
		// reads as not automatic.
		return DeviceManager.getBrightnessMode(AppContext.getContext()) 
			== android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;		
	}

	public int getBrightnessMode() {
		return DeviceManager.getBrightnessMode(AppContext.getContext());
	}	
}
