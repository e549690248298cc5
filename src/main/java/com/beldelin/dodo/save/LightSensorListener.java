/*
 * Records light sensor readings into BrihtnessReceiver.samples, a ten-slot ring. Construction
 * resets the receiver's count and wrap flag, so each window starts empty. Once the count reaches
 * ten, the next reading goes to slot 0 and hasWrapped is set.
 */
package com.beldelin.dodo.save;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class LightSensorListener implements SensorEventListener {
    final BrihtnessReceiver receiver;

    public LightSensorListener(BrihtnessReceiver receiver) {
        this.receiver = receiver;
        reset();
    }

    private void reset() {
        receiver.sampleCount = 0;
        receiver.hasWrapped = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (receiver.sampleCount) {
            if (receiver.sampleCount >= BrihtnessReceiver.samples.length) {
                receiver.sampleCount = 0;
                receiver.hasWrapped = true;
            }
            // The lux value from values[0] is truncated to an int before it is stored.
            BrihtnessReceiver.samples[receiver.sampleCount ++] = (int) event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
