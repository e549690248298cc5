/*
 * Screen-timeout entry. Its value comes from BatteryRecord.getTimeoutPart with the current timeout
 * in milliseconds, and its icon is picked on every call from six buckets.
 */
package com.beldelin.dodo.optimize.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.optimizer.TimeoutOptimizer;
import com.beldelin.dodo.setting.ScreenTimeoutObservable;

public class TimeoutItem extends OptimizeItem {

	public TimeoutItem(Context context,TimeoutOptimizer optimizer, Handler handler) {
		super(context,optimizer, handler);
		title=getString(R.string.timeout);
	}
	
	private Drawable getTimeoutIcon(){
		int screenTimeout = ScreenTimeoutObservable.getInstance().getScreenTimeout();
		// Upper bounds are inclusive: 15 s, 30 s, 1 min, 2 min and 10 min. For example, 45000 ms
		// gets the 1-minute icon, and anything above 600000 ms, such as 1800000, gets timeout_30m.
		if (screenTimeout <= 15000) {
			return getDrawable(R.drawable.timeout_15s);
		} else if (screenTimeout <= 30000) {
			return getDrawable(R.drawable.timeout_30s);
		} else if (screenTimeout <= 60000) {
			return getDrawable(R.drawable.timeout_1m);
		} else if (screenTimeout <= 120000) {
			return getDrawable(R.drawable.timeout_2m);
		} else if (screenTimeout <= 600000) {
			return getDrawable(R.drawable.timeout_10m);
		} else {
			return getDrawable(R.drawable.timeout_30m);
		}
	}
	
	@Override
	public float computeValue(int percent, boolean charging) {
		if (isAvailable()) {
			int screenTimeout = ScreenTimeoutObservable.getInstance().getScreenTimeout();
			return BatteryRecord.getTimeoutPart(percent, screenTimeout);
		}
		return 0;
	}
	
	@Override
	public Drawable getIcon() {
		return getTimeoutIcon();
	}
	
	@Override
	public CharSequence getTips() {
		boolean available = isStateActive();
		// The timeout tip shows when isAvailable holds or the state is inactive. The tip is empty
		// when the state is active but the item is not available.
		if (isAvailable() && available) {
			return getString(R.string.optimize_timeout_tips);
		} else if (available) {
			return "";
		} else {
			return getString(R.string.optimize_timeout_tips);
		}
	}
}
