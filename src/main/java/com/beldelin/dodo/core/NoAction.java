/*
 * Do-nothing Action. The private constructor leaves EMPTY as the only instance, and BatteryService
 * returns it for unrecognised action names.
 */
package com.beldelin.dodo.core;

import android.content.Context;

public class NoAction extends Action {

    public static final NoAction EMPTY = new NoAction("empty", null);

    private NoAction(String name, String value) {
        super(name, value);
    }

    @Override
    public void execute(Context context) {
    }
}
