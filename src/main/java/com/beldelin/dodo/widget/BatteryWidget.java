/*
 * Home-screen widget provider with Wi-Fi, mobile data, brightness and Bluetooth toggles and a
 * button that opens the BatteryWidgetMore activity. buildRemoteViews gives each toggle button a
 * broadcast built from its view id. onReceive parses the id back, and handleClick flips the
 * matching toggle. State broadcasts and tracker callbacks redraw every placed instance through
 * updateWidgets. The brightness and mobile-data trackers are held in static fields; onEnabled and
 * onUpdate attach to them and onDisabled detaches, and these three also store the install flag.
 */
package com.beldelin.dodo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.StateListener;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.ui.toggle.BluetoothToggle;
import com.beldelin.dodo.ui.toggle.BrightnessToggle;
import com.beldelin.dodo.ui.toggle.DataToggle;
import com.beldelin.dodo.ui.toggle.WifiToggle;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.util.Map;

public class BatteryWidget extends AppWidgetProvider implements
		StateListener {

	/**
	 * Static, so registration outlives each provider instance, and the null checks in
	 * registerListeners add a listener at most once until onDisabled removes it.
	 */
	private static BrightnessObservable brightnessTracker;
	private static MobileDataTracker dataTracker;
	/**
	 * The instance that was passed to addListener. Android creates a new provider object for each
	 * broadcast, so unregisterListeners must remove this stored object, not whichever instance
	 * runs onDisabled.
	 */
	private static BatteryWidget registered;
	
	/**
	 * Time in ms when a brightness tap was last logged. Its start value of 0 lets the first tap be
	 * logged.
	 */
	private static long lastBrightnessTrackTime = 0;

	/**
	 * Inflates a throwaway copy of the widget layout only to give DataToggle a view. It refreshes
	 * the toggle, moves it one level on from its current state, and records that level only if
	 * applyLevel accepts it.
	 */
	private void toggleMobileData(final Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layoutView = layoutInflater.inflate(R.layout.battery_widget, null);

		DataToggle dataToggle = new DataToggle(
				layoutView.findViewById(R.id.battery_widget_btn_mobiledata));
		dataToggle.refresh();
		int level = dataToggle.nextLevel(dataToggle.getState());
		if (dataToggle.applyLevel(level))
			dataToggle.setCurrentState(level);
		
		// Only this toggle schedules its own redraw, 500 ms later; the other toggle methods leave
		// redrawing to onReceive and onStateChanged.
		DisplayUtils.runDelayed(new Runnable() {
			@Override
			public void run() {
				updateWidgets(context);
			}
		}, 500);
	}

	/**
	 * Dispatches on the view id parsed from the click broadcast, and unknown ids do nothing.
	 * Wi-Fi, data and Bluetooth taps are logged every time.
	 */
	private void handleClick(Context context, Intent intent, int viewId) {
		switch (viewId) {
		case R.id.battery_widget_btn_wifi:
			toggleWifi(context);
			EventLogger.logEventWithParam(true, "toggle_widget", "type", "WIFI");
			break;
		case R.id.battery_widget_btn_mobiledata:
			toggleMobileData(context);
			EventLogger.logEventWithParam(true, "toggle_widget", "type", "Data");
			break;
		case R.id.battery_widget_btn_brightness:
			toggleBrightness(context);
			// Brightness taps are logged only when more than 10 000 ms have passed since the last
			// one was logged.
			if(System.currentTimeMillis() - lastBrightnessTrackTime > 10 * 1000){
				lastBrightnessTrackTime = System.currentTimeMillis();
				EventLogger.logEventWithParam(true, "toggle_widget", "type", "Brightness");
			}
			break;
		case R.id.battery_widget_btn_bluetooth:
			toggleBluetooth(context);
			EventLogger.logEventWithParam(true, "toggle_widget", "type", "Bluetooth");
			break;
		default:
			break;
		}
	}

	private void toggleBrightness(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layoutView = layoutInflater.inflate(R.layout.battery_widget, null);

		BrightnessToggle brightnessToggle = new BrightnessToggle(
				layoutView.findViewById(R.id.battery_widget_btn_brightness));

		brightnessToggle.refresh();
		int level = brightnessToggle.nextLevel(brightnessToggle.getState());
		// setCurrentState runs only when applyLevel returns true, so a rejected change leaves the
		// recorded state alone.
		if (brightnessToggle.applyLevel(level))
			brightnessToggle.setCurrentState(level);
	}

	private void toggleBluetooth(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layoutView = layoutInflater.inflate(R.layout.battery_widget, null);

		BluetoothToggle btToggle = new BluetoothToggle(
				layoutView.findViewById(R.id.battery_widget_btn_bluetooth));

		btToggle.refresh();
		int level = btToggle.nextLevel(btToggle.getState());
		if (btToggle.applyLevel(level))
			btToggle.setCurrentState(level);
	}

	private void toggleWifi(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layoutView = layoutInflater.inflate(R.layout.battery_widget, null);

		// Unlike the other toggles, WifiToggle gets the whole layout rather than its button view.
		WifiToggle wifiToggle = new WifiToggle(layoutView);
		wifiToggle.refresh();
		int level = wifiToggle.nextLevel(wifiToggle.getState());
		if (wifiToggle.applyLevel(level))
			wifiToggle.setCurrentState(level);
	}

	/**
	 * Builds one RemoteViews and pushes it to every instance of this provider through the
	 * ComponentName overload. With no instances placed, nothing is built.
	 */
	final void updateWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(
				context.getPackageName(), BatteryWidget.class.getName());

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		if (appWidgetIds != null && appWidgetIds.length > 0) {
			RemoteViews views = buildRemoteViews(context);
			appWidgetManager.updateAppWidget(componentName, views);
		}
	}

	/**
	 * Inflates the layout once as a normal view tree for the toggles to bind to. It then copies
	 * each toggle's look into the RemoteViews and gives its button a click broadcast with action
	 * ACTION_WIDGET_CLICK, built from that button's id.
	 */
	private RemoteViews buildRemoteViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.battery_widget);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layoutView = layoutInflater.inflate(views.getLayoutId(), null);
		WifiToggle wifiToggle = new WifiToggle(layoutView);
		wifiToggle.setType(2);
		wifiToggle.applyToRemoteViews(views);
		views.setOnClickPendingIntent(
				R.id.battery_widget_btn_wifi,
				wifiToggle.createBroadcast(context,
						BatteryWidget.class.getName(),
						"com.easy.battery.saver.ACTION_WIDGET_CLICK",
						R.id.battery_widget_btn_wifi));

		DataToggle dataToggle = new DataToggle(layoutView);
		dataToggle.setType(2);
		dataToggle.applyToRemoteViews(views);
		views.setOnClickPendingIntent(
				R.id.battery_widget_btn_mobiledata,
				dataToggle.createBroadcast(context,
						BatteryWidget.class.getName(),
						"com.easy.battery.saver.ACTION_WIDGET_CLICK",
						R.id.battery_widget_btn_mobiledata));

		BrightnessToggle brightnessToggle = new BrightnessToggle(layoutView);
		brightnessToggle.setType(2);
		brightnessToggle.applyToRemoteViews(views);
		views.setOnClickPendingIntent(
				R.id.battery_widget_btn_brightness,
				brightnessToggle.createBroadcast(context,
						BatteryWidget.class.getName(),
						"com.easy.battery.saver.ACTION_WIDGET_CLICK",
						R.id.battery_widget_btn_brightness));

		BluetoothToggle bluetoothToggle = new BluetoothToggle(layoutView);
		bluetoothToggle.setType(2);
		bluetoothToggle.applyToRemoteViews(views);
		views.setOnClickPendingIntent(
				R.id.battery_widget_btn_bluetooth,
				bluetoothToggle.createBroadcast(context,
						BatteryWidget.class.getName(),
						"com.easy.battery.saver.ACTION_WIDGET_CLICK",
						R.id.battery_widget_btn_bluetooth));

		Intent homeIntent = new Intent();
		homeIntent.setComponent(new ComponentName(context.getPackageName(),
				BatteryWidgetMore.class.getName()));

		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside any
		// activity.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and flags 0, an equal intent gets back the existing PendingIntent on
		// every rebuild.
		PendingIntent homePendingIntent = PendingIntent
				.getActivity(context, 0, homeIntent, 0);
		views.setOnClickPendingIntent(R.id.battery_widget_btn_more,
				homePendingIntent);

		return views;
	}

	/**
	 * Adds this object as a listener once until onDisabled removes it. Later calls leave the first
	 * registered instance in place.
	 */
	private void registerListeners(Context context) {
		if (brightnessTracker == null) {
			// registered is set only together with the brightness tracker, and both trackers are
			// set and cleared together, so the same instance gets removed from both.
			registered = this;
			brightnessTracker = BrightnessObservable.getInstance();
			brightnessTracker.addListener(this);
		}

		if (dataTracker == null) {
			dataTracker = MobileDataTracker.getInstance();
			dataTracker.addListener(this);
		}
	}

	/**
	 * Nulling both fields lets the next onEnabled or onUpdate register again.
	 */
	private void unregisterListeners(Context context) {
		if (brightnessTracker != null) {
			brightnessTracker.removeListener(registered);
			brightnessTracker = null;
		}

		if (dataTracker != null) {
			dataTracker.removeListener(registered);
			dataTracker = null;
		}
	}

	@Override
	public void onStateChanged(StateObservable so, Map states) {
		Logger.debug("BatteryWidget", "widget onTrackerChange");

		updateWidgets(AppContext.getContext());
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		Logger.debug("BatteryWidget", "widget onDeleted");
	}

	@Override
	public void onDisabled(Context context) {
		Logger.debug("BatteryWidget", "widget onDisabled");
		AppPreferences.setInstallWidget(0);

		unregisterListeners(context);
	}

	@Override
	public void onEnabled(Context context) {
		Logger.debug("BatteryWidget", "widget onEnabled");
		AppPreferences.setInstallWidget(1);

		registerListeners(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive passes the standard widget broadcasts on to onUpdate, onEnabled,
		// onDisabled and onDeleted; the checks below handle the other actions.
		super.onReceive(context, intent);
		String action = intent.getAction();
		Logger.debug("BatteryWidget", "widget onReceive action " + action);
		// Each of these system or app state broadcasts causes a full redraw.
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				|| AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)
				|| BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
				|| "com.beldelin.dodo.action.MOBILE_DATA_CHANGE".equals(action)) {
			updateWidgets(AppContext.getContext());
		} else if ("com.easy.battery.saver.ACTION_WIDGET_CLICK".equals(action)) {
			// The view id is the data URI's part after the scheme: "42" gives viewId 42. A missing
			// URI or a non-numeric part throws, the error is only printed, and the tap is dropped.
			try {
				int viewId = Integer.parseInt(intent.getData()
						.getSchemeSpecificPart());
				handleClick(context, intent, viewId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Logger.debug("BatteryWidget", "widget onUpdate");

		AppPreferences.setInstallWidget(1);

		// While the static trackers are set this does nothing. After a process restart the static
		// fields are null again, so this registers anew.
		registerListeners(context);

		// One RemoteViews is built and reused for every id, so all instances show the same state.
		RemoteViews views = buildRemoteViews(context);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
