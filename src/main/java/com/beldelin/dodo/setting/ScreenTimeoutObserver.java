/*
 * Content observer that forwards each screen timeout setting change to its owner's listeners with
 * the shared state cache instead of the new timeout.
 */
package com.beldelin.dodo.setting;

import android.database.ContentObserver;
import android.os.Handler;

class ScreenTimeoutObserver extends ContentObserver {
	
	final ScreenTimeoutObservable owner;
	public ScreenTimeoutObserver(ScreenTimeoutObservable owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.notifyListeners(owner.stateCache);
	}
}
