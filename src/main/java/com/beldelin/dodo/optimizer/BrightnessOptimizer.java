/*
 * Scores screen brightness for the optimizer widget. applyState reads the brightness mode and
 * level from BrightnessObservable, and applyBrightness turns them into active and value. While
 * this state has any listener, it is itself subscribed to the observable. After the first
 * applyState, the observable's change maps (keys "mode" and "brightness") are applied through
 * onStateChanged. update switches to automatic mode and sets the level to a fifth of the maximum,
 * and raises updating until the next state application.
 */
package com.beldelin.dodo.optimizer;

import android.provider.Settings;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.util.AppContext;

import java.util.Map;

public class BrightnessOptimizer extends com.beldelin.dodo.widget.BaseState
{
  private BrightnessObservable manager = BrightnessObservable.getInstance();

  /**
   * Read with the same argument 77 that applyState passes, so the cached level and the one
   * compared later come from identical calls.
   */
  private int savedBrightness = this.manager.getBrightnessSetting(77);
  private int mode = this.manager.getBrightnessMode();
  private int maxBrightness = DeviceManager.getMaxScreenBrightness(AppContext.getContext(), 255);

  public BrightnessOptimizer() {
    this.values[1] = 200.0F;
    this.values[0] = -200.0F;

    this.value = this.values[1];

    this.enabled = true;
    this.stateName = AppContext.getContext().getString(R.string.brightness);
  }

  private void applyBrightness(int newMode, int brightness, boolean notify){
    boolean changed = false;
    if (this.mode != newMode)
      changed = true;
    // In automatic mode a level change alone is not a change, because the level is replaced by 28
    // below anyway.
    if ((!changed) && (newMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) && (this.savedBrightness != brightness)) {
      changed = true;
    }
    // Before initialized is set, the state is always recomputed.
    if ((!this.initialized) || (changed)) {
      this.savedBrightness = brightness;
      this.mode = newMode;
      // automatic mode is rated as a low brightness
      if (this.mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        brightness = 28;
      // Example with maxBrightness 255: level 200 is above 127.5, so the state is active; f =
      // 200/255 ≈ 0.784 and value = (0.5 − 0.784) × 400 ≈ −113.7. Level 100 is inactive, giving
      // value 200.
      if (brightness > this.maxBrightness * 0.5F){
        this.active = true;
      }
      else {
        this.active = false;
      }
      float f = (float) brightness / this.maxBrightness;
      if (this.active)
        this.value = ((0.5F - f) * (this.values[1] - this.values[0]));
      else
        this.value = this.values[1];
    }
    // Unlike the toggle optimizers, listeners are notified on every call with notify, whether or
    // not anything changed.
    if (notify)
      notifyListeners();
    if (this.updating)
      this.updating = false;
  }

  @Override
  public synchronized void addListener(com.beldelin.dodo.widget.StateListener stateListener)
  {
    super.addListener(stateListener);
    if (listenerCount() == 1)
      this.manager.addListener(this);
  }

  @Override
  public void onStateChanged(StateObservable observable, Map values)
  {
    if (this.initialized)
      applyBrightness(((Integer)values.get("mode")).intValue(), ((Integer)values.get("brightness")).intValue(), true);
  }

  @Override
  public synchronized void removeListener(com.beldelin.dodo.widget.StateListener stateListener)
  {
    super.removeListener(stateListener);
    if (listenerCount() == 0)
      this.manager.removeListener(this);
  }

  @Override
  public void applyState(boolean notify)
  {
    applyBrightness(this.manager.getBrightnessMode(), this.manager.getBrightnessSetting(77), notify);
    if (!this.initialized)
      this.initialized = true;
  }

  @Override
  public void update()
  {
    this.updating = true;
    this.manager.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    // With maxBrightness 255 this is (int)51.0, so 51.
    this.manager.setScreenBrightness((int)(this.maxBrightness * 0.2F));
  }
}
