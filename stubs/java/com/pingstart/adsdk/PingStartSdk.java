package com.pingstart.adsdk;

import android.content.Context;

/**
 * Stand-in for the PingStart ad network's SDK set-up (an ad service, not rebuilt here): there is
 * no network to connect to, so nothing is set up.
 */
public class PingStartSdk {
    public static void init(Context context, String appId) {
    }
}
