/*
 * Shows the albums named by a comma-joined id string, which is passed unchanged to
 * AudioAlbumListFragment, under a title bar with a back button and the floating player bar. The
 * title and the ids both come from the intent built by newIntent. No scroll callback is wired
 * here, so the bar is not animated.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BasePlayerFloatActivity;
import com.calneria.nordarix.ui.fragment.audio.AudioAlbumListFragment;

/**
 * The albums of a comma-joined id list (AudioAlbumListFragment) under a title bar, with the
 * mini-player bar.
 */
public class BatchAlbumActivity extends BasePlayerFloatActivity {
    private static final String EXTRA_ALBUM_IDS = "com.zhuiling.tingshu.intent_extra_param_album_ids";
    private static final String EXTRA_TITLE = "com.zhuiling.tingshu.intent_extra_param_title";

    public static Intent newIntent(Context context, String albumIds, String title) {
        return new Intent(context, BatchAlbumActivity.class).putExtra(EXTRA_ALBUM_IDS, albumIds).putExtra(EXTRA_TITLE, title);
    }

    public static Intent getCallingIntent(Context context, String albumIds, String title) {
        return newIntent(context, albumIds, title);
    }

    @Override
    protected void initContentViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Added only when the container is empty, because a recreated activity gets the earlier
        // fragment back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            addFragment(R.id.fl_container, AudioAlbumListFragment.newInstance(getIntent().getStringExtra(EXTRA_ALBUM_IDS)));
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
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener.
        if (v.getId() == R.id.iv_back) finish();
    }
}
