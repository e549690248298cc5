/*
 * Exercises the mode-driven battery saving through BatteryService. setUp resets the app, turns
 * Wi-Fi, sync and Bluetooth on, sets a known screen timeout and brightness, seeds the modes,
 * starts the service and sets a received-bytes baseline of 1000. Each test selects modes as the
 * mode list does and drives them with broadcasts, battery levels, alarms, light readings and
 * elapsed time through idle. It then reads back system settings, radio states and armed alarms.
 * Most tests select Normal first so that its snapshot holds these starting values, which Normal
 * later gives back.
 */
package com.beldelin.dodo.save;

import static com.beldelin.dodo.AppStart.alarm;
import static com.beldelin.dodo.AppStart.app;
import static com.beldelin.dodo.AppStart.battery;
import static com.beldelin.dodo.AppStart.fire;
import static com.beldelin.dodo.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.save.action.ManualAction;
import com.beldelin.dodo.save.setting.BrightnessSetting;
import com.beldelin.dodo.save.setting.TimeoutSetting;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The mode-driven saving of issue 5, run in BatteryService as the app starts it, with the modes
 * the app seeds on its first start. Modes by type: 0 Normal, 1 General, 2 Smart, 3 Super, 4
 * Advanced (assets/save_modes).
 */
@RunWith(RobolectricTestRunner.class)
public class SavingEngineTest {

	@Before
	public void setUp() throws Exception {
		AppStart.freshProcess();
		wifi().setWifiEnabled(true);
		ContentResolver.setMasterSyncAutomatically(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		// Known starting values: a 120000 ms timeout and brightness 200 of 255, which Normal's
		// snapshot records.
		putSystem(Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		putSystem(Settings.System.SCREEN_BRIGHTNESS, 200);
		ModeDefaults.initModes(app());
		BatteryService.ensureStarted(app());
		AppStart.runServices();
		AppStart.settle(300);
		// Traffic checks measure received bytes against totals set later from this baseline.
		ShadowTrafficStats.setTotalRxBytes(1000);
	}

	private static int modeId(int type) {
		return ModeManager.getInstance().getByType(type).getId();
	}

	/** Chooses a mode the way the mode list applies one: store the selection, load and apply it. */
	private static void select(int type) {
		AppPreferences.setSelectedMode(modeId(type));
		// The selection is stored first, because loadSelectedMode reads the mode from it; idle
		// then runs the work the apply posts.
		DataSaver.getInstance().loadSelectedMode(true);
		idle(100);
	}

	/** A system broadcast such as the screen going off or on. */
	private static void send(String action) {
		app().sendBroadcast(new Intent(action));
		idle(100);
	}

	private static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	private static void putSystem(String name, int value) {
		Settings.System.putInt(app().getContentResolver(), name, value);
	}

	private static int system(String name) {
		return Settings.System.getInt(app().getContentResolver(), name, -1);
	}

	private static boolean bluetooth() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	/** Wi-Fi, sync and Bluetooth as "wifi,sync,bt" with 1 for on. */
	private static String radios() {
		// For example "1,1,0" is Wi-Fi and sync on with Bluetooth off.
		return (wifi().isWifiEnabled() ? 1 : 0) + "," + (ContentResolver.getMasterSyncAutomatically() ? 1 : 0) + ","
				+ (bluetooth() ? 1 : 0);
	}

	/**
	 * Local midnight of the day offset plus minutes; at(0, 1380) is 23:00 today and at(1, 420) is
	 * 07:00 tomorrow.
	 */
	private static long at(int daysFromToday, int minutes) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, daysFromToday);
		return c.getTimeInMillis() + minutes * 60000L;
	}

	private static int dayOfWeek(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		// Uses Calendar's DAY_OF_WEEK numbering, the form scheduleNight's repeat days take here.
		c.add(Calendar.DATE, daysFromToday);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	private static void assertNear(long expected, long actual) {
		// Alarms set from the clock are matched within 5 s of the expected time.
		assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 5000);
	}

	// ---- jobs

