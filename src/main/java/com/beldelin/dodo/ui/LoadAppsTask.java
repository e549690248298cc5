/*
 * Loads installed apps in the background for WhiteListActivity, marks each one checked when its
 * package is in the saved whitelist, and sorts checked apps first. The task shows the activity's
 * loading view before the load and hides it afterwards. It then hands the list to a new adapter
 * and clears the activity's task reference, so a later destroy won't try to cancel it.
 */
package com.beldelin.dodo.ui;

import android.os.AsyncTask;
import android.view.View;

import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.stats.AppInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

class LoadAppsTask extends AsyncTask<Void, Void, List> {
	final WhiteListActivity activity;

	LoadAppsTask(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(Void... params) {
		return loadApps(params);
	}

	@Override
	protected void onCancelled() {
		activity.loadTask = null;
	}

	@Override
	protected void onPostExecute(List result) {
		onAppsLoaded(result);
	}

	@Override
	protected void onPreExecute() {
		activity.loadingView.setVisibility(View.VISIBLE);
		activity.infoButton.setVisibility(View.INVISIBLE);
	}

	protected List loadApps(Void... params) {
		AppManager manager = AppManager.getInstance();
		Set whiteList = manager.getWhiteList();
		List apps = manager.getInstalledAppInfos();
		for (AppInfo app : (List<AppInfo>) apps) {
			// Every app's flag is set from the saved whitelist, so the list starts out matching
			// it.
			if (whiteList.contains(app.packageName)) {
				app.checked = true;
			} else {
				app.checked = false;
			}
		}
		Collections.sort(apps, new CheckedFirstComparator(activity));
		return apps;
	}

	protected void onAppsLoaded(List result) {
		activity.loadingView.setVisibility(View.GONE);
		activity.infoButton.setVisibility(View.VISIBLE);
		activity.loadTask = null;
		activity.apps = result;
		activity.listView.setAdapter(new WhiteListAdapter(activity, result));
	}
}
