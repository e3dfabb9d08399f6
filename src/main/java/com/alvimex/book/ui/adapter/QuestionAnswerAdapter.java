/*
 * Binds answer option strings into tappable rows and can mark one of them right or wrong. A tap is
 * throttled against one timestamp shared by all rows and then reported to AnswerSelectListener
 * with the option text and its position; the adapter does not judge the answer. The host passes
 * its verdict to showResult, which stores the verdict and position and rebinds every row. The
 * chosen row then shows a result icon, a colored background and a shrinking animation, and all
 * other rows return to the normal option style.
 */
package com.alvimex.book.ui.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import com.alvimex.book.R;

/**
 * 题目选项适配器
 */
public class QuestionAnswerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    //题目点击间隔时间
    private static final int CLICK_INTERVAL_MS = 1000;
    //上次点击时间：为了防止重复点击
    private long lastClickTime = 0;
    //判断此题目正确与否
    private boolean correct;
    //被选中的选项position
    private int selectedPosition = -1;
    /**
     * Holds at most one listener: setAnswerListener ignores null, so only clearAnswerListener can
     * remove it.
     */
    private AnswerSelectListener listener;

    public QuestionAnswerAdapter(@Nullable List<String> data) {
        super(R.layout.textbook_adapter_question_answer, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        TextView tvAnswer = helper.getView(R.id.tv_answer);
        tvAnswer.setText(item);

        ImageView resultIv = helper.getView(R.id.iv_result);

        //结果展示
        int position = helper.getAdapterPosition();
        // selectedPosition starts at -1, so no row shows a result until showResult is called.
        if (selectedPosition == position) {
            resultIv.setVisibility(View.VISIBLE);
            if (correct) {
                resultIv.setImageResource(R.drawable.word_exercise_right);
                tvAnswer.setBackgroundResource(R.drawable.shape_bg_question_answer_right);
            } else {
                resultIv.setImageResource(R.drawable.word_exercise_wrong);
                tvAnswer.setBackgroundResource(R.drawable.shape_bg_question_answer_wrong);
            }
            // The animation runs again each time the selected row is rebound, for example on every
            // call to showResult.
            playResultAnimation(resultIv);
        } else {
            resultIv.setVisibility(View.GONE);
            tvAnswer.setBackgroundResource(R.drawable.selector_question_option);
        }

        //答题点击，间隔时间内的重复点击忽略
        helper.itemView.setOnClickListener(v -> {
            // The timestamp is shared by all rows, and ignored taps do not update it. If a tap is
            // accepted at t=0, a tap on any option at 600 ms is dropped and one at 1000 ms is
            // accepted.
            if (System.currentTimeMillis() - lastClickTime >= CLICK_INTERVAL_MS) {
                lastClickTime = System.currentTimeMillis();
                if (listener != null) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // matches the row's current place in the list.
                    listener.onAnswerSelected(item, helper.getAdapterPosition());
                }
            }
        });
    }

    /**
     * 展示选择结果
     *
     * @param correct  正确or错误
     * @param position 点击选项的位置
     */
    @SuppressLint("NotifyDataSetChanged")
    public void showResult(boolean correct, int position) {
        // The verdict applies only to this position; a later call moves the result mark and
        // replaces the verdict.
        this.correct = correct;
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 只能设置一个监听
     */
    public void setAnswerListener(@Nullable AnswerSelectListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * 清除监听
     */
    public void clearAnswerListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * 播放结果出现的动画：缩小
     */
    private void playResultAnimation(final View view) {
        // Both axes scale from 2x through 1.5x back to normal size over 500 ms.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 2f, 1.5f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 2f, 1.5f, 1f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder);
        animator.setDuration(500);

        animator.start();
    }

    public interface AnswerSelectListener {
        /**
         * @param selectedAnswer 选择的答案
         * @param position       点击选项的位置
         */
        void onAnswerSelected(String selectedAnswer, int position);
    }
}
