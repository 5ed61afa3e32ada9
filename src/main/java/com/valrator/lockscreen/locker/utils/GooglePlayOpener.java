/*
 * Routes a link to the Play store app when it can, and otherwise loads it in a hidden WebView that
 * follows redirects until one lands on a store link. openUrl sorts each URL by pattern: a Play
 * details page is rewritten to a market URL, a market URL goes straight to launchUri, and any
 * other http(s) URL is loaded into sharedWebView. That WebView's client sends every redirect back
 * through openUrl with isFirstTime false, so a redirect chain keeps going until it reaches a
 * market link. State shared across calls lives only in sharedWebView.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valrator.lockscreen.locker.R;

import java.util.regex.Pattern;

/**
 * Opens Google Play links, either in the market app or by following redirects in a hidden WebView.
 */
public class GooglePlayOpener {
    /**
     * Created lazily by the first plain http(s) link and then kept for later calls; it is built on
     * the application context, so it does not hold on to an Activity.
     */
    public static WebView sharedWebView;

    public static String buildMarketUrl(String packageId) {
        return "market://details?id=" + packageId;
    }

    /**
     * When the store package is installed, the intent names its activity directly and any failure
     * is dropped silently; otherwise a generic VIEW intent is sent and a toast shows if nothing
     * can open it. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
     */
    public static void launchUri(Context context, String tUri) {
        if (AppUtils.isAppInstalled(context, "com.android.vending")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tUri));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        } else {
            try {
                Uri uri = Uri.parse(tUri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.market_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Callers pass isFirstTime true: that stops and clears any page still loading and shows the
     * toast once. Redirects come back with false, so neither happens again mid-chain.
     */
    public static void openUrl(Context context, String url, boolean isFirstTime) {
        if (isFirstTime && (sharedWebView != null)) {
            try {
                sharedWebView.stopLoading();
                sharedWebView.clearCache(true);
            } catch (Exception e) {
            }
        }
        // open native default google play market
        if (Pattern.compile("^(https?|http)://.*").matcher(url).matches()
                && url.contains("https://play.google.com/store/apps/details?id=")) {
            launchUri(context, url.replace("https://play.google.com/store/apps/details?id=", "market://details?id="));
        } else if (Pattern.compile("^market://.*").matcher(url).matches()) {
            launchUri(context, url);

            // open embedded google play market
        } else if (Pattern.compile("^(https?|http)://.*").matcher(url).matches()) {
            try {
                if (isFirstTime)
                    Toast.makeText(context, R.string.goolge_play_opening, Toast.LENGTH_SHORT)
                            .show();
                if (sharedWebView == null) {
                    // create new web view and load url to it
                    final Context appContext = context.getApplicationContext();
                    sharedWebView = new WebView(appContext);
                    sharedWebView.getSettings().setJavaScriptEnabled(true);
                    sharedWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                            // Returning true keeps the WebView from loading the redirect itself,
                            // so openUrl decides where every hop goes.
                            openUrl(appContext, url, false);
                            return true;
                        }
                    });
                }
                sharedWebView.loadUrl(url);

            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the load turns JavaScript off on the shared
                // view, and the call returns without opening anything.
                sharedWebView.getSettings().setJavaScriptEnabled(false);
            }
        }

    }
}
