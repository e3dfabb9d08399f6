/*
 * Lists playback speeds as rows such as "1.5X", hides the divider on the first row, and shows a
 * check on the row equal to the current speed.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;

import java.util.List;

public class AudioPlaySpeedAdapter extends BaseQuickAdapter<Float, BaseViewHolder> {

    private float currentSpeed;

    public AudioPlaySpeedAdapter(@Nullable List<Float> data, float currentSpeed) {
        super(R.layout.adapter_audio_play_speed, data);
        this.currentSpeed = currentSpeed;
    }

    @Override
    protected void convert(BaseViewHolder helper, Float item) {

        View view_line = helper.getView(R.id.view_line);
        // Only the row at position 0 loses its divider, so the line sits between rows and not
        // above the first one.
        if (helper.getAdapterPosition() == 0) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }

        helper.setText(R.id.tv_speed, item + "X");
        ImageView iv_check = helper.getView(R.id.iv_check);

        // The Float is unboxed and compared exactly, so the current speed must be the identical
        // float value; for example, 1.25f matches only 1.25f.
        if (item == currentSpeed) {
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.GONE);
        }
    }

    /**
     * The value is unboxed on assignment, so passing null throws. Every row is then redrawn to
     * move the check.
     */
    public void setCurrentSpeed(Float currentSpeed) {
        this.currentSpeed = currentSpeed;
        notifyDataSetChanged();
    }
}
