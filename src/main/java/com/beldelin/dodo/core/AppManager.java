/*
 * Process-wide helper over the PackageManager, reached through the application context from
 * AppContext. Label lookups share one static map from package name to label. The two synchronized
 * label methods fill that map lazily, and clearLabelCache drops it. The kill white list is built
 * by updateWhiteList from a fixed package list, stored as one '|'-joined preference string by
 * saveWhiteList, and read back as a set by getWhiteList. The remaining methods each wrap a single
 * PackageManager query and turn a failed lookup into null or false.
 */
package com.beldelin.dodo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;

import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.dodo.stats.AppInfo;
import com.beldelin.util.AppContext;
import com.beldelin.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppManager {
    private static AppManager instance;

    /**
     * Maps package name to display label. It stays null until the first label is stored and is set
     * back to null by clearLabelCache, so every read checks it for null first.
     */
    private static Map labelCache = null;
    
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        
        return instance;
    }
    
    /**
     * Builds a new list on each call. updateWhiteList saves only the entries found installed,
     * unless the installed-apps query gives null.
     */
    private List getDefaultWhiteList() {
        List whiteList = new ArrayList();
        whiteList.add("com.tencent.qq");
        whiteList.add("com.tencent.mobileqq");
        whiteList.add("com.tencent.android.pad");
        whiteList.add("com.tencent.minihd.qq");
        whiteList.add("com.tencent.hd.qq");
        whiteList.add("com.tencent.mm");
        whiteList.add("com.sina.weibo");
        whiteList.add("com.tencent.WBlog");
        whiteList.add("com.roidapp.photogrid");

        whiteList.add("com.android.alarmclock");
        whiteList.add("com.android.deskclock");
        whiteList.add("com.alarmclock.xtreme");
        whiteList.add("com.dianxinos.clock");
        whiteList.add("com.zdworks.android.zdclock");
        whiteList.add("com.gau.go.launcherex.gowidget.emailwidget");
        whiteList.add("com.zdworks.android.pad.zdclock");
        whiteList.add("com.clocktalent");
        whiteList.add("com.hezhilong.clock");
        whiteList.add("com.elinasoft.alarmclock");
        whiteList.add("com.getup.activity");
        whiteList.add("com.seelink.deskalarm");
        whiteList.add("com.ristone.android.maclock");
        whiteList.add("com.tencent.qqcalendar");
        whiteList.add("com.lhs.speakclock");
        
        whiteList.add("com.douban.radio");
        whiteList.add("com.duomi.android");
        whiteList.add("com.google.android.music");
        whiteList.add("com.tencent.qqmusic");
        whiteList.add("com.ting.mp3.android");
        
        whiteList.add("com.whatsapp");

        whiteList.add("com.symantec.mobilesecurity");
        whiteList.add("com.lookout");
        whiteList.add("com.nqmobile.antivirus20");

        return whiteList;
    }
    
    /**
     * Returns the cached label for info's package, or loads it from the PackageManager on a miss;
     * null info gives null. Only non-empty labels are stored, so an empty result is loaded again
     * on the next call. An exception from loadLabel is swallowed, and the method then returns
     * null.
     */
    @SuppressWarnings("unchecked")
    public synchronized String getAppLabel(ApplicationInfo info) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        String label = null;
        if (info != null) {
            if (labelCache != null) {
                label = (String) labelCache.get(info.packageName);
            }

            // A missing cache entry and an empty one both lead to a fresh load.
            if (TextUtils.isEmpty(label)) {
                try {
                    label = info.loadLabel(pm).toString();
                    if (!TextUtils.isEmpty(label)) {
                        if (labelCache == null) {
                            labelCache = new HashMap();
                        }
                        labelCache.put(info.packageName, label);
                    }
                } catch (Exception e) {

                }
            }
        }

        return label;
    }

    /**
     * Uses the same cache as getAppLabel, but on a miss first looks up the ApplicationInfo by
     * name. An unknown package makes getApplicationInfo throw NameNotFoundException, which the
     * catch below absorbs, so the result is null. A null or empty name returns null without any
     * lookup.
     */
    @SuppressWarnings("unchecked")
    public synchronized String getAppLabelByPackage(String packageName) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        String label = null;
        if (!TextUtils.isEmpty(packageName)) {
            if (labelCache != null) {
                label = (String) labelCache.get(packageName);
            }

            if (TextUtils.isEmpty(label)) {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    if (info != null) {
                        label = info.loadLabel(pm).toString();
                        if (!TextUtils.isEmpty(label)) {
                            if (labelCache == null) {
                                labelCache = new HashMap();
                            }
                            labelCache.put(packageName, label);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        return label;
    }
    
    /**
     * Keeps the default entries that are installed, are not system apps and are not this app
     * itself. For example, installed {a, b (system), host} with defaults {a, b, c} saves [a]. If
     * the installed list is null, the whole default list is saved unfiltered. Each call overwrites
     * the stored value rather than merging into it.
     */
    public void updateWhiteList(Context context) {
        List applicationList = getInstalledApplications();
        List whiteList = getDefaultWhiteList();
        List killWhiteList = new ArrayList();
        if (applicationList != null) {
            String hostPackage = context.getPackageName();
            ApplicationInfo info;
            for (Iterator iterator = applicationList.iterator(); iterator.hasNext(); ) {
                info = (ApplicationInfo) iterator.next();
                // An app is skipped if it is a system app or this app, whether or not it is on the
                // default list.
                if (!isSystemApp(info) && !info.packageName.equals(hostPackage)) {
                    if (whiteList.contains(info.packageName)) {
                        killWhiteList.add(info.packageName);
                    }
                }
            }
        } else {
            killWhiteList.addAll(whiteList);
        }
        
        saveWhiteList(killWhiteList);
    }
    
    /**
     * Joins the list with '|' under "kill_app_white_list", the same key getWhiteList reads.
     */
    public void saveWhiteList(final List lst) {
        Runnable saveRunnable = new Runnable() {
            public void run() {
                Context appContext = AppContext.getContext();
                SharedPreferences prefs = PreferenceStore.getWhiteListPrefs(appContext);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("kill_app_white_list", StringUtil.join('|', lst));
                PreferenceStore.applyEdit(editor);
            }
        };
        // On the main thread, the write is handed to DisplayUtils.runOnUiThread instead of running
        // inline; on any other thread it runs at once on the calling thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            DisplayUtils.runOnUiThread(saveRunnable);
        } else {
            saveRunnable.run();
        }
    }
    
    /**
     * Returns null instead of throwing when the package is not installed.
     */
    public ApplicationInfo getApplicationInfo(String packageName) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        ApplicationInfo info = null;
        
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        return info;
    }
    
    /**
     * A null info gives a null icon. Icons are not cached here; AppInfo keeps its own soft
     * reference to them.
     */
    public Drawable getAppIcon(ApplicationInfo info) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        return info != null ? info.loadIcon(pm) : null;
    }
    
    /**
     * Synchronized like the label methods, so a reset cannot interleave with a cache read or
     * write.
     */
    public synchronized void clearLabelCache() {
        labelCache = null;
    }
    
    /**
     * Returns a new set, empty when nothing is stored. It splits on a literal '|' (escaped,
     * because split takes a regex) and drops empty pieces, so "a||b|" gives {a, b}. Duplicate
     * names collapse into one entry in the set.
     */
    public Set getWhiteList() {
        Set whiteList = new HashSet();
        Context appContext = AppContext.getContext();
        SharedPreferences prefs = PreferenceStore.getWhiteListPrefs(appContext);
        String storedValue = prefs.getString("kill_app_white_list", "");
        if (!TextUtils.isEmpty(storedValue)) {
            String splits[] = storedValue.split("\\|");
            List names = new ArrayList(splits.length);
            for (int i = 0; i < splits.length; i++) {
                if(!TextUtils.isEmpty(splits[i])) {
                    names.add(splits[i]);
                }
            }
            whiteList.addAll(names);
        }

        return whiteList;
    }
    
    public boolean isSystemApp(ApplicationInfo info) {
        boolean systemApp = false;
        
        if (info != null) {
            // True only when the FLAG_SYSTEM bit is set in the flags.
            systemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
        }
        
        return systemApp;
    }
    
    /**
     * Returns false for an unknown package, because getApplicationInfo then returns null.
     */
    public boolean isSystemAppByPackage(String packageName) {
        ApplicationInfo info = getApplicationInfo(packageName);
        return isSystemApp(info);
    }
    
    public List getInstalledApplications() {
        PackageManager pm = AppContext.getContext().getPackageManager();
        // GET_UNINSTALLED_PACKAGES also includes packages that were uninstalled with their data
        // kept.
        return pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * An app counts as installed exactly when getPackageInfo succeeds.
     */
    public boolean isPackageInstalled(String packageName) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        PackageInfo pkgInfo = null;

        try {
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return pkgInfo != null;
    }
    
    /**
     * Uses the same filter as updateWhiteList: system apps and this app are left out. Each AppInfo
     * constructor calls getAppLabel, so this also fills the label cache for every app it returns.
     */
    public List getInstalledAppInfos() {
        List infos = getInstalledApplications();
        List appInfos = new ArrayList();
        String hostPackage = AppContext.getContext().getPackageName();
        for (Iterator iterator = infos.iterator(); iterator.hasNext();) {
            ApplicationInfo info = (ApplicationInfo) iterator.next();
            if (!isSystemApp(info)) {
                if (!info.packageName.equals(hostPackage)) {
                    appInfos.add(new AppInfo(info));
                }
            }
        }

        return appInfos;
    }
    
}
