/*
 * Stores the time of the first splash Start tap in the "splash" SharedPreferences file. A stored 0
 * means that tap hasn't happened yet.
 */
package app.master.boostmaster.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.master.boostmaster.BoostApplication;

public class SplashPrefs {

    private static final SplashPrefs INSTANCE = new SplashPrefs();

    public static SplashPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up through BoostApplication on every call, so it works only after the application's
     * onCreate has run.
     */
    private SharedPreferences prefs() {
        return BoostApplication.getInstance().getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    /** 0 until the splash start button has been tapped once. */
    public long getStartTime() {
        return prefs().getLong("start_time", 0);
    }

    public void setStartTime(long time) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        prefs().edit().putLong("start_time", time).apply();
    }
}
