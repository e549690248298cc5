/*
 * Long-running background service that turns each start intent into an Action and runs it. It then
 * keeps one receiver registered for battery and screen broadcasts. The "action" and "value" string
 * extras choose and configure the Action through createAction. A static instance field, set in
 * onCreate and cleared in onDestroy, lets ensureStarted skip starting a service that already
 * exists. A static receiver field guards registration, so repeated start commands register only
 * once.
 */
package com.beldelin.dodo.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

public class BatteryService extends Service {

    /**
     * Non-null exactly while the receiver is registered; the register and unregister methods test
     * this field and reset it.
     */
    private static BatteryReceiver batteryReceiver;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service object is
     * alive.
     */
    private static BatteryService instance;

    /**
     * Maps the action name to a command using exact, case-sensitive matches. An unknown or null
     * name gives the shared NoAction.EMPTY, whose execute does nothing, so the caller never has to
     * handle null.
     */
    private Action createAction(String actionName, String actionValue) {
        if ("fulltime_record_action".equals(actionName)) {
            return new FulltimeRecordAction(actionName, actionValue);
        } else if ("kill_app".equals(actionName)) {
            return new KillAppAction(this, actionName, actionValue);
        } else if ("schedule_task_start".equals(actionName)) {
            return new com.beldelin.dodo.save.ScheduleStartCommand(actionName, actionValue);
        } else if ("schedule_task_end".equals(actionName)) {
            return new com.beldelin.dodo.save.ScheduleStopCommand(actionName, actionValue);
        } else if ("night_start".equals(actionName)) {
            return new com.beldelin.dodo.save.NightStartCommand(actionName, actionValue);
        } else if ("night_end".equals(actionName)) {
            return new com.beldelin.dodo.save.NightEndCommand(actionName, actionValue);
        } else if ("push".equals(actionName)) {
            return new com.beldelin.dodo.push.PushCommand(actionName, actionValue);
        } else if ("recall".equals(actionName)) {
            return new com.beldelin.dodo.recall.RecallCommand(actionName, actionValue);
        }else if ("dorlatro".equals(actionName)) {
            return new com.beldelin.dodo.dorlatro.DorlaTroCommand(actionName, actionValue);
        }
        return NoAction.EMPTY;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, BatteryService.class);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, BatteryService.class);
        context.stopService(intent);
    }

    /**
     * Starts the service and writes a status record only when no instance exists yet.
     */
    public static void ensureStarted(Context c) {
        if (instance == null) {
            startService(c);
            TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[BatteryService] 开机启动软件", TestOperRecordDataManager.STATE_6);
        }
    }

    /**
     * Registers on the application context, which is the same context used to unregister. The
     * filter covers battery changes and screen on/off.
     */
    private static void registerBatteryReceiver(Context c) {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            c.getApplicationContext().registerReceiver(batteryReceiver, filter);
            Logger.debug("BatteryService", "register DynamicReceiver");
        }
    }

    private static void unregisterBatteryReceiver(Context c) {
        if (batteryReceiver != null) {
            c.getApplicationContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;

            // Removing the receiver also hides the battery notification.
            NotificationHelper.getInstance().hideBatteryNotification();
            Logger.debug("BatteryService", "unregister DynamicReceiver");
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Logger.debug("BatteryService", "----------------onCreate()-------------");
        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[BatteryServie] onCreate", TestOperRecordDataManager.STATE_1);
        // DataSaveTask starts once per service creation, not once per start command.
        DataSaveTask task = new DataSaveTask(this);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("BatteryService", "----------------onDestroy()-------------");
        // The receiver is unregistered before instance is cleared; a stopped service stays stopped.
        unregisterBatteryReceiver(this);
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("BatteryService", "----------------onStartCommand()-------------");
        // Under START_STICKY the system may restart the service with a null intent. In that case
        // no action runs, but the receiver is still registered below.
        if (intent != null) {
            String actionName = intent.getStringExtra("action");
            String value = intent.getStringExtra("value");

            Action action = createAction(actionName, value);
            action.execute(getBaseContext());
        }

        // Runs on every start command; the static guard turns repeat calls into no-ops.
        registerBatteryReceiver(this);

        return START_STICKY;
    }
}
