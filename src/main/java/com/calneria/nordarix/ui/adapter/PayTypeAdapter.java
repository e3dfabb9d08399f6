/*
 * Lists payment options with an icon, a name and a check mark. The isCheck flags on the models
 * form a single selection: setCheckedPosition writes them and getCheckedItem reads them.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.PayTypeModel;

import java.util.List;

public class PayTypeAdapter extends BaseQuickAdapter<PayTypeModel, BaseViewHolder> {
    public PayTypeAdapter(@Nullable List<PayTypeModel> data) {
        super(R.layout.adapter_pay_type, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PayTypeModel item) {
        ((ImageView) helper.getView(R.id.iv_icon)).setImageResource(item.getResId());
        helper.setText(R.id.tv_name, item.getName());
        ImageView iv_check = helper.getView(R.id.iv_check);
        if (item.isCheck()) {
            iv_check.setImageResource(R.drawable.item_checked);
        } else {
            iv_check.setImageResource(R.drawable.item_unchecked);
        }
    }


    /**
     * Returns the first checked model, or null when none is checked or the data is null or empty.
     */
    public PayTypeModel getCheckedItem() {
        if (mData != null && !mData.isEmpty()) {
            for (PayTypeModel item : mData) {
                if (item.isCheck()) {
                    return item;
                }
            }
        }
        return null;
    }

    public void setCheckedPosition(int position) {
        if (mData != null && !mData.isEmpty()) {
            int size = mData.size();
            // A position at or beyond size is ignored. A negative one unchecks every item because
            // no index equals it.
            if (position < size) {
                for (int i = 0; i < size; i++) {
                    mData.get(i).setCheck(i == position);
                }
                // Every row is redrawn, since any of them may have changed its flag.
                notifyDataSetChanged();
            }
        }
    }
}
