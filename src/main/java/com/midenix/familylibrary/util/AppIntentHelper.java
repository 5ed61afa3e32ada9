/*
 * Helpers that check whether a package is installed, open its launcher activity, or show its store
 * page, preferring the store app and falling back to a web page. Failures are caught, so callers
 * get false or nothing happens.
 */
package com.midenix.familylibrary.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class AppIntentHelper {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    256);
            return info != null;
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // When the package has no launch intent or no activity can handle it, the resulting
        // exception is caught and nothing opens.
        try {
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException | NullPointerException e) {
        }
    }

    public static void openAppStore(Context context, String link, String packageName) {
        try {
            Intent toStore = new Intent(Intent.ACTION_VIEW);
            toStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When the store app is present, the intent targets its browser activity directly; if
            // that activity cannot be started, the web page is tried instead.
            if (isAppInstalled(context, "com.android.vending")) {
                Uri uri = buildStoreUri(link, packageName, false);
                toStore.setData(uri);
                toStore.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                context.startActivity(toStore);
            } else {
                openWebStore(context, link, packageName);
            }
        } catch (ActivityNotFoundException e) {
            openWebStore(context, link, packageName);
        }
    }

    private static void openWebStore(Context context, String link, String packageName) {
        Intent toStore = new Intent(Intent.ACTION_VIEW);
        toStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toStore.setData(buildStoreUri(link, packageName, true));
        // Starting only when some activity resolves the intent means a device with no browser
        // opens nothing instead of throwing.
        if (toStore.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(toStore);
        }
    }

    private static Uri buildStoreUri(String link, String packageName, boolean isWeb) {
        if (!TextUtils.isEmpty(link)) {
            return Uri.parse(link);
        }
        return isWeb ?
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName) :
                Uri.parse("market://details?id=" + packageName);
    }
}
