package com.talvivia.android.mediation.sdk.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pingstart.adsdk.model.NativeAd;
import com.talvivia.android.mediation.sdk.ads.banner.BannerAd;
import com.talvivia.android.mediation.sdk.ads.base.BaseAd;
import com.talvivia.android.mediation.sdk.common.view.ViewCallback;

/**
 * Stand-in for the ad renderer (an ad service, not rebuilt here): with an ad it puts the given
 * layout into the container, registers it with the banner and reports it; the stand-in loaders
 * deliver no ad, so containers stay empty.
 */
public class AdDialogHelper {
    private final Context context;
    private BaseAd bannerAd;
    private ViewCallback viewCallback;

    public AdDialogHelper(Context context) {
        this.context = context;
    }

    public void setBannerAd(BaseAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void showAd(NativeAd ad, ViewGroup container, int layoutId) {
        if (ad == null) {
            return;
        }
        container.removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, container, true);
        if (bannerAd instanceof BannerAd) {
            ((BannerAd) bannerAd).registerView(container);
        }
        if (viewCallback != null) {
            viewCallback.onViewReady(ad.getTitle(), container);
        }
    }

    /** Opens the shown ad; with no ad shown there is nothing to open. */
    public void performAdClick() {
    }
}
