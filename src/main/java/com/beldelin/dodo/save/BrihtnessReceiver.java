/*
 * Samples the light sensor for a short window each time its broadcast arrives and turns the
 * average into a brightness adjustment. onReceive registers a LightSensorListener, which fills the
 * shared samples ring, and posts a delayed message to a BrightnessHandler. That handler
 * unregisters the listener, calls applyAverage and then scheduleAlarm, whose pending intent
 * delivers the next broadcast after the stored interval. The static registered flag keeps a
 * broadcast that arrives mid-window from starting a second one.
 */
package com.beldelin.dodo.save;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.Calendar;

public class BrihtnessReceiver extends BroadcastReceiver {
    static boolean registered=false;
    static boolean sampling=false;
    /**
     * Static ring shared by all instances; LightSensorListener writes it and applyAverage reads
     * the first sampleCount slots, or all ten once it has wrapped.
     */
    static int[] samples = new int[10]; // 10 Readings
    SensorManager sensorManager;
    private Sensor lightSensor;
    LightSensorListener listener;
    private Handler handler;

    Integer sampleCount=0;
    /**
     * Set by LightSensorListener once an eleventh reading overwrites slot 0, meaning all ten slots
     * hold readings.
     */
    boolean hasWrapped = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!registered){
            registered=true;
            sampling=false;
            handler=new BrightnessHandler(this,context);
            registerSensor(context);
        }
    }

    private void registerSensor(Context context) {
        if(listener!=null){
            sensorManager.unregisterListener(listener);
            listener=null;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lightSensor= sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        listener = new LightSensorListener(this);
        // Register Listener
        sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // The three-second delay is the length of the sampling window; BrightnessHandler ends it.
        handler.sendEmptyMessageDelayed(0,3*1000);
    }



    final void applyAverage() {
        if(sampleCount == 0) return;

        long avg = 0;
        // After wrapping, sampleCount only counts the writes since the wrap, so all ten slots are
        // averaged. For example, after 13 readings sampleCount is 3 and hasWrapped is true, so the
        // average covers slots 0..9.
        if(hasWrapped || sampleCount > 10){
            sampleCount = 10;
        }
        for(int i=0;i < sampleCount; i++) avg += samples[i];
        // Integer division truncates: ten samples summing to 1234 give 123.
        avg = (int) avg / sampleCount;
        BrightnessController.getInstance().adjust((int)avg);
    }

    static void scheduleAlarm(Context context){
        PreferenceStore store=new PreferenceStore(context);
        Intent intent=new Intent(context,BrihtnessReceiver.class);
        intent.setAction("com.battery.savior.brightness.action");
        // The same component, action and request code 0 each time yield an equal PendingIntent, so
        // AlarmManager.set replaces a pending alarm rather than adding a second one.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,0);
        Calendar calendar=Calendar.getInstance();
        // The interval is in minutes, default 5, read fresh on every scheduling.
        calendar.add(Calendar.MINUTE, store.getInt("battery_brightness_interval", 5));
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; an alarm that falls due while it sleeps is delivered when
        // it next wakes.
        am.set(AlarmManager.RTC,calendar.getTimeInMillis(),pendingIntent);
    }
}
