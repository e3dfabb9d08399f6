/*
 * Turns a list of playback speed factors into row labels, with 1.0 shown as the normal-speed text.
 */
package com.calneria.nordarix.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;

import java.util.List;

public class PlaySpeedAdapter extends BaseQuickAdapter<Float, BaseViewHolder> {

    public PlaySpeedAdapter(@Nullable List<Float> data) {
        super(R.layout.adapter_play_speed, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, Float speed) {
        // The Float is unboxed for this comparison, so a null element would throw. 1.5f renders as
        // "1.5倍速度" and 2.0f as "2.0倍速度".
        if(speed == 1.0f) {
            holder.setText(R.id.tv_speed, "正常速度");
        }else{
            holder.setText(R.id.tv_speed, speed + "倍速度");
        }
    }

}
