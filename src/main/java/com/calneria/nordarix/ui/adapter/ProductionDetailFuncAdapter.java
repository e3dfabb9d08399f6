/*
 * Lists plain strings, one per row, writing each string unchanged into the row's text view; there
 * is no other state or click handling.
 */
package com.calneria.nordarix.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;

import java.util.List;

public class ProductionDetailFuncAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ProductionDetailFuncAdapter(@Nullable List<String> data) {
        super(R.layout.adapter_production_func, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String func) {
        holder.setText(R.id.tv_fun, func);
    }
}
