/*
 * Runs the app's home screen, which swaps a single container between a splash panel and a
 * dashboard of memory, storage and tool buttons. onCreate picks the panel from the launch action
 * and registers a clean broadcast receiver. It then starts a background load of memory figures and
 * running apps, and forwards shortcut actions to the matching feature screen. The load writes two
 * volatile fields from a pool thread and posts the counter update to the UI thread. The dashboard
 * also runs that update itself when data is already there, so either finishing order ends with the
 * counter animated.
 */
package app.master.boostmaster.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.model.AppMemoryInfo;
import app.master.boostmaster.prefs.SplashPrefs;
import app.master.boostmaster.helper.AdManager;
import app.master.boostmaster.helper.AppScanner;
import app.master.boostmaster.helper.MemoryStats;
import app.master.boostmaster.helper.SystemUsage;
import app.master.boostmaster.view.RadarView;

import djfbw4.ife.woeor.R;

import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;
import master.app.libad.config.AdConfig;
import master.app.libad.service.ForeGroundService;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.UiUtils;

/**
 * Serves as the click listener for the dashboard buttons and radar view, so all of them route
 * through one switch in onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * While true, onBackPressed does nothing, so back cannot close the splash panel.
     */
    private boolean splashActive = true;
    private LayoutInflater inflater;

    private ImageView middleCircle;
    private ObjectAnimator radarAnimator;
    private boolean isReady = false;
    private RadarView radarView;
    private View popView;
    private RelativeLayout mainContainer;
    private RelativeLayout contentView;
    private TextView junkSizeText;
    private TextView phoneStateText;
    private CleanReceiver cleanReceiver;
    /**
     * Volatile because the pool thread in loadData writes these fields and the UI thread reads
     * them.
     */
    private volatile List<AppMemoryInfo> appInfos;
    /**
     * Two-element result of SystemUsage.getSystemMemory, read as numerator part [0] and divisor
     * [1] in updateJunkSize; it stays zeros until the pool task replaces it.
     */
    private volatile int[] systemMemory = new int[]{0,0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppScanner.init(MainActivity.this);
        setContentView(R.layout.activity_main);
        mainContainer = findViewById(R.id.main_container);
        inflater = LayoutInflater.from(this);
        String action = getIntent().getAction();
        // A launcher start has a null action and gets the splash. The three shortcut actions,
        // prefixed with the package name, go straight to the dashboard, since handleIntent opens a
        // feature screen on top anyway.
        if (action == null ||
           (!action.equals(getPackageName()+".BOOST_CLEAN") &&
           !action.equals(getPackageName()+".BOOST_CPUCOOL")&&
           !action.equals(getPackageName()+".BOOST_MEMBOOST"))) {
            showSplash();
        }else{
            showMainContent();
        }
        cleanReceiver = new CleanReceiver();
        IntentFilter intentFilter = new IntentFilter("master.app.boostmaster.clean");
        // Registered here and unregistered in onDestroy, so each instance owns exactly one
        // registration.
        registerReceiver(cleanReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime storage permission request on API 23 and up; the result comes back through
            // onRequestPermissionsResult with request code 100.
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                            ).request();
        }
        // The load starts before handleIntent opens any feature screen, so the data is usually
        // ready by the time the user returns here.
        loadData();
        handleIntent(getIntent());
        if (AdConfig.getInstance(getApplicationContext()).isForegroundServiceEnabled()) {
            Intent intent = new Intent(this, ForeGroundService.class);
            startService(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a shortcut fired while this activity already exists open its feature screen too.
        // getIntent still returns the first intent because setIntent is not called.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * The three actions are distinct, so at most one branch starts an activity; a null or unknown
     * action starts nothing.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(getPackageName() + ".BOOST_CLEAN")) {
                startActivity(new Intent(this, CleanActivity.class));
            }
        }
        if (action != null) {
            if (action.equals(getPackageName() + ".BOOST_MEMBOOST")) {
                startActivity(new Intent(this, MemBoostActivity.class));
            }
        }
        if (action != null) {
            if (action.equals(getPackageName() + ".BOOST_CPUCOOL")) {
                startActivity(new Intent(this, CpuCoolActivity.class));
            }
        }
    }

    private void loadData(){
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                // systemMemory is written before appInfos. Because both are volatile, a UI-thread
                // read that sees appInfos non-null also sees the new systemMemory, which the check
                // in showMainContent relies on.
                systemMemory = SystemUsage.getSystemMemory();
                appInfos = AppScanner.scanRunningApps(MainActivity.this);
                ThreadPool.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // junkSizeText is only assigned in showMainContent, so it stays null while
                        // the splash is up; the update is then left to showMainContent.
                        if(junkSizeText != null){
                            updateJunkSize();
                        }
                    }
                });
            }
        });
    }

    private void updateJunkSize(){
        int appUsed = 0;
        for(AppMemoryInfo appMemoryInfo: appInfos){
            appUsed += appMemoryInfo.usedMemory;
        }
        if(AppConfig.DEBUG) Log.d(TAG, "mSystemMemory[0]:" + systemMemory[0] +
                ",mSystemMemory[1]:" + systemMemory[1] + ",appUsage:" + appUsed);
        // The float cast avoids integer division. Example: systemMemory {1000, 4000} and apps
        // using 500 give 1500/4000 = 0.375, which becomes 37 after truncation, plus 2 for 39.
        int percent = (int) ((float) (systemMemory[0] + appUsed) / systemMemory[1] * 100) + 2;
        // Caps the target at 99, so the counter never shows 100 or more.
        ValueAnimator animator = ValueAnimator.ofInt(0, percent >= 100 ? 99 : percent);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated integer is shown bare; any percent sign must come from the layout.
                junkSizeText.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cleanReceiver);
    }

    private boolean splashSkipped;
    private boolean skipPending;
    private FrameLayout splashAdContainer;
    private RelativeLayout splashAdLayout;
    private TextView skipText;
    private TextView policyText;
    private Button splashStartButton;

    /**
     * Clears the container and builds the splash panel fresh; the panel is added only after all
     * its views are configured.
     */
    private void showSplash() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.pop_view_bg_start_color));
        }
        splashActive = true;
        mainContainer.removeAllViews();
        popView = inflater.inflate(R.layout.pop_view_layout, mainContainer, false);
        splashStartButton = popView.findViewById(R.id.splash_start_button);
        policyText = popView.findViewById(R.id.splash_policy_text);
        splashAdLayout = popView.findViewById(R.id.splash_ad_layout);
        splashAdContainer = popView.findViewById(R.id.splash_ad_container);
        skipText = popView.findViewById(R.id.splash_skip);
        Button startButton = popView.findViewById(R.id.start_button);
        // This button goes to the dashboard without recording a start time, so the splash keeps
        // its first-launch look on later starts.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMainContent();
            }
        });

        policyText.setText(Html.fromHtml(getString(R.string.policy)));
        splashStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A positive stored start time marks that the user has gone past the splash once;
                // the branches below read it on later launches.
                SplashPrefs.getInstance().setStartTime(System.currentTimeMillis());
                splashActive = false;
                showMainContent();
            }
        });

        // When splash ads are on, the policy text is hidden and ad slot 1 loads at once. Otherwise
        // a first launch (start time 0) keeps the policy text and loads no ad. Later launches move
        // the start button to a 24dp top margin, hide the policy and load the same ad slot.
        if (AdConfig.getInstance(this).isSplashAdEnabled()) {
            policyText.setVisibility(View.GONE);
            AdManager.getInstance(this).loadAd(1, splashAdLayout, splashAdContainer, popView);
        } else {
            if (SplashPrefs.getInstance().getStartTime() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashStartButton.getLayoutParams();
                params.topMargin = UiUtils.dipToPx(24);
                splashStartButton.setLayoutParams(params);
                policyText.setVisibility(View.GONE);
            }
            if (SplashPrefs.getInstance().getStartTime() > 0) {
                AdManager.getInstance(this).loadAd(1, splashAdLayout, splashAdContainer, popView);
            }
        }

        mainContainer.addView(popView);
    }

    private void hideSplash() {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Rebuilds the whole dashboard on every call, from onCreate, the splash buttons and
     * CleanReceiver alike, so the view fields always point at the newest inflated views.
     */
    private void showMainContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_page_bg_normal_start_color));
        }
        splashActive = false;
        mainContainer.removeAllViews();
        contentView = (RelativeLayout) inflater.inflate(R.layout.main_content_layout, mainContainer, false);
        radarView = contentView.findViewById(R.id.main_page_circle);
        middleCircle = contentView.findViewById(R.id.main_page_middle_circle);
        phoneStateText = contentView.findViewById(R.id.phone_state);

        String vpnName = AdManager.getInstance(this).getVpnName(this);
        TextView vpnText = contentView.findViewById(R.id.vpn_text);
        // Only a name containing "aurora" changes the label; "turbo" and every other name,
        // including an empty one, show the turbo string.
        if (vpnName.contains("turbo")) {
            vpnText.setText(getResources().getString(R.string.turbo_vpn));
        } else if (vpnName.contains("aurora")) {
            vpnText.setText(getResources().getString(R.string.aurora_vpn));
        } else {
            vpnText.setText(getResources().getString(R.string.turbo_vpn));
        }
        final ImageView adIcon = contentView.findViewById(R.id.main_ad_icon);
        adIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 below Lollipop, where the status bar color cannot be read; the color is
                // captured before the delayed change below so the popup receives the original.
                int color = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    color = MainActivity.this.getWindow().getStatusBarColor();
                }
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            MainActivity.this.getWindow().setStatusBarColor(getResources().getColor(R.color.pop_view_bg_start_color));
                        }
                    }
                }, 500);
                int x = 0;
                // Negates the icon's bottom edge within its parent. Example: an icon at y 40 with
                // height 60 gives an offset of -100.
                int y = (int) -(adIcon.getY() + adIcon.getMeasuredHeight());
                AdManager.getInstance(MainActivity.this).showAdPopup(MainActivity.this, adIcon, x, y, color);
            }
        });

        // Loaded from assets on each rebuild and applied only to the junk counter.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "number.ttf");
        radarView.setOnClickListener(this);
        // Depends on contentView being assigned above, since it looks up its text views inside it.
        updateUsageInfo();
        junkSizeText = contentView.findViewById(R.id.main_page_junk_size);

        startRadarAnimation();

        RelativeLayout junkCleanButton = contentView.findViewById(R.id.junk_clean_button);
        RelativeLayout phoneBoostButton = contentView.findViewById(R.id.phone_boost_button);
        RelativeLayout protectButton = contentView.findViewById(R.id.protect_button);
        RelativeLayout cpuCoolerButton = contentView.findViewById(R.id.cpu_cooler_button);
        ImageView systemSettingButton = contentView.findViewById(R.id.system_setting);
        junkSizeText.setTypeface(typeface);
        // This covers the case where loadData finished before the main content existed. An
        // unfinished scan leaves the counter untouched until the background callback fires.
        if (appInfos != null) updateJunkSize();
        systemSettingButton.setOnClickListener(this);
        junkCleanButton.setOnClickListener(this);
        phoneBoostButton.setOnClickListener(this);
        protectButton.setOnClickListener(this);
        cpuCoolerButton.setOnClickListener(this);
        mainContainer.addView(contentView);
    }

    /**
     * Fills the RAM and storage rows. RAM used is total minus available, while its percent comes
     * from MemoryStats' own ratio. Storage uses index 0 as total and index 2 as used.
     */
    private void updateUsageInfo(){
        TextView ramUsage = contentView.findViewById(R.id.main_page_ram_usage);
        TextView ramUsageInfo = contentView.findViewById(R.id.main_page_ram_usage_infomation);
        TextView storageUsage = contentView.findViewById(R.id.main_page_storage_usage);
        TextView storageUsageInfo = contentView.findViewById(R.id.main_page_storage_usage_infomation);
        String str = getString(R.string.ram_usage_infomation);
        long totalRam = MemoryStats.getInstance(BoostApplication.getInstance()).getTotalRam();
        long ramUsed = totalRam - MemoryStats.getInstance(BoostApplication.getInstance()).getAvailableRam();
        String totalRamStr = StringUtils.formatBytes(totalRam);
        String infoStr = String.format(str, StringUtils.formatBytes(ramUsed), totalRamStr);
        int ramPercent = (int)(MemoryStats.getInstance(BoostApplication.getInstance()).getRamUsageRatio()*100);
        ramUsage.setText(ramPercent+"%");
        ramUsageInfo.setText(infoStr);
        long[] storages = MemoryStats.getInstance(BoostApplication.getInstance()).getStorageInfo();
        String totalStorage = StringUtils.formatBytes(storages[0]);
        String usedStorage = StringUtils.formatBytes(storages[2]);
        str = getString(R.string.storage_usage);
        infoStr = String.format(str, usedStorage, totalStorage);
        // The float cast avoids integer division. Example: 16 GB used of 64 GB gives 0.25, shown
        // as 25%.
        int storagePercent = (int)((float)storages[2]/storages[0]*100);
        storageUsageInfo.setText(infoStr);
        storageUsage.setText(storagePercent+"%");
    }

    private void startRadarAnimation() {
        // Cancelling and clearing the old animator first keeps a dashboard rebuild from leaving
        // two bounce loops driving the same field.
        if (radarAnimator != null) {
            radarAnimator.cancel();
            radarAnimator = null;
        }
        // Each cycle moves the radar down 15dp over one second, and a second animator brings it
        // back to 0 over one second.
        radarAnimator = ObjectAnimator.ofFloat(radarView, "translationY", UiUtils.dipToPx(15));
        radarAnimator.setDuration(1000);
        radarAnimator.start();
        radarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(radarView, "translationY", UiUtils.dipToPx(0));
                animator.setDuration(1000);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The loop restarts only while the field is set, so clearing it lets the
                        // current up-move finish and stops there.
                        if (radarAnimator != null) {
                            radarAnimator.start();
                        }
                    }
                });
            }
        });

        // stop repeating the bounce after 8 seconds, unless a rebuild has started a new one
        final ObjectAnimator bounce = radarAnimator;
        // With a two-second cycle, 8000ms allows about four bounces before the field is cleared.
        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (radarAnimator == bounce) radarAnimator = null;
            }
        }, 8000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.system_setting:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            // Tapping the radar circle and the phone boost button both open the memory boost
            // screen.
            case R.id.main_page_circle:
            case R.id.phone_boost_button:
                startActivity(new Intent(this, MemBoostActivity.class));
                break;
            case R.id.cpu_cooler_button:
                startActivity(new Intent(this, CpuCoolActivity.class));
                break;
            case R.id.junk_clean_button:
                startActivity(new Intent(this, CleanActivity.class));
                break;
            case R.id.protect_button:
                startActivity(new Intent(this, ProtectSecurityActivity.class));
                break;
            case R.id.splash_skip:
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_exit);
                popView.startAnimation(animation);
                if (skipPending) {
                    skipPending = false;
                }
                hideSplash();
                showMainContent();
                splashSkipped = true;
                splashActive = false;
                break;
        }
    }


    /**
     * Every launch from this activity, including the shortcut forwarding in handleIntent, uses the
     * right-enter, left-exit slide.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void onBackPressed() {
        // Outside the splash, the first back press dismisses a showing ad, and only a later one
        // leaves the activity.
        if (!splashActive) {
            if (AdManager.getInstance(this).isAdShowing()) {
                AdManager.getInstance(this).dismissAd();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reacts to the "master.app.boostmaster.clean" broadcast, even while the splash is showing,
     * which it replaces with the dashboard.
     */
    class CleanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload runs in the background, so showMainContent animates the counter at once
            // from the previous data if any, and again when the new data arrives.
            loadData();
            showMainContent();
        }
    }
}
