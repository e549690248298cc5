/*
 * Tracks whether mobile data is on and scores it: on is active with value −110, off is inactive
 * with value 0. applyState pulls the current state from MobileDataTracker. Once initialized,
 * onStateChanged takes the "enabled" entry of the tracker's change map. The instance subscribes to
 * the tracker when its first listener joins and unsubscribes when the last one leaves. update
 * raises updating and turns mobile data off.
 */
package com.beldelin.dodo.optimizer;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.widget.BaseState;
import com.beldelin.dodo.widget.StateListener;
import com.beldelin.util.AppContext;

import java.util.Map;

public class DataOptimizer extends BaseState {
  private MobileDataTracker manager = MobileDataTracker.getInstance();

  /**
   * Overwritten on the first applyState, which always counts as a change.
   */
  private boolean dataOn = manager.refreshMobileDataState();

  public DataOptimizer() {
    this.values[1] = 0F;

    this.values[0] = -110F;
    this.value = this.values[1];

    this.stateName = AppContext.getContext().getString(R.string.data);
  }

  private void applyState(boolean isOn, boolean notify){
    boolean changed = false;
    // Before initialized is set, every call counts as a change; afterwards only a flip does.
    if ((this.initialized) && (this.dataOn == isOn))
      changed = false;
    else {
      changed = true;
      this.dataOn = isOn;
      if (this.dataOn){
        this.active = true;
        this.value = this.values[0];
      } else {
        this.active = false;
        this.value = this.values[1];
      }
    }

    // Listeners hear only real flips, so repeated events with the same state stay silent.
    if ((changed) && (notify)) {
      notifyListeners();
    }
    if (this.updating)
      this.updating = false;
  }

  @Override
  public synchronized void addListener(StateListener stateListener)
  {
    super.addListener(stateListener);
    // A count of 1 right after adding means this was the first listener, so the tracker
    // subscription is made once.
    if (listenerCount() == 1)
      this.manager.addListener(this);
  }

  @Override
  public void onStateChanged(StateObservable observable, Map values)
  {
    // Events arriving before the first applyState are dropped. A missing "enabled" key or a
    // non-Boolean value throws here.
    if (this.initialized)
      applyState(((Boolean)values.get("enabled")).booleanValue(), true);
  }

  @Override
  public synchronized void removeListener(StateListener stateListener)
  {
    super.removeListener(stateListener);
    if (listenerCount() == 0) {
      this.manager.removeListener(this);
    }
  }

  @Override
  public void applyState(boolean notify)
  {
    // The state comes from refreshMobileDataState rather than from the cached dataOn.
    applyState(this.manager.refreshMobileDataState(), notify);
    if (!this.initialized)
      this.initialized = true;
  }

  @Override
  public void update()
  {
    this.updating = true;
    this.manager.setMobileDataEnabled(false);
  }
}
