package com.pingstart.adsdk.listener;

import com.pingstart.adsdk.model.NativeAd;

import java.util.List;

/**
 * Stand-in for the PingStart native ad callbacks (an ad service, not rebuilt here).
 */
public interface NativeListener {
    void onAdLoaded(List<NativeAd> ads);

    void onAdError(String error);

    void onAdClicked();
}
