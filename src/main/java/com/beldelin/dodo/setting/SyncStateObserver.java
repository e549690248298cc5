/*
 * Status listener that forwards each sync settings change to its owner's listeners with the shared
 * state cache, ignoring which change occurred, and then logs a debug line.
 */
package com.beldelin.dodo.setting;

import android.content.SyncStatusObserver;

import com.beldelin.log.Logger;

class SyncStateObserver implements SyncStatusObserver {
	
	final SyncObservable owner;
	SyncStateObserver(SyncObservable owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStatusChanged(int which) {
		owner.notifyListeners(owner.stateCache);
		Logger.debugArgs("sync state changed!");
	}
}
