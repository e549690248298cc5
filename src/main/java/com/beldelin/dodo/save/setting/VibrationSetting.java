/*
 * Vibration setting with no data beyond the shared Setting fields.
 */
package com.beldelin.dodo.save.setting;

public class VibrationSetting extends Setting {

	public VibrationSetting() {
		super(TYPE_VIBRATION, "Vibration");
	}
}
