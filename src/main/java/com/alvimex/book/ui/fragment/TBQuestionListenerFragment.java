/*
 * Plays a word's audio and lets the user pick the matching English option, grading the tap against
 * the question's English word. The Question and show-answer flag travel through the arguments and
 * the saved state exactly as in newInstance, onCreate and onSaveInstanceState. Audio goes through
 * a shared PlayerManager obtained with the application context. The fragment registers its
 * callback in onCreate, plays the word 200 ms after each resume, cancels that pending play and
 * pauses on pause, and unregisters in onDestroy. The callback animates the play button while audio
 * runs and puts back a static icon on completion.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;
import com.alvimex.book.bean.Question;
import com.alvimex.book.player.IPlayback;
import com.alvimex.book.player.IResource;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.ui.adapter.QuestionAnswerAdapter;
import com.alvimex.book.utils.Textbook;

import java.util.List;

public class TBQuestionListenerFragment extends Fragment {
    public static final String ARGUMENT_QUESTION = "com.alvimex.textbook.argument_question";
    public static final String ARGUMENT_SHOW_ANSWER = "com.alvimex.textbook.argument_show_answer";

    private TextView tv_explain;
    private ImageView iv_play;
    private RecyclerView rv_answer;

    private OnQuestionItemClickListener onQuestionItemClickListener;

    private Question question;
    private boolean showAnswer;

    private PlayerManager playerManager;
    /**
     * Kept in a field so onPause can cancel the same instance that onResume posted.
     */
    private final Runnable playWordRunnable = new Runnable() {
        @Override
        public void run() {
            playWord();
        }
    };
    /**
     * The callback never checks which resource is reported, so it reacts to anything the shared
     * player plays while this fragment is registered; only start and completion do anything.
     */
    private final IPlayback.Callback callback = new IPlayback.Callback() {
        @Override
        public void onPlayStart(IResource resource, int duration) {
            if (iv_play != null) {
                iv_play.setBackgroundResource(R.drawable.button_play_animation);
                // The cast is guarded because the resource is not checked to be an
                // AnimationDrawable.
                if (iv_play.getBackground() instanceof AnimationDrawable)
                    ((AnimationDrawable) iv_play.getBackground()).start();
            }
        }

        @Override
        public void onComplete(IResource resource) {
            // It stops and resets only when an animation is the current background, so a
            // completion without a prior start leaves the icon unchanged.
            if (iv_play != null && iv_play.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) iv_play.getBackground()).stop();
                iv_play.setBackgroundResource(R.drawable.icon_play_word3);
            }
        }

        @Override
        public void onPlayNext(IResource resource) {

        }

        @Override
        public void onPlayPre(IResource resource) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        @Override
        public void onPause(IResource resource) {

        }

        @Override
        public void onPauseForPermission(IResource resource) {

        }
    };

    public static TBQuestionListenerFragment newInstance(Question question, boolean showAnswer) {

        TBQuestionListenerFragment fragment = new TBQuestionListenerFragment();
        Bundle args = new Bundle();

        args.putParcelable(ARGUMENT_QUESTION, question);
        args.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host implements this to learn whether each tapped option was correct, with the whole
     * Question passed along.
     */
    public interface OnQuestionItemClickListener {
        void onAnswerClick(boolean isCorrect, Question question);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this interface on the host the listener stays null and taps are graded but not
        // reported.
        if (context instanceof OnQuestionItemClickListener) {
            onQuestionItemClickListener = (OnQuestionItemClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments; with neither, question stays null and
        // setupUI shows no options.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                question = getArguments().getParcelable(ARGUMENT_QUESTION);
                showAnswer = getArguments().getBoolean(ARGUMENT_SHOW_ANSWER);
            }
        } else {
            question = savedInstanceState.getParcelable(ARGUMENT_QUESTION);
            showAnswer = savedInstanceState.getBoolean(ARGUMENT_SHOW_ANSWER);
        }
        // Registered here and removed in onDestroy, so the callback stays attached while the
        // fragment is stopped as well.
        playerManager = PlayerManager.getInstance(Textbook.getApplicationContext());
        playerManager.addPlayerStatusListener(callback);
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
        View resultView = inflater.inflate(R.layout.textbook_fragment_question_listener, container, false);
        setupUI(resultView);
        return resultView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // iv_play is assigned in setupUI during onCreateView, which runs before onResume. The play
        // is posted 200 ms later on the button's queue, and every resume plays the word again.
        iv_play.postDelayed(playWordRunnable, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable means leaving within 200 ms of a resume plays nothing;
        // then the shared player is paused.
        iv_play.removeCallbacks(playWordRunnable);
        if (playerManager != null) {
            playerManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerManager != null) {
            // This pairs with the registration in onCreate, and the player is paused once more in
            // case audio was started after onPause.
            playerManager.removePlayerStatusListener(callback);
            playerManager.pause();
        }
    }

    /**
     * The delayed runnable and the play button share this method; it does nothing without a
     * player, a question or a word.
     */
    private void playWord() {
        if (playerManager != null && question != null && question.getWord() != null)
            playerManager.play(question.getWord());
    }

    private void setupUI(View fragmentView) {
        tv_explain = fragmentView.findViewById(R.id.tv_explain);
        if (question != null && !TextUtils.isEmpty(question.getExplain())) {
            tv_explain.setText(question.getExplain());
        }
        iv_play = fragmentView.findViewById(R.id.iv_play);
        iv_play.setOnClickListener(v -> playWord());

        rv_answer = fragmentView.findViewById(R.id.rv_answer);
        rv_answer.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_answer.setHasFixedSize(true);

        // Without options no adapter is set, and the list stays empty.
        if (question != null && question.getOptions() != null && !question.getOptions().isEmpty()) {
            QuestionAnswerAdapter mAdapter = new QuestionAnswerAdapter(question.getOptions());
            rv_answer.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener((item, position) -> {
                // Same grading as the Chinese-to-English question: an exact, case-sensitive match
                // with the English word is correct, e.g. tapping dog when enWord is dog reports
                // true; a missing word makes every tap wrong.
                if (question.getWord() != null && item.equals(question.getWord().getEnWord())) {
                    if (onQuestionItemClickListener != null) {
                        onQuestionItemClickListener.onAnswerClick(true, question);
                    }
                    mAdapter.handleResult(true, position);
                } else {
                    if (onQuestionItemClickListener != null) {
                        onQuestionItemClickListener.onAnswerClick(false, question);
                    }
                    mAdapter.handleResult(false, position);
                }
                // The adapter's item listener is removed only after the result has been reported
                // and shown.
                mAdapter.removeItemClickListener();
            });

            // Show-answer mode finds the first option equal to the English word and marks it 500
            // ms later. With duplicates, e.g. [dog, cat, dog], index 0 is marked; if nothing
            // matches, the index stays -1 and nothing is marked.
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
                    // The copy is needed because correctPosition is reassigned and an anonymous
                    // Runnable can only capture effectively final locals.
                    int finalCorrectPosition = correctPosition;
                    rv_answer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.handleResult(true, finalCorrectPosition);
                        }
                    }, 500);
                }
            }
        }
    }
}
