/*
 * Lists lessons, each with its lesson name and a flow layout of tags that show each word's Chinese
 * meaning. A unit header appears only on lessons flagged as first in their unit. Tapping a tag
 * reports that Word through OnWordTagClickListener.
 */
package com.alvimex.book.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Word;
import com.alvimex.book.view.flowlayout.FlowLayout;
import com.alvimex.book.view.flowlayout.TagAdapter;
import com.alvimex.book.view.flowlayout.TagFlowLayout;

import java.util.List;

import com.alvimex.book.R;

public class WordChineseListAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {
    /**
     * Set through setOnWordTagClickListener; tag taps are dropped while it is null.
     */
    private OnWordTagClickListener listener;

    public WordChineseListAdapter(@Nullable List<Lesson> data) {
        super(R.layout.textbook_adapter_word_chinese_list, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Lesson lesson) {
        //单元
        LinearLayout ll_unit = holder.getView(R.id.ll_unit);
        //单元名称
        TextView tv_unit_name = holder.getView(R.id.tv_unit_name);

        // The header is shown only for the first lesson of a unit and hidden otherwise, so a
        // recycled row loses a header it no longer needs.
        if (lesson.isFirstInUnit()) {
            ll_unit.setVisibility(View.VISIBLE);
            String unitName = lesson.getUnitName();
            tv_unit_name.setText(unitName);
        } else {
            ll_unit.setVisibility(View.GONE);
        }

        //课程名
        TextView tv_lesson_name = holder.getView(R.id.tv_lesson_name);
        String lessonName = lesson.getLessonName();
        tv_lesson_name.setText(lessonName);

        //生词
        TagFlowLayout flowlayout_word = holder.getView(R.id.flowlayout_word);

        List<Word> words = lesson.getWords();
        // With no words, the flow layout is hidden and binding stops before a tag adapter is made.
        if (null == words || words.isEmpty()) {
            flowlayout_word.setVisibility(View.GONE);
            return;
        }

        flowlayout_word.setVisibility(View.VISIBLE);
        // A new tag adapter is built over the lesson's word list on every bind. Each tag is
        // inflated without being attached to flowlayout_word and shows the word's Chinese text.
        TagAdapter tagAdapter = new TagAdapter<Word>(words) {
            @Override
            public View createView(FlowLayout flowLayout, int i, Word word) {
                // 创建自定义的TagView
                View tagView = mLayoutInflater.inflate(R.layout.textbook_adapter_word_chinese_item, flowlayout_word, false);
                // 设置标签文本
                TextView tv_chinese_word = tagView.findViewById(R.id.tv_chinese_word);
                tv_chinese_word.setText(word.getCnWord());
                return tagView;
            }
        };

        flowlayout_word.setAdapter(tagAdapter);
        // 设置Tag点击监听器
        flowlayout_word.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (null != listener) {
                    // The tag position indexes the same words list the tags were built from, so
                    // tag i reports words.get(i).
                    listener.onWordTagClick(words.get(position));
                }
                // Returns true whether or not a listener is set.
                return true;
            }
        });

    }

    public void setOnWordTagClickListener(OnWordTagClickListener listener) {
        this.listener = listener;
    }

    public interface OnWordTagClickListener {
        void onWordTagClick(Word word);
    }
}
