/*
 * Lists video filter attributes, each row holding a horizontal list of that attribute's values.
 * Every bind builds a fresh CategoryVideoItemAdapter over the attribute's value list, so the
 * checked state lives on the value objects and not on the inner adapter. A tap on a value reports
 * the attribute id and value id, then marks that value as the row's single selection.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoAttrModel;

import java.util.List;

/**
 * App name：MY_TEXTBOOK
 * Describe：视频分类
 */
public class CategoryVideoAdapter extends BaseQuickAdapter<VideoAttrModel, BaseViewHolder> {
    private OnAttrSelectListener listener;

    public CategoryVideoAdapter(@Nullable List<VideoAttrModel> data) {
        super(R.layout.adapter_metadata, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, VideoAttrModel item) {
        final RecyclerView rv = holder.getView(R.id.rv_metadata_item);

        rv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

        CategoryVideoItemAdapter itemAdapter = new CategoryVideoItemAdapter(item.getValues());
        rv.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The selection changes only when a listener is set; without one, a tap does
                // nothing.
                if (listener != null) {
                    Object clickedItem = adapter.getData().get(position);
                    // The raw adapter list is checked before the cast, so any object of another
                    // type is ignored.
                    if (!(clickedItem instanceof VideoAttrModel.AttrValueModel)) {
                        return;
                    }
                    VideoAttrModel.AttrValueModel value = (VideoAttrModel.AttrValueModel) clickedItem;
                    listener.onAttrSelected(item.getId(), value.getId());

                    itemAdapter.checkItem(position);
                }
            }
        });
        itemAdapter.hasCheckedItem();
    }

    public void setListener(OnAttrSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAttrSelectListener {
        void onValuesSelected(List<VideoAttrModel.AttrValueModel> valueModels);

        void onAttrSelected(String attrId, String id);
    }
}
