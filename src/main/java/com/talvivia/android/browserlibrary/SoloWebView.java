package com.talvivia.android.browserlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.a.a.b.n;
import com.tencent.smtt.sdk.l;
import com.tencent.smtt.sdk.m;
import com.tencent.smtt.sdk.o;
import com.tencent.smtt.sdk.p;
import com.tencent.smtt.sdk.q;

import java.util.Map;

/**
 * Every constructor ends in the five-argument one. That one passes null JavaScript interfaces and
 * privateBrowsing false, then installs this class's own clients and settings.
 */
public class SoloWebView extends o {

  private q webViewClient = new q() {

    @Override
    public boolean a(o webView, String url) {
      return false;
    }

    @Override public n c(o webView, String url) {
      return super.c(webView, url);
    }

    @Override
    public void a(o webView, String s, Bitmap bitmap) {
      super.a(webView, s, bitmap);
    }

    @Override
    public void b(o webView, String url) {
      super.b(webView, url);
    }
  };

  private l chromeClient = new l() {
    @Override
    public void a(o webView, int newProgress) {
      super.a(webView, newProgress);
    }
  };

  /**
   * Forwards each callback to the matching method on this view and ignores the userData argument.
   */
  private p callbackClient = new p(){

    @Override public boolean a(MotionEvent ev, View userData) {
      return SoloWebView.this.c(ev);
    }

    @Override public boolean a(int deltaX, int deltaY, int scrollX, int scrollY,
        int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
        boolean isTouchEvent, View userData) {
      return SoloWebView.this.a(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
          maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override public boolean b(MotionEvent ev, View userData) {
      return SoloWebView.this.a(ev);
    }

    @Override public void a(View userData) {
      SoloWebView.this.k();
    }

    @Override public void a(int l, int t, boolean oldl, boolean oldt, View userData) {
      SoloWebView.this.a(l, t, oldl, oldt);
    }

    @Override public boolean c(MotionEvent ev, View userData) {
      return SoloWebView.this.b(ev);
    }

    @Override public void a(int l, int t, int oldl, int oldt, View userData) {
      // Any exception from this forward is discarded. The boolean overload above forwards without
      // a catch.
      try {
        SoloWebView.this.a(l, t, oldl, oldt);
      } catch (Exception e) {
      }
    }
  };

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

    // Runs after the super constructor, so these clients and settings apply last here. Clients set
    // later by callers replace them.
    initSettings();
  }

  private void initSettings() {
    Context context = getContext();

    setWebViewClient(webViewClient);

    setWebChromeClient(chromeClient);
    setWebViewCallbackClient(callbackClient);

    m settings = getSettings();

    settings.d(true);
    settings.a(m.a_2.NARROW_COLUMNS);
    settings.a(true);
    settings.b(true);
    settings.c(false);
    settings.f(true);
    settings.g(false);
    settings.e(true);
    settings.i(true);

    settings.j(true);
    settings.k(true);
    settings.h(true);
    settings.l(true);

    settings.a(Long.MAX_VALUE);
    // getDir with mode 0 (MODE_PRIVATE) creates each directory if it is missing.
    settings.c(context.getDir("app_cache", 0).getPath());
    settings.a(context.getDir("databases", 0).getPath());
    settings.b(context.getDir("geo_location", 0).getPath());
    settings.a(m.b_2.ON_DEMAND);
    settings.a(m.c_2.HIGH);
    com.tencent.smtt.sdk.a_2.a(context);
    com.tencent.smtt.sdk.a_2.a().b();
  }

  @Override
  public void a() {
    // Any Exception from super.a() is discarded, so callers of a(), such as the refresh button and
    // the menu, never see one.
    try {
      super.a();
    } catch (Exception e) {
    }
  }
}
