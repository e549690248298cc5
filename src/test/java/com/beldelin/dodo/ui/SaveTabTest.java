/*
 * Drives the main screen's Save tab under Robolectric from a fresh app start and checks what it
 * shows and what it starts: the header's level and remaining-time text, the drawn battery fill,
 * the ongoing notification icon, the pull-down drawer's battery rows, and how the toggle panel
 * changes host services. startSaveTab must run before the view helpers, because every helper
 * searches the view it stores in the save field. Toggle tests click a toggle, let time pass with
 * AppStart.settle, then compare the host setting with the toggle's icon entry name and label
 * color. setUp calls AppStart.freshProcess before each test and then caches the application and
 * its content resolver.
 */
package com.beldelin.dodo.ui;

import static com.beldelin.dodo.AppStart.battery;
import static com.beldelin.dodo.AppStart.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.ui.settings.SettingActivity;
import com.beldelin.dodo.ui.view.BatteryView;
import com.easy.battery.doctor.R;

import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** Issue 4, jobs 1-3: the Save tab's header, drawer and toggle panel, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SaveTabTest {

	/**
	 * The application is used for system services, resources and its shadow's queue of started
	 * activities.
	 */
	private Application app;
	private ContentResolver resolver;
	/**
	 * Root view of the current tab's fragment; it stays null until startSaveTab runs, so text,
	 * icon, labelColor and click fail if called earlier.
	 */
	private View save;

	@Before
	public void setUp() throws Exception {
		AppStart.freshProcess();
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
	}

	// ---- the app's part

	private View startSaveTab() throws Exception {
		// The Save tab is whichever tab is current right after start, found as the fragment whose
		// tag equals the TabHost's current tab tag.
		Activity main = AppStart.startApp(false);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The root view goes into the field as well as being returned, since the helpers read the
		// field.
		save = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag(tabs.getCurrentTabTag()).getView();
		// Tests call this for its effect on the field and mostly ignore the return value.
		return save;
	}

	private String text(int id) {
		return ((TextView) save.findViewById(id)).getText().toString();
	}

	/**
	 * Toggle views share a name pattern, so "wifi" looks up toggle_wifi_icon; image gives the
	 * drawable name, compared with values such as wifi_on.
	 */
	private String icon(String toggle) {
		return image(save, id("toggle_" + toggle + "_icon"));
	}

	/**
	 * Label color shows on or off: tests compare it with toggle_title_light or toggle_title_grey.
	 */
	private int labelColor(String toggle) {
		return ((TextView) save.findViewById(id("toggle_" + toggle + "_label"))).getCurrentTextColor();
	}

	private void click(String toggle) throws Exception {
		// The click goes to the toggle_<name>_parent container rather than the icon.
		save.findViewById(id("toggle_" + toggle + "_parent")).performClick();
	}

	private int id(String name) {
		// Resolves the id by name at run time; getIdentifier returns 0 when no id has that name,
		// so a misspelt toggle finds no view.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private int color(int id) {
		return app.getResources().getColor(id);
	}

	/** The time text as SaveFragment builds it from minutes. */
	private static String hoursMinutes(float minutes) {
		// Minutes round up before splitting, so 125.2 becomes 126 and reads "2h 6min", and 59.1
		// becomes 60 and reads "1h 0min".
		int m = (int) Math.ceil(minutes);
		return (m / 60) + "h " + (m % 60) + "min";
	}

	// ---- job 1: header

	@Test
	public void headerShowsLevelAndTimeFromEachBatteryChangeAndOpensItsScreens() throws Exception {
		startSaveTab();
		// After a battery change at level 45 the header shows the level and the time text built
		// from BatteryRecord's estimate for 45.
		battery(45, 0);
		assertEquals("45%", text(R.id.battery_level));
		assertEquals(hoursMinutes(BatteryRecord.getRemainingJuice(45, false)), text(R.id.header_battery_tips));
		// Kept so the test can prove the text changes when the level moves to 80.
		String at45 = text(R.id.header_battery_tips);

		// the battery drawn 45% full: the fill covers the lower 45% of the frame
		BatteryView view = (BatteryView) save.findViewById(R.id.battery_view);
		// Under Robolectric a plain Canvas records its draw calls in its shadow, so the first
		// drawn rect can be read back as the fill.
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowCanvas.RectPaintHistoryEvent fill = shadowOf(canvas).getDrawnRect(0);
		assertEquals(0xff7bc23b, fill.paint.getColor());
		// A 45% fill leaves the upper 55% empty: in a 200 px view the top sits at about 110
		// (within 1 px) and the bottom at exactly 200.
		assertEquals(0.55f * view.getHeight(), fill.top, 1f);
		assertEquals(view.getHeight(), fill.bottom, 0f);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first notification is read; the flag test checks the ongoing bit with a mask.
		Notification ongoing = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The icon's resource entry name carries the level, so a change to 80 must swap it for
		// notify_icon_80.
		assertEquals("notify_icon_45", app.getResources().getResourceEntryName(ongoing.icon));

		battery(80, 0);
		assertEquals("80%", text(R.id.battery_level));
		String at80 = text(R.id.header_battery_tips);
		assertEquals(hoursMinutes(BatteryRecord.getRemainingJuice(80, false)), at80);
		assertNotEquals(at45, at80);
		assertEquals("notify_icon_80",
				app.getResources().getResourceEntryName(shadowOf(nm).getAllNotifications().get(0).icon));

		// Each click queues one started activity and getNextStartedActivity removes it, so every
		// check reads the activity its own click started.
		save.findViewById(R.id.header_battery_tips).performClick();
		assertEquals(BatteryAvailableActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		save.findViewById(R.id.header_battery_btn).performClick();
		assertEquals(OptimizeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		save.findViewById(R.id.title_right_btn).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- job 2: drawer

	@Test
	public void drawerOpensAndClosesFromItsHandleAndListsTheLastBatteryStatus() throws Exception {
		startSaveTab();
		battery(45, 0);
		MenuDrawer drawer = (MenuDrawer) save.findViewById(R.id.menu_drawer);
		// The drawer starts closed with the downward arrow.
		assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
		assertEquals("arrow_bottom", image(save, R.id.toggle_arrow));

		save.findViewById(R.id.toggle_handle).performClick();
		// settle(1000) lets the drawer's open animation finish before its state is read.
		AppStart.settle(1000);
		assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
		assertTrue(drawer.isMenuVisible());
		assertEquals("arrow_up", image(save, R.id.toggle_arrow));

		ListView list = (ListView) save.findViewById(R.id.battery_info_list);
		// Rows are expected in adapter order; the Level row reflects the battery(45, 0) call
		// above.
		String[][] rows = { { "Health", "Good" }, { "Capacity", "100%" }, { "Level", "45%" },
				{ "Temperature", "31.2°C" }, { "Voltage", "4.1V" } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			// Each adapter item is a Map, read through its title and result keys and compared as
			// strings.
			Map row = (Map) list.getAdapter().getItem(i);
			assertEquals(rows[i][0], row.get("title").toString());
			assertEquals(rows[i][1], row.get("result").toString());
		}

		// A second click on the same handle closes the drawer and restores the downward arrow.
		save.findViewById(R.id.toggle_handle).performClick();
		AppStart.settle(1000);
		assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
		assertEquals("arrow_bottom", image(save, R.id.toggle_arrow));
	}

	// ---- job 3: toggle panel

	@Test
	public void toggleClicksApplyTheNextStateAfterTheFlipWhileThePanelIsBusy() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Host states are set before start so that the first drawing of the panel can be checked:
		// wifi on, bluetooth off, ringer silent, master sync off.
		wifi.setWifiEnabled(true);
		bt.disable();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		ContentResolver.setMasterSyncAutomatically(false);
		startSaveTab();
		battery(45, 0);
		// light marks an on label and grey an off label.
		int light = color(R.color.toggle_title_light), grey = color(R.color.toggle_title_grey);
		assertEquals("wifi_on", icon("wifi"));
		assertEquals(light, labelColor("wifi"));
		assertEquals("bluetooth_off", icon("bluetooth"));
		assertEquals(grey, labelColor("bluetooth"));
		assertEquals("vibrate_off", icon("vibrate"));
		assertEquals("sync_off", icon("sync"));

		// the click starts the flip; the panel is busy until it ends
		click("wifi");
		// The animation being set proves the flip began, and wifi still being on shows the switch
		// waits until the flip ends.
		assertNotNull(save.findViewById(R.id.toggle_wifi_icon).getAnimation());
		assertTrue(wifi.isWifiEnabled());
		// This click lands while the panel is busy: after settle(600) wifi has turned off but
		// bluetooth is still off, so the busy click had no effect.
		click("bluetooth");
		AppStart.settle(600);
		assertFalse(wifi.isWifiEnabled());
		assertEquals("wifi_off", icon("wifi"));
		assertEquals(grey, labelColor("wifi"));
		assertEquals(BluetoothAdapter.STATE_OFF, bt.getState());

		// With the panel idle, one bluetooth click turns bluetooth on and relights its label.
		click("bluetooth");
		AppStart.settle(600);
		assertEquals(BluetoothAdapter.STATE_ON, bt.getState());
		assertEquals("bluetooth_on", icon("bluetooth"));
		assertEquals(light, labelColor("bluetooth"));
		// One click moves the ringer from silent to vibrate.
		click("vibrate");
		AppStart.settle(600);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals("vibrate_on", icon("vibrate"));
		// One click turns master sync from off to on.
		click("sync");
		AppStart.settle(600);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals("sync_on", icon("sync"));

		// a change made outside the app redraws the toggle and recomputes the time
		String tips = text(R.id.header_battery_tips);
		// Wifi changes directly on the manager, and the state broadcast is sent by hand so the
		// panel's receiver sees an outside change.
		wifi.setWifiEnabled(true);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		AppStart.settle(200);
		assertEquals("wifi_on", icon("wifi"));
		// The time text differs from the value read before the broadcast and matches
		// BatteryRecord's estimate for level 45.
		assertNotEquals(tips, text(R.id.header_battery_tips));
		assertEquals(hoursMinutes(BatteryRecord.getRemainingJuice(45, false)), text(R.id.header_battery_tips));
	}

	@Test
	public void brightnessVolumeAndTimeoutCycleThroughTheirLevels() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Mode 1 is automatic brightness; ring and notification volumes start at 0 and the screen
		// timeout at 15000 ms.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		startSaveTab();
		assertEquals("brightness_auto", icon("brightness"));
		assertEquals("volume_0", icon("volume"));
		assertEquals("timeout_15s", icon("timeout"));

		// auto, then 10/20/50/100 % of the maximum 255, then auto again
		int[][] brightness = { { 0, 25 }, { 0, 51 }, { 0, 127 }, { 0, 255 }, { 1, 1 } };
		// Each brightness row pairs a mode with a brightness value (mode 0 is manual); 25, 51 and
		// 127 are 10%, 20% and 50% of 255 with the fraction dropped, for example 127.5 becomes
		// 127.
		String[] brightnessIcons = { "brightness_10", "brightness_20", "brightness_50", "brightness_100", "brightness_auto" };
		// The value arrays and icon arrays are indexed together, so each click must advance
		// exactly one step and the lengths must match.
		for (int i = 0; i < brightness.length; i++) {
			click("brightness");
			AppStart.settle(600);
			assertEquals(brightness[i][0], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
			assertEquals(brightness[i][1], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(brightnessIcons[i], icon("brightness"));
		}

		// ring stream of maximum 7: low 2, mid 4, max, then 0
		int[] ring = { 2, 4, 7, 0 };
		// Only the ring stream is checked; 2 and 4 of 7 are about 29% and 57%, shown by the
		// volume_30 and volume_60 icons.
		String[] volumeIcons = { "volume_30", "volume_60", "volume_100", "volume_0" };
		for (int i = 0; i < ring.length; i++) {
			click("volume");
			AppStart.settle(600);
			assertEquals(ring[i], audio.getStreamVolume(AudioManager.STREAM_RING));
			assertEquals(volumeIcons[i], icon("volume"));
		}

		// 30 s, 1 min, 2 min, 10 min, the custom 30 min (no entry for this model), then 15 s
		int[] timeouts = { 30000, 60000, 120000, 600000, 1800000, 15000 };
		String[] timeoutIcons = { "timeout_30s", "timeout_1m", "timeout_2m", "timeout_10m", "timeout_30m", "timeout_15s" };
		// Six clicks walk the whole cycle from 15 s back to 15 s, so the last check proves it
		// wraps around.
		for (int i = 0; i < timeouts.length; i++) {
			click("timeout");
			AppStart.settle(600);
			assertEquals(timeouts[i], Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
			assertEquals(timeoutIcons[i], icon("timeout"));
		}
	}

	@Test
	public void gpsAirplaneAndDataHandTheirClickToTheSystem() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		startSaveTab();
		// The GPS icon is captured so the test can show that the click leaves it unchanged.
		String gps = icon("gps");
		click("gps");
		// Location settings must start with FLAG_ACTIVITY_NEW_TASK set.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(gps, icon("gps"));
		// Airplane mode also hands off to its settings screen, and its icon stays off.
		click("airplane");
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started.getAction());
		assertEquals("airplane_off", icon("airplane"));

		// SDK 35 has no ConnectivityManager.setMobileDataEnabled: the click changes nothing (the host
		// reads data as on: its mobile network is connected), and the panel stays busy until the
		// change broadcast the tracker sends a second later
		assertEquals("data_on", icon("data"));
		// The wifi click comes 300 ms after the data click and finds wifi still on after 600 ms
		// more, at 900 ms in total. The next wifi click comes at 1400 ms, after the panel is free
		// again, and turns wifi off.
		click("data");
		AppStart.settle(300);
		click("wifi");
		AppStart.settle(600);
		assertTrue(wifi.isWifiEnabled());
		AppStart.settle(500);
		assertEquals("data_on", icon("data"));
		click("wifi");
		AppStart.settle(600);
		assertFalse(wifi.isWifiEnabled());
	}
}
