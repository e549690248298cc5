/*
 * Publishes changes to the allowed location providers setting and reports whether GPS is enabled.
 * A LocationObserver is registered on that secure setting when the first listener arrives and
 * unregistered when the last one leaves. Changes are forwarded without fresh values, so listeners
 * call isLocationEnabled.
 */
package com.beldelin.dodo.setting;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.beldelin.util.AppContext;
import com.beldelin.dodo.core.DeviceManager;

public class LocationObservable extends StateObservable {
	
	private static LocationObservable instance;
	private LocationObserver locationObserver;
	
	
	public static LocationObservable getInstance() {
		if(instance == null) {
			instance = new LocationObservable();
		}
		return instance;
	}
	

	
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		if(locationObserver == null && getListenerCount() == 1) {
			ContentResolver resolver = AppContext.getContext().getContentResolver();
			locationObserver = new LocationObserver(this, new Handler(Looper.getMainLooper()));
			// notifyForDescendants is true, so changes to URIs under the setting's URI also reach
			// the observer.
			resolver.registerContentObserver(Settings.Secure
							.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
							true,
							locationObserver);
		}			
	}

	
	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0 && locationObserver != null) {
			AppContext.getContext().getContentResolver()
					.unregisterContentObserver(locationObserver);
			locationObserver  = null;
		}
	}	

	public boolean isLocationEnabled() {		
		return DeviceManager.isGpsEnabled(AppContext.getContext());
	}
}