	@Test
	public void applyingAModeSetsItsManualSettingsAndNormalGivesBackTheFirstSnapshot() {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		select(0);
		// Normal's action of type 64 holds the snapshot; option 2 is the timeout, option 1 the
		// brightness and option 16 an on switch.
		ManualAction snapshot = (ManualAction) ModeManager.getInstance().getByType(0).findActionByType(64);
		assertEquals(120000, ((TimeoutSetting) snapshot.findOption(2)).getTimeout());
		// Brightness is kept in percent: 200 × 100 / 255 gives 78 in integer division.
		assertEquals(200 * 100 / 255, ((BrightnessSetting) snapshot.findOption(1)).getBrightness());
		assertTrue(snapshot.findOption(16).isOn());

		select(1);
		assertEquals("1,1,0", radios());
		assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		// General's 50 percent becomes 50 × 255 / 100 = 127.
		assertEquals(50 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		select(0);
		assertEquals("1,1,1", radios());
		assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		// Normal restores 78 × 255 / 100 = 198, not the original 200, because the percent round
		// trip loses precision.
		assertEquals(78 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		// General's volume also lowers a louder ring.
		audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
		select(1);
		// General lowers a ring volume of 7 to its level of 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void screenOffTurnsRadiosOffOnLowTrafficAndScreenOnOrUnlockRestoresThem() {
		select(0);
		select(1);
		// General turned Bluetooth off; it is turned on again so the screen-off check has all
		// three radios to switch.
		BluetoothAdapter.getDefaultAdapter().enable();
		send(Intent.ACTION_SCREEN_OFF);
		// At 14 s nothing has changed; the 15 s traffic interval of General ends a second later
		// and, with no new traffic, all radios go off.
		idle(14000);
		assertEquals("1,1,1", radios());
		idle(1000);
		assertEquals("0,0,0", radios());
		// General arms no sync window after this shutdown.
		assertNull(alarm("schedule_task_start"));

		send(Intent.ACTION_SCREEN_ON);
		assertEquals("1,1,1", radios());

		// With the keyguard up, the radios come back only on unlock.
		send(Intent.ACTION_SCREEN_OFF);
		idle(15000);
		assertEquals("0,0,0", radios());
		// Restricted input mode stands for a locked keyguard, so screen on alone does not restore
		// the radios.
		shadowOf((android.app.KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE))
				.setinRestrictedInputMode(true);
		send(Intent.ACTION_SCREEN_ON);
		assertEquals("0,0,0", radios());
		send(Intent.ACTION_USER_PRESENT);
		assertEquals("1,1,1", radios());

		// A connected Bluetooth device keeps Bluetooth on.
		Intent acl = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).setPackage(app().getPackageName());
		app().sendBroadcast(acl);
		send(Intent.ACTION_SCREEN_OFF);
		idle(15000);
		assertEquals("0,0,1", radios());
	}

	@Test
	public void lowBatteryTurnsThingsOffAndRisingAboveTheThresholdRestoresThem() throws Exception {
		select(0);
		select(1);
		BluetoothAdapter.getDefaultAdapter().enable();
		putSystem(Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		putSystem(Settings.System.SCREEN_BRIGHTNESS, 200);
		// 21 percent is above the threshold and changes nothing.
		battery(21, 0);
		assertEquals("1,1,1", radios());

		// At 20 percent all radios go off, the timeout drops to 30000 and brightness to 30 × 255 /
		// 100 = 76.
		battery(20, 0);
		assertEquals("0,0,0", radios());
		assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(30 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));

		// Rising above 20 restores the raw values saved before, 120000 and exactly 200.
		battery(21, 0);
		assertEquals("1,1,1", radios());
		assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void nightStartTurnsRadiosOffAfterTheTrafficCheckAndNightEndRestoresAndReArms() throws Exception {
		select(0);
		select(2);
		BluetoothAdapter.getDefaultAdapter().enable();
		// Smart mode: 23:00 to 07:00 every day.
		int startDay = System.currentTimeMillis() < at(0, 1380) ? 0 : 1;
		ShadowAlarmManager.ScheduledAlarm start = alarm("night_start");
		assertEquals(at(startDay, 1380), start.getTriggerAtMs());
		assertEquals(at(startDay + 1, 420), alarm("night_end").getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, start.getType());

		fire(alarm("night_start"));
		assertTrue(NightScheduler.getInstance().isNightActive());
		// Night start applies the mode's radio states first and shuts them only after the 15 s
		// traffic check.
		assertEquals("1,1,0", radios());
		idle(15000);
		assertEquals("0,0,0", radios());

		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The start alarm is cancelled so that the one found after the night end must have been
		// armed again by it.
		am.cancel(start.operation);
		fire(alarm("night_end"));
		assertFalse(NightScheduler.getInstance().isNightActive());
		assertEquals("1,1,1", radios());
		assertEquals(at(startDay, 1380), alarm("night_start").getTriggerAtMs());

		// Normal does no saving: applying it leaves no night alarm of the earlier mode armed.
		select(0);
		assertNull(alarm("night_start"));
		assertNull(alarm("night_end"));
	}

	@Test
	public void scheduleStartOpensASyncWindowThatClosesOnLowTrafficAndScheduleEndIsArmed() throws Exception {
		select(0);
		select(2);
		send(Intent.ACTION_SCREEN_OFF);
		idle(15000);
		assertEquals("0,0,0", radios());
		// Smart mode: every 30 minutes, connected for one minute.
		assertNear(System.currentTimeMillis() + 1800000, alarm("schedule_task_start").getTriggerAtMs());

		// Opening the window turns Wi-Fi and sync on and consumes the start alarm.
		fire(alarm("schedule_task_start"));
		assertEquals("1,1,0", radios());
		assertNull(alarm("schedule_task_start"));
		ShadowAlarmManager.ScheduledAlarm end = alarm("schedule_task_end");
		assertNear(System.currentTimeMillis() + 60000, end.getTriggerAtMs());
		// The end alarm's intent carries the mode as JSON under "value", parsed back to the Smart
		// mode's id.
		assertEquals(modeId(2), SaveMode.fromJson(shadowOf(end.operation).getSavedIntent().getStringExtra("value")).getId());
		idle(15000);
		// Low traffic closes the window early and arms the next start 30 minutes on.
		assertEquals("0,0,0", radios());
		ShadowAlarmManager.ScheduledAlarm next = alarm("schedule_task_start");
		assertNear(System.currentTimeMillis() + 1800000, next.getTriggerAtMs());

		// The end alarm restarts the traffic check, whose low-traffic shutdown arms the next start.
		((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(next.operation);
		fire(alarm("schedule_task_end"));
		idle(15000);
		assertNotNull(alarm("schedule_task_start"));
	}

	@Test
	public void lightSensorRoundSetsTheBrightnessOnlyForAModeWithTheBrightnessActionAndReArms() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		select(0);
		select(1);
		// General has no brightness round, so no alarm is armed for it.
		assertNull(alarm("com.battery.savior.brightness.action"));

		select(2);
		ShadowAlarmManager.ScheduledAlarm round = alarm("com.battery.savior.brightness.action");
		assertEquals(AlarmManager.RTC, round.getType());
		// The round repeats every 5 minutes on a non-waking RTC alarm.
		assertNear(System.currentTimeMillis() + 5 * 60000, round.getTriggerAtMs());
		long first = round.getTriggerAtMs();

		fire(alarm("com.battery.savior.brightness.action"));
		// Three readings are fed to the registered listener; the round ends by writing brightness
		// 70, dropping its listener and arming a later round.
		for (float lux : new float[] { 800, 900, 1000 })
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { lux }).build());
		idle(3000);
		// Smart applies manual brightness, so the round's value is the brightness in force.
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(70, system(Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertTrue(alarm("com.battery.savior.brightness.action").getTriggerAtMs() > first);

		// General has no enabled type-128 action: a round changes nothing.
		select(1);
		fire(alarm("com.battery.savior.brightness.action"));
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { 5000 }).build());
		idle(3000);
		// The reading of 5000 leaves General's brightness of 127 in place.
		assertEquals(50 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));
	}

