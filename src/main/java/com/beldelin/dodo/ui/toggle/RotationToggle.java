/*
 * Shows auto-rotation as state 1 when enabled and 0 otherwise, read from the shared
 * RotationObservable, and turns it on or off through the same observable. The icon comes from
 * LayoutWidgetController and the label colour from SaveController.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.RotationObservable;

/**
 * A 'Rotation' toggle
 */
public class RotationToggle extends BaseToggle{
	
	public RotationToggle(View view) {
        super(view);
        
        icon       = (ImageView) view.findViewById(R.id.toggle_rotation_icon);
        label      = (TextView)  view.findViewById(R.id.toggle_rotation_label);
        observable     = RotationObservable.getInstance();
	}
	
    @Override
    int getState() {
        return ((RotationObservable) observable).isRotationEnabled() ? 1 : 0;
    }

    @Override
    public int nextLevel(int currentState) {
        return SaveController.flipState(currentState);
    }

    @Override
    int getIcon(int state) {
        return LayoutWidgetController.rotationIcon(state);
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getText(R.string.rotation);
    }

    @Override
    int getColor(int state) {
        return SaveController.titleColorOnLight(context, state);
    }

    /**
     * Unlike the sync and Bluetooth toggles, this returns whatever setRotationEnabled returns. Any
     * target other than 1 disables rotation.
     */
    @Override
    public boolean applyLevel(int targetState) {
        RotationObservable rotationObs = (RotationObservable) observable;
        if (targetState == 1) {
            return rotationObs.setRotationEnabled(true);
        } else {
            return rotationObs.setRotationEnabled(false);
        }
    }
    
}
