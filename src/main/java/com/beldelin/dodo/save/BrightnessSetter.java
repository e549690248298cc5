/*
 * Callback through which BrightnessController applies a computed brightness, always within
 * 20..200.
 */
package com.beldelin.dodo.save;

public interface BrightnessSetter {
    void setBrightness(int brightness);
}
