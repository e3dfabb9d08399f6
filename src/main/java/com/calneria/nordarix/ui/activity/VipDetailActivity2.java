/*
 * Hosts one fragment: it sets the layout, adds the fragment at first creation only, and hands
 * every activity result on to whatever fragment is in the container.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.ui.fragment.VipDetailFragment;

/**
 * 会员开通：承载 VipDetailFragment（选会员套餐后到支付页）
 */
public class VipDetailActivity2 extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, VipDetailActivity2.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // put two in the container.
        if (savedInstanceState == null) {
            addFragment(R.id.fl_container, VipDetailFragment.newInstance());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment opens login and pay through this activity, so their answers go back to it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Guards against an empty container, where there is no fragment to receive the result.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
