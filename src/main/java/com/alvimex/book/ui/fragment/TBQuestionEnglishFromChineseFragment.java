/*
 * Shows a Chinese word with its explanation and a list of English options, and grades the option
 * the user taps against the question's English word. The Question and the show-answer flag go into
 * the arguments Bundle in newInstance. onCreate reads them back from the arguments, or from the
 * saved state after recreation, and onSaveInstanceState writes them out again. onCreateView builds
 * the views from those fields, which the fragment lifecycle loads first. Each tap result is
 * reported to the host activity if it implements OnQuestionItemClickListener.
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

import com.alvimex.book.R;
import com.alvimex.book.bean.Question;
import com.alvimex.book.ui.adapter.QuestionAnswerAdapter;

import java.util.List;

public class TBQuestionEnglishFromChineseFragment extends Fragment {
    public static final String ARGUMENT_QUESTION = "com.alvimex.textbook.argument_question";
    public static final String ARGUMENT_SHOW_ANSWER = "com.alvimex.textbook.argument_show_answer";

    private TextView tv_explain;
    private TextView tv_title;
    private RecyclerView rv_answer;

    private OnQuestionItemClickListener onQuestionItemClickListener;

    private Question question;
    private boolean showAnswer;

    /**
     * The question and flag go into arguments rather than fields because the system recreates
     * fragments through the no-argument constructor and restores only the arguments.
     */
    public static TBQuestionEnglishFromChineseFragment newInstance(Question question, boolean showAnswer) {

        TBQuestionEnglishFromChineseFragment fragment = new TBQuestionEnglishFromChineseFragment();
        Bundle args = new Bundle();

        args.putParcelable(ARGUMENT_QUESTION, question);
        args.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host gets the whole Question with each result, so it can tell which question was
     * answered.
     */
    public interface OnQuestionItemClickListener {
        void onAnswerClick(boolean isCorrect, Question question);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface leaves the listener null; taps are still
        // graded and shown, just not reported.
        if (context instanceof OnQuestionItemClickListener) {
            onQuestionItemClickListener = (OnQuestionItemClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments after recreation; with neither, question
        // stays null, showAnswer stays false and setupUI fills nothing in.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(ARGUMENT_QUESTION, question);
        outState.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.textbook_fragment_question_english_from_chinese, container, false);
        setupUI(resultView);
        return resultView;
    }

    private void setupUI(View fragmentView) {
        tv_explain = fragmentView.findViewById(R.id.tv_explain);
        if (question != null && !TextUtils.isEmpty(question.getExplain())) {
            tv_explain.setText(question.getExplain());
        }
        tv_title = fragmentView.findViewById(R.id.tv_title);
        if (question != null && question.getWord() != null && !TextUtils.isEmpty(question.getWord().getCnWord())) {
            tv_title.setText(question.getWord().getCnWord());
        }

        rv_answer = fragmentView.findViewById(R.id.rv_answer);
        rv_answer.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_answer.setHasFixedSize(true);

        // Without options no adapter is attached, so the list stays empty and there is nothing to
        // tap.
        if (question != null && question.getOptions() != null && !question.getOptions().isEmpty()) {
            QuestionAnswerAdapter mAdapter = new QuestionAnswerAdapter(question.getOptions());
            rv_answer.setAdapter(mAdapter);

            mAdapter.setAnswerListener((item, position) -> {
                // A tap is correct only on an exact, case-sensitive match with the English word;
                // with no word or a null English form every tap is wrong. E.g. options [apple,
                // pear] with enWord apple: position 0 reports true, position 1 false.
                if (question.getWord() != null && item.equals(question.getWord().getEnWord())) {
                    if (onQuestionItemClickListener != null) {
                        onQuestionItemClickListener.onAnswerClick(true, question);
                    }
                    mAdapter.showResult(true, position);
                } else {
                    if (onQuestionItemClickListener != null) {
                        onQuestionItemClickListener.onAnswerClick(false, question);
                    }
                    mAdapter.showResult(false, position);
                }
                mAdapter.clearAnswerListener();
            });

            // Show-answer mode marks the first matching option, e.g. index 2 of [cat, dog, bird,
            // bird] for bird; if nothing matches, correctPosition stays -1 and nothing is marked.
            if (showAnswer) {
                int correctPosition = -1;
                List<String> items = question.getOptions();
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    if (question.getWord() != null && item.equals(question.getWord().getEnWord())) {
                        correctPosition = i;
                        break;
                    }
                }
                if (correctPosition != -1) {
                    int finalCorrectPosition = correctPosition;
                    // The mark runs 500 ms later on the list's message queue; the index is copied
                    // to a final local because the anonymous Runnable cannot capture the
                    // reassigned correctPosition.
                    rv_answer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.showResult(true, finalCorrectPosition);
                        }
                    }, 500);
                }
            }
        }
    }
}
