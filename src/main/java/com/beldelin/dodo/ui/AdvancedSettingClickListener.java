/*
 * Handles a button press in a dialog shown over AdvancedSettingActivity: button index 1 stores the
 * current mode's actions for later use and reopens the same activity for result so the advanced
 * mode can be changed.
 */
package com.beldelin.dodo.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppState;
import com.beldelin.dodo.analytics.EventLogger;

class AdvancedSettingClickListener implements DialogInterface.OnClickListener {

	final AdvancedSettingActivity activity;

	AdvancedSettingClickListener(AdvancedSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Only index 1 acts; any other button just closes the dialog.
		if (which == 1) {
			// 切换模式
			AppState.pendingActions = activity.mode.getActions();
			
			EventLogger.logEvent(true, "button_switch_advance");
			Intent it = new Intent(activity, AdvancedSettingActivity.class);
			it.putExtra("mode_id", AppPreferences.advancedModeId);
			it.putExtra("changesetting", true);
			activity.startActivityForResult(it, 10);
		}
	}

	
}
