/*
 * Abstract toggle state that widgets observe. Subclasses implement update and applyState and call
 * notifyListeners after a change. Listeners are held in a list that is created on first use and
 * has no duplicates. Each listener is told either that the state changed or, while the updating
 * flag is set, that it was reset.
 */
package com.beldelin.dodo.widget;

import com.beldelin.log.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds a toggle state and fans changes out to widget StateListeners, not to the setting listener
 * type it implements.
 */
public abstract class BaseState implements com.beldelin.dodo.setting.StateListener {

    protected float[] values = new float[2];
    protected boolean active;
    protected boolean initialized = false;
    protected boolean enabled = false;
    protected float value;
    protected String stateName;
    protected boolean updating = false;
    protected List listeners;

    public abstract void update();

    public abstract void applyState(boolean notify);

    public BaseState() {

    }

    /**
     * Creates the list on first use. Null and already-registered listeners are ignored, so a
     * widget added twice is notified once.
     */
    public synchronized void addListener(StateListener stateListener) {
        if (this.listeners == null) {
            this.listeners = new LinkedList();
        }
        if ((stateListener != null) && (!this.listeners.contains(stateListener)))
            this.listeners.add(stateListener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Does nothing when no listener was ever added.
     */
    public synchronized void removeListener(StateListener stateListener) {
        if (this.listeners != null)
            this.listeners.remove(stateListener);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reports 0 before the list exists.
     */
    public int listenerCount() {
        return this.listeners != null ? this.listeners.size() : 0;
    }

    /**
     * While updating is set, each listener gets onStateReset instead of onStateChanged.
     */
    public void notifyListeners() {
        // Walks listeners in the order they were added; with no list or an empty one, nothing is
        // sent.
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator iterator = this.listeners.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return;
                }
                StateListener stateListener = (StateListener) iterator.next();
                if (this.updating) {
                    Logger.debugFormat("dodo", "状态改变:%s", new Object[]{this.getClass().getName()});
                    stateListener.onStateReset();
                } else {
                    stateListener.onStateChanged(this);
                }
            }
        }
    }
}//end of class BaseState
