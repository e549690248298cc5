/*
 * Content observer on the brightness level and brightness mode settings. On any change it reads
 * both current values from its owner and sends them to listeners in one map under "mode" and
 * "brightness".
 */
package com.beldelin.dodo.setting;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

class BrightnessObserver extends ContentObserver {
	
	final BrightnessObservable owner;
	
	public BrightnessObserver(
			BrightnessObservable owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	void register() {		
		owner.resolver.registerContentObserver(Settings.System.getUriFor(
				Settings.System.SCREEN_BRIGHTNESS), false, this);
		owner.resolver.registerContentObserver(Settings.System.getUriFor(
				Settings.System.SCREEN_BRIGHTNESS_MODE), false, this);
	}

	void unregister()  {
		// One call removes both registrations, because the same observer object was registered for
		// both URIs.
		owner.resolver.unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		int mode =  owner.getBrightnessMode();
		// 77 is the default value passed to getBrightnessSetting.
		int value = owner.getBrightnessSetting(77);
		Map states = new HashMap(2);
		states.put("mode", mode);
		states.put("brightness", value);
		owner.notifyListeners(states);
	}
}
