/*
 * Routes a tap on a mode row by the ModeViewHolder stored in the row's tag. A mode of type 0 gets
 * the fragment's switch dialog; a mode of any other type opens AdvancedSettingActivity for that
 * mode.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public class ModeItemClickListener implements AdapterView.OnItemClickListener {

    final ModeFragment fragment;
    public ModeItemClickListener(ModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position,
            long id) {
        ModeViewHolder holder = (ModeViewHolder) view.getTag();
        if (holder.modeType == 0)
            fragment.showSwitchDialog(holder.modeId);
        else {
            Intent intent = new Intent(fragment.getActivity(), AdvancedSettingActivity.class);
            intent.putExtra("mode_id", holder.modeId);
            // The activity is started from the fragment, so the result for request code 10 is
            // delivered to the fragment rather than to its activity.
            fragment.startActivityForResult(intent, 10);
        }
    }
}
