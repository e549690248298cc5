/*
 * Abstract widget bound to one BaseState. The constructor subscribes the widget to the state's
 * listeners, and detach unsubscribes it. Subclasses supply the view, availability and value
 * computation, while applyState, refreshState and isStateActive pass straight through to the
 * state.
 */
package com.beldelin.dodo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseWidget implements StateListener{

    public Context context;
    protected BaseState state;
    protected Handler handler;
    protected boolean locked;
    protected View view;

    /**
     * The state must be non-null because the widget registers itself on it here. Widgets start
     * locked until setLocked changes that.
     */
    public BaseWidget(Context context, BaseState state, Handler handler) {
        this.context = context;
        this.state = state;
        this.handler = handler;
        this.locked = true;
        this.state.addListener(this);

    }

    public abstract float computeValue(int percent, boolean charging);

    protected Drawable getDrawable(int res) {
        return this.context.getResources().getDrawable(res);
    }

    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    /**
     * Forwards to the state; the widget's own locked field is not changed here.
     */
    public void applyState( boolean notify) {
        this.state.applyState( notify);
    }

    public boolean hasView() {
        return this.view != null;
    }

    protected CharSequence getString(int res) {
        return this.context.getString(res);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public abstract boolean isAvailable();

    public boolean isStateActive() {
        return this.state.isActive();
    }

    public void refreshState() {
        this.state.update();
    }

    public BaseState getState() {
        return this.state;
    }

    /**
     * Call this when the widget is discarded, so the state stops notifying it.
     */
    public void detach() {
        this.state.removeListener(this);
    }
}//end of class BaseWidget
