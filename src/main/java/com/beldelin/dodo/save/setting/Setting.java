/*
 * Base of the device setting objects, each holding a type code, a label, a supported flag and an
 * on/off state. create maps a type code to its subclass, and toJson writes the shared fields,
 * which subclasses extend with their own keys. parse rebuilds an object from that JSON text and
 * fills the extra value for the brightness, timeout and volume types.
 */
package com.beldelin.dodo.save.setting;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Setting implements Serializable {

	/**
	 * Each code is a single distinct bit from 0x01 to 0x80, so no two codes overlap.
	 */
	public static final int TYPE_BRIGHTNESS = 0x01;

	public static final int TYPE_TIMEOUT = 0x02;

	public static final int TYPE_DATA = 0x04;

	public static final int TYPE_WIFI = 0x08;

	public static final int TYPE_BLUETOOTH = 0x10;

	public static final int TYPE_AUTO_SYNC = 0x20;

	public static final int TYPE_VIBRATION = 0x40;

	public static final int TYPE_VOLUME = 0x80;

	private int type;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 是否支持这个指令
	 */
	private boolean enabled;

	/**
	 * 当前开启或关闭
	 */
	private boolean on;

	/**
	 * New settings start as supported (enabled true) and off, because on keeps its default of
	 * false.
	 */
	public Setting(int type, String name) {
		this.type = type;
		this.name = name;
		this.enabled = true;
	}

	/**
	 * Returns null for a null or empty string and for text that is not a JSON object. Missing keys
	 * take the org.json defaults of 0, false and the empty string. The type must be one that
	 * create knows, because its result is used at once.
	 */
	public static Setting parse(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jo = new JSONObject(data);
				Setting setting = create(jo.optInt("type"));
				setting.setEnable(jo.optBoolean("enable"));
				setting.setName(jo.optString("name"));
				setting.setOn(jo.optBoolean("on"));
				if (setting instanceof BrightnessSetting) {
					((BrightnessSetting) setting).setAutoBrightness(jo
							.optBoolean("auto_brightness"));
					((BrightnessSetting) setting)
							.setBrightness(jo.optInt("brightness"));
				} else if (setting instanceof TimeoutSetting) {
					((TimeoutSetting) setting).setTimeout(jo.optInt("timeout"));
				} else if (setting instanceof VolumeSetting) {
					((VolumeSetting) setting).setVolume(jo.optInt("volume"));
				}
				return setting;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns null for any value other than the eight type constants, for example 0x03.
	 */
	public static Setting create(int type) {
		switch (type) {
		case TYPE_BRIGHTNESS:
			return new BrightnessSetting();
		case TYPE_TIMEOUT:
			return new TimeoutSetting();
		case TYPE_DATA:
			return new DataSetting();
		case TYPE_WIFI:
			return new WifiSetting();
		case TYPE_BLUETOOTH:
			return new BluetoothSetting();
		case TYPE_AUTO_SYNC:
			return new AutoSyncSetting();
		case TYPE_VIBRATION:
			return new VibrationSetting();
		case TYPE_VOLUME:
			return new VolumeSetting();
		}
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnable(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * Keys must match those read in parse; the enabled field is written under the key enable.
	 */
	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", getType());
			jo.put("enable", isEnable());
			jo.put("name", getName());
			jo.put("on", isOn());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public void setOn(boolean isOn) {
		this.on = isOn;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isEnable() {
		return enabled;
	}

	public boolean isOn() {
		return on;
	}
}
