/*
 * Shows one word in a square WebView that loads a local page, where the user can watch its stroke
 * order animated or practise writing it. onCreate restores the word, sizes the view from the
 * screen width, sets up the outline switch, then loads the page. HanziWebViewClient reads the
 * word, size, switch and buttons from this activity once loading ends, so these fields must be set
 * before the page finishes. The outline choice is kept in a preference and sent to the page
 * through setShowOutline. On first launch only, three guide overlays are chained, each dismissal
 * opening the next.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.binioter.guideview.GuideBuilder;
import com.kyleduo.switchbutton.SwitchButton;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.widget.guide.TextGuide;

/**
 * 汉字学习 - 详细页面
 */
public class HanziActivity extends BaseActivity {
    /**
     * Intent extra and saved-state key for the word, shared by newIntent, restoreWord and
     * onSaveInstanceState.
     */
    private final static String KEY_WORD = "com.calneria.nordarix.intent_extra_param_key_word";

    WebView webView;
    String word;
    /**
     * Side length in pixels of the square WebView, also passed to the page's show and startQuiz
     * calls so the drawing matches the view size.
     */
    int webSize;

    TextView statusText;
    // 动画/开始
    Button animateButton, startButton;
    // 轮廓
    private TextView outlineText;
    SwitchButton outlineSwitch;

    private void initWebView() {
        webView = findViewById(R.id.webView);
        // Forces the view to a webSize by webSize square before the page loads.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = webSize;
        layoutParams.width = webSize;
        webView.setLayoutParams(layoutParams);

        // JavaScript has to be on, since every exchange with the page goes through
        // evaluateJavascript.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);//设置js可用
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);
        // Cached copies are ignored, so the page is read afresh on each load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient());
        // Page-load events go to HanziWebViewClient, which sets the initial outline state, draws
        // the word and attaches the button listeners.
        webView.setWebViewClient(new HanziWebViewClient(this));
        webView.loadUrl("file:///android_asset/xiezi.html");
    }

    /**
     * 恢复单词
     */
    private void restoreWord(Bundle savedInstanceState) {
        // A fresh launch reads the word from the Intent and a recreation reads what
        // onSaveInstanceState stored; either gives null if no word was supplied.
        if (savedInstanceState == null) {
            word = getIntent().getStringExtra(KEY_WORD);
        } else {
            word = savedInstanceState.getString(KEY_WORD);
        }
    }

    /**
     * 创建Intent
     */
    public static Intent newIntent(Context context, String word) {
        Intent intent = new Intent(context, HanziActivity.class);
        // An empty or null word adds no extra, so restoreWord later reads null.
        if (!TextUtils.isEmpty(word)) {
            intent.putExtra(KEY_WORD, word);
        }
        return intent;
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        statusText = findViewById(R.id.tv_status);
        animateButton = findViewById(R.id.btn_animate);
        startButton = findViewById(R.id.btn_start);

        outlineText = findViewById(R.id.tv_show_outline);
        outlineSwitch = findViewById(R.id.switch_show_outline);
        // The preference defaults to true, so outlines show until the user turns them off.
        Boolean showoutline = SPUtils.getPreference("key_pref_hanzi_show_outline", true);
        // setChecked runs before the listener is attached, so restoring the state neither rewrites
        // the preference nor calls into webView, which is still null at this point.
        outlineSwitch.setChecked(showoutline);
        outlineText.setText(showoutline ? "显示轮廓（写字时显示文字轮廓）" : "隐藏轮廓（写字时隐藏文字轮廓）");
        outlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Each toggle saves the choice, updates the label and tells the loaded page;
                // turning it off, for example, runs setShowOutline(false).
                SPUtils.setPreference("key_pref_hanzi_show_outline", checked);
                outlineText.setText(checked ? "显示轮廓（写字时显示文字轮廓）" : "隐藏轮廓（写字时隐藏文字轮廓）");
                webView.evaluateJavascript("javascript:setShowOutline(" + checked + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogUtils.e("CHAI", "value--->" + value);
                    }
                });
            }
        });
    }

    // 动画演示指导
    public void showAnimateGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(animateButton)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetGraphStyle(0)
                .setHighTargetPadding(10);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // Dismissing this overlay opens the next, giving the order animate, start,
                // outline.
                showStartGuide();
            }
        });
        builder.addComponent(new TextGuide("动画演示\n笔画顺序", 32));
        builder.createGuide().show(this);
    }

    // 开始练字指导
    public void showStartGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(startButton)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetGraphStyle(0)
                .setHighTargetPadding(10);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // Second step of the chain: dismissal moves on to the outline guide.
                showOutlineGuide();
            }
        });
        builder.addComponent(new TextGuide("在米字格中\n开始写字", 32));
        builder.createGuide().show(this);
    }

    // 设置字体轮廓指导
    public void showOutlineGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(outlineSwitch)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetGraphStyle(0)
                .setHighTargetPadding(10);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            // Last guide in the chain, so dismissal shows nothing further.
            @Override
            public void onDismiss() {
            }
        });
        builder.addComponent(new TextGuide("设置写字时是否\n显示字体轮廓", 32));
        builder.createGuide().show(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi);
        StatusBarUtils.setLightMode(this, true);
        restoreWord(savedInstanceState);
        // The view spans the screen width less DensityUtil.dip2px(30); for example, a
        // 1080-pixel-wide screen with a 90-pixel result gives webSize 990.
        webSize = DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPUtils.getApp(), 30.0F);
        // initViews runs before initWebView so the switch and buttons exist when
        // HanziWebViewClient reads them after the page loads.
        initViews();
        initWebView();
        // 初次打开，显示指导
        boolean guideShown = SPUtils.getPreference("com.calneria.nordarix.pref_key_hanzi_xiezi_guide", false);
        // The flag is saved before any overlay appears, so the guide shows once even if the user
        // leaves before dismissing it.
        if (!guideShown) {
            SPUtils.setPreference("com.calneria.nordarix.pref_key_hanzi_xiezi_guide", true);
            // Waits 500 ms before the first overlay; the posted runnable already runs on the main
            // thread, where runOnUiThread calls showAnimateGuide at once.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAnimateGuide();
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under KEY_WORD so restoreWord can read it back after recreation.
        outState.putSerializable(KEY_WORD, word);
        super.onSaveInstanceState(outState);
    }
}
