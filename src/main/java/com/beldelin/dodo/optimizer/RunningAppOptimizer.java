/*
 * Lists running non-system apps, lets them be marked, and kills the marked ones while driving a
 * WidgetCallback UI. The first applyState loads TaskKillManager's pending tasks into apps, sorts
 * them by memory and marks every app not on the whitelist. Later applyState calls only rescore
 * from the list size. update and killMarkedApps copy the checked entries under the apps lock, kill
 * them through TaskKillManager, drop them from the list, record the kill time and then post a
 * rescore to the UI thread. Every callback call runs on the UI thread, and any exception it throws
 * is swallowed.
 */
package com.beldelin.dodo.optimizer;

import android.net.TrafficStats;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.stats.AppItem;
import com.beldelin.dodo.stats.AppUsage;
import com.beldelin.dodo.task.TaskKillManager;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.widget.BaseState;
import com.beldelin.dodo.widget.WidgetCallback;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;
import com.beldelin.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the killable non-system apps from the pending task list. The checked flag marks an app
 * for killing, and value drops as more apps are listed.
 */
public class RunningAppOptimizer extends BaseState {
    /**
     * update, killMarkedApps, markKillable and countKillable lock this list, so no walk meets a
     * removal.
     */
    private LinkedList apps = new LinkedList<>();
    private boolean loaded = false;
    /**
     * May be null; every callback path checks it before use.
     */
    WidgetCallback listener;

    public RunningAppOptimizer() {
        // values[1] is the score with no apps listed; values[0] is the score once ten or more are
        // listed.
        this.values[1] = 100.0F;
        this.values[0] = 0.0F;

        this.value = this.values[1];

        this.enabled = true;
        this.stateName = AppContext.getContext().getString(R.string.apps);
    }

