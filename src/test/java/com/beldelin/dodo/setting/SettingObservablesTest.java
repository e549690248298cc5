/*
 * Checks that eleven setting observables notify their listeners on the main looper after the
 * settings and broadcasts they follow change, and go quiet once their listeners are removed. Each
 * Recorder keeps, per source class name, the latest state map and a running list of arrivals.
 * changeEverySetting drives one round of changes and lets the queued work run before anything is
 * asserted. The single test registers two recorders on every observable and then removes them one
 * at a time. It ends by checking that a listener which removes itself during a notification does
 * not stop the next listener from being told.
 */
package com.beldelin.dodo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.beldelin.dodo.AppStart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4, job 6: the setting observables the toggles and optimizers listen to. */
@RunWith(RobolectricTestRunner.class)
public class SettingObservablesTest {

	/** Records each notification as observable name -> state map, and that it came on the UI thread. */
	static class Recorder implements StateListener {
		/**
		 * Keyed by the source's simple class name, so a later notification from the same
		 * observable replaces the earlier map and only the latest state is kept.
		 */
		final Map<String, Map> got = new HashMap<>();
		/**
		 * Grows by one entry per notification, so its size counts notifications; the test expects
		 * exactly one per observable in each round.
		 */
		final List<String> order = new ArrayList<>();

		public void onStateChanged(StateObservable source, Map states) {
			// An assertion failure here is thrown on the notifying thread, so a delivery made off
			// the main looper fails the test.
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			order.add(source.getClass().getSimpleName());
			got.put(source.getClass().getSimpleName(), states);
		}
	}

	/**
	 * Set at the start of the test, before changeEverySetting reads its content resolver.
	 */
	private Application app;

	/** What the system does when each setting changes (to values that differ on each call). */
	private void changeEverySetting(int brightness) throws Exception {
		ContentResolver resolver = app.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// The timeout and rotation follow the argument, so consecutive rounds differ: 40 gives
		// 40000 ms and rotation 0, 41 gives 41000 ms and rotation 1.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, brightness * 1000);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, brightness % 2);
		Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
				brightness % 2 == 0 ? "network" : "gps");
		// Inverting the current value guarantees that sync changes on every call.
		ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Lets the queued broadcasts and content observer callbacks run before the caller counts
		// notifications.
		AppStart.settle(200);
	}

	@Test
	public void observablesWatchFromTheirFirstListenerToTheirLastAndNotifyOnTheUiThread() throws Exception {
		AppStart.freshProcess();
		app = RuntimeEnvironment.getApplication();
		// Written before any listener is added, so the brightness map reports mode 0 beside the
		// brightness written later.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		StateObservable[] observables = { WifiController.getInstance(), BrightnessObservable.getInstance(),
				MobileDataTracker.getInstance(), VolumeObservable.getInstance(), BluetoothObservable.getInstance(),
				LocationObservable.getInstance(), RingerModeObservable.getInstance(), SyncObservable.getInstance(),
				AirplaneModeObservable.getInstance(), ScreenTimeoutObservable.getInstance(),
				RotationObservable.getInstance() };
		Recorder first = new Recorder(), last = new Recorder();
		for (StateObservable o : observables) {
			o.addListener(first);
			o.addListener(last);
		}
		changeEverySetting(40);
		// Every observable must notify each recorder exactly once for one round of changes.
		assertEquals(observables.length, first.order.size());
		assertEquals(observables.length, last.order.size());
		Map<String, Object> wifi = new HashMap<>(), bluetooth = new HashMap<>(), brightness = new HashMap<>(),
				data = new HashMap<>();
		wifi.put("enabled", false);
		bluetooth.put("enabled", true);
		brightness.put("mode", 0);
		brightness.put("brightness", 40);
		data.put("is_anim", false);
		data.put("enabled", true);
		assertEquals(wifi, first.got.get("WifiController"));
		assertEquals(bluetooth, first.got.get("BluetoothObservable"));
		assertEquals(brightness, first.got.get("BrightnessObservable"));
		assertEquals(data, first.got.get("MobileDataTracker"));

		// After first is removed, only last may be told of the next round.
		for (StateObservable o : observables)
			o.removeListener(first);
		first.order.clear();
		last.order.clear();
		changeEverySetting(41);
		assertEquals(0, first.order.size());
		assertEquals(observables.length, last.order.size());

		for (StateObservable o : observables)
			o.removeListener(last);
		last.order.clear();
		// The value 42 differs from the previous round again, so a listener left registered would
		// still receive a notification.
		changeEverySetting(42);
		assertEquals(0, last.order.size());

		// A listener that removes itself when told leaves the next one told.
		StateListener once = new StateListener() {
			public void onStateChanged(StateObservable source, Map states) {
				// Removes itself from the source while that source is still delivering the
				// notification.
				source.removeListener(this);
			}
		};
		for (StateObservable o : observables) {
			o.addListener(once);
			o.addListener(last);
		}
		changeEverySetting(43);
		// last, added after once on each observable, still receives one notification per
		// observable.
		assertEquals(observables.length, last.order.size());
	}
}
