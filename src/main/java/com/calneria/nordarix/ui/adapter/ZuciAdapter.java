/*
 * Binds each string of its list, unchanged, into the tv_zuci text of an adapter_zuci_item row.
 */
package com.calneria.nordarix.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;

import java.util.List;

public class ZuciAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ZuciAdapter(@Nullable List<String> data) {
        super(R.layout.adapter_zuci_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_zuci,item);
    }
}
