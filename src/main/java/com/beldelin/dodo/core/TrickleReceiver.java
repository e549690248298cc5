/*
 * Receives the local trickle-state broadcast and asks the notification helper to refresh, so the
 * trickle countdown is redrawn.
 */
package com.beldelin.dodo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TrickleReceiver extends BroadcastReceiver {

	final NotificationHelper owner;

	TrickleReceiver(NotificationHelper helper) {

		owner = helper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("com.beldelin.dodo.action.TRICKLE_STATE".equals(intent.getAction()))
			owner.refresh();
	}
}
