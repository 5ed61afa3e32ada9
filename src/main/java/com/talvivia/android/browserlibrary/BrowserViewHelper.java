package com.talvivia.android.browserlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.a.a.b.m;
import com.tencent.smtt.a.a.b.n;
import com.tencent.smtt.sdk.l;
import com.tencent.smtt.sdk.o;
import com.tencent.smtt.sdk.q;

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
     * Close does nothing without a callback. Back and forward act only when d() or f() is true,
     * and refresh always calls a().
     */
    @Override
    public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.nbt_libs_browser_browser_close) {
        if (closeCallback != null) {
          closeCallback.onClose();
        }
      } else if (id == R.id.nbt_libs_browser_browser_back) {
        if (webView.d()) {
          webView.e();
        }
      } else if (id == R.id.nbt_libs_browser_browser_forward) {
        if (webView.f()) {
          webView.g();
        }
      } else if (id == R.id.nbt_libs_browser_browser_refresh) {
        webView.a();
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
        webView.b();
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
        if (webView.d()) {
          webView.e();
          return true;
        }
      }
    }
    // False when the view is null, holds no tagged web view, or d() is false. The caller then
    // handles back itself.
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
    webView.setWebViewClient(new q() {
      @Override
      public boolean a(o webView, String url) {
        return false;
      }

      @Override public n a(o webView, m request) {
        return super.a(webView, request);
      }

      @Override
      public void a(o webView, String s, Bitmap bitmap) {
        super.a(webView, s, bitmap);
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void b(o webView, String url) {
        super.b(webView, url);
        progressBar.setVisibility(View.INVISIBLE);
      }
    });

    webView.setWebChromeClient(new l() {
      @Override
      public void a(o webView, int newProgress) {
        progressBar.setProgress(newProgress);
      }
    });

    webView.a(url);
    return webView;
  }

  /**
   * Initialize WebKit
   * @param context context.
   */
  public static void initWebKit(Context context) {
    // The same call SoloBrowserActivity makes in onCreate before building its view.
    com.tencent.smtt.sdk.c_2.b(context);
  }
}
