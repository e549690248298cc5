/*
 * Content observer on the accelerometer rotation setting that notifies its owner's listeners with
 * a null map on every change. Listeners have to read the state through isRotationEnabled and must
 * handle a null map.
 */
package com.beldelin.dodo.setting;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

class RotationObserver extends  ContentObserver {
	
	final RotationObservable owner;
	
	public RotationObserver(RotationObservable owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	void register() {
		owner.resolver.registerContentObserver(Settings.System.getUriFor(
				Settings.System.ACCELEROMETER_ROTATION), false, this);		
	}
	
	void unregister() {
		owner.resolver.unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.notifyListeners(null);
	}
}
