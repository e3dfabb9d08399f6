/*
 * Connects the loaded page and HanziActivity. When loading finishes, it sends the current outline
 * setting, draws the word and attaches the animate and start button handlers. It reads the
 * activity's package-private fields directly, so they must be set before the page finishes. Each
 * script result goes to a callback that only logs it.
 */
package com.calneria.nordarix.ui.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calneria.nordarix.R;

class HanziWebViewClient extends WebViewClient {
    final HanziActivity activity;

    HanziWebViewClient(HanziActivity hanziActivity) {
        activity = hanziActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The page gets the switch's current state so it matches the saved preference.
        boolean showoutline = activity.outlineSwitch.isChecked();
        activity.webView.evaluateJavascript("javascript:setShowOutline(" + showoutline + ")", new SetOutlineCallback(this));

        // The word goes inside single quotes in the script and is drawn at webSize; this is the
        // same call the animate button makes, but with false as the last argument instead of true.
        activity.webView.evaluateJavascript("javascript:show('" + activity.word + "'," + activity.webSize + ",false)", new ShowWordCallback(this));
        // Button listeners are attached only here, so taps before the page loads do nothing, and a
        // reload replaces the listeners.
        activity.animateButton.setOnClickListener(v -> {
            activity.webView.evaluateJavascript("javascript:show('" + activity.word + "'," + activity.webSize + ",true)",
                    new AnimateCallback(this));
            activity.animateButton.setBackgroundResource(R.drawable.shape_bg_btn);
            activity.startButton.setBackgroundResource(R.drawable.shape_bg_hanzi_btn_uncheck);
            // 显示状态
            activity.statusText.setVisibility(View.VISIBLE);
            activity.statusText.setText("动画演示中");
        });
        // The two buttons swap backgrounds so the active mode is highlighted, and the status label
        // names that mode.
        activity.startButton.setOnClickListener(v -> {
            activity.webView.evaluateJavascript("javascript:startQuiz('" + activity.word + "'," + activity.webSize + ")", new QuizCallback(this));
            activity.startButton.setBackgroundResource(R.drawable.shape_bg_btn);
            activity.animateButton.setBackgroundResource(R.drawable.shape_bg_hanzi_btn_uncheck);
            // 显示状态
            activity.statusText.setVisibility(View.VISIBLE);
            activity.statusText.setText("写字中");
        });
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
        // 默认处理：取消加载证书无效的页面
        super.onReceivedSslError(webView, handler, sslError);
    }
}
