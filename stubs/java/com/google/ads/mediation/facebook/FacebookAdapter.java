package com.google.ads.mediation.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook mediation adapter of Google Mobile Ads (an ad service, not rebuilt
 * here): only its extras builder, which writes the option into a Bundle.
 */
public class FacebookAdapter {

    public static class FacebookExtrasBundleBuilder {
        private boolean nativeAdChoicesIconExpandable = true;

        public FacebookExtrasBundleBuilder setNativeAdChoicesIconExpandable(boolean expandable) {
            nativeAdChoicesIconExpandable = expandable;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("nativeAdChoicesIconExpandable", nativeAdChoicesIconExpandable);
            return extras;
        }
    }
}
