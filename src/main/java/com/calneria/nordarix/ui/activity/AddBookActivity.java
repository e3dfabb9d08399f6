/*
 * Hosts AddBookFragment in the shared container layout under a white, light-styled status bar
 * titled for adding audio. The back key is routed to the fragment first, so an open drop-down menu
 * closes before the screen does.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.AddBookFragment;

public class AddBookActivity extends BaseWhiteTitleActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AddBookActivity.class);
    }

    /**
     * While the fragment's drop-down menu is showing, back only dismisses it and a second press
     * leaves. Any other fragment in the container gets the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (contentFragment instanceof AddBookFragment) {
            if (((AddBookFragment) contentFragment).isDropDownMenuShowing()) {
                ((AddBookFragment) contentFragment).dismissDropDownMenu();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment goes into fl_container, which is the container id that onBackPressed looks
        // up.
        addFragment(R.id.fl_container, AddBookFragment.newInstance());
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
        return "添加音频";
    }

}
