package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.SyncObservable;

/**
 * A 'Sync' toggle.
 */
public class SyncToggle extends LevelEvent {
    
    public SyncToggle(View view) {
        super(view);
        
        iconView       = (ImageView) view.findViewById(R.id.toggle_sync_icon);
        labelView      = (TextView)  view.findViewById(R.id.toggle_sync_label);
        observable     = SyncObservable.getInstance();
    }

    @Override
    int getCurrentState() {
        // State 1 means auto-sync is on, 0 means off.
        return ((SyncObservable) observable).isAutoSync() ? 1 : 0;
    }

    @Override
    public int getNextState(int currentState) {
        return SaveController.nextOnOffState(currentState);
    }

    @Override
    int getIconRes(int state) {
        return SaveController.getSyncIcon(state);
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getString(R.string.sync);
    }

    @Override
    int getTextColor(int state) {
        return SaveController.getStateTextColor(context, state);
    }

    @Override
    public boolean applyToggle(int targetState) {
        SyncObservable syncObs = (SyncObservable) observable;
        // Any target other than 1 turns auto-sync off.
        if (targetState == 1) {
            syncObs.setAutoSync(true);
        } else {
            syncObs.setAutoSync(false);
        }
        // True is returned without checking whether the change took.
        return true;
    }
    
}
