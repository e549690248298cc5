/*
 * Cycles the screen timeout through six preset levels. Each level is turned into milliseconds on
 * write, and the live timeout is bucketed back into a level on read. Click logging is rate-limited
 * before the shared click path runs.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.DeviceSpecs;
import com.beldelin.dodo.setting.ScreenTimeoutObservable;

public class TimeoutToggle extends BaseToggle {
	/**
	 * Static, so all instances share it. Each constructor replaces the default with
	 * DeviceSpecs.getTimeout, and level 5 writes this value.
	 */
	private static int customTimeout = 1000 * 60 * 30; // 默认为30分钟
	private long lastClickTime = 0;
	public TimeoutToggle(View parent) {
		super(parent);
		icon = (ImageView) parent.findViewById(R.id.toggle_timeout_icon);
		label = (TextView) parent.findViewById(R.id.toggle_timeout_label);
		observable = ScreenTimeoutObservable.getInstance();
		customTimeout = DeviceSpecs.getTimeout(context);
	}

	@Override
	public int nextLevel(int level) {
		return SaveController.nextTimeoutState(level);
	}

	@Override
	int getIcon(int level) {
		return SaveController.timeoutIcon(level);
	}

	@Override
	CharSequence getLabel(int level) {
		return getText(R.string.timeout);
	}

	@Override
	int getColor(int level) {
		return SaveController.timeoutTitleColor(context, level);
	}

	@Override
	public boolean applyLevel(int level) {
		int timeout = 0;
		// An unknown level writes 60000, the same as level 2.
		switch (level) {
		case 0:
			timeout = 15000;
			break;
		case 1:
			timeout = 30000;
			break;
		case 2:
			timeout = 60000;
			break;
		case 3:
			timeout = 120000;
			break;
		case 4:
			timeout = 600000;
			break;
		case 5:
			timeout = customTimeout;
			break;
		default:
			timeout = 60000;
		}
		((ScreenTimeoutObservable) observable).setScreenTimeout(timeout);
		return true;

	}

	@Override
	public void onClick(View view) {
		// Report the click at most once every 10 seconds
		if (System.currentTimeMillis() - lastClickTime > 10 * 1000) {
			this.reportEvents = true;
			// Only reported clicks restart the window. Clicks at 0, 4, 8 and 12 seconds are logged
			// at 0 and 12.
			lastClickTime = System.currentTimeMillis();
		} else {
			this.reportEvents = false;
		}
		super.onClick(view);
	}

	@Override
	int getState() {
		int timeout = ((ScreenTimeoutObservable) observable)
				.getScreenTimeout();
		// Each level covers timeouts up to its upper bound. For example, 45000 ms gives 2, and
		// anything above 600000 gives 5, so the 30-minute default of 1800000 reads back as 5.
		if (timeout <= 15000) {
			return 0;
		} else if (timeout <= 30000) {
			return 1;
		} else if (timeout <= 60000) {
			return 2;
		} else if (timeout <= 120000) {
			return 3;
		} else if (timeout <= 600000) {
			return 4;
		}
		return 5;
	}

}
