/*
 * Wi-Fi entry. While isAvailable holds, its value is BatteryRecord.getRadioPart for the given
 * percent and charging flag, otherwise 0. Its icon is loaded on first use and cached in the
 * inherited icon field.
 */
package com.beldelin.dodo.optimize.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.optimizer.WifiOptimizer;

public class WifiItem extends OptimizeItem {

    public WifiItem(Context context, WifiOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        title = getString(R.string.wifi);
    }

    @Override
    public float computeValue(int percent, boolean charging) {
        if (isAvailable()) {
            return BatteryRecord.getRadioPart(percent, charging);
        }
        return 0;
    }

    @Override
    public Drawable getIcon() {
        if (icon == null) {
            icon = getDrawable(R.drawable.wifi_on);
        }
        return icon;
    }

}
