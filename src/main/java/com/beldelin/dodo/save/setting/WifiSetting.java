/*
 * Wi-Fi setting with no data beyond the shared Setting fields.
 */
package com.beldelin.dodo.save.setting;

public class WifiSetting extends Setting {

	public WifiSetting() {
		super(TYPE_WIFI, "WIFI");
	}
}
