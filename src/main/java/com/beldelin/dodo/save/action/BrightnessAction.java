/*
 * Action with type code 128 that carries a brightness percentage, written to JSON as
 * "brightness_percent" and restored from that key by SaveAction.parseJson.
 */
package com.beldelin.dodo.save.action;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightnessAction extends SaveAction {
    public final static int TYPE = 128;
    
    /**
     * Defaults to 0 until set or restored from JSON.
     */
    private int brightnessPercent;
    
    public BrightnessAction() {
        super(128, "Auto Brightness");
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        
        try {
            json.put("brightness_percent", getBrightnessPercent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    public void setBrightnessPercent(int value) {
        brightnessPercent = value;
    }
    public int getBrightnessPercent() {
        return brightnessPercent;
    }
}
