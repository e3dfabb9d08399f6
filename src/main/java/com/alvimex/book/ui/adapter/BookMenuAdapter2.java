/*
 * Binds the lessons of a book's table of contents to rows. Each row has a unit header only on the
 * first lesson of its unit, the lesson name, and a one-based page label that is always shown. Each
 * lesson's check flag switches both texts to the highlight color. There is no locked or free state
 * here.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Lesson;

import java.util.List;

import com.alvimex.book.R;

/**
 * 存放课本目录的上下级菜单
 */
public class BookMenuAdapter2 extends BaseQuickAdapter<Lesson, BaseViewHolder> {
    private static final String TAG = "BookMenuAdapter2";

    public BookMenuAdapter2(@Nullable List<Lesson> data) {
        super(R.layout.textbook_adapter_book_menu2, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, Lesson item) {
        LinearLayout llUnit = holder.getView(R.id.ll_unit);
        TextView tvUnitName = holder.getView(R.id.tv_unit_name);
        // Other rows hide the header explicitly so a recycled view does not keep it.
        if (item.isFirstInUnit()) {
            llUnit.setVisibility(View.VISIBLE);
            tvUnitName.setText(item.getUnitName());
        } else {
            llUnit.setVisibility(View.GONE);
        }
        int page = item.getBeginPage();
        TextView tvNo = holder.getView(R.id.tv_page_no);
        // beginPage is zero-based: a lesson starting at page 4 shows 第5页.
        tvNo.setText("第" + (page + 1) + "页");
        TextView tvName = holder.getView(R.id.tv_lesson_name);
        tvName.setText(item.getLessonName());

        // Both colors are set in each branch, so recycling cannot leak the checked look to another
        // lesson.
        if (item.isCheck()) {
            tvName.setTextColor(Color.parseColor("#409425"));
            tvNo.setTextColor(Color.parseColor("#409425"));
        } else {
            tvName.setTextColor(Color.parseColor("#3c3c3c"));
            tvNo.setTextColor(Color.parseColor("#ADADAD"));
        }

    }

}