    /**
     * Each killed app produces two posted callbacks: onIndexSelected here, then onPageSelected
     * from notifyRemoved 100 ms later.
     */
    private void notifyKilled(final int index){
        if (this.listener != null)
            DisplayUtils.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        RunningAppOptimizer.this.listener.onIndexSelected(index);
                    } catch (Exception ignored) {
                    }
                }
            });
    }

    private void reportKilled(List killed)
    {
        if (this.listener != null){
            try {
                this.listener.onItemsChanged(killed);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * killPackage receives packageName. The indices sent to the listener are positions in killList,
     * not in apps. With animate, each app sleeps 200 ms on the calling thread, and an interrupt is
     * only logged.
     */
    private void killApps(List killList, boolean animate)
    {
        for (int i = 0; i < killList.size(); i++) {
            AppUsage appUsage = (AppUsage)killList.get(i);
            TaskKillManager.getInstance().killPackage(appUsage.packageName);
            // Unchecked right after its kill, so countKillable stops counting it even before
            // removeAll runs.
            appUsage.checked = false;
            if (animate) {
                notifyKilled(i);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Logger.error("RunningAppOptimizer", "kill(1) app :" + e);
                }
                notifyRemoved(i);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Logger.error("RunningAppOptimizer", "kill(2) app :" + e);
                }
            }
        }
    }

    private void notifyRemoved(final int index){
        if (this.listener != null)
            DisplayUtils.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        RunningAppOptimizer.this.listener.onPageSelected(index);
                    } catch (Exception ignored) {
                    }
                }
            });
    }

    /**
     * Replaces the list. packageName takes the package name, label takes the display label, and
     * uid takes appItem.uid, which is also given to TrafficStats.
     */
    private void loadApps(List appItems){
        // Clearing first drops every earlier mark along with the old entries.
        this.apps.clear();
        Iterator iterator = appItems.iterator();
        while (iterator.hasNext()) {
            AppItem appItem = (AppItem)iterator.next();
            if (AppManager.getInstance().isSystemAppByPackage(appItem.getPackageName()))
                continue;
            AppUsage appUsage = new AppUsage();
            appUsage.packageName = appItem.getPackageName();
            appUsage.uid = appItem.uid;
            appUsage.memory = appItem.getTotalMemory();
            appUsage.label = AppManager.getInstance().getAppLabelByPackage(appItem.getPackageName());
            // TrafficStats exists from API level 8. Below that, rxBytes and txBytes keep their
            // defaults.
            if (DeviceInfo.getSdkVersion() >= 8){
                appUsage.rxBytes = TrafficStats.getUidRxBytes(appUsage.uid);
                appUsage.txBytes = TrafficStats.getUidTxBytes(appUsage.uid);
            }
            this.apps.add(appUsage);
        }
    }

    final void notifyFinished(){
        if (this.listener != null)
            try {
                this.listener.onRefresh();
            } catch (Exception ignored) {
            }
    }

    public void setListener(WidgetCallback widgetCallback)
    {
        this.listener = widgetCallback;
    }

    @Override
    public void onStateChanged(StateObservable observable, Map values)
    {
    }

    @Override
    public boolean isActive()
    {
        // A list of three apps that are all whitelisted leaves active true but countKillable 0, so
        // this returns false.
        return (this.active) && (countKillable() != 0);
    }

    @Override
    public void applyState(boolean notify)
    {
        // The app list is loaded only on the first call. If the pending list is empty then,
        // nothing is loaded, and since initialized is set below, it is never retried. Later calls
        // only rescore the shrinking list.
        if (!this.initialized) {
            List appUsages = TaskKillManager.getInstance().getPendingTasks();
            if (appUsages.size() != 0) {
                loadApps(appUsages);
                AppUsage.sortByMemory(this.apps);
                markKillable(false);
                this.loaded = true;
            }
        }

        if (this.apps.size() > 0){
            this.active = true;
            // Example: 4 apps give (100 − 0) × (10 − 4) × 0.1 = 60; 10 or more give 0; an empty
            // list gives 100 and inactive.
            if (this.apps.size() >= 10) {
                this.value = this.values[0];
            } else {
                float n = this.apps.size();
                this.value = ((this.values[1] - this.values[0]) * (10 - n) * 0.1F);
            }
        } else {
            this.active = false;
            this.value = this.values[1];
        }

        if (notify)
            notifyListeners();
        if (!this.initialized)
            this.initialized = true;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public void update()
    {
        // The lock is held through the 500 ms pause and the 200 ms per app in killApps. With 5
        // checked apps, markKillable, countKillable and isActive block for at least 1.5 s.
        synchronized (this.apps) {
            ArrayList appUsages = new ArrayList<>();
            Iterator appUsageIterator = this.apps.iterator();
            while (appUsageIterator.hasNext()) {
                AppUsage appUsage = (AppUsage)appUsageIterator.next();
                if (appUsage.checked) {
                    appUsages.add(appUsage);
                }
            }
            // The listener gets the checked list before any kill starts. It is the same ArrayList
            // that killApps then walks.
            DisplayUtils.runOnUiThread(new Runnable() {
                public void run(){
                    reportKilled(appUsages);
                }
            });
            try {
                // This pause runs even when nothing is checked.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Logger.error("RunningAppOptimizer", "kill(1) app :" + e);
            }
            if (appUsages.size() > 0) {
                killApps(appUsages, true);
                this.apps.removeAll(appUsages);
                TaskKillManager.getInstance().setLastKillTime(System.currentTimeMillis());
            }
        }
        // onRefresh fires first, then the list is rescored with notify false, so state listeners
        // are not told here.
        DisplayUtils.runOnUiThread(new Runnable() {
            public void run() {
                notifyFinished();
                applyState(false);
            }
        });
    }

    /**
     * Marks every non-whitelisted app, which overwrites any earlier per-app choice. The whitelist
     * is matched against packageName.
     */
    public void markKillable(boolean notify){
        // The whitelist is fetched before taking the lock. Marks set here are read by update,
        // killMarkedApps and countKillable.
        Set whiteList = AppManager.getInstance().getWhiteList();
        synchronized (this.apps) {
            Iterator appUsageIterator = this.apps.iterator();
            while (appUsageIterator.hasNext()){
                AppUsage appUsage = (AppUsage)appUsageIterator.next();
                if (whiteList.contains(appUsage.packageName)) {
                    appUsage.checked = false;
                } else {
                    appUsage.checked = true;
                }
            }
        }
        // The notification is posted to the UI thread rather than sent on the caller's thread.
        if (notify)
            DisplayUtils.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    notifyListeners();
                }
            });
    }

    public void killMarkedApps(boolean animate)
    {
        // Same selection as update, but with no onItemsChanged report and no fixed 500 ms pause;
        // animation is optional, and the rescore notifies listeners.
        synchronized (this.apps) {
            ArrayList killList = new ArrayList<>();
            Iterator iterator = this.apps.iterator();
            while (iterator.hasNext()) {
                AppUsage appUsage = (AppUsage)iterator.next();
                if (appUsage.checked) {
                    killList.add(appUsage);
                }
            }

            if (killList.size() > 0) {
                killApps(killList, animate);
                this.apps.removeAll(killList);
                TaskKillManager.getInstance().setLastKillTime(System.currentTimeMillis());
            }
        }
        DisplayUtils.runOnUiThread(new Runnable()
        {
            public void run()
            {
                RunningAppOptimizer.this.applyState(true);
            }
        });
    }

    public int countKillable() {
        int count = 0;
        synchronized (this.apps) {
            Iterator appIterator = this.apps.iterator();
            while (appIterator.hasNext())
                if (((AppUsage)appIterator.next()).checked){
                    count++;
                }
        }
        return count;
    }

    /**
     * Returns the live list itself, so callers see later removals; the methods here only walk it
     * under its lock.
     */
    public List getApps() {
        return this.apps;
    }

    /**
     * After this, every callback path finds null and skips the UI calls.
     */
    public void clearListener()
    {
        this.listener = null;
    }
}
