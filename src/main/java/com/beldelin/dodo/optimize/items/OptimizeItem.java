/*
 * Base for each toggleable entry on the optimize screen. It inflates one row and keeps the icon,
 * title, tips and check mark in step with the state object. Row or check-mark clicks enable or
 * disable that state. Subclasses supply getIcon and their battery value, and may override getTips
 * or getTitle. Changes go to the handler as message 1, with arg1 0 after a user toggle and 1 after
 * an outside state change; onStateReset posts message 2.
 */
package com.beldelin.dodo.optimize.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.widget.BaseState;
import com.beldelin.dodo.widget.BaseWidget;
import com.beldelin.log.Logger;

public abstract class OptimizeItem extends BaseWidget implements View.OnClickListener {

    protected Drawable icon;
    protected CharSequence title;

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView tipsView;
    protected ProgressBar progressBar;
    protected ImageView checkedView;

    public OptimizeItem(Context context, BaseState optimizer, Handler handler) {
        super(context, optimizer, handler);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The row and its child references are built once; later calls reuse them and only refresh
        // their contents.
        if (view == null) {
            view = inflater.inflate(R.layout.optimize_item, container, false);
            iconView = (ImageView) view.findViewById(R.id.icon);
            titleView = (TextView) view.findViewById(R.id.title);
            tipsView = (TextView) view.findViewById(R.id.tips);
            checkedView = (ImageView) view.findViewById(R.id.checked);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            checkedView.setVisibility(View.VISIBLE);
            checkedView.setOnClickListener(this);
            view.setOnClickListener(this);
        }
        updateViews();

        return view;
    }

    @Override
    public void onStateChanged(BaseState optimizer) {
        if (view != null) {
            updateViews();
        }
        // This is called whether or not a row exists, but notifyStateChanged drops the message
        // while view is null.
        notifyStateChanged(1);
    }

    @Override
    public boolean isAvailable() {
        // An item counts toward the battery value only when its state is enabled, hasView returns
        // true and isStateActive holds; the subclasses return 0 otherwise.
        return state.isEnabled() && hasView() && isStateActive();
    }

    protected void notifyStateChanged(int statsMode) {
        Logger.debug("dodo", getClass().getName() + " 状态变化");

        if (view != null) {
            Message message = handler.obtainMessage(1);
            message.arg1 = statsMode;
            message.sendToTarget();
        }
    }

    public void setChecked(boolean checked) {
        // Only a real change writes the state and sends a message, so repeating the current value
        // does nothing.
        if (state.isEnabled() != checked) {
            state.setEnabled(checked);
            notifyStateChanged(0);
        }
    }

    @Override
    public void refreshState() {
        super.refreshState();
        // The visibility change goes through DisplayUtils.runOnUiThread; updateCheckIcon hides the
        // bar again in its inactive branch.
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStateReset() {
        if (view != null) {
            updateViews();
        }
        postUpdate();
    }

    public abstract Drawable getIcon();

    public CharSequence getTips() {
        boolean available = isStateActive();

        // Enabled and active shows the toggle tip, and active but disabled shows nothing. Inactive
        // shows the off text whatever the enabled flag is.
        if (state.isEnabled() && available) {
            return getString(R.string.optimize_toggle_tips);
        } else if (available) {
            return "";
        } else {
            return getString(R.string.preferences_off);
        }
    }

    public void updateViews() {
        if (view != null) {
            iconView.setImageDrawable(getIcon());
            titleView.setText(getTitle());
            tipsView.setText(getTips());
            updateCheckIcon();
        }
    }

    protected void updateCheckIcon() {
        boolean available = isStateActive();
        boolean checked = state.isEnabled();
        // There are three looks: checked, unchecked, or, when the state is not active, the done
        // mark with the progress bar hidden.
        if (checked && available) {
            checkedView.setImageResource(R.drawable.item_checked);
        } else if (!checked && available) {
            checkedView.setImageResource(R.drawable.item_unchecked);
        } else {
            checkedView.setImageResource(R.drawable.opt_item_ok);
            progressBar.setVisibility(View.GONE);
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    protected void postUpdate() {
        if (view != null) {
            Message message = handler.obtainMessage(2);
            message.sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while locked is set.
        if (locked) {
            return;
        }

        // The row and the check mark act the same. An inactive state ignores the click, and after
        // a toggle the row is refreshed directly.
        if (v == checkedView || v == view) {
            if (isStateActive()) {
                setChecked(!state.isEnabled());
                updateViews();
            }
        }
    }
}
