/*
 * Coordinates periodic and manual killing, with its state kept in preferences: last kill time,
 * kill count, interval and strategy. killTasks runs when it is forced or when more than the
 * interval has passed since the last kill. It loads running apps via ProcessListFactory and
 * removes whitelisted packages. It kills the rest through ProcessKiller, then records the time and
 * count and refreshes the notification.
 */
package com.beldelin.dodo.task;

import android.content.Context;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.dodo.core.NotificationHelper;
import com.beldelin.dodo.stats.AppItem;
import com.beldelin.dodo.stats.Sample;
import com.beldelin.dodo.process.ProcessListFactory;
import com.beldelin.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for both manual and auto kill
 */
public class TaskKillManager {

	private static TaskKillManager instance;
	private final Context context;

	private TaskKillManager(Context context) {
		this.context = context;
	}

	/**
	 * Created lazily on first call, using the context from AppContext.get().
	 */
	public static TaskKillManager getInstance() {
		if (instance == null) {
			instance = new TaskKillManager(AppContext.get());
		}
		return instance;
	}

	/**
	 * Returns source itself when the whitelist is null or empty; otherwise it returns a new
	 * filtered list and empties source, so callers must not reuse the list they passed in.
	 */
	private final List<AppItem> excludeWhitelisted(List<AppItem> source, List<String> whitelist) {
		if(whitelist == null || whitelist.size() == 0) {
			return source;
		}
		List<AppItem> result = new ArrayList<AppItem>();
		AppItem item = null;
		int size = source.size();
		for(int i=0; i<size; i++) {
			item = source.get(i);
			if(!whitelist.contains(item.getPackageName())) {
				result.add(item);
			}
		}
		source.clear();
		source = result;
		return source;
	}
	public int getKillCount(boolean now) {
		// When now is false and a kill is due, 0 is returned in place of the stored count.
		if(now || !shouldKill()) {
			return PreferenceStore.getIntPref("task_kill_count", 0);
		}
		return 0;
	}

	public Sample killBackground(List<String> whiteList) {
		return killTasks(false, whiteList);
	}
	public Sample killTasks(boolean force, List<String> whiteList) {

		Sample total = new Sample();

		if (force || shouldKill()) {

			// Reset first, so if the kill throws, the stored count is 0 rather than the previous
			// value.
			setKillCount(0);

			final List<AppItem> availableTasks = loadRunningTasks();
			final List<AppItem> selectedTasks = excludeWhitelisted(availableTasks, whiteList);
			
			total = ProcessKiller.killTasksWithMode(context, isRootModeEnabled(),
					selectedTasks);
			setLastKillTime(System.currentTimeMillis());
			// Counts apps, not processes; the returned Sample holds the process count.
			setKillCount(selectedTasks.size());

			NotificationHelper.getInstance().refresh();
			selectedTasks.clear();
		}
		return total;
	}

	public void setKillCount(int killCount) {
		PreferenceStore.putIntPref("task_kill_count", killCount);
	}

	public void setLastKillTime(long time) {
		PreferenceStore.putLongPref("last_kill_time", time);
	}

	public void killPackage(String packageName) {
		final List<String> packageNames = new ArrayList<String>();
		packageNames.add(packageName);
		ProcessKiller.killAllProcesses(context, isRootModeEnabled(), packageNames);
		setKillCount(getKillCount(true) + 1);
	}
	
	public boolean isRootModeEnabled() {
		// Requires both a rooted phone and a stored root state equal to 2.
		return AppPreferences.isPhoneRoot() && AppPreferences.getRootState() == 2;
	}
	public long getKillInterval() {
		return PreferenceStore.getLongPref("task_kill_interval", 5 * 60 * 1000L);
	}
	
	public int getKillStrategy() {
		return PreferenceStore.getIntPref("task_kill_strategy", 0);
	}
	public long getLastKillTime() {
		return PreferenceStore.getLongPref("last_kill_time", 0L);
	}

	public boolean shouldKill() {
		// With the default interval of 300000 ms and a last kill at time 0, this is true only from
		// 300001 ms on.
		return (System.currentTimeMillis() - getLastKillTime()) > getKillInterval();
	}

	public List<AppItem> getPendingTasks() {
		List<AppItem> applications = new ArrayList<AppItem>();
		if (shouldKill()) {
			setKillCount(0);
			applications = loadRunningTasks();
		}
		return applications;
	}

	public List<AppItem> loadRunningTasks() {
		return ProcessListFactory.create(context, getKillStrategy()).getProcesses(true);
	}
}
