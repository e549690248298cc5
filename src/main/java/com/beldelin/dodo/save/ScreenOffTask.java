/*
 * Starts the screen-off traffic check, and stops it together with the schedule alarms.
 * startTrafficCheck only records a status when Wi-Fi and mobile data are both off. Otherwise it
 * stops the ScreenOffTrafficDetector and restarts it only for a mode whose ScreenAction and
 * SmartAction both exist and are enabled. stopScheduleTask halts that detector and cancels both
 * alarms through ScheduleManager.
 */
package com.beldelin.dodo.save;

import android.content.Context;

import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.ScreenAction;
import com.beldelin.dodo.save.action.SmartAction;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.util.AppContext;

public class ScreenOffTask {

    private static ScreenOffTask sInstance;

    private final String tag = "ScreenOffTask";

    /**
     * One detector shared by both methods, which are synchronized on this instance.
     */
    private final ScreenOffTrafficDetector trafficTask;

    private ScreenOffTask(Context context) {
        trafficTask = new ScreenOffTrafficDetector();
    }

    public static ScreenOffTask getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenOffTask(AppContext.getContext());
        }

        return sInstance;
    }

    /**
     * Detection is stopped before the mode is checked, so a null mode, or one lacking or disabling
     * either action, still ends the previous check without starting a new one. Example: Wi-Fi off
     * and data on passes the first test, since either one being on is enough.
     */
    public synchronized void startTrafficCheck(SaveMode mode) {

        // 判断wifi&&data是否同时关闭
        if (WifiController.getInstance().isWifiEnabled() || MobileDataTracker.getInstance().refreshMobileDataState()) {
            trafficTask.stop();

            if (mode != null) {
                SaveAction action = mode.findActionByType(ScreenAction.TYPE);
                if (action == null) {
                    return;
                }

                ScreenAction screenOffAction = (ScreenAction) action;

                action = mode.findActionByType(SmartAction.TYPE);
                if (action == null) {
                    return;
                }

                SmartAction smartAction = (SmartAction) action;
                if (screenOffAction.isEnabled() && smartAction.isEnabled()) {
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScreenOffTask] 关屏流量检测启动 : mode = " + mode.getName(),
                            TestOperRecordDataManager.STATE_1);

                    trafficTask.start(mode);
                }
            }
        } else {
            TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[ScreenOffTask] wifi、data都关闭，不处理",
                    TestOperRecordDataManager.STATE_1);
        }
    }

    /*
     * Stops the traffic check and cancels the scheduled task.
     */
    public synchronized void stopScheduleTask(SaveMode mode) {
        trafficTask.stop();

        ScheduleManager.getInstance().cancelTask(mode);
    }

}
