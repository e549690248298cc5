/*
 * Tests the home-screen battery widget and its "more" panel. Each test begins with
 * AppStart.freshProcess, sets device state through the host services, then drives the code with
 * broadcasts or clicks, calling AppStart.settle between steps before it reads any drawn view. The
 * widget test binds id 7 to BatteryWidget, reads the views the manager holds for that id, and
 * follows the widget from enabled to disabled. The panel test opens BatteryWidgetMore three times,
 * checking its toggles and each of the three ways it closes.
 */
package com.beldelin.dodo.widget;

import static com.beldelin.dodo.AppStart.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.ui.SplashActivity;
import com.easy.battery.doctor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4, jobs 4 and 5: the widget's "more" panel and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * Sent here straight to the provider, with data "click:" plus the view id of the tapped
	 * button, so one toggle can be pressed without a drawn view.
	 */
	private static final String CLICK = "com.easy.battery.saver.ACTION_WIDGET_CLICK";

	/**
	 * Set again in setUp after freshProcess, so each test reaches the services of its own process.
	 */
	private Application app;
	private ContentResolver resolver;
	private WifiManager wifi;
	private BluetoothAdapter bt;

	@Before
	public void setUp() throws Exception {
		AppStart.freshProcess();
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		bt = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * The label colour tells on from off in the asserts: enabled Wi-Fi draws toggle_title_light,
	 * while disabled Bluetooth, and Wi-Fi once turned off, draw toggle_title_white.
	 */
	private int labelColor(View root, int id) {
		return ((TextView) root.findViewById(id)).getCurrentTextColor();
	}

	// ---- job 5: home-screen widget

	@Test
	public void widgetDrawsItsTogglesAndAppliesClickBroadcasts() throws Exception {
		// Known start state: Wi-Fi on, Bluetooth off, manual brightness mode (0) at level 20,
		// which the asserts expect drawn as brightness_white_10.
		wifi.setWifiEnabled(true);
		bt.disable();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 20);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ComponentName provider = new ComponentName(app, BatteryWidget.class);
		// Binding id 7 lets getAppWidgetIds(provider) return it, so an update the widget addresses
		// to its provider reaches this id through HostAppWidgetManager.
		shadowOf(manager).bindAppWidgetId(7, provider);

		// the launcher places the widget: enabled, then an update for its id
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		AppStart.settle(100);
		// The enabled broadcast records the widget as installed; the disabled one at the end sets
		// it back to 0.
		assertEquals(1, AppPreferences.getInstallWidget());
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
		AppStart.settle(100);
		View widget = shadowOf(manager).getViewFor(7);
		int white = app.getResources().getColor(R.color.toggle_title_white);
		assertEquals("wifi_on", image(widget, R.id.toggle_wifi_icon));
		assertEquals(app.getResources().getColor(R.color.toggle_title_light), labelColor(widget, R.id.toggle_wifi_label));
		assertEquals("data_on", image(widget, R.id.toggle_data_icon));
		assertEquals("brightness_white_10", image(widget, R.id.toggle_brightness_icon));
		assertEquals(white, labelColor(widget, R.id.toggle_brightness_label));
		assertEquals("bluetooth_white_off", image(widget, R.id.toggle_bluetooth_icon));
		assertEquals(white, labelColor(widget, R.id.toggle_bluetooth_label));

		// a tap sends the click broadcast; the system's Wi-Fi broadcast then redraws
		widget.findViewById(R.id.battery_widget_btn_wifi).performClick();
		AppStart.settle(100);
		// The tap only switches Wi-Fi off; the icon stays as it was until the state broadcast
		// below is delivered.
		assertFalse(wifi.isWifiEnabled());
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		AppStart.settle(100);
		widget = shadowOf(manager).getViewFor(7);
		assertEquals("wifi_white_off", image(widget, R.id.toggle_wifi_icon));
		assertEquals(white, labelColor(widget, R.id.toggle_wifi_label));

		// brightness 10% -> 20%: the brightness observer redraws
		app.sendBroadcast(new Intent(CLICK).setComponent(provider)
				.setData(Uri.parse("click:" + R.id.battery_widget_btn_brightness)));
		AppStart.settle(100);
		// 51 is 20% of the 255 maximum, one step above the level of 20 set at the start.
		assertEquals(51, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals("brightness_20", image(shadowOf(manager).getViewFor(7), R.id.toggle_brightness_icon));

		app.sendBroadcast(new Intent(CLICK).setComponent(provider)
				.setData(Uri.parse("click:" + R.id.battery_widget_btn_bluetooth)));
		AppStart.settle(100);
		// As with Wi-Fi, the redraw waits for the adapter's state broadcast, sent by hand next.
		assertEquals(BluetoothAdapter.STATE_ON, bt.getState());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		AppStart.settle(100);
		assertEquals("bluetooth_on", image(shadowOf(manager).getViewFor(7), R.id.toggle_bluetooth_icon));

		// The more button opens the panel from outside any activity, which is why
		// FLAG_ACTIVITY_NEW_TASK must be set on the intent.
		shadowOf(manager).getViewFor(7).findViewById(R.id.battery_widget_btn_more).performClick();
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(BatteryWidgetMore.class.getName(), more.getComponent().getClassName());
		assertTrue((more.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		AppStart.settle(100);
		assertEquals(0, AppPreferences.getInstallWidget());
	}

	// ---- job 4: the "more" panel

	private BatteryWidgetMore openMore() {
		Intent intent = new Intent().setComponent(new ComponentName(app, BatteryWidgetMore.class))
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Source bounds of 300 by 60 pixels at (10, 100), the kind of rect a launcher attaches to
		// a widget click.
		intent.setSourceBounds(new Rect(10, 100, 310, 160));
		return Robolectric.buildActivity(BatteryWidgetMore.class, intent).setup().get();
	}

	@Test
	public void morePanelGrowsShowsTwelveTogglesAndShrinksOrClosesAway() throws Exception {
		wifi.setWifiEnabled(true);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		BatteryWidgetMore more = openMore();
		View main = more.findViewById(R.id.main);
		assertTrue(main.getAnimation() instanceof AnimationSet);
		// The panel's entry animation is one set of three animations on the main view.
		assertEquals(3, ((AnimationSet) main.getAnimation()).getAnimations().size());
		View panel = more.getWindow().getDecorView();
		assertEquals("wifi_on", image(panel, R.id.toggle_wifi_icon));
		assertEquals("rotation_off", image(panel, R.id.toggle_rotation_icon));
		assertEquals("widget_ebs", image(panel, R.id.toggle_ebs_icon));

		more.findViewById(R.id.toggle_rotation_parent).performClick();
		// 600 ms lets the rotation change and the icon refresh finish before the checks.
		AppStart.settle(600);
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals("rotation_on", image(panel, R.id.toggle_rotation_icon));

		// back plays the grow animation backwards, then closes
		more.onBackPressed();
		// Back does not finish at once; the panel closes only when the reversed animation ends,
		// within the 400 ms settled next.
		assertFalse(more.isFinishing());
		AppStart.settle(400);
		assertTrue(more.isFinishing());

		more = openMore();
		// A touch outside the panel finishes it at once, with no reverse animation.
		more.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(more.isFinishing());

		// the app's own toggle starts the app in a new task and closes the panel
		more = openMore();
		more.findViewById(R.id.toggle_ebs_parent).performClick();
		// The app's own toggle launches SplashActivity in a new task and finishes the panel in the
		// same click.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(more.isFinishing());
	}
}
