/*
 * Keeps the running Application in a static field from onCreate on, so code without a Context,
 * such as SplashPrefs, can reach it.
 */
package app.master.boostmaster;

import android.app.Application;

public class BoostApplication extends Application {

    private static BoostApplication instance;

    public static BoostApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
