/*
 * Checks the main screen's pager, tabs, settings switches and paid-or-unpaid ad state. The tests
 * assert that the pager and the tab selection follow each other in both directions, whether a tab
 * is clicked or the page is changed. The billing tests differ only in what the store answers. One
 * uses the default store and the other has PaidStore bound before the screen starts. Both then
 * read BillingManager.isRemoveAdsPurchased together with banner and offer visibility.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;

import hu.dalnelio.development.wakeonlandemo.billing.BillingManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startOpensOnHostsAndTabsAndSwipesChangePage() {
        // The launcher's own intent carries no page extra. It opens on page 1 and, with no hosts
        // saved, shows msg_no_hosts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = start(MainActivity.class, launch);
        ViewPager pager = main.findViewById(R.id.pager);

        assertEquals(app.getString(R.string.msg_no_hosts), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_1).isSelected());

        // A tab click moves the pager. Further down, moving the pager selects the tab.
        main.findViewById(R.id.tab_2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_2).isSelected());
        assertFalse(main.findViewById(R.id.tab_1).isSelected());

        pager.setCurrentItem(0);
        assertTrue(main.findViewById(R.id.tab_0).isSelected());
    }

    @Test
    public void pageNumExtraPicksTheStartPageAndSavedHostsNeedNoToast() {
        saveHost("PC");
        MainActivity main = startMain(2);

        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_2).isSelected());
        // With a host saved, no toast is shown at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsSwitchesAreStoredAndShownAgainAndLogOpens() {
        // Confirm is stored before the start so the switch shows the stored value. Notifications
        // show as on with nothing stored.
        prefs().saveConfirm(true);
        MainActivity main = startMain(2);
        Switch notif = main.findViewById(R.id.sw_notif);
        Switch confirm = main.findViewById(R.id.sw_confirm);
        assertTrue(notif.isChecked());
        assertTrue(confirm.isChecked());

        // Each click stores the flipped value at once, with no save step.
        notif.performClick();
        confirm.performClick();
        assertFalse(prefs().getSendNotif());
        assertFalse(prefs().getConfirm());

        main.findViewById(R.id.tv_log).performClick();
        assertEquals(LogActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidShowsBannersAndThePriceAndAPurchaseEndsUnpaid() {
        MainActivity main = startMain(2);
        RelativeLayout mainBanner = main.findViewById(R.id.banner_container);
        RelativeLayout settingsBanner = main.findViewById(R.id.banner_container_settings);
        assertTrue(mainBanner.getChildAt(0) instanceof AdView);
        assertTrue(settingsBanner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, settingsBanner.getVisibility());

        TextView removeAds = main.findViewById(R.id.btn_remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        assertTrue(removeAds.getText().toString().contains("0.99 EUR"));

        removeAds.performClick();
        assertEquals("Billing API version is not supported for the type requested",
                ShadowToast.getTextOfLatestToast());
        // The purchase fails, so the flag stays false and the banner stays in place.
        assertFalse(BillingManager.isRemoveAdsPurchased);
        assertEquals(1, mainBanner.getChildCount());
    }

    @Test
    public void purchasedRemovesTheBannersAndTheOffer() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // Robolectric answers a bindService call for this intent with PaidStore. It has to be set
        // before startMain, because the screen binds while it starts.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "Billing"), new PaidStore());

        MainActivity main = startMain(2);

        assertTrue(BillingManager.isRemoveAdsPurchased);
        assertEquals(View.GONE, main.findViewById(R.id.banner_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.banner_container_settings).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_remove_ads).getVisibility());
    }

    /**
     * A store in which remove ads is paid for: set by the tests alone.
     */
    static class PaidStore extends IInAppBillingService.Store {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, token);
            // The three lists are parallel, one entry each: the product id, its purchase data with
            // a token, and its signature.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList("remove_ads")));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList("{\"purchaseToken\":\"token\"}")));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
            return bundle;
        }
    }
}
