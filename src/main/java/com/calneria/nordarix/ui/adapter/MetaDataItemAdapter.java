/*
 * Shows attribute chips, highlighted when isCheck is true. hasCheckedItem, clearChecked and
 * checkItem read and change the flags on the data objects. They refresh only the rows that
 * changed, offsetting by the header count because MetaDataAdapter adds a header in front.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAttributes;

import java.util.List;

public class MetaDataItemAdapter extends BaseQuickAdapter<XMLYAttributes, BaseViewHolder> {
    public MetaDataItemAdapter(@Nullable List<XMLYAttributes> data) {
        super(R.layout.adapter_metadata_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, XMLYAttributes item) {
        TextView metadata_item = helper.getView(R.id.tv_metadata);
        metadata_item.setText(item.getDisplay_name());
        // Both branches set the background and text color, so a reused holder shows the current
        // state.
        if (item.isCheck()) {
            metadata_item.setBackgroundResource(R.drawable.shape_bg_metadata_item);
            metadata_item.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.color_metadata_check));
        } else {
            metadata_item.setBackground(null);
            metadata_item.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.color_metadata));
        }
    }

    /**
     * Returns false for an empty list.
     */
    public boolean hasCheckedItem() {
        if (!mData.isEmpty()) {
            for (XMLYAttributes item : mData) {
                if (item.isCheck()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearChecked() {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                XMLYAttributes attributes = mData.get(i);
                if (attributes.isCheck()) {
                    mData.get(i).setCheck(false);
                    // Adapter position is the data index plus the header count, so index 2 with
                    // one header refreshes position 3.
                    notifyItemChanged(i + getHeaderLayoutCount());
                }
            }
        }
    }

    /**
     * position is a data index. That item is checked and all others unchecked, and only rows whose
     * flag changed are notified. A position outside the list just unchecks everything.
     */
    public void checkItem(int position) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (i == position) {
                    XMLYAttributes attributes = mData.get(i);
                    if (!attributes.isCheck()) {
                        mData.get(i).setCheck(true);
                        notifyItemChanged(i + getHeaderLayoutCount());
                    }
                } else {
                    XMLYAttributes attributes = mData.get(i);
                    if (attributes.isCheck()) {
                        mData.get(i).setCheck(false);
                        notifyItemChanged(i + getHeaderLayoutCount());
                    }
                }
            }
        }
    }
}
