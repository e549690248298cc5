/*
 * Action with type code 32 holding an interval and a connect time, both serialized as longs under
 * "interval" and "connect_time".
 */
package com.beldelin.dodo.save.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAction extends SaveAction {
    public final static int TYPE = 32;
    
    /**
     * Restored by parseJson with optLong, so a missing key gives 0.
     */
    private long interval;
    /**
     * Written under the "connect_time" key.
     */
    private long connectTime;
    
    public ScheduleAction() {
        super(32, "Schedule Action");
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        
        try {
            json.put("interval", getInterval());
            json.put("connect_time", getConnectTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    public void setInterval(long value) {
        interval = value;
    }
    
    public void setConnectTime(long value) {
        connectTime = value;
    }
    
    public long getInterval() {
        return interval;
    }
    
    public long getConnectTime() {
        return connectTime;
    }
}
