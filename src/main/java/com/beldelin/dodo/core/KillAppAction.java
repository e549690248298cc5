/*
 * Action that starts a ScreenOffKillTask when TaskKillManager.shouldKill allows it and otherwise
 * only logs. The task receives this action, which carries the BatteryService that created it.
 */
package com.beldelin.dodo.core;

import android.content.Context;

import com.beldelin.dodo.task.TaskKillManager;
import com.beldelin.log.Logger;

public class KillAppAction extends Action {
    
    final BatteryService service;
    
    public KillAppAction(BatteryService service, String name, String value) {
        super(name, value);
        this.service = service;
    }

    @Override
    public void execute(Context context) {
        if(TaskKillManager.getInstance().shouldKill()) {
        new ScreenOffKillTask(this).execute();
                Logger.debug("BatteryService", "[Screen OFF] Kill Apps :  killed apps");
        } else {
        	Logger.debug("BatteryService", "[Screen OFF] Kill Apps : not time kill apps");
        }
    }
}
