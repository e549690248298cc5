/*
 * Groups the running processes of one package for memory reporting. load reads the label and the
 * system and persistent flags from the PackageManager. It also checks the package against the
 * launcher packages, which are kept in a static list shared by all instances. getTotalMemory adds
 * up the memory of the attached ProcessEntry objects.
 */
package com.beldelin.dodo.stats;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppItem {

    private final String packageName;
    private CharSequence label;
    private List processes;
    private boolean system;
    private boolean persistent;
    private boolean homeLauncher;
    public int uid;
    /**
     * Shared by all instances; load queries it again whenever it is null or empty.
     */
    private static List homePackages = null;

    public AppItem(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Collects the package of every activity that resolves MAIN with CATEGORY_HOME, using
     * default-only matching. A package with two home activities appears twice, which does not
     * affect the contains check.
     */
    private final List queryHomePackages(PackageManager pm) {
        List homePackages = new ArrayList();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        Iterator iterator = resolveInfos.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            homePackages.add(info.activityInfo.packageName);
        }

        return homePackages;
    }

    public List getProcesses() {
        return processes;
    }

    /**
     * A package that cannot be found leaves label null and both flags false, but homeLauncher is
     * still set from the launcher list.
     */
    public final void load(PackageManager pm) {
         ApplicationInfo info = null;

        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info != null) {
            label = info.loadLabel(pm);
            system = (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            persistent = (info.flags & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT;
        }
        
        if (homePackages == null || homePackages.size() == 0) {
            homePackages = queryHomePackages(pm);
        }
        homeLauncher = homePackages.contains(packageName);
    }

    /**
     * The list is created on the first add, so getProcesses returns null until a process has been
     * added.
     */
    public void addProcess(ProcessEntry process) {
        if (processes == null) {
            processes = new ArrayList();
        }
        processes.add(process);
    }

    public int getProcessCount() {
        return processes == null ? 0 : processes.size();
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Sums the memory of each non-null entry. For example, entries of 1,000 and 2,500 bytes give
     * 3,500; an item with no processes gives 0.
     */
    public final long getTotalMemory() {
        long total = 0;

        if (processes != null) {
            for (int i = 0; i < processes.size(); i++) {
                ProcessEntry process = (ProcessEntry) processes.get(i);
                if (process != null) {
                    total += process.getMemory();
                }
            }
        }

        return total;
    }

    /**
     * Two items are equal when their package names match; labels, flags and processes are ignored.
     */
    @Override
    public final boolean equals(Object o) {
        if (o != null && o instanceof AppItem) {
            return ((AppItem) o).getPackageName().equals(getPackageName());
        }
        return false;
    }
}
