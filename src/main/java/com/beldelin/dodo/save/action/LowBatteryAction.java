/*
 * Action with type code 2 that carries an integer threshold, serialized as "threshold" alongside
 * the base fields.
 */
package com.beldelin.dodo.save.action;

import org.json.JSONException;
import org.json.JSONObject;

public class LowBatteryAction extends SaveAction {
    public final static int TYPE = 2;
    
    /**
     * Restored by SaveAction.parseJson with optInt, so a missing key gives 0.
     */
    private int threshold;

    public LowBatteryAction() {
        super(2, "Low Battery Action");
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        
        try {
            json.put("threshold", getThreshold());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    public void setThreshold(int value) {
        threshold = value;
    }
    public int getThreshold() {
        return threshold;
    }
}
