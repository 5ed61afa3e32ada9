/*
 * Chooses a PingStart or an AdMob interstitial from a record saved in preferences under the
 * PingStart app id, then loads the chosen one. Events from both networks go through the same
 * onAdLoaded, onAdClicked, onAdClosed and onAdError methods to the InterstitialCallback. The
 * adType set during load also decides which SDK object show and isLoaded query, so load must run
 * first. After each load, MediationConfigManager refreshes the stored config once the cache
 * timestamp is over two hours old.
 */
package com.talvivia.android.mediation.sdk.ads.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talvivia.android.mediation.sdk.ads.base.AdCallback;
import com.talvivia.android.mediation.sdk.ads.base.BaseAd;
import com.talvivia.android.mediation.sdk.common.MediationConfigManager;
import com.talvivia.android.mediation.sdk.common.util.CacheTimeUtils;
import com.talvivia.android.mediation.sdk.common.util.PreferenceHelper;
import com.pingstart.adsdk.ads.PingStartInterstitial;
import com.pingstart.adsdk.listener.InterstitialListener;

/**
 * wrapper of interstitial ad, manage load/show/callback of mediation interstitial.
 */
public class MediationInterstitial extends BaseAd implements InterstitialListener {

    private PingStartInterstitial pingStartAd; // interstitial of pingstart
    private InterstitialAd admobInterstitial; // interstitial of admob

    private InterstitialCallback callback;
    /**
     * Kept between loads. With no two-field record, the previous value is reused, which is AdMob
     * at first. Values other than 0 and 1 load nothing and make isLoaded false.
     */
    private int adType = 1; // ad type, 0 = pingStart, 1 = admob
    private PreferenceHelper prefs;

    public void load(@NonNull Context context,
                     @NonNull String pingStartPlacementId,
                     @NonNull String admobPlacementId,
                     @NonNull String pingStartAppId,
                     @NonNull AdCallback adCallback) {
        // The helper is created once and reused on later loads.
        if (prefs == null) {
            prefs = new PreferenceHelper(context);
        }

        // The record has the form type,itemId. For example, 0,abc gives adType 0 and item abc.
        String[] adConfig = readAdConfig(prefs, pingStartAppId);

        String adItemId = null;
        // split keeps trailing empty fields, so "1," has two fields. Any record that does
        // not have exactly two fields is ignored and adType stays unchanged.
        if (adConfig != null && adConfig.length == 2) {
            try {
                adType = Integer.valueOf(adConfig[0]);
            } catch (NumberFormatException e) {
                adType = 1; // admob
                e.printStackTrace();
            }
            adItemId = adConfig[1];
        }

        switch (adType) {
            case 0:
                // An empty item id, as in the record 0, falls back to the placement id passed by
                // the caller.
                adItemId = TextUtils.isEmpty(adItemId) ? pingStartPlacementId : adItemId;
                loadPingStart(context, adItemId, adCallback);
                break;
            case 1:
                adItemId = TextUtils.isEmpty(adItemId) ? admobPlacementId : adItemId;
                loadAdmob(context, adItemId, adCallback);
                break;
            // Any other type, for example 2, starts no request.
            default:

                break;
        }

        // Runs after every load, whether or not a request was started.
        refreshIfExpired(prefs, context);
    }

    private void refreshIfExpired(PreferenceHelper prefs, Context context) {
        boolean loadAds = CacheTimeUtils.isCacheExpired(prefs);
        if (loadAds) {
            MediationConfigManager.refresh(context);
        }
    }

    private void loadAdmob(@NonNull Context context,
                           @NonNull String placementId,
                           @NonNull AdCallback adCallback) {
        // Same cast as in loadPingStart: adCallback must be an InterstitialCallback, or a
        // ClassCastException is thrown.
        this.callback = (InterstitialCallback) adCallback;

        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(placementId);

        // Passes each AdMob event to this object's own listener methods, so both networks report
        // the same way.
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                MediationInterstitial.this.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                MediationInterstitial.this.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                MediationInterstitial.this.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // For code 3 the message reads Error loading adapter interstitial, code 3.
                String errString = "Error loading adapter interstitial, code " + i;
                MediationInterstitial.this.onAdError(errString);
            }
        });
        // Options for the Facebook mediation adapter: the native AdChoices icon is made
        // non-expandable.
        Bundle extras = new FacebookAdapter.FacebookExtrasBundleBuilder().setNativeAdChoicesIconExpandable(false).build();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras).build();
        admobInterstitial.loadAd(adRequest);
    }

    public void loadPingStart(@NonNull Context context,
                              @NonNull String placementId,
                              @NonNull AdCallback adCallback) {
        this.callback = (InterstitialCallback) adCallback;

        // Public entry point, so it records the network itself. show and isLoaded then use
        // PingStart.
        adType = 0;

        pingStartAd = new PingStartInterstitial(context, placementId);
        pingStartAd.setListener(this);
        pingStartAd.loadAd();
    }

    private String[] readAdConfig(@NonNull PreferenceHelper prefs, @NonNull String pingStartAppId) {
        String[] adConfig = null;

        if (pingStartAppId != null && prefs != null) {
            String adRecord = prefs.getString(pingStartAppId, null);

            if (!TextUtils.isEmpty(adRecord)) {
                // Limit -1 keeps trailing empty fields. The method returns null when there is no
                // non-empty record.
                adConfig = adRecord.split(",", -1);
            }
        }

        return adConfig;
    }

    public void destroy() {
        if (pingStartAd != null) {
            pingStartAd.setListener((InterstitialListener) null);
            pingStartAd.destroy();
            pingStartAd = null;
        }
        if (admobInterstitial != null) {
            // Only the listener is detached before the reference is dropped. adType stays as it
            // was, but with both references null, isLoaded returns false.
            admobInterstitial.setAdListener((AdListener) null);
            admobInterstitial = null;
        }
        callback = null;
    }

    @Override
    public void onAdClosed() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public void onAdLoaded() {
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    @Override
    public void onAdError(String s) {
        if (callback != null) {
            callback.onAdError(s);
        }
    }

    @Override
    public void onAdClicked() {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    /**
     * pop out the interstitial dialog
     */
    public void show() {
        // Shows only when the SDK object for the current adType reports ready. Otherwise it
        // silently does nothing.
        switch (adType) {
            case 0:
                if (pingStartAd != null) {
                    if (pingStartAd.isAdReady()) {
                        pingStartAd.showAd();
                    }
                }
                break;
            case 1:
                if (admobInterstitial != null) {
                    if (admobInterstitial.isLoaded()) {
                        admobInterstitial.show();
                    }
                }
                break;
        }
    }

    /**
     * interstitial is ready to show
     *
     * @return true if ad is ready
     */
    @Override
    public boolean isLoaded() {
        // Ignores the inherited loaded flag and asks the SDK object that matches adType.
        switch (adType) {
            case 0:
                return pingStartAd != null && pingStartAd.isAdReady();
            case 1:
                return admobInterstitial != null && admobInterstitial.isLoaded();
        }

        return false;
    }
}
