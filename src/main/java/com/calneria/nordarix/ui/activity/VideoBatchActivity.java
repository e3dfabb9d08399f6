/*
 * Shows a VideoListFragment for one batch under a title holding the batch name, with a search
 * button in the title bar. The three values come from newIntent on a fresh start and from saved
 * state after recreation, and ids is what the search screen receives.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.RightButtonBean;
import com.calneria.nordarix.ui.fragment.VideoListFragment;
import com.calneria.nordarix.util.ActivityNavigator;

public class VideoBatchActivity extends BaseWhiteTitleActivity {

    /**
     * key is written under IDS_EXTRA and ids under KEY_EXTRA; newIntent, restoreArguments and
     * onSaveInstanceState all use that same pairing, so each value reads back into the field it
     * came from.
     */
    private static final String KEY_EXTRA = "intent_extra_param_key";
    private static final String NAME_EXTRA = "intent_extra_param_name";
    private static final String IDS_EXTRA = "intent_extra_param_ids";

    private String key;
    // 批次名称
    private String name;
    private String ids;

    public static Intent newIntent(Context context, String key, String name, String ids) {
        Intent intent = new Intent(context, VideoBatchActivity.class);
        intent.putExtra(IDS_EXTRA, key);
        intent.putExtra(NAME_EXTRA, name);
        intent.putExtra(KEY_EXTRA, ids);
        return intent;
    }

    /**
     * The list fragment is created with key only on a fresh start; after recreation nothing is
     * loaded here, so the fragment is not added a second time.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            key = getIntent().getStringExtra(IDS_EXTRA);
            name = getIntent().getStringExtra(NAME_EXTRA);
            ids = getIntent().getStringExtra(KEY_EXTRA);
            loadFragment(R.id.fl_container, VideoListFragment.newInstance(key));
        } else {
            key = savedInstanceState.getString(IDS_EXTRA);
            name = savedInstanceState.getString(NAME_EXTRA);
            ids = savedInstanceState.getString(KEY_EXTRA);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read after super.onCreate, and the title is set from name afterwards; a
        // missing name extra passes null to setTitleText.
        restoreArguments(savedInstanceState);

        setTitleText(name);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(IDS_EXTRA, key);
        outState.putString(NAME_EXTRA, name);
        outState.putString(KEY_EXTRA, ids);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }

    /**
     * Search icon that opens the search screen with ids.
     */
    @Override
    protected RightButtonBean getRightButton() {
        RightButtonBean rightButton = new RightButtonBean();
        rightButton.setResId(R.drawable.icon_search2);
        rightButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startSearch(VideoBatchActivity.this, ids);
            }
        });
        return rightButton;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }
}
