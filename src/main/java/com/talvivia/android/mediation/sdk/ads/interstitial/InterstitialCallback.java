package com.talvivia.android.mediation.sdk.ads.interstitial;

import com.talvivia.android.mediation.sdk.ads.base.AdCallback;

/**
 * callback of interstitial ad
 */
public interface InterstitialCallback extends AdCallback {

    /**
     * if an interstitial ad has been loaded
     */
    void onAdLoaded();

    /**
     * callout when ad interstitial is closed.
     */
    void onAdClosed();
}
