/*
 * Receives the result of the setShowOutline() call made once the page has loaded, and only logs
 * that value under the tag CHAI.
 */
package com.calneria.nordarix.ui.activity;

import android.webkit.ValueCallback;

import com.calneria.baselibrary.utils.LogUtils;

class SetOutlineCallback implements ValueCallback<String> {
    final HanziWebViewClient client;

    SetOutlineCallback(HanziWebViewClient hanziWebViewClient) {
        client = hanziWebViewClient;
    }

    @Override
    public void onReceiveValue(String value) {
        LogUtils.e("CHAI", "value--->" + value);
    }
}
