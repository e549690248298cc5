/*
 * Broadcast receiver that forwards every airplane mode broadcast to its owner's listeners. It
 * passes the shared static state cache instead of the new mode, so listeners must call
 * isAirplaneModeOn themselves.
 */
package com.beldelin.dodo.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AirplaneModeReceiver extends BroadcastReceiver {
	
	final AirplaneModeObservable owner;
	AirplaneModeReceiver(AirplaneModeObservable owner) {
		this.owner  = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.notifyListeners(owner.stateCache);
	}
}
