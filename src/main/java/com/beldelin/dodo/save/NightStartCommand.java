/*
 * Handles the night-start alarm: when it carries a mode as JSON, it stops that mode's screen-off
 * schedule and then enters night mode; an empty value does nothing.
 */
package com.beldelin.dodo.save;

import android.content.Context;
import android.text.TextUtils;

import com.beldelin.dodo.core.Action;

public class NightStartCommand extends Action {

	public NightStartCommand(String alarmTime, String alarmValue) {
		super(alarmTime, alarmValue);
	}

	@Override
	public void execute(Context context) {
		if (!TextUtils.isEmpty(value)) {
			SaveMode mode = SaveMode.fromJson(value);
			ScreenOffTask.getInstance().stopScheduleTask(mode);
			NightScheduler.getInstance().enterNight(mode);
		}
	}

}
