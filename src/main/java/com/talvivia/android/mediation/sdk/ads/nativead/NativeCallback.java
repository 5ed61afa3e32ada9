package com.talvivia.android.mediation.sdk.ads.nativead;

import com.talvivia.android.mediation.sdk.ads.base.AdCallback;

import java.util.List;

/**
 * callback for native ad
 */
public interface NativeCallback extends AdCallback {

    /**
     * if an native ad has been loaded.
     *
     * @param mediationNativeAd mediation object.
     * @param loadedAds         load ads list.
     */
    void onNativeAdLoaded(NativeAd mediationNativeAd, List<com.pingstart.adsdk.model.NativeAd> loadedAds);
}
