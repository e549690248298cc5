/*
 * Broadcast receiver that forwards each volume change broadcast to its owner's listeners, passing
 * the shared state cache instead of the new volume.
 */
package com.beldelin.dodo.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VolumeReceiver extends BroadcastReceiver {
	
	final VolumeObservable owner;
	VolumeReceiver(VolumeObservable owner) {
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.notifyListeners(owner.stateCache);
	}
}
