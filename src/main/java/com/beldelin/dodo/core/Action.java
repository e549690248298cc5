/*
 * Abstract command that the service dispatches: a name and a string value, plus an execute method
 * that each subclass implements against a Context.
 */
package com.beldelin.dodo.core;

import android.content.Context;

public abstract class Action {
    
    public String name;
    public String value;

    public Action(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public abstract void execute(Context context);
}
