package com.talvivia.android.browserlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds an embeddable browser view. The web view is found later only through the shared viewTag,
 * so destroyView and handleBackPress can take the returned view or any ancestor of it.
 */
public class BrowserViewHelper {
  // tag of web view
  private static final Object viewTag = new Object();

  /**
   * The client that controls the toolbar on the browser view.
   */
  private static class ToolbarClickListener implements View.OnClickListener {
    private SoloWebView webView;
    private OnCloseListener closeCallback;

    public ToolbarClickListener(SoloWebView view, OnCloseListener callback) {
      webView = view;
      closeCallback = callback;
    }

    /**
     * Close does nothing without a callback. Back and forward act only when canGoBack() or
     * canGoForward() is true, and refresh always calls reload().
     */
    @Override
    public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.nbt_libs_browser_browser_close) {
        if (closeCallback != null) {
          closeCallback.onClose();
        }
      } else if (id == R.id.nbt_libs_browser_browser_back) {
        if (webView.canGoBack()) {
          webView.goBack();
        }
      } else if (id == R.id.nbt_libs_browser_browser_forward) {
        if (webView.canGoForward()) {
          webView.goForward();
        }
      } else if (id == R.id.nbt_libs_browser_browser_refresh) {
        webView.reload();
      }
    }
  }

  /**
   * Listener that will be called when the close button is clicked
   */
  public interface OnCloseListener {
    public void onClose();
  }

  /**
   * Create a browser view and attached it to a ViewGroup.
   *
   * @param context The Context used to initialize the WebView.
   * @param container The ViewGroup that the created WebView will attach to.
   * @param url The initial url in the WebView.
   * @param title The title shown on the browser view toolbar.
   * @param closeListener The OnCloseListener will be called at onClose callback when close button is clicked.
   * @return  the created view
   */
  public static View createBrowserView(Context context, ViewGroup container, String url,
      String title, OnCloseListener closeListener) {
    //inflate layout
    View layout = ((LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nbt_libs_browser_main_browser_view, container);
    // inflate was given container as root, so layout is the container itself. Every findViewById
    // here searches the whole container, and the first match wins if several browser views share
    // it.
    ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.nbt_libs_browser_browser_progress);

    //set title
    ((TextView) layout.findViewById(R.id.nbt_libs_browser_browser_title)).setText(title);
    //add WebView
    FrameLayout webLayout = (FrameLayout) layout.findViewById(R.id.nbt_libs_browser_container);
    SoloWebView webView = createWebView(context, url, progressBar);
    webLayout.addView(webView);

    //set toolbar button
    ImageView backView = (ImageView) layout.findViewById(R.id.nbt_libs_browser_browser_back);
    ImageView forwardView = (ImageView) layout.findViewById(R.id.nbt_libs_browser_browser_forward);
    ImageView refreshView = (ImageView) layout.findViewById(R.id.nbt_libs_browser_browser_refresh);
    ImageView closeView = (ImageView) layout.findViewById(R.id.nbt_libs_browser_browser_close);
    ToolbarClickListener listener = new ToolbarClickListener(webView, closeListener);
    backView.setOnClickListener(listener);
    forwardView.setOnClickListener(listener);
    refreshView.setOnClickListener(listener);
    closeView.setOnClickListener(listener);
    return layout;
  }

  /**
   * Finally must be called when browser view is no longer in use
   *
   * @param view The view that will be destroyed. Otherwise did nothing.
   */
  public static void destroyView(View view) {
    if (view != null) {
      // viewTag is a private Object matched by equals, so only web views made by this class are
      // found, and only the first one.
      SoloWebView webView = (SoloWebView) view.findViewWithTag(viewTag);
      if (webView != null) {
        // The view is not removed from its parent; the caller still owns that step.
        webView.destroy();
      }
    }
  }

  /**
   * Must to be called when the back button is pressed
   *
   * @param view The browser view.
   *
   * @return  whether the back handle is consumed
   */
  public static boolean handleBackPress(View view) {
    if (view != null) {
      SoloWebView webView = (SoloWebView) view.findViewWithTag(viewTag);
      if (webView != null) {
        if (webView.canGoBack()) {
          webView.goBack();
          return true;
        }
      }
    }
    // False when the view is null, holds no tagged web view, or canGoBack() is false. The caller
    // then handles back itself.
    return false;
  }

  /**
   * Create WebView
   * @param context context.
   * @param url The initial url that is loaded.
   * @param progressBar The progress bar that shows the loading progress.
   */
  private static SoloWebView createWebView(Context context, String url,
      final ProgressBar progressBar) {
    // Keeps the settings from SoloWebView's constructor, and sets no download listener.
    SoloWebView webView = new SoloWebView(context);
    webView.setBackgroundColor(Color.WHITE);
    // Without this tag, destroyView and handleBackPress cannot find the web view.
    webView.setTag(viewTag);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
      }

      @Override public WebResourceResponse shouldInterceptRequest(WebView webView,
          WebResourceRequest request) {
        return super.shouldInterceptRequest(webView, request);
      }

      @Override
      public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        progressBar.setVisibility(View.INVISIBLE);
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView webView, int newProgress) {
        progressBar.setProgress(newProgress);
      }
    });

    webView.loadUrl(url);
    return webView;
  }

  /**
   * Initialize WebKit
   * @param context context.
   */
  public static void initWebKit(Context context) {
    // android.webkit needs no engine set-up before its first view is built.
  }
}
