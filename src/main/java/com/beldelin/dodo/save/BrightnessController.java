/*
 * Turns an ambient light reading into a screen brightness request. adjust maps the lux value to a
 * band level with computeBrightness, clamps it to 20..200, and passes it to the BrightnessSetter
 * given to setListener. It does so only when the result differs from the current system brightness
 * by at least 5. Until a setter is set, adjust returns without computing anything.
 */
package com.beldelin.dodo.save;

import android.content.Context;

import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.util.AppContext;

public class BrightnessController {
    public static final String TAG = BrightnessController.class.getSimpleName();
    private static BrightnessController instance = null;
    private BrightnessSetter listener;
    private static boolean enabled = false;
    private PreferenceStore store;
    /**
     * Read once from "battery_brightness_param" (default 70) when the single instance is built, so
     * later changes to that stored value are not seen by this instance.
     */
    private int paramLevel;
    private float ratio = 0;
    /**
     * Overwritten on every computeBrightness call with the base of the band that matched.
     */
    private int baseLevel = 25;

    private BrightnessController(Context context){
        store=new PreferenceStore(context);
        paramLevel=store.getInt("battery_brightness_param",70);
    }

    // Maps the ambient light level to a base brightness level
    private float computeBrightness(int lux,int param){
        // The result is the band's base plus param*ratio. ratio stays 0 in this class, so lux=150
        // gives 35 whatever param is.
        float result=0;
        if(lux <= 100) {
            baseLevel = 25;
            result=baseLevel+param*ratio;
        } else if(lux <= 200) {
            baseLevel = 35;
            result=baseLevel+param*ratio;
        } else if(lux <= 400) {
            baseLevel = 45;
            result=baseLevel+param*ratio;
        } else if(lux <= 700) {
            baseLevel = 55;
            result=baseLevel+param*ratio;
        } else if(lux <= 1000) {
            baseLevel = 70;
            result=baseLevel+param*ratio;
        } else if(lux <= 3000) {
            baseLevel = 100;
            result=baseLevel+param*ratio;
        } else {
            baseLevel = 200;
            result=baseLevel+param*ratio;
        }
        return result;
    }

    /**
     * Created lazily on first call, using the application context from AppContext.
     */
    public static BrightnessController getInstance(){
        if(instance == null) {
            instance = new BrightnessController(AppContext.get());
        }
        return instance;
    }

    public void setListener(BrightnessSetter listener){
        this.listener=listener;
    }

    public void adjust(int lux){
        if(listener==null) {
            return;
        }
        float computed = computeBrightness(lux,paramLevel);
        // The bands already give 25..200 while ratio is 0, so the clamp only bites if ratio makes
        // param*ratio push a band past either end.
        int adjust = Math.max(20, (int)computed);
        adjust = Math.min(200, adjust);
        // Small changes are ignored. With the current setting at 40, a computed 45 gives a
        // difference of 5 and is applied, while 43 gives 3 and is skipped.
        if(Math.abs(adjust - BrightnessObservable.getInstance().getBrightnessSetting(255)) >= 5) {
            listener.setBrightness(adjust);
        }
    }

}
