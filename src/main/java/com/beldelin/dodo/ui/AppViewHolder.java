/*
 * Keeps the icon, name, summary and check views of one optimizer row, looked up once when
 * AppListAdapter inflates the row. The constructor attaches the adapter's shared listener to the
 * check image. bind fills the views from an AppUsage and writes the row position into the check
 * image's tag, which that listener reads to find the item.
 */
package com.beldelin.dodo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.stats.AppUsage;
import com.beldelin.util.AppUtils;

class AppViewHolder {
    
    private ImageView iconView;
    private TextView nameView;
    private TextView summaryView;
    private ImageView checkView;
    int position;
    final AppListAdapter adapter;
    
    public AppViewHolder(AppListAdapter adapter, View convertView) {
        this.adapter = adapter;
        iconView = (ImageView) convertView.findViewById(R.id.icon);
        nameView = (TextView) convertView.findViewById(R.id.app_name);
        summaryView = (TextView) convertView.findViewById(R.id.summary);
        checkView = (ImageView) convertView.findViewById(R.id.check_img);
        checkView.setOnClickListener(adapter.checkClickListener); 
    }
    
    public void bind(AppUsage app, int position) {
        // Icon order: the item's own icon, then AppUtils by package name (stored back so later binds skip
        // the lookup), then the launcher icon, which is not stored.
        Drawable icon = app.getIcon();
        if (icon == null) {
            icon = AppUtils.getAppIcon(adapter.activity, app.packageName);
            if (icon != null) {
                app.setIcon(icon);
            } else {
                icon = adapter.activity.getResources().getDrawable(R.drawable.ic_launcher);
            }
        }
        iconView.setImageDrawable(icon);
        nameView.setText(app.label);
        // Memory is divided by 1024 twice; for example, 3145728 gives 3.00MB. String.format uses
        // the default locale, so the decimal mark may be a comma.
        String value = String.format("%.2fMB", app.memory / 1024.0 / 1024.0);

        String txt = adapter.activity.getString(R.string.opt_app_summary, value);
        summaryView.setText(txt);
        if(app.checked) {
            checkView.setImageResource(R.drawable.item_checked);
        } else {
            checkView.setImageResource(R.drawable.item_unchecked);
        }
        // The tag is refreshed on every bind because recycled rows move between positions. A stale
        // tag would toggle the wrong app.
        checkView.setTag(position);
        this.position = position;
    }
}
