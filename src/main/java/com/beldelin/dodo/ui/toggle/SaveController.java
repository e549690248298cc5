/*
 * Builds ten toggles from child views of one parent in a fixed order and passes each bulk call on
 * to every one of them. The toggles list is the only state, and subclasses append to it after this
 * constructor. The static methods are lookup tables that the toggle classes use for next-level
 * cycles, drawables and title colours. The parent must contain every toggle_*_parent id used here,
 * because each toggle constructor calls getContext on the view it receives.
 */
package com.beldelin.dodo.ui.toggle;

import android.content.Context;
import android.view.View;

import com.easy.battery.doctor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SaveController {
	/**
	 * Holds BaseToggle instances. 10 is only the initial capacity; the list grows when a subclass
	 * adds toggles.
	 */
	protected List toggles = new ArrayList(10);

	/**
	 * The type decides which click event is logged and, for Wi-Fi, whether the white off look is
	 * used.
	 */
	public void setTypeAll(int type) {
		for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
			BaseToggle toggle = (BaseToggle) iterator.next();
			toggle.setType(type);
		}

	}

	public SaveController(View parent) {
		toggles.add(new WifiToggle(parent.findViewById(R.id.toggle_wifi_parent)));
		toggles.add(new BrightnessToggle(parent
				.findViewById(R.id.toggle_brightness_parent)));
		toggles.add(new DataToggle(parent
				.findViewById(R.id.toggle_data_parent)));
		toggles.add(new VolumeToggle(parent
				.findViewById(R.id.toggle_volume_parent)));
		toggles.add(new BluetoothToggle(parent
				.findViewById(R.id.toggle_bluetooth_parent)));
		toggles.add(new GpsToggle(parent.findViewById(R.id.toggle_gps_parent)));
		toggles.add(new VibrateToggle(parent
				.findViewById(R.id.toggle_vibrate_parent)));
		toggles.add(new SyncToggle(parent
				.findViewById(R.id.toggle_sync_parent)));
		toggles.add(new AirplaneModeToggle(parent
				.findViewById(R.id.toggle_airplane_parent)));
		toggles.add(new TimeoutToggle(parent
				.findViewById(R.id.toggle_timeout_parent)));
	}

	/**
	 * Each toggle redraws only if its live state differs from what it last showed.
	 */
	public void refreshAll() {
		for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
			BaseToggle toggle = (BaseToggle) iterator.next();
			toggle.refresh();
		}

	}

	public void setEnabledAll(boolean enabled) {
		for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
			BaseToggle toggle = (BaseToggle) iterator.next();
			toggle.setEnabled(enabled);
		}

	}

	public void registerAll() {
		for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
			BaseToggle toggle = (BaseToggle) iterator.next();
			toggle.register();
		}

	}

	public void unregisterAll() {
		for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
			BaseToggle toggle = (BaseToggle) iterator.next();
			toggle.unregister();
		}
	}

	/**
	 * Each toggle keeps a single copy of a listener, even if it is added twice.
	 */
	public void addListener(LevelListener listener) {
		for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
			BaseToggle toggle = (BaseToggle) iterator.next();
			toggle.addListener(listener);
		}

	}

	public void removeListener(LevelListener listener) {
		for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
			BaseToggle toggle = (BaseToggle) iterator.next();
			toggle.removeListener(listener);
		}
	}

	/**
	 * The cycle is 0, 1, 2, 3, 0. Any other input, such as the initial -1, reaches 2 through the
	 * default.
	 */
	public static int nextVolumeState(int value) {
		switch (value) {
		case 0:
			return 1;
		case 2:
			return 3;
		case 3:
			return 0;
		default:
			return 2;
		}
	}

	/**
	 * The cycle is 0, 1, 2, 3, 4, 0. Input 2 and any unknown value both reach the final return of
	 * 3.
	 */
	public static int nextDataState(int value) {
		switch (value) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 3:
			return 4;
		case 4:
			return 0;
		case 2:
		}
		return 3;
	}

	/**
	 * The cycle is 0 through 5 and back to 0. Input 1 and any unknown value reach the final return
	 * of 2.
	 */
	public static int nextTimeoutState(int value) {
		switch (value) {
		case 0:
			return 1;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 0;
		case 1:
		}
		return 2;
	}

	/**
	 * A two-state flip: 1 becomes 0 and 0 becomes 1. Any other value becomes -1, which the on/off
	 * icon helpers draw as off.
	 */
	public static int flipState(int value) {
		if (value == 1)
			return 0;
		return value != 0 ? -1 : 1;
	}

	/**
	 * This and the other on/off icon helpers show the on art only for exactly 1.
	 */
	public static int wifiIcon(int value) {
		return value != 1 ? R.drawable.wifi_off : R.drawable.wifi_on;
	}

	/**
	 * Levels 0, 1, 2 and 4 have their own art; level 3 and any other value get the 50 image.
	 */
	public static int brightnessIcon(int value) {
		switch (value) {
		case 0:
			return R.drawable.brightness_auto;
		case 1:
			return R.drawable.brightness_10;
		case 2:
			return R.drawable.brightness_20;
		case 4:
			return R.drawable.brightness_100;
		}
		return R.drawable.brightness_50;
	}

	public static int dataIcon(int value) {
		return value != 1 ? R.drawable.data_off : R.drawable.data_on;
	}

	/**
	 * Level 2 and any unknown level use the 60 image.
	 */
	public static int volumeIcon(int value) {
		switch (value) {
		case 0:
			return R.drawable.volume_0;
		case 1:
			return R.drawable.volume_30;
		case 3:
			return R.drawable.volume_100;
		}
		return R.drawable.volume_60;
	}

	public static int bluetoothIcon(int value) {
		return value != 1 ? R.drawable.bluetooth_off : R.drawable.bluetooth_on;
	}

	public static int gpsIcon(int value) {
		return value != 1 ? R.drawable.gps_off : R.drawable.gps_on;
	}

	public static int vibrateIcon(int value) {
		return value != 1 ? R.drawable.vibrate_off : R.drawable.vibrate_on;
	}

	public static int syncIcon(int value) {
		return value != 1 ? R.drawable.sync_off : R.drawable.sync_on;
	}

	public static int airplaneIcon(int value) {
		return value != 1 ? R.drawable.airplane_off : R.drawable.airplane_on;
	}

	/**
	 * Level 2 and any unknown level fall to the 1m image, which matches the default of 2 in
	 * nextTimeoutState.
	 */
	public static int timeoutIcon(int state) {
		switch (state) {
		case 0:
			return R.drawable.timeout_15s;
		case 1:
			return R.drawable.timeout_30s;
		case 3:
			return R.drawable.timeout_2m;
		case 4:
			return R.drawable.timeout_10m;
		case 5:
			return R.drawable.timeout_30m;
		}
		return R.drawable.timeout_1m;
	}

	/**
	 * Level 1 gets the light colour and all others grey; titleColorOnGrey is the reverse.
	 */
	public static int titleColorOnLight(Context context, int state) {
		int id = state == 1 ? R.color.toggle_title_light
				: R.color.toggle_title_grey;
		return context.getResources().getColor(id);
	}

	public static int titleColorOnGrey(Context context, int state) {
		int id = state == 1 ? R.color.toggle_title_grey
				: R.color.toggle_title_light;
		return context.getResources().getColor(id);
	}

	/**
	 * Only level 0 is grey here; every other level is light, for example volume level 2 or timeout
	 * level 5.
	 */
	public static int volumeTitleColor(Context context, int state) {
		int id = state == 0 ? R.color.toggle_title_grey
				: R.color.toggle_title_light;
		return context.getResources().getColor(id);
	}

	public static int timeoutTitleColor(Context context, int state) {
		int id = state == 0 ? R.color.toggle_title_grey
				: R.color.toggle_title_light;
		return context.getResources().getColor(id);
	}

}
