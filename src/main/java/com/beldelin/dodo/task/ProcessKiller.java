/*
 * Ends the processes of chosen apps and reports a Sample holding a count and a memory figure.
 * killTasksWithMode chooses between ActivityManager.killBackgroundProcesses per package and kill
 * -9 commands run through su via ShellUtils. killAllProcesses takes package names instead of
 * AppItems. With root, it matches running processes against those names. If no process matched, it
 * calls killBackgroundProcesses and measures freed memory as the change in available memory.
 */
package com.beldelin.dodo.task;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.beldelin.dodo.analytics.SystemUtils;
import com.beldelin.dodo.stats.AppItem;
import com.beldelin.dodo.stats.ProcessEntry;
import com.beldelin.dodo.stats.Sample;

import java.util.ArrayList;
import java.util.List;

public class ProcessKiller {

	/**
	 * Memory and process counts come from each AppItem and are not measured, and the memory total
	 * is stored through setMemory.
	 */
	public static Sample killTasks(Context context, List<AppItem> selectedTasks) {
		final Sample sample = new Sample();
		final ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		long totalReleasedMemory = 0;
		int totalKillCount = 0;
		AppItem task;
		for (int i = 0; i < selectedTasks.size(); i++) {
			task = selectedTasks.get(i);
			am.killBackgroundProcesses(task.getPackageName());
			totalReleasedMemory += task.getTotalMemory();
			totalKillCount += task.getProcessCount();
		}
		sample.setMemory(totalReleasedMemory);
		sample.setCount(totalKillCount);
		return sample;
	}

	/**
	 * The root path is taken only when the API-level check passes and rootEnabled is true;
	 * otherwise killTasks is used.
	 */
	public static Sample killTasksWithMode(Context context, boolean rootEnabled, List<AppItem> selectedTasks) {
		
		if(SystemUtils.isApiLevelAtLeast8()) {
			if(rootEnabled) {
				return killRootedProcesses(context, selectedTasks);
			}
		}
		return killTasks(context, selectedTasks);
	}

	public static Sample killRootedProcesses(Context context,
			List<AppItem> selectedTasks) {

		final List<String> commands = new ArrayList<String>();
		final Sample sample = new Sample();

		int totalKillCount = 0;

		long totalReleasedMemory = 0;

		AppItem task;
		for (int i = 0; i < selectedTasks.size(); i++) {
			task = selectedTasks.get(i);
			List<ProcessEntry> processes = task.getProcesses();
			for (int j = 0; j < processes.size(); j++) {
				// One command per process id, so an app with three processes adds three kill
				// lines; all commands go to a single su session below.
				commands.add("kill -9 " + processes.get(j).getPid());
			}
			totalReleasedMemory += task.getTotalMemory();
			totalKillCount += task.getProcessCount();
		}
		// The totals set below come from the AppItems, not from the shell output, which is
		// discarded.
		ShellUtils.runCommand("su", commands.toArray(new String[0]));
		sample.setCount(totalKillCount);
		sample.setMemory(totalReleasedMemory);
		return sample;
	}

	/*
	 * if root, use kill -9 cmd otherwise, killBackgroudProcess()
	 */
	public static Sample killAllProcesses(Context context, boolean rooted,
			 List<String> packageNames) {
		int totalKillCount = 0;
		long totalReleasedMemory = 0;

		final Sample sample = new Sample();
		final List<ProcessEntry> procs = new ArrayList<ProcessEntry>();
		final ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (rooted) {
			final List<RunningAppProcessInfo> processes = am
					.getRunningAppProcesses();
			for (RunningAppProcessInfo proc : processes) {

				if (proc.pkgList != null) {
					boolean listed = false;
					for (String pkg : proc.pkgList) {
						// A process is chosen when any package it hosts is in the list; one match
						// is enough, hence the break.
						if (packageNames.contains(pkg)) {
							listed = true;
							break;
						}
					}
					if (listed) {
						procs.add(ProcessEntry.fromRunningInfo(context, proc));
					}
				}
			}
			processes.clear();
		}

		// Reached without root, or with root when no running process hosted a listed package.
		if (procs.size() == 0) {
			long avail = SystemUtils.getAvailableMemory(context);
			for (String packageName : packageNames) {
				am.killBackgroundProcesses(packageName);
				// Counts one per package name, not per process.
				totalKillCount++;
			}
			// Freed memory is the absolute change in available memory; for example, 500 before and
			// 520 after gives 20.
			totalReleasedMemory =   Math.abs(SystemUtils.getAvailableMemory(context)-avail);
		} else {

			final List<String> commands = new ArrayList<String>();
			for (ProcessEntry proc : procs) {
				commands.add("kill -9 " + proc.getPid());
				totalReleasedMemory += proc.getMemory();
				totalKillCount++;
			}
			ShellUtils.runCommand("su", commands.toArray(new String[0]));
		}

		sample.setCount(totalKillCount);
		sample.setMemory(totalReleasedMemory);
		return sample;

	}

}
