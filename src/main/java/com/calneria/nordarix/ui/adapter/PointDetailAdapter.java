/*
 * Shows a history of point changes. Each row has a bold comment, the creation time and the signed
 * point amount, colored by whether the amount is a deduction.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.PointTrackModel;

import java.util.List;

public class PointDetailAdapter extends BaseQuickAdapter<PointTrackModel, BaseViewHolder> {

    public PointDetailAdapter(@Nullable List<PointTrackModel> data) {
        super(R.layout.adapter_point_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PointTrackModel pointTrackModel) {
        TextView tvComment = holder.getView(R.id.tv_comment);
        tvComment.getPaint().setFakeBoldText(true);
        tvComment.setText(pointTrackModel.getComment());

        holder.setText(R.id.tv_create, pointTrackModel.getCreateAt());


        TextView tvPoint = holder.getView(R.id.tv_point);
        int point = pointTrackModel.getPoint();
        // Negative amounts already carry their minus sign and use the green color. Zero and
        // positive amounts get an explicit plus sign and the orange-red color, so 0 shows as "+0"
        // and -5 as "-5".
        if (point < 0) {
            tvPoint.setTextColor(ContextCompat.getColor(mContext, R.color.color_SpringGreen3));
            tvPoint.setText(String.valueOf(point));
        } else {
            tvPoint.setTextColor(ContextCompat.getColor(mContext, R.color.color_OrangeRed));
            tvPoint.setText("+" + point);
        }
    }

}
