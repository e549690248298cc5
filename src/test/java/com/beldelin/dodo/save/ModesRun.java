package com.beldelin.dodo.save;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppState;
import com.beldelin.dodo.BatteryApp;
import com.beldelin.dodo.analytics.VolumeUtils;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.core.NoAction;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.util.AppContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Test support for issue 5 (charge and mode tabs, the mode editor and the saving engine): a fresh
 * process for each test, the running BatteryService, the device's broadcasts and the alarms.
 */
public final class ModesRun {

	private static ServiceController<BatteryService> service;
	private static int startId;

	private ModesRun() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric keeps static fields between the tests of a sandbox; the app's process-wide
	 * singletons are dropped so this test's BatteryApp wires fresh ones to its own context.
	 */
	public static void freshProcess() throws Exception {
		String self = "com/beldelin/dodo/BatteryApp.class";
		String path = ClassLoader.getSystemResource(self).toURI().getPath();
		List<String> names = new ArrayList<String>();
		collect(new File(path.substring(0, path.length() - self.length())), "", names);
		for (String name : names) {
			Class<?> cls = Class.forName(name, false, BatteryApp.class.getClassLoader());
			if (cls == AppContext.class || cls == NoAction.class)
				continue;
			for (Field f : cls.getDeclaredFields()) {
				int mod = f.getModifiers();
				String type = f.getType().getName();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (type.startsWith("com.beldelin.")
						|| f.getType() == WeakReference.class || f.getType() == ContentResolver.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		AppState.selectedMode = -1;
		AppState.items = null;
		AppState.retryCount = 0;
		AppPreferences.cachedValue = -1;
		AppPreferences.enabled = false;
		BrihtnessReceiver.registered = false;
		BrihtnessReceiver.sampling = false;
		Field audio = VolumeUtils.class.getDeclaredField("audioManager");
		audio.setAccessible(true);
		audio.set(null, app().getSystemService(Context.AUDIO_SERVICE));
		service = null;
	}

	private static void collect(File dir, String pkg, List<String> names) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				collect(f, pkg + f.getName() + ".", names);
			else if (pkg.startsWith("com.beldelin.") && f.getName().endsWith(".class"))
				names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
		}
	}

	/** Runs BatteryService from the start intent the app sent (or sends it as ensureStarted does). */
	public static BatteryService startService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null) {
			BatteryService.ensureStarted(app());
			intent = shadowOf(app()).getNextStartedService();
		}
		service = Robolectric.buildService(BatteryService.class, intent).create().startCommand(0, ++startId);
		settle(300);
		return service.get();
	}

	/** Idles the main looper for ms of device time. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the main looper and background tasks run for about ms. */
	public static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			idle(100);
			Thread.sleep(20);
		}
	}

	public static void battery(int level, int plugged) throws InterruptedException {
		Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED);
		b.putExtra(BatteryManager.EXTRA_LEVEL, level);
		b.putExtra(BatteryManager.EXTRA_SCALE, 100);
		b.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		b.putExtra(BatteryManager.EXTRA_STATUS, plugged != 0 ? BatteryManager.BATTERY_STATUS_CHARGING
				: BatteryManager.BATTERY_STATUS_DISCHARGING);
		app().sendStickyBroadcast(b);
		settle(200);
	}

	/** A system broadcast such as the screen going off or on. */
	public static void send(String action) {
		app().sendBroadcast(new Intent(action));
		idle(100);
	}

	public static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	/** The armed alarm whose intent has this "action" extra or intent action, or null. */
	public static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			if (action.equals(it.getStringExtra("action")) || action.equals(it.getAction()))
				return a;
		}
		return null;
	}

	/** The system delivering an alarm: its PendingIntent is sent, a service start reaches the running service. */
	public static void fire(String action) throws Exception {
		ShadowAlarmManager.ScheduledAlarm a = alarm(action);
		shadowOf(app()).clearStartedServices();
		a.operation.send();
		idle(100);
		Intent started;
		while ((started = shadowOf(app()).getNextStartedService()) != null)
			service.get().onStartCommand(started, 0, ++startId);
		idle(100);
	}

	public static int modeId(int type) {
		return ModeManager.getInstance().getByType(type).getId();
	}

	/** Chooses a mode the way the mode list applies one: store the selection, load and apply it. */
	public static void select(int type) {
		AppPreferences.setSelectedMode(modeId(type));
		DataSaver.getInstance().loadSelectedMode(true);
		idle(100);
	}
}
