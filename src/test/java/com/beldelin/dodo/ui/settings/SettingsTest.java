/*
 * Robolectric tests for the settings screen opened from the Save tab, and for the screens and app
 * parts its rows reach. They cover the switch rows and stored preferences, rows that start
 * activities, the low-battery threshold, the bundled tips pages, the about links, the optimize
 * shortcut and its launcher check, the home-screen shortcut's app kill and the welcome pager. Each
 * test starts after AppStart.freshProcess, and clearHost empties the shared LauncherFavorites
 * title list afterwards. Helpers open screens through the same clicks a user makes and take
 * started intents one at a time from the application shadow's queue.
 */
package com.beldelin.dodo.ui.settings;

import static com.beldelin.dodo.AppStart.battery;
import static com.beldelin.dodo.AppStart.install;
import static com.beldelin.dodo.AppStart.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.HostActivityManager;
import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.core.BootReceiver;
import com.beldelin.dodo.ui.MainActivity;
import com.beldelin.dodo.ui.WelcomeActivity;
import com.beldelin.dodo.ui.WhiteListActivity;
import com.beldelin.dodo.ui.view.SettingSwitchItem;
import com.easy.battery.doctor.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppStart.freshProcess();
	}

	@After
	public void clearHost() {
		// TITLES is static; without clearing it, a title added in one test would make the launcher
		// seem to hold the shortcut in later tests.
		LauncherFavorites.TITLES.clear();
	}

	private SharedPreferences setting() {
		// Mode 0 is the private mode; the "setting" file is where the switch rows are expected to
		// write.
		return app.getSharedPreferences("setting", 0);
	}

	/** Starts the app and taps the Save tab's right title button, as the user opens settings. */
	private SettingActivity openSettings() throws Exception {
		return openSettings(AppStart.startApp(false));
	}

	/**
	 * The Save tab is found as the current tab's fragment; its right title button queues the
	 * SettingActivity intent, which AppStart.launch turns into a running activity.
	 */
	private SettingActivity openSettings(Activity main) throws Exception {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		View save = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag(tabs.getCurrentTabTag()).getView();
		save.findViewById(R.id.title_right_btn).performClick();
		return (SettingActivity) AppStart.launch(shadowOf(app).getNextStartedActivity());
	}

	/** Clicks a row and returns the activity intent it started (null if none). */
	private Intent click(Activity activity, int id) {
		// Returns null when the click started nothing; since the queue pops, each intent is read
		// only once.
		activity.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// ---- job 1: SettingActivity rows

	@Test
	public void settingSwitchesStoreTheirValuesWhereTheReadersFindThem() throws Exception {
		SettingActivity settings = openSettings();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing notification under id 70000 exists right after start.
		assertNotNull(shadowOf(nm).getNotification(70000));

		// One click flips each switch from its default: screen-lock cleaning turns on and the
		// other four turn off; settle gives the preference listeners time to react.
		settings.findViewById(R.id.auto_kill_apps).performClick();
		settings.findViewById(R.id.begin_charging_sound_setting).performClick();
		settings.findViewById(R.id.finish_charging_sound_setting).performClick();
		settings.findViewById(R.id.auto_startup_setting).performClick();
		settings.findViewById(R.id.show_notification_icon_setting).performClick();
		AppStart.settle(200);
		// Each default passed to getBoolean is the opposite of the expected value, so a missing
		// key fails the check.
		assertTrue(setting().getBoolean("optimize_item_screen_lock_clean", false));
		assertFalse(setting().getBoolean("begin_charging_sound_setting", true));
		assertFalse(setting().getBoolean("finish_charging_sound_setting", true));
		assertFalse(setting().getBoolean("auto_startup_setting", true));
		assertFalse(setting().getBoolean("show_notification_icon_setting", true));

		// NotificationHelper's PreferenceListener takes the ongoing notification away and back.
		assertNull(shadowOf(nm).getNotification(70000));
		// A second click turns the notification icon setting back on, and the notification
		// returns.
		settings.findViewById(R.id.show_notification_icon_setting).performClick();
		AppStart.settle(200);
		assertNotNull(shadowOf(nm).getNotification(70000));

		// BatteryNotifier: a screen lock now asks BatteryService to kill apps.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppStart.settle(200);
		// Started services are drained until one carries an action extra. If the queue runs out
		// first, kill is null and the next line fails.
		Intent kill;
		while ((kill = shadowOf(app).getNextStartedService()) != null && kill.getStringExtra("action") == null)
			;
		assertEquals("kill_app", kill.getStringExtra("action"));

		// BootReceiver: with auto start off, boot stops the service and ends the process.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// onReceive runs directly and synchronously. With auto start switched off above, it stops
		// BatteryService and kills this process's pid.
		assertEquals(BatteryService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void settingRowsOpenTheirScreensAndShowTheirValues() throws Exception {
		// The first start whitelists the two installed apps of the built-in list; one is then removed.
		install("com.whatsapp", null, 0, 0);
		// Both packages come from the built-in whitelist and are installed before the first start.
		install("com.tencent.mm", null, 0, 0);
		Activity main = AppStart.startApp(false);
		// The whitelist is a '|'-joined string, so two entries such as "a|b" split into 2.
		assertEquals(2, app.getSharedPreferences("white-list", 0).getString("kill_app_white_list", "").split("\\|").length);
		// Once one package is removed, the summary counts only the installed one and reads "1
		// apps".
		shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
		SettingActivity settings = openSettings(main);

		assertEquals("1 apps are never closed", text(settings.findViewById(R.id.white_list_setting), R.id.summary));
		assertEquals("On", text(settings.findViewById(R.id.battery_low_noti_setting), R.id.value));
		assertEquals("Version V1.2", text(settings.findViewById(R.id.check_update), R.id.button_name));

		// Each row's click starts one activity, popped and checked by its class name.
		assertEquals(WhiteListActivity.class.getName(), click(settings, R.id.white_list_setting).getComponent().getClassName());
		assertEquals(LowBatteryRemindActivity.class.getName(), click(settings, R.id.battery_low_noti_setting).getComponent().getClassName());
		assertEquals(BatteryMaintenanActivity.class.getName(), click(settings, R.id.battery_maintenance).getComponent().getClassName());
		assertEquals(ChargingSkillActivity.class.getName(), click(settings, R.id.charging_skill).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), click(settings, R.id.about).getComponent().getClassName());
		assertEquals(FeedBackActivity.class.getName(), click(settings, R.id.feedback).getComponent().getClassName());
		Intent praise = click(settings, R.id.praise);
		assertEquals(Intent.ACTION_VIEW, praise.getAction());
		// Praise starts a VIEW intent on a market details link for the app's package.
		assertEquals("market://details?id=com.easy.battery.doctor", praise.getDataString());

		// Check for update without a network: the button rests for 800 ms and the failure shows.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the check fail at once: the button turns unclickable and the
		// toast shows. After 900 ms, past its 800 ms rest, the button is clickable again.
		shadowOf(cm).setActiveNetworkInfo(null);
		View update = settings.findViewById(R.id.check_update);
		update.performClick();
		assertFalse(update.isClickable());
		assertEquals("Network error. Please try again later.", ShadowToast.getTextOfLatestToast());
		AppStart.settle(900);
		assertTrue(update.isClickable());
	}

	// ---- job 3: low-battery reminder

	private static final int[] THRESHOLDS = { R.id.low_battery_switch_value10, R.id.low_battery_switch_value15,
			R.id.low_battery_switch_value20, R.id.low_battery_switch_value25, R.id.low_battery_switch_value30 };

	private LowBatteryRemindActivity openLowBattery(SettingActivity settings) throws Exception {
		// The intent popped from the reminder row's click is launched as a new activity each time.
		return (LowBatteryRemindActivity) AppStart.launch(click(settings, R.id.battery_low_noti_setting));
	}

	private static int marked(Activity remind) {
		// Returns the index of the one selected row, or -1 when none is selected; a second
		// selected row fails the test. The 20% row is index 2.
		int mark = -1;
		for (int i = 0; i < THRESHOLDS.length; i++)
			if (((SettingSwitchItem) remind.findViewById(THRESHOLDS[i])).getSelected() == 1) {
				assertEquals("one threshold marked", -1, mark);
				mark = i;
			}
		return mark;
	}

	@Test
	public void lowBatteryReminderStoresTheThresholdBatteryNotifierUses() throws Exception {
		SettingActivity settings = openSettings();
		LowBatteryRemindActivity remind = openLowBattery(settings);
		assertEquals(2, marked(remind)); // 20 by default

		remind.findViewById(R.id.low_battery_switch_value25).performClick();
		// Tapping the 25 row stores 25 under low_battery_spinner and moves the mark to index 3.
		assertEquals(25, setting().getInt("low_battery_spinner", 0));
		assertEquals(3, marked(remind));

		// Going from 26 to 25 reaches the new threshold, and the notifier starts
		// LowBatteryNotifyActivity.
		battery(26, 0);
		battery(25, 0);
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(LowBatteryNotifyActivity.class.getName(), notice.getComponent().getClassName());
		Activity notify = AppStart.launch(notice);
		// The message is read from the latest dialog, which the notify activity shows while it
		// stays open.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals("Battery is down to 25%. Turn on power saving to make it last longer.", message.getText().toString());
		assertFalse(notify.isFinishing());
	}

	@Test
	public void thresholdRowsAreGreyedAndUnclickableWhileTheReminderIsOff() throws Exception {
		SettingActivity settings = openSettings();
		LowBatteryRemindActivity remind = openLowBattery(settings);
		// The switch click stores false. Every threshold row becomes unclickable and grey, but the
		// selection is kept.
		remind.findViewById(R.id.low_battery_switchbtn).performClick();
		assertFalse(setting().getBoolean("low_battery_switchbtn", true));
		int grey = app.getResources().getColor(R.color.toggle_title_grey);
		for (int id : THRESHOLDS) {
			View row = remind.findViewById(id);
			assertFalse(row.isClickable());
			assertEquals(grey, ((TextView) row.findViewById(R.id.swith_name)).getCurrentTextColor());
		}
		assertEquals(2, marked(remind)); // the stored 20 stays marked

		// Opened again with the reminder off, the rows stay unclickable.
		remind = openLowBattery(settings);
		// A fresh instance reads the stored off state and builds its rows unclickable.
		for (int id : THRESHOLDS)
			assertFalse(remind.findViewById(id).isClickable());

		// With the reminder off, falling from 21 to the stored threshold of 20 starts no activity.
		battery(21, 0);
		battery(20, 0);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Switched on again, the rows take taps.
		remind.findViewById(R.id.low_battery_switchbtn).performClick();
		// Turning the switch back on makes every threshold row clickable again.
		for (int id : THRESHOLDS)
			assertTrue(remind.findViewById(id).isClickable());
	}

	// ---- job 4: tips pages

	@Test
	public void tipsPagesShowTheBundledTips() throws Exception {
		SettingActivity settings = openSettings();
		Activity maintenance = AppStart.launch(click(settings, R.id.battery_maintenance));
		WebView page = (WebView) maintenance.findViewById(R.id.battery_maintena_info);
		// Each tips page loads its page from the app's asset folder and hides the error message.
		assertEquals("file:///android_asset/Battery_Tips.htm", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, maintenance.findViewById(R.id.battery_maintena_error_msg).getVisibility());

		Activity charging = AppStart.launch(click(settings, R.id.charging_skill));
		page = (WebView) charging.findViewById(R.id.charg_skill_info);
		assertEquals("file:///android_asset/Charging_Tips.htm", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
		// open throws an IOException for a missing asset, so this loop proves both pages are
		// bundled.
		for (String asset : new String[] { "Battery_Tips.htm", "Charging_Tips.htm" })
			app.getAssets().open(asset).close();
	}

	// ---- job 5: about

	@Test
	public void aboutLinksOpenThroughAChooser() throws Exception {
		Activity about = AppStart.launch(click(openSettings(), R.id.about));
		String[] urls = { "https://www.facebook.com/pages/sampledev/100000000000000",
				"https://plus.google.com/+sampledev/posts#+sampledev/posts", "https://twitter.com/sampledev" };
		int[] ids = { R.id.facebook, R.id.google, R.id.twitter };
		// ids and urls are paired by index; each link click yields a chooser that wraps a VIEW
		// intent for that address.
		for (int i = 0; i < ids.length; i++) {
			Intent chooser = click(about, ids[i]);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
	}

	// ---- job 6: shortcuts

	private Intent lastInstallBroadcast() {
		// Keeps the last INSTALL_SHORTCUT broadcast, or null when none was sent.
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
				last = intent;
		return last;
	}

	private static void assertOptimizeShortcut(Intent install) {
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Optimize Now", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShortCutActivity.class.getName(), target.getComponent().getClassName());
		// duplicate defaults to true here, so the check fails unless the broadcast sets it to
		// false.
		assertFalse(install.getBooleanExtra("duplicate", true));
	}

	@Test
	public void optimizeShortcutIsInstalledOnFirstStartFromSettingsAndForTheLauncher() throws Exception {
		SettingActivity settings = openSettings();
		// The first start has already broadcast the shortcut and stored its name.
		assertOptimizeShortcut(lastInstallBroadcast()); // first start
		assertEquals("Optimize Now", PreferenceStore.getStringPref("shortcut_name", ""));

		// Broadcasts and the stored name are cleared, so the add_onekey row must send the shortcut
		// again.
		shadowOf(app).clearBroadcastIntents();
		PreferenceStore.putStringPref("shortcut_name", "");
		settings.findViewById(R.id.add_onekey).performClick();
		assertOptimizeShortcut(lastInstallBroadcast());
		assertEquals("Optimize Now", PreferenceStore.getStringPref("shortcut_name", ""));

		Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT)
				.setComponent(new ComponentName(app, ShortcutAddActivity.class));
		Activity picker = AppStart.launch(request);
		// A CREATE_SHORTCUT request finishes the picker at once with RESULT_OK, and its result is
		// the same install intent.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertOptimizeShortcut(shadowOf(picker).getResultIntent());
	}

	@Test
	public void shortcutIsNotAddedAgainWhenTheLauncherHasIt() throws Exception {
		ProviderInfo favorites = new ProviderInfo();
		// Registers LauncherFavorites for the launcher2 settings authority, with the launcher's
		// read permission, under an installed launcher package. Holding "Optimize Now" makes a
		// title query find the shortcut.
		favorites.authority = "com.android.launcher2.settings";
		favorites.readPermission = "com.android.launcher.permission.READ_SETTINGS";
		favorites.name = LauncherFavorites.class.getName();
		favorites.packageName = "com.android.launcher";
		install("com.android.launcher", null, 0, 0, favorites);
		Robolectric.buildContentProvider(LauncherFavorites.class).create(favorites);
		LauncherFavorites.TITLES.add("Optimize Now");

		SettingActivity settings = openSettings();
		shadowOf(app).clearBroadcastIntents();
		PreferenceStore.putStringPref("shortcut_name", "");
		settings.findViewById(R.id.add_onekey).performClick();
		// When the launcher reports the title, the click sends no broadcast and leaves the stored
		// name empty.
		assertNull(lastInstallBroadcast());
		assertEquals("", PreferenceStore.getStringPref("shortcut_name", ""));
	}

	// ---- job 7: the home-screen shortcut

	private ActivityManager runningApps() {
		install("com.example.game", null, 0, 0);
		install("com.whatsapp", null, 0, 0);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Two packages run under pids 1001 and 1002 with 2048 kB and 4096 kB of PSS, and only the
		// second one is whitelisted.
		AppStart.running(process("com.example.game", 1001, 1001), process("com.whatsapp", 1002, 1002));
		HostActivityManager.setPss(1001, 2048);
		HostActivityManager.setPss(1002, 4096);
		app.getSharedPreferences("white-list", 0).edit().putString("kill_app_white_list", "com.whatsapp").commit();
		return am;
	}

	/** Taps the shortcut, which closes itself once its kill and animation are done. */
	private ShortCutActivity tapShortcut() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, ShortCutActivity.class));
		// The source bounds place the animated view at left 20 and top 300 - 25 = 275.
		launch.setSourceBounds(new Rect(20, 300, 120, 400));
		ShortCutActivity shortcut = (ShortCutActivity) AppStart.launch(launch);
		// Waits for the activity to finish, after its kill and animation are done.
		AppStart.until(shortcut::isFinishing);
		return shortcut;
	}

	@Test
	public void shortcutKillsBackgroundAppsAndShowsTheFreedMemory() throws Exception {
		ActivityManager am = runningApps();
		ShortCutActivity shortcut = tapShortcut();

		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) shortcut.animView.getLayoutParams();
		assertEquals(20, at.leftMargin);
		assertEquals(300 - 25, at.topMargin);
		assertEquals(View.VISIBLE, shortcut.animView.getVisibility());
		// Only the app off the whitelist is killed; its 2048 kB are reported.
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		// The 2.10 matches 2048 × 1024 = 2,097,152 bytes, given in millions to two places.
		assertEquals("2.10 MB of memory freed", shortcut.textView.getText().toString());
		int width = shortcut.getWindowManager().getDefaultDisplay().getWidth();
		// The back view must span at least 80% of the display width.
		assertTrue(shortcut.backView.getLayoutParams().width >= (int) (0.8 * width));
	}

	@Test
	public void shortcutReportsTooFrequentInsideTheKillInterval() throws Exception {
		ActivityManager am = runningApps();
		// A kill recorded 4 minutes ago falls inside the interval, so nothing is killed and the
		// too-frequent text shows.
		PreferenceStore.putLongPref("last_kill_time", System.currentTimeMillis() - 4 * 60 * 1000L);
		ShortCutActivity shortcut = tapShortcut();
		assertNull(shadowOf(am).getBackgroundPackage());
		assertEquals("Just cleaned. Try again in a little while.", shortcut.textView.getText().toString());
	}

	// ---- job 8: welcome pager

	@Test
	public void welcomePagerShowsTwoPagesUntilTheAppIsLoadedThenOpensTheMainScreen() throws Exception {
		Activity welcome = AppStart.launch(new Intent(app, WelcomeActivity.class));
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
		// The pager has two pages; moving to page 1 settles there before the activity finishes and
		// starts MainActivity.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppStart.settle(500);
		assertEquals(1, pager.getCurrentItem());
		AppStart.until(welcome::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
