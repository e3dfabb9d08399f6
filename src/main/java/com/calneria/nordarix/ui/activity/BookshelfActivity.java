/*
 * Hosts BookshelfFragment in the shared container layout. Unlike the titled pages, it extends
 * BaseActivity and sets its content view itself.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.ui.fragment.BookshelfFragment;

/**
 * 我的书架（kbddt://bookshelf）：BookshelfFragment 的宿主，返回与编辑按钮在书架页内。
 */
public class BookshelfActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, BookshelfActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Added only on first creation; after recreation the restored fragment is already in the
        // container.
        if (savedInstanceState == null) {
            addFragment(R.id.fl_container, BookshelfFragment.newInstance());
        }
    }
}
