/*
 * Mobile-data entry. While isAvailable holds, its value is BatteryRecord.getDataPart for the given
 * percent and charging flag, otherwise 0. The icon is loaded once and cached.
 */
package com.beldelin.dodo.optimize.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.optimizer.DataOptimizer;

public class DataItem extends OptimizeItem {

	public DataItem(Context context, DataOptimizer optimizer, Handler handler) {
		super(context, optimizer, handler);
		title = getString(R.string.data);
	}

	@Override
	public float computeValue(int percent, boolean charging) {
		if (isAvailable()) {
			return BatteryRecord.getDataPart(percent, charging);
		}
		return 0;
	}

	@Override
	public Drawable getIcon() {
		if (icon == null) {
			icon = getDrawable(R.drawable.data_on);
		}
		return icon;
	}
}
