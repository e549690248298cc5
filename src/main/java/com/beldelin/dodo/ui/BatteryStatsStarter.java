/*
 * Refreshes the app whitelist, then marks this start for usage reports as an install (previous
 * version 0, flag 1) or an update (flag 2 plus the previous version).
 */
package com.beldelin.dodo.ui;

import android.content.Context;

import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.report.UsageReporter;

public class BatteryStatsStarter {

	public static void initBatteryStats(Context context, int currentVersion,
			int preVersion) {
		AppManager.getInstance().updateWhiteList(context);
		if (preVersion == 0) {
			UsageReporter.setInstallOrUpdate(1);
		} else {
			UsageReporter.setInstallOrUpdate(2);
			UsageReporter.setPreviousVersion(preVersion);
		}
	}
}
