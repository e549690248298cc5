/*
 * Action with type code 16 holding a check delay and a byte limit, which TrafficDetector uses to
 * pace its checks and to decide when to shut down.
 */
package com.beldelin.dodo.save.action;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficAction extends SaveAction {
    public final static int TYPE = 16;
    
    /**
     * Used by TrafficDetector as the delay in milliseconds between checks.
     */
    private int time;
    /**
     * Byte limit compared with the bytes received in each check window.
     */
    private long traffic;
    
    public TrafficAction() {
        super(16, "Traffic Action");
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        
        try {
            json.put("time", getTime());
            json.put("traffic", getTraffic());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    public void setTraffic(long bytes) {
        traffic = bytes;
    }
    /**
     * Inclusive comparison: with traffic 1024, a window of 1024 bytes returns true and 1025
     * returns false.
     */
    public boolean isBelowLimit(long curr) {
        return curr <= traffic;
    }
    
    public void setTime(int value) {
        time = value;
    }
    public int getTime() {
        return time;
    }
    public long getTraffic() {
        return traffic;
    }
}
