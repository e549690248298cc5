/*
 * Tests drive the app's battery monitoring end to end under Robolectric: each test gets a fresh
 * process with the app clock at the present time, starts BatteryService through the splash screen,
 * then sends battery, screen, power, boot and connectivity broadcasts or starts the service with
 * an action. Results are read back from the drawn ongoing notification, the battery preferences,
 * charge_record and test_oper_record rows, scheduled alarms, started activities and services, and
 * the sounds SoundPoolRecorder saw. advance moves the app clock in one step, while atLocalTime
 * sets the time of day by replacing the default time zone, which tearDown puts back.
 * SoundPoolRecorder.pools is static and shared, so it is emptied before each test and after each
 * read.
 */
package com.beldelin.dodo.core;

import static com.beldelin.dodo.AppStart.*;
import static com.beldelin.dodo.core.BatteryRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;

import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.dodo.database.RecordHelper;
import com.beldelin.dodo.save.DataSaver;
import com.beldelin.dodo.save.NightScheduler;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.StateListener;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.dodo.ui.MainActivity;
import com.beldelin.dodo.ui.SplashActivity;
import com.beldelin.dodo.ui.settings.LowBatteryNotifyActivity;
import com.easy.battery.doctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Battery monitoring run from the app's start: SplashActivity starts BatteryService, the system's
 * battery, screen and boot broadcasts and the app's alarms are sent to it, and what the app shows
 * (notification 70000, started activities, sounds) or stores (prefs, charge_record,
 * test_oper_record) is read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.beldelin.dodo", shadows = SoundPoolRecorder.class)
public class BatteryMonitoringTest {

	/**
	 * Second argument of battery(level, plugged); 0 there means unplugged.
	 */
	private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
	/**
	 * JUnit makes a new instance for each test, so this holds the zone in force before that test's
	 * atLocalTime.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// Sets the app clock to the host's present time and resets the process, so today() names
		// the same day the app files its rows under.
		freshProcessToday();
		// The list is static; without this, sounds loaded in an earlier test would come back from
		// played().
		SoundPoolRecorder.pools.clear();
	}

	@After
	public void tearDown() {
		// Without this, every later test in the JVM would run at the shifted local time.
		TimeZone.setDefault(zone);
	}

	private static SharedPreferences batteryPrefs() {
		return PreferenceStore.getBatteryPrefs(app());
	}

	/** Minutes the notification shows (hour and minute fields). */
	private static int shownMinutes() {
		View n = notification();
		// A drawn hour of "1" and minute of "7" give 67.
		return Integer.parseInt(text(n, R.id.hour)) * 60 + Integer.parseInt(text(n, R.id.minute));
	}

	/** Finishes loading each sound the app asked for, as the device does; returns those played. */
	private static List<Integer> played() {
		List<Integer> res = new ArrayList<Integer>();
		for (SoundPoolRecorder pool : SoundPoolRecorder.pools) {
			// Completing the load lets a play that waits for it run before wasResourcePlayed is
			// asked.
			pool.notifyResourceLoaded(pool.loadedRes, true);
			if (pool.wasResourcePlayed(pool.loadedRes))
				res.add(pool.loadedRes);
		}
		// Emptied so the next call reports only sounds loaded after this one.
		SoundPoolRecorder.pools.clear();
		return res;
	}

	/** Makes the local time of day hour:30 (java.util.Calendar reads the host clock). */
	private static void atLocalTime(int hour) {
		long day = 24 * 3600000L;
		// Only the host time modulo one day matters: at 14:10 UTC (51,000,000 ms into the day) and
		// hour 0, offset = floorMod(1,800,000 − 51,000,000, 86,400,000) = 37,200,000 ms, so local
		// time is 14:10 + 10:20 = 00:30. The :30 leaves half an hour either way before the hour
		// changes.
		long offset = Math.floorMod((hour * 60 + 30) * 60000L - java.time.Instant.now().toEpochMilli(), day);
		// Offsets over twelve hours become negative (20 h becomes −4 h), which keeps the zone
		// within ±12 h; the int cast is safe because a day in ms is under 2^31.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
	}

	private static String today() {
		// Formats the clock that advance moves, in the current default zone.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(SystemClock.uptimeMillis()));
	}

	private static Intent startedActivity() {
		// Pops the next started activity, so each call consumes one; null when none is left.
		return shadowOf(app()).getNextStartedActivity();
	}

