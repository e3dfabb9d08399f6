/*
 * Shows a bundled HTML page in a WebView dialog and passes it one string argument. create()
 * configures the WebView and loads stroke_order.html from the app's assets. When the page finishes
 * loading, it calls the page's callJS function with the argument escaped for a single-quoted
 * JavaScript string, then sets the window width. The argument field is read at that moment, not
 * when create() runs, so setJsArgument must happen before the load completes.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;

public class StrokeOrderDialog extends Dialog {

    public StrokeOrderDialog(@NonNull Context context) {
        super(context);
    }

    public StrokeOrderDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class EmptyHolder {}

    public static class StrokeOrderBuilder {
        private final Context context;
        private WebView webView;
        private String titleText;
        private String messageText;
        private String buttonText;
        private DialogInterface.OnClickListener buttonListener;
        /**
         * Read in onPageFinished. If it was never set, String.valueOf turns null into the text
         * "null", and the page receives that text.
         */
        private String jsArgument;

        public StrokeOrderBuilder(Context context) {
            this.context = context;

        }

        private void bindViews(View layout) {
            webView=layout.findViewById(R.id.webview);
        }

        public StrokeOrderDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final StrokeOrderDialog dialog = new StrokeOrderDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_show_stroke_order, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bindViews(layout);
            WebSettings webSettings = webView.getSettings();
            //允许 JavaScript 自动打开窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //是否允许执行js脚本，默认false。
            webSettings.setJavaScriptEnabled(true);
            //是否支持手势缩放
            webSettings.setSupportZoom(false);
            //启用内置缩放控件
            webSettings.setBuiltInZoomControls(true);
            //webview内容适配屏幕宽度
            webSettings.setUseWideViewPort(true);
            //无边框适配
            webSettings.setLoadWithOverviewMode(true);
            //是否开启本地DOM存储，默认false。
            webSettings.setDomStorageEnabled(true);
            // Replaces the whole default user-agent string instead of adding to it.
            webSettings.setUserAgentString("User-Agent:Android");
            //WebView去掉滚动条
            webView.setScrollContainer(false);
            //WebView去掉网页滚动条：
            webView.setVerticalScrollBarEnabled(false); //垂直不显示
            webView.setHorizontalScrollBarEnabled(false);//水平不显示
            webView.setWebChromeClient(new WebChromeClient());
            //webview 加载 assets 文件夹下的 html 文件
            webView.loadUrl("file:///android_asset/stroke_order.html");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 转义参数，避免破坏单引号内的 JS 字符串
                    String escapedArgument = String.valueOf(jsArgument)
                            .replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // The escaping above doubles backslashes first; escaping quotes first would
                    // double the backslash that quote escaping had just added. For example, it's
                    // becomes it\'s, so the call reads callJS('it\'s') and stays one valid string
                    // literal, and a line break becomes backslash-n.
                    webView.loadUrl("javascript:callJS('"+escapedArgument+"')");
                    LogUtils.e("LINDEN","webview----->"+webView.getWidth());
                    // The window width changes only after the page has loaded, so until then the
                    // dialog keeps its earlier width.
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // A fixed 600 pixels, whatever the screen size.
                        lp.width = 600;
                        dialog.getWindow().setAttributes(lp);
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        public StrokeOrderBuilder setJsArgument(String jsArgument){
            this.jsArgument=jsArgument;
            return this;
        }
    }
}
