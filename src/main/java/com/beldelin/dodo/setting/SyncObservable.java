/*
 * Publishes changes to the master auto-sync setting and toggles it through DeviceManager. A
 * SyncStateObserver is added as a settings status listener for the first listener. The handle
 * returned by that call is kept so the observer can be removed when the count reaches zero.
 */
package com.beldelin.dodo.setting;

import android.content.ContentResolver;

import com.beldelin.dodo.core.DeviceManager;

public class SyncObservable extends StateObservable{
	private static SyncObservable instance;
	private SyncStateObserver syncObserver;
	private Object syncHandle;
	
	
	public static SyncObservable getInstance() {
		if(instance == null) {
			instance  = new SyncObservable();
		}
		return instance;
	}
	
	
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		if(syncObserver == null && getListenerCount() == 1) {
			syncObserver = new SyncStateObserver(this);
			syncHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS , syncObserver);
		}
	}
	
	public void setAutoSync(boolean enable) {
		// Writes only when the requested value differs from the current one.
		if(enable != isAutoSync()) {
			DeviceManager.setMasterSyncAutomatically(enable);
		}		
	}

	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() ==0 && syncObserver != null) {
			ContentResolver.removeStatusChangeListener(syncHandle);
			syncObserver = null;
			syncHandle = null;
		}
	}

	public boolean isAutoSync() {
		return DeviceManager.isMasterSyncAutomatically();
	}
}
