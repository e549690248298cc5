/*
 * Robolectric tests for MainActivity's Charge and Mode tabs and for the AdvancedSettingActivity
 * mode editor, each run from state reset through AppStart. Battery broadcasts sent with
 * battery(level, plugged) drive the charge page's wave, status texts, charge steps and session
 * counts. Helpers find tab pages by fragment tag, read text views, and look up the drawable
 * resource ids and private fields behind views. The mode tests tap list rows and follow the
 * intents started for a result into launched editors. They then compare what was saved through
 * ModeManager, the ModeTable rows, AppPreferences and DataSaver. stopWave halts the wave view
 * after each test.
 */
package com.beldelin.dodo.ui;

import static com.beldelin.dodo.AppStart.app;
import static com.beldelin.dodo.AppStart.battery;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.battery.DeviceSpecs;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.save.DataSaver;
import com.beldelin.dodo.save.ModeDefaults;
import com.beldelin.dodo.save.ModeTable;
import com.beldelin.dodo.save.SaveMode;
import com.beldelin.dodo.stats.ChargeRecord;
import com.beldelin.dodo.ui.theme.ThemeManager;
import com.beldelin.dodo.ui.view.BillowView;
import com.beldelin.dodo.ui.view.TabController;
import com.easy.battery.doctor.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 5 from the app's start: MainActivity's Charge and Mode tabs and the mode editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeModeTest {

	/**
	 * Plug types passed as battery()'s second argument; 0 stands for unplugged.
	 */
	private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
	private static final int USB = BatteryManager.BATTERY_PLUGGED_USB;

	/**
	 * Set by start() or by a test that recreates the screen, and read by stopWave after each test.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		AppStart.freshProcess();
	}

	/** The wave's drawing thread would outlive the test. */
	@After
	public void stopWave() {
		if (main != null) {
			// A test may end with no wave view in the current layout, so a missing view is
			// skipped.
			View wave = main.findViewById(R.id.billow_view);
			if (wave != null)
				((BillowView) wave).stop();
		}
	}

	/** The app from its launcher start, with the BatteryService it asked for running. */
	private void start() throws Exception {
		main = AppStart.startApp(false);
	}

	private void tab(int radioId) throws Exception {
		((RadioButton) main.findViewById(radioId)).performClick();
		// Settling gives the fragment switch time to finish before the page is looked up.
		AppStart.settle(300);
	}

	private static int modeId(int type) {
		// Fetches the stored mode of the given type and returns its id, the form AppPreferences
		// uses for the selected mode.
		return ModeManager.getInstance().getByType(type).getId();
	}

	private String currentTab() {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	private View page(String tag) {
		// Pages are fragments tagged "charge", "save" or "mode"; looking up a fragment that was
		// never added throws a NullPointerException.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return app().getString(id);
	}

	private static int resId(ImageView view, boolean background) {
		// Reads the resource id the shadowed drawable was created from, taking either the
		// background or the image drawable, so tests can compare it with R.drawable ids.
		return shadowOf(background ? view.getBackground() : view.getDrawable()).getCreatedFromResId();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so the field must be declared
		// directly on that class.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// ---- Charge tab

	@Test
	public void chargeWaveShowsTheLevelInLowColoursStrongerWhileChargingAndStopsWhenFull() throws Exception {
		start();
		tab(R.id.tab_radio_charge);
		View charge = page("charge");
		BillowView wave = (BillowView) charge.findViewById(R.id.billow_view);
		TextView level = (TextView) charge.findViewById(R.id.level_tv);
		Method load = ThemeManager.class.getDeclaredMethod("loadTypeface", String.class);
		load.setAccessible(true);
		// The same instance must come back from loadTypeface as the label holds, which shows the
		// label uses the theme's loaded typeface.
		assertSame(load.invoke(ThemeManager.getInstance(), "Gotham-Medium.ttf"), level.getTypeface());

		// Unplugged at 20%, the wave uses the low colours with amplitude 1.0 and keeps running.
		battery(20, 0);
		assertEquals("20%", level.getText().toString());
		assertEquals(20, field(wave, "progress"));
		assertArrayEquals(app().getResources().getIntArray(R.array.billow_fg_colors_low), (int[]) field(wave, "fgColors"));
		assertEquals(1.0f, field(wave, "targetAmplitude"));
		assertEquals(true, field(wave, "running"));

		// Plugging into AC at 21% switches to the normal colour set and raises the amplitude to
		// 4.0.
		battery(21, AC);
		assertArrayEquals(app().getResources().getIntArray(R.array.billow_fg_colors), (int[]) field(wave, "fgColors"));
		assertEquals(4.0f, field(wave, "targetAmplitude"));

		battery(100, AC);
		assertEquals("100%", level.getText().toString());
		// A full battery on the charger stops the wave's animation.
		assertEquals(false, field(wave, "running"));
	}

	@Test
	public void chargeStatusShowsTimeToFullWhilePluggedCompleteAtFullAndASuggestionByLevel() throws Exception {
		start();
		tab(R.id.tab_radio_charge);
		View charge = page("charge");
		battery(50, AC);
		int minutes = BatteryRecord.estimateRemainingMinutes(50, AC);
		assertTrue(minutes >= 60);
		assertEquals(string(R.string.charging), text(charge, R.id.status_tv));
		assertEquals(string(R.string.charge_remaining), text(charge, R.id.suggest_tv));
		assertEquals(View.VISIBLE, charge.findViewById(R.id.remainview).getVisibility());
		// The estimate is split into hours and minutes; for example, 135 minutes shows 2 and 15.
		assertEquals(minutes / 60 + "", text(charge, R.id.remain_hour_tv));
		assertEquals(minutes % 60 + "", text(charge, R.id.remain_minute_tv));

		battery(100, AC);
		assertEquals(string(R.string.charging_complete), text(charge, R.id.status_tv));
		assertEquals(string(R.string.charging_complete_suggest), text(charge, R.id.suggest_tv));
		assertEquals(View.GONE, charge.findViewById(R.id.remainview).getVisibility());

		// When unplugged the status line is hidden and the suggestion depends on the level: 30%
		// gives the low suggestion, 49% the normal one, and 50% the high one.
		battery(30, 0);
		assertEquals(View.GONE, charge.findViewById(R.id.status_tv).getVisibility());
		assertEquals(string(R.string.charging_suggest_low), text(charge, R.id.suggest_tv));
		battery(49, 0);
		assertEquals(string(R.string.charging_suggest_normal), text(charge, R.id.suggest_tv));
		battery(50, 0);
		assertEquals(string(R.string.charging_suggest_high), text(charge, R.id.suggest_tv));
	}

	@Test
	public void chargeStepsGoFromSpeedToContinuousToTrickleAndTappingAStepShowsItsTip() throws Exception {
		start();
		tab(R.id.tab_radio_charge);
		View charge = page("charge");
		ViewFlipper flipper = (ViewFlipper) charge.findViewById(R.id.chage_record_flipper);
		ProgressBar bar = (ProgressBar) charge.findViewById(R.id.charge_progress);
		View spinner = charge.findViewById(R.id.chage_rotate_progress);
		ImageView mid = (ImageView) charge.findViewById(R.id.charge_mid_icon);
		ImageView right = (ImageView) charge.findViewById(R.id.charge_right_icon);
		int green = app().getResources().getColor(R.color.charge_setp_txt_color);

		battery(50, AC);
		// While plugged the flipper shows child 1, the charge steps; after an unplug it shows
		// child 0, the records.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(string(R.string.speed_charging), text(charge, R.id.charge_tips_txt1));
		assertEquals(View.INVISIBLE, mid.getVisibility());
		// The spinner starts at margin 0 on the speed step, moves one positive step for
		// continuous, and moves twice that for trickle.
		assertEquals(0, ((RelativeLayout.LayoutParams) spinner.getLayoutParams()).leftMargin);
		assertEquals(green, ((TextView) charge.findViewById(R.id.charge_speed_txt)).getCurrentTextColor());
		assertFalse(green == ((TextView) charge.findViewById(R.id.charge_continuous_txt)).getCurrentTextColor());
		// Kept so the bar's progress can be shown to grow once the continuous step is reached.
		int speedProgress = bar.getProgress();

		battery(85, AC);
		assertEquals(string(R.string.continuous_charging), text(charge, R.id.charge_tips_txt1));
		assertEquals(View.VISIBLE, mid.getVisibility());
		assertEquals(R.drawable.charge_step_green_circle, resId((ImageView) charge.findViewById(R.id.charge_left_icon), true));
		int step = ((RelativeLayout.LayoutParams) spinner.getLayoutParams()).leftMargin;
		assertTrue(step > 0);
		assertTrue(bar.getProgress() > speedProgress);

		battery(100, AC);
		assertEquals(string(R.string.trickle_charging), text(charge, R.id.charge_tips_txt1));
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(2 * step, ((RelativeLayout.LayoutParams) spinner.getLayoutParams()).leftMargin);
		assertEquals(R.drawable.transparent, resId(right, true));

		// Trickle is done after ten minutes: DeviceMonitor.getBatteryStatus() is then 3.
		app().getSharedPreferences("battery", 0).edit().putFloat("trickle_time", 10f).commit();
		battery(100, AC);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(R.drawable.charge_step_green_circle, resId(right, true));

		// Tapping a step that is already passed brings its title and tip back into the tip texts.
		charge.findViewById(R.id.charge_left_icon_view).performClick();
		assertEquals(string(R.string.speed_charging), text(charge, R.id.charge_tips_txt1));
		assertEquals(string(R.string.speed_charging_tips), text(charge, R.id.charge_tips_txt2));
	}

	/**
	 * Charge sessions made through the app's own path: the app runs instrumented, so its clock is
	 * the device's, started today just after midnight so that every session ends today. Right after
	 * each unplug the records view counts the session that just ended; yesterday's record is left out.
	 */
	@Test
	@Config(instrumentedPackages = "com.beldelin.dodo")
	public void unplugShowsTodaysOverFullAndNormalChargesWithTheSessionJustEnded() throws Exception {
		Calendar today = Calendar.getInstance();
		Calendar midnight = (Calendar) today.clone();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 1);
		// The clock is set to 00:01 today before the app starts, so every session below stays
		// within today.
		SystemClock.setCurrentTimeMillis(midnight.getTimeInMillis());
		start();
		Calendar before = (Calendar) today.clone();
		before.add(Calendar.DATE, -1);
		ContentValues yesterday = new ContentValues();
		yesterday.put("create_date_day", new SimpleDateFormat("yyyyMMdd").format(before.getTime()));
		yesterday.put("type", 1);
		// Inserted straight into the provider with yesterday's day stamp, so the counts below
		// prove that yesterday's record is excluded.
		app().getContentResolver().insert(ChargeRecord.contentUri, yesterday);
		tab(R.id.tab_radio_charge);
		View charge = page("charge");
		int[][] sessions = { // plugged, level, minutes, level at unplug; then over, full, normal shown
				{ USB, 40, 30, 60, 0, 0, 1 }, { AC, 15, 120, 100, 0, 1, 1 }, { AC, 50, 9 * 60 + 1, 100, 1, 1, 1 } };
		for (int[] s : sessions) {
			battery(s[1], s[0]);
			// Moves the clock forward by the session's minutes between the plug-in broadcast and
			// the broadcasts that end the session.
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + s[2] * 60000L);
			battery(s[3], s[0]);
			// Plug type 0 is the unplug that closes the session and switches the flipper back to
			// the records.
			battery(s[3], 0);
			AppStart.settle(300);
			assertEquals(0, ((ViewFlipper) charge.findViewById(R.id.chage_record_flipper)).getDisplayedChild());
			assertEquals(s[4] + "/" + s[5] + "/" + s[6], text(charge, R.id.charge_over_count) + "/"
					+ text(charge, R.id.charge_full_count) + "/" + text(charge, R.id.charge_normal_count));
		}
		// Calendar months are 0-based, so one is added before asking for the abbreviation.
		assertEquals(TimeUtils.getMonthAbbreviation(today.get(Calendar.MONTH) + 1), text(charge, R.id.month));
		assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(charge, R.id.day));

		// Tapping the over-charge count puts that category's title into the tip text.
		charge.findViewById(R.id.charge_over_count).performClick();
		assertEquals(string(R.string.over_charge), text(charge, R.id.charge_tips_txt1));
	}

	@Test
	public void pluggingInSwitchesToTheChargeTabAndARecreatedScreenKeepsItsTab() throws Exception {
		start();
		assertEquals("save", currentTab());
		battery(50, 0);
		// An unplugged battery broadcast leaves the starting tab alone; only plugging in switches
		// the screen to Charge.
		assertEquals("save", currentTab());
		battery(50, AC);
		assertEquals("charge", currentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_radio_charge)).isChecked());

		battery(50, 0);
		tab(R.id.tab_radio_mode);
		Bundle state = new Bundle();
		((MainActivity) main).onSaveInstanceState(state);
		// The saved bundle is handed to the new activity's setup, so the tab comes from that saved
		// state.
		main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		assertEquals("mode", currentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_radio_mode)).isChecked());
	}

	// ---- Mode tab

	private ListView modeList() {
		return (ListView) page("mode").findViewById(R.id.list);
	}

	private View row(int position) {
		ListView list = modeList();
		// A null convertView makes the adapter build a new row each time, reflecting its current
		// data rather than whatever row is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private boolean marked(int position) {
		// A row counts as selected when its icon was created from the setting_selected drawable.
		return resId((ImageView) row(position).findViewById(R.id.modeIcon), false) == R.drawable.setting_selected;
	}

	private void tapRow(int position) throws Exception {
		ListView list = modeList();
		// Calls the click listener directly, passing the position as the row id as well.
		list.getOnItemClickListener().onItemClick(list, row(position), position, position);
		AppStart.settle(200);
	}

	private ShadowActivity.IntentForResult lastStarted(Activity from) {
		// Drains the queue of started-for-result intents and returns the last one, or null if none
		// were queued.
		ShadowActivity.IntentForResult last = null, next;
		while ((next = shadowOf(from).getNextStartedActivityForResult()) != null)
			last = next;
		return last;
	}

	/** Taps a mode row and opens the editor it asked for. */
	private AdvancedSettingActivity openEditor(int position, ShadowActivity.IntentForResult[] started) throws Exception {
		// Draining first means the lookup after the tap sees only what this tap started.
		lastStarted(main);
		tapRow(position);
		started[0] = lastStarted(main);
		// started[0] hands the intent and request code back to the caller.
		return (AdvancedSettingActivity) AppStart.launch(started[0].intent);
	}

	private static String actions(int type) {
		// Reads the actions column from the first ModeTable row whose type matches.
		Cursor c = app().getContentResolver().query(ModeTable.contentUri, null, "type=?",
				new String[] { String.valueOf(type) }, null);
		c.moveToFirst();
		String actions = c.getString(c.getColumnIndex("actions"));
		c.close();
		return actions;
	}

	@Test
	public void modesSeededOnFirstStartAreListedNormalFirstThenTheAssetsWithTheSelectedMark() throws Exception {
		start();
		tab(R.id.tab_radio_mode);
		int[][] texts = { { R.string.normal_title, R.string.normal_summary }, { R.string.general_title, R.string.general_summary },
				{ R.string.intelligent_title, R.string.intelligent_summary }, { R.string.super_title, R.string.super_summary },
				{ R.string.advanced_title, R.string.advanced_summary } };
		// Five rows: Normal first and then the seeded modes, with only Normal marked.
		assertEquals(texts.length, modeList().getAdapter().getCount());
		for (int i = 0; i < texts.length; i++) {
			assertEquals(string(texts[i][0]), text(row(i), R.id.modeName));
			assertEquals(string(texts[i][1]), text(row(i), R.id.modeSummary));
			assertEquals(i == 0, marked(i));
		}
		assertEquals(modeId(0), AppPreferences.getSelectedMode());
		JSONArray asset = new JSONArray(DeviceSpecs.getSaveModes(app()));
		for (int i = 0; i < asset.length(); i++) {
			// Asset entry i is stored at list index i + 1, after Normal; its actions, after a
			// round trip through SaveMode, must equal the stored column.
			SaveMode seeded = ModeManager.getInstance().getAll().get(i + 1);
			assertEquals(asset.getJSONObject(i).getInt("type"), seeded.getType());
			assertEquals(SaveMode.fromJson(asset.getJSONObject(i).toString()).toJson().get("actions").toString(),
					actions(seeded.getType()));
		}
	}

	@Test
	public void normalRowAsksFirstThenSelectsNormalAndAppliesIt() throws Exception {
		start();
		// Set before Normal is applied, so the stored timeout of 120000 can later be found in
		// Normal's actions.
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		// Selecting the mode of type 1 puts the mark on row 1 before Normal is tapped.
		AppPreferences.setSelectedMode(modeId(1));
		tab(R.id.tab_radio_mode);
		assertTrue(marked(1));

		tapRow(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.normal_mode_switch_title), text(dialog.findViewById(R.id.alert_title), R.id.alert_title));
		// The left button declines: the dialog closes and the selection stays on type 1.
		dialog.findViewById(R.id.left_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(modeId(1), AppPreferences.getSelectedMode());

		tapRow(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		AppStart.settle(200);
		assertEquals(modeId(0), AppPreferences.getSelectedMode());
		assertTrue(marked(0));
		assertFalse(marked(1));
		assertEquals(0, DataSaver.getInstance().getCurrentMode().getType());
		// The first apply of Normal stores the current settings into it.
		assertTrue(actions(0).contains("\"timeout\":120000"));
	}

	@Test
	public void otherRowOpensTheEditorAndItsSaveMovesTheMark() throws Exception {
		start();
		tab(R.id.tab_radio_mode);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		AdvancedSettingActivity editor = openEditor(4, started);
		assertEquals(modeId(4), started[0].intent.getIntExtra("mode_id", -1));
		// Requests started from a support fragment carry the fragment's index in the upper 16
		// bits, so only the lower 16 bits are compared.
		assertEquals(10, started[0].requestCode & 0xffff);
		assertEquals(string(R.string.advanced_title), text(editor, R.id.title_txt));

		editor.findViewById(R.id.btn_save).performClick();
		assertTrue(editor.isFinishing());
		// The editor finishes with result 10, which is then passed to the main screen by hand, as
		// the framework would do.
		assertEquals(10, shadowOf(editor).getResultCode());
		shadowOf(main).receiveResult(started[0].intent, 10, null);
		assertTrue(marked(4));
		assertFalse(marked(0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity editor, int item) {
		// Each editor item contains a check box with the shared id item_check.
		return ((CheckBox) editor.findViewById(item).findViewById(R.id.item_check)).isChecked();
	}

	private static void check(Activity editor, int item) {
		editor.findViewById(item).findViewById(R.id.item_check).performClick();
	}

	private static void tapTab(Activity editor, int tabs, int index) {
		((ViewGroup) editor.findViewById(tabs)).getChildAt(index).performClick();
	}

	private static int selectedTab(Activity editor, int tabs) {
		// Reads the index of the selected child as TabController keeps it.
		return ((TabController) editor.findViewById(tabs)).getSelectedIndex();
	}

	/** A finger dragging the seek bar to progress and letting go. */
	private static void drag(Activity editor, int id, int progress) {
		SeekBar bar = (SeekBar) editor.findViewById(id);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Start, set, stop: a listener that only acts when tracking stops still sees the final
		// progress.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	@Test
	public void editorShowsTheModesElevenItemsSavesEditsAndAppliesThemWhileCancelAndBackKeepIt() throws Exception {
		start();
		tab(R.id.tab_radio_mode);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		AdvancedSettingActivity editor = openEditor(4, started);
		int[] items = { R.id.screen_action, R.id.timeout, R.id.low_battery, R.id.traffic, R.id.wifi, R.id.mobiledata,
				R.id.autosync, R.id.bluetooth, R.id.sleepschedule, R.id.nightschedule, R.id.brightness };
		// Matches items by position; for example, timeout is unchecked in the Advanced mode while
		// screen_action is checked.
		boolean[] advanced = { true, false, true, true, true, true, true, true, false, false, false };
		for (int i = 0; i < items.length; i++)
			assertEquals(app().getResources().getResourceEntryName(items[i]), advanced[i], checked(editor, items[i]));
		assertEquals(2, selectedTab(editor, R.id.timeout_tab));
		assertEquals(2, selectedTab(editor, R.id.traffic_threshold_tab));
		assertEquals(4, selectedTab(editor, R.id.schedule_interval_tab));
		assertEquals(4, selectedTab(editor, R.id.schedule_duraiton_tab));
		assertEquals(0, selectedTab(editor, R.id.night_schedule_delay_time_tab));
		assertEquals("20%", text(editor, R.id.battery_threshold_text));
		assertEquals("30%", text(editor, R.id.brightness_threshold_text));
		assertEquals("23:00", text(editor, R.id.start_time_text));
		assertEquals("07:00", text(editor, R.id.end_time_text));

		check(editor, R.id.bluetooth);
		check(editor, R.id.timeout);
		check(editor, R.id.nightschedule);
		check(editor, R.id.sleepschedule);
		// Using the mapping tested below, index 6 gives a 120000 ms timeout, traffic index 4 gives
		// 102400 bytes in 30000 ms, interval index 0 gives 300000, duration index 2 gives 30000,
		// and delay index 2 gives 7200000, all as the expected JSON shows.
		tapTab(editor, R.id.timeout_tab, 6);
		tapTab(editor, R.id.traffic_threshold_tab, 4);
		tapTab(editor, R.id.schedule_interval_tab, 0);
		tapTab(editor, R.id.schedule_duraiton_tab, 2);
		tapTab(editor, R.id.night_schedule_delay_time_tab, 2);
		drag(editor, R.id.low_battery_seekbar, 35);
		drag(editor, R.id.brightness_seekbar, 70);
		// Bars count half hours: 44 gives 1320 minutes (22:00) and 13 gives 390 (06:30).
		drag(editor, R.id.seek_bar_start_time, 44);
		drag(editor, R.id.seek_bar_end_time, 13);
		assertEquals("22:00", text(editor, R.id.start_time_text));
		assertEquals("06:30", text(editor, R.id.end_time_text));
		editor.findViewById(R.id.btn_save).performClick();

		SaveMode saved = ModeManager.getInstance().getByType(4);
		String json = saved.toJson().toString();
		for (String expected : new String[] { "\"threshold\":35", "\"time\":30000,\"traffic\":102400",
				"{\"type\":16,\"enable\":false,\"name\":\"Bluetooth\"", "\"brightness\":70}", "\"enable\":true,\"name\":\"Timeout\",\"on\":false,\"timeout\":120000",
				"\"enable\":true,\"name\":\"Schedule Action\",\"interval\":300000,\"connect_time\":30000",
				"\"enable\":true,\"name\":\"Night Action\",\"night_start\":1320,\"night_end\":390,\"delay\":7200000" })
			assertTrue(expected + " in " + json, json.contains(expected));
		// Saving selects the edited mode, keeps the previously selected Normal as the pre-selected
		// mode, and makes the edited mode DataSaver's current mode.
		assertEquals(saved.getId(), AppPreferences.getSelectedMode());
		assertEquals(modeId(0), AppPreferences.getPreSelectedMode());
		assertEquals(saved.getId(), DataSaver.getInstance().getCurrentMode().getId());
		// With the night schedule enabled, saving registers an alarm named "night_start".
		assertNotNull(AppStart.alarm("night_start"));

		// Cancel and the title's back button leave the stored mode as it is.
		editor = openEditor(4, started);
		check(editor, R.id.wifi);
		editor.findViewById(R.id.btn_cancel).performClick();
		assertTrue(editor.isFinishing());
		editor = openEditor(4, started);
		drag(editor, R.id.low_battery_seekbar, 80);
		editor.findViewById(R.id.title_left_btn).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		// The stored JSON still matches the one captured after the save, so neither cancel nor
		// back wrote anything.
		assertEquals(json, ModeManager.getInstance().getByType(4).toJson().toString());
	}

	@Test
	public void fixedModeOffersTheAdvancedModeAndCopiesItsActionsIntoIt() throws Exception {
		start();
		tab(R.id.tab_radio_mode);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		AdvancedSettingActivity general = openEditor(1, started);
		check(general, R.id.wifi);
		// Editing a fixed mode opens a dialog offering the Advanced mode, but the check box still
		// shows as checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.change_advanced_mode_title), text(dialog.findViewById(R.id.alert_title), R.id.alert_title));
		assertTrue(checked(general, R.id.wifi));
		drag(general, R.id.low_battery_seekbar, 50);
		// The fixed mode's threshold stays at 20% despite the drag to 50.
		assertEquals("20%", text(general, R.id.battery_threshold_text));

		// The right button starts the Advanced editor for a result, with the changesetting flag
		// and request code 10.
		dialog.findViewById(R.id.right_btn).performClick();
		ShadowActivity.IntentForResult toAdvanced = lastStarted(general);
		assertEquals(modeId(4), toAdvanced.intent.getIntExtra("mode_id", -1));
		assertTrue(toAdvanced.intent.getBooleanExtra("changesetting", false));
		assertEquals(10, toAdvanced.requestCode);
		AdvancedSettingActivity advanced = (AdvancedSettingActivity) AppStart.launch(toAdvanced.intent);
		assertEquals(string(R.string.advanced_title), text(advanced, R.id.title_txt));
		// General's brightness and timeout options are on; the Advanced mode's own are off.
		assertTrue(checked(advanced, R.id.brightness));
		assertTrue(checked(advanced, R.id.timeout));

		advanced.findViewById(R.id.btn_save).performClick();
		// Saving the Advanced editor stores General's actions into it, so both rows hold equal
		// actions.
		assertEquals(actions(1), actions(4));
		// Passing result 10 back to the General editor makes it finish.
		shadowOf(general).receiveResult(toAdvanced.intent, 10, null);
		assertTrue(general.isFinishing());
	}

	// ---- the editor's value mappings

	@Test
	public void editorTabsMapToMillisecondsAndBytesAndSeekBarsToHalfHoursAndPercent() throws Exception {
		// Seeds the modes without starting the app, so the editor can be built directly from an
		// intent.
		ModeDefaults.initModes(app());
		Intent intent = new Intent(app(), AdvancedSettingActivity.class).putExtra("mode_id", modeId(4));
		AdvancedSettingActivity editor = Robolectric.buildActivity(AdvancedSettingActivity.class, intent).setup().get();

		int[] timeouts = { 15000, 30000, 60000, 120000 };
		for (int i = 0; i < timeouts.length; i++) {
			// Tab 2 * i maps to timeouts[i]; for example, index 4 gives 60000 ms.
			tapTab(editor, R.id.timeout_tab, 2 * i);
			assertEquals(timeouts[i], editor.timeoutSetting.getTimeout());
		}
		long[][] traffic = { { 1024, 5000 }, { 10240, 15000 }, { 102400, 30000 } };
		for (int i = 0; i < traffic.length; i++) {
			tapTab(editor, R.id.traffic_threshold_tab, 2 * i);
			assertEquals(traffic[i][0], editor.trafficSetting.getTraffic());
			assertEquals(traffic[i][1], editor.trafficSetting.getTime());
		}
		long[] intervals = { 300000, 900000, 1800000, 3600000, 7200000 };
		long[] durations = { 15000, 30000, 60000, 120000, 300000 };
		for (int i = 0; i < intervals.length; i++) {
			tapTab(editor, R.id.schedule_interval_tab, 2 * i);
			tapTab(editor, R.id.schedule_duraiton_tab, 2 * i);
			assertEquals(intervals[i], editor.sleepScheduleSetting.getInterval());
			assertEquals(durations[i], editor.sleepScheduleSetting.getConnectTime());
		}
		for (int i = 0; i < 4; i++) {
			tapTab(editor, R.id.night_schedule_delay_time_tab, 2 * i);
			// Delay tab i gives i + 1 hours: index 2 (i = 1) gives 7200000 ms.
			assertEquals((i + 1) * 3600000L, editor.nightScheduleSetting.getDelay());
		}

		// Each progress step is half an hour: progress 19 gives 570 minutes and is shown as 09:30,
		// and 47 gives 1410 minutes and is shown as 23:30.
		int[][] halfHours = { { 0, 0 }, { 1, 30 }, { 19, 570 }, { 47, 1410 } };
		String[] shown = { "00:00", "00:30", "09:30", "23:30" };
		for (int i = 0; i < halfHours.length; i++) {
			drag(editor, R.id.seek_bar_start_time, halfHours[i][0]);
			drag(editor, R.id.seek_bar_end_time, halfHours[i][0]);
			assertEquals(shown[i], text(editor, R.id.start_time_text));
			assertEquals(shown[i], text(editor, R.id.end_time_text));
			assertEquals(halfHours[i][1], editor.nightScheduleSetting.getNightStart());
			assertEquals(halfHours[i][1], editor.nightScheduleSetting.getNightEnd());
		}
		// Both percentage bars map their progress straight to the stored value across the full
		// range from 0 to 100.
		drag(editor, R.id.low_battery_seekbar, 100);
		drag(editor, R.id.brightness_seekbar, 0);
		assertEquals("100%", text(editor, R.id.battery_threshold_text));
		assertEquals("0%", text(editor, R.id.brightness_threshold_text));
		assertEquals(100, editor.lowBatteryAction.getThreshold());
		assertEquals(0, editor.brightnessSetting.getBrightness());

		// Normal, a fixed mode, has neither: a drag goes back to 0 and offers the Advanced mode.
		intent.putExtra("mode_id", modeId(0));
		AdvancedSettingActivity normal = Robolectric.buildActivity(AdvancedSettingActivity.class, intent).setup().get();
		drag(normal, R.id.low_battery_seekbar, 40);
		drag(normal, R.id.brightness_seekbar, 60);
		assertEquals("0%", text(normal, R.id.battery_threshold_text));
		assertEquals("0%", text(normal, R.id.brightness_threshold_text));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
