/*
 * Volume setting that carries one integer level. toJson adds it as volume after the shared Setting
 * fields, and Setting.parse restores it.
 */
package com.beldelin.dodo.save.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeSetting extends Setting {

	private int volume;

	public VolumeSetting() {
		super(TYPE_VOLUME, "Volume");
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jo = super.toJson();
		try {
			jo.put("volume", getVolume());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

}
