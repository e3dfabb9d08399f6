/*
 * Binds the lessons of a table of contents to list rows. Each row shows a unit header only on the
 * first lesson of its unit, then the lesson name, then either a one-based page label or a
 * right-side icon. The adapter-wide unlocked flag and each lesson's free flag decide between the
 * label and the icon. setUnlocked changes that flag and rebinds every row at once, and each
 * lesson's check flag picks the row colors.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Lesson;

import java.util.List;

import com.alvimex.book.R;

public class BookListenerMenuAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {
    private static final String TAG = "BookListenerMenuAdapter";
    /**
     * Shared by all rows; when true, every lesson shows its page label whatever its own free flag
     * says.
     */
    private boolean unlocked;

    public BookListenerMenuAdapter(@Nullable List<Lesson> data) {
        super(R.layout.textbook_adapter_book_listener_menu, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, Lesson item) {
        LinearLayout llUnit = holder.getView(R.id.ll_unit);
        TextView tvUnitName = holder.getView(R.id.tv_unit_name);
        // The header is hidden explicitly on the other rows because a recycled view may still show
        // it from an earlier binding.
        if (item.isFirstInUnit()) {
            llUnit.setVisibility(View.VISIBLE);
            tvUnitName.setText(item.getUnitName());
        } else {
            llUnit.setVisibility(View.GONE);
        }
        int page = item.getBeginPage();
        TextView tvNo = holder.getView(R.id.tv_page_no);
        ImageView ivRight = holder.getView(R.id.iv_right);
        if (unlocked || item.isFree()) {
            tvNo.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.GONE);
            // beginPage is zero-based, so a lesson starting at page 0 reads 第1页.
            tvNo.setText("第" + (page + 1) + "页");
        } else {
            tvNo.setVisibility(View.GONE);
            ivRight.setVisibility(View.VISIBLE);
        }
        TextView tvName = holder.getView(R.id.tv_lesson_name);
        tvName.setText(item.getLessonName());

        // Both branches set both colors, so a recycled row never keeps the checked colors of
        // another lesson.
        if (item.isCheck()) {
            tvName.setTextColor(Color.parseColor("#409425"));
            tvNo.setTextColor(Color.parseColor("#409425"));
        } else {
            tvName.setTextColor(Color.parseColor("#3c3c3c"));
            tvNo.setTextColor(Color.parseColor("#ADADAD"));
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        this.notifyDataSetChanged();
    }
}
