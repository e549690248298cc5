/*
 * Queries the activity manager for available memory and for whether this app owns the top task,
 * and checks the platform API level.
 */
package com.beldelin.dodo.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.beldelin.util.AppContext;

import java.util.List;

public class SystemUtils {
    /**
     * availMem is reported in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * FROYO is API level 8, so this is true on that release and every later one.
     */
    public static boolean isApiLevelAtLeast8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Reads only the most recent task and returns true when its top activity belongs to this app's
     * package; an empty or null list or a missing top activity gives false.
     */
    public static boolean isAppInForeground() {
        boolean result = false;
        Context context = AppContext.getContext();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
            if (taskInfo.topActivity != null) {
                String packageName = context.getPackageName();
                String topPackageName = taskInfo.topActivity
                        .getPackageName();
                if (packageName.equals(topPackageName)) {
                    result = true;
                }
            }
        }

        return result;
    }


}
