/*
 * Hosts VideoCategoryFragment2 in one container under the fixed title 全部课程, with a white status
 * bar and dark status-bar icons.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.VideoCategoryFragment2;

public class VideoCategoryActivity extends BaseWhiteTitleActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, VideoCategoryActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is loaded on every onCreate, including after recreation from saved state.
        loadFragment(R.id.fl_container, VideoCategoryFragment2.newInstance());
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
        return "全部课程";
    }
}
