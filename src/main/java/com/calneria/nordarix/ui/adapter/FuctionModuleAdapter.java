/*
 * Binds function module entries to rows showing an icon, loaded by Glide from the item's thumb
 * value, and a name title.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.FunctionModuleModel;
import com.calneria.nordarix.widget.ClickImageView;

import java.util.List;

public class FuctionModuleAdapter extends BaseQuickAdapter<FunctionModuleModel, BaseViewHolder> {

    public FuctionModuleAdapter(@Nullable List<FunctionModuleModel> data) {
        super(R.layout.adapter_item_home_tools, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FunctionModuleModel item) {
        ClickImageView iv_icon=helper.getView(R.id.iv_icon);
        String thumb = item.getThumb();
        // The load runs even when thumb is null or empty, and it uses the application context, so
        // the request follows the app's lifecycle rather than the screen's.
        Glide.with(SPUtils.getApp()).load(thumb).into(iv_icon);

        String name = item.getName();
        // An empty name clears the title, so no text from a recycled row stays.
        if (!TextUtils.isEmpty(name)) {
            TextView tv_title = helper.getView(R.id.tv_title);
            tv_title.setText(name);
        } else {
            TextView tv_title = helper.getView(R.id.tv_title);
            tv_title.setText("");
        }
    }
}
