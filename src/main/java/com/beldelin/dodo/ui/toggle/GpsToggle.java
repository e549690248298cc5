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
public class GpsToggle extends BaseToggle {
    public GpsToggle(View view) {
        super(view);
        
        icon       = (ImageView) view.findViewById(R.id.toggle_gps_icon);
        label      = (TextView)  view.findViewById(R.id.toggle_gps_label);
        observable     = LocationObservable.getInstance();
        
        // Created without the flip: the click opens a settings screen at once.
        this.setAnimated(false);
    }

    @Override
    int getState() {
        // State 1 means location is enabled, 0 means disabled.
        boolean gps = ((LocationObservable) observable).isLocationEnabled();        
        return gps ? 1 : 0;        
    }

    @Override
    public int nextLevel(int currentState) {
        return SaveController.flipState(currentState);
    }

    @Override
    int getIcon(int state) {
        return SaveController.gpsIcon(state);
    }

    @Override
    CharSequence getLabel(int state) {
        // The label is the same for every state.
        return this.getText(R.string.gps);
    }

    @Override
    int getColor(int state) {
        return SaveController.titleColorOnLight(context, state);
    }

    @Override
    public boolean applyLevel(int targetState) {
        // Hands off to DeviceManager.launchGpsSetting instead of setting a state. targetState is
        // ignored, and false is always returned.
        DeviceManager.launchGpsSetting(context);        
        return false;        
    }
}
