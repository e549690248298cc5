/*
 * Reports Bluetooth as state 1 when on and 0 when off, read from the shared BluetoothObservable,
 * and switches it through the same observable. Icon and text colour come from SaveController by
 * state; when type is 2, the off state gets white variants instead. applyToRemoteViews writes the
 * same icon, label and colour into RemoteViews.
 */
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
public class BluetoothToggle extends BaseToggle {
    
    public BluetoothToggle(View view) {
        super(view);
        
        icon       = (ImageView) view.findViewById(R.id.toggle_bluetooth_icon);
        label      = (TextView)  view.findViewById(R.id.toggle_bluetooth_label);
        observable     = BluetoothObservable.getInstance();
    }

    @Override
    public int getState() {
        return ((BluetoothObservable) observable).isBluetoothOn() ? 1 : 0;
    }
    
    @Override
    public int nextLevel(int currentState) {
        // When Bluetooth is not available, the next level is always 0, so a click can only ask to
        // turn it off.
        return ((BluetoothObservable) observable).isBluetoothAvailable() ? 
                SaveController.flipState(currentState) : 0;
    }
    
    /**
     * getState is read separately for each of the three values written.
     */
    public void applyToRemoteViews(RemoteViews views) {        
        views.setImageViewResource(R.id.toggle_bluetooth_icon, this.getIcon(this.getState()));
        views.setTextViewText(R.id.toggle_bluetooth_label, this.getLabel(this.getState()));
        views.setTextColor(R.id.toggle_bluetooth_label, this.getColor(this.getState()));        
    }

    @Override
    int getIcon(int state) {
        int iconRes = SaveController.bluetoothIcon(state);
        if(type == 2) {
            if(state == 0) {
                iconRes = R.drawable.bluetooth_white_off;
            }
        }
        return iconRes;
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getText(R.string.bluetooth);
    }

    @Override
    int getColor(int state) {
        int textColor = SaveController.titleColorOnLight(context, state);
        if(type == 2) {
            if(state == 0) {
                textColor = context.getResources().getColor(R.color.toggle_title_white);
            }
        }
        return textColor;
    }

    /**
     * Any target other than 1 disables Bluetooth, and true is returned whatever the observable
     * does.
     */
    @Override
    public boolean applyLevel(int targetState) {
        BluetoothObservable bluetoothObs = (BluetoothObservable) observable;
        if (targetState == 1) {
            bluetoothObs.setBluetoothEnabled(true);
        } else {
            bluetoothObs.setBluetoothEnabled(false);
        }
        return true;
    }
    
}
