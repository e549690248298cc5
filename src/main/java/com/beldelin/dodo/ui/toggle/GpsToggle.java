package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.setting.LocationObservable;

/**
 * A 'GPS' toggle.
 */
public class GpsToggle extends LevelEvent {
    public GpsToggle(View view) {
        super(view);
        
        iconView       = (ImageView) view.findViewById(R.id.toggle_gps_icon);
        labelView      = (TextView)  view.findViewById(R.id.toggle_gps_label);
        observable     = LocationObservable.getInstance();
        
        // Created with toggling turned off.
        this.setToggleable(false);
    }

    @Override
    int getCurrentState() {
        // State 1 means location is enabled, 0 means disabled.
        boolean gps = ((LocationObservable) observable).isLocationEnabled();        
        return gps ? 1 : 0;        
    }

    @Override
    public int getNextState(int currentState) {
        return SaveController.nextOnOffState(currentState);
    }

    @Override
    int getIconRes(int state) {
        return SaveController.getGpsIcon(state);
    }

    @Override
    CharSequence getLabel(int state) {
        // The label is the same for every state.
        return this.getString(R.string.gps);
    }

    @Override
    int getTextColor(int state) {
        return SaveController.getStateTextColor(context, state);
    }

    @Override
    public boolean applyToggle(int targetState) {
        // Hands off to DeviceManager.launchGpsSetting2 instead of setting a state. targetState is
        // ignored, and false is always returned.
        DeviceManager.launchGpsSetting2(context);        
        return false;        
    }
}
