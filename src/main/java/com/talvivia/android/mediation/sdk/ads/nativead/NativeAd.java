package com.talvivia.android.mediation.sdk.ads.nativead;

import android.view.View;

import com.talvivia.android.mediation.sdk.ads.base.BaseAd;
import com.pingstart.adsdk.l.d;
import com.pingstart.adsdk.m.f;

import java.util.List;

/**
 * singleton wrapper of PingStart native ad.
 */
public class NativeAd extends BaseAd implements d {

    private f pingStartNative;
    private NativeCallback callback;

    private NativeAd() {
        super();
    }

    public static NativeAd getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final NativeAd INSTANCE = new NativeAd();
    }

    @Override
    public void onAdLoaded(List<com.pingstart.adsdk.n.a_2> ads) {
        // Readiness follows the most recent callback: a load sets it and an error clears it.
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

    public void bindView(com.pingstart.adsdk.n.a_2 ad, View view) {
        if (pingStartNative != null) {
            pingStartNative.a(ad, view);
        }
    }
}
