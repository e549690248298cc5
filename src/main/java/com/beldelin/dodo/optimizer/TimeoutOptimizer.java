/*
 * Scores the screen timeout against a 30 second target. A timeout up to 30 s is inactive with
 * value 60; a longer one is active, with a value falling toward −180 at 30 minutes. applyState
 * and, once initialized, onStateChanged both reread the timeout from ScreenTimeoutObservable
 * instead of using the change map. The instance subscribes to the observable while it has
 * listeners. update raises updating and sets the timeout to 30 000 ms.
 */
package com.beldelin.dodo.optimizer;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.ScreenTimeoutObservable;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.widget.BaseState;
import com.beldelin.dodo.widget.StateListener;
import com.beldelin.util.AppContext;

import java.util.Map;

public class TimeoutOptimizer extends BaseState {
    private ScreenTimeoutObservable manager = ScreenTimeoutObservable.getInstance();

    private int timeout = manager.getScreenTimeout();

    public TimeoutOptimizer() {
        this.values[1] = 60F;
        this.values[0] = -180F;
        this.value = this.values[1];
        this.enabled = true;
        this.stateName = AppContext.getContext().getString(R.string.timeout);
    }

    @Override
    public synchronized void addListener(StateListener stateListener)
    {
        super.addListener(stateListener);
        if (listenerCount() == 1)
            this.manager.addListener(this);
    }

    private void applyTimeout(int timeoutMs, boolean notify){
        boolean changed = false;
        // Before initialized is set, the first call always recomputes.
        if ((this.initialized) && (this.timeout == timeoutMs))
            changed = false;
        else {
            changed = true;
            this.timeout = timeoutMs;
            // A timeout of 30 500 ms counts as active, yet the integer division below turns −500
            // ms into 0 s, so its value stays 60.
            if (this.timeout > 30000){
                this.active = true;
            }else{
                this.active = false;
            }
            // Example: 120 000 ms gives −90 000 ms, so −90 s; f = 90/1770 ≈ 0.051 and value ≈
            // −9.2. 1 800 000 ms or more reaches −1770 s and value −180.
            int diffMs = 30000 - this.timeout;
            int diffSeconds = diffMs / 1000;
            if (diffSeconds >= 0){
                this.value = this.values[1];
            }else {
                // clamp to a 30 minute timeout, i.e. 1770 s above the 30 s target
                int clamped = Math.min(0, Math.max(-1770, diffSeconds));
                float f = ((float) clamped / -1770);
                this.value = (f * this.values[0]);
            }
        }
        if ((changed) && (notify)) {
            notifyListeners();
        }
        if (this.updating)
            this.updating = false;
    }

    @Override
    public void onStateChanged(StateObservable observable, Map values)
    {
        // The map argument is ignored and the current timeout is fetched again.
        if (this.initialized)
            applyTimeout(this.manager.getScreenTimeout(), true);
    }

    @Override
    public synchronized void removeListener(StateListener stateListener)
    {
        super.removeListener(stateListener);
        if (listenerCount() == 0)
            this.manager.removeListener(this);
    }

    @Override
    public void applyState(boolean notify)
    {
        applyTimeout(this.manager.getScreenTimeout(), notify);
        if (!this.initialized)
            this.initialized = true;
    }

    @Override
    public void update()
    {
        this.updating = true;
        this.manager.setScreenTimeout(30000);
    }
}
