/*
 * Runs the app's three-page main screen (geofencing, hosts, settings) in a ViewPager, with tab
 * labels and a sliding underline. It also wires in-app billing for the remove-ads purchase.
 * Billing callbacks decide whether the main banner appears, and tell the settings page either to
 * drop its banners or to show the remove-ads price. Page changes, tab clicks and onResume all
 * reach the fragments through getPage and the PAGE_ constants, which must match the order in
 * initMyFragments. A host picked for REQUEST_CODE_HOST starts the geofence screen, and a finished
 * geofence result refreshes the first page.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hu.dalnelio.development.wakeonlandemo.adapter.MyPagerAdapter;
import hu.dalnelio.development.wakeonlandemo.billing.BillingManager;
import hu.dalnelio.development.wakeonlandemo.fragment.GeofencingFragment;
import hu.dalnelio.development.wakeonlandemo.fragment.HostsFragment;
import hu.dalnelio.development.wakeonlandemo.fragment.SettingsFragment;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.util.ActivityUtil;
import hu.dalnelio.development.wakeonlandemo.util.AdMobUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Checked in onActivityResult. A host returned for REQUEST_CODE_HOST leads on to the geofence
     * screen, and an OK result for REQUEST_CODE_GEOFENCE refreshes the geofencing page.
     */
    public static final int REQUEST_CODE_HOST = 1;
    public static final int REQUEST_CODE_GEOFENCE = 2;

    /**
     * Indexes into mFragments. They must match the add order in initMyFragments, or the casts in
     * getHostsFragment, getSettingsFragment and getFeaturesFragment fail.
     */
    public static final int PAGE_FEATURES = 0;
    public static final int PAGE_HOSTS = 1;
    public static final int PAGE_SETTINGS = 2;

    private ArrayList<Fragment> mFragments;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private TextView mTab_0;
    private TextView mTab_1;
    private TextView mTab_2;

    /**
     * Target x positions of the underline for each tab, a third of the screen width apart.
     */
    private float mX_0;
    private float mX_1;
    private float mX_2;
    private View mLine;

    /**
     * Bound in onCreate, unbound in onDestroy, and exposed through getBillingManager.
     */
    private BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBillingManager = new BillingManager(this);
        mBillingManager.setPurchasedItemListener(new BillingManager.PurchasedItemListener() {
            @Override
            public void onRemoveAdsPurchaseChecked(boolean purchased) {
                // Stored in BillingManager's static flag, which onItemDetails below reads before
                // offering the purchase.
                BillingManager.isRemoveAdsPurchased = purchased;
                if (purchased) {
                    getSettingsFragment().removeBanners();
                    AdMobUtil.removeBanner((RelativeLayout) findViewById(R.id.banner_container));
                } else {
                    // When nothing is purchased, the main banner is added only here, after the
                    // billing check reports back.
                    AdMobUtil.addBanner(MainActivity.this,
                            (RelativeLayout) findViewById(R.id.banner_container),
                            getString(R.string.banner_main));
                }
            }
        });
        mBillingManager.setAvailableItemListener(new BillingManager.AvailableItemListener() {
            @Override
            public void onItemDetails(String title, String description, String price) {
                if (!BillingManager.isRemoveAdsPurchased) {
                    getSettingsFragment().initRemoveAdsButton(price);
                }
            }
        });
        mBillingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased() {
                BillingManager.isRemoveAdsPurchased = true;
                getSettingsFragment().removeBanners();
                AdMobUtil.removeBanner((RelativeLayout) findViewById(R.id.banner_container));
            }

            @Override
            public void onError() {

            }
        });

        // Binding starts after all three listeners are set, so they are in place for any callbacks
        // it triggers.
        mBillingManager.bindService();

        List<String> list = PreferencesHelper.getInstance(this).getRefList();
        // A null or empty list of stored host references means no hosts are saved yet, so a toast
        // tells the user.
        if (list == null || list.isEmpty()) {
            Toast.makeText(this,
                    getString(R.string.msg_no_hosts),
                    Toast.LENGTH_SHORT).show();
        }

        mTab_0 = (TextView) findViewById(R.id.tab_0);
        mTab_1 = (TextView) findViewById(R.id.tab_1);
        mTab_2 = (TextView) findViewById(R.id.tab_2);
        mLine = findViewById(R.id.line);

        // The underline is a third of the screen wide. For a 1080-pixel screen the width becomes
        // 360, with mX_0 = 0, mX_1 = 360 and mX_2 = 1080 - 360 = 720, so each position sits under
        // one tab.
        int width = Util.getScreenWidth(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLine.getLayoutParams();
        params.width = width / 3;
        mLine.setLayoutParams(params);
        mX_0 = 0;
        mX_1 = width / 3f;
        mX_2 = width - mX_1;
        // Starts under the tab of the start page that showPage opens below; the page change
        // listener is added after that.
        int startPage = getIntent().getIntExtra("page_num", PAGE_HOSTS);
        mLine.setX(startPage == PAGE_FEATURES ? mX_0 : startPage == PAGE_HOSTS ? mX_1 : mX_2);

        final String[] TITLES = {
                getString(R.string.tab_geofencing),
                getString(R.string.tab_hosts),
                getString(R.string.tab_settings)
        };

        mPager = (ViewPager) findViewById(R.id.pager);
        // The fragments must exist before the adapter below receives mFragments.
        initMyFragments();
        initTabs();

        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), this, mFragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                // TITLES is indexed by pager position, so its order follows the fragment order.
                return TITLES[position];
            }
        };
        mPager.setAdapter(mPagerAdapter);
        // With three pages, a limit of 2 keeps every page beside the current one instead of
        // dropping it when off screen.
        mPager.setOffscreenPageLimit(2);
        // The "page_num" extra picks the start page, defaulting to 1 (hosts). updateTabs then
        // marks the matching tab.
        showPage(startPage);
        updateTabs();

        // Registered after the initial showPage, so that first page change does not run
        // onPageSelected.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                // Each page slides the underline to its tab. The hosts and settings pages are
                // refreshed here, but the geofencing page is not.
                switch (position) {
                    case PAGE_FEATURES:
                        mLine.animate().translationX(mX_0).start();
                        break;
                    case PAGE_HOSTS:
                        mLine.animate().translationX(mX_1).start();
                        getHostsFragment().updateList();
                        break;
                    case PAGE_SETTINGS:
                        mLine.animate().translationX(mX_2).start();
                        getSettingsFragment().updateLayout();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
     }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes all three pages each time the activity returns to the front.
        getHostsFragment().updateList();
        getSettingsFragment().updateLayout();
        getFeaturesFragment().updateLayout();
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    private void initMyFragments() {
        mFragments = new ArrayList<>();
        mFragments.add(0, new GeofencingFragment());
        mFragments.add(1, new HostsFragment());
        mFragments.add(2, new SettingsFragment());
    }

    private void initTabs() {
        mTab_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeaturesFragment();
            }
        });
        mTab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHostsFragment();
            }
        });
        mTab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsFragmentt();
            }
        });
    }

    /**
     * Any position other than 0 or 1 selects the third tab.
     */
    private void updateTabs() {
        int position = mPager.getCurrentItem();
        if (position == 0) {
            mTab_0.setSelected(true);
            mTab_1.setSelected(false);
            mTab_2.setSelected(false);
        } else if (position == 1) {
            mTab_0.setSelected(false);
            mTab_1.setSelected(true);
            mTab_2.setSelected(false);
        } else {
            mTab_0.setSelected(false);
            mTab_1.setSelected(false);
            mTab_2.setSelected(true);
        }
    }

    public void startEditActivity(Host host) {
        // Passes only the host's reference, or null when host is null.
        ActivityUtil.startEditActivity(this, host == null ? null : host.getRef());
    }

    public void showHostsFragment() {
        showPage(PAGE_HOSTS);
    }

    public void showSettingsFragmentt() {
        showPage(PAGE_SETTINGS);
    }

    public void showFeaturesFragment() {
        showPage(PAGE_FEATURES);
    }

    /**
     * Also hides the soft keyboard, whether the switch comes from a tab click or from code.
     */
    public void showPage(int position) {
        mPager.setCurrentItem(position);
        Util.hideSoftKeyboard(this);
    }

    public Fragment getPage(int pos) {
        return mFragments.get(pos);
    }

    public HostsFragment getHostsFragment() {
        return (HostsFragment) getPage(PAGE_HOSTS);
    }

    public SettingsFragment getSettingsFragment() {
        return (SettingsFragment) getPage(PAGE_SETTINGS);
    }

    public GeofencingFragment getFeaturesFragment() {
        return (GeofencingFragment) getPage(PAGE_FEATURES);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the billing manager first, whatever the request code.
        mBillingManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_HOST && resultCode == RESULT_OK) {
            // The host picker returns the chosen host's reference under "host_ref", and that
            // reference is passed on to the geofence screen.
            String ref = data.getStringExtra("host_ref");
            ActivityUtil.startGeofenceActivityForResult(this, ref);
        } else if (requestCode == REQUEST_CODE_GEOFENCE && resultCode == RESULT_OK) {
            getFeaturesFragment().updateLayout();
        }
    }

   @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in onCreate.
        mBillingManager.unbindService();
    }
}
