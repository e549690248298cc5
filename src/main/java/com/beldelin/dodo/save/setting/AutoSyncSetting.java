/*
 * Auto-sync setting with no data beyond the shared Setting fields.
 */
package com.beldelin.dodo.save.setting;

public class AutoSyncSetting extends Setting {

	public AutoSyncSetting() {
		super(TYPE_AUTO_SYNC, "Auto Sync");
	}
}
