/*
 * Renders membership products as rows whose background shows the selection, with the name, the
 * real price with enlarged digits and an optional description. setCheckedPosition keeps one
 * isCheck flag set in the shared data list and redraws, and getCheckedProduction reads the same
 * flags to return the chosen product.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Production;

import java.util.List;
import java.util.Locale;

/**
 * vip列表适配器2
 */
public class VipListAdapter2 extends BaseQuickAdapter<Production, BaseViewHolder> {

    public VipListAdapter2(@Nullable List<Production> data) {
        super(R.layout.adapter_vip_list2, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Production item) {
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.getPaint().setFakeBoldText(true);
        tvName.setText(item.getProductionName());

        TextView tvRealPrice = holder.getView(R.id.tv_realPrice);
        String price = String.format(Locale.CHINA, "¥%1s",
                String.format(Locale.CHINA, "%.2f", item.getPrice()));
        SpannableString spannableString = new SpannableString(price);
        // Starting at index 1 leaves the yen sign at normal size and scales only the digits by
        // 1.2.
        spannableString.setSpan(new RelativeSizeSpan(1.2f),
                1,
                price.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRealPrice.setText(spannableString);

        String description = item.getDescription();
        // An empty description leaves the text view untouched, so a recycled row can still show
        // the previous item's text.
        if (!TextUtils.isEmpty(description)) {
            TextView tvDescription = holder.getView(R.id.tv_description);
            tvDescription.setText(description);
        }

        LinearLayout llRoot = holder.getView(R.id.ll_root);
        if (item.isCheck()) {
            llRoot.setBackgroundResource(R.drawable.shape_bg_vip_item_check);
        } else {
            llRoot.setBackgroundResource(R.drawable.shape_bg_vip_item_uncheck2);
        }
    }

    /**
     * Scans in list order and returns the first product whose flag is set. Returns null when the
     * list is empty or nothing is checked.
     */
    public Production getCheckedProduction() {
        if (mData.isEmpty()) {
            return null;
        }

        for (Production production : mData) {
            if (production.isCheck()) {
                return production;
            }
        }

        return null;
    }

    /**
     * A position at or past the size does nothing and skips the refresh. A negative position
     * unchecks every item. With four items and position 2, only item 2 stays checked and the list
     * is rebound.
     */
    public void setCheckedPosition(int position) {
        if (!mData.isEmpty() && position < mData.size()) {
            for (int i = 0; i < mData.size(); i++) {
                Production production = mData.get(i);
                if (i == position) {
                    if (!production.isCheck()) {
                        production.setCheck(true);
                    }
                } else {
                    production.setCheck(false);
                }
            }
            notifyDataSetChanged();
        }
    }
}
