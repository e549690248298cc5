/*
 * Maps screen brightness to five states: 0 for automatic mode, and 1 to 4 for manual levels near
 * 10%, 20%, 50% and 100% of the device maximum. getState derives the state from the current mode
 * and level, and applyLevel writes the mode and level for a requested state. onClick decides
 * whether a click is reported before passing it to the base class.
 */
package com.beldelin.dodo.ui.toggle;

import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.util.AppContext;

/**
 * A 'Brightness' toggle
 */
public class BrightnessToggle extends BaseToggle {

    /**
     * Time of the last reported click, in milliseconds. Repeat clicks inside the window do not
     * move it.
     */
    private long lastClickTime = 0;

    public BrightnessToggle(View view) {
        super(view);

        icon = (ImageView) view.findViewById(R.id.toggle_brightness_icon);
        label = (TextView) view.findViewById(R.id.toggle_brightness_label);
        observable = BrightnessObservable.getInstance();
    }

    @Override
    public int getState() {
        int currentState = 0;

        // Get current state from brightness mode and value
        int brightnessMode = ((BrightnessObservable) observable).getBrightnessMode();
        // In automatic mode the stored manual level is ignored, and the state is always 0.
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            currentState = 0;
        } else {
            float maxLevel = DeviceManager.getMaxScreenBrightness(
                    AppContext.getContext(), 255);
            int level = ((BrightnessObservable) observable)
                    .getBrightnessSetting(77);
            // Each band includes its upper bound. With a maximum of 255, level 25 is 9.8% and
            // gives state 1, 51 is exactly 20% and gives state 2, and 128 is 50.2% and gives state
            // 4. A level above the maximum falls through to state 3.
            float percentage = ((float) level / maxLevel) * 100.0f;

            if (percentage <= 10) {
                currentState = 1;
            } else if (percentage <= 20) {
                currentState = 2;
            } else if (percentage <= 50) {
                currentState = 3;
            } else if (percentage <= 100) {
                currentState = 4;
            } else {
                currentState = 3;
            }
        }
        return currentState;
    }

    @Override
    public int nextLevel(int currentState) {
        return SaveController.nextDataState(currentState);
    }

    public void applyToRemoteViews(RemoteViews views) {
        views.setImageViewResource(R.id.toggle_brightness_icon,
                this.getIcon(this.getState()));
        views.setTextViewText(R.id.toggle_brightness_label,
                this.getLabel(this.getState()));
        views.setTextColor(R.id.toggle_brightness_label,
                this.getColor(this.getState()));
    }
    
    @Override
    int getIcon(int state) {
        int iconRes = SaveController.brightnessIcon(state);
        // When type is 2, state 1 uses a white icon, matched by the white label colour in
        // getColor.
        if(type == 2) {
            if(state == 1) {
                iconRes = R.drawable.brightness_white_10;
            }
        }
        return iconRes;
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getText(R.string.brightness);
    }

    @Override
    int getColor(int state) {
        int textColor =  SaveController.titleColorOnGrey(context, state);
        if(type == 2) {
            if(state == 1) {
                textColor = context.getResources().getColor(R.color.toggle_title_white);
            }
        }
        return textColor;
    }

    @Override
    public boolean applyLevel(int targetState) {
        BrightnessObservable levelObs = (BrightnessObservable) observable;

        // Automatic mode also stores a level of 1 through setScreenBrightness.
        if (targetState == 0) {
            levelObs.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            levelObs.setScreenBrightness(1);
        } else {
            int maxScreenLevel = DeviceManager.getMaxScreenBrightness(
                    AppContext.getContext(), 255);

            // The 20% default covers targets outside 1 to 4. With max 255, targets map to levels
            // 1→25, 2→51, 3→127, 4→255 after truncation, and each of these reads back as the same
            // state in getState.
            float brightness = maxScreenLevel * 0.2f;
            switch (targetState) {
            case 1:
                brightness = maxScreenLevel * 0.1f;
                break;
            case 2:
                brightness = maxScreenLevel * 0.2f;
                break;
            case 3:
                brightness = maxScreenLevel * 0.5f;
                break;
            case 4:
                brightness = maxScreenLevel;
                break;
            }

            // If automatic mode is on, the mode switches to manual first, so that getState reads
            // the written level instead of returning 0.
            if (levelObs.isAutoBrightness()) {
                levelObs.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            levelObs.setScreenBrightness((int) brightness);
        }

        return true;
    }
    
    /**
     * lastClickTime changes only on reported clicks. Clicks at 0, 6 and 11 seconds therefore
     * report the first and third, since 11 seconds is more than 10 after 0.
     */
    @Override
    public void onClick(View v) {
        // Only the first click in a 10-second window counts as user-triggered. Quicker repeats
        // still toggle, but with reportEvents false.
        if (System.currentTimeMillis() - lastClickTime > 10 * 1000) {
            reportEvents = true;
            lastClickTime = System.currentTimeMillis();
        } else {
            reportEvents = false;
        }
        super.onClick(v);
    }
}
