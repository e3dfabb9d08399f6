/*
 * Shows each string in the list as HTML-formatted text in a single text view.
 */
package com.calneria.nordarix.ui.adapter;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;

import java.util.List;

/**
 * vip权益文字描述适配器
 */
public class VipRightDesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public VipRightDesAdapter(@Nullable List<String> data) {
        super(R.layout.adapter_vip_right_des, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        TextView tvText = holder.getView(R.id.tv_text);

        // FROM_HTML_MODE_COMPACT exists from Android N on. Older versions use the single-argument
        // form, which parses in the legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvText.setText(Html.fromHtml(item, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvText.setText(Html.fromHtml(item));
        }
    }
}
