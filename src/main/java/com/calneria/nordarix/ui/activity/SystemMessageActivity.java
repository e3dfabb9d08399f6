/*
 * Shows the system notification list by placing a SystemMessageFragment into the generic container
 * layout under a fixed title.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.SystemMessageFragment;

public class SystemMessageActivity extends BaseWhiteTitleActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, SystemMessageActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment goes into fl_container, which activity_container must provide.
        addFragment(R.id.fl_container, SystemMessageFragment.newInstance());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected String getTitleText() {
        return "系统通知";
    }
}
