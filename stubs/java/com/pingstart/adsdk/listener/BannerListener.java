package com.pingstart.adsdk.listener;

import com.pingstart.adsdk.model.NativeAd;

/**
 * Stand-in for the PingStart banner callbacks (an ad service, not rebuilt here).
 */
public interface BannerListener {
    void onAdLoaded(NativeAd ad);

    void onAdError(String error);

    void onAdClicked();
}
