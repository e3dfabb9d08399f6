/*
 * Binds one lesson-name chip per Lesson and shows the short unit name, or the lesson name when the
 * short name is empty. The first chip gets a 14dp left margin and the last a 14dp right margin;
 * all other sides get 6dp. selectedPosition, starting at 0, decides which chip is highlighted, and
 * setSelectedPosition moves it.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.List;

import com.alvimex.book.R;

/**
 * 单元词汇-课程名称
 */
public class UnitWordLessonAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {
    /**
     * Position of the highlighted chip; the first item starts out highlighted.
     */
    private int selectedPosition = 0;

    public UnitWordLessonAdapter(@Nullable List<Lesson> data) {
        super(R.layout.textbook_adapter_unit_word_lesson, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Lesson lesson) {
        //根布局
        LinearLayout ll_root = holder.getView(R.id.ll_root);
        //课程名称
        TextView tv_name = holder.getView(R.id.tv_name);

        // 设置边距
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ll_root.getLayoutParams();

        // 第一个和最后一个Item设置更大边距
        if (holder.getAdapterPosition() == 0) {
            // For example, with 3 chips the margins are 14/6, 6/6 and 6/14 (left/right); a single
            // chip gets 14 on both sides.
            params.leftMargin = ScreenUtils.dpToPx(14.0F);
        } else {
            params.leftMargin = ScreenUtils.dpToPx(6.0F);
        }

        if (holder.getAdapterPosition() == getItemCount() - 1) {
            params.rightMargin = ScreenUtils.dpToPx(14.0F);
        } else {
            params.rightMargin = ScreenUtils.dpToPx(6.0F);
        }
        // Both margins are assigned on every bind because holders are recycled; writing the params
        // back applies them.
        ll_root.setLayoutParams(params);

        // The selected chip gets the checked background with white text; every other chip gets the
        // plain background with gray text.
        if (holder.getAdapterPosition() == selectedPosition) {
            ll_root.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_unit_name_check);
            tv_name.setTextColor(Color.WHITE);
        } else {
            ll_root.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_unit_name);
            tv_name.setTextColor(Color.parseColor("#999999"));
        }

        //短课程名称
        String shortUnitName = lesson.getShortUnitName();
        String lessonName = lesson.getLessonName();
        //课程名
        if (!TextUtils.isEmpty(shortUnitName)) {
            // The short name is preferred; the lesson name is used only when the short name is
            // empty.
            tv_name.setText(shortUnitName);
        } else {
            if (!TextUtils.isEmpty(lessonName)) {
                tv_name.setText(lessonName);
            }
        }


    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        // The old position is rebound before the new index is stored, so the old chip redraws
        // without highlight; convert compares against selectedPosition on each later bind.
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
    }
}
