/*
 * Shows, as a list of icon, label and duration rows, how long the remaining battery charge would
 * last for fifteen kinds of phone use. While resumed it listens to DeviceMonitor for battery
 * updates. Each update turns the percentage into a remaining charge through BatteryRecord, scales
 * a fixed table of per-use values by it and installs a new list adapter.
 */
package com.beldelin.dodo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatteryAvailableActivity extends BaseActivity implements BatteryListener, TitleButtonListener {

	private ListView listView;

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that closing uses the scale-down animation pair instead of
		// the default transition.
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}

	/**
	 * Builds one row map per use from three parallel arrays, where index i pairs an icon, a title
	 * and a base value, so the arrays must keep the same length and order. Each base value is
	 * scaled by juice / 1500 and read as minutes: with juice 750 the rate is 0.5, so 507 becomes
	 * 253.5 minutes, shown as 4h 13m.
	 */
	private List buildItems(float juice) {
		int[] icons = { R.drawable.call_2g, R.drawable.call_3g, R.drawable.internet_3g,
				R.drawable.wifi_internet, R.drawable.play_movie, R.drawable.play_music,
				R.drawable.bluetooth, R.drawable.gps, R.drawable.game_3d, R.drawable.game_2d,
				R.drawable.reading, R.drawable.internet_movie, R.drawable.take_photos,
				R.drawable.voice, R.drawable.record_video };

		int[] titleIDs = { R.string.call_2g, R.string.call_3g, R.string.internet_3g, R.string.wifi,
				R.string.movies, R.string.music, R.string.bluetooth, R.string.gps,
				R.string.game_3d, R.string.game_2d, R.string.reading, R.string.online_video,
				R.string.take_photos, R.string.voice_memos, R.string.record_video };

		float[] values = { 507f, 443.7f, 344.6f, 474.8f, 464.8f, 916.9f, 739.4f,
				197.9f, 242.4f,	296.2f, 739.4f, 359.2f, 270.1f, 633.9f, 252.1f };

		float rate = juice / 1500f;
		// Sized to the fifteen array entries, so adding a row means growing this too.
		String[] results = new String[15];
		for (int i = 0; i < results.length; i++) {
			results[i] = formatDuration(values[i] * rate);
		}
		
		List list = new ArrayList(icons.length);
		for (int i = 0; i < icons.length; i++) {
			// Keys must match the from array given to SimpleAdapter in showBatteryInfo.
			Map item = new HashMap(3);
			item.put("icon", icons[i]);
			item.put("title", getString(titleIDs[i]));
			item.put("result", results[i]);
			list.add(item);
		}

		return list;
	}

	private void showBatteryInfo(int level, boolean charging) {
		float juice = BatteryRecord.getRemainingJuice(level, charging);
		SimpleAdapter adapter = new SimpleAdapter(this, buildItems(juice), R.layout.battery_info_item, new String[] { "icon", "title", "result" }, new int[] { R.id.icon, R.id.title, R.id.result });
		listView.setAdapter(adapter);
	}

	/**
	 * Splits by truncation: 507 gives 8 hours and 27 minutes, shown as "8h 27m". Minutes are left
	 * out when zero and hours exist, so 120 gives "2h " with a trailing space. Anything under a
	 * minute gives "0m".
	 */
	private String formatDuration(float minutes) {
		int hours = (int)(minutes / 60);
		int mins = (int)(minutes % 60);
		
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("h").append(" ");
		}
		if (mins > 0 || hours <= 0) {
			sb.append(mins).append("m");
		}
		
		return sb.toString();
	}
	
	@Override
	public boolean isLevelOnly() {
		return true;
	}

	@Override
	public void onBatteryChanged(BatteryStatus batteryStatus) {
		// Only the percentage is used and charging is always passed as false, so the estimate does
		// not depend on whether the device is plugged in.
		showBatteryInfo(batteryStatus.percent, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available);

		listView = (ListView)findViewById(R.id.available_list);
		TitleView titleView = (TitleView)findViewById(R.id.title_view);
		titleView.setTitle(R.string.battery_available_title);
		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setTitleButtonClickListener(this);

		// Records that the estimate screen was opened.
		EventLogger.logEvent(true, "button_estimate");
	}

	@Override
	public void onLeftButtonClick(View view) {
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so updates stop once the screen is paused.
		DeviceMonitor.getInstance().unregisterBatteryListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DeviceMonitor.getInstance().registerBatteryListener(this);
	}

	@Override
	public void onRightButtonClick(View view) {
	}
}
