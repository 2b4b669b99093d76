/*
 * Reads the kernel's /proc/meminfo line by line and returns memory in use and total memory in KB,
 * where in use is MemTotal minus MemAvailable.
 */
package app.master.boostmaster.helper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemUsage {

    /** {memory in use, total memory} in KB, from /proc/meminfo. */
    public static int[] getSystemMemory() {
        int total = 0;
        int available = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "MemTotal:   4000000 kB" splits into MemTotal:, 4000000 and kB,
                // so the number is field 1.
                String[] fields = line.split("\\s+");
                if (fields[0].equals("MemTotal:")) {
                    total = Integer.parseInt(fields[1]);
                } else if (fields[0].equals("MemAvailable:")) {
                    available = Integer.parseInt(fields[1]);
                }
            }
        } catch (IOException e) {
            // Lines already read still count. Any figure not found stays 0, so an unreadable file
            // gives {0, 0}.
            Log.e("SystemUsage", "cannot read /proc/meminfo", e);
        }
        // Example: MemTotal 4000000 and MemAvailable 1000000 give {3000000, 4000000}.
        return new int[]{total - available, total};
    }
}
