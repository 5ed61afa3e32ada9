/*
 * Shows a web page in a SoloWebView whose surrounding chrome depends on an integer type carried in
 * the launching Intent. start packs type, url, title, suggestion type and hot word into extras,
 * and initViews reads them back, applies the type's layout and builds the web view that shares the
 * activity's progress bar. In type 200 the search box opens a SearchFragment over main_layout and
 * sets menuVisible false to hide the options menu. onSuggestionPicked, or the back key, pops that
 * fragment, restores the menu and loads any picked URL. Menu items refresh or stop, share, copy or
 * hand the page URL to another app, and onDestroy detaches and destroys the web view.
 */
package com.talvivia.android.browserlibrary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivia.android.browserlibrary.model.SuggestItem;
import com.talvivia.android.browserlibrary.search.SearchFragment;
import com.talvivia.android.browserlibrary.util.StatusBarUtils;

public class SoloBrowserActivity extends AppCompatActivity {

  /**
   * Extra keys shared by start and initViews; both sides must use the same constant or the value
   * reads back as null, or 100 for the type.
   */
  private static final String TITLE_KEY = "TITLE_KEY";
  private static final String URL_KEY = "URL_KEY";
  private static final String TYPE_KEY = "TYPE_KEY";
  private static final String SUGGEST_TYPE_KEY = "SUGGEST_TYPE_KEY";
  private static final String HOT_WORD_KEY = "HOT_WORD_KEY";

  private SoloWebView webView;
  private Toolbar toolbar;
  private ActionBar actionBar;
  private FragmentManager fragmentManager;
  private SearchFragment searchFragment;
  private ProgressBar progressBar;
  private TextView titleView;
  private TextView searchBoxView;
  private LinearLayout searchBoxLayout;
  private FrameLayout loadLayout;
  private FrameLayout mainLayout;

  /**
   * Layout mode chosen in applyType: 100 normal toolbar, 200 search box, 300 hidden toolbar, 400
   * full-screen load layout; initViews defaults it to 100 when the extra is absent.
   */
  private int type;
  private String url;
  private String title;
  private LinearLayout container;
  /**
   * Replaced in initViews by the extra, then reset to this same value when the extra is null or
   * empty.
   */
  private String suggestType = "GOOGLE_SUGGEST";
  private String hotWord;

  // this flag controls the display of the toolbar menu
  private boolean menuVisible = true;

  public static void start(Context context, int type, String url, String title,
      String suggestType, String hotWord) {
    Intent intent = new Intent(context, SoloBrowserActivity.class);
    intent.putExtra(TYPE_KEY, type);
    intent.putExtra(URL_KEY, url);
    intent.putExtra(TITLE_KEY, title);
    intent.putExtra(SUGGEST_TYPE_KEY, suggestType);
    intent.putExtra(HOT_WORD_KEY, hotWord);
    context.startActivity(intent);
  }

