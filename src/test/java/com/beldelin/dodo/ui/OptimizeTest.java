/*
 * Drives the app's Optimize flow under Robolectric, from the start screen through the Optimize
 * screen, its running-app list, the whitelist and the remaining-time screen, and then checks the
 * item and optimizer classes directly. setUp builds the simulated device every test relies on:
 * installed apps, running processes with memory sizes, radios on, manual full brightness and a
 * ten-minute timeout. Screens are reached by clicking; follow and followForResult launch what the
 * previous screen recorded as started, and returnTo delivers the result back by hand. The request
 * field links followForResult to returnTo, so the two must be called in that order. Expected
 * savings are computed from BatteryRecord with the same inputs the device state implies.
 */
package com.beldelin.dodo.ui;

import static com.beldelin.dodo.AppStart.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.HostActivityManager;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.optimize.items.BluetoothItem;
import com.beldelin.dodo.optimize.items.BrightnessItem;
import com.beldelin.dodo.optimize.items.DataItem;
import com.beldelin.dodo.optimize.items.OptimizeItem;
import com.beldelin.dodo.optimize.items.TimeoutItem;
import com.beldelin.dodo.optimize.items.WifiItem;
import com.beldelin.dodo.optimizer.BluetoothOptimizer;
import com.beldelin.dodo.optimizer.BrightnessOptimizer;
import com.beldelin.dodo.optimizer.DataOptimizer;
import com.beldelin.dodo.optimizer.RunningAppOptimizer;
import com.beldelin.dodo.optimizer.TimeoutOptimizer;
import com.beldelin.dodo.optimizer.WifiOptimizer;
import com.beldelin.dodo.stats.AppUsage;
import com.beldelin.dodo.task.TaskKillManager;
import com.beldelin.dodo.ui.view.BatteryView;
import com.easy.battery.doctor.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 7: the Optimize screen, its running-app list, the whitelist and the remaining-time screen,
 * each reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {

	/**
	 * Only the first two packages end up killable: the third is left unmarked by the whitelist, as
	 * the app-list and optimizer tests show.
	 */
	static final String ALPHA = "com.example.alpha", BETA = "com.example.beta", WHATSAPP = "com.whatsapp";

	private Application app;
	private ContentResolver resolver;
	private WifiManager wifi;
	private BluetoothAdapter bluetooth;
	/**
	 * Last Wi-Fi and Bluetooth states that were broadcast. No real state is -1, so the first
	 * systemBroadcasts call always sends both.
	 */
	private int wifiSent = -1, bluetoothSent = -1;
	/**
	 * The activity returned by startApp; tests click its header button or header tips to reach the
	 * other screens.
	 */
	private Activity main;

	// ---- the device: installed apps, running processes, radios and screen settings

	@Before
	public void setUp() throws Exception {
		AppStart.freshProcess();
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		AppStart.install(ALPHA, "Alpha", 0, 0);
		AppStart.install(BETA, "Beta", 0, 0);
		AppStart.install(WHATSAPP, "WhatsApp", 0, 0); // on the app's default whitelist
		AppStart.install("com.android.sys", "Sys", 0, ApplicationInfo.FLAG_SYSTEM);
		// The tests below show that this app's own process and the system-flagged package are
		// never offered for killing, leaving the three user apps.
		AppStart.running(AppStart.process(app.getPackageName(), 100, 10100), AppStart.process(ALPHA, 101, 10101),
				AppStart.process(BETA, 102, 10102), AppStart.process(WHATSAPP, 103, 10103),
				AppStart.process("com.android.sys", 104, 1000));
		// Only the first two processes get a size: 5120 and 2048 are shown as "5.00MB" and
		// "2.00MB" in the app list, and the third, with none set, shows "0.00MB" and sorts last.
		HostActivityManager.setPss(101, 5120);
		HostActivityManager.setPss(102, 2048);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
		// Mode 0 is manual brightness, here at its maximum of 255, and the timeout is 600000 ms
		// (ten minutes). The constants BRIGHTNESS and TIMEOUT below assume exactly these values.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
	}

	/**
	 * The system's part: Robolectric's WifiManager and BluetoothAdapter change state without the
	 * broadcasts a device sends, so they are sent here whenever a state changed.
	 */
	private void systemBroadcasts() {
		// A broadcast goes out only when the state differs from the last one sent, so repeated
		// polling does not send the same state again.
		if (wifi.getWifiState() != wifiSent) {
			wifiSent = wifi.getWifiState();
			app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, wifiSent));
		}
		if (bluetooth.getState() != bluetoothSent) {
			bluetoothSent = bluetooth.getState();
			app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_STATE, bluetoothSent));
		}
	}

	/** Lets the device, and the system's broadcasts, run until the condition holds. */
	private void until(BooleanSupplier condition) throws Exception {
		// The condition is checked inside AppStart.until's polling. A radio state changed by an
		// optimizer is therefore broadcast before the condition is tested again.
		AppStart.until(() -> {
			systemBroadcasts();
			return condition.getAsBoolean();
		});
	}

	// ---- the app, from its start

	/** Starts the app, with the battery at 50 %. */
	private void startApp() throws Exception {
		main = AppStart.startApp(false);
		AppStart.battery(50, 0);
		// Both fields start at -1, so this call sends the initial Wi-Fi and Bluetooth states right
		// after the battery level.
		systemBroadcasts();
	}

	private Activity follow(Activity from) throws Exception {
		// Robolectric only records the intent a screen starts, so it is read from the shadow and
		// launched explicitly.
		Intent next = shadowOf(from).getNextStartedActivity();
		return AppStart.launch(next);
	}

	/**
	 * The intent of the last activity started for a result. returnTo hands it back so the caller
	 * gets its own request.
	 */
	private Intent request;

	/** Follows an activity started for a result with the given request code. */
	private Activity followForResult(Activity from, int requestCode) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// The tests use 2001 for the running-app list and 10001 for the whitelist.
		assertEquals(requestCode, started.requestCode);
		request = started.intent;
		return AppStart.launch(request);
	}

	/** Hands the finished activity's result back to the one that started it. */
	private void returnTo(Activity caller, Activity finished) throws Exception {
		// The finished screen must already have called finish. Its result code and data are then
		// passed to the caller by hand, because the shadow does not route them.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppStart.settle(200);
	}

	/** Save tab → header button → Optimize, with its scan run to the end. */
	private OptimizeActivity openOptimize() throws Exception {
		main.findViewById(R.id.header_battery_btn).performClick();
		OptimizeActivity optimize = (OptimizeActivity) follow(main);
		// Without waiting for the scan, rows could still be missing or locked when the test
		// inspects them.
		scanned(optimize);
		return optimize;
	}

	/** The scan is done once a task posted after it has run and its messages were handled. */
	private void scanned(OptimizeActivity optimize) throws Exception {
		// A one-element array, because a lambda can only capture effectively final locals.
		// Runnables on one Handler run in posting order, so once this one has run, every scan job
		// posted before it has run too. settle then lets the UI messages those jobs sent be
		// handled.
		boolean[] ran = new boolean[1];
		optimize.workerHandler.post(() -> ran[0] = true);
		until(() -> ran[0]);
		AppStart.settle(200);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row whose title starts with the given string. */
	private View row(Activity a, int titleId) {
		// Matches on the title's prefix because the apps row shows a count, as in "(2)". A null
		// result is what tests use to show that a row is absent.
		ViewGroup content = (ViewGroup) a.findViewById(R.id.optimize_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView title = (TextView) content.getChildAt(i).findViewById(R.id.title);
			if (title != null && title.getText().toString().startsWith(app.getString(titleId)))
				return content.getChildAt(i);
		}
		return null;
	}

	private static String rowTitle(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	private static String rowTips(View row) {
		return ((TextView) row.findViewById(R.id.tips)).getText().toString();
	}

	private static String check(View row) {
		// The image name of the row's check view: "item_checked", "item_unchecked", or
		// "opt_item_ok" once the item has been run.
		return image(row, R.id.checked);
	}

	private static int fill(View batteryView) throws Exception {
		// BatteryView's fill level is read from its private progress field by reflection; at 50 %
		// it is 50.
		Field progress = BatteryView.class.getDeclaredField("progress");
		progress.setAccessible(true);
		return progress.getInt(batteryView);
	}

	/** Minutes as the screens show them: whole hours, then whole minutes left. */
	private String hoursMinutes(float minutes) {
		// Both parts are truncated: 135.7 minutes gives 2 whole hours and 135.7 % 60 = 15.7, so 15
		// minutes.
		return (int) (minutes / 60) + app.getString(R.string.short_hour) + " " + (int) (minutes % 60)
				+ app.getString(R.string.short_min);
	}

	// Savings at 50 % for this device: two killable apps, brightness 255 of 255 by hand, a 10 min
	// timeout, Wi-Fi and Bluetooth on.
	private static final float APPS = BatteryRecord.getCountPart(50, false, 2);
	/**
	 * The last argument is the band for brightness 255. Brightness 128 uses band 50 in the item
	 * test below.
	 */
	private static final float BRIGHTNESS = BatteryRecord.getScreenPart(50, false, 100);
	/**
	 * The timeout part takes the timeout itself in milliseconds, here the 600000 set in setUp.
	 */
	private static final float TIMEOUT = BatteryRecord.getTimeoutPart(50, 600000);
	private static final float WIFI = BatteryRecord.getRadioPart(50, false);
	private static final float BLUETOOTH = BatteryRecord.getBluetoothPart(50, false);

	@Test
	public void scanListsEachActiveItemAndPredictsTheCheckedSavings() throws Exception {
		startApp();
		OptimizeActivity optimize = openOptimize();

		assertEquals("50%", text(optimize, R.id.battery_level));
		// The fill follows the 50 % level that startApp set.
		assertEquals(50, fill(optimize.findViewById(R.id.battery_view)));
		int[] titles = { R.string.running_apps, R.string.wifi, R.string.data, R.string.brightness, R.string.timeout,
				R.string.bluetooth };
		// The title is the assertion message, so a failure names the missing row.
		for (int title : titles)
			assertTrue(app.getString(title), row(optimize, title) != null);
		// apps, brightness and timeout are checked from the start; Wi-Fi, data and Bluetooth not
		assertEquals(app.getString(R.string.running_apps) + "(2)", rowTitle(row(optimize, R.string.running_apps)));
		assertEquals("item_checked", check(row(optimize, R.string.brightness)));
		assertEquals("item_unchecked", check(row(optimize, R.string.wifi)));
		assertEquals(app.getString(R.string.save_expect), text(optimize, R.id.header_battery_title));
		// The first prediction sums only the rows checked from the start. Wi-Fi, data and
		// Bluetooth add nothing until checked.
		assertEquals(hoursMinutes(APPS + BRIGHTNESS + TIMEOUT), text(optimize, R.id.header_battery_tips));
		assertEquals(app.getString(R.string.optimize_now), text(optimize, R.id.header_battery_btn));
		assertTrue(optimize.findViewById(R.id.header_battery_btn).isEnabled());
	}

	@Test
	public void checkingRowsInAndOutMovesThePredictionAndTheButton() throws Exception {
		startApp();
		main.findViewById(R.id.header_battery_btn).performClick();
		OptimizeActivity optimize = (OptimizeActivity) follow(main);
		// while scanning the rows are locked
		until(() -> row(optimize, R.string.running_apps) != null);
		View apps = row(optimize, R.string.running_apps);
		// The apps row starts checked, so a handled tap would show it unchecked. Still being
		// checked after the tap shows the row was locked.
		apps.findViewById(R.id.checked).performClick();
		assertEquals("item_checked", check(apps));
		scanned(optimize);

		View wifiRow = row(optimize, R.string.wifi);
		wifiRow.findViewById(R.id.checked).performClick();
		AppStart.settle(200);
		assertEquals("item_checked", check(wifiRow));
		// A checked toggle row swaps its tips text, and its part is added to the header's
		// prediction.
		assertEquals(app.getString(R.string.optimize_toggle_tips), rowTips(wifiRow));
		assertEquals(hoursMinutes(APPS + BRIGHTNESS + TIMEOUT + WIFI), text(optimize, R.id.header_battery_tips));

		// a tap on the row itself toggles too
		row(optimize, R.string.timeout).performClick();
		assertEquals("item_unchecked", check(row(optimize, R.string.timeout)));
		AppStart.settle(200);
		// Unchecking the timeout row takes exactly TIMEOUT off the sum.
		assertEquals(hoursMinutes(APPS + BRIGHTNESS + WIFI), text(optimize, R.id.header_battery_tips));

		// with every row out there is nothing to do
		for (int title : new int[] { R.string.running_apps, R.string.wifi, R.string.brightness })
			row(optimize, title).findViewById(R.id.checked).performClick();
		AppStart.settle(200);
		// Data was never checked, so with these three rows and the timeout out, nothing is left to
		// run and the button reads complete.
		assertEquals(app.getString(R.string.complete), text(optimize, R.id.header_battery_btn));
		assertEquals(hoursMinutes(0), text(optimize, R.id.header_battery_tips));
		row(optimize, R.string.bluetooth).findViewById(R.id.checked).performClick();
		AppStart.settle(200);
		// Checking any single row brings the optimize button back, with only that row's part
		// predicted.
		assertEquals(app.getString(R.string.optimize_now), text(optimize, R.id.header_battery_btn));
		assertEquals(hoursMinutes(BLUETOOTH), text(optimize, R.id.header_battery_tips));
	}

	@Test
	public void optimizeNowRunsEachCheckedItemUntilComplete() throws Exception {
		startApp();
		main.findViewById(R.id.header_battery_btn).performClick();
		// Built through a controller rather than follow, so the test can pause and resume the
		// screen below.
		ActivityController<OptimizeActivity> screen = Robolectric.buildActivity(OptimizeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		OptimizeActivity optimize = screen.get();
		scanned(optimize);
		row(optimize, R.string.wifi).findViewById(R.id.checked).performClick();
		row(optimize, R.string.bluetooth).findViewById(R.id.checked).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so the later check for notification 70000 only passes if this run posted it.
		notifications.cancelAll();

		optimize.findViewById(R.id.header_battery_btn).performClick();
		assertEquals(app.getString(R.string.optimizing), text(optimize, R.id.header_battery_btn));
		assertFalse(optimize.findViewById(R.id.header_battery_btn).isEnabled());
		// the rows are locked while optimizing
		View data = row(optimize, R.string.data);
		// Data was unchecked before the run, so a handled tap would check it.
		data.findViewById(R.id.checked).performClick();
		assertEquals("item_unchecked", check(data));
		// leaving and coming back while optimizing does not offer a second run
		screen.pause().resume();
		AppStart.battery(50, 0);
		assertEquals(app.getString(R.string.optimizing), text(optimize, R.id.header_battery_btn));

		until(() -> text(optimize, R.id.header_battery_btn).equals(app.getString(R.string.complete)));
		assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
		assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());
		// After the run brightness is automatic (mode 1) at 51 and the timeout is 30000 ms. The
		// killed packages are listed in the order they were killed.
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(51, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(Arrays.asList(ALPHA, BETA), HostActivityManager.getKilled());
		for (int title : new int[] { R.string.running_apps, R.string.wifi, R.string.brightness, R.string.timeout,
				R.string.bluetooth })
			assertEquals(app.getString(title), "opt_item_ok", check(row(optimize, title)));
		// Once complete, the header's title changes to the saved-time title and shows the sum of
		// every part that was run.
		assertEquals(app.getString(R.string.save), text(optimize, R.id.header_battery_title));
		assertEquals(hoursMinutes(APPS + WIFI + BRIGHTNESS + TIMEOUT + BLUETOOTH),
				text(optimize, R.id.header_battery_tips));
		assertTrue(shadowOf(notifications).getNotification(70000) != null);

		// Once the run is complete, the header button closes the screen.
		optimize.findViewById(R.id.header_battery_btn).performClick();
		assertTrue(optimize.isFinishing());
	}

	private static List<String> texts(ListView list, int id) {
		// getChildCount counts only the rows the ListView has laid out, so this reads the rows on
		// screen, not the whole adapter.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return texts;
	}

	@Test
	public void runningAppsRowListsTheKillableAppsAndKillsThemOneByOne() throws Exception {
		startApp();
		OptimizeActivity optimize = openOptimize();
		View apps = row(optimize, R.string.running_apps);
		apps.performClick();
		// The tap only records the start of the app list for a result; this test checks its class
		// and does not open it.
		assertEquals(OptimizeAppActivity.class.getName(),
				shadowOf(optimize).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The run uses the default checks, so the apps row kills both marked packages.
		optimize.findViewById(R.id.header_battery_btn).performClick();
		until(() -> text(optimize, R.id.header_battery_btn).equals(app.getString(R.string.complete)));
		// the row's list was filled with the marked apps, each got its done mark, and it folded up
		assertEquals(Arrays.asList(ALPHA, BETA), HostActivityManager.getKilled());
		ListView list = (ListView) apps.findViewById(R.id.list_view);
		// After the run the row's list is hidden, yet its adapter still holds both killed apps,
		// each with a visible mark.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View item = list.getAdapter().getView(i, null, list);
			assertEquals(i == 0 ? "Alpha" : "Beta", ((TextView) item.findViewById(R.id.title)).getText().toString());
			assertEquals(View.VISIBLE, item.findViewById(R.id.checked).getVisibility());
		}
		// Once the apps are killed, the row's title loses its count.
		assertEquals(app.getString(R.string.running_apps), rowTitle(apps));
		assertEquals("opt_item_ok", check(apps));

		// within the kill interval a new scan finds nothing to kill and shows no apps row
		optimize.findViewById(R.id.header_battery_btn).performClick();
		OptimizeActivity again = openOptimize();
		assertNull(row(again, R.string.running_apps));
		assertTrue(row(again, R.string.wifi) != null);
	}

	@Test
	public void appListCleansTheCheckedAppsAndReportsTheCountBack() throws Exception {
		startApp();
		OptimizeActivity optimize = openOptimize();
		row(optimize, R.string.running_apps).performClick();
		OptimizeAppActivity list = (OptimizeAppActivity) followForResult(optimize, 2001);
		AppStart.settle(200);
		ListView apps = (ListView) list.findViewById(R.id.list);
		// The list includes the whitelisted app and is ordered by size, largest first, with the
		// sizes set in setUp.
		assertEquals(Arrays.asList("Alpha", "Beta", "WhatsApp"), texts(apps, R.id.app_name));
		assertEquals(Arrays.asList(app.getString(R.string.opt_app_summary, "5.00MB"),
				app.getString(R.string.opt_app_summary, "2.00MB"), app.getString(R.string.opt_app_summary, "0.00MB")),
				texts(apps, R.id.summary));
		// The second app is marked for killing, and the whitelisted third is not. The button
		// counts only the marked ones.
		assertEquals("item_checked", image(apps.getChildAt(1), R.id.check_img));
		assertEquals("item_unchecked", image(apps.getChildAt(2), R.id.check_img));
		assertEquals(app.getString(R.string.clean_up_now) + "(2)", text(list, R.id.optimize_btn));

		// a check toggles "kill this"
		apps.getChildAt(1).findViewById(R.id.check_img).performClick();
		AppStart.settle(200);
		assertEquals("item_unchecked", image(apps.getChildAt(1), R.id.check_img));
		assertEquals(app.getString(R.string.clean_up_now) + "(1)", text(list, R.id.optimize_btn));

		// an app opens its system details screen
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + ALPHA, details.getData().toString());

		// back from the whitelist with Save, the apps are marked again from it
		list.findViewById(R.id.title_right_btn).performClick();
		WhiteListActivity whiteList = (WhiteListActivity) followForResult(list, 10001);
		until(() -> whiteList.apps != null);
		whiteList.findViewById(R.id.btn_save).performClick();
		returnTo(list, whiteList);
		assertEquals("item_checked", image(apps.getChildAt(1), R.id.check_img));
		assertEquals(app.getString(R.string.clean_up_now) + "(2)", text(list, R.id.optimize_btn));

		apps.getChildAt(0).findViewById(R.id.check_img).performClick();
		list.findViewById(R.id.optimize_btn).performClick();
		// The kill finishes once the killed app's row is gone and the button is enabled again.
		// Only the still-marked second app was killed.
		until(() -> apps.getChildCount() == 2 && list.findViewById(R.id.optimize_btn).isEnabled());
		assertEquals(Arrays.asList(BETA), HostActivityManager.getKilled());
		assertEquals(Arrays.asList("Alpha", "WhatsApp"), texts(apps, R.id.app_name));
		// After a kill the button turns into a back button, and its click finishes the list with
		// the kill count as result.
		assertEquals(app.getString(R.string.back), text(list, R.id.optimize_btn));

		list.findViewById(R.id.optimize_btn).performClick();
		returnTo(optimize, list);
		assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("kill_app_count", 0));
		// The returned count of 1 sets the Optimize screen's total to the app part for one app.
		assertEquals(BatteryRecord.getCountPart(50, false, 1), optimize.totalSaved, 0.001f);
	}

	@Test
	public void whiteListSavesTheCheckedAppsAndCancelOrBackLeaveIt() throws Exception {
		startApp();
		OptimizeActivity optimize = openOptimize();
		row(optimize, R.string.running_apps).performClick();
		OptimizeAppActivity list = (OptimizeAppActivity) followForResult(optimize, 2001);
		SharedPreferences prefs = app.getSharedPreferences("white-list", 0);
		// By the time the app list is open, the whitelist preference holds the default package.
		assertEquals(WHATSAPP, prefs.getString("kill_app_white_list", null));

		list.findViewById(R.id.title_right_btn).performClick();
		WhiteListActivity whiteList = (WhiteListActivity) followForResult(list, 10001);
		// The whitelist loads its apps off the main thread, and the test waits for its apps field
		// to be set.
		until(() -> whiteList.apps != null);
		AppStart.settle(200);
		ListView apps = (ListView) whiteList.findViewById(R.id.list_view);
		assertEquals(View.GONE, whiteList.findViewById(R.id.loading_info).getVisibility());
		// whitelisted first, system apps and this app left out
		assertEquals(Arrays.asList("WhatsApp", "Alpha", "Beta"), texts(apps, R.id.app_name));
		assertEquals("item_checked", image(apps.getChildAt(0), R.id.check_view));
		assertEquals("item_unchecked", image(apps.getChildAt(1), R.id.check_view));

		apps.performItemClick(apps.getChildAt(0), 0, 0);
		// Unchecking the first app and checking the third swaps which package is saved.
		apps.performItemClick(apps.getChildAt(2), 2, 2);
		AppStart.settle(200);
		assertEquals("item_unchecked", image(apps.getChildAt(0), R.id.check_view));
		assertEquals("item_checked", image(apps.getChildAt(2), R.id.check_view));
		whiteList.findViewById(R.id.btn_save).performClick();
		AppStart.settle(200);
		assertTrue(whiteList.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(whiteList).getResultCode());
		// The result carries the number of whitelisted apps, here 1, and the preference now holds
		// only the second package.
		assertEquals(1, shadowOf(whiteList).getResultIntent().getIntExtra("extra_white_list_count", -1));
		assertEquals(BETA, prefs.getString("kill_app_white_list", null));

		// Cancel, the title's back arrow and the back key leave the list as it was
		for (int leave : new int[] { R.id.btn_cancel, R.id.title_left_btn, 0 }) {
			list.findViewById(R.id.title_right_btn).performClick();
			WhiteListActivity other = (WhiteListActivity) followForResult(list, 10001);
			until(() -> other.apps != null);
			AppStart.settle(200);
			ListView rows = (ListView) other.findViewById(R.id.list_view);
			// The saved whitelist now puts the second package first.
			assertEquals(Arrays.asList("Beta", "Alpha", "WhatsApp"), texts(rows, R.id.app_name));
			// Toggling a row before leaving proves that the change is dropped, not merely absent.
			rows.performItemClick(rows.getChildAt(1), 1, 1);
			if (leave != 0)
				other.findViewById(leave).performClick();
			else
				other.onBackPressed();
			AppStart.settle(200);
			assertTrue(other.isFinishing());
			// Each way out finishes with RESULT_CANCELED and leaves the stored whitelist as it
			// was.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
			assertEquals(BETA, prefs.getString("kill_app_white_list", null));
		}
	}

	/** As the remaining-time screen writes whole minutes: "2h 5m", "0m". */
	private static String duration(float minutes) {
		// 125.9 minutes gives "2h 5m" and 0 gives "0m". Whole hours with no minutes, such as 120,
		// give "2h " with a trailing space.
		int hours = (int) (minutes / 60), mins = (int) (minutes % 60);
		return (hours > 0 ? hours + "h " : "") + (mins > 0 || hours <= 0 ? mins + "m" : "");
	}

	@Test
	public void remainingTimeScreenEstimatesEachActivityFromTheBattery() throws Exception {
		startApp();
		// The start screen's header tips open the remaining-time screen.
		main.findViewById(R.id.header_battery_tips).performClick();
		Activity available = follow(main);
		ListView list = (ListView) available.findViewById(R.id.available_list);
		int[] titles = { R.string.call_2g, R.string.call_3g, R.string.internet_3g, R.string.wifi, R.string.movies,
				R.string.music, R.string.bluetooth, R.string.gps, R.string.game_3d, R.string.game_2d, R.string.reading,
				R.string.online_video, R.string.take_photos, R.string.voice_memos, R.string.record_video };
		// Each adapter item is a map whose "title" entry holds the row's title, in this order.
		assertEquals(15, list.getAdapter().getCount());
		for (int i = 0; i < 15; i++)
			assertEquals(app.getString(titles[i]), ((Map) list.getAdapter().getItem(i)).get("title"));
		assertEquals(Arrays.asList("2G calls", "3G calls", "3G internet"), texts(list, R.id.title).subList(0, 3));
		float juice = BatteryRecord.getRemainingJuice(50, false);
		// Each expected time scales a per-row figure by the remaining juice over 1500, for the
		// 2G-call and 3G-internet rows.
		assertEquals(duration(507f * juice / 1500f), texts(list, R.id.result).get(0));
		assertEquals(duration(344.6f * juice / 1500f), texts(list, R.id.result).get(2));

		// A new battery level updates the open screen's results without reopening it.
		AppStart.battery(20, 0);
		juice = BatteryRecord.getRemainingJuice(20, false);
		assertEquals(duration(507f * juice / 1500f), texts(list, R.id.result).get(0));
	}

	// ---- the rules the jobs rest on

	/** An item as the Optimize screen makes it: scanned, given its row, checked in or out. */
	private float saving(OptimizeItem item, boolean checked) {
		// The item is built in the order the Optimize screen uses: state read, row created, check
		// set, then its saving computed for level 50 and the same false flag the header constants
		// use.
		item.applyState(false);
		item.createView(LayoutInflater.from(app), new LinearLayout(app));
		item.setChecked(checked);
		return item.computeValue(50, false);
	}

	private float brightnessSaving(int mode, int brightness) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// Each call writes the settings first, so the new item reads the mode and brightness
		// passed in.
		return saving(new BrightnessItem(app, new BrightnessOptimizer(), handler), true);
	}

	private float timeoutSaving(int timeout) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		return saving(new TimeoutItem(app, new TimeoutOptimizer(), handler), true);
	}

	/**
	 * One main-looper handler, given to every item built in the item test.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Test
	public void eachItemSavesItsOwnPartWhileItsSettingIsOnAndItIsChecked() throws Exception {
		assertEquals(WIFI, saving(new WifiItem(app, new WifiOptimizer(), handler), true), 0.001f);
		// An unchecked item saves nothing, even with its setting on.
		assertEquals(0, saving(new WifiItem(app, new WifiOptimizer(), handler), false), 0);
		assertEquals(BatteryRecord.getDataPart(50, false), saving(new DataItem(app, new DataOptimizer(), handler), true),
				0.001f);
		assertEquals(BLUETOOTH, saving(new BluetoothItem(app, new BluetoothOptimizer(), handler), true), 0.001f);
		wifi.setWifiEnabled(false);
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
		// With the radio off, a checked item also saves nothing.
		assertEquals(0, saving(new WifiItem(app, new WifiOptimizer(), handler), true), 0);
		assertEquals(0, saving(new BluetoothItem(app, new BluetoothOptimizer(), handler), true), 0);

		// brightness counts above half of the maximum, by its band; automatic counts nothing
		assertEquals(BRIGHTNESS, brightnessSaving(0, 255), 0.001f);
		assertEquals(BatteryRecord.getScreenPart(50, false, 50), brightnessSaving(0, 128), 0.001f);
		// 128 is the lowest value that counts, in a lower band than 255; 127 and automatic mode
		// both give zero.
		assertEquals(0, brightnessSaving(0, 127), 0);
		assertEquals(0, brightnessSaving(1, 255), 0);

		// the timeout counts above 30 s, and saves from one minute on
		assertEquals(TIMEOUT, timeoutSaving(600000), 0.001f);
		assertEquals(BatteryRecord.getTimeoutPart(50, 60000), timeoutSaving(60000), 0.001f);
		// 45000 ms is above 30 s yet still gives zero, because saving starts at one minute.
		assertEquals(0, timeoutSaving(45000), 0);
		assertEquals(0, timeoutSaving(30000), 0);
	}

	@Test
	public void appsAreListedOnceTheKillIntervalHasPassedAndWhitelistedOnesAreLeftUnmarked() throws Exception {
		SharedPreferences whiteList = app.getSharedPreferences("white-list", 0);
		// commit writes the whitelist at once, before the optimizer reads it.
		whiteList.edit().putString("kill_app_white_list", WHATSAPP).commit();

		// Four minutes after the last kill, the optimizer lists no apps and is inactive.
		TaskKillManager.getInstance().setLastKillTime(System.currentTimeMillis() - 4 * 60000);
		RunningAppOptimizer within = new RunningAppOptimizer();
		within.applyState(false);
		assertEquals(0, within.getApps().size());
		assertFalse(within.isActive());

		// Six minutes after the last kill the apps are listed again.
		TaskKillManager.getInstance().setLastKillTime(System.currentTimeMillis() - 6 * 60000);
		RunningAppOptimizer due = new RunningAppOptimizer();
		due.applyState(false);
		// system apps and this app are left out; the largest first
		List<String> labels = new ArrayList<>();
		for (Object usage : due.getApps())
			labels.add(((AppUsage) usage).label + (((AppUsage) usage).checked ? "+" : ""));
		assertEquals(Arrays.asList("Alpha+", "Beta+", "WhatsApp"), labels);
		assertTrue(due.isActive());
		assertEquals(2, due.countKillable());

		// Entries are separated by "|". markKillable re-reads the list, so only the third app
		// stays marked and the killable count drops to 1.
		whiteList.edit().putString("kill_app_white_list", ALPHA + "|" + BETA).commit();
		due.markKillable(false);
		assertEquals(1, due.countKillable());
		assertTrue(((AppUsage) due.getApps().get(2)).checked);
	}
}
