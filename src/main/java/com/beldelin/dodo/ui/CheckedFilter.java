/*
 * Tells whether an app is selected for the whitelist by reading its checked flag.
 */
package com.beldelin.dodo.ui;

import com.beldelin.dodo.stats.AppInfo;

class CheckedFilter {

	final WhiteListActivity activity;

	CheckedFilter(WhiteListActivity activity) {
		this.activity = activity;
	}

	public boolean isChecked(AppInfo app) {
		return app.checked;
	}
}
