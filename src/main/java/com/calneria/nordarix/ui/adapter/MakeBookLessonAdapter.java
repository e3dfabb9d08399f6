/*
 * Lists the lessons of a book being made, grouping them under unit headers and nesting each
 * lesson's pages in an inner list. convert binds one lesson row: the unit header shows only on the
 * first lesson of a unit, and taps on the header, lesson name, add icon, delete icon or an inner
 * page each become a call on the single OnItemClickListener the host sets.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.makebook.MakeBookLessonModel;
import com.calneria.nordarix.model.makebook.MakeBookPageModel;

import java.util.List;

public class MakeBookLessonAdapter extends BaseQuickAdapter<MakeBookLessonModel, BaseViewHolder> {
    private final static String TAG = "MakeBookLessonAdapter";

    /**
     * Optional; each click handler checks it at tap time, so it may be set after rows are bound.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Lesson-level actions receive the row's MakeBookLessonModel; page-level actions receive the
     * page model from the inner list.
     */
    public interface OnItemClickListener {
        void addLesson(MakeBookLessonModel makeBookLessonModel);

        void addPage(MakeBookLessonModel makeBookLessonModel);

        void deleteLesson(MakeBookLessonModel makeBookLessonModel);

        void deletePage(MakeBookPageModel makeBookPageModel);

        void addSentence(MakeBookPageModel makeBookPageModel);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MakeBookLessonAdapter(@Nullable List<MakeBookLessonModel> data) {
        super(R.layout.adapter_make_book_lesson, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MakeBookLessonModel item) {
        FlexboxLayout llUnit = helper.getView(R.id.ll_unit);
        TextView tvUnitName = helper.getView(R.id.tv_unit_name);
        // Tapping the unit header calls addLesson with this lesson, the first of its unit and the
        // only row whose header is visible.
        if (item.isFirstInUnit()) {
            llUnit.setVisibility(View.VISIBLE);
            tvUnitName.setText(item.getUnitName());
            llUnit.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.addLesson(item);
                }
            });
        } else {
            // Rows are recycled, so the header must be hidden explicitly or a row that once showed
            // a unit would keep showing it.
            llUnit.setVisibility(View.GONE);
        }
        TextView tvLessonName = helper.getView(R.id.tv_lesson_name);
        tvLessonName.setText(item.getLessonName());
        tvLessonName.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.addPage(item);
            }
        });
        // The add icon and the lesson name trigger the same addPage call.
        ImageView ivAdd = helper.getView(R.id.iv_add);
        ivAdd.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.addPage(item);
            }
        });

        ImageView ivDeleteLesson = helper.getView(R.id.iv_delete_lesson);
        ivDeleteLesson.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.deleteLesson(item);
            }
        });

        // A new page adapter and layout manager are created on every bind. Null or empty page
        // lists remove the adapter from rv_page.
        List<MakeBookPageModel> pageList = item.getPageList();
        RecyclerView rv = helper.getView(R.id.rv_page);
        if (pageList != null && !pageList.isEmpty()) {
            rv.setLayoutManager(new LinearLayoutManager(mContext));
            MakeBookPageAdapter adapter = new MakeBookPageAdapter(pageList);
            rv.setAdapter(adapter);
            // Page taps become addSentence and page deletes become deletePage, both forwarded with
            // the page model.
            adapter.setListener(new MakeBookPageAdapter.OnPageActionListener() {
                @Override
                public void onItemClick(MakeBookPageModel pageModel) {
                    if (onItemClickListener != null) {
                        onItemClickListener.addSentence(pageModel);
                    }
                }

                @Override
                public void onDelete(MakeBookPageModel pageModel) {
                    if (onItemClickListener != null) {
                        onItemClickListener.deletePage(pageModel);
                    }
                }
            });
        } else {
            rv.setAdapter(null);
        }
    }

    /**
     * Skips the redraw when the list is already empty.
     */
    public void clear() {
        if (!mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged();
        }
    }
}
