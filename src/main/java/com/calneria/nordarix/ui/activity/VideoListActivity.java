/*
 * Shows a titled screen holding a video list fragment for one id, with a title-bar button on the
 * right whose icon and action depend on the filter flag. newIntent packs id, name and filter as
 * extras. onCreate reads them back through restoreParams: from the intent on first launch, which
 * also adds the fragment, or from the saved bundle after recreation. It then refreshes the right
 * button and sets the title to name. onSaveInstanceState writes the same three keys so a recreated
 * instance can restore them.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.RightButtonBean;
import com.calneria.nordarix.ui.fragment.VideoListFragment2;
import com.calneria.nordarix.util.ActivityNavigator;

public class VideoListActivity extends BaseWhiteTitleActivity {

    /**
     * These keys serve both as intent extras and as saved-state keys, so newIntent, restoreParams
     * and onSaveInstanceState must keep using the same names.
     */
    private static final String EXTRA_PARAM_ID = "intent_extra_param_id";
    private static final String EXTRA_PARAM_NAME = "intent_extra_param_name";
    private static final String EXTRA_PARAM_FILTER = "intent_extra_param_filter";

    private String id;
    private String name;
    /**
     * false 搜索    true 分类筛选
     */
    private boolean filter;

    public static Intent newIntent(Context context, String id, String name, boolean filter){
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra(EXTRA_PARAM_ID, id);
        intent.putExtra(EXTRA_PARAM_NAME, name);
        intent.putExtra(EXTRA_PARAM_FILTER, filter);
        return intent;
    }

    /**
     * The fragment is added only on a fresh start, when bundle is null; after recreation only the
     * three fields are reloaded from the bundle.
     */
    private void restoreParams(@Nullable Bundle bundle) {
        if (bundle == null){
            id = getIntent().getStringExtra(EXTRA_PARAM_ID);
            name = getIntent().getStringExtra(EXTRA_PARAM_NAME);
            // A missing filter extra defaults to false, so the screen falls back to search mode.
            filter = getIntent().getBooleanExtra(EXTRA_PARAM_FILTER, false);
            addFragment(R.id.fl_container, VideoListFragment2.newInstance(id));
        } else {
            id = bundle.getString(EXTRA_PARAM_ID);
            name = bundle.getString(EXTRA_PARAM_NAME);
            filter = bundle.getBoolean(EXTRA_PARAM_FILTER);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreParams(savedInstanceState);
        // restoreParams must run first, because getRightButton reads filter; if the order were
        // swapped, filter would still be false and the search icon would always show.
        refreshRightButton();
        setTitleText(name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PARAM_ID, id);
        outState.putString(EXTRA_PARAM_NAME, name);
        outState.putBoolean(EXTRA_PARAM_FILTER, filter);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected RightButtonBean getRightButton() {
        RightButtonBean rightButtonBean = new RightButtonBean();
        if (filter){
            rightButtonBean.setResId(R.drawable.icon_filter);
        } else {
            rightButtonBean.setResId(R.drawable.icon_search2);
        }
        rightButtonBean.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter){
                    ActivityNavigator.startClassifySearch(VideoListActivity.this, id, name);
                } else {
                    ActivityNavigator.startSearch(VideoListActivity.this, "");
                }
            }
        });
        return rightButtonBean;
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
