/*
 * Receives the result of the startQuiz() JavaScript call made by the start button and only logs
 * that value under the tag CHAI.
 */
package com.calneria.nordarix.ui.activity;

import android.webkit.ValueCallback;

import com.calneria.baselibrary.utils.LogUtils;

class QuizCallback implements ValueCallback<String> {
    final HanziWebViewClient client;

    QuizCallback(HanziWebViewClient hanziWebViewClient) {
        client = hanziWebViewClient;
    }

    @Override
    public void onReceiveValue(String value) {
        LogUtils.e("CHAI", "value--->" + value);
    }
}
