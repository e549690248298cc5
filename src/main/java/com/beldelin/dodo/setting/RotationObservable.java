/*
 * Publishes changes to the accelerometer rotation setting and writes that setting through
 * DeviceManager. The private constructor makes getInstance the only way to obtain it. A
 * RotationObserver is registered on the first listener and unregistered on the last.
 */
package com.beldelin.dodo.setting;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import com.beldelin.util.AppContext;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.log.Logger;

public class RotationObservable extends StateObservable {
	private static RotationObservable instance;
	/**
	 * Package-visible so that RotationObserver registers with this same resolver.
	 */
	ContentResolver resolver;
	private RotationObserver rotationObserver;
	
	private RotationObservable() {
		resolver = AppContext.getContext().getContentResolver();
	}
	
	public static RotationObservable getInstance() {
		if(instance == null)  {
			instance = new RotationObservable();
		}
		return instance;
	}

	/**
	 * 监听方向的改变
	 */
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		if(rotationObserver == null && getListenerCount() == 1) {
			rotationObserver = new RotationObserver(this, new Handler(Looper.getMainLooper())) ;
			rotationObserver.register();
		}
	}

	/**
	 * Logs the requested value as 1 or 0 and always returns true without checking the outcome of
	 * the write.
	 */
	public boolean setRotationEnabled(boolean enable) {
		Logger.debugFormat("dodo", "rotation enable : %d", new Object[]{Integer.valueOf(enable?1:0)});
		DeviceManager.setAccelerometerRotation(AppContext.getContext(), enable);
		return true;
	}

	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0 && rotationObserver != null) {
			rotationObserver.unregister();
			rotationObserver = null;
		}	
	}

	public boolean isRotationEnabled() {
		return DeviceManager.isAccelerometerRotationEnabled(AppContext.getContext());
	}
}
