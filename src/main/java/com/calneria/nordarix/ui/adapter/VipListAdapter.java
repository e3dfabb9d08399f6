/*
 * Renders membership products as selectable rows and keeps a single selection in the shared data
 * list. convert shows the name and, only for the checked item, three price lines: the original
 * price, the saving (original minus price) and the real price with enlarged digits.
 * setCheckedPosition sets the isCheck flags and redraws the list, and convert reads those flags
 * back.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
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
 * vip列表适配器
 */
public class VipListAdapter extends BaseQuickAdapter<Production, BaseViewHolder> {

    public VipListAdapter(@Nullable List<Production> data) {
        super(R.layout.adapter_vip_list, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Production item) {
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.getPaint().setFakeBoldText(true);
        tvName.setText(item.getProductionName());

        TextView tvOriginPriceText = holder.getView(R.id.tv_originPriceText);
        tvOriginPriceText.getPaint().setFakeBoldText(true);

        TextView tvOriginPrice = holder.getView(R.id.tv_originPrice);
        tvOriginPrice.getPaint().setFakeBoldText(true);

        // The price is formatted to two decimals first and then given the yen sign. Locale.CHINA
        // keeps the dot as the decimal separator, so 99 becomes "¥99.00".
        tvOriginPrice.setText(String.format(Locale.CHINA, "¥%1s",
                String.format(Locale.CHINA, "%.2f", item.getOriginPrice())));

        // The saving is computed here, not stored. Origin 99 and price 29.9 give 69.1, shown as
        // "¥69.10". A price above the original gives a negative amount.
        double reducedPrice = item.getOriginPrice() - item.getPrice();

        TextView tvReducedPrice = holder.getView(R.id.tv_reducedPrice);
        tvReducedPrice.setText(String.format(Locale.CHINA, "¥%1s",
                String.format(Locale.CHINA, "%.2f", reducedPrice)));

        TextView tvRealPrice = holder.getView(R.id.tv_realPrice);
        String price = String.format(Locale.CHINA, "¥%1s",
                String.format(Locale.CHINA, "%.2f", item.getPrice()));
        SpannableString spannableString = new SpannableString(price);
        // The span starts at index 1 to skip the one-character yen sign, so only the digits are
        // drawn 1.6 times larger, for example "29.90" in "¥29.90".
        spannableString.setSpan(new RelativeSizeSpan(1.6f),
                1,
                price.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRealPrice.setText(spannableString);

        ImageView ivCheck = holder.getView(R.id.iv_check);
        LinearLayout llOriginPrice = holder.getView(R.id.ll_originPrice);
        LinearLayout llReducedPrice = holder.getView(R.id.ll_reducedPrice);
        LinearLayout llRealPrice = holder.getView(R.id.ll_realPrice);
        // The check icon and all three price lines follow isCheck together, so only the selected
        // product shows its price breakdown.
        if (item.isCheck()) {
            ivCheck.setImageResource(R.drawable.icon_check_vip_item);

            llOriginPrice.setVisibility(View.VISIBLE);
            llReducedPrice.setVisibility(View.VISIBLE);
            llRealPrice.setVisibility(View.VISIBLE);
        } else {
            ivCheck.setImageResource(R.drawable.shape_bg_vip_item_uncheck);

            llOriginPrice.setVisibility(View.GONE);
            llReducedPrice.setVisibility(View.GONE);
            llRealPrice.setVisibility(View.GONE);
        }
    }

    /**
     * A position at or beyond the size, or an empty list, changes no flags and skips the refresh.
     * A negative position clears every flag. With three items and position 1, items 0 and 2 are
     * unchecked, item 1 is checked, and then the whole list is rebound.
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
