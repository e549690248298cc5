/*
 * Ends a light sampling window. Message 0, posted three seconds after the sensor is registered,
 * unregisters the listener and drops any queued repeats. Unless sampling is set, it averages the
 * samples and re-arms the alarm, then clears registered so the next broadcast can start a new
 * window.
 */
package com.beldelin.dodo.save;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class BrightnessHandler extends Handler {
    final BrihtnessReceiver receiver;
    private final Context context;

    public BrightnessHandler(BrihtnessReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context=context;
    }
    @Override
    public void handleMessage(Message msg) {
        if(msg.what==0){
            if(receiver.listener!=null){
                receiver.sensorManager.unregisterListener(receiver.listener);
                receiver.listener=null;
            }
            removeMessages(0);
            if(!BrihtnessReceiver.sampling){
                receiver.applyAverage();
                BrihtnessReceiver.scheduleAlarm(context);
            }
            BrihtnessReceiver.registered=false;
        }
    }
}
