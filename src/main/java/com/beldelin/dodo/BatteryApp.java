/*
 * Application subclass that sets up process-wide services. Android calls attachBaseContext before
 * onCreate, so AppContext and DataProvider are ready first; onCreate then starts two SDKs,
 * configures Logger and calls four getInstance accessors, discarding their results.
 */
package com.beldelin.dodo;

import android.app.Application;
import android.content.Context;

import com.a.a.d;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.database.DataProvider;
import com.beldelin.dodo.dorlatro.DorlaTroScheduler;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

public class BatteryApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.init(base);
        DataProvider.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Any exception here is swallowed so startup continues.
            d.a(this);
        } catch (Exception e) {
        }
        it.dorlatro.sdk.a_2.a(this, DorlaTroScheduler.dorlaTroCode, DorlaTroScheduler.dorlaTroKey);

        // Passing false makes Logger drop every message, including the debugArgs line at the end
        // of onCreate.
        Logger.configure("dodo", false);
        BluetoothObservable.getInstance();
        WifiController.getInstance();
        MobileDataTracker.getInstance();
        DeviceMonitor.getInstance();

        Logger.debugArgs("BatteryApp: #-------onCreate-------#");
    }

}
