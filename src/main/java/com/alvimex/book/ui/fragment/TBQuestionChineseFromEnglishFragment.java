/*
 * Shows a vocabulary question: the English word, an explanation and a list of Chinese options. The
 * question and the showAnswer flag come from the arguments, or from saved state after recreation.
 * A tapped option is compared with the word's Chinese meaning, and the result is both drawn by the
 * adapter and reported to the host activity. After the first tap the answer listener is removed,
 * so each question takes a single attempt. When showAnswer is set, the correct option is
 * highlighted on its own half a second after setup.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;
import com.alvimex.book.bean.Question;
import com.alvimex.book.ui.adapter.QuestionAnswerAdapter;

import java.util.List;

public class TBQuestionChineseFromEnglishFragment extends Fragment {

    public static final String ARGUMENT_QUESTION = "com.alvimex.textbook.argument_question";
    public static final String ARGUMENT_SHOW_ANSWER = "com.alvimex.textbook.argument_show_answer";

    private TextView tv_explain, tv_title;
    private RecyclerView rv_answer;
    private Question question;
    private boolean showAnswer;
    /**
     * Stays null when the host activity does not implement the interface; answers are then still
     * shown but not reported.
     */
    private OnQuestionItemClickListener onQuestionItemClickListener;

    public static TBQuestionChineseFromEnglishFragment newInstance(Question question, boolean showAnswer) {
        TBQuestionChineseFromEnglishFragment fragment = new TBQuestionChineseFromEnglishFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_QUESTION, question);
        args.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnQuestionItemClickListener){
            onQuestionItemClickListener = (OnQuestionItemClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments; both paths restore the same two fields.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARGUMENT_QUESTION, question);
        outState.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);
        // Values are put before super so that they are included in the saved bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.textbook_fragment_question_chinese_from_english, container, false);
        setupUI(root);
        return root;
    }

    private void setupUI(View root) {
        tv_explain = root.findViewById(R.id.tv_explain);
        if (question != null && !TextUtils.isEmpty(question.getExplain())) {
            tv_explain.setText(question.getExplain());
        }

        tv_title = root.findViewById(R.id.tv_title);
        if (question != null && question.getWord() != null && !TextUtils.isEmpty(question.getWord().getEnWord())) {
            tv_title.setText(question.getWord().getEnWord());
        }

        rv_answer = root.findViewById(R.id.rv_answer);
        rv_answer.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_answer.setHasFixedSize(true);

        // With no options no adapter is set, so the list stays empty and nothing can be answered.
        if (question != null && question.getOptions() != null && !question.getOptions().isEmpty()) {
            QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(question.getOptions());
            rv_answer.setAdapter(adapter);
            adapter.setAnswerListener((answer, position) -> {
                // The comparison uses equals on the option text, so it must match getCnWord
                // exactly; a question without a word counts every answer as wrong.
                if (question.getWord() != null && answer.equals(question.getWord().getCnWord())) {
                    if (onQuestionItemClickListener != null){
                        onQuestionItemClickListener.onAnswerClick(true, question);
                    }
                    adapter.showResult(true, position);
                } else {
                    if (onQuestionItemClickListener != null){
                        onQuestionItemClickListener.onAnswerClick(false, question);
                    }
                    adapter.showResult(false, position);
                }
                // Removing the listener after the first tap locks the question, so later taps
                // neither change the result nor report again.
                adapter.clearAnswerListener();
            });

            if (showAnswer){
                List<String> options = question.getOptions();
                int index = -1;
                // Finds the first option equal to the Chinese word; with options "猫","狗" and word
                // "狗" the index is 1, and with no match nothing is shown.
                for (int i =0; i < options.size(); i++){
                    String option = options.get(i);
                    if (question.getWord() != null && option.equals(question.getWord().getCnWord())){
                        index = i;
                        break;
                    }
                }
                if (index != -1){
                    int finalIndex = index;
                    // The 500 ms delay lets the list lay out its rows before the adapter marks the
                    // correct one.
                    rv_answer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.showResult(true, finalIndex);
                        }
                    }, 500);
                }
            }
        }
    }

    public interface OnQuestionItemClickListener{
        void onAnswerClick(boolean isRight, Question question);
    }

}
