// Stand-in for the cleaner library's screen helpers.
package master.app.libcleaner.utils;

import android.content.res.Resources;

public class UiUtils {

    public static int dipToPx(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
