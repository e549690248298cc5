package com.beldelin.dodo.core;

import static com.beldelin.dodo.AppStart.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.stats.OperRecord;
import com.beldelin.dodo.ui.SplashActivity;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test support for the battery jobs. The app's classes run instrumented
 * (@Config(instrumentedPackages)), so their System.currentTimeMillis is Robolectric's clock, which
 * {@link #advance} moves on in one step.
 */
final class BatteryRun {

	private BatteryRun() {
	}

	/** A new app process, with the clock set to today. */
	static void freshProcessToday() throws Exception {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		AppStart.freshProcess();
	}

	/** Launches SplashActivity as the launcher does; the device runs the BatteryService it starts. */
	static void startService() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppStart.runServices();
	}

	/** Starts BatteryService with an action, as the app's alarms do. */
	static void startAction(String action, String value) throws Exception {
		AppStart.startService(new Intent(app(), BatteryService.class).putExtra("action", action).putExtra("value", value));
	}

	static void send(Intent intent) {
		app().sendBroadcast(intent);
		AppStart.idle(0);
	}

	/** Moves the clock on by ms in one step, then runs what fell due. */
	static void advance(long ms) {
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + ms);
		AppStart.idle(0);
	}

	/** "type:oper_data" of each test_oper_record row, in id order. */
	static List<String> operRecords() {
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
		ActivityManager.RunningAppProcessInfo[] procs = new ActivityManager.RunningAppProcessInfo[packages.length];
		for (int i = 0; i < packages.length; i++)
			procs[i] = AppStart.process(packages[i], 5000000 + i, 0);
		AppStart.running(procs);
	}

	static String lastKilled() {
		return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
	}
}
