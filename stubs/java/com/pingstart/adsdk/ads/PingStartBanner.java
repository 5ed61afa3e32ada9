package com.pingstart.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pingstart.adsdk.listener.BannerListener;

/**
 * Stand-in for the PingStart banner loader (an ad service, not rebuilt here): a load finds no ad
 * and reports that to the listener on the main thread.
 */
public class PingStartBanner {
    private BannerListener listener;

    public PingStartBanner(Context context, String placementId) {
    }

    public void setListener(BannerListener listener) {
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

    public void registerView(View view) {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
