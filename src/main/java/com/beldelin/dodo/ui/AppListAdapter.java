/*
 * Feeds the activity's apps list of AppUsage items to a list of optimizer rows. getView inflates a
 * row only when no recycled view is given, keeps one AppViewHolder in the row's tag and binds the
 * item at that position. One shared click listener serves the check image of every row. It reads
 * the position that bind stored in the image's tag, flips that item's checked flag, then updates
 * the activity's clean button and redraws the list.
 */
package com.beldelin.dodo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.stats.AppUsage;

class AppListAdapter extends BaseAdapter {

    final OptimizeAppActivity activity;
    
    AppListAdapter(OptimizeAppActivity activity) {
        this.activity = activity;
    }
    
    public AppUsage getAppInfo(int position) {
        return (AppUsage) activity.apps.get(position);
    }

    @Override
    public int getCount() {
        return activity.apps.size();
    }

    @Override
    public Object getItem(int location) {
        return getAppInfo(location);
    }

    @Override
    public long getItemId(int id) {
        // Ids are just positions, so an id does not follow its app when the apps list changes.
        return id;
    }

    View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tagObj = v.getTag();
            if (tagObj != null && (tagObj instanceof Integer)) {
                int index = (Integer) tagObj;
                // A tag from an earlier bind can point past the end if the list has shrunk since
                // then; such clicks are ignored.
                if (index >= 0 && index < activity.apps.size()) {
                    AppUsage item = (AppUsage) activity.apps.get(index);
                    // Flips the checked flag, which bind shows as checked or unchecked. The
                    // clean button is updated before the list is redrawn.
                    item.checked = !item.checked;
                    activity.updateCleanButton();
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }
    };
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppViewHolder holder;
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.optimizer_runningapp_item, parent, false);
            convertView.setTag(new AppViewHolder(this, convertView));
        }
        holder = (AppViewHolder) convertView.getTag();
        holder.bind(getAppInfo(position), position);
        // The background is set on every call because a recycled row keeps its last one. Positions
        // 0, 2 and 4 get optimize_item_odd_selector; positions 1, 3 and 5 get
        // optimize_item_oven_selector.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.optimize_item_odd_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.optimize_item_oven_selector);
        }
        return convertView;
    }
    
}
