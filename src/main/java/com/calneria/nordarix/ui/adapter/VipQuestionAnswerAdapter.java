/*
 * Binds each QuestionAnswerModel to a row showing the question in fake bold with the answer below
 * it.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.QuestionAnswerModel;

import java.util.List;

/**
 * vip问答适配器
 */
public class VipQuestionAnswerAdapter extends BaseQuickAdapter<QuestionAnswerModel, BaseViewHolder> {

    public VipQuestionAnswerAdapter(@Nullable List<QuestionAnswerModel> data) {
        super(R.layout.adapter_vip_question_answer, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, QuestionAnswerModel item) {
        TextView tvQuestion = holder.getView(R.id.tv_question);
        TextView tvAnswer = holder.getView(R.id.tv_answer);

        // Fake bold is set on the question's paint at every bind, so only the question is
        // emphasised and the answer keeps its normal weight.
        tvQuestion.getPaint().setFakeBoldText(true);
        tvQuestion.setText(item.getQuestion());
        tvAnswer.setText(item.getAnswer());
    }
}
