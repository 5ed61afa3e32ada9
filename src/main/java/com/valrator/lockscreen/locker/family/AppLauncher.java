/*
 * Opens another app by package name, or sends the user to its store page when it is not installed.
 * openApp checks installation and uses the package's launch intent; otherwise openStore calls
 * openStoreLink, which picks the store app's market link if that app is present or a web link if
 * an activity can handle it. buildUri builds the link, and for four listed packages it replaces it
 * with a tracking link that carries the inner value as its campaign parameter.
 */
package com.valrator.lockscreen.locker.family;

import android.content.Intent;
import android.net.Uri;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.utils.AppUtils;

public class AppLauncher {
    public static void openApp(String pkgName, String inner) {
        boolean isPkgInstalled = AppUtils.isAppInstalled(LockerApplication.getInstance(), pkgName);
        if (isPkgInstalled) {
            Intent intent = LockerApplication.getInstance()
                    .getPackageManager().getLaunchIntentForPackage(pkgName);
            // Started from the application context, not an Activity.
            LockerApplication.getInstance().startActivity(intent);
        } else {
            openStore(pkgName, inner);
        }
    }

    public static void openStore(String pkgName, String inner) {
        openStoreLink(pkgName, true, inner);
    }

    /**
     * isGooglePlay false switches the target app to the Facebook package and a page link;
     * openStore always passes true.
     */
    private static void openStoreLink(String pkgName, boolean isGooglePlay, String inner) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String marketPkgName = "com.android.vending";
        if (!isGooglePlay) {
            marketPkgName = "com.facebook.katana";
        }
        boolean isMarketInstalled = AppUtils.isAppInstalled(LockerApplication.getInstance(), marketPkgName);
        if (isMarketInstalled) {
            intent.setData(buildUri(pkgName, isGooglePlay, false, inner));
            LockerApplication.getInstance().startActivity(intent);
        } else {
            intent.setData(buildUri(pkgName, isGooglePlay, true, inner));
            // The web link is only started when some activity can handle it; otherwise nothing
            // happens.
            if (intent.resolveActivity(LockerApplication.getInstance().getPackageManager()) != null) {
                LockerApplication.getInstance().startActivity(intent);
            }
        }
    }

    private static Uri buildUri(String pkgName, boolean isGooglePlay, boolean isWeb, String inner) {
        Uri uri;
        if (isGooglePlay) {
            if (isWeb) {
                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
            } else {
                uri = Uri.parse("market://details?id=" + pkgName);
            }
        } else {
            if (isWeb) {
                uri = Uri.parse("https://www.facebook.com/000000000000000");
            } else {
                uri = Uri.parse("fb://page/000000000000000");
            }
        }

        // These matches override the link built above whatever the isWeb and isGooglePlay flags
        // are, so those packages always get an https link ending in inner.
        if ("com.talvivia.android.solo.security.free".equals(pkgName)) {
            uri = Uri.parse("https://app.appsflyer.com/com.talvivia.android.solo.security.free?pid=PARTNER_ID&c=" + inner);
        } else if ("com.talvivia.android.solocleaner".equals(pkgName)) {
            uri = Uri.parse("https://app.appsflyer.com/com.talvivia.android.solocleaner?pid=PARTNER_ID&c=" + inner);
        } else if ("home.solo.launcher.free".equals(pkgName)) {
            uri = Uri.parse("https://app.appsflyer.com/home.solo.launcher.free?pid=PARTNER_ID&c=" + inner);
        } else if ("com.talvivia.android.solo.batteryapp".equals(pkgName)) {
            uri = Uri.parse("https://app.appsflyer.com/com.talvivia.android.solo.batteryapp?pid=PARTNER_ID&c=" + inner);
        }

        return uri;
    }
}
