package com.alvimex.book.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvimex.book.bean.Question;
import com.alvimex.book.utils.QuestionCache;
import com.alvimex.book.utils.common.StatusBarUtils;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习结果：本次单词练习答对、答错的题数和正确率；有错题时可进入错题重做。
 */
public class TBExerciseResultActivity extends TBaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TBExerciseResultActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.textbook_activity_exercise_result);

        QuestionCache cache = QuestionCache.getInstance();
        List<Question> right = cache.getNormalQuestions();
        List<Question> wrong = cache.getReviewQuestions();
        int rightCount = right == null ? 0 : right.size();
        int wrongCount = wrong == null ? 0 : wrong.size();
        int total = rightCount + wrongCount;

        ((TextView) findViewById(R.id.tv_score)).setText(String.valueOf(total == 0 ? 0 : rightCount * 100 / total));
        ((TextView) findViewById(R.id.tv_right_count)).setText("答对 " + rightCount + " 题");
        ((TextView) findViewById(R.id.tv_error_count)).setText("答错 " + wrongCount + " 题");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_finish).setOnClickListener(v -> finish());
        View review = findViewById(R.id.tv_review);
        review.setVisibility(wrongCount > 0 ? View.VISIBLE : View.GONE);
        review.setOnClickListener(v -> {
            startActivity(TBWordExerciseActivity.createWrongQuestionIntent(this, new ArrayList<>(wrong)));
            finish();
        });
    }
}
