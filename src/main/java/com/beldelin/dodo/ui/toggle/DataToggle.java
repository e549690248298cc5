package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.StateObservable;

import java.util.Map;

/**
 * A 'Data' toggle
 */
public class DataToggle extends LevelEvent{

    public DataToggle(View view) {
        super(view);

        iconView       = (ImageView) view.findViewById(R.id.toggle_data_icon);
        labelView      = (TextView)  view.findViewById(R.id.toggle_data_label);
        observable     = MobileDataTracker.getInstance();
    }

    @Override
    int getCurrentState() {
        // The tracker re-reads the mobile data state on every call.
        return ((MobileDataTracker) observable).refreshMobileDataState() ? 1 : 0;
    }
    
    @Override
    public int getNextState(int currentState) {
        return SaveController.nextOnOffState(currentState);
    }
    
    public void applyToRemoteViews(RemoteViews views) {
        views.setImageViewResource(R.id.toggle_data_icon, this.getIconRes(this.getCurrentState()));
        views.setTextViewText(R.id.toggle_data_label, this.getLabel(this.getCurrentState()));
        views.setTextColor(R.id.toggle_data_label, this.getTextColor(this.getCurrentState()));
    }
    
    @Override
    public void onStateChanged(StateObservable observable, Map args) {
        boolean isAnim = (Boolean) args.get("is_anim");
        // Without animation, the view is redrawn and the toggle ends at once.
        if (!isAnim) {
            refreshView();
            this.setToggling(false);
            this.finishToggle();
        } else if (this.getCurrentState() != this.getTargetState()) {
            Animation flipReset = createFlipOut();
            flipReset.setAnimationListener(new ToggleSwapListener(this));
            iconView.startAnimation(flipReset);
        }
    }

    
    @Override
    int getIconRes(int state) {
        int iconRes = SaveController.getDataIcon(state);
        // In toggle type 2 the off state uses a white icon.
        if(toggleType == 2) {
            if(state == 0) {
                iconRes = R.drawable.data_white_off;
            }
        }
        return iconRes;
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getString(R.string.data);
    }

    @Override
    int getTextColor(int state) {
        int textColor = SaveController.getStateTextColor(context, state);
        // In toggle type 2 the off state uses the white title colour.
        if(toggleType == 2) {
            if(state == 0) {
                textColor = context.getResources().getColor(R.color.toggle_title_white);
            }
        }
        return textColor;
    }

    @Override
    public boolean applyToggle(int targetState) {
        boolean succ;
        MobileDataTracker dataObs = (MobileDataTracker) observable;
        if (targetState == 1) {
            succ = dataObs.setMobileDataEnabled(true);
        } else {
            succ = dataObs.setMobileDataEnabled(false);
        }
        return succ;
    }

    @Override
    public void onClick(View v) {
        if (toggleable) {
            this.setToggling(true);
            // The pre-click state is stored as the target. ToggleSwapListener derives the new
            // state from it, and onStateChanged compares against it.
            this.setTargetState(this.getCurrentState());
            // The result of applyToggle is ignored. The view is updated later through
            // onStateChanged.
            this.applyToggle(this.getNextState(this.getCurrentState()));
            // Only user-triggered clicks from toggle types 1 and 3 are logged, with the label as
            // the parameter.
            if (userTriggered) {
                if (toggleType == 1) {
                    EventLogger.logEventWithParam(false, "toggle_save",
                            "type", getLabel(0).toString());
                } else if (toggleType == 3) {
                    EventLogger.logEventWithParam(false, "toggle_widget",
                            "subtype", getLabel(0).toString());
                }
            }
        }
    }
 
}
