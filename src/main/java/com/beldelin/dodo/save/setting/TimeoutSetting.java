/*
 * Screen timeout setting that carries one integer value. toJson writes it under the key timeout
 * after the shared fields, and Setting.parse reads it back.
 */
package com.beldelin.dodo.save.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeoutSetting extends Setting {

	private int timeout;

	public TimeoutSetting() {
		super(TYPE_TIMEOUT, "Timeout");
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jo = super.toJson();
		try {
			jo.put("timeout", getTimeout());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
