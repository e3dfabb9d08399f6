/*
 * Binds each Lesson into a row with three parts: a unit header that appears only on the first
 * lesson of a unit, the lesson name with add and delete buttons, and a nested list of the lesson's
 * pages. Every bind creates a new MakeBookPageAdapter for that nested list and relays its page
 * callbacks to the one LessonActionListener held here, so the host handles lesson and page events
 * through a single interface. setViewMode stores a mode and rebinds all rows; in mode 5 only the
 * page lists stay visible. Every click handler reads the listener when the click happens, so a
 * listener set after binding still receives events.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;

import java.util.List;

import com.alvimex.book.R;

/**
 * 自制课本：制作课本单元、课时列表
 */
public class MakeBookLessonAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {
    private static final String TAG = "MakeBookLessonAdapter";
    /**
     * Starts at 0; convert compares it only against 5, and every other value binds the full row.
     */
    private int viewMode = 0;
    /**
     * Null means clicks on units, lessons and pages are silently dropped.
     */
    private LessonActionListener listener;

    public MakeBookLessonAdapter(@Nullable List<Lesson> data) {
        super(R.layout.textbook_adapter_make_book_lesson, data);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void convert(BaseViewHolder helper, Lesson item) {
        FlexboxLayout unitView = helper.getView(R.id.ll_unit);
        View moduleLine = helper.getView(R.id.view_module_line);
        LinearLayout lessonView = helper.getView(R.id.ll_lesson);
        TextView unitName = helper.getView(R.id.tv_unit_name);

        // In mode 5 the header, divider and lesson views are hidden and get no new click
        // listeners, but the page list further down is still bound.
        if (viewMode == 5) {
            unitView.setVisibility(View.GONE);
            moduleLine.setVisibility(View.GONE);
            lessonView.setVisibility(View.GONE);

        } else {
            //如果该课时是第一课时，即单元的第一课，显示单元名称；否则不显示
            if (item.isFirstInUnit()) {
                // Visibility is set in both branches because a recycled row may still carry the
                // state of the lesson it showed before.
                unitView.setVisibility(View.VISIBLE);
                unitName.setText(item.getUnitName());
                //点击单元标题
                unitView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onUnitClick(item);
                    }
                });

            } else {
                unitView.setVisibility(View.GONE);
            }

            // Restored explicitly because a recycled row may have been hidden while the mode was
            // 5.
            moduleLine.setVisibility(View.VISIBLE);
            lessonView.setVisibility(View.VISIBLE);

            //课时
            TextView lessonName = helper.getView(R.id.tv_lesson_name);
            lessonName.setText(item.getLessonName());

            //点击课时名称
            lessonName.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLessonClick(item);
                }
            });

            // The add icon fires the same onLessonClick as the lesson name, so the listener
            // receives identical calls from both.
            helper.getView(R.id.iv_add).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLessonClick(item);
                }
            });

            //删除课时
            ImageView deleteLessonBtn = helper.getView(R.id.iv_delete_lesson);
            deleteLessonBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteLesson(item);
                }
            });
        }

        //所有页
        List<Page> pageList = item.getPages();
        RecyclerView pageRv = helper.getView(R.id.rv_page);
        // A null or empty page list only hides the nested list; the adapter from an earlier bind
        // stays attached but invisible.
        if (pageList == null || pageList.isEmpty()) {
            pageRv.setVisibility(View.GONE);

        } else {
            pageRv.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are created on every bind, so the nested list does
            // not keep its scroll position across rebinds.
            pageRv.setLayoutManager(new LinearLayoutManager(mContext));
            MakeBookPageAdapter pageAdapter = new MakeBookPageAdapter(pageList);
            pageRv.setAdapter(pageAdapter);
            // Each page event is forwarded only if a lesson listener is set at the moment of the
            // click.
            pageAdapter.setPageActionListener(new MakeBookPageAdapter.PageActionListener() {
                @Override
                public void onDeletePage(Page page) {
                    if (listener != null) {
                        listener.onDeletePage(page);
                    }
                }

                @Override
                public void onPageClick(Page page) {
                    if (listener != null) {
                        listener.onPageClick(page);
                    }
                }
            });
        }
    }

    /**
     * 视图模式：为5时隐藏单元、分隔线与课时
     *
     * @param viewMode 视图模式
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        // A full rebind is needed because the mode changes the layout of every row, not just one.
        notifyDataSetChanged();
    }

    public void setLessonActionListener(LessonActionListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is notified when the list is already empty, which avoids a needless full rebind.
     */
    public void clear() {
        //清空数据
        if (!mData.isEmpty()) {
            this.mData.clear();
            notifyDataSetChanged();
        }
    }

    public interface LessonActionListener {
        //删除第几页
        void onDeletePage(Page page);

        //点击某页
        void onPageClick(Page page);

        //点击单元标题
        void onUnitClick(Lesson lesson);

        //删除课
        void onDeleteLesson(Lesson lesson);

        //点击课时名称或添加按钮
        void onLessonClick(Lesson lesson);
    }
}
