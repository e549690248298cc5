package com.beldelin.dodo.optimizer;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.widget.BaseState;
import com.beldelin.dodo.widget.StateListener;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.util.Map;

/**
 * Tracks whether bluetooth is on. When on, value is values[0] (-106) and the state is active; when
 * off, value is values[1] (0) and it is inactive.
 */
public class BluetoothOptimizer extends BaseState {
  private BluetoothObservable manager = BluetoothObservable.getInstance();

  private boolean bluetoothOn = manager.isBluetoothOn();

  public BluetoothOptimizer() {
    this.values[1] = 0F;

    this.values[0] = -106F;
    this.value = this.values[1];

    this.stateName = AppContext.getContext().getString(R.string.bluetooth);
  }

  private void applyState(boolean isOn, boolean notify)
  {
    boolean changed = false;
    // Until the first applyState(boolean) sets initialized, every call counts as a change, so the
    // first pass always sets value. After that, only a real on/off flip changes value or notifies.
    if ((this.initialized) && (this.bluetoothOn == isOn))
      changed = false;
    else {
      changed = true;
      this.bluetoothOn = isOn;
      if (this.bluetoothOn) {
        this.active = true;
        this.value = this.values[0];
      } else {
        this.active = false;
        this.value = this.values[1];
      }
    }
    if ((changed) && (notify)) {
      notifyListeners();
    }
    // updating is raised by update() and cleared by the next state application, whether or not
    // anything changed.
    if (this.updating)
      this.updating = false;
  }

  @Override
  public synchronized void addListener(StateListener stateListener){
    super.addListener(stateListener);
    // The manager observer is registered once, for the first listener, and removed when the last
    // one leaves.
    if (listenerCount() == 1)
      this.manager.addListener(this);
  }

  @Override
  public void onStateChanged(StateObservable observable, Map values){
    // Events that arrive before the first applyState(boolean) are dropped. The map must hold a
    // Boolean under "enabled", or the unboxing throws.
    if (this.initialized)
      applyState(((Boolean)values.get("enabled")).booleanValue(), true);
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
    applyState(this.manager.isBluetoothOn(), notify);
    if (!this.initialized)
      this.initialized = true;
  }

  @Override
  public void update()
  {
    Logger.debug("dodo","bluetooth optimize 开始");
    this.updating = true;
    // This only asks the manager to switch off; value updates when the change comes back through
    // onStateChanged.
    this.manager.setBluetoothEnabled(false);
  }
}
