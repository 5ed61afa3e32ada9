package com.appsflyer.adx.custom;

/**
 * Stand-in for the AppsFlyer attribution SDK's start-up call (an ad-attribution service, not
 * rebuilt here): there is no service to report installs to, so nothing is started.
 */
public class Util {
    public static void initSDK() {
    }
}
