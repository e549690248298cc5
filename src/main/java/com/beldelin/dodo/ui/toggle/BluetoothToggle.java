package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.BluetoothObservable;

/**
 * A 'Bluetooth' toggle.
 */
public class BluetoothToggle extends LevelEvent {
    
    public BluetoothToggle(View view) {
        super(view);
        
        iconView       = (ImageView) view.findViewById(R.id.toggle_bluetooth_icon);
        labelView      = (TextView)  view.findViewById(R.id.toggle_bluetooth_label);
        observable     = BluetoothObservable.getInstance();
    }

    @Override
    int getCurrentState() {
        return ((BluetoothObservable) observable).isBluetoothOn() ? 1 : 0;
    }
    
    @Override
    public int getNextState(int currentState) {
        // When Bluetooth is unavailable, the next state is always 0, whatever the current state.
        return ((BluetoothObservable) observable).isBluetoothAvailable() ? 
                SaveController.nextOnOffState(currentState) : 0;
    }
    
    /**
     * Copies the current icon, label and colour into a RemoteViews. The state is read once per
     * call, three times in all.
     */
    public void applyToRemoteViews(RemoteViews views) {        
        views.setImageViewResource(R.id.toggle_bluetooth_icon, this.getIconRes(this.getCurrentState()));
        views.setTextViewText(R.id.toggle_bluetooth_label, this.getLabel(this.getCurrentState()));
        views.setTextColor(R.id.toggle_bluetooth_label, this.getTextColor(this.getCurrentState()));        
    }

    @Override
    int getIconRes(int state) {
        int iconRes = SaveController.getBluetoothIcon(state);
        // In toggle type 2 the off state uses a white icon. Every other case uses the shared icon.
        if(toggleType == 2) {
            if(state == 0) {
                iconRes = R.drawable.bluetooth_white_off;
            }
        }
        return iconRes;
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getString(R.string.bluetooth);
    }

    @Override
    int getTextColor(int state) {
        int textColor = SaveController.getStateTextColor(context, state);
        // The type 2 off state likewise gets the white title colour.
        if(toggleType == 2) {
            if(state == 0) {
                textColor = context.getResources().getColor(R.color.toggle_title_white);
            }
        }
        return textColor;
    }

    @Override
    public boolean applyToggle(int targetState) {
        BluetoothObservable bluetoothObs = (BluetoothObservable) observable;
        // Any target other than 1 turns Bluetooth off.
        if (targetState == 1) {
            bluetoothObs.setBluetoothEnabled(true);
        } else {
            bluetoothObs.setBluetoothEnabled(false);
        }
        // True is returned without checking whether the change took.
        return true;
    }
    
}
