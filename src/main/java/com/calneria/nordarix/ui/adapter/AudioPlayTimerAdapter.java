/*
 * Lists timer modes by name, hides the divider on the first row, and shows a check on each mode
 * whose own flag is set. selectTimerMode makes the mode at a given position the only checked one
 * and redraws the list.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.PlayerTimerMode;

import java.util.List;

public class AudioPlayTimerAdapter extends BaseQuickAdapter<PlayerTimerMode, BaseViewHolder> {

    public AudioPlayTimerAdapter(@Nullable List<PlayerTimerMode> data) {
        super(R.layout.adapter_audio_play_timer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlayerTimerMode item) {
        View view_line = helper.getView(R.id.view_line);

        if (helper.getAdapterPosition() == 0) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }

        helper.setText(R.id.tv_speed, item.getName());
        ImageView iv_check = helper.getView(R.id.iv_check);

        // The check comes from the mode object itself, so the state survives rebinding and
        // scrolling.
        if (item.isCheck()) {
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.GONE);
        }
    }

    /**
     * Selection works by position. Every other entry is cleared, so at most one mode stays
     * checked. For example, position 1 of 3 leaves only index 1 checked, and a position outside
     * the list clears them all.
     */
    public void selectTimerMode(PlayerTimerMode mode, int position) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (i == position) {
                    if (!mData.get(i).isCheck()) {
                        mData.get(i).setCheck(true);
                    }
                } else {
                    if (mData.get(i).isCheck()) {
                        mData.get(i).setCheck(false);
                    }
                }
            }
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }
}
