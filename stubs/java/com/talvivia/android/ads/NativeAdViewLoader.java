package com.talvivia.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad SDK's ready-made native ad view (an ad service, not rebuilt here): a load
 * finds no ad and reports that to the listener on the main thread.
 */
public class NativeAdViewLoader {
    private Listener listener;

    public interface Listener {
        void onAdViewLoaded(View adView);

        void onAdError(String error);

        void onAdClicked();
    }

    public NativeAdViewLoader(Context context) {
    }

    public void setListener(Listener listener) {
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
}
