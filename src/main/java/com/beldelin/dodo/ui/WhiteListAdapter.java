/*
 * Shows the app list as rows and reuses recycled rows through an AppItemHolder kept in the view
 * tag. Each row's background is chosen by its position. A null list is replaced with an empty one,
 * so counts and lookups never see null.
 */
package com.beldelin.dodo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.stats.AppInfo;

import java.util.Collections;
import java.util.List;

class WhiteListAdapter extends BaseAdapter {

	final WhiteListActivity activity;
	private List apps;

	public WhiteListAdapter(WhiteListActivity activity,List apps) {
		this.activity = activity;
		this.apps = apps == null ? Collections.emptyList() : apps;
	}

	public AppInfo getAppItem(int position) {
		return (AppInfo) apps.get(position);
	}

	/*
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return apps.size();
	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getAppItem(position);
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when the list order changes.
		return position;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.inflater.inflate(R.layout.app_list_item,
					parent, false);
			convertView.setTag(new AppItemHolder(this, convertView));
		}
		AppItemHolder holder = (AppItemHolder) convertView.getTag();
		holder.bind(getAppItem(position), position);
		final View item = convertView.findViewById(R.id.white_list_layout);
		// The first row gets the single background. After that, positions 1, 3, 5 take the odd
		// selector and 2, 4, 6 the oven one; e.g. position 3 gives (3+1)%2 == 0.
		if(position == 0){
			item.setBackgroundResource(R.drawable.optimize_item_single_selector);
		}else if((position + 1)%2 == 0){
			item.setBackgroundResource(R.drawable.optimize_item_odd_selector);
		}else{
			item.setBackgroundResource(R.drawable.optimize_item_oven_selector);
		}
		return convertView;
	}

}
