package com.beldelin.dodo.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.beldelin.dodo.BatteryApp;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.stats.OperRecord;
import com.beldelin.dodo.ui.SplashActivity;
import com.beldelin.util.AppContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Test support for the battery jobs. The app's classes run instrumented
 * (@Config(instrumentedPackages)), so their System.currentTimeMillis is Robolectric's clock, which
 * {@link #advance} moves. Robolectric keeps static fields across the tests of a sandbox, so the
 * app's process-wide singletons are dropped before each test ({@link #resetStatics}).
 */
final class BatteryRun {

	private static ServiceController<BatteryService> service;
	private static int startId;

	private BatteryRun() {
	}

	/**
	 * Drops every static singleton of the app (fields typed with an app class, weak references,
	 * content resolvers) and BatteryRecord's in-memory level cache, and sets the clock to today,
	 * so the test's BatteryApp wires fresh ones to its own context.
	 */
	static void resetStatics() throws Exception {
		String self = "com/beldelin/dodo/BatteryApp.class";
		String path = ClassLoader.getSystemResource(self).toURI().getPath();
		List<String> names = new ArrayList<String>();
		collect(new File(path.substring(0, path.length() - self.length())), "", names);
		for (String name : names) {
			Class<?> cls = Class.forName(name, false, BatteryApp.class.getClassLoader());
			// AppContext is set by BatteryApp before each test; NoAction.EMPTY is a constant.
			if (cls == AppContext.class || cls == NoAction.class)
				continue;
			for (Field f : cls.getDeclaredFields()) {
				int mod = f.getModifiers();
				String type = f.getType().getName();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (type.startsWith("com.beldelin.")
						|| f.getType() == WeakReference.class || type.equals("android.content.ContentResolver"))) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		set("levelTimes", new SparseArray<Long>());
		set("levelReached", new SparseBooleanArray());
		set("cachedCapacity", 0);
		set("lastLevel", 0);
		for (String f : new String[] { "cachedJuice", "lastTotal", "batteryRemaining", "hardwareRemaining" })
			set(f, 0f);
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// BatteryApp.onCreate builds DeviceMonitor and the observers on the main thread before
		// anything else runs; it is run again so the fresh ones are built the same way.
		((BatteryApp) app()).onCreate();
	}

	private static void set(String name, Object value) throws Exception {
		Field f = BatteryRecord.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void collect(File dir, String pkg, List<String> names) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				collect(f, pkg + f.getName() + ".", names);
			else if (pkg.startsWith("com.beldelin.") && f.getName().endsWith(".class"))
				names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Launches SplashActivity as the launcher does and runs BatteryService from the start intent
	 * it sent.
	 */
	static BatteryService startService() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return startService(shadowOf(app()).getNextStartedService());
	}

	/** Runs BatteryService from a start intent the app sent (it must name BatteryService). */
	static BatteryService startService(Intent started) {
		assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
		startId = 1;
		service = Robolectric.buildService(BatteryService.class, started).create().startCommand(0, startId);
		return service.get();
	}

	static void destroyService() {
		service.destroy();
	}

	/**
	 * Hands the start intents the app sent since (alarms fired, startService calls) to the running
	 * BatteryService, as the system does; returns the last one.
	 */
	static Intent deliverStarts() {
		Intent started, last = null;
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			if (BatteryService.class.getName().equals(started.getComponent().getClassName())) {
				service.withIntent(started).startCommand(0, ++startId);
				last = started;
			}
		}
		return last;
	}

	/** Starts BatteryService with an action, as the app's alarms do. */
	static void startAction(String action, String value) {
		Intent i = new Intent(app(), BatteryService.class);
		i.putExtra("action", action);
		i.putExtra("value", value);
		app().startService(i);
		deliverStarts();
	}

	/** The alarm the app set whose intent carries the given action, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("action")))
				return a;
		return null;
	}

	/** Fires an alarm the way AlarmManager does: sends its PendingIntent to the service. */
	static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		idle();
		deliverStarts();
	}

	static Intent battery(int level, int plugged) {
		Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED);
		b.putExtra(BatteryManager.EXTRA_LEVEL, level);
		b.putExtra(BatteryManager.EXTRA_SCALE, 100);
		b.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		b.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
				: BatteryManager.BATTERY_STATUS_CHARGING);
		return b;
	}

	/** Sends the sticky battery broadcast the system sends, and runs the main looper. */
	static void sendBattery(int level, int plugged) {
		app().sendStickyBroadcast(battery(level, plugged));
		idle();
	}

	static void send(Intent intent) {
		app().sendBroadcast(intent);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on by ms in one step, then runs what fell due. */
	static void advance(long ms) {
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + ms);
		idle();
	}

	/** Waits for background threads (AsyncTask, plain threads) and runs what they post. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * Waits up to 10 s for a background result (AsyncTasks run one after another, so a task may
	 * wait behind the app's start task), running the main looper meanwhile.
	 */
	static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** "type:oper_data" of each test_oper_record row, in id order. */
	static List<String> operRecords() throws InterruptedException {
		settle();
		List<String> rows = new ArrayList<String>();
		Cursor c = app().getContentResolver().query(OperRecord.contentUri, OperRecord.projection, null, null, "id ASC");
		while (c.moveToNext())
			rows.add(c.getInt(3) + ":" + c.getString(2));
		c.close();
		return rows;
	}

	/** The battery notification (id 70000) as it is drawn, or null when none is shown. */
	static View notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(70000);
		return n == null ? null : n.contentView.apply(app(), null);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Makes each package run as one process that ActivityManager reports; the pids are above any
	 * pid the host can have, as a root-mode kill would send "kill -9 pid" to the host's su.
	 */
	static void running(String... packages) {
		List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String pkg : packages) {
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg,
					5000000 + procs.size(), new String[] { pkg });
			procs.add(p);
		}
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(procs);
	}

	static String lastKilled() {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		return shadowOf(am).getBackgroundPackage();
	}
}
