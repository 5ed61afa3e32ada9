/*
 * Initializes the PingStart SDK with the given app id, then initializes MediationConfigManager
 * with the same context. Both steps run again on every call to initAds.
 */
package com.talvivia.android.mediation.sdk.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talvivia.android.mediation.sdk.common.MediationConfigManager;

/**
 * init mediation SDK and ad service.
 */
public class AdInitializer {
    /**
     * init mediation SDK
     */
    public static void initAds(@NonNull Context context, @NonNull String pingStartAppId) {
        com.pingstart.adsdk.PingStartSdk.init(context, pingStartAppId);

        MediationConfigManager.init(context);
    }
}
