/*
 * Binds hot-video cards in a horizontal list. The first position gets a leading spacer, the name
 * is drawn bold and the thumbnail loads through Glide. When enabled at construction, a click count
 * is shown for positive totals only, formatted by StringUtils.formatCount.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.util.StringUtils;

import java.util.List;

public class HomeVideoHotAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {
    private final boolean showClickCount;

    public HomeVideoHotAdapter(@Nullable List<VideoBookModel> data) {
        // The one-argument form shows click counts.
        this(data, true);
    }

    public HomeVideoHotAdapter(@Nullable List<VideoBookModel> data, boolean showClickCount) {
        super(R.layout.adapter_home_video_hot, data);
        this.showClickCount = showClickCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBookModel item) {
        // The spacer is visible only at position 0 and is reset for the others because holders are
        // reused.
        View space_left = (Space) helper.getView(R.id.space_left);
        if (helper.getAdapterPosition() == 0) {
            space_left.setVisibility(View.VISIBLE);
        } else {
            space_left.setVisibility(View.GONE);
        }
        TextView tv_name = helper.getView(R.id.tv_name);
        /*设置字体加粗*/
        TextPaint paint = tv_name.getPaint();
        paint.setFakeBoldText(true);
        tv_name.setText(item.getName());
        ImageView iv_thumb = helper.getView(R.id.iv_thumb);
        Glide.with(mContext)
                .load(item.getThumb())
                .into(iv_thumb);
        // When showClickCount is false, the click-count views keep whatever visibility the layout
        // gives them.
        if (showClickCount) {
            LinearLayout ll_click_count = helper.getView(R.id.ll_click_count);
            TextView tv_click_count = helper.getView(R.id.tv_click_count);
            int clickTotal = item.getClickTotal();
            // A zero or negative total hides the whole count container.
            if (clickTotal > 0) {
                ll_click_count.setVisibility(View.VISIBLE);
                // The total is passed as a decimal string, with false as formatCount's second
                // argument.
                tv_click_count.setText(StringUtils.formatCount(String.valueOf(clickTotal), Boolean.FALSE));
            } else {
                ll_click_count.setVisibility(View.GONE);
            }
        }
    }
}
