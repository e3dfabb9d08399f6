/*
 * Lists plain text options for a picture selection dialog and draws a divider above every row
 * except the first. selectOnly sets the checked state on the CheckBoxBean items, making one the
 * only checked option, and redraws the list. Binding itself shows only the text and the divider,
 * not the checked state.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.CheckBoxBean;

import java.util.List;

public class SelectPictureDialogAdapter extends BaseQuickAdapter<CheckBoxBean, BaseViewHolder> {

    public SelectPictureDialogAdapter(@Nullable List<CheckBoxBean> data, boolean multi) {
        super(R.layout.adapter_select_picture_dialog, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CheckBoxBean item) {
        View viewLine = helper.getView(R.id.view_line);

        // The first row hides its divider so the list does not start with a line.
        if (helper.getAdapterPosition() == 0) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }

        TextView tvItem = helper.getView(R.id.tv_item);

        tvItem.setText(item.getText());

    }

    public void selectOnly(int position) {
        if (mData == null) {
            return;
        }

        if (mData.isEmpty()) {
            return;
        }

        int size = mData.size();

        // A position at or past the size leaves every flag and the display unchanged.
        if (position < size) {
            for (int i = 0; i < size; i++) {
                CheckBoxBean bean = mData.get(i);
                if (i == position) {
                    bean.setCheck(true);
                } else {
                    bean.setCheck(false);
                }
            }

            notifyDataSetChanged();
        }
    }
}
