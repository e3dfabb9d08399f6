/*
 * Presents a listening question: it plays the question word's audio through PlayerManager2, shows
 * the explanation, and lists the options with QuestionAnswerAdapter. The first option picked is
 * compared with the word's English text, reported to the host's AnswerListener, marked in the
 * adapter, and then the adapter's listener is cleared. When showAnswer is set, the correct option
 * is marked 500 ms after the view is built, without any pick. The player listener lives from
 * onCreate to onDestroy, playback pauses in onPause, and the word replays 200 ms after each
 * onResume. The play icon animates between the player's started and stopped events.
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
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.QuestionAnswerAdapter;
import com.alvimex.book.utils.TextbookSdk;

import java.util.List;

/**
 * 听力题，点击选项自动展示
 */
public class WordQuestionFragment extends Fragment {
  public static final String ARGUMENT_QUESTION = "com.alvimex.textbook.argument_question";
  public static final String ARGUMENT_SHOW_ANSWER = "com.alvimex.textbook.argument_show_answer";

  private Question question;
  private boolean showAnswer;
  private ImageView playView;
  private AnswerListener answerListener;
  private RecyclerView answerList;

  /**
   * Obtained in onCreate with the application context, not the fragment's context.
   */
  private PlayerManager2 audioPlayer;

  /**
   * Only the started and stopped events change the UI, and neither checks which resource they
   * concern.
   */
  private final PlayerControl.PlayerListener playerCallback = new PlayerControl.PlayerListener() {
    @Override
    public void onProgressChanged(int currentPosition, int totalDuration) {

    }

    @Override
    public void onResourceStarted(MediaResource resource, int duration) {

      if (playView != null) {
        // The background is replaced with the animation drawable, and the animation is started
        // only if the drawable really is an AnimationDrawable.
        playView.setBackgroundResource(R.drawable.button_play_animation);
        if (playView.getBackground() instanceof AnimationDrawable) {
          AnimationDrawable animation = (AnimationDrawable) playView.getBackground();
          animation.start();
        }
      }
    }

    @Override
    public void onResourcePausing(MediaResource resource) {
    }

    @Override
    public void onPreviousResource(MediaResource resource) {

    }

    @Override
    public void onResourceCompleted(@Nullable MediaResource resource) {

    }

    @Override
    public void onResourceStopped(MediaResource resource) {
      // The static icon is restored only when an animation is in place, so a stop event with no
      // running animation leaves the icon unchanged.
      if (playView != null && playView.getBackground() instanceof AnimationDrawable) {
        AnimationDrawable animation = (AnimationDrawable) playView.getBackground();
        animation.stop();
        playView.setBackgroundResource(R.drawable.icon_play_word3);
      }
    }

    @Override
    public void onNextResource(MediaResource resource) {

    }

  };

  private TextView explainView;

  public WordQuestionFragment() {
    // Required empty public constructor
  }

  public static WordQuestionFragment newInstance(Question question, boolean showAnswer) {
    WordQuestionFragment fragment = new WordQuestionFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARGUMENT_QUESTION, question);
    args.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Nothing plays when the question or its word is missing.
   */
  private void playWord() {
    if (audioPlayer != null) {
      if (question != null && question.getWord() != null) {
        audioPlayer.playResource(question.getWord());
      }
    }
  }

  private void initViews(View root) {
    explainView = root.findViewById(R.id.tv_explain);
    // When the explanation is empty, the explanation view keeps its text from the layout.
    if (question != null && !TextUtils.isEmpty(question.getExplain())) {
      explainView.setText(question.getExplain());
    }
    playView = root.findViewById(R.id.iv_play);
    playView.setOnClickListener(v -> playWord());

    answerList = root.findViewById(R.id.rv_answer);

    answerList.setLayoutManager(new LinearLayoutManager(getActivity()));
    if (question != null && question.getOptions() != null) {
      // An empty option list returns before an adapter is set, so no options appear and showAnswer
      // has no effect.
      if (question.getOptions().isEmpty()) return;
      QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(question.getOptions());
      answerList.setAdapter(adapter);
      adapter.setAnswerListener((option, position) -> {
        // A pick is correct only if its text equals the word's English text; it is always wrong
        // when the question has no word.
        if (question.getWord() != null && option.equals(question.getWord().getEnWord())) {
          // 回调主界面
          if (answerListener != null) {
            answerListener.onAnswerChosen(true, question);
          }

          // 回复本地
          adapter.showResult(true, position);

        } else {
          // 回调主界面
          if (answerListener != null) {
            answerListener.onAnswerChosen(false, question);
          }

          // 回复本地
          adapter.showResult(false, position);
        }

        // Clearing the listener makes the first pick final, so later taps neither report again nor
        // change the marking.
        adapter.clearAnswerListener();
      });

      if (showAnswer) {
        List<String> options = question.getOptions();
        // This finds the index of the correct option; for options [a, b, c] and English word "b",
        // position becomes 1. If nothing matches, it stays -1 and no result is shown.
        int position = -1;
        for (int i = 0; i < options.size(); i++) {
          String option = options.get(i);
          if (question.getWord() != null && option.equals(question.getWord().getEnWord())) {
            position = i;
            break;
          }
        }
        if (position != -1) {
          // The copy is needed because position is reassigned above, and the anonymous Runnable
          // can only capture an effectively final local.
          int finalPosition = position;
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

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof AnswerListener) {
      answerListener = (AnswerListener) context;
    }
  }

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
    // The listener is registered for the fragment's whole lifetime, not just the view's, so the
    // callbacks check that playView exists before using it.
    audioPlayer = PlayerManager2.getInstance(TextbookSdk.getAppContext());
    audioPlayer.addListener(playerCallback);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.textbook_fragment_question_listener, container, false);
    initViews(root);
    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (audioPlayer != null) {
      audioPlayer.removeListener(playerCallback);
      // Playback is paused as well as unsubscribed, so the audio does not continue after the
      // fragment is gone.
      audioPlayer.pausePlayback();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (audioPlayer != null) {
      audioPlayer.pausePlayback();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // This runs on every resume, including the first display, so the word plays automatically each
    // time the page comes back to the foreground.
    playView.postDelayed(new Runnable() {
      @Override
      public void run() {
        playWord();
      }
    }, 200);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    outState.putParcelable(ARGUMENT_QUESTION, question);
    outState.putBoolean(ARGUMENT_SHOW_ANSWER, showAnswer);

    super.onSaveInstanceState(outState);
  }

  /**
   * Implemented by the hosting Context; it receives whether the first pick was correct, along with
   * the question.
   */
  public interface AnswerListener {
    void onAnswerChosen(boolean result, Question question);
  }
}
