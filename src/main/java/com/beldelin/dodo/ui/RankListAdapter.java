/*
 * Shows the fragment's sippers list of SipperItem objects as rank_item rows. A RankItemHolder is
 * made once per inflated row and kept in its tag, and each getView call binds the current item to
 * it. Item ids are positions.
 */
package com.beldelin.dodo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easy.battery.doctor.R;

class RankListAdapter extends BaseAdapter {

    final RankFragment fragment;
    
    RankListAdapter(RankFragment fragment) {
        this.fragment = fragment;
    }
    
    public SipperItem getSipper(int position) {
        return (SipperItem) fragment.sippers.get(position);
    }

    public int getCount() {
        return fragment.sippers.size();
    }

    public Object getItem(int location) {
        return getSipper(location);
    }

    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = fragment.inflater.inflate(R.layout.rank_item, parent, false);
            convertView.setTag(new RankItemHolder(this, convertView));
        }
        RankItemHolder holder = (RankItemHolder) convertView.getTag();

        SipperItem item = getSipper(position);
        // Binding is skipped for a null item or a row without a holder, so the row keeps whatever
        // it showed last.
        if (item != null && holder != null)
            holder.bind(item, position);

        return convertView;
    }

}
