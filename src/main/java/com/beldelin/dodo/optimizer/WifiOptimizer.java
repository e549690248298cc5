/*
 * Scores whether Wi-Fi is enabled: enabled is active with value −113, disabled is inactive with
 * value 0. applyState reads WifiController directly. onStateChanged applies the "enabled" entry of
 * change maps only after the first applyState has set initialized. The instance joins the
 * controller's listeners with its first listener and leaves with its last. update logs, raises
 * updating and disables Wi-Fi; updating is cleared by the next state application.
 */
package com.beldelin.dodo.optimizer;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.dodo.widget.BaseState;
import com.beldelin.dodo.widget.StateListener;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.util.Map;

public class WifiOptimizer extends BaseState {
  private WifiController manager = WifiController.getInstance();

  /**
   * Replaced on the first applyState, which always counts as a change.
   */
  private boolean wifiOn = manager.isWifiEnabled();

  public WifiOptimizer() {
    this.values[1] = 0.0F;

    this.values[0] = -113.0F;
    this.value = this.values[1];

    this.stateName = AppContext.getContext().getString(R.string.wifi);
  }

  private void applyState(boolean isOn, boolean notify)
  {
    boolean changed = false;

    // Before initialized is set, every call counts as a change; afterwards only a flip does.
    if ((initialized && wifiOn == isOn))
      changed = false;
    else {
      changed = true;
      wifiOn = isOn;
      if (wifiOn) {
        active = true;
        value = values[0];
      }else {
        active = false;
        value = values[1];
      }
    }
    // Only real flips notify, so duplicate enable events stay silent.
    if ((changed) && (notify)) {
      notifyListeners();
    }
    if (updating)
      updating = false;
  }

  @Override
  public synchronized void addListener(StateListener stateListener)
  {
    super.addListener(stateListener);
    if (listenerCount() == 1)
      this.manager.addListener(this);
  }

  @Override
  public void onStateChanged(StateObservable observable, Map values)
  {
    // A missing "enabled" key or a non-Boolean value throws here.
    if (initialized) {
      applyState(((Boolean)values.get("enabled")).booleanValue(), true);
    }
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
    applyState(this.manager.isWifiEnabled(), notify);
    if (!initialized) {
      initialized = true;
    }
  }

  @Override
  public void update()
  {
    Logger.debug("dodo","wifi optimize 开始");
    updating = true;
    this.manager.setWifiEnabled(false);
  }
}
