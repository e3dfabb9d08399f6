/*
 * Binds explanation entries to rows with an optional tag label and an explanation text, and hides
 * the tag when it is null or empty.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.ChineseModel;

import java.util.List;

public class ExplainAdapter extends BaseQuickAdapter<ChineseModel.Explain, BaseViewHolder> {

    public ExplainAdapter(@Nullable List<ChineseModel.Explain> data) {
        super(R.layout.adapter_explain_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChineseModel.Explain item) {
        String tag = item.getTag();
        TextView tv_tag = helper.getView(R.id.tv_tag);
        if (!TextUtils.isEmpty(tag)) {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(tag);
        } else {
            tv_tag.setVisibility(View.GONE);
        }
        String explain = item.getExplain();
        if (!TextUtils.isEmpty(explain)) {
            if (explain.startsWith("\n")) {
                // Only one leading newline is removed, so "\n\nword" becomes "\nword".
                explain=explain.replaceFirst("\n","");
            }
            helper.setText(R.id.tv_explain,explain);
        } else {
            // A null or empty explanation sets empty text, so a recycled row does not keep the
            // previous entry's text.
            helper.setText(R.id.tv_explain,"");
        }
    }
}
