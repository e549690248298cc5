package com.beldelin.dodo.ui.settings;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's per-process memory figures, which Robolectric's ActivityManager lacks: a test sets a
 * process's PSS (kB) by pid, and getProcessMemoryInfo reports it as a device does.
 */
@Implements(ActivityManager.class)
public class HostProcessMemory extends ShadowActivityManager {

	private static final Map<Integer, Integer> pssByPid = new HashMap<>();

	public static void setPss(int pid, int kb) {
		pssByPid.put(pid, kb);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer kb = pssByPid.get(pids[i]);
			infos[i].otherPss = kb == null ? 0 : kb;
		}
		return infos;
	}

	public static void clear() {
		pssByPid.clear();
	}
}
