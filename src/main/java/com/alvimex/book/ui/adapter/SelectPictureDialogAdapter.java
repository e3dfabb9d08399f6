/*
 * Binds CheckBoxBean items as text rows, with an optional separator line above every row except
 * the first. selectItem sets exactly one bean as checked and rebinds the whole list, although
 * convert itself shows only the text and the line.
 */
package com.alvimex.book.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.model.CheckBoxBean;

import java.util.List;

import com.alvimex.book.R;

public class SelectPictureDialogAdapter extends BaseQuickAdapter<CheckBoxBean, BaseViewHolder> {

    private final boolean showLine;

    public SelectPictureDialogAdapter(@Nullable List<CheckBoxBean> data, boolean showLine) {
        super(R.layout.textbook_adapter_select_picture_dialog, data);
        this.showLine = showLine;
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckBoxBean item) {
        //横线
        View line = helper.getView(R.id.view_line);
        // Example: with showLine true and three rows, the line appears on rows 1 and 2; with
        // showLine false it never appears.
        if (!showLine || helper.getAdapterPosition() == 0) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        TextView tvItem = helper.getView(R.id.tv_item);
        tvItem.setText(item.getText());
    }

    /**
     * @param position 选中的position
     */
    public void selectItem(int position) {
        if (mData != null && !mData.isEmpty()) {
            int size = mData.size();

            //选中的范围在列表中
            if (position < size) {
                // A position equal to or larger than the size changes nothing and skips the
                // notify. A negative position passes the check and unchecks every bean.
                for (int i = 0; i < size; i++) {
                    CheckBoxBean bean = mData.get(i);
                    bean.setCheck(i == position);
                }
                notifyDataSetChanged();
            }
        }
    }
}
