package com.beldelin.dodo.core;

import static com.beldelin.dodo.AppStart.app;
import static com.beldelin.dodo.core.BatteryRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.dodo.stats.AppItem;
import com.beldelin.dodo.stats.Sample;
import com.beldelin.dodo.task.TaskKillManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9: the running-app list and the kills of TaskKillManager (task/, process/). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.beldelin.dodo")
public class BackgroundKillTest {

	private TaskKillManager manager;

	@Before
	public void setUp() throws Exception {
		freshProcessToday();
		manager = TaskKillManager.getInstance();
	}

	private static int killCount() {
		return PreferenceStore.getIntPref("task_kill_count", -1);
	}

	// One AppItem per running user package, whatever the list strategy; system apps and the app
	// itself left out; asking for the list while a kill is due resets the count.
	@Test
	public void pendingTasksHoldOneItemPerUserPackage() {
		AppStart.install("com.example.sys", null, 0, ApplicationInfo.FLAG_SYSTEM);
		for (int strategy = 0; strategy <= 2; strategy++) {
			PreferenceStore.putIntPref("task_kill_strategy", strategy);
			manager.setKillCount(3);
			running("com.example.game", "com.example.sys", app().getPackageName(), "com.example.game");
			List<AppItem> items = manager.getPendingTasks();
			assertEquals(1, items.size());
			assertEquals("com.example.game", items.get(0).getPackageName());
			assertEquals(2, items.get(0).getProcessCount());
			assertEquals(0, killCount());
		}
	}

	// killBackground spares the whitelist, runs at most once per interval (forced kills always),
	// and stores the count of killed apps and the time.
	@Test
	public void killsSpareTheWhitelistAndWaitForTheInterval() {
		running("com.example.game", "com.whatsapp");
		Sample sample = manager.killBackground(Arrays.asList("com.whatsapp"));
		assertEquals("com.example.game", lastKilled());
		assertEquals(1, sample.getCount());
		assertEquals(1, killCount());
		assertEquals(SystemClock.uptimeMillis(), manager.getLastKillTime());
		assertEquals(1, manager.getKillCount(false));

		running("com.example.mail");
		assertEquals(0, manager.killBackground(null).getCount());
		assertEquals("com.example.game", lastKilled());
		manager.killTasks(true, null);
		assertEquals("com.example.mail", lastKilled());

		advance(5 * 60000L + 1);
		assertEquals(0, manager.getKillCount(false));
		running("com.example.mail");
		assertEquals(1, manager.getPendingTasks().size());
	}

	// killPackage kills one package and adds one to the count; a rooted phone still kills through
	// ActivityManager until root_state enables root mode.
	@Test
	public void killPackageCountsAndRootModeNeedsItsState() {
		manager.setKillCount(2);
		manager.killPackage("com.example.game");
		assertEquals("com.example.game", lastKilled());
		assertEquals(3, killCount());

		AppPreferences.setPhoneRoot(true);
		assertFalse(manager.isRootModeEnabled());
		running("com.example.mail");
		manager.killTasks(true, null);
		assertEquals("com.example.mail", lastKilled());
	}
}
