/*
 * A fixed shortcut tile that always shows state 1 with the same icon, label and colour. A click
 * opens this app's launch activity in a new task and closes the current activity.
 */
package com.beldelin.dodo.ui.toggle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;

/**
 * A 'EBS' toggle
 */
public class EbsToggle extends BaseToggle {

    public EbsToggle(View view) {
        super(view);

        icon = (ImageView) view.findViewById(R.id.toggle_ebs_icon);
        label = (TextView) view.findViewById(R.id.toggle_ebs_label);
    }

    @Override
    int getState() {
        return 1;
    }

    @Override
    public int nextLevel(int currentState) {
        return 1;
    }

    @Override
    int getIcon(int state) {
        return R.drawable.widget_ebs;
    }

    /**
     * Applies the fixed icon, label and colour without reading any state.
     */
    @Override
    public void refresh() {
        icon.setImageResource(getIcon(0));
        label.setText(getLabel(0));
        label.setTextColor(getColor(0));
    }

    @Override
    CharSequence getLabel(int state) {
        return getText(R.string.ebs);
    }

    @Override
    int getColor(int state) {
        return SaveController.titleColorOnLight(context, 1);
    }

    /**
     * Does nothing and returns false. The onClick here never calls it.
     */
    @Override
    public boolean applyLevel(int targetState) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The context must be an Activity, because it is cast and finished after the launch. The
        // launch intent comes from the package manager for this app's own package.
        PackageManager pm = context.getPackageManager();
        String packName = context.getPackageName();
        Intent intent = pm.getLaunchIntentForPackage(packName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
        // Logged on every click; there is no reportEvents check.
        EventLogger.logEventWithParam(false, "toggle_widget",
                "subtype", getLabel(0).toString());
    }
}
