/*
 * Builds a bottom-anchored lesson list dialog whose scrolling area is capped at 70% of screen
 * height. The Builder collects the lessons, a title, a check mode and a selected lesson. build
 * creates a LessonListAdapter2 from them and relays the adapter's two click callbacks to a
 * LessonClickListener together with the dialog. setLessons first marks, through setFirstInUnit,
 * the first lesson in list order of each book-and-unit pair.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.ui.adapter.LessonListAdapter2;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.view.MaxHeightScrollView;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.List;

public class LessonBottomSheetDialog extends AppCompatDialog {

    public LessonBottomSheetDialog(Context context) {
        super(context);
    }

    public LessonBottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // ===== 回调接口 =====
    public interface LessonClickListener {
        void onLessonClick(DialogInterface dialog, int index);
        void onLessonAction(DialogInterface dialog, int index, String type, Lesson data);
    }

    // ===== Builder =====
    public static class Builder {

        private final Context context;

        // ===== 数据与配置 =====
        private List<Lesson> lessons;
        private String title;
        private LessonClickListener listener;

        /**
         * Created only in build, so setters that push to it do nothing before the first build and
         * afterwards affect only the most recently built dialog.
         */
        private LessonListAdapter2 adapter;
        private boolean showCheck;
        private Lesson selectedLesson;

        // ===== 控件 =====
        private MaxHeightScrollView scrollView;
        private RecyclerView lessonRecycler;
        private ImageView backButton;

        public Builder(Context context) {
            this.context = context;
        }

        // ==========================================================
        // 绑定所有 View
        // ==========================================================
        private void bindViews(View root) {
            backButton = root.findViewById(R.id.iv_back);
            scrollView = root.findViewById(R.id.scrollView);
            lessonRecycler = root.findViewById(R.id.rv_lesson);
        }

        // ==========================================================
        // 构建 Dialog
        // ==========================================================
        public LessonBottomSheetDialog build() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LessonBottomSheetDialog dialog =
                    new LessonBottomSheetDialog(context, R.style.dialogCommon);

            View view = inflater.inflate(
                    R.layout.textbook_dialog_lesson_bottom_sheet,
                    null
            );

            dialog.addContentView(
                    view,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );

            // 绑定控件
            bindViews(view);

            // ===== ScrollView 高度限制 =====
            int maxHeight = (int) (ScreenUtils.getScreenHeight() * 0.7);
            // The cap is 70% of screen height truncated to int, so a 2400 px screen gives 1680 px;
            // taller content scrolls.
            scrollView.setMaxHeight(maxHeight);

            // ===== RecyclerView =====
            lessonRecycler.setLayoutManager(new LinearLayoutManager(context));

            // Takes the lessons and title as they stand now; calling setLessons after build does
            // not reach this adapter.
            adapter = new LessonListAdapter2(
                    lessons,
                    title,
                    showCheck
            );
            // A preselected lesson is applied before the adapter is attached.
            if (selectedLesson != null) adapter.setCheckedLesson(selectedLesson);
            lessonRecycler.setAdapter(adapter);

            // Both callbacks read the Builder's listener field when they fire, so a listener set
            // after build still gets them.
            adapter.setLessonClickListener(new LessonListAdapter2.OnLessonClickListener() {
                @Override
                public void onLockedLessonClick(int position) {
                    if(listener != null){
                        listener.onLessonClick(dialog, position);
                    }
                }

                @Override
                public void onLessonClick(int position, String type, Lesson data) {
                    if (listener != null) {
                        listener.onLessonAction(dialog, position, type, data);
                    }
                }
            });

            // ===== 返回按钮 =====
            backButton.setOnClickListener(v -> dialog.dismiss());

            dialog.setContentView(view);

            // ===== Window 设置 =====
            Window window = dialog.getWindow();
            // Sets bottom gravity, the slide animation and full screen width; the height follows
            // the layout.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(
                        R.style.BottomDialog_Animation
                );

                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ScreenUtils.getScreenWidth();
                dialog.getWindow().setAttributes(params);
            }

            return dialog;
        }

        // ===== 以下 setter 全部链式 =====

        public Builder setLessons(List<Lesson> lessons, String title) {
            // Null or empty input keeps the previous list. Otherwise every flag is reset, then
            // each lesson in order is marked first only if no lesson with the same book and unit
            // id is marked yet. For example A(b1,u1), B(b1,u1), C(b1,u2) become true, false, true.
            // The caller's Lesson objects are changed in place and collected into a new list.
            if(lessons != null && !lessons.isEmpty()){
                for (Lesson lesson : lessons){
                    lesson.setFirstInUnit(false);
                }
                List<Lesson> markedLessons = new ArrayList<>();
                for (int i = 0; i < lessons.size(); i++) {
                    Lesson lesson = lessons.get(i);
                    boolean isFirst = false;
                    // The scan covers the whole list, but only earlier lessons can be marked yet,
                    // and this lesson itself was reset to false above.
                    for (Lesson data : lessons) {
                        if(lesson.getBookId().equals(data.getBookId())) {
                            if (lesson.getUnitId().equals(data.getUnitId())) {
                                if(data.isFirstInUnit()) {
                                    isFirst = true;
                                    break;
                                }
                            }
                        }
                    }
                    lesson.setFirstInUnit(!isFirst);
                    markedLessons.add(lesson);
                }
                this.lessons = markedLessons;
            }
            // A null or empty title keeps the one set before.
            if(!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            return this;
        }

        public Builder setListener(LessonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectedLesson(Lesson selectedLesson){
            // The lesson is kept for the next build and also pushed to an adapter that already
            // exists.
            this.selectedLesson = selectedLesson;
            if(selectedLesson != null && adapter != null) adapter.setCheckedLesson(selectedLesson);
            return this;
        }

        /**
         * Stored for the next build and, if a dialog was already built, pushed to its adapter
         * through setFreeAll.
         */
        public Builder setShowCheck(boolean showCheck) {
            this.showCheck = showCheck;
            if(adapter != null) adapter.setFreeAll(showCheck);
            return this;
        }
    }
}
