/*
 * Binds Lesson rows into a list whose title text, right-hand icon and click routing depend on a
 * listType string fixed at construction. convert shows a unit header only on a unit's first lesson
 * and builds the lesson title. In "listener" mode it also shows an arrow or a lock icon, chosen
 * from freeAll and the lesson's free flag. Clicks pass through one 600 ms throttle shared by all
 * rows, then reach the OnLessonClickListener set through setLessonClickListener; with no listener
 * set, clicks do nothing. setCheckedLesson and setFreeAll change item or adapter state and then
 * rebind the whole list.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.List;

import com.alvimex.book.R;

public class LessonListAdapter2 extends BaseQuickAdapter<Lesson, BaseViewHolder> {
    private static final String TAG = "LessonListAdapter2";
    private static final long CLICK_INTERVAL_MS = 600; // 最小点击间隔（毫秒）

    /**
     * Only "word_list", "recite_words" and "listener" are handled; any other value gives the plain
     * lesson name, leaves the icon untouched and makes clicks call nothing.
     */
    private String listType;
    private boolean freeAll;

    /**
     * Icon edge lengths in pixels, converted once from 12 dp and 20 dp so that each bind only
     * assigns them.
     */
    private final int arrowSize;
    private final int lockSize;

    // 存储上次点击时间
    private long lastClickTime;
    private OnLessonClickListener listener;

    public LessonListAdapter2(@Nullable List<Lesson> data, String listType, boolean isFreeAll) {
        super(R.layout.textbook_adapter_word_menu2, data);
        arrowSize = ScreenUtils.dp2px(12.f);
        lockSize = ScreenUtils.dp2px(20.f);
        this.listType = listType;
        this.freeAll = isFreeAll;
    }

    /**
     * Both icon helpers swap the image and also resize the view to a square, because the arrow and
     * the lock use different sizes and a recycled row may hold either one.
     */
    private void showArrowIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.icon_arrow_right);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = lp.width = arrowSize;
        imageView.setLayoutParams(lp);
    }

    private void showLockIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.icon_book_lock);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = lp.width = lockSize;
        imageView.setLayoutParams(lp);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Lesson item) {
        LinearLayout ll_unit_name = helper.getView(R.id.ll_unit);
        TextView tv_unit_name = helper.getView(R.id.tv_unit_name);
        ImageView iv_right = helper.getView(R.id.iv_right);
        if (item.isFirstInUnit()) {
            // 显示 Unit
            ll_unit_name.setVisibility(View.VISIBLE);
            tv_unit_name.setText(item.getUnitName());
        } else {
            // 不显示 Unit
            ll_unit_name.setVisibility(View.GONE);
        }
        TextView tv_lesson_name = helper.getView(R.id.tv_lesson_name);
        tv_lesson_name.setText(item.getLessonName());
        if ("word_list".equals(listType)) {
            // The suffix is added only for subject ids "en" or "cn" (any case). Other ids show
            // the plain lesson name.
            if (!TextUtils.isEmpty(item.getSubjectId())) {
                if (item.getSubjectId().equalsIgnoreCase("en")) {
                    tv_lesson_name.setText(item.getLessonName() + " 词汇表");
                } else if (item.getSubjectId().equalsIgnoreCase("cn")) {
                    tv_lesson_name.setText(item.getLessonName() + " 生字表");
                }
            }
        } else if ("recite_words".equals(listType)) {
            if (!TextUtils.isEmpty(item.getSubjectId())) {
                if (item.getSubjectId().equalsIgnoreCase("en")) {
                    tv_lesson_name.setText(item.getLessonName() + " 天天背单词");
                } else if (item.getSubjectId().equalsIgnoreCase("cn")) {
                    tv_lesson_name.setText(item.getLessonName() + " 背生字");
                }
            }
        } else if ("listener".equals(listType)) {
            tv_lesson_name.setText(item.getLessonName());
            // freeAll overrides per-lesson locks; when it is false, isFree decides between the
            // arrow and the lock.
            if (freeAll) {
                showArrowIcon(iv_right);
            } else {
                if (item.isFree()) {
                    showArrowIcon(iv_right);
                } else {
                    showLockIcon(iv_right);
                }
            }
        }
        // isCheck is set by setCheckedLesson, which rebinds every row so the color follows the
        // flag.
        if (item.isCheck()) {
            tv_lesson_name.setTextColor(Color.parseColor("#409425"));
        } else {
            tv_lesson_name.setTextColor(Color.parseColor("#3c3c3c"));
        }
        helper.getView(R.id.ll_unit_words).setOnClickListener(v -> {
            // lastClickTime is shared by every row and is updated even when a click is dropped, so
            // a click passes only when more than 600 ms have passed since the previous click
            // anywhere in the list. Example: after an accepted click at 1000 ms, clicks at 1400
            // and 1900 give intervals of 400 and 500 and are both ignored, while one at 2600
            // passes.
            long now = SystemClock.uptimeMillis();
            long interval = now - lastClickTime;
            lastClickTime = now;

            if (interval > CLICK_INTERVAL_MS) {
                if (null != listener) {
                    if ("word_list".equals(listType)) {
                        // The position is read at click time rather than bind time, so it reflects
                        // moves made since the row was bound.
                        listener.onLessonClick(helper.getAdapterPosition(), listType, item);
                    } else if ("recite_words".equals(listType)) {
                        listener.onLessonClick(helper.getAdapterPosition(), listType,  item);
                    } else if ("listener".equals(listType)) {
                        // Uses the same rule as the icon in convert: a row showing the lock sends
                        // only its position, to onLockedLessonClick.
                        if (freeAll || item.isFree()) {
                            listener.onLessonClick(helper.getAdapterPosition(), listType, item);
                        } else {
                            listener.onLockedLessonClick(helper.getAdapterPosition());
                        }
                    }
                }
            }
         });
    }

    public void setLessonClickListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCheckedLesson(Lesson item) {
        // Items are matched by equals(); an item that is not in the list leaves every check flag
        // as it was. Otherwise the found index is set and all others are cleared, so index 3 in 6
        // items leaves only item 3 checked.
        if (mData.isEmpty()) return;
        int checkedIndex = mData.indexOf(item);
        if (checkedIndex == -1) return;
        for (int i = 0; i < mData.size(); i++) {
            if (i == checkedIndex) {
                mData.get(i).setCheck(true);
            } else {
                mData.get(i).setCheck(false);
            }
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFreeAll(boolean freeAll) {
        this.freeAll = freeAll;
        notifyDataSetChanged();
    }

    public interface OnLessonClickListener {
        void onLessonClick(int position, String listType, Lesson lesson);
        void onLockedLessonClick(int position);
    }
}
