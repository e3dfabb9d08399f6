/*
 * Hosts a single OutClassArticleFragment in the shared container layout under a white title bar
 * titled 课外精选, with light status bar styling.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.OutClassArticleFragment;

/**
 * 课外精选
 */
public class OutClassArticleActivity extends BaseWhiteTitleActivity {

    /**
     * Takes no extras; the screen shows the same content every time it opens.
     */
    public static Intent newIntent(Context c) {
        return new Intent(c, OutClassArticleActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added on every onCreate, whether or not savedInstanceState is null.
        addFragment(R.id.fl_container, OutClassArticleFragment.newInstance());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "课外精选";
    }
}
