/*
 * Lists the fragment's modes, each a SaveMode, as rows with a name, a summary and a selected or
 * not-selected icon. The row whose mode id equals AppPreferences.getSelectedMode() gets the
 * selected icon, so a redraw after the stored selection changes moves the mark. Each getView call
 * stores a ModeViewHolder with the mode's id and type in the row's tag, and ModeItemClickListener
 * reads it on a tap.
 */
package com.beldelin.dodo.ui;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.save.SaveMode;

public class ModeListAdapter extends BaseAdapter {

    final ModeFragment fragment;
    private LayoutInflater inflater;
    
    public ModeListAdapter(ModeFragment fragment, Fragment context) {
        this.fragment = fragment;
        // Only the context fragment's activity is used, so that fragment must be attached when the
        // adapter is built.
        inflater = LayoutInflater.from(context.getActivity());
    }

    @Override
    public int getCount() {
        return fragment.modes.size();
    }

    @Override
    public Object getItem(int location) {
        return fragment.modes.get(location);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.save_mode_item, parent,
                    false);

        // Every call makes a new holder and looks up the views again, even for recycled rows; the
        // row's tag is then replaced.
        ModeViewHolder holder = new ModeViewHolder(fragment);
        SaveMode mode = (SaveMode) getItem(position);
        holder.iconView = (ImageView) convertView.findViewById(R.id.modeIcon);
        holder.nameView = (TextView) convertView.findViewById(R.id.modeName);
        holder.summaryView = (TextView) convertView
                .findViewById(R.id.modeSummary);
        holder.nameView.setText(mode.getName());
        holder.modeId = mode.getId();
        holder.modeType = mode.getType();
        holder.summaryView.setText(mode.getSummary());

        if (mode.getId() == AppPreferences.getSelectedMode())
            holder.iconView.setImageResource(R.drawable.setting_selected);
        else
            holder.iconView.setImageResource(R.drawable.setting_not_selected);
        convertView.setTag(holder);
        // Position 0 gets the single selector. After that, (position + 1) % 2 decides. Position 1
        // gives 0, so odd_selector; position 2 gives 1, so oven_selector.
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.optimize_item_single_selector);
        } else if ((position + 1) % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.optimize_item_odd_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.optimize_item_oven_selector);
        }
        return convertView;
    }
    
}