	// ---- rules the jobs rest on

	@Test
	public void lowBatteryActsOnlyWhenTheLevelCrossesTheThreshold() throws Exception {
		select(0);
		select(1);
		putSystem(Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		// Falling from 22 to 21 stays above the threshold and changes nothing.
		battery(22, 0);
		battery(21, 0);
		assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		battery(20, 0);
		assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		// A timeout changed while low is kept: going from 19 to 20 does not apply the low-battery
		// settings again, as handling is still on.
		putSystem(Settings.System.SCREEN_OFF_TIMEOUT, 45000);
		battery(19, 0);
		battery(20, 0);
		assertEquals(45000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertTrue(LowBatteryTask.getInstance().isHandling());
		battery(21, 0);
		// Rising to 21 restores the value saved when the level first reached 20, 120000, not the
		// 45000 set in between.
		assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(LowBatteryTask.getInstance().isHandling());
	}

	@Test
	public void trafficAtOrUnderTheLimitPerIntervalShutsDown() {
		select(0);
		select(1);
		// General mode: 10240 bytes per 15 s, measured from each check's own start.
		send(Intent.ACTION_SCREEN_OFF);
		// 10241 bytes in the first 15 s exceeds the 10240 limit, so the radios stay on.
		ShadowTrafficStats.setTotalRxBytes(1000 + 10241);
		idle(15000);
		assertEquals("1,1", radios().substring(0, 3));
		// The second interval adds exactly 10240, counted from that check's start rather than the
		// 1000 baseline, and at the limit the radios go off.
		ShadowTrafficStats.setTotalRxBytes(1000 + 10241 + 10240);
		idle(15000);
		assertEquals("0,0", radios().substring(0, 3));
	}

	@Test
	public void nightStartIsPostponedByTheDelayWhileTrafficStaysHigh() throws Exception {
		select(0);
		select(2);
		fire(alarm("night_start"));
		for (int check = 1; check <= 3; check++) {
			// Each check adds 100000 bytes within its 15 s, well above the limit, so the radios
			// stay on through all three.
			ShadowTrafficStats.setTotalRxBytes(1000 + check * 100000);
			idle(15000);
		}
		assertEquals("1,1", radios().substring(0, 3));
		// Smart mode delays by one hour; the new start is kept in whole minutes.
		long postponed = alarm("night_start").getTriggerAtMs();
		long expected = System.currentTimeMillis() + 3600000;
		// The new start is a whole minute at most one hour ahead; the 65000 ms window allows the
		// truncation to the minute plus slack.
		assertTrue(postponed <= expected && postponed > expected - 65000);
	}

	@Test
	public void nightWindowCrossesMidnightAndKeepsToTheRepeatDays() {
		SaveMode smart = ModeManager.getInstance().getByType(2);
		NightScheduler nights = NightScheduler.getInstance();

		// 02:00 to 01:00 only on tomorrow's weekday: starts tomorrow, ends the day after.
		nights.scheduleNight(smart, 120, 60, new int[] { dayOfWeek(1) });
		assertEquals(at(1, 120), alarm("night_start").getTriggerAtMs());
		assertEquals(at(2, 60), alarm("night_end").getTriggerAtMs());

		// 01:00 to 02:00 on the weekday after tomorrow: both on that day.
		nights.scheduleNight(smart, 60, 120, new int[] { dayOfWeek(2) });
		assertEquals(at(2, 60), alarm("night_start").getTriggerAtMs());
		assertEquals(at(2, 120), alarm("night_end").getTriggerAtMs());

		// 00:00 has passed today, and today is the only repeat day: a week from today.
		nights.scheduleNight(smart, 0, 30, new int[] { dayOfWeek(0) });
		assertEquals(at(7, 0), alarm("night_start").getTriggerAtMs());
		assertEquals(at(7, 30), alarm("night_end").getTriggerAtMs());
	}
}
