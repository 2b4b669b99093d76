// Stand-in for the ad library's remote settings: no config server here, so they are read from
// the SharedPreferences file ad_config, false when unset.
package master.app.libad.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AdConfig {

    private final SharedPreferences prefs;

    private AdConfig(Context context) {
        prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public static AdConfig getInstance(Context context) {
        return new AdConfig(context);
    }

    public boolean isSplashAdEnabled() {
        return prefs.getBoolean("splash_ad", false);
    }

    public boolean isForegroundServiceEnabled() {
        return prefs.getBoolean("foreground_service", false);
    }
}
