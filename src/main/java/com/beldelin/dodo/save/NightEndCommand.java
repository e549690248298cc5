/*
 * Handles the night-end alarm: if it carries a mode as JSON, it leaves night mode for that mode,
 * records the event, then starts scheduling again.
 */
package com.beldelin.dodo.save;

import android.content.Context;
import android.text.TextUtils;

import com.beldelin.dodo.core.Action;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.util.AppContext;

public class NightEndCommand extends Action {

	public NightEndCommand(String alarmTime, String alarmValue) {
		super(alarmTime, alarmValue);
	}

	@Override
	public void execute(Context context) {
		if (!TextUtils.isEmpty(value)) {
			SaveMode mode = SaveMode.fromJson(value);
			NightScheduler.getInstance().exitNight(mode);
			TestOperRecordDataManager.recordStatus(AppContext.getContext(), "NightEndCommand", TestOperRecordDataManager.STATE_1);
			// start runs after exitNight so that the next night's alarms are armed again.
			NightScheduler.getInstance().start(mode);
		}
	}
}
