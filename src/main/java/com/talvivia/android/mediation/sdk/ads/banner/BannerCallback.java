package com.talvivia.android.mediation.sdk.ads.banner;

import com.talvivia.android.mediation.sdk.ads.base.AdCallback;

/**
 * Adds a banner load event to the shared error and click events.
 */
public interface BannerCallback extends AdCallback {

    /**
     * banner has been loaded
     * @param nativeAd
     */
    void onBannerAdLoaded(
            com.pingstart.adsdk.model.NativeAd nativeAd);
}
