/*
 * Shows an album's rich-text introduction in a WebView inside a NestedScrollView and tells the
 * host activity when the scroll direction changes. The intro arrives as an XMLYAlbum posted on
 * EventBus, which is received between onCreate and onDestroy, and it is loaded as HTML when its
 * short rich intro is non-empty. Direction changes reach the host through IntroScrollCallback when
 * the host implements it.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.XMLYAlbum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumIntroFragment extends MessageFragment {

    private static final String ARG_ALBUM_ID = "argument_album_id";
    private NestedScrollView scrollView;
    private WebView webView;
    private long albumId;
    /**
     * Set in onAttach only when the host context implements IntroScrollCallback.
     */
    private IntroScrollCallback callback;

    /**
     * Last direction reported, so the callback fires only when the direction changes, not on every
     * scroll step.
     */
    private boolean scrolledDown;

    public static AlbumIntroFragment newInstance(long albumId) {
        AlbumIntroFragment fragment = new AlbumIntroFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_ALBUM_ID, albumId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        webView = view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Returning false lets the WebView load clicked links itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A positive delta means scrolling down. Going from 100 to 140 reports true once;
                // more downward steps report nothing until an upward or zero step reports false.
                if ((scrollY - oldScrollY) > 0) {
                    if (!scrolledDown) {
                        scrolledDown = true;
                        callback.animateFloatView(true);
                    }
                } else {
                    if (scrolledDown) {
                        scrolledDown = false;
                        callback.animateFloatView(false);
                    }
                }
            }
        });
    }

    /**
     * 专辑详情
     *
     * @param album
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumDetail(XMLYAlbum album) {
        if (album != null) {
            String content = album.getShortRichIntro();
            if (!TextUtils.isEmpty(content)) {
                // The HTML is loaded as UTF-8 text with no base URL; an empty intro leaves the
                // previous content in place.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IntroScrollCallback) {
            callback = (IntroScrollCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // 提取之前的数据
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                albumId = getArguments().getLong(ARG_ALBUM_ID);
            }
        } else {
            // Restores the id saved by onSaveInstanceState after recreation.
            albumId = savedInstanceState.getLong(ARG_ALBUM_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_detail_intro, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(ARG_ALBUM_ID, albumId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fragment回调到Activity的监听，Activity需要实现此接口
     */
    public interface IntroScrollCallback {

        /**
         * Receives true when the content starts moving down and false when a non-downward step
         * follows.
         */
        void animateFloatView(boolean scrollingDown);
    }
}
