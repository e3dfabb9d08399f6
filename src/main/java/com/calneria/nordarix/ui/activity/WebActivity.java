/*
 * Shows one URL in a WebView. The URL comes from the intent extra on first start, or from the
 * saved bundle after recreation. onCreate restores it, binds the views and a cancellable loading
 * dialog, then checkNetworkAndLoad either shows a retryable no-network error or configures the
 * WebView and loads the page. PageWebViewClient shows the dialog when a page starts and dismisses
 * it on finish or error. It also sets the title from the page, offers each navigation to
 * UrlSchemeHandler first, and cancels on SSL errors.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWebActivity;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import com.calneria.nordarix.widget.dialog.LoadingDialog;

public class WebActivity extends BaseWebActivity {

    /**
     * Used both as the intent extra key and as the saved-state key.
     */
    public static final String EXTRA_URL = "com.calneria.nordarix.intent_param_url";

    private String url;
    private WebView webView;
    private EmptyLayout emptyLayout;
    /**
     * Created in initViews; the page callbacks show and dismiss it only while the activity is not
     * destroyed.
     */
    public LoadingDialog loadingDialog;

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        emptyLayout = findViewById(R.id.emptylayout);
        loadingDialog = new LoadingDialog.LoadingBuilder(this)
                .setCancelable(true)
                .create();
    }


    private void restoreUrl(@Nullable Bundle bundle) {
        if (bundle == null) {
            url = getIntent().getStringExtra(EXTRA_URL);
        } else {
            url = bundle.getString(EXTRA_URL);
        }
    }

    private void checkNetworkAndLoad() {
        // Local asset URLs skip the connectivity check; any other URL needs an available network.
        // The retry button reruns this whole method once the network is back, otherwise it only
        // shows a toast.
        if (!url.startsWith("file:///android_asset") && !NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            setTitleText("当前网络不可用");
            emptyLayout.showEmpty();
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                        checkNetworkAndLoad();
                    } else {
                        showToast("当前网络不可用哦～");
                    }
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        } else {
            emptyLayout.showContent();
            // Runs on every successful check, so a retry applies the settings again and reloads
            // the page.
            configureWebView();

        }
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //是否响应 JS 开启自动打开窗口。默认为 false。
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The bridge object is registered before loading, so scripts in the page can reach it
        // under the name "jsi".
        webView.addJavascriptInterface(new BaseWebActivity.JSInterface(), "jsi");
        webView.requestFocus();
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // 清除网页访问缓存
        webView.clearCache(true);
        // 清除网页访问历史
        webView.clearHistory();

        loadUrl(url);
    }

    public void loadUrl(String url) {
        // Does nothing until initViews has bound webView.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreUrl(savedInstanceState);
        initViews();
        checkNetworkAndLoad();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves url so restoreUrl can read it back after recreation.
        outState.putString(EXTRA_URL, url);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitleText() {
        // Placeholder title, shown until onPageFinished replaces it with the page title.
        return "页面加载中";
    }


    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // An empty title leaves the current title unchanged; a title that starts with "http"
            // is shown as a single space instead of the raw text.
            if (!TextUtils.isEmpty(title)) {
                if (!title.startsWith("http")) {
                    setTitleText(title);
                } else {
                    setTitleText(" ");
                }

            }
            if (loadingDialog != null && !isDestroyed()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isDestroyed() && loadingDialog != null) {
                loadingDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (loadingDialog != null && !isDestroyed()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so such pages are never shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means UrlSchemeHandler consumed the URL and the WebView will not load
            // it; otherwise the default handling applies.
            if (url != null && UrlSchemeHandler.handleUrl(WebActivity.this, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
