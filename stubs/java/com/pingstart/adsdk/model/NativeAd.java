package com.pingstart.adsdk.model;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the PingStart native ad data (an ad service, not rebuilt here). The stand-in
 * loaders never deliver an ad, so no instance comes from them.
 */
public class NativeAd {
    private String title;
    private String description;
    private String adCallToAction;
    private String iconUrl;
    private String coverImageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void displayIcon(ImageView view) {
        Glide.with(view.getContext()).load(iconUrl).into(view);
    }

    public void displayCoverImage(ImageView view) {
        Glide.with(view.getContext()).load(coverImageUrl).into(view);
    }
}
