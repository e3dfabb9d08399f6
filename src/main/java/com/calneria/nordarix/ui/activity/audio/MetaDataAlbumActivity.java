/*
 * Shows the albums of one category filtered by metadata attributes and ordered by a calc
 * dimension, under a title bar with a back button and the floating player bar. newIntent packs the
 * four values into extras. initContentViews unpacks them and hands category, attributes and
 * dimension to AudioMetadataAlbumFragment, which does the loading and listing.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BasePlayerFloatActivity;
import com.calneria.nordarix.ui.fragment.audio.AudioMetadataAlbumFragment;

/**
 * Albums of a category that carry the given metadata attributes (AudioMetadataAlbumFragment), sorted
 * by calcDimension, under a title bar with the mini-player bar.
 */
public class MetaDataAlbumActivity extends BasePlayerFloatActivity implements AudioMetadataAlbumFragment.ScrollListener {
    private static final String EXTRA_CATEGORY_ID = "com.zhuiling.tingshu.intent_extra_param_category_id";
    private static final String EXTRA_METADATA_ATTR = "com.zhuiling.tingshu.intent_extra_param_metadata_attr";
    private static final String EXTRA_CALC_DIMENSION = "com.zhuiling.tingshu.intent_extra_param_calc_dimension";
    private static final String EXTRA_TITLE = "com.zhuiling.tingshu.intent_extra_param_title";

    public static Intent newIntent(Context context, int categoryId, String metadataAttr, int calcDimension, String title) {
        return new Intent(context, MetaDataAlbumActivity.class).putExtra(EXTRA_CATEGORY_ID, categoryId)
                .putExtra(EXTRA_METADATA_ATTR, metadataAttr).putExtra(EXTRA_CALC_DIMENSION, calcDimension).putExtra(EXTRA_TITLE, title);
    }

    public static Intent getCallingIntent(Context context, int categoryId, String metadataAttr, int calcDimension, String title) {
        return newIntent(context, categoryId, metadataAttr, calcDimension, title);
    }

    @Override
    protected void initContentViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_back).setOnClickListener(this);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            // Missing extras default to category 0 and calc dimension 1; metadataAttr stays null
            // if it is absent. The values reach the fragment in the order category, attributes,
            // dimension, and the fragment is added only when no restored one is present.
            addFragment(R.id.fl_container, AudioMetadataAlbumFragment.newInstance(getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0),
                    getIntent().getStringExtra(EXTRA_METADATA_ATTR), getIntent().getIntExtra(EXTRA_CALC_DIMENSION, 1)));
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
