/*
 * A WebView subclass that applies one fixed configuration whenever it is built. Every shorter
 * constructor passes defaults down to the five-argument one, which calls WebView's constructor and
 * then initSettings. initSettings installs pass-through clients, enables JavaScript, storage, zoom
 * and caching, points storage at private app directories and syncs cookies. reload catches any
 * exception thrown by WebView's reload.
 */
package com.talvivia.android.browserlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class SoloWebView extends WebView {

  /**
   * Default client keeps every navigation inside this view by returning false; callers such as
   * SoloBrowserActivity replace it with setWebViewClient.
   */
  private WebViewClient webViewClient = new WebViewClient() {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      return false;
    }

    @Override public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
      return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
      super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
      super.onPageFinished(webView, url);
    }
  };

  /**
   * Default chrome client only defers to WebChromeClient; callers that track progress install
   * their own.
   */
  private WebChromeClient chromeClient = new WebChromeClient() {
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
      super.onProgressChanged(webView, newProgress);
    }
  };

  /**
   * Defaults passed down the chain: null attrs, defStyle 0, no JavaScript interfaces,
   * privateBrowsing false.
   */
  public SoloWebView(Context context) {
    this(context, null);
  }

  public SoloWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SoloWebView(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs, defStyle, false);
  }

  public SoloWebView(Context context, AttributeSet attrs, int defStyle,
      boolean privateBrowsing) {
    this(context, attrs, defStyle, null, privateBrowsing);
  }

  public SoloWebView(Context context, AttributeSet attrs, int defStyle,
      Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
    super(context, attrs, defStyle, javaScriptInterfaces, privateBrowsing);

    // Runs after super so that getContext and getSettings are available.
    initSettings();
  }

  private void initSettings() {
    Context context = getContext();

    setWebViewClient(webViewClient);

    setWebChromeClient(chromeClient);

    WebSettings settings = getSettings();

    settings.setAllowFileAccess(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setUseWideViewPort(true);
    settings.setSupportMultipleWindows(false);
    settings.setLoadWithOverviewMode(true);
    settings.setAppCacheEnabled(true);

    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setJavaScriptEnabled(true);
    settings.setGeolocationEnabled(true);

    settings.setAppCacheMaxSize(Long.MAX_VALUE);
    // SoloBrowserActivity.createWebView later sets paths named appcache and geolocation, which
    // override these for views it builds.
    settings.setAppCachePath(context.getDir("app_cache", 0).getPath());
    settings.setDatabasePath(context.getDir("databases", 0).getPath());
    settings.setGeolocationDatabasePath(context.getDir("geo_location", 0).getPath());
    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    // createInstance must come before getInstance, which throws IllegalStateException otherwise.
    CookieSyncManager.createInstance(context);
    CookieSyncManager.getInstance().sync();
  }

  @Override
  public void reload() {
    // Any Exception from super.reload() is discarded, so callers of reload(), such as the refresh
    // button and the menu, never see one.
    try {
      super.reload();
    } catch (Exception e) {
    }
  }
}
