package com.pingstart.adsdk.listener;

/**
 * Stand-in for the PingStart interstitial callbacks (an ad service, not rebuilt here).
 */
public interface InterstitialListener {
    void onAdClosed();

    void onAdLoaded();

    void onAdError(String error);

    void onAdClicked();
}
