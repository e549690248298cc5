/*
 * Builds a list of app entries from the running processes that ActivityManager reports, with one
 * entry per package and each entry holding the processes that list that package. collectProcesses
 * does all the work. getProcesses and getFilteredProcesses both reach it with system apps
 * excluded. Subclasses keep the context held here and add their own whitelist and cached instance.
 */
package com.beldelin.dodo.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;

import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.stats.AppItem;
import com.beldelin.dodo.stats.ProcessEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class AppProcessList {
	
	private final Context context;
	public final String inputMethodPackage;
	
	
	public AppProcessList(Context context) {
		this.context = context;
		this.inputMethodPackage = "com.android.inputmethod";
	}
	
	public Context getContext() {
		return context;
	}
	
	public final List getProcesses(boolean excludeSelf) {
		return getFilteredProcesses(excludeSelf);
	}

	/**
	 * Walks every running process and every package in its pkgList. It skips system packages when
	 * excludeSystem is set and this app's own package when excludeSelf is set. Entries are merged
	 * through indexOf, so a matching entry depends on AppItem equality. A new entry is loaded from
	 * PackageManager once, and each process that lists the package is then appended to it.
	 * Example: processes A (packages p, q) and B (package p) give two entries: p with two
	 * processes and q with one.
	 */
	public final List collectProcesses(boolean excludeSelf, boolean excludeSystem) {
		Context context = getContext();
		List processList = new ArrayList();
		List<RunningAppProcessInfo> runningApps = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		int size = runningApps.size();
		String pkg = context.getPackageName();
		PackageManager pkgManager = context.getPackageManager();
		for (int i = 0; i < size; i++) {
			RunningAppProcessInfo info = runningApps
					.get(i);
			String[] pkgs = info.pkgList;
			// A process with no package list adds nothing.
			if(pkgs == null) {
				continue;
			}
			for (int j = 0; j < pkgs.length; j++) {
				String name = pkgs[j];
				boolean needSkip = (excludeSystem && AppManager
						.getInstance().isSystemAppByPackage(name))
						|| (excludeSelf && pkg.equals(name));
				if (needSkip) {
					continue;
				}
				AppItem app = new AppItem(name);
				// When an entry already exists, the found one replaces this new item, so the entry
				// keeps the uid of the first process seen for that package.
				app.uid = info.uid;
				int index = processList.indexOf(app);
				if (index != -1) {
					app = (AppItem) processList.get(index);
				} else {
					app.load(pkgManager);
					processList.add(app);
				}
				app.addProcess(ProcessEntry.fromRunningInfo(context, info));
			}
		}
		runningApps.clear();
		return processList;
	}

	/**
	 * 收集运行中的进程，并跳过系统应用
	 */
	public final List getFilteredProcesses(boolean excludeSelf) {
		return collectProcesses(excludeSelf, true);
	}

}
