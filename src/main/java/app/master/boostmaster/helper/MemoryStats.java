/*
 * Reads RAM figures from ActivityManager and the space on the data partition from StatFs, all in
 * bytes. Every getter queries the system again, so two separate calls can disagree.
 */
package app.master.boostmaster.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class MemoryStats {

    private final Context context;

    private MemoryStats(Context context) {
        this.context = context;
    }

    // Not cached: every call reads the device afresh.
    public static MemoryStats getInstance(Context context) {
        return new MemoryStats(context);
    }

    /**
     * A fresh MemoryInfo is filled by the system service on each call. getRamUsageRatio takes both
     * of its figures from a single snapshot so they match.
     */
    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public long getTotalRam() {
        return memoryInfo().totalMem;
    }

    public long getAvailableRam() {
        return memoryInfo().availMem;
    }

    /** Used RAM divided by total RAM. */
    public float getRamUsageRatio() {
        ActivityManager.MemoryInfo info = memoryInfo();
        // The float cast comes before the division so it isn't integer division, which would give
        // 0. Example: 4 GB total and 1 GB available give (4 − 1) / 4 = 0.75.
        return (float) (info.totalMem - info.availMem) / info.totalMem;
    }

    /** {total, available, used} bytes of the data partition. */
    public long[] getStorageInfo() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long total = statFs.getTotalBytes();
        long available = statFs.getAvailableBytes();
        // Example: 1 GB total and 768 MB available give {1 GB, 768 MB, 256 MB}.
        return new long[]{total, available, total - available};
    }
}
