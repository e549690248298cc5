/*
 * Shows automatic sync as state 1 when on and 0 when off, read from the shared SyncObservable, and
 * switches it through the same observable. SaveController supplies the icon and colour for each
 * state.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.SyncObservable;

/**
 * A 'Sync' toggle.
 */
public class SyncToggle extends BaseToggle {
    
    public SyncToggle(View view) {
        super(view);
        
        icon       = (ImageView) view.findViewById(R.id.toggle_sync_icon);
        label      = (TextView)  view.findViewById(R.id.toggle_sync_label);
        observable     = SyncObservable.getInstance();
    }

    @Override
    int getState() {
        return ((SyncObservable) observable).isAutoSync() ? 1 : 0;
    }

    @Override
    public int nextLevel(int currentState) {
        return SaveController.flipState(currentState);
    }

    @Override
    int getIcon(int state) {
        return SaveController.syncIcon(state);
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getText(R.string.sync);
    }

    @Override
    int getColor(int state) {
        return SaveController.titleColorOnLight(context, state);
    }

    /**
     * Any target other than 1 turns auto sync off. True is returned whatever the observable does,
     * so callers cannot detect a failed change from this result.
     */
    @Override
    public boolean applyLevel(int targetState) {
        SyncObservable syncObs = (SyncObservable) observable;
        if (targetState == 1) {
            syncObs.setAutoSync(true);
        } else {
            syncObs.setAutoSync(false);
        }
        return true;
    }
    
}
