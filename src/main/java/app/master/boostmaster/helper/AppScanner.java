/*
 * Lists the memory use of the other running app processes. init stores the ActivityManager once.
 * Each scan then asks it for the running processes and, one pid at a time, for each process's PSS.
 * The results carry only the memory figure, with no names or pids.
 */
package app.master.boostmaster.helper;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.master.boostmaster.model.AppMemoryInfo;

public class AppScanner {

    /**
     * Null until init runs, so scanRunningApps needs init called first.
     */
    private static ActivityManager activityManager;

    public static void init(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** One entry per running app process other than this app, with its total PSS in KB. */
    public static List<AppMemoryInfo> scanRunningApps(Context context) {
        List<AppMemoryInfo> apps = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            // Only a process named exactly after the package is skipped. A secondary process with
            // a suffixed name is still listed.
            if (process.processName.equals(context.getPackageName())) continue;
            AppMemoryInfo info = new AppMemoryInfo();
            // One pid goes in per call, so element 0 is that process's only result.
            info.usedMemory = activityManager.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss();
            apps.add(info);
        }
        return apps;
    }
}
