/*
 * Shows a web page inside the app. The URL and the title string resource come from the launching
 * intent's URL_EXTRA and TITLE extras, and the page loads in an embedded WebView with JavaScript
 * on. A network check runs first: with no connection or no intent, the progress bar and WebView
 * are hidden and an error view is shown instead. PageWebViewClient keeps link clicks inside the
 * WebView and switches between the progress, page and error views as loading proceeds.
 */
package com.valrator.lockscreen.locker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.SystemUtils;

public class WebLoadActivity extends BaseLockActivity2 {

    private WebView webView;
    private TextView errorView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        // Default title, kept when the intent branch below is not taken.
        setTitle(R.string.app_name);

        webView = (WebView) findViewById(R.id.webview);
        errorView = (TextView) findViewById(R.id.network_error_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);

        Intent intent = getIntent();
        if (null != intent && SystemUtils.isNetworkAvailable(this)) {
            String url = intent.getStringExtra("URL_EXTRA");
            // Falls back to the app name when no TITLE extra is given.
            int titleRs = intent.getIntExtra("TITLE", R.string.app_name);
            setTitle(titleRs);
            try {
                webView.loadUrl(url);
                webView.setWebViewClient(new PageWebViewClient());
                // 如果页面中链接，如果希望点击链接继续在当前browser中响应，而不是新开Android的系统browser中响应该链接，
                // 必须覆盖 webview 的 WebViewClient对象。
                webView.getSettings().setJavaScriptEnabled(true);
                // 启用javascript
            } catch (IllegalArgumentException ignored) {
                // If loading throws IllegalArgumentException, JavaScript is left off.
                webView.getSettings().setJavaScriptEnabled(false);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // A page that has already reported an error stays hidden, since onPageFinished still
            // fires after onReceivedError; without this check the failed page would reappear.
            if (errorView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired: it resumes here and pauses in onPause.
        com.analytics.agent.SessionAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.agent.SessionAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes this screen before the default handling runs.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

}
