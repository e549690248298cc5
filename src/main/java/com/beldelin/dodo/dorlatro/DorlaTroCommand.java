package com.beldelin.dodo.dorlatro;

import android.content.Context;
import android.text.TextUtils;

import com.beldelin.dodo.core.Action;

import it.dorlatro.sdk.a.k;

/**
 * Runs on a "dorlatro" alarm and hands the event to the DorlaTro SDK on its own event thread: value
 * is the reminder day, 0 (or none) the first event, any other day the event of that number.
 */
public class DorlaTroCommand extends Action {

    public DorlaTroCommand(String name, String value) {
        super(name, value);
    }

    @Override
    public void execute(Context context) {
        int stackNo = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        if (stackNo == 0) {
            new k().start();
        } else {
            new k(stackNo).start();
        }
    }
}
