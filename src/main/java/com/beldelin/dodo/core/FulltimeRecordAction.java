/*
 * Action that runs one step of BatteryRecord's full-time recording; the name and value it stores
 * are not read by execute.
 */
package com.beldelin.dodo.core;

import android.content.Context;

import com.beldelin.dodo.battery.BatteryRecord;

public class FulltimeRecordAction extends Action {

    public FulltimeRecordAction(String name, String value) {
        super(name, value);
    }

    @Override
    public void execute(Context context) {
        BatteryRecord.getInstance().runFullTimeRecordStep();
    }

}
