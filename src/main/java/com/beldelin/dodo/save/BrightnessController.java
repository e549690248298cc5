package com.beldelin.dodo.save;

import android.content.Context;

import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.util.AppContext;

/**
 * Singleton that turns an averaged light reading into a screen brightness and hands it to the
 * BrightnessSetter.
 */
public class BrightnessController {
    public static final String TAG = BrightnessController.class.getSimpleName();
    private static BrightnessController instance = null;
    private BrightnessSetter listener;
    private static boolean enabled = false;
    private PreferenceStore store;
    private int paramLevel;
    private float ratio = 0;
    private int baseLevel = 25;

    private BrightnessController(Context context){
        store=new PreferenceStore(context);
        paramLevel=store.getInt("battery_brightness_param",70);
    }

    // Maps the ambient light level to a base brightness level
    private float computeBrightness(int c,int b){
        // The result is the band's base plus b*ratio. ratio stays 0 in this class, so c=150 gives
        // 35 whatever b is.
        float result=0;
        if(c <= 100) {
            baseLevel = 25;
            result=baseLevel+b*ratio;
        } else if(c <= 200) {
            baseLevel = 35;
            result=baseLevel+b*ratio;
        } else if(c <= 400) {
            baseLevel = 45;
            result=baseLevel+b*ratio;
        } else if(c <= 700) {
            baseLevel = 55;
            result=baseLevel+b*ratio;
        } else if(c <= 1000) {
            baseLevel = 70;
            result=baseLevel+b*ratio;
        } else if(c <= 3000) {
            baseLevel = 100;
            result=baseLevel+b*ratio;
        } else {
            baseLevel = 200;
            result=baseLevel+b*ratio;
        }
        return result;
    }

    public static BrightnessController getInstance(){
        if(instance == null) {
            instance = new BrightnessController(AppContext.get());
        }
        return instance;
    }

    public void setListener(BrightnessSetter listener){
        this.listener=listener;
    }

    public void adjust(int c){
        if(listener==null) {
            return;
        }
        float a = computeBrightness(c,paramLevel);
        // Clamped to 20..200. A reading above 3000 gives 200, and one of 100 or less gives 25.
        int adjust = Math.max(20, (int)a);
        adjust = Math.min(200, adjust);
        // Changes smaller than 5 are skipped. With a current setting of 40, a computed 45 is
        // applied and 43 is not.
        if(Math.abs(adjust - BrightnessObservable.getInstance().getBrightnessSetting(255)) >= 5) {
            listener.setBrightness(adjust);
        }
    }

}
