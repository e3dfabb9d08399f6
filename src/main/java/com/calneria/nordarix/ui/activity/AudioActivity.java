/*
 * Opens the listening area: createIntent and its alias newIntent build the launch Intent, and
 * onCreate puts an AudioHomeFragment into fl_container of the shared container layout. The
 * activity implements the scroll callbacks of the config and album pages so those pages can report
 * to it, but both callbacks are empty.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.audio.AudioAlbumFragment;
import com.calneria.nordarix.ui.fragment.audio.AudioConfigFragment;
import com.calneria.nordarix.ui.fragment.audio.AudioHomeFragment;

/**
 * Hosts AudioHomeFragment in the shared container layout, under a white status bar with light
 * styling. Its pages report their scroll direction to the host; this page has no player bar to move.
 */
public class AudioActivity extends BaseWhiteTitleActivity implements AudioConfigFragment.ConfigScrollCallback, AudioAlbumFragment.ScrollListener {
    public static Intent createIntent(Context context) {
        return new Intent(context, AudioActivity.class);
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is created with argument 0 and placed in the container supplied by
        // activity_container.
        addFragment(R.id.fl_container, AudioHomeFragment.newInstance(0));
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
        return "听书专区";
    }

    /**
     * Scroll reports from the config and album pages are received here and ignored; to react to
     * scrolling, add the behaviour in these two methods.
     */
    @Override
    public void onScrollDirectionChanged(boolean scrolledDown) {
    }

    @Override
    public void onScrollVisibilityChanged(boolean scrolledDown) {
    }
}
