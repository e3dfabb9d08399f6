/*
 * Detail screen that only gives its base activity a content layout and offers a plain launch
 * intent; it holds no state and no logic of its own.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;

/**
 * 作品详情
 */
public class ProductionDetailActivity extends BaseWhiteTitleActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ProductionDetailActivity.class);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_production_detail;
    }
}
