/*
 * One running process, identified by pid, with its name, memory and importance. fromRunningInfo
 * builds an entry from a RunningAppProcessInfo and asks ActivityManager for that pid's memory.
 */
package com.beldelin.dodo.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class ProcessEntry {
    private final String name;
    private final int pid;
    private long memory;
    private int importance;

    public ProcessEntry(String processName, int pid) {
        name = processName;
        this.pid = pid;
    }

    public static ProcessEntry fromRunningInfo(Context context, ActivityManager.RunningAppProcessInfo info) {
        ProcessEntry process = new ProcessEntry(info.processName, info.pid);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfos = null;

        // Any exception leaves memoryInfos null, so memory stays 0.
        try {
            memoryInfos = am.getProcessMemoryInfo(new int[] {info.pid});
        }
        catch (Exception e) {

        }

        if (memoryInfos != null && memoryInfos.length > 0) {
            // getTotalPss is in kilobytes and is widened to long before multiplying, so the result
            // is in bytes without int overflow; for example, 2,048 kB gives 2,097,152.
            process.setMemory((long) memoryInfos[0].getTotalPss() * 1024);
        }

        process.setImportance(info.importance);

        return process;
    }

    public int getPid() {
        return pid;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public String getName() {
        return name;
    }

    public long getMemory() {
        return memory;
    }

    /**
     * Equality depends on pid alone; the name and memory are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ProcessEntry) {
            return ((ProcessEntry) o).getPid() == getPid();
        }

        return false;
    }

    @Override
    public String toString() {
        return "[" + getPid() + "] : " + getName();
    }
}
