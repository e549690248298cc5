/*
 * Caches the title and check-mark views of one app row so a recycled row can be rebound without
 * looking them up again. bind sets the label and shows or hides the mark from the item's checked
 * flag.
 */
package com.beldelin.dodo.optimize.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.stats.AppUsage;

class AppViewHolder
{
  final AppListAdapter adapter;
  private TextView titleView;
  private ImageView checkedView;  
  
  public AppViewHolder(AppListAdapter adapter,View view)
  {
    this.adapter = adapter;
    this.titleView = ((TextView)view.findViewById(R.id.title));
    this.checkedView = ((ImageView)view.findViewById(R.id.checked));
  }
  
  public void bind(AppUsage item, int index)
  {
    this.titleView.setText(item.label);
    // Apps still checked for killing get no check mark. All others show one.
    if(item.checked){
        this.checkedView.setVisibility(View.GONE);
    }else{
        this.checkedView.setVisibility(View.VISIBLE);
    }
  }
}
