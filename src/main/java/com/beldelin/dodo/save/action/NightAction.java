/*
 * Action with type code 8 holding a night start and end, a delay and optional repeat days, all
 * written to JSON after the base fields.
 */
package com.beldelin.dodo.save.action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NightAction extends SaveAction {
    public final static int TYPE = 8;
    
    private int nightStart;
    private int nightEnd;
    private int[] repeatDays;
    /**
     * Stored as a long and restored with optLong under the "delay" key.
     */
    private long delay;
    
    public NightAction() {
        super(8, "Night Action");
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        
        try {
            json.put("night_start", getNightStart());
            json.put("night_end", getNightEnd());
            json.put("delay", getDelay());
            
            // When no repeat days are set, the "repeat_days" key is omitted; parseJson then leaves
            // the array null, so null survives a round trip.
            int[] days = getRepeatDays();
            if (days != null) {
                JSONArray daysArray = new JSONArray();
                for (int i = 0; i < days.length; i++) {
                    daysArray.put(days[i]);
                }

                json.put("repeat_days", daysArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    public void setDelay(long value) {
        delay = value;
    }
    
    public void setRepeatDays(int[] value) {
        repeatDays = value;
    }
    
    public void setNightStart(int value) {
        nightStart = value;
    }
    public void setNightEnd(int value) {
        nightEnd = value;
    }
    
    public int getNightStart() {
        return nightStart;
    }
    public int getNightEnd() {
        return nightEnd;
    }
    
    /**
     * Returns the stored array itself, so a caller's changes to it alter this action.
     */
    public int[] getRepeatDays() {
        return repeatDays;
    }
    
    public long getDelay() {
        return delay;
    }
}
