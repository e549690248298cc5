/*
 * Brightness setting that adds an auto-brightness flag and an integer level to the shared Setting
 * fields, both of which Setting.parse reads back.
 */
package com.beldelin.dodo.save.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightnessSetting extends Setting {
	
	private boolean autoBrightness = false;
	
	private int brightness;

	public BrightnessSetting() {
		super(TYPE_BRIGHTNESS, "Brightness");
	}
	
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
	
	public void setAutoBrightness(boolean auto) {
		this.autoBrightness = auto;
	}
	
	public boolean isAutoBrightness() {
		return autoBrightness;
	}
	
	public int getBrightness() {
		return brightness;
	}
	
	/**
	 * The base object holds type, enable, name and on; auto_brightness and brightness are added to
	 * it.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jo = super.toJson();
		try {
			jo.put("auto_brightness", isAutoBrightness());
			jo.put("brightness", getBrightness());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
