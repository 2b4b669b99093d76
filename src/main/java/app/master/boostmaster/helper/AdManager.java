// Stand-in: the ad network that these ads would come from is not rebuilt here, so every ad is a
// blank placeholder view.
package app.master.boostmaster.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class AdManager {

    /**
     * One AdManager for the whole process, made on the first getInstance call. The popup field
     * lives in it, so isAdShowing and dismissAd see the popup from the latest showAdPopup call,
     * whichever activity made it.
     */
    private static AdManager instance;
    private PopupWindow popup;

    /**
     * synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Shows the ad layout with a blank container as the ad. */
    public void loadAd(int type, RelativeLayout adLayout, FrameLayout adContainer, View root) {
        // Empties the container before showing the layout, so no view from an earlier call stays
        // behind.
        adContainer.removeAllViews();
        adLayout.setVisibility(View.VISIBLE);
    }

    /** The promoted VPN app's name from the ad settings, empty when unset. */
    public String getVpnName(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("vpn_name", "");
    }

    /** Opens a blank ad below anchor; closing it sets the status bar back to color. */
    public void showAdPopup(final Activity activity, View anchor, int x, int y, final int color) {
        // A blank view that fills the screen serves as the ad. Each call replaces the field, so
        // the other methods refer to the newest popup.
        popup = new PopupWindow(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // setStatusBarColor exists only from Lollipop (API 21) on. Below that, closing the
                // popup leaves the color as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(color);
                }
            }
        });
        // Placed below anchor, shifted by x and y pixels.
        popup.showAsDropDown(anchor, x, y);
    }

    public boolean isAdShowing() {
        // False before the first showAdPopup call, while popup is still null.
        return popup != null && popup.isShowing();
    }

    public void dismissAd() {
        // Call only after showAdPopup. Dismissing runs the listener set there, which restores the
        // status bar color.
        popup.dismiss();
    }
}
