/*
 * Screen-brightness entry. computeValue and getIcon sort the current setting into the same five
 * buckets: automatic mode, or a manual level at most 10%, 20% or 50% of the device maximum, or
 * above that. computeValue hands the bucket to BatteryRecord.getScreenPart, and getIcon picks the
 * matching drawable. A change to the thresholds in one method has to be made in the other too. The
 * icon is looked up again on every call rather than cached.
 */
package com.beldelin.dodo.optimize.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.optimizer.BrightnessOptimizer;
import com.beldelin.dodo.setting.BrightnessObservable;

public class BrightnessItem extends OptimizeItem {

	public BrightnessItem(Context context, BrightnessOptimizer optimizer,
			Handler handler) {
		super(context, optimizer, handler);
		title = getString(R.string.brightness);
	}

	@Override
	public float computeValue(int percent, boolean charging) {
		if (isAvailable()) {
			BrightnessObservable observable = BrightnessObservable.getInstance();
			int mode = observable.getBrightnessMode();
			// With maxBrightness 255 the cutoffs are round(25.5)=26, round(51.0)=51 and
			// round(127.5)=128, so a setting of 51 lands in the 20 bucket and 52 in the 50 bucket.
			int brightness = observable.getBrightnessSetting(77);
			int maxBrightness = DeviceManager.getMaxScreenBrightness(context,
					255);
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				// Automatic mode is tested first and passes level 0 with the flag true, whatever
				// the manual level is.
				return BatteryRecord.getScreenPart(percent, true, 0);
			} else if (brightness <= Math.round(maxBrightness * 0.1f)) {
				return BatteryRecord.getScreenPart(percent, false, 10);
			} else if (brightness <= Math.round(maxBrightness * 0.2f)) {
				return BatteryRecord.getScreenPart(percent, false, 20);
			} else if (brightness <= Math.round(maxBrightness * 0.5f)) {
				return BatteryRecord.getScreenPart(percent, false, 50);
			} else {
				return BatteryRecord.getScreenPart(percent, false, 100);
			}
		}
		return 0;
	}
	@Override
	public Drawable getIcon() {
		BrightnessObservable observable = BrightnessObservable.getInstance();
		int mode = observable.getBrightnessMode();
		int brightness = observable.getBrightnessSetting(77);
		int maxBrightness = DeviceManager.getMaxScreenBrightness(context,
				255);
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return getDrawable(R.drawable.brightness_auto);
		} else if (brightness <= Math.round(maxBrightness * 0.1f)) {
			return getDrawable(R.drawable.brightness_10);
		} else if (brightness <= Math.round(maxBrightness * 0.2f)) {
			return getDrawable(R.drawable.brightness_20);
		} else if (brightness <= Math.round(maxBrightness * 0.5f)) {
			return getDrawable(R.drawable.brightness_50);
		} else {
			return getDrawable(R.drawable.brightness_100);
		}
	}

	@Override
	public CharSequence getTips() {
		boolean available = isStateActive();
		if (state.isEnabled() && available) {
			return getString(R.string.optimize_brightness_tips);
		} else if (available) {
			return "";
		} else {
			return getString(R.string.optimize_brightness_tips);
		}
	}
}
