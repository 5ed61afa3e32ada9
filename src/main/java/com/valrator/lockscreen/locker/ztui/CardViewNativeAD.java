/*
 * A native-ad card. After inflation it hides the close title, caches its ad child views, asks the
 * mediation SDK's BannerAd to load, and posts a message two seconds later. The load callback only
 * stores the ad data. The delayed message, delivered through AdLoadHandler, calls showAd, which
 * fills the views only if data has already arrived. showAd is reached only from that single
 * delayed message, so data that arrives after the two seconds is stored but never shown by this
 * class.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.R;

public class CardViewNativeAD extends CardView implements com.talvivia.android.mediation.sdk.ads.banner.BannerCallback {

    /**
     * Created with this view as owner; it delivers the delayed show message back to showAd.
     */
    private AdLoadHandler adHandler;
    private View adBackground;
    private com.talvivia.android.mediation.sdk.ads.banner.BannerAd nativeAd;
    private TextView titleView;
    private com.pingstart.adsdk.model.NativeAd adData;
    private ImageView iconView;
    private ImageView coverView;
    private TextView bodyView;
    private Button ctaButton;

    /**
     * Set to true only when showAd has data to display.
     */
    private boolean adReady;

    public CardViewNativeAD(Context context) {
        this(context, null);
    }

    public CardViewNativeAD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardViewNativeAD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        adHandler = new AdLoadHandler(this);
        findViewById(R.id.close_title).setVisibility(GONE);
        adBackground = findViewById(R.id.layout_ad_bg);
        titleView = (TextView) findViewById(R.id.nativeAdTitle);
        iconView = (ImageView) findViewById(R.id.nativeAdIcon);
        coverView = (ImageView) findViewById(R.id.nativeAdImage);
        bodyView = (TextView) findViewById(R.id.nativeAdBody);
        ctaButton = (Button) findViewById(R.id.nativeAdCallToAction);

        nativeAd = new com.talvivia.android.mediation.sdk.ads.banner.BannerAd();
        // This object is the callback, so the result comes back through onBannerAdLoaded or
        // onAdError.
        nativeAd.load(getContext(), "YOUR_AD_SLOT_ID", this);

        // show the loaded ad after a short delay
        adHandler.sendEmptyMessageDelayed(131073, 2000);
    }

    private void showAd() {
        try {
            // If no ad has loaded by the time the message arrives, nothing changes, including the
            // card's visibility.
            if (adData != null) {
                adReady =true;
                // The card is made visible before its fields are filled. An exception partway
                // through is dropped, which can leave the card visible and partly filled.
                setVisibility(VISIBLE);

                titleView.setText(adData.getTitle());
                bodyView.setText(adData.getDescription());
                ctaButton.setText(adData.getAdCallToAction());
                ctaButton.setVisibility(VISIBLE);
                // Glide fetches both images from their URLs and sets them into the image views
                // when they are ready, after this method has returned.
                Glide.with(getContext()).load(adData.getIconUrl()).into(iconView);
                Glide.with(getContext()).load(adData.getCoverImageUrl()).into(coverView);
                nativeAd.registerView(adBackground);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBannerAdLoaded(com.pingstart.adsdk.model.NativeAd nativeAd) {
        DebugLog.logInfo("CardViewNativeAD","========CardViewNativeAd===onAdsLoaded============");
        adData = nativeAd;
    }

    @Override
    public void onAdError(String s) {
        // Errors are only logged, so adData stays null and the later showAd call does nothing.
        DebugLog.logError("CardViewNativeAD","=====CardViewNativeAd==LoadAdsError=>>>" + s);
    }

    @Override
    public void onAdClicked() {

    }

    /**
     * A static nested class, so the view reaches it only as the owner object passed to
     * WeakHandler, not through an implicit outer reference.
     */
    public static class AdLoadHandler extends WeakHandler {

        public AdLoadHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Object owner, Message msg) {
            // Only 131073, the code posted by initViews, is acted on, and only while an owner is
            // present.
            switch (msg.what) {
                case 131073:
                    if (owner!=null) {
                        ((CardViewNativeAD) owner).showAd();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
