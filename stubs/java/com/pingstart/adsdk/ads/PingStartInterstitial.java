package com.pingstart.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pingstart.adsdk.listener.InterstitialListener;

/**
 * Stand-in for the PingStart interstitial (an ad service, not rebuilt here): a load finds no ad,
 * reports that to the listener on the main thread, and the ad is never ready.
 */
public class PingStartInterstitial {
    private InterstitialListener listener;

    public PingStartInterstitial(Context context, String placementId) {
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError("no ad");
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
