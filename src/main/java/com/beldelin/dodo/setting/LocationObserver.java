/*
 * Content observer that passes each location setting change to its owner's listeners along with
 * the shared state cache, leaving them to read the current state.
 */
package com.beldelin.dodo.setting;

import android.database.ContentObserver;
import android.os.Handler;

class LocationObserver extends ContentObserver {
	
	final LocationObservable owner;
	
	public LocationObserver(LocationObservable owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.notifyListeners(owner.stateCache);
	}
}
