/*
 * Opens the listening-history screen: a white title bar with a fixed title and a container that
 * holds the history fragment, which does all the listing work.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.history.AudioPlayHistoryFragment;

/**
 * Hosts AudioPlayHistoryFragment: the albums listened to, newest first; a long press starts the
 * delete mode.
 */
public class AudioPlayHistoryActivity extends BaseWhiteTitleActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AudioPlayHistoryActivity.class);
    }

    public static Intent getCallingIntent(Context context) {
        return newIntent(context);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start.
        if (savedInstanceState == null) {
            addFragment(R.id.fl_container, AudioPlayHistoryFragment.newInstance());
        }
    }

    @Override
    protected String getTitleText() {
        return "收听历史";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }
}
