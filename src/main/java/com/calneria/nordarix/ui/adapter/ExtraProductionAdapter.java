/*
 * Binds purchasable production items to rows showing the name, a sale price with an enlarged
 * amount, the validity period, a thumbnail, an optional original price and a checked or add icon.
 * Each item's check flag drives the icon, and toggleCheck flips that flag for a single position,
 * so several items can be checked at once.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Production;

import java.util.List;
import java.util.Locale;

public class ExtraProductionAdapter extends BaseQuickAdapter<Production,BaseViewHolder> {

    public ExtraProductionAdapter(@Nullable List<Production> data) {
        super(R.layout.adapter_extra_production,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Production item) {
        helper.setText(R.id.tv_bookName,item.getProductionName());

        TextView tv_price = helper.getView(R.id.tv_price);
        // The price is first formatted to two decimals and then inserted with width 1, which never
        // pads it: 9.9 becomes "9.90", and the text ends in "¥9.90".
        String text = String.format(Locale.CHINA, "限时特惠：¥%1s", String.format(Locale.CHINA, "%.2f", item.getPrice()));
        SpannableString ss = new SpannableString(text);
        // Index 5 is just past the four-character label and its full-width colon, so the 1.6x size
        // covers the currency sign and the amount.
        ss.setSpan(new RelativeSizeSpan(1.6f), 5, ss.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_price.setText(ss);

        TextView tv_period=helper.getView(R.id.tv_period);
        String period = item.getPeriod();
        if (TextUtils.isEmpty(period)) {
            tv_period.setText("有效期：永久");
        } else {
            tv_period.setText("有效期：" + period);
        }

        ImageView iv_thumb=helper.getView(R.id.iv_thumb);
        String thumb = item.getThumb();
        // An empty thumb skips the image load and clears the view.
        if (!TextUtils.isEmpty(thumb)) {
            // Loading with the application context ties the request to the app's lifecycle rather
            // than the screen's.
            Glide.with(SPUtils.getApp()).load(thumb)
                    .into(iv_thumb);
        } else {
            Glide.with(SPUtils.getApp()).clear(iv_thumb);
            iv_thumb.setImageDrawable(null);
        }

        TextView tv_origin_price=helper.getView(R.id.tv_origin_price);
        double originPrice = item.getOriginPrice();
        if (originPrice>0){
            tv_origin_price.setVisibility(View.VISIBLE);
            // This uses Double's default text, so 19.9 shows as "19.9" and 20 shows as "20.0",
            // unlike the two-decimal sale price.
            tv_origin_price.setText("原价：¥"+originPrice);
        }else {
            tv_origin_price.setVisibility(View.GONE);
        }

        ImageView iv_check=helper.getView(R.id.iv_check);
        if (item.isCheck()){
            iv_check.setImageResource(R.drawable.item_checked);
        }else {
            iv_check.setImageResource(R.drawable.icon_add_item);
        }
    }

    /**
     * Flips the check flag of the item at p and refreshes only that row. Null or empty data, a p
     * at or past the end, or a negative p change nothing.
     */
    public void toggleCheck(int p) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        int size = mData.size();
        if (p>=size){
            return;
        }
        for (int i = 0; i < size; i++) {
            Production model = mData.get(i);
            if (i == p) {
                model.setCheck(!model.isCheck());
                notifyItemChanged(i);
            }
        }
    }
}
