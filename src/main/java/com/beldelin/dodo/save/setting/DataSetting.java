/*
 * Mobile data setting with no data beyond the shared Setting fields.
 */
package com.beldelin.dodo.save.setting;

public class DataSetting extends Setting {

	public DataSetting() {
		super(TYPE_DATA, "Data");
	}
}
