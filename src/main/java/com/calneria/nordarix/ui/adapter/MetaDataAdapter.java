/*
 * Each row is one XMLYMetaData category, shown as a horizontal nested list of its attributes
 * behind a header chip for the whole category. Tapping an attribute reports it and checks it in
 * the nested adapter. Tapping the header reports every attribute, clears the checks and highlights
 * the header. On bind, the header is highlighted only when no attribute is checked, so the header
 * and attributes behave as one single-choice group.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAttributes;
import com.calneria.nordarix.model.XMLYMetaData;

import java.util.List;

public class MetaDataAdapter extends BaseQuickAdapter<XMLYMetaData, BaseViewHolder> {
    public MetaDataAdapter(@Nullable List<XMLYMetaData> data) {
        super(R.layout.adapter_metadata, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, final XMLYMetaData item) {
        // A new layout manager and nested adapter are built on every bind. Check state lives on
        // the XMLYAttributes objects, so it survives rebinding.
        final RecyclerView recyclerView = helper.getView(R.id.rv_metadata_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        MetaDataItemAdapter adapter = new MetaDataItemAdapter(item.getAttributes());
        recyclerView.setAdapter(adapter);
        // With no listener set, a click does nothing, and the attribute is not checked either.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                if (listener != null) {
                    // The item is read back from the clicked adapter's data and acted on only if
                    // it is an XMLYAttributes.
                    Object clickedItem = quickAdapter.getData().get(position);
                    if (clickedItem instanceof XMLYAttributes) {
                        XMLYAttributes xmlyAttributes = (XMLYAttributes) clickedItem;
                        listener.onAttributeClick(xmlyAttributes);
                        // checkItem also unchecks every other attribute in this row.
                        adapter.checkItem(position);
                    }
                }
            }
        });
        boolean anyChecked = adapter.hasCheckedItem();
        /*加入头部*/
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.adapter_metadata_item, (ViewGroup) recyclerView.getParent(),false);
        TextView metadata_item = headerView.findViewById(R.id.tv_metadata);
        /*默认背景状态的更新*/
        if (!anyChecked) {
            metadata_item.setBackgroundResource(R.drawable.shape_bg_metadata_item);
            metadata_item.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.color_metadata_check));
        } else {
            metadata_item.setBackground(null);
            metadata_item.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.color_metadata));
        }
        /*文本点击事件*/
        metadata_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the category's full attribute list.
                    listener.onAttributesSelected(item.getAttributes());
                    if (adapter != null) {
                        /*清除内部选中项*/
                        adapter.clearChecked();
                        metadata_item.setBackgroundResource(R.drawable.shape_bg_metadata_item);
                        metadata_item.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.color_metadata_check));
                    }
                }
            }
        });
        metadata_item.setText(item.getDisplay_name());
        // Added at index 0 with orientation 0 (LinearLayout.HORIZONTAL), so the header sits before
        // the attributes in the same row.
        adapter.addHeaderView(headerView, 0, 0);
    }

    /**
     * One listener is shared by all rows and read at click time, so replacing it affects rows
     * already bound.
     */
    private OnMetaDataListener listener;

    public void setListener(OnMetaDataListener listener) {
        this.listener = listener;
    }

    public interface OnMetaDataListener {
        void onAttributesSelected(List<XMLYAttributes> attributes);

        void onAttributeClick(XMLYAttributes xmlyAttributes);
    }
}
