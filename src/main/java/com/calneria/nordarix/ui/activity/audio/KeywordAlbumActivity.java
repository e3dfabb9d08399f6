/*
 * Shows the albums found for one keyword under a title bar with a back button and the floating
 * player bar. The keyword and the title both come from the intent. The keyword goes straight to
 * the fragment, which does the searching and listing.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BasePlayerFloatActivity;
import com.calneria.nordarix.ui.fragment.audio.AudioKeywordAlbumFragment;

/**
 * Albums found for one keyword (AudioKeywordAlbumFragment) under a title bar, with the mini-player
 * bar.
 */
public class KeywordAlbumActivity extends BasePlayerFloatActivity {
    private static final String EXTRA_KEYWORD = "com.zhuiling.tingshu.intent_extra_param_keyword";
    private static final String EXTRA_TITLE = "com.zhuiling.tingshu.intent_extra_param_title";

    public static Intent newIntent(Context context, String keyword, String title) {
        return new Intent(context, KeywordAlbumActivity.class).putExtra(EXTRA_KEYWORD, keyword).putExtra(EXTRA_TITLE, title);
    }

    public static Intent getCallingIntent(Context context, String keyword, String title) {
        return newIntent(context, keyword, title);
    }

    @Override
    protected void initContentViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Skipped when the container already holds a fragment restored after recreation, so two
        // result lists never stack.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            addFragment(R.id.fl_container, AudioKeywordAlbumFragment.newInstance(getIntent().getStringExtra(EXTRA_KEYWORD)));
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
