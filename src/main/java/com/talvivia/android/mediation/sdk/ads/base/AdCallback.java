package com.talvivia.android.mediation.sdk.ads.base;

/**
 * interface for ads
 */
public interface AdCallback {
    /**
     * callout if fail open ads
     *
     * @param errString
     */
    void onAdError(String errString);

    /**
     * callout if an ad be clicked
     */
    void onAdClicked();
}
