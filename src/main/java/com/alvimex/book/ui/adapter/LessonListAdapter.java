/*
 * Lists units for one of three menus, chosen by the type string: word_list, recite_words or
 * listener. Each row shows the unit and lesson names and a type-specific title. For listener rows,
 * an arrow or a lock icon follows allFree and the lesson's free flag. Taps pass a 600 ms debounce
 * shared by all rows and then go to OnLessonClickListener; locked listener lessons report
 * onLockedClick instead. selectLesson and setAllFree change state and rebind every row.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.List;

import com.alvimex.book.R;

/**
 * 存放课文随身听、天天背单词、词汇表的上下级目录
 */
public class LessonListAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {

    /**
     * Any value other than the three known ones leaves the secondary title and icon as the layout
     * had them, and taps then do nothing.
     */
    private String type;
    /**
     * When true, every listener lesson is treated as free, both for the icon and for clicks.
     */
    private boolean allFree;
    private OnLessonClickListener listener;
    /**
     * The arrow and lock need different sizes, and the same ImageView switches between them, so
     * each helper also resizes it.
     */
    private final int arrowSize = ScreenUtils.dpToPx(12.0F);
    private final int lockSize = ScreenUtils.dpToPx(20.0F);
    private static final long CLICK_INTERVAL = 600L;  // 点击间隔：600毫秒
    /**
     * Shared by all rows, so a tap on one row within 600 ms of a tap on another row is ignored as
     * well.
     */
    private long lastClickTime = 0;

    public LessonListAdapter(@Nullable List<Lesson> data, String type, boolean allFree) {
        super(R.layout.textbook_adapter_word_menu, data);
        this.type = type;
        this.allFree = allFree;
    }

    private void applyArrowIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.icon_arrow_right);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = arrowSize;
        imageView.setLayoutParams(params);
    }

    private void applyLockIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.icon_book_lock);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = lockSize;
        imageView.setLayoutParams(params);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, Lesson item) {
        holder.setText(R.id.tv_name, item.getUnitName() + " " + item.getLessonName());
        TextView tvName = holder.getView(R.id.tv_name2);
        ImageView ivRight = holder.getView(R.id.iv_right);
        if ("word_list".equals(type)) {
            tvName.setText(item.getUnitName() + " 词汇表");
        } else if ("recite_words".equals(type)) {
            tvName.setText(item.getUnitName() + " 天天背单词");
        } else if ("listener".equals(type)) {
            tvName.setText(item.getUnitName() + " 天天听课文");
            // Only the listener type sets the icon; for the other types ivRight keeps the layout's
            // image, and only its tint changes below.
            if (allFree) {
                applyArrowIcon(ivRight);
            } else {
                if (item.isFree()) {
                    applyArrowIcon(ivRight);
                } else {
                    applyLockIcon(ivRight);
                }
            }
        }
        if (item.isCheck()) {
            tvName.setTextColor(Color.parseColor("#409425"));
            ivRight.setColorFilter(Color.parseColor("#409425"));
        } else {
            tvName.setTextColor(Color.parseColor("#3c3c3c"));
            ivRight.setColorFilter(Color.parseColor("#DCDCDC"));
        }

        holder.getView(R.id.ll_unit_words).setOnClickListener(view -> {
            // 点击防抖
            long currentTime = SystemClock.uptimeMillis();
            long timeDiff = currentTime - lastClickTime;
            // This is updated even for ignored taps, so each tap is measured against the previous
            // tap, not the last accepted one. Tapping every 500 ms is therefore ignored after the
            // first tap.
            lastClickTime = currentTime;
            if (timeDiff <= CLICK_INTERVAL) {
                return;
            }
            if (listener != null) {
                if ("word_list".equals(type)) {
                    listener.onLessonClick(holder.getAdapterPosition(), type, item);
                } else if ("recite_words".equals(type)) {
                    listener.onLessonClick(holder.getAdapterPosition(), type, item);
                } else if ("listener".equals(type)) {
                    // Uses the same free test as the icon, so a row showing a lock always reports
                    // onLockedClick.
                    if (allFree || item.isFree()) {
                        listener.onLessonClick(holder.getAdapterPosition(), type, item);
                    } else {
                        listener.onLockedClick(holder.getAdapterPosition());
                    }
                }
            }
        });

    }


    public void setListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectLesson(Lesson lesson) {
        if (!mData.isEmpty()) {
            // indexOf relies on Lesson equality. A lesson not found in the list leaves all checks
            // as they were, and nothing is redrawn.
            int index = mData.indexOf(lesson);
            if (index != -1) {
                for (int i = 0; i < mData.size(); i++) {
                    if (i == index) {
                        mData.get(i).setCheck(true);
                    } else {
                        mData.get(i).setCheck(false);
                    }
                }
                this.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setAllFree(boolean allFree) {
        // Every row is rebound because allFree changes both the icons and the click routing of
        // every listener row.
        this.allFree = allFree;
        this.notifyDataSetChanged();
    }

    public interface OnLessonClickListener {
        void onLockedClick(int position);

        void onLessonClick(int position, String type, Lesson lesson);
    }

}
