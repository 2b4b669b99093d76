// Stand-in for the cleaner library's text helpers.
package master.app.libcleaner.utils;

import java.text.DecimalFormat;

public class StringUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Bytes in the largest fitting unit, to one decimal: 1610612736 gives "1.5 GB". */
    public static String formatBytes(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(size) + " " + UNITS[unit];
    }
}
