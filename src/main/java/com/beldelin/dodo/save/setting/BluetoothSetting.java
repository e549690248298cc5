/*
 * Bluetooth setting with no data beyond the shared Setting fields.
 */
package com.beldelin.dodo.save.setting;

public class BluetoothSetting extends Setting {

	public BluetoothSetting() {
		super(TYPE_BLUETOOTH, "Bluetooth");
	}
}
