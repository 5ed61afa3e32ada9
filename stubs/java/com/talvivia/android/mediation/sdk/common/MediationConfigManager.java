package com.talvivia.android.mediation.sdk.common;

import android.content.Context;

/**
 * Stand-in for the client of the ad mediation config service (an ad service, not rebuilt here):
 * it fetches no config, so the "mediation_type" records stay unset and each network's own
 * placement id is used.
 */
public class MediationConfigManager {
    public static void init(Context context) {
        refresh(context);
    }

    public static void refresh(Context context) {
    }
}
