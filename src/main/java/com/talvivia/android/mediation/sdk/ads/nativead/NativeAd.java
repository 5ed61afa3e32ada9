/*
 * Single shared native-ad listener. A PingStart load result sets the inherited loaded flag and,
 * when a callback is set, is passed on together with this instance. Errors clear the flag, and
 * clicks are forwarded.
 */
package com.talvivia.android.mediation.sdk.ads.nativead;

import android.view.View;

import com.talvivia.android.mediation.sdk.ads.base.BaseAd;
import com.pingstart.adsdk.ads.PingStartNative;
import com.pingstart.adsdk.listener.NativeListener;

import java.util.List;

/**
 * singleton wrapper of PingStart native ad.
 */
public class NativeAd extends BaseAd implements NativeListener {

    private PingStartNative pingStartNative;
    private NativeCallback callback;

    private NativeAd() {
        super();
    }

    /**
     * The JVM initializes the holder class on the first call, which creates the single instance at
     * that point.
     */
    public static NativeAd getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final NativeAd INSTANCE = new NativeAd();
    }

    @Override
    public void onAdLoaded(List<com.pingstart.adsdk.model.NativeAd> ads) {
        // Set before notifying, so the callback sees isLoaded as true.
        loaded = true;

        if (callback != null) {
            callback.onNativeAdLoaded(this, ads);
        }
    }

    @Override
    public void onAdError(String s) {
        loaded = false;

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

    public void bindView(com.pingstart.adsdk.model.NativeAd ad, View view) {
        // Does nothing while pingStartNative is null.
        if (pingStartNative != null) {
            pingStartNative.registerView(ad, view);
        }
    }
}
