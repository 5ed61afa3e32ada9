package com.pingstart.adsdk.ads;

import android.view.View;

import com.pingstart.adsdk.model.NativeAd;

/**
 * Stand-in for the PingStart native ad view binding (an ad service, not rebuilt here): with no ad
 * delivered there is no click to track.
 */
public class PingStartNative {
    public void registerView(NativeAd ad, View view) {
    }
}