	// Job 1: BatteryReceiver -> DeviceMonitor -> BatteryRecord, NotificationHelper, DataSaver.
	@Test
	public void batteryAndScreenBroadcastsReachTheMonitorAndItsListeners() throws Exception {
		startService();
		DeviceMonitor monitor = DeviceMonitor.getInstance();
		// 47 % unplugged: status 0 and the "Time left" prefix.
		battery(47, 0);
		assertEquals(47, monitor.getLevel());
		assertEquals(0, monitor.getBatteryStatus());
		// Each battery change is stored as last_battery.
		assertEquals(47, batteryPrefs().getInt("last_battery", 0));
		View n = notification();
		assertEquals("47", text(n, R.id.level));
		assertEquals("Time left", text(n, R.id.prefix));

		battery(48, AC);
		assertEquals(1, monitor.getBatteryStatus());
		// plugged_level keeps the level at which charging began.
		assertEquals(48, batteryPrefs().getInt("plugged_level", 0));
		n = notification();
		assertEquals("48", text(n, R.id.level));
		assertEquals("Full in", text(n, R.id.prefix));
		// AC from 48 %: 130 minutes * 52 % = 67 minutes
		assertEquals(67, shownMinutes());

		// Screen off must reach both the monitor (state 0) and DataSaver.
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(0, monitor.getScreenState());
		assertTrue(DataSaver.getInstance().isScreenOff());
		send(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(1, monitor.getScreenState());
		assertFalse(DataSaver.getInstance().isScreenOff());
		// The operation log is written off the main thread, so until polls for the rows.
		until(() -> operRecords().containsAll(Arrays.asList("1:[BatteryServie] onCreate", "1:[通知] 屏幕关闭")));
	}

	// Job 2: the drain time of a 10 % band is learned and changes the remaining time shown.
	@Test
	public void learnedDrainTimeOfABandChangesTheRemainingTimeShown() throws Exception {
		startService();
		// Remaining time at 56 % with every band still at its default, taken before any band is
		// learned.
		float before = BatteryRecord.getRemainingJuice(56, true);
		// A tenth of the full drain time: the default length of one 10 % band.
		float unlearnedBand = BatteryRecord.getJuice(app()) * 0.1f;
		battery(60, 0);
		// The 30 minutes fall between 60 and 55, so the drain from 60 to 50 takes 30 minutes.
		advance(30 * 60000L);
		battery(55, 0);
		// Reaching 50 closes the band timed from 60 and stores its minutes under record_juice_50.
		battery(50, 0);
		assertEquals(30f, batteryPrefs().getFloat("record_juice_50", 0), 0.001f);
		// First sample of that band.
		assertEquals(1, batteryPrefs().getInt("record_count_50", 0));

		// Charging back up to 56 and unplugging there gives a discharge estimate taken at 56 with
		// the learned band in place.
		battery(50, AC);
		advance(60 * 60000L);
		battery(56, AC);
		battery(56, 0);
		// At 56 % the band 50-59 is 60 % left: the learned 30 minutes replace the default.
		assertEquals(Math.ceil(before - (unlearnedBand - 30) * 0.6f), shownMinutes(), 1);
	}

	// Job 3: 60 s alarm steps from 100 % plugged; status 2 for ten minutes, then 3.
	@Test
	public void trickleTimerStepsEachMinuteAndEndsAfterTen() throws Exception {
		startService();
		DeviceMonitor monitor = DeviceMonitor.getInstance();
		battery(99, AC);
		// The step from 99 to 100 while on AC makes the status 2 and schedules the trickle alarm.
		battery(100, AC);
		assertEquals(2, monitor.getBatteryStatus());
		ShadowAlarmManager.ScheduledAlarm alarm = alarm("fulltime_record_action");
		assertEquals(60000, alarm.getIntervalMs());
		// First step one minute after now on the app clock, repeating every minute.
		assertEquals(SystemClock.uptimeMillis() + 60000, alarm.getTriggerAtMs());
		assertEquals(10, shownMinutes());
		for (int minute = 1; minute <= 10; minute++) {
			advance(60000);
			fire(alarm);
			// Each firing adds one minute of trickle time and the shown time counts down by one.
			assertEquals(minute, BatteryRecord.getInstance().getTrickleTime(), 0.001f);
			// At the tenth step the status turns 3 and the notification switches layout, so no
			// minutes are read there.
			if (minute < 10)
				assertEquals(10 - minute, shownMinutes());
		}
		assertEquals(3, monitor.getBatteryStatus());
		View n = notification();
		assertEquals(View.VISIBLE, n.findViewById(R.id.full_layout).getVisibility());
		assertEquals(View.GONE, n.findViewById(R.id.charge_layout).getVisibility());
		// The repeating alarm is cancelled once the tenth minute is reached.
		assertNull(alarm("fulltime_record_action"));
	}

	// Job 4: unplugging writes a charge_record row, read back by day and type.
	@Test
	public void unplugAfterAFullChargeWritesAFullChargeRecord() throws Exception {
		startService();
		battery(15, AC);
		// Starting at 15 %, at or under 20, makes a charge to 100 a full charge (type 1).
		advance(2 * 3600000L);
		battery(100, AC);
		// The unplug is what writes the row.
		battery(100, 0);
		assertEquals(1, RecordHelper.countByDateAndType(app(), today(), "1"));
		assertEquals(0, RecordHelper.countByDateAndType(app(), today(), "2"));
	}

	// Rule: over 9 h ending at 100 is 0 (overcharge), from <= 20 % to 100 is 1 (full), else 2;
	// sessions under AppState.minChargeSeconds (120 s) are only logged.
	@Test
	public void chargeRecordTypesAndShortSessionsSkipped() throws Exception {
		// The sessions take about 11 h: begun at 00:30 local time, they all end on one day.
		atLocalTime(0);
		startService();
		int[][] sessions = { // plugged level, minutes, level at unplug
				{ 60, 1, 60 }, { 60, 9 * 60 + 1, 100 }, { 20, 60, 100 }, { 21, 60, 100 }, { 50, 3, 60 } };
		for (int[] s : sessions) {
			battery(s[0], AC);
			advance(s[1] * 60000L);
			battery(s[2], AC);
			battery(s[2], 0);
		}
		assertEquals(1, RecordHelper.countByDateAndType(app(), today(), "0"));
		assertEquals(1, RecordHelper.countByDateAndType(app(), today(), "1"));
		assertEquals(2, RecordHelper.countByDateAndType(app(), today(), "2"));
		// The log line of the one-minute session.
		until(() -> operRecords().contains("7:[charge] 充电时长=60秒不足120秒,不记录充电次数"));
	}

	// Rule: getBatteryStatus 0 unplugged (even at 100), 1 charging, 2 full with trickle under 10.
	@Test
	public void batteryStatusFollowsPlugAndLevel() throws Exception {
		startService();
		DeviceMonitor monitor = DeviceMonitor.getInstance();
		// A full battery with no plug is still status 0.
		battery(100, 0);
		assertEquals(0, monitor.getBatteryStatus());
		battery(99, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals(1, monitor.getBatteryStatus());
		// Any plug type counts: wireless at 100 gives status 2.
		battery(100, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertEquals(2, monitor.getBatteryStatus());
	}

	// Job 5: notification 70000, its icon and tap, the show-icon setting, hidden when destroyed.
	@Test
	public void ongoingNotificationFollowsSettingAndServiceLife() throws Exception {
		startService();
		battery(57, 0);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(70000);
		// The small icon's resource name carries the level.
		assertEquals("notify_icon_57", app().getResources().getResourceEntryName(n.icon));
		// Exactly these two flags, so the notification can't be swiped away.
		assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, n.flags);
		// Tapping opens SplashActivity.
		assertEquals(SplashActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		AppSettings.setShowNotificationIcon(false);
		// Runs the work the setting change posted.
		idle(0);
		assertNull(notification());
		// While hidden, a battery change does not post it again.
		battery(56, 0);
		assertNull(notification());
		AppSettings.setShowNotificationIcon(true);
		idle(0);
		// Shown again with the current level, 56, not the 57 it last had.
		assertEquals("56", text(notification(), R.id.level));

		// Destroying the service removes the notification.
		destroyService(BatteryService.class);
		assertNull(notification());
		// a stopped service is not asked for again
		assertNull(shadowOf(app()).getNextStartedService());
	}

	// Job 6: charge-start sound on plug-in, full-charge sound on reaching 100 % in the day.
	@Test
	public void chargeSoundsFollowTheirSettings() throws Exception {
		// 12:30 lies inside the window where the full-charge sound plays.
		atLocalTime(12);
		startService();
		battery(50, 0);
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		// played() gives resource ids: one charge sound for one plug-in.
		assertEquals(Arrays.asList(R.raw.charge), played());
		AppSettings.setBeginChargingSound(false);
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(Collections.emptyList(), played());

		battery(99, AC);
		battery(100, AC);
		assertEquals(Arrays.asList(R.raw.charge_over), played());
		// Staying at 100 does not replay; only a step up onto 100 does.
		battery(100, AC);
		assertEquals(Collections.emptyList(), played());
		AppSettings.setFinishChargingSound(false);
		// Stepping back to 99 first makes the next 100 a fresh arrival, so the setting alone
		// explains the silence.
		battery(99, AC);
		battery(100, AC);
		assertEquals(Collections.emptyList(), played());
	}

	// Rule: the full-charge sound plays from 08:00 to 21:59 only.
	@Test
	public void fullChargeSoundIsQuietAtNight() throws Exception {
		startService();
		// Each row is {hour, sounds expected}: 07:30 and 22:30 stay silent, 08:30 and 21:30 play.
		int[][] hours = { { 7, 0 }, { 8, 1 }, { 21, 1 }, { 22, 0 } };
		for (int[] h : hours) {
			atLocalTime(h[0]);
			// Each round steps 99 → 100 again, so every hour sees a fresh arrival at 100.
			battery(99, AC);
			battery(100, AC);
			assertEquals("hour " + h[0], h[1], played().size());
		}
	}

	// Job 6: the low-battery popup and its three ways out.
	@Test
	public void lowBatteryPopupOpensAndEachButtonCloses() throws Exception {
		startService();
		// 21 is above the threshold used here; 20 lands on it.
		battery(21, 0);
		assertNull(startedActivity());
		battery(20, 0);
		Intent low = startedActivity();
		assertEquals(LowBatteryNotifyActivity.class.getName(), low.getComponent().getClassName());

		// Opens the popup from the intent the service started.
		Activity popup = AppStart.launch(low);
		until(() -> operRecords().contains("5:[LowBatteryNotify] 弹出低电量提醒对话框"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Battery is down to 20%. Turn on power saving to make it last longer.",
				text(dialog.getWindow().getDecorView(), R.id.message));
		// The right button opens MainActivity and closes the popup.
		dialog.findViewById(R.id.right_btn).performClick();
		assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());

		popup = AppStart.launch(low);
		// The left button closes the popup and starts nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		assertTrue(popup.isFinishing());
		assertNull(startedActivity());

		popup = AppStart.launch(low);
		// Cancelling the dialog finishes the popup only after posted work runs.
		ShadowDialog.getLatestDialog().cancel();
		idle(0);
		assertTrue(popup.isFinishing());
	}

	// Rule: only a step onto the threshold from above, unplugged, with the app not in front.
	@Test
	public void lowBatteryPopupOnlyOnTheThresholdFromAbove() throws Exception {
		AppSettings.setLowBatterySpinner(15);
		startService();
		// 17 → 14 skips over 15, 14 → 15 comes from below, 16 → 15 on AC is plugged and 15 → 16
		// goes up, so none of these starts the popup.
		int[][] steps = { { 17, 0 }, { 14, 0 }, { 15, 0 }, { 16, AC }, { 15, AC }, { 16, 0 } };
		for (int[] s : steps)
			battery(s[0], s[1]);
		assertNull(startedActivity());
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app(), MainActivity.class);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// MainActivity on top of the task list puts the app in front, which suppresses the popup.
		shadowOf(am).setTasks(Arrays.asList(front));
		battery(15, 0);
		assertNull(startedActivity());
		// An empty task list makes the app background again, so the 16 → 15 step then starts it.
		shadowOf(am).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		battery(16, 0);
		battery(15, 0);
		assertNotNull(startedActivity());
	}

	// Job 6: screen off with "auto kill apps" -> kill_app -> killTasks with the whitelist, at
	// most once per kill interval.
	@Test
	public void screenOffKillsBackgroundAppsOncePerInterval() throws Exception {
		startService();
		AppSettings.setOptimizeScreenLockClean(true);
		// Whitelisted packages are spared by the kill.
		AppManager.getInstance().saveWhiteList(Arrays.asList("com.whatsapp"));
		idle(0);
		running("com.example.game", "com.whatsapp");
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen off starts BatteryService with the kill_app action; runServices hands back that
		// intent.
		assertEquals("kill_app", runServices().getStringExtra("action"));
		until(() -> PreferenceStore.getIntPref("task_kill_count", 0) > 0);
		// The game is killed and the whitelisted package is not.
		assertEquals("com.example.game", lastKilled());
		assertEquals(1, PreferenceStore.getIntPref("task_kill_count", 0));
		until(() -> operRecords().contains("2:[onScreenOff] 锁屏杀死进程 "));

		running("com.example.mail");
		send(new Intent(Intent.ACTION_SCREEN_ON));
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		runServices();
		// A second screen off inside the interval kills nothing new: the last kill stays the game.
		settle(300);
		assertEquals("com.example.game", lastKilled());
		// Just past five minutes, so the next screen off is outside the interval.
		advance(5 * 60000L + 1);
		send(new Intent(Intent.ACTION_SCREEN_ON));
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		runServices();
		until(() -> "com.example.mail".equals(lastKilled()));
	}

	// Job 7: BootReceiver starts the service and alarms, then hands system events on.
	@Test
	public void bootStartsTheServiceAndSystemEventsReachTheirObservers() throws Exception {
		final List<String> seen = new ArrayList<String>();
		StateListener listener = new StateListener() {
			// Records the observable's class name followed by its "enabled" value.
			public void onStateChanged(StateObservable source, Map states) {
				seen.add(source.getClass().getSimpleName() + states.get("enabled"));
			}
		};
		WifiController.getInstance().addListener(listener);
		BluetoothObservable.getInstance().addListener(listener);
		MobileDataTracker.getInstance().addListener(listener);

		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runServices();
		// Boot schedules the push and dorlatro alarms.
		assertNotNull(alarm("push"));
		assertNotNull(alarm("dorlatro"));
		until(() -> operRecords().contains("6:[BatteryService] 开机启动软件"));

		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra("wifi_state", WifiManager.WIFI_STATE_ENABLED));
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_OFF));
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		send(new Intent("com.beldelin.dodo.action.MOBILE_DATA_CHANGE"));
		// Both the connectivity broadcast and the app's own mobile-data action each reach
		// MobileDataTracker once.
		assertEquals(Arrays.asList("WifiControllertrue", "BluetoothObservablefalse", "MobileDataTrackertrue",
				"MobileDataTrackertrue"), seen);
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(Arrays.asList(R.raw.charge), played());
		battery(30, 0);
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertEquals("30", text(notification(), R.id.level));
		send(new Intent(Intent.ACTION_USER_PRESENT));
		// Unlock moves the screen state to 2.
		assertEquals(2, DeviceMonitor.getInstance().getScreenState());
		until(() -> operRecords().contains("1:[通知] 屏幕解锁，当前手机的解锁保护 = false"));
	}

	// Job 7: auto start off -> the service and the trickle timer stop and the process ends; later
	// events are dropped.
	@Test
	public void bootWithAutoStartOffStopsEverything() throws Exception {
		startService();
		// Leaves a trickle alarm to check that the stop cancels it.
		battery(100, AC);
		assertNotNull(alarm("fulltime_record_action"));
		AppSettings.setAutoStartup(false);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With auto start off, boot stops BatteryService instead of starting it.
		assertEquals(BatteryService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertNull(alarm("fulltime_record_action"));
		// The app also ends its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		destroyService(BatteryService.class);
		// Cleared so the next check sees only services started after this point.
		shadowOf(app()).clearStartedServices();
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With auto start off, later broadcasts start no service.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	// Job 8: every action name BatteryService knows reaches its Action.
	@Test
	public void serviceDispatchesEveryAction() throws Exception {
		startService();
		battery(100, AC);
		// One minute on, so the direct action records exactly one minute of trickle.
		advance(60000);
		startAction("fulltime_record_action", null);
		assertEquals(1f, BatteryRecord.getInstance().getTrickleTime(), 0.001f);

		running("com.example.game");
		startAction("kill_app", null);
		until(() -> lastKilled() != null);
		assertEquals("com.example.game", lastKilled());

		startAction("schedule_task_start", "{}");
		// The logged limit_kb = 1 comes from traffic 1024; the advance of 1000 ms below matches
		// its time.
		startAction("schedule_task_end", "{\"actions\":[{\"type\":16,\"enable\":true,\"traffic\":1024,\"time\":1000}]}");
		advance(1000);
		startAction("night_start", "{}");
		// night_start turns the night state on and night_end turns it off again.
		assertTrue(NightScheduler.getInstance().isNightActive());
		startAction("night_end", "{}");
		assertFalse(NightScheduler.getInstance().isNightActive());
		until(() -> operRecords().containsAll(Arrays.asList("1:[ScheduleStartCommand] start",
				"1:[TrafficDetector] 开始关闭 : count = 1, curr_kb = 0, limit_kb = 1", "1:NightEndCommand")));

		// Seconds on the app clock; push and recall store this value.
		int now = (int) (SystemClock.uptimeMillis() / 1000);
		startAction("push", null);
		assertEquals(now, PreferenceStore.getIntPref("push_request_time", 0));
		startAction("recall", null);
		assertEquals(now, PreferenceStore.getIntPref("open_recall_alarm_time", 0));
		startAction("dorlatro", "0");
		// dorlatro writes to the DorlaTro log tag, possibly after a delay, so until polls.
		until(() -> !ShadowLog.getLogsForTag("DorlaTro").isEmpty());
	}
}
