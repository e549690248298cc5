/*
 * Base type for the actions, with a type code, name, enabled flag and an optional list of Setting
 * options. createByType maps each type code to its subclass, and parseJson uses it to rebuild an
 * action from JSON. parseJson restores the base fields and options, then each subclass's own
 * fields under the same keys its toJson writes. toJson writes the base fields, and subclasses
 * extend it with their own.
 */
package com.beldelin.dodo.save.action;

import android.text.TextUtils;

import com.beldelin.dodo.save.setting.Setting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SaveAction {
    /**
     * Fixed at construction and written as "type"; createByType maps the code back to a subclass.
     */
    private final int type;
    private String name;
    private boolean enabled;
    private List<Setting> options;

    public SaveAction(int type, String name) {
        this.type = type;
        this.name = name;
        // New actions start enabled; parseJson overwrites this from "enable", and optBoolean
        // yields false when the key is missing.
        this.enabled = true;
    }

    /**
     * Returns null for a code no case matches, e.g. 3.
     */
    public static SaveAction createByType(int type) {
        SaveAction action = null;
        switch (type) {
            case BrightnessAction.TYPE:
                action = new BrightnessAction();
                break;
            case LowBatteryAction.TYPE:
                action = new LowBatteryAction();
                break;
            case NightAction.TYPE:
                action = new NightAction();
                break;
            case SmartAction.TYPE:
                action = new SmartAction();
                break;
            case ScheduleAction.TYPE:
                action = new ScheduleAction();
                break;
            case ScreenAction.TYPE:
                action = new ScreenAction();
                break;
            case ManualAction.TYPE:
                action = new ManualAction();
                break;
            case TrafficAction.TYPE:
                action = new TrafficAction();
                break;
            default:
                break;
        }

        return action;
    }

    /**
     * Returns null for a null or empty string, or when the text is not a JSON object, since the
     * constructor then throws and the exception is only printed.
     */
    public static SaveAction parseJson(String json) {
        SaveAction action = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                // optInt yields 0 when "type" is missing.
                action = createByType(obj.optInt("type"));
                action.setEnabled(obj.optBoolean("enable"));
                action.setName(obj.optString("name"));

                JSONArray options = obj.optJSONArray("options");
                if (options != null) {
                    for (int i = 0; i < options.length(); i++) {
                        JSONObject option = options.optJSONObject(i);
                        if (option != null) {
                            // Each option is rebuilt from its own JSON text; duplicates are
                            // dropped by addOption.
                            action.addOption(Setting.parse(option.toString()));
                        }
                    }
                }

                // Subclass fields are read with the keys their toJson methods write, e.g.
                // "interval" and "connect_time" for ScheduleAction.
                if (action instanceof LowBatteryAction) {
                    ((LowBatteryAction) action).setThreshold(obj.optInt("threshold"));
                } else if (action instanceof TrafficAction) {
                    TrafficAction ta = (TrafficAction) action;
                    ta.setTime(obj.optInt("time"));
                    ta.setTraffic(obj.optInt("traffic"));
                } else if (action instanceof ScheduleAction) {
                    ScheduleAction sa = (ScheduleAction) action;
                    sa.setInterval(obj.optLong("interval"));
                    sa.setConnectTime(obj.optLong("connect_time"));
                } else if (action instanceof NightAction) {
                    NightAction na = (NightAction) action;
                    na.setNightStart(obj.optInt("night_start"));
                    na.setNightEnd(obj.optInt("night_end"));
                    na.setDelay(obj.optLong("delay"));

                    // Missing "repeat_days" leaves the array null, matching toJson omitting it.
                    JSONArray daysArray = obj.optJSONArray("repeat_days");
                    if (daysArray != null) {
                        int[] daysInt = new int[daysArray.length()];

                        for (int i = 0; i < daysArray.length(); i++) {
                            daysInt[i] = daysArray.optInt(i);
                        }

                        na.setRepeatDays(daysInt);
                    }
                } else if (action instanceof BrightnessAction) {
                    ((BrightnessAction) action).setBrightnessPercent(obj.optInt("brightness_percent"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return action;
    }
	
	/**
	 * The "options" key appears only once an option has been added, since the list is created
	 * lazily.
	 */
	public JSONObject toJson() {
        JSONObject object = new JSONObject();
        
        try {
            object.put("type", getType());
            object.put("enable", isEnabled());
            object.put("name", getName());

            if (options != null) {
                JSONArray options = new JSONArray();
                for (Setting opt : this.options)
                    options.put(opt.toJson());

                object.put("options", options);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
    
	/**
	 * Creates the list on first use and skips an option the list already contains, judged by
	 * Setting's equals.
	 */
	public void addOption(Setting option) {
        if (options == null) {
            options = new ArrayList<Setting>();
        }

        if (!options.contains(option)) {
            options.add(option);
        }
    }
    
	public void setEnabled(boolean enable) {
        this.enabled = enable;
    }
    
	/**
	 * Returns the first option whose getType equals key, or null when none match or no option was
	 * ever added.
	 */
	public Setting findOption(int key) {
        if (options != null) {
            for (Setting option : options) {
                if (option.getType() == key)
                    return option;
            }
        }
        
        return null;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public int getType() {
        return type;
    }
}
