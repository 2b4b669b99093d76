/*
 * Drives MainActivity under Robolectric through the splash, the main page, the ads, the shortcuts
 * and the clean broadcast. It checks what the screen shows and which screens or services get
 * started. Each test sets its inputs first: ad settings in the ad_config preferences, the start
 * time in SplashPrefs, and system figures through ShadowActivityManager, ShadowStatFs and
 * PssShadow. It then launches with an intent, may click through to the main page, and reads views
 * by id, the shadow queues of started activities and services, or private fields by reflection.
 * Anything driven by time is moved forward with idle on the paused main looper.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.master.boostmaster.helper.AdManager;
import app.master.boostmaster.prefs.SplashPrefs;
import djfbw4.ife.woeor.R;
import master.app.libad.service.ForeGroundService;

/**
 * The Config annotation puts PssShadow in place of Robolectric's ActivityManager shadow for every
 * test here. PssShadow extends that shadow, so setMemoryInfo and setProcesses still work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PssShadow.class)
public class MainActivityTest {

    /** Robolectric answers getProcessMemoryInfo with null: here pid N has N * 100000 KB of PSS. */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only otherPss is set, and getTotalPss adds up the PSS parts, so pid 1 reports 100000
            // KB and pid 2 reports 200000 KB. Only pids[0] is read, which matches AppScanner
            // asking about one pid per call.
            info.otherPss = pids[0] * 100000;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * Robolectric sets up a fresh application for each test, so preferences written in one test
     * don't carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's ActivityManager. Tests give it memory figures and a process
     * list before launching, because MemoryStats and AppScanner query the service during the
     * launch.
     */
    private final ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    /**
     * The file that AdConfig and AdManager read. Writing to it before a launch switches the splash
     * ad, the foreground service and the VPN label.
     */
    private final SharedPreferences adConfig = app.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    /**
     * Kept so a test can deliver a new intent to the running activity, as the shortcut test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void launch(String action) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // first screen is laid out when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
        activity = controller.get();
    }

    private void launchToMainPage() {
        launch(Intent.ACTION_MAIN);
        // start_button reaches the main page without storing a start time.
        view(R.id.start_button).performClick();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String nextScreen() {
        // Takes the next started activity off the shadow's queue, so each call uses up one. If
        // nothing was started it throws a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task due by then.
        // This is how delayed posts and animation steps get run.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private Object field(String name) throws Exception {
        // Reads a private field of the current activity by reflection, for state that no view
        // shows.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    // The splash.

    @Test
    public void firstLaunchShowsPolicyAndNoAd() {
        // A fresh test has no start time and no splash_ad setting, so this is a first launch.
        launch(Intent.ACTION_MAIN);
        assertEquals(app.getColor(R.color.pop_view_bg_start_color), activity.getWindow().getStatusBarColor());
        assertEquals("By tapping Start you agree to our Privacy Policy.", text(R.id.splash_policy_text));
        assertEquals(View.VISIBLE, view(R.id.splash_policy_text).getVisibility());
        assertEquals(View.GONE, view(R.id.splash_ad_layout).getVisibility());
        // With foreground_service unset, AdConfig answers false, so no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void splashButtonsOpenMainPageAndOnlyStartRecordsTime() {
        launchToMainPage();
        assertNotNull(view(R.id.main_page_junk_size));
        // start_button reached the main page but left the start time at 0. Only
        // splash_start_button stores a time, which the second launch below checks.
        assertEquals(0, SplashPrefs.getInstance().getStartTime());
        launch(Intent.ACTION_MAIN);
        view(R.id.splash_start_button).performClick();
        assertNotNull(view(R.id.main_page_junk_size));
        assertTrue(SplashPrefs.getInstance().getStartTime() > 0);
    }

    @Test
    public void laterLaunchShowsSplashAdAndSkipOpensMainPage() {
        // Any nonzero start time counts as a later launch, because getStartTime gives 0 only
        // before the first tap.
        SplashPrefs.getInstance().setStartTime(1);
        launch(Intent.ACTION_MAIN);
        assertEquals(View.GONE, view(R.id.splash_policy_text).getVisibility());
        // On a later launch the start button is expected to have a top margin of 24 px.
        assertEquals(24, ((RelativeLayout.LayoutParams) view(R.id.splash_start_button).getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, view(R.id.splash_ad_layout).getVisibility());
        // The splash is the container's first child. It is held before the skip so its exit
        // animation can be checked after the main page replaces it.
        View splash = ((ViewGroup) view(R.id.main_container)).getChildAt(0);
        view(R.id.splash_skip).performClick();
        assertNotNull(splash.getAnimation());
        assertNotNull(view(R.id.main_page_junk_size));
    }

    @Test
    public void splashAdSettingShowsAdOnFirstLaunch() {
        // commit returns only after the write, so the setting is there when the activity reads
        // AdConfig during the launch.
        adConfig.edit().putBoolean("splash_ad", true).commit();
        launch(Intent.ACTION_MAIN);
        // The setting alone makes the first launch look like a later one: the policy text is
        // hidden and the ad shows.
        assertEquals(View.GONE, view(R.id.splash_policy_text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.splash_ad_layout).getVisibility());
    }

    @Test
    public void backIsIgnoredOnSplash() {
        launch(Intent.ACTION_MAIN);
        activity.onBackPressed();
        // Back on the splash must not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storagePermissionsAskedWithCode100() {
        launch(Intent.ACTION_MAIN);
        // Under Robolectric neither storage permission starts out granted, so
        // PermissionGen.request asks for both, in the given order, with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    // The main page figures.

    @Test
    public void mainPageShowsRamAndStorageUsage() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GB total and 1 GB free, so 3 GB is in use.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        activityManager.setMemoryInfo(memoryInfo);
        // 4096-byte blocks: 1 GB in all, 768 MB available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 196608, 196608);
        // The figures are set first because the main page reads them during the launch.
        launchToMainPage();
        // (4 GB − 1 GB) / 4 GB = 0.75 shows as 75%. Storage (1 GB − 768 MB) / 1 GB shows as 25%,
        // with used over total below it.
        assertEquals("75%", text(R.id.main_page_ram_usage));
        assertEquals("3 GB / 4 GB", text(R.id.main_page_ram_usage_infomation));
        assertEquals("25%", text(R.id.main_page_storage_usage));
        assertEquals("256 MB / 1 GB", text(R.id.main_page_storage_usage_infomation));
    }

    @Test
    public void memoryCounterCountsToScannedUsage() throws Exception {
        // This app's own process, pid 9, is left out of the scan.
        activityManager.setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 9, null),
                new ActivityManager.RunningAppProcessInfo("a", 1, null), new ActivityManager.RunningAppProcessInfo("b", 2, null)));
        // The scan will find pids 1 and 2 only, worth 100000 + 200000 = 300000 KB through
        // PssShadow.
        launch(Intent.ACTION_MAIN);
        // appInfos is filled off the main thread, so the test polls for it, waiting at most 500 ×
        // 10 ms = 5 s before clicking.
        for (int i = 0; i < 500 && field("appInfos") == null; i++) Thread.sleep(10);
        view(R.id.start_button).performClick();
        // One second of looper time lets the counter reach its end value.
        idle(1000);
        // The {used, total} KB pair kept in the activity. It is read back so the expected figure
        // follows whatever memory the test machine reports.
        int[] memory = (int[]) field("systemMemory");
        // The scanned 300000 KB is added to the used figure. Example: used 1000000 of 2000000
        // gives (1300000 / 2000000) × 100 = 65, plus 2 is 67. The cap below keeps the shown value
        // at 99 at most.
        int percent = (int) ((float) (memory[0] + 300000) / memory[1] * 100) + 2;
        assertEquals(String.valueOf(Math.min(percent, 99)), text(R.id.main_page_junk_size));
    }

    @Test
    public void radarBouncesForEightSeconds() {
        // Paused, animation frames run only at the steps in which the test moves the clock.
        ShadowChoreographer.setPaused(true);
        launchToMainPage();
        View radar = view(R.id.main_page_circle);
        for (int i = 0; i < 12; i++) idle(100);
        // After 1.2 s the radar is expected 15 px down, within half a pixel.
        assertEquals(15, radar.getTranslationY(), 0.5);
        // After 8 s it rests, for longer than a bounce takes.
        for (int i = 0; i < 100; i++) idle(100);
        // 25 more steps of 100 ms all read 0. Each check runs before its step, so they cover 11.2
        // s to 13.6 s.
        for (int i = 0; i < 25; i++, idle(100)) assertEquals(0, radar.getTranslationY(), 0.01);
    }

    // The VPN label and the ads.

    @Test
    public void vpnLabelFollowsPromotedName() {
        launchToMainPage();
        // With vpn_name unset, getVpnName returns an empty string and the label shows turbo_vpn.
        assertEquals(app.getString(R.string.turbo_vpn), text(R.id.vpn_text));
        adConfig.edit().putString("vpn_name", "aurora vpn").commit();
        // The new launch reads the name again, and "aurora vpn" shows the aurora_vpn string.
        launchToMainPage();
        assertEquals(app.getString(R.string.aurora_vpn), text(R.id.vpn_text));
    }

    @Test
    public void adPopupClosesOnBackAndRestoresStatusBar() {
        launchToMainPage();
        // The color before the ad, which the dismiss listener from AdManager.showAdPopup must put
        // back.
        int color = activity.getWindow().getStatusBarColor();
        view(R.id.main_ad_icon).performClick();
        // The popup and its status bar color are expected within 500 ms of the click.
        idle(500);
        assertEquals(app.getColor(R.color.pop_view_bg_start_color), activity.getWindow().getStatusBarColor());
        assertTrue(AdManager.getInstance(activity).isAdShowing());
        // The first back press closes the popup rather than the activity. Dismissing runs the
        // listener, which restores the saved color.
        activity.onBackPressed();
        assertFalse(AdManager.getInstance(activity).isAdShowing());
        assertEquals(color, activity.getWindow().getStatusBarColor());
        assertFalse(activity.isFinishing());
        // With no popup showing, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foregroundServiceStartsWhenEnabled() {
        adConfig.edit().putBoolean("foreground_service", true).commit();
        launch(Intent.ACTION_MAIN);
        // This only records the start intent. The service itself is built on the next line.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForeGroundService.class.getName(), started.getComponent().getClassName());
        // startCommand calls onStartCommand, which calls startForeground, and the shadow records
        // that as the last foreground notification.
        ForeGroundService service = Robolectric.buildService(ForeGroundService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    // The screens, the shortcuts and the clean broadcast.

    @Test
    public void buttonsOpenTheirScreensWithTheSlide() {
        launchToMainPage();
        // Button i opens screens[i]. Both the radar circle and the phone boost button lead to
        // MemBoostActivity.
        int[] buttons = {R.id.system_setting, R.id.main_page_circle, R.id.phone_boost_button,
                R.id.cpu_cooler_button, R.id.junk_clean_button, R.id.protect_button};
        Class<?>[] screens = {MenuActivity.class, MemBoostActivity.class, MemBoostActivity.class,
                CpuCoolActivity.class, CleanActivity.class, ProtectSecurityActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Every screen is entered with the right-enter slide while the main page leaves with
            // left-exit.
            assertEquals(R.anim.activity_right_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.activity_left_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
            // Building each target from its intent checks that the screen itself comes up.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
        }
    }

    @Test
    public void shortcutsSkipSplashAndOpenTheirScreen() {
        // Each action is the package name plus one of these suffixes.
        String[] actions = {".BOOST_CLEAN", ".BOOST_MEMBOOST", ".BOOST_CPUCOOL"};
        Class<?>[] screens = {CleanActivity.class, MemBoostActivity.class, CpuCoolActivity.class};
        for (int i = 0; i < actions.length; i++) {
            String action = app.getPackageName() + actions[i];
            // The manifest routes each shortcut action to MainActivity.
            assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(new Intent(action), 0).activityInfo.name);
            launch(action);
            // A shortcut launch goes straight to the main page and then starts the matching
            // screen.
            assertNotNull(view(R.id.main_page_junk_size));
            assertEquals(screens[i].getName(), nextScreen());
        }
        launch(Intent.ACTION_MAIN);
        // An activity that is already running receives the shortcut through newIntent and must
        // route it the same way.
        controller.newIntent(new Intent(app.getPackageName() + ".BOOST_CPUCOOL"));
        assertEquals(CpuCoolActivity.class.getName(), nextScreen());
    }

    @Test
    public void cleanBroadcastReplacesSplashWithMainPage() {
        launch(Intent.ACTION_MAIN);
        // The broadcast is queued on the main looper, and idle(0) delivers it without moving the
        // clock.
        app.sendBroadcast(new Intent("master.app.boostmaster.clean"));
        idle(0);
        // The splash is removed from the view hierarchy, not just hidden.
        assertNull(view(R.id.splash_policy_text));
        assertNotNull(view(R.id.main_page_junk_size));
    }
}
