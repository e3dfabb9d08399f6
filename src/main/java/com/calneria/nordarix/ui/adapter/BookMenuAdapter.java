/*
 * Binds each lesson of a book's table of contents to a row with a title, an optional subtitle, a
 * start-page label and a side marker. The lesson's check flag sets the row style: checked rows use
 * the theme color and the plain label drawable, and the rest use grey text and the grey label
 * drawable. The flag is read from the model on every bind. To move the highlight, a caller updates
 * the flags and notifies the adapter.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.LessonModel;

import java.util.List;

/**
 * App name：MY_TEXTBOOK
 * Describe：侧边课时目录
 */
public class BookMenuAdapter extends BaseQuickAdapter<LessonModel, BaseViewHolder> {
    private static final String TAG = "BookMenuAdapter";

    public BookMenuAdapter(@Nullable List<LessonModel> data) {
        super(R.layout.adapter_book_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LessonModel item) {
        View viewLabel = helper.getView(R.id.view_label);
        TextView tvLessonName = helper.getView(R.id.tv_lesson_name);
        TextView tvLessonSubName = helper.getView(R.id.tv_lessonSubName);
        tvLessonName.setText(item.getLessonTitle());
        // The subtitle is hidden when it is empty and also when it holds the literal text "null"
        // in any letter case, so a value such as "NULL" is never shown.
        if (!TextUtils.isEmpty(item.getLessonSubtitle()) && !item.getLessonSubtitle()
                .equalsIgnoreCase("null")) {
            tvLessonSubName.setVisibility(View.VISIBLE);
            tvLessonSubName.setText(item.getLessonSubtitle());
        } else {
            tvLessonSubName.setVisibility(View.GONE);
        }
        if (item.isCheck()) {
            tvLessonName.setTextColor(ContextCompat.getColor(mContext, R.color.color_theme));
            tvLessonSubName.setTextColor(ContextCompat.getColor(mContext, R.color.color_theme));
            viewLabel.setBackgroundResource(R.drawable.shape_label_2);
        } else {
            tvLessonName.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
            tvLessonSubName.setTextColor(ContextCompat.getColor(mContext, R.color.colorText91));
            viewLabel.setBackgroundResource(R.drawable.shape_label_2_grey);
        }

        helper.setText(R.id.tv_pageNo, "第" + item.getBeginPage() + "页");
    }
}
