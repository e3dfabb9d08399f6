/*
 * Shows the albums of one category, passed as an int id together with a title in the intent,
 * inside a title bar with a back button and the floating player bar. The fragment reports scroll
 * direction through ScrollListener, and the activity forwards that to animateFloatView, so the bar
 * hides and returns as the list moves.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BasePlayerFloatActivity;
import com.calneria.nordarix.ui.fragment.audio.AudioAlbumFragment;

/**
 * All albums of one audio category (AudioAlbumFragment, hottest first) under a title bar, with the
 * mini-player bar that moves away while the list scrolls down.
 */
public class AudioAlbumActivity extends BasePlayerFloatActivity implements AudioAlbumFragment.ScrollListener {
    private static final String EXTRA_CATEGORY_ID = "com.zhuiling.tingshu.intent_extra_param_category_id";
    private static final String EXTRA_TITLE = "com.zhuiling.tingshu.intent_extra_param_title";

    public static Intent newIntent(Context context, int categoryId, String title) {
        return new Intent(context, AudioAlbumActivity.class).putExtra(EXTRA_CATEGORY_ID, categoryId).putExtra(EXTRA_TITLE, title);
    }

    public static Intent getCallingIntent(Context context, int categoryId, String title) {
        return newIntent(context, categoryId, title);
    }

    @Override
    protected void initContentViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_back).setOnClickListener(this);
        // After a recreation, the fragment manager restores the earlier fragment, so adding only
        // when the container is empty keeps a second copy from being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            // A missing category extra yields 0, which goes to the fragment unchanged.
            addFragment(R.id.fl_container, AudioAlbumFragment.newInstance(getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0), 1));
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_audio_album_list;
    }

    @Override
    protected boolean shouldShowFloat() {
        return true;
    }

    @Override
    public void onScrollVisibilityChanged(boolean scrolledDown) {
        // true while the list scrolls down, which moves the float bar out of the way.
        animateFloatView(scrolledDown);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) finish();
    }
}
