/*
 * Receives the result of the animated show() JavaScript call and only logs the returned value
 * under the tag CHAI.
 */
package com.calneria.nordarix.ui.activity;

import android.webkit.ValueCallback;

import com.calneria.baselibrary.utils.LogUtils;

class AnimateCallback implements ValueCallback<String> {
    final HanziWebViewClient client;

    AnimateCallback(HanziWebViewClient hanziWebViewClient) {
        client = hanziWebViewClient;
    }

    @Override
    public void onReceiveValue(String value) {
        LogUtils.e("CHAI", "value--->" + value);
    }
}
