/*
 * Backs the app list embedded in RunningAppsItem. getView inflates a row only when no recycled
 * view is passed, keeps an AppViewHolder in the row's tag, and binds the AppUsage at that
 * position. The adapter keeps the list reference it is given rather than a copy, so
 * RunningAppsItem refills that same list and then calls notifyDataSetChanged.
 */
package com.beldelin.dodo.optimize.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.stats.AppUsage;

import java.util.Collections;
import java.util.List;

class AppListAdapter extends BaseAdapter {
    final RunningAppsItem runningAppsItem;
    private List items;

    public AppListAdapter(RunningAppsItem runningAppsItem, List newItems) {
        this.runningAppsItem = runningAppsItem;
        // A null list becomes an immutable empty list, so getCount returns 0 instead of throwing.
        this.items = newItems == null ? Collections.emptyList() : newItems;
    }

    public AppUsage getItemAt(int position) {
        return (AppUsage) items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(runningAppsItem.context).inflate(
                    R.layout.optimize_kill_app_item, parent, false);
            // A recycled convertView already carries its holder in the tag, so the view lookups
            // happen once per inflated row.
            convertView.setTag(new AppViewHolder(this, convertView));
        }

        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        holder.bind(getItemAt(position), position);

        return convertView;
    }
}
