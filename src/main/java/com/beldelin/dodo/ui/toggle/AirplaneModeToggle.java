/*
 * Shows airplane mode as state 1 for on and 0 for off, read from the shared
 * AirplaneModeObservable, with a fixed label and an icon and colour chosen by state. Applying a
 * level asks the observable to toggle airplane mode rather than set a given state.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.AirplaneModeObservable;

/**
 * An 'Airplane Mode' toggle.
 */
public class AirplaneModeToggle extends BaseToggle {

    public AirplaneModeToggle(View view) {
        super(view);
        
        icon       = (ImageView) view.findViewById(R.id.toggle_airplane_icon);
        label      = (TextView)  view.findViewById(R.id.toggle_airplane_label);
        observable     = AirplaneModeObservable.getInstance();
        
        // Created without the flip: the click opens a settings screen at once.
        this.setAnimated(false);
    }

    @Override
    int getState() {
        return ((AirplaneModeObservable) observable).isAirplaneModeOn() ? 1 : 0;
    }

    @Override
    public int nextLevel(int currentState) {
        return SaveController.flipState(currentState);
    }

    @Override
    int getIcon(int state) {
        return SaveController.airplaneIcon(state);
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getText(R.string.toggle_airplane_mode);
    }

    @Override
    int getColor(int state) {
        return SaveController.titleColorOnLight(context, state);
    }

    /**
     * targetState is ignored: the observable is told to toggle whatever was requested. The method
     * returns false, unlike the toggles that set the state themselves.
     */
    @Override
    public boolean applyLevel(int targetState) {
        AirplaneModeObservable airplaneObs = (AirplaneModeObservable) observable;
        airplaneObs.toggleAirplaneMode();
        return false;
    }
    
}