  /**
   * Every startActivity from this activity, including the share chooser and openInBrowser, plays
   * the library's enter and exit animations; overridePendingTransition must follow the start call
   * to apply to it.
   */
  @Override public void startActivity(Intent intent) {
    super.startActivity(intent);
    overridePendingTransition(R.anim.nbt_libs_browser_in_anim,
        R.anim.nbt_libs_browser_out_anim);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nbt_libs_browser_activity_browser);
    initViews();
  }

  /**
   * Order matters: actionBar must exist and titleView, searchBoxLayout and loadLayout must be
   * found before applyType, and hotWord must be read first because setupSearchBox shows it.
   * fragmentManager is set last but is only used after a click.
   */
  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    initProgressBar();
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);

    titleView = (TextView) findViewById(R.id.title_tv);
    searchBoxLayout = (LinearLayout) findViewById(R.id.search_box_layout);
    loadLayout = (FrameLayout) findViewById(R.id.load_layout);
    mainLayout = (FrameLayout) findViewById(R.id.main_layout);

    title = getIntent().getStringExtra(TITLE_KEY);
    url = getIntent().getStringExtra(URL_KEY);
    type = getIntent().getIntExtra(TYPE_KEY, 100);
    suggestType = getIntent().getStringExtra(SUGGEST_TYPE_KEY);
    if (TextUtils.isEmpty(suggestType)) {
      suggestType = "GOOGLE_SUGGEST";
    }
    hotWord = getIntent().getStringExtra(HOT_WORD_KEY);

    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }
    applyType(type);
    container = (LinearLayout) findViewById(R.id.nbt_libs_browser_container);

    // The web view is built on the application Context rather than this Activity and starts
    // loading url at once.
    webView = createWebView(this.getApplicationContext(), url, progressBar);
    container.addView(webView);
    fragmentManager = getSupportFragmentManager();
  }

  /**
   * SoloWebView's constructor already installs clients and settings; the clients set here replace
   * them, since a WebView holds one of each, and the settings are applied again. Returning false
   * from shouldOverrideUrlLoading keeps every navigation inside this view.
   */
  private static SoloWebView createWebView(Context context, String url,
      final ProgressBar progressBar) {
    SoloWebView webView = new SoloWebView(context);
    webView.setBackgroundColor(Color.WHITE);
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
        // Shown when onPageStarted fires and hidden again in onPageFinished. INVISIBLE keeps the
        // bar's layout space, so the views around it do not shift.
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        progressBar.setVisibility(View.INVISIBLE);
      }
    });

    // newProgress runs from 0 to 100, matching the bar's max set in initProgressBar.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView webView, int newProgress) {
        progressBar.setProgress(newProgress);
      }

      @Override
      public void onReceivedTitle(WebView webView, String s) {

      }
    });
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
      }
    });

    // JavaScript, DOM storage and databases are on; wide viewport with overview mode fits the page
    // width to the screen, and zoom works by gesture with the on-screen controls hidden.
    WebSettings settings = webView.getSettings();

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

    // getDir with mode 0 (MODE_PRIVATE) creates the directory under the app's private data when it
    // does not exist.
    settings.setAppCachePath(context.getDir("appcache", 0).getPath());
    settings.setDatabasePath(context.getDir("databases", 0).getPath());
    settings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    // createInstance must run before getInstance, which throws IllegalStateException otherwise.
    CookieSyncManager.createInstance(context);
    CookieSyncManager.getInstance().sync();

    webView.loadUrl(url);
    return webView;
  }

  /**
   * Any type other than 100, 200, 300 or 400 leaves the layout as inflated, with no toolbar setup
   * at all.
   */
  private void applyType(int type) {
    if (type == 100) {
      setupNormalToolbar();
    } else if (type == 200) {
      setupSearchBox();
    } else if (type == 300) {
      setupHiddenToolbar();
    } else if (type == 400) {
      setupFullScreenLoad();
    }
  }

  private void initProgressBar() {
    progressBar = (ProgressBar) findViewById(R.id.solo_web_progress_bar);
    // A max of 100 lets WebView progress values be passed to setProgress unchanged.
    progressBar.setMax(100);//设置进度条的最大进度为100
    progressBar.setProgressDrawable(
        getResources().getDrawable(R.drawable.nbt_libs_browser_color_progressbar));
    //		android.widget.ProgressBar 的常用属性：
    //		Style – 进度条的样式（indeterminateProgressStyle;）
    //		Max – 进度条的最大值。
    //		Progress – 进度条已完成进度值。（progress:）
    //		secondaryProgress – 二级进度条的进度值
    //		IndeterminateDrawable – 不确定模式的进度条样式。
    //		progressDrawable–进度条的样式
    //		indeterminate – 如果设置成true，进度条将一直显示进度不断的动画。
    //		Interpolator – 不确定模式是的动画效果
  }

  /**
   * Type 400 hides toolbar and title and shows loadLayout, whose load_close button finishes the
   * activity.
   */
  private void setupFullScreenLoad() {
    toolbar.setVisibility(View.GONE);
    titleView.setVisibility(View.GONE);
    StatusBarUtils.setStatusBarColor(this,
        getResources().getColor(R.color.nbt_libs_browser_col_color_primary_dark));
    loadLayout.setVisibility(View.VISIBLE);
    findViewById(R.id.load_close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  private void setupNormalToolbar() {
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.nbt_libs_browser_search_close);
    StatusBarUtils.setStatusBarColor(this,
        getResources().getColor(R.color.nbt_libs_browser_col_color_primaryDark));
    toolbar.setBackgroundColor(getResources().getColor(R.color.nbt_libs_browser_col_color_primary));
  }

  /**
   * Type 300 matches type 400 without the load layout or its close button.
   */
  private void setupHiddenToolbar() {
    toolbar.setVisibility(View.GONE);
    titleView.setVisibility(View.GONE);
    StatusBarUtils.setStatusBarColor(this,
        getResources().getColor(R.color.nbt_libs_browser_col_color_primary_dark));
  }

  /**
   * Type 200 makes title and toolbar INVISIBLE, keeping their space, and shows the search box in
   * their place. Back finishes, the menu button opens the overflow menu, and tapping the text
   * starts a search seeded with its current text, which is the hot word or the last picked title.
   */
  private void setupSearchBox() {
    titleView.setVisibility(View.INVISIBLE);
    searchBoxLayout.setVisibility(View.VISIBLE);
    toolbar.setVisibility(View.INVISIBLE);
    actionBar.setDisplayHomeAsUpEnabled(false);
    StatusBarUtils.setStatusBarColor(this,
        getResources().getColor(R.color.nbt_libs_browser_col_color_primary_dark));
    findViewById(R.id.search_box_back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    findViewById(R.id.search_box_menu).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showOverflowMenu();
      }
    });
    searchBoxView = (TextView) findViewById(R.id.search_box_tv);
    if (!TextUtils.isEmpty(hotWord)) {
      searchBoxView.setText(hotWord);
    }
    searchBoxView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startSearch(String.valueOf(searchBoxView.getText()), suggestType);
      }
    });
  }

  /**
   * Setting menuVisible false and invalidating makes onCreateOptionsMenu return false, so no menu
   * shows while the fragment is up. The fragment replaces main_layout's content with no animations
   * and is added to the back stack so popping restores the page; commitAllowingStateLoss lets the
   * commit run even after state has been saved.
   */
  private void startSearch(String keyword, String suggestType) {
    menuVisible = false;
    invalidateOptionsMenu();
    searchFragment = SearchFragment.newInstance(keyword, suggestType);
    fragmentManager.beginTransaction()
        .setCustomAnimations(0, 0, 0, 0)
        .replace(R.id.main_layout, searchFragment, SearchFragment.TAG)
        //判断是直接退出还是执行返回键的操作
        .addToBackStack((String) null)
        .commitAllowingStateLoss();
  }

  /**
   * searchFragment is set only by startSearch, which is reachable only from the type-200 search
   * box, so searchBoxView is non-null whenever this guard passes. A null pick still runs
   * fragmentManager.popBackStack(null, 1) but leaves the box and the page unchanged.
   */
  public void onSuggestionPicked(SuggestItem picked) {
    if (searchFragment != null && searchFragment.isShowing()) {
      // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; the pop removes the search fragment
      // and brings back main_layout's earlier content.
      fragmentManager.popBackStack(null, 1);
      // Calls this class's override, which only sets menuVisible true and rebuilds the menu,
      // restoring what startSearch hid.
      openOptionsMenu();
      if (picked != null) {
        searchBoxView.setText(picked.getTitle());
        webView.loadUrl(picked.getUrl());
      }
    }
  }

  private void refreshOrStop() {
    if (webView != null) {
      // One menu item covers both cases: progress below 100 stops loading, and 100 reloads.
      if (webView.getProgress() < 100) {
        webView.stopLoading();
      } else {
        webView.reload();
      }
    }
  }

  private void shareUrl() {
    if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
      if (!webView.getUrl().startsWith("file://")) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(intent,
            getResources().getString(R.string.nbt_libs_browser_str_dialog_title_share)));
      }
    }
  }

  private void copyUrl() {
    if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
      if (!webView.getUrl().startsWith("file://")) {
        ClipboardManager clipboard =
            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // "label" is only the clip's description; the copied text is the URL.
        ClipData clip = ClipData.newPlainText("label", webView.getUrl());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.nbt_libs_browser_str_message_link_copied), Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  private void openInBrowser() {
    if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
      String url = webView.getUrl();
      // Only URLs matching Patterns.WEB_URL are sent to ACTION_VIEW; others do nothing.
      if (Patterns.WEB_URL.matcher(url).matches()) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    }
  }

  private void showOverflowMenu() {
    if (actionBar != null) {
      actionBar.openOptionsMenu();
    }
  }

  /**
   * The menu is always inflated, but it is shown only when menuVisible is true; each
   * invalidateOptionsMenu call runs this again.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.nbt_libs_browser_browser_menu, menu);
    return menuVisible;
  }

  /**
   * Handled items return true; android.R.id.home is the close indicator set in setupNormalToolbar
   * and finishes the activity.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_refresh) {
      refreshOrStop();
    } else if (id == R.id.action_share) {
      shareUrl();
    } else if (id == R.id.action_copy) {
      copyUrl();
    } else if (id == R.id.action_open) {
      openInBrowser();
    } else if (id == android.R.id.home) {
      finish();
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The key is consumed when the search fragment is showing or canGoBack() is true. Otherwise
      // the default handling runs.
      if (searchFragment != null && searchFragment.isShowing()) {
        // A null pick pops the fragment and restores the menu without changing the search box or
        // the page.
        onSuggestionPicked(null);
        return true;
      }
      if (webView != null && webView.canGoBack()) {
        webView.goBack();
        return true;
      }
      return super.onKeyDown(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * super is not called, so this shows no menu panel itself; it only re-enables the menu and
   * rebuilds it.
   */
  @Override public void openOptionsMenu() {
    menuVisible = true;
    invalidateOptionsMenu();
  }

  /**
   * The view is removed from container before destroy() so the destroyed view is no longer in the
   * layout; container is set before webView in initViews, so it is non-null here.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      container.removeView(webView);
      webView.destroy();
    }
  }
}
