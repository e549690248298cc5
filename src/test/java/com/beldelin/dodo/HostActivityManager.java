package com.beldelin.dodo;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's process table, as a device keeps it: getRunningAppProcesses hands out a copy (the
 * shadow's own returns its table, which the caller then empties), killBackgroundProcesses ends the
 * package's processes and is remembered, and getProcessMemoryInfo reports each process's PSS.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

	private static final List<String> killed = new ArrayList<>();
	private static final Map<Integer, Integer> pssKb = new HashMap<>();

	/** Sets the total PSS, in kB, that a process reports. */
	public static void setPss(int pid, int kb) {
		pssKb.put(pid, kb);
	}

	/** The packages killed through killBackgroundProcesses, in order. */
	public static List<String> getKilled() {
		return killed;
	}

	@Implementation
	@Override
	protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
		List<ActivityManager.RunningAppProcessInfo> table = super.getRunningAppProcesses();
		return table == null ? null : new ArrayList<>(table);
	}

	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		killed.add(packageName);
		List<ActivityManager.RunningAppProcessInfo> table = super.getRunningAppProcesses();
		if (table != null)
			table.removeIf(p -> p.pkgList != null && java.util.Arrays.asList(p.pkgList).contains(packageName));
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer kb = pssKb.get(pids[i]);
			infos[i].otherPss = kb == null ? 0 : kb;
		}
		return infos;
	}

	/** A new process's table (Robolectric calls no @Resetter of a shadow outside its own). */
	static void clear() {
		killed.clear();
		pssKb.clear();
	}
}
