/*
 * Shows ClassifySearchFragment for one category tag, with the page title passed alongside it in
 * the intent.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.fragment.ClassifySearchFragment;

/**
 * 分类搜索: the videos of one category, filtered by its attributes.
 */
public class ClassifySearchActivity extends BaseWhiteTitleActivity {

    private static final String EXTRA_TAG = "intent_extra_param_tag";
    private static final String EXTRA_TITLE = "intent_extra_param_title";

    public static Intent newIntent(Context context, String tag, String title) {
        Intent intent = new Intent(context, ClassifySearchActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the caller rather than from the fragment, so each category shows
        // the name it was opened with.
        setTitleText(getIntent().getStringExtra(EXTRA_TITLE));
        // Only the first creation adds the fragment with the tag. A restored fragment keeps the
        // tag it was created with, and the intent is not read again.
        if (savedInstanceState == null) {
            addFragment(R.id.fl_container, ClassifySearchFragment.newInstance(getIntent().getStringExtra(EXTRA_TAG)));
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }
}
