/*
 * Hosts VideoSubjectFragment in the shared container layout under a fixed title, a white status
 * bar and dark status icons; it takes no intent extras.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.VideoSubjectFragment;

public class VideoSubjectActivity extends BaseWhiteTitleActivity {

    public static Intent newIntent(Context context){
        return new Intent(context, VideoSubjectActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added on every onCreate, including when savedInstanceState is non-null.
        addFragment(R.id.fl_container, VideoSubjectFragment.newInstance());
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
        return "系列精选";
    }
}
