/*
 * Wraps a PingStart banner. load creates the SDK banner with this object as its listener. The
 * SDK's load result sets the inherited loaded flag and stores the returned ad, and show hands that
 * stored ad and the container to an AdDialogHelper. Listener events go to the BannerCallback given
 * to load while it is set, so load must come before show, and destroy ends forwarding.
 */
package com.talvivia.android.mediation.sdk.ads.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.talvivia.android.mediation.sdk.ads.base.AdCallback;
import com.talvivia.android.mediation.sdk.ads.base.BaseAd;
import com.talvivia.android.mediation.sdk.common.AdDialogHelper;
import com.talvivia.android.mediation.sdk.common.view.ViewCallback;
import com.pingstart.adsdk.ads.PingStartBanner;
import com.pingstart.adsdk.listener.BannerListener;

import java.lang.ref.WeakReference;

/**
 * wrapper of PingStart banner ad.
 */
public class BannerAd extends BaseAd implements BannerListener {
    private PingStartBanner pingStartBanner;
    private com.pingstart.adsdk.model.NativeAd ad;
    private BannerCallback callback;

    private Context context;

    public void load(@NonNull Context context, @NonNull String placementId, @NonNull AdCallback adCallback) {
        // The cast throws ClassCastException unless adCallback is a BannerCallback. The context is
        // kept for show.
        callback = (BannerCallback) adCallback;
        this.context = context;

        pingStartBanner = new PingStartBanner(context, placementId);
        pingStartBanner.setListener(this);
        pingStartBanner.loadAd();
    }

    public void destroy() {
        // Cleared first so that show returns early once the banner is destroyed.
        loaded = false;

        if (pingStartBanner != null) {
            // The listener is detached here and callback is cleared below, so any later SDK event
            // is not forwarded.
            pingStartBanner.setListener((BannerListener) null);
            pingStartBanner.pause();
            pingStartBanner.destroy();
            pingStartBanner = null;
        }
        callback = null;
    }

    @Override
    public void onAdLoaded(com.pingstart.adsdk.model.NativeAd ad) {
        // Set before notifying, so the callback may call show right away.
        loaded = true;

        this.ad = ad;
        if (callback != null) {
            callback.onBannerAdLoaded(ad);
        }
    }

    @Override
    public void onAdError(String errString) {
        loaded = false;

        if (callback != null) {
            callback.onAdError(errString);
        }
    }

    @Override
    public void onAdClicked() {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    public void show(ViewGroup viewGroup, int layoutId, ViewCallback callback) {
        // Does nothing until onAdLoaded has run, and again after an error or destroy.
        if (!isLoaded()) {
            return;
        }

        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }

        WeakReference<ViewCallback> weakRef = new WeakReference(callback);

        AdDialogHelper adDialogHelper = new AdDialogHelper(context);
        adDialogHelper.setBannerAd(this);
        adDialogHelper.setViewCallback(weakRef.get());
        adDialogHelper.showAd(ad, viewGroup, layoutId);
    }

    public void registerView(View view) {
        if (pingStartBanner != null) {
            pingStartBanner.registerView(view);
        }
    }

    public void stop() {
        if (pingStartBanner != null) {
            pingStartBanner.pause();
        }
    }
}
