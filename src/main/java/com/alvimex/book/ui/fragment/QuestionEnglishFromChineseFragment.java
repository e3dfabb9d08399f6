/*
 * Shows one vocabulary question in which the learner picks the English form of a Chinese word from
 * a list of options. The question and a show-answer flag come from the arguments or saved state in
 * onCreate. onCreateView then fills in the explanation, puts the Chinese word in the title and
 * builds the option list. The first pick is compared with the word's English text, reported to the
 * host through EnglishQuestionListener and marked on the list, after which the adapter's answer
 * callback is cleared. When the show-answer flag is set, the correct option is marked after half a
 * second without any pick.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Question;
import com.alvimex.book.ui.adapter.QuestionAnswerAdapter;

import com.alvimex.book.R;

import java.util.List;

/**
 * Displays a Chinese word's other language info with a question.
 */

public class QuestionEnglishFromChineseFragment extends Fragment {
    public static final String ARGUMENT_QUESTION = "com.alvimex.textbook.argument_question";
    public static final String ARGUMENT_SHOW_ANSWER = "com.alvimex.textbook.argument_show_answer";

    private TextView explainView;
    private TextView titleView;

    private RecyclerView answerList;

    /**
     * Null when neither arguments nor saved state supplied one; each use in initViews checks it.
     */
    private Question question;

    /**
     * When true, the right option is marked on its own after the list is built.
     */
    private boolean showAnswer;

    /**
     * Set in onAttach only when the activity implements EnglishQuestionListener; while null, picks
     * are marked but not reported.
     */
    private EnglishQuestionListener listener;

    /**
     * Each text is set only when present, so the layout's own text stays for a missing explanation
     * or word. Without options no adapter is attached, so neither picking nor the show-answer mark
     * happens.
     */
    private void initViews(View view) {
        explainView = view.findViewById(R.id.tv_explain);
        if (question != null && !TextUtils.isEmpty(question.getExplain())) {
            explainView.setText(question.getExplain());
        }

        titleView = view.findViewById(R.id.tv_title);
        if (question != null && question.getWord() != null && !TextUtils.isEmpty(question.getWord().getCnWord())) {
            titleView.setText(question.getWord().getCnWord());
        }

        answerList = view.findViewById(R.id.rv_answer);
        answerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (question != null && question.getOptions() != null && !question.getOptions().isEmpty()) {
            QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(question.getOptions());
            answerList.setAdapter(adapter);
            adapter.setAnswerListener((word, position) -> {
                // A pick is right only when it equals the word's English text exactly; a question
                // without a word counts every pick as wrong.
                if (question.getWord() != null && word.equals(question.getWord().getEnWord())) {
                    if (listener != null) {
                        listener.onAnswerChosen(true, question);
                    }

                    adapter.showResult(true, position);
                } else {
                    if (listener != null) {
                        listener.onAnswerChosen(false, question);
                    }

                    adapter.showResult(false, position);
                }
                // Removes this callback after the first result, so only the first pick is reported
                // and marked here.
                adapter.clearAnswerListener();
            });

            // Finds the first option equal to the correct English text. For options [x, y, z] with
            // z correct, the position is 2; with no match nothing is marked.
            if (showAnswer) {
                List<String> list = question.getOptions();
                int position = -1;
                for (int i = 0; i < list.size(); i++) {
                    String word = list.get(i);
                    if (question.getWord() != null && word.equals(question.getWord().getEnWord())) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    int finalPosition = position;
                    // The mark runs 500 ms later on the list's handler, after onCreateView has
                    // returned.
                    answerList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.showResult(true, finalPosition);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Packs the question and the show-answer flag into arguments; onCreate reads them back under
     * the same keys.
     */
    public static QuestionEnglishFromChineseFragment newInstance(Question question, boolean showAnswer) {
        QuestionEnglishFromChineseFragment fragment = new QuestionEnglishFromChineseFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_QUESTION, question);
        arguments.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EnglishQuestionListener) {
            listener = (EnglishQuestionListener) context;
        }
    }

    /**
     * A saved bundle takes priority; the arguments are read only on a first creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                question = getArguments().getParcelable(ARGUMENT_QUESTION);
                showAnswer = getArguments().getBoolean(ARGUMENT_SHOW_ANSWER);
            }
        } else {
            question = savedInstanceState.getParcelable(ARGUMENT_QUESTION);
            showAnswer = savedInstanceState.getBoolean(ARGUMENT_SHOW_ANSWER);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.textbook_fragment_question_english_from_chinese, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Same keys as the arguments, so onCreate reads either bundle the same way.
        outState.putParcelable(ARGUMENT_QUESTION, question);
        outState.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity to learn whether each question's first pick was right.
     */
    public interface EnglishQuestionListener {

        void onAnswerChosen(boolean isRight, Question question);

    }
}
