/*
 * Switches mobile data through the shared MobileDataTracker and shows its state as 1 for on and 0
 * for off. A click only asks the tracker for a change. The view updates when the tracker reports
 * back through onStateChanged, either directly or through a flip animation whose out and in halves
 * are chained by ToggleSwapListener and ToggleResetListener.
 */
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
public class DataToggle extends BaseToggle{

    public DataToggle(View view) {
        super(view);

        icon       = (ImageView) view.findViewById(R.id.toggle_data_icon);
        label      = (TextView)  view.findViewById(R.id.toggle_data_label);
        observable     = MobileDataTracker.getInstance();
    }

    @Override
    public int getState() {
        return ((MobileDataTracker) observable).refreshMobileDataState() ? 1 : 0;
    }
    
    @Override
    public int nextLevel(int currentState) {
        return SaveController.flipState(currentState);
    }
    
    public void applyToRemoteViews(RemoteViews views) {
        views.setImageViewResource(R.id.toggle_data_icon, this.getIcon(this.getState()));
        views.setTextViewText(R.id.toggle_data_label, this.getLabel(this.getState()));
        views.setTextColor(R.id.toggle_data_label, this.getColor(this.getState()));
    }
    
    @Override
    public void onStateChanged(StateObservable observable, Map args) {
        // args must hold a Boolean under "is_anim", because a missing key fails on unboxing.
        // Without animation, the view refreshes and the busy state ends at once. With animation,
        // the flip starts only if the state now differs from the one recorded at click time;
        // otherwise nothing is done here.
        boolean isAnim = (Boolean) args.get("is_anim");
        if (!isAnim) {
            refresh();
            this.notifyStartEnd(false);
            this.notifyListenersOnUi();
        } else if (this.getState() != this.targetState) {
            Animation flipReset = createFlipOut();
            flipReset.setAnimationListener(new ToggleSwapListener(this));
            icon.startAnimation(flipReset);
        }
    }

    
    @Override
    int getIcon(int state) {
        int iconRes = SaveController.dataIcon(state);
        if(type == 2) {
            if(state == 0) {
                iconRes = R.drawable.data_white_off;
            }
        }
        return iconRes;
    }

    @Override
    CharSequence getLabel(int state) {
        return this.getText(R.string.data);
    }

    @Override
    int getColor(int state) {
        int textColor = SaveController.titleColorOnLight(context, state);
        if(type == 2) {
            if(state == 0) {
                textColor = context.getResources().getColor(R.color.toggle_title_white);
            }
        }
        return textColor;
    }

    @Override
    public boolean applyLevel(int targetState) {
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
        // A disabled toggle ignores the click entirely and starts no busy state.
        if (enabled) {
            this.notifyStartEnd(true);
            // Despite its name, targetState holds the state before the change. ToggleSwapListener
            // later applies nextLevel to it to get the state to show.
            this.targetState = this.getState();
            // The result of applyLevel is ignored. The view is updated later through
            // onStateChanged.
            this.applyLevel(this.nextLevel(this.getState()));
            // Events are logged only when reportEvents is set. The event name depends on type: 1
            // gives toggle_save, 3 gives toggle_widget, and any other type logs nothing.
            if (reportEvents) {
                if (type == 1) {
                    EventLogger.logEventWithParam(false, "toggle_save",
                            "type", getLabel(0).toString());
                } else if (type == 3) {
                    EventLogger.logEventWithParam(false, "toggle_widget",
                            "subtype", getLabel(0).toString());
                }
            }
        }
    }
 
}
