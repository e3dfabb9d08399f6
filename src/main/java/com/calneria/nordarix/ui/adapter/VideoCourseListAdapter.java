/*
 * Lists a course's videos with a name, a duration, a play icon and a price tag, highlights the
 * selected item and keeps it scrolled into view. selectItem checks one row, unchecks the rest and
 * calls scrollToItem with the RecyclerView and LinearLayoutManager passed to the constructor.
 * setPriceFlags stores two flags that convert reads to choose between a tag on every row and a tag
 * on the first row only. It then rebinds all rows so the change appears.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.utils.common.TimeUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoCourseModel;

import java.util.List;

public class VideoCourseListAdapter extends BaseQuickAdapter<VideoCourseModel, BaseViewHolder> {

    /**
     * These must be the RecyclerView and manager displaying this adapter, because scrollToItem
     * reads the visible positions from them.
     */
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    private boolean trialEnabled;
    private boolean freeEnabled;

    public VideoCourseListAdapter(RecyclerView recyclerView,
                                  LinearLayoutManager layoutManager, @Nullable List<VideoCourseModel> data) {
        super(R.layout.adapter_course_list, data);
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }


    /**
     * Scrolls only when the target is at or before the first visible row or at or after the last
     * one. With rows 3 to 8 visible, selecting 8 scrolls and selecting 5 does not. If no row is
     * visible, LinearLayoutManager returns -1 (RecyclerView.NO_POSITION) from both finders, so
     * every position is at least lastVisible and a scroll happens.
     */
    private void scrollToItem(RecyclerView recyclerView, LinearLayoutManager layoutManager, int position) {
        if (recyclerView != null && layoutManager != null && position >= 0) {
            // 获取 RecyclerView 的可见项区域
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();

            if (position <= firstVisible) {
                // 点击项在可视区域上方，平滑滚动到该项
                recyclerView.smoothScrollToPosition(position);
            } else if (position >= lastVisible) {
                // 点击项在可视区域下方，平滑滚动到该项
                recyclerView.smoothScrollToPosition(position);
            }

            // 如果点击项在可视区域中，则不需要滚动
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCourseModel item) {
        TextView tvTry = helper.getView(R.id.tv_try);
        int adapterPosition = helper.getAdapterPosition();
        // freeEnabled takes precedence: every row shows the 免费 tag. Otherwise only the row at
        // adapter position 0 shows the 试学 tag, and only while trialEnabled is false.
        if (freeEnabled) {
            tvTry.setVisibility(View.VISIBLE);
            tvTry.setText("免费");
        } else {
            if (adapterPosition == 0 && !trialEnabled) {
                tvTry.setVisibility(View.VISIBLE);
                tvTry.setText("试学");
            }else {
                tvTry.setVisibility(View.GONE);
            }
        }


        TextView tvName = helper.getView(R.id.tv_name);
        helper.setText(R.id.tv_name, item.getName());
        String duration = item.getDuration();
        // The duration string is taken as seconds; a digits-only value is converted to
        // milliseconds (for example "90" becomes 90000) for TimeUtils.formatDuration. Any other
        // string leaves tv_duration as it was.
        if (!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)) {
            helper.setText(R.id.tv_duration, TimeUtils.formatDuration(Integer.parseInt(duration) * 1000));
        }

        LinearLayout llRoot = helper.getView(R.id.ll_root);

        ImageView ivPlayStatus = helper.getView(R.id.iv_play_status);

        boolean isCheck = item.isCheck();
        if (isCheck) {
            llRoot.setBackgroundResource(R.drawable.selector_item_press_shadow_rectangle);
            ivPlayStatus.setImageResource(R.drawable.item_video_book_icon_selected);
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.colorVideoItemSelect));
        }else {
            llRoot.setBackgroundResource(R.drawable.selector_item_press_shadow_rectangle_white);
            ivPlayStatus.setImageResource(R.drawable.item_video_book_icon_normal);
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.colorText99));
        }
    }

    public void selectItem(int selPosition) {
        // Null or empty data and positions at or past the end are ignored.
        if (this.mData != null && !this.mData.isEmpty() && selPosition < this.mData.size()) {
            for (int i = 0; i < this.mData.size(); i++) {
                if (i == selPosition) {
                    // The chosen row is checked, refreshed and scrolled to even if it was already
                    // checked; other rows are refreshed only if they were checked before.
                    this.mData.get(i).setCheck(true);
                    notifyItemChanged(i);
                    scrollToItem(recyclerView, layoutManager, i);
                }else {
                    if (this.mData.get(i).isCheck()) {
                        this.mData.get(i).setCheck(false);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * notifyDataSetChanged is needed because both flags affect the tag on every row, not just one
     * item.
     */
    public void setPriceFlags(boolean trialEnabled, boolean freeEnabled) {
        this.trialEnabled = trialEnabled;
        this.freeEnabled = freeEnabled;
        notifyDataSetChanged();
    }

    public interface OnCourseActionListener {
    }
}
