/*
 * Broadcast receiver that turns each ringer mode or vibrate setting broadcast into a notification
 * carrying a new empty map, so listeners read the mode from the observable.
 */
package com.beldelin.dodo.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

class RingerModeReceiver extends BroadcastReceiver {
	
	final RingerModeObservable owner;
	RingerModeReceiver(RingerModeObservable owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.notifyListeners(new HashMap());
	}
}
