/*
 * The settings page: notification and confirm-before-wake switches stored in PreferencesHelper,
 * the entry to the wake log, the remove-ads purchase button and the page's own banner. Billing can
 * report before the views exist, so the price it reports is kept and shown once they are made.
 */
package hu.dalnelio.development.wakeonlandemo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.MainActivity;
import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.util.ActivityUtil;
import hu.dalnelio.development.wakeonlandemo.util.AdMobUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

public class SettingsFragment extends Fragment {

    private Switch mSwNotif;
    private Switch mSwConfirm;
    private TextView mBtnRemoveAds;
    private RelativeLayout mBannerContainer;

    /**
     * Price reported by billing; null until it reports one.
     */
    private String mPrice;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mSwNotif = (Switch) view.findViewById(R.id.sw_notif);
        mSwConfirm = (Switch) view.findViewById(R.id.sw_confirm);
        mBtnRemoveAds = (TextView) view.findViewById(R.id.btn_remove_ads);
        mBannerContainer = (RelativeLayout) view.findViewById(R.id.banner_container_settings);

        updateLayout();

        mSwNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.getInstance(getActivity()).saveSendNotif(isChecked);
            }
        });
        mSwConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.getInstance(getActivity()).saveConfirm(isChecked);
            }
        });
        view.findViewById(R.id.tv_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startLogActivity(getActivity());
            }
        });
        mBtnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getBillingManager().purchaseItem();
            }
        });

        // Hidden at once when remove ads is already purchased.
        AdMobUtil.addBanner(getActivity(), mBannerContainer, getString(R.string.banner_settings));
        if (mPrice != null) {
            initRemoveAdsButton(mPrice);
        }
        return view;
    }

    /**
     * Shows the stored switch values; does nothing before the views exist.
     */
    public void updateLayout() {
        if (getActivity() == null || mSwNotif == null) {
            return;
        }
        PreferencesHelper helper = PreferencesHelper.getInstance(getActivity());
        mSwNotif.setChecked(helper.getSendNotif());
        mSwConfirm.setChecked(helper.getConfirm());
    }

    /**
     * Shows the remove-ads button with the store's price.
     */
    public void initRemoveAdsButton(String price) {
        mPrice = price;
        if (mBtnRemoveAds != null) {
            mBtnRemoveAds.setText("Remove ads (" + price + ")");
            mBtnRemoveAds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the banner and the remove-ads button once remove ads is purchased.
     */
    public void removeBanners() {
        mPrice = null;
        if (mBannerContainer != null) {
            AdMobUtil.removeBanner(mBannerContainer);
            mBtnRemoveAds.setVisibility(View.GONE);
        }
    }
}
