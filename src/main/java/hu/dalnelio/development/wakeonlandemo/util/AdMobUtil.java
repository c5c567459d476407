package hu.dalnelio.development.wakeonlandemo.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hu.dalnelio.development.wakeonlandemo.billing.BillingManager;

/**
 * Helper class to show AdMob banner
 */
public class AdMobUtil {
    /**
     * This flag is not read by the methods shown; the banner depends only on the purchase state.
     */
    private static final boolean ADS_ON = true;

    /**
     * Remove AdView
     *
     * @param relAdContainer RelativeLayout where the AdView is added.
     */
    public static void removeBanner(RelativeLayout relAdContainer) {
        // All child views are removed, not just the banner, so the container must hold only the
        // ad.
        relAdContainer.removeAllViews();
        relAdContainer.setVisibility(View.GONE);
    }

    /**
     * Add AdView to the given RelativeLayout.
     * Banner is added only if remove ads is not purchased
     *
     * @param relAdContainer RelativeLayout, where the AdView is added
     */
    public static void addBanner(Activity activity, RelativeLayout relAdContainer, String adUnitId) {
        // A banner is built only when remove ads is not purchased; otherwise the container is
        // hidden.
        if (!BillingManager.isRemoveAdsPurchased) {
            relAdContainer.setVisibility(View.VISIBLE);

            AdView adView = new AdView(activity);
            // The banner sits centered at the bottom of the container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adView.setLayoutParams(layoutParams);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // A new AdView is added on every call, so calling this twice without removeBanner
            // stacks banners.
            relAdContainer.addView(adView);
        } else {
            relAdContainer.setVisibility(View.GONE);
        }
    }
}
