package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.AirplaneModeObservable;

/**
 * An 'Airplane Mode' toggle.
 */
public class AirplaneModeToggle extends LevelEvent {

    public AirplaneModeToggle(View view) {
        super(view);
        
        iconView       = (ImageView) view.findViewById(R.id.toggle_airplane_icon);
        labelView      = (TextView)  view.findViewById(R.id.toggle_airplane_label);
        observable     = AirplaneModeObservable.getInstance();
        
        // Created with toggling turned off.
        this.setToggleable(false);
    }

    @Override
    int getCurrentState() {
        // State 1 means airplane mode is on, 0 means off.
        return ((AirplaneModeObservable) observable).isAirplaneModeOn() ? 1 : 0;
    }

    @Override
    public int getNextState(int currentState) {
        return SaveController.nextOnOffState(currentState);
    }

    @Override
    int getIconRes(int state) {
        return SaveController.getAirplaneIcon(state);
    }

    @Override
    CharSequence getLabel(int state) {
        // The label is the same for every state.
        return this.getString(R.string.toggle_airplane_mode);
    }

    @Override
    int getTextColor(int state) {
        return SaveController.getStateTextColor(context, state);
    }

    @Override
    public boolean applyToggle(int targetState) {
        AirplaneModeObservable airplaneObs = (AirplaneModeObservable) observable;
        airplaneObs.toggleAirplaneMode();
        return false;
    }
    
}
