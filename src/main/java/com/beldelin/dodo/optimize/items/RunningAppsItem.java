/*
 * Running-apps entry. Its row embeds a ListView of apps that the RunningAppOptimizer fills through
 * the WidgetCallback methods. onItemsChanged copies the apps into the shared list, measures up to
 * four rows and animates the list open. onRefresh animates it shut, and when that ends the row is
 * refreshed and message 2 is posted. The value and title follow countKillable. Clicking the row
 * body opens OptimizeAppActivity for a result instead of toggling.
 */
package com.beldelin.dodo.optimize.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.widget.WidgetCallback;
import com.beldelin.dodo.optimizer.RunningAppOptimizer;
import com.beldelin.dodo.ui.OptimizeAppActivity;
import com.beldelin.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class RunningAppsItem extends OptimizeItem implements WidgetCallback{
    /**
     * This is the same list object the adapter holds, so it must be changed in place and never
     * reassigned.
     */
    private List apps = new ArrayList();
    private AppListAdapter adapter;
    private ListView appList;
    /**
     * Full height from the last measurement, used as the starting height when collapsing.
     */
    private int listHeight;
    public RunningAppsItem(Context context, RunningAppOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        optimizer.setListener(this);
        title = getString(R.string.running_apps);
    }

    /**
     * Measures row 0 with an unspecified spec and multiplies its height by the row count, capped
     * at 4, then adds one divider between each pair of rows. For example, 6 apps with 80 px rows
     * and 2 px dividers give 4*80+3*2=326. Every row is assumed to be as tall as the first.
     */
    private int measureListHeight(ListView listView) {
        ListAdapter la = listView.getAdapter();
        if (la == null || la.getCount() == 0) {
            return 0;
        }
        int totalHeight = 0;
        //以最大显示四行来计算
        if(la.getCount() <=4){
            View item = la.getView(0, null, listView);
            item.measure(0, 0);
            totalHeight = item.getMeasuredHeight()*la.getCount();
            int dividerHeight = listView.getDividerHeight();
            totalHeight +=(la.getCount()-1)*dividerHeight;
        }else{
            View item0 = la.getView(0, null, listView);
            item0.measure(0, 0);
            totalHeight = item0.getMeasuredHeight()*4;
            int dividerHeight = listView.getDividerHeight();
            totalHeight +=3*dividerHeight;
        }
        return totalHeight;
    }

    final void setListHeight(ListView appList,int height){
        // Setting the params back is what makes the list lay out again at the new height.
        ViewGroup.LayoutParams params = appList.getLayoutParams();
        params.height=height;
        appList.setLayoutParams(params);
    }

    @Override
    public float computeValue(int percent, boolean charging) {
        // Zero killable apps gives 0 even when the item is available.
        if (isAvailable() && ((RunningAppOptimizer)getState()).countKillable()!=0) {
            return BatteryRecord.getCountPart(percent, charging,
                    ((RunningAppOptimizer)state).countKillable());
        }
        return 0;
    }

    public float getValueForLevel(int percent, boolean charging, int count) {
        return BatteryRecord.getCountPart(percent, charging, count);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Like the base row, but it uses the list layout and creates the adapter. The callbacks
        // below use appList and adapter, so they rely on this having run first.
        if (view == null) {
            view = inflater.inflate(R.layout.optimize_kill_app_layout, container, false);
            iconView = (ImageView) view.findViewById(R.id.icon);
            titleView = (TextView) view.findViewById(R.id.title);
            tipsView = (TextView) view.findViewById(R.id.tips);
            checkedView = (ImageView) view.findViewById(R.id.checked);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            checkedView.setVisibility(View.VISIBLE);
            appList=(ListView)view.findViewById(R.id.list_view);
            adapter = new AppListAdapter(this,apps);
            appList.setAdapter(adapter);
            checkedView.setOnClickListener(this);
            view.setOnClickListener(this);


        }
        updateViews();


        return view;
    }
    public void expandList(final ListView listView, final int newHeight) {
        listView.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                    listView.measure(0,0);
                    // Height grows linearly with the interpolated time, and the last frame sets
                    // the exact target so truncation cannot leave it short. With target 326, time
                    // 0.5 gives 163.
                    int height = (interpolatedTime == 1) ? newHeight
                            : (int) (newHeight * interpolatedTime);
                    setListHeight(listView, height);
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        listView.startAnimation(animation);
    }
    @Override
    public void onItemsChanged(List items) {
        apps.clear();
        apps.addAll(items);
        adapter.notifyDataSetChanged();
        // The adapter is notified before measuring so that getView sees the new first row. The
        // list then starts at 1 px and grows to the measured height over 500 ms.
        listHeight=measureListHeight(appList);
        setListHeight(appList,1);
        expandList(appList, listHeight);
    }

    @Override
    public void onRefresh() {
        collapseList(appList, listHeight);
        Logger.debug("dodo", "app kill 结束");
    }

    @Override
    public void onIndexSelected(int index) {
        adapter.notifyDataSetChanged();
    }


    public void collapseList(final ListView listView, final int newHeight) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height shrinks from newHeight toward 0, and on the final frame the list is
                // hidden instead of being set to 0.
                if (interpolatedTime < 1f) {
                    listView.measure(0, 0);
                    int height = newHeight
                            - (int) (newHeight * interpolatedTime);
                    setListHeight(listView, height);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row is refreshed here, and onStateReset refreshes it again and posts message
                // 2.
                updateViews();
                onStateReset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        listView.startAnimation(animation);
    }
    @Override
    public void onPageSelected(int position) {
        // From index 4 on, the list scrolls so the selected row sits two below the top; for
        // example, index 6 selects row 4.
        if((position)>=4){
            appList.setSelection (position-2);
        }

    }
    /**
     * Unlike the base, this asks the optimizer to update and neither calls super.refreshState nor
     * shows the progress bar.
     */
    @Override
    public void refreshState() {

        ((RunningAppOptimizer)state).update();
    }
    /**
     * Besides the base detach, this removes the listener the constructor registered.
     */
    @Override
    public void detach() {
        super.detach();
        ((RunningAppOptimizer)state).clearListener();
    }
    @Override
    public Drawable getIcon() {
        if (icon == null) {
            icon = getDrawable(R.drawable.icon_opt_normal_software);
        }
        return icon;
    }

    @Override
    public CharSequence getTips() {
    	return "";
    }

    @Override
    public CharSequence getTitle() {
        // With the state enabled and 3 killable apps the title gets (3) appended. When disabled,
        // or with a count of 0, the plain title is shown.
        if (state.isEnabled()) {
            int count = ((RunningAppOptimizer) state).countKillable();
            if (count > 0) {
                return String.format("%s(%d)", title, count);
            }
        }
        return title;
    }

    @Override
    public void onClick(View v) {
        if (locked) {
            return;
        }

        // Only the check mark toggles. The row body opens the app screen with request code 2001,
        // and does nothing while the optimizer has no apps.
        if (v == checkedView) {
            super.onClick(v);
        } else if (v == view) {
            if (((RunningAppOptimizer) state).getApps().size() > 0) {

                EventLogger.logEvent(true, "button_applist");
                Context context = v.getContext();
                Intent intent = new Intent(context, OptimizeAppActivity.class);
                ((Activity) context).startActivityForResult(intent, 2001);
                ((Activity) context).overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
            }
        }
    }
}
