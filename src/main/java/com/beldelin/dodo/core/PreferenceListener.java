/*
 * Watches app preferences and, when the show-notification-icon setting changes, tells the
 * notification helper to redraw or cancel the battery notification.
 */
package com.beldelin.dodo.core;

import android.content.SharedPreferences;

import com.beldelin.dodo.battery.AppSettings;

class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	final NotificationHelper owner;
	
    PreferenceListener(NotificationHelper helper) {
      
	  owner = helper;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    	
      // Other keys are ignored. refresh checks the setting again itself, so both branches end in
      // the same state.
      if ("show_notification_icon_setting".equals(key)){
    	  
        if (AppSettings.isShowNotificationIcon())
        	owner.refresh();
              else
          owner.hideBatteryNotification();
      }
    }
  }
