/*
 * Gathers app and device usage data and posts it to a collection server through ApiClient, keeping
 * track in preferences of what still needs sending. Install and upgrade reports are driven by one
 * stored int: 0 means nothing is pending, 1 an install and 2 an upgrade. A successful post resets
 * it to 0, and a failed one writes the same pending value back so a later reportInstallOrUpgrade
 * retries. reportSettings sends at most one successful settings report per day, assembling nested
 * phone, attr, charge and setting JSON objects from several managers and stores. Every sender
 * returns without posting when no network is available.
 */
package com.beldelin.dodo.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.database.RecordHelper;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.net.ResultCallback;
import com.beldelin.dodo.save.SaveMode;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.SmartAction;
import com.beldelin.dodo.task.TaskKillManager;
import com.beldelin.dodo.ui.settings.ShortcutUtils;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;
import com.beldelin.util.DeviceInfo;
import com.beldelin.util.NetworkUtil;
import com.beldelin.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageReporter {

    /**
     * Defaults to 0 when nothing has been stored. reportUpgrade sends this value as the old
     * version.
     */
    public static int getPreviousVersion() {
        return PreferenceStore.getIntPref("key_collection_previous_version", 0);
    }
    
    public static void setPreviousVersion(int previousVersion) {
        PreferenceStore.putIntPref("key_collection_previous_version", previousVersion);
    }
    
    public static void reportInstallOrUpgrade(Context context) {
        // This only checks whether a report is pending (a stored value other than 0). A value
        // other than 1 or 2 also results in nothing being sent.
        if(isFreshInstall()) {
            return;
        }
        
        // 1 = install pending, 2 = upgrade pending
        int type = getInstallOrUpdate();
        if(type == 1) {
            reportInstall(context);
        } else if(type == 2) {
            reportUpgrade(context);
        }
    }

    /**
     * The given text is sent unchanged as the request body. Both callbacks are empty, so a failed
     * report is neither retried nor recorded.
     */
    public static void reportError(String data) {
        Context context = AppContext.getContext();
        if(!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        
        ApiClient.getInstance().post(
                AppContext.getContext(),
                "http://api.collector.example/user/error",
                data,
                new ResultCallback() {
                    @Override
                    public void onSuccess(final String data) {
                    }
                    
                    @Override
                    public void onFailure(int statusCode) {
                    }
                });
    }

    /**
     * Returns null unless the mode's type is 4. Because put with a null value removes the key in
     * org.json, "advance" is then left out of the setting object. Each enabled action or option is
     * written as "1", otherwise "0".
     */
    private static JSONObject buildAdvanceSettings(SaveMode nightMode) throws JSONException {
        JSONObject advance = null;
        if(nightMode.getType() == 4) {
            advance = new JSONObject();
            // A missing action of type 1, 2, 16, 32 or 8 throws here. The caller catches it, so
            // "mode" is still reported but "advance" is not.
            advance.put("lock", nightMode.findActionByType(1).isEnabled() ? "1" : "0");
            advance.put("lowbattery", nightMode.findActionByType(2).isEnabled() ? "1" : "0");
            advance.put("traffic", nightMode.findActionByType(16).isEnabled() ? "1" : "0");
            // Type 4 is optional; without it the six toggle flags are omitted. When present, it is
            // read as a SmartAction whose option ids 8, 4, 16, 32, 1 and 2 map to wifi, data,
            // bluetooth, sync, brightness and timeout.
            SaveAction saveAction = nightMode.findActionByType(4);
            if(saveAction != null) {
                SmartAction smartAction = (SmartAction) saveAction;
                advance.put("wifi", smartAction.findOption(8).isEnable() ? "1" : "0");
                advance.put("data", smartAction.findOption(4).isEnable() ? "1" : "0");
                advance.put(
                        "bluetooth",
                        smartAction.findOption(16).isEnable() ? "1" : "0");
                advance.put("sync", smartAction.findOption(32).isEnable() ? "1" : "0");
                advance.put(
                        "brightness",
                        smartAction.findOption(1).isEnable() ? "1" : "0");
                advance.put(
                        "timeout",
                        smartAction.findOption(2).isEnable() ? "1" : "0");
            }
            advance.put("sleep", nightMode.findActionByType(32).isEnabled() ? "1" : "0");
            advance.put("night", nightMode.findActionByType(8).isEnabled() ? "1" : "0");
        }
        
        return advance;
    }

    /**
     * Holds the pending-report state: 0 none, 1 install, 2 upgrade. reportInstallOrUpgrade reads
     * it to choose which report to send.
     */
    public static int getInstallOrUpdate() {
        return PreferenceStore.getIntPref("key_collection_install_or_update", 0);
    }

    public static void setInstallOrUpdate(int installOrUpdate) {
        PreferenceStore.putIntPref("key_collection_install_or_update", installOrUpdate);
    }

    public static void reportInstall(Context context) {
        if(!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        
        // No body is sent. Success clears the pending state, and failure keeps it at 1 so the next
        // reportInstallOrUpgrade tries again.
        ApiClient.getInstance().post(context, "http://api.collector.example/user/install", null, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                setInstallOrUpdate(0);
            }
            
            @Override
            public void onFailure(int statusCode) {
                setInstallOrUpdate(1);
            }
        });
    }

    public static void reportUpgrade(Context context) {
        // fill data
        JSONObject upgradeData = new JSONObject();
        try {
            // The version is sent as a string, so a previous version of 12 becomes {"ov":"12"}.
            // The catch is empty, which leaves the object empty if put fails.
            upgradeData.put("ov", Integer.toString(getPreviousVersion()));
        } catch (JSONException e) {
        }
        
        // The network is checked after the body is built. When offline, nothing is sent and the
        // pending state stays at 2.
        if(!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        
        ApiClient.getInstance().post(context, "http://api.collector.example/user/upgrade", upgradeData.toString(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        setInstallOrUpdate(0);
                    }
                    
                    @Override
                    public void onFailure(int statusCode) {
                        setInstallOrUpdate(2);
                    }
                });
    }

    /**
     * True when the stored state is 0, which is also the default before anything is written.
     * Nothing is reported until setInstallOrUpdate stores 1 or 2.
     */
    public static boolean isFreshInstall() {
        return PreferenceStore.getIntPref("key_collection_install_or_update", 0) == 0;
    }

    // Package names checked against the installed applications for "othersavetool"
    private static List<String> getBatteryAppPackages() {
        // A new list is built on every call. putAppLists checks each installed package against it
        // with contains, which is a linear scan.
        List<String> packages = new ArrayList<String>();
        packages.add("com.dianxinos.dxbs");
        packages.add("com.a0soft.gphone.aDataOnOff");
        packages.add("com.macropinch.pearl");
        packages.add("com.ijinshan.kbatterydoctor_en");
        packages.add("com.ijinshan.kbatterydoctor");
        packages.add("net.lepeng.batterydoctor");
        packages.add("ch.smalltech.battery.free");
        packages.add("net.maicas.android.batterys");
        packages.add("com.elvison.batterywidget");
        packages.add("com.gau.go.launcherex.gowidget.gopowermaster");
        packages.add("com.latedroid.juicedefender");
        packages.add("mobi.infolife.batterysaver");
        packages.add("it.marzoli.app.batterywidget");
        packages.add("com.BoshBashStudios.batterydoctorrepair");
        packages.add("com.zang.app.BatteryZ");
        packages.add("com.darshancomputing.BatteryIndicator");
        packages.add("net.hubalek.android.gaugebattwidget");
        packages.add("cn.menue.batterysave.international");
        packages.add("com.jappka.bataria");
        packages.add("com.nema.batterycalibration");
        packages.add("jp.smapho.battery_mix");
        packages.add("com.fsinib.batterymonitor");
        packages.add("com.larryvgs.battery");
        packages.add("com.naeem.batterystatusnotification");
        packages.add("com.micro.battery");
        packages.add("com.fasteasy.battery.deepsaver");
        packages.add("net.hubalek.android.reborn.beta");
        packages.add("pl.thalion.mobile.battery");
        packages.add("fr.depoortere.android.CircleBatteryWidget");
        packages.add("com.rootuninstaller.batrsaver");
        packages.add("com.BatteryUseStatus");
        packages.add("com.xiam.snapdragon.app");
        packages.add("semsix.solarbatterycharger");
        packages.add("jp.awalker.co.iBattery");
        packages.add("org.flexlabs.widgets.dualbattery");
        packages.add("com.gsamlabs.bbm");
        packages.add("com.uzumapps.wakelockdetector");
        packages.add("de.kroegerama.android4batpercent");
        packages.add("com.dodo.customizedbatterywidget");
        packages.add("com.BoshBashStudios.advancedbatterycalibrator");
        packages.add("com.cleanmaster.battery");
        packages.add("me.onemobile.android");
        packages.add("com.asksven.betterbatterystats");
        packages.add("com.qihoo360.mobilesafe.opti.powerctl");
        packages.add("com.android.vending");
        return packages;
    }

    public static void reportSettings(Context context) {
        final String date = TimeUtils.formatNow("yyyyMMdd");
        // Dates in yyyyMMdd form parse to 8-digit ints that grow with the calendar, because year,
        // month and day come in that order, so comparing them as numbers orders the days. A stored
        // value equal to today's means a report has already succeeded today.
        if(AppPreferences.getLastCollectorData() >= Integer.valueOf(date)) {
            return;
        }
        
        // A null result means building failed and nothing is posted. The stored day is left
        // unchanged, so a later call on the same day tries again.
        String postData = buildReportJson(context);
        Logger.debugFormat("Collector", "collect info:%s", postData);
        
        if(postData == null || !NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        
        ApiClient.getInstance().post(context, "http://api.collector.example/user/setting", postData, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject resultObject = new JSONObject(data);
                    // The day is recorded only when the server's JSON has code 0. Any other code,
                    // a non-JSON body or an HTTP failure leaves it unchanged, so the next call
                    // that day resends. The recorded day is the one computed when the report
                    // started, even if the reply arrives after midnight.
                    if(resultObject.getInt("code") == 0) {
                        AppPreferences.setLastCollectorData(Integer.valueOf(date));
                    }
                } catch (JSONException e) {
                }
            }
            
            @Override
            public void onFailure(int statusCode) {
            }
        });
    }

    private static String buildReportJson(Context context) {
        // fill data
        JSONObject data = new JSONObject();
        JSONObject phoneObject = new JSONObject();
        JSONObject attrObject = new JSONObject();
        JSONObject chargeObject = new JSONObject();
        JSONObject settingObject = new JSONObject();
        try {
            phoneObject.put("root", TaskKillManager.getInstance().isRootModeEnabled() ? "1" : "0");
            phoneObject.put("android_version", DeviceInfo.getAndroidVersion());
            phoneObject.put("isp", DeviceInfo.getNetworkOperatorName(context));
            phoneObject.put("imei", DeviceInfo.getImei(context));
            phoneObject.put("device", Build.MODEL);
            phoneObject.put("width", DisplayUtils.getScreenWidth(context));
            phoneObject.put("height", DisplayUtils.getScreenHeight(context));
            // Charge counts and app lists are best-effort: an exception here is swallowed so the
            // phone and setting data are still sent, possibly with a partly filled or empty charge
            // object.
            try {
                putChargeStats(chargeObject);
                attrObject.put("lastopentime", AppPreferences.getLastOpenAppTime() + "");
                putAppLists(attrObject, settingObject);
            } catch (Exception iE) {
            }
            // Written again outside the inner try so the key is present even when putChargeStats
            // throws before the first write. It overwrites the same key with the same kind of
            // value.
            attrObject.put("lastopentime", AppPreferences.getLastOpenAppTime() + "");
            settingObject.put("lowbattery", AppSettings.isLowBatterySwitch() ? "1" : "0");
            settingObject.put("screenoffclean", AppSettings.isOptimizeScreenLockClean() ? "1" : "0");
            settingObject.put("autostart", AppSettings.isAutoStartup() ? "1" : "0");
            settingObject.put("statusbar", AppSettings.isShowNotificationIcon() ? "1" : "0");
            settingObject.put(
                    "shortcut",
                    ShortcutUtils.shortcutExists(context, context.getString(R.string.optimize_now)) ? "1" : "0");
            settingObject.put("widget", AppPreferences.getInstallWidget() + "");
            // A failure to look up the selected mode, or to build its advance flags, drops only
            // those keys.
            try {
                int id = AppPreferences.getSelectedMode();
                SaveMode nightMode = ModeManager.getInstance().getById(id);
                // When the id matches no mode, "mode" and "advance" are both omitted.
                if(nightMode != null) {
                    settingObject.put("mode", nightMode.getType() + "");
                    settingObject.put("advance", buildAdvanceSettings(nightMode));
                }
            } catch (Exception iE) {
            }
            
            // The four sections are attached only after all of them are filled. Any exception
            // outside the inner try blocks reaches the catch below, and the whole report is
            // discarded as null.
            data.put("phone", phoneObject);
            data.put("attr", attrObject);
            data.put("charge", chargeObject);
            data.put("setting", settingObject);
        } catch (Exception iE) {
            // A report that failed to build is not sent.
            return null;
        }
        
        return data.toString();
    }

    /**
     * Counts today's charge records by type code: 0 for overcharge, 1 for full and 2 for normal,
     * each passed as a string. Each count is written as a string, with the normal count under the
     * key "nomal".
     */
    private static void putChargeStats(JSONObject chargeJsonObject) throws JSONException {
        String date = TimeUtils.formatNow("yyyyMMdd");
        
        int overChargeCount = RecordHelper.countByDateAndType(
                AppContext.getContext(),
                date,
                String.valueOf(0));
        int fullChargeCount = RecordHelper.countByDateAndType(
                AppContext.getContext(),
                date,
                String.valueOf(1));
        int normalChargeCount = RecordHelper.countByDateAndType(
                AppContext.getContext(),
                date,
                String.valueOf(2));
        chargeJsonObject.put("nomal", normalChargeCount + "");
        chargeJsonObject.put("full", fullChargeCount + "");
        chargeJsonObject.put("overcharge", overChargeCount + "");
    }

    /**
     * Both keys are left unset when the installed list is null. Otherwise each installed package
     * is tested against the predefined battery apps and the whitelist, and the matches are joined
     * with commas in installed-list order. Whitelisted packages that are no longer installed are
     * therefore not reported.
     */
    private static void putAppLists(JSONObject attrJsonObject, JSONObject settingJsonObject) throws JSONException {
        List<String> otherBatteryApps = new ArrayList<String>();
        List<String> predefinedBatteryApps = getBatteryAppPackages();
        List<String> whitelistApps = new ArrayList<String>();
        Set<String> selectedApps = AppManager.getInstance().getWhiteList();
        // fill data
        List<ApplicationInfo> installedApps = AppManager.getInstance().getInstalledApplications();
        if(installedApps == null) {
            return;
        }
        
        for (ApplicationInfo application : installedApps) {
            if(predefinedBatteryApps.contains(application.packageName)) {
                otherBatteryApps.add(application.packageName);
            }
            if(selectedApps.contains(application.packageName)) {
                whitelistApps.add(application.packageName);
            }
        }
        
        settingJsonObject.put("whitelist", StringUtil.join(',', whitelistApps));
        attrJsonObject.put("othersavetool", StringUtil.join(',', otherBatteryApps));
    }
}
