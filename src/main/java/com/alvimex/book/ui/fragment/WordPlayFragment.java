/*
 * Displays one word out of a sequence: its Chinese and English text, its pronunciation, an index
 * such as "3/5", and previous, next and play/pause buttons. Taps are forwarded to the host's
 * WordPlayListener when the attached Context implements it. The play button flips a local playing
 * flag and reports the new value. The host can set the flag from outside with onPlaybackStarted or
 * onPlaybackStopped, which act only for this page's word. onCreate loads word, position and count,
 * onCreateView builds the buttons from them, and onViewCreated fills in the text.
 */
package com.alvimex.book.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.alvimex.book.R;

import com.alvimex.book.bean.Word;

/**
 * 字词详情界面
 */
public class WordPlayFragment extends Fragment {

  public static final String ARGUMENT_WORD = "com.alvimex.textbook.argument_word_bean";
  public static final String ARGUMENT_POSITION = "com.alvimex.textbook.argument_position";
  public static final String ARGUMENT_COUNT = "com.alvimex.textbook.argument_count";

  private Word word;
  private int position;
  private int count;

  private TextView indexView;
  private TextView cnView;
  private TextView enView;
  private TextView phoneticView;

  private ImageView lastButton;
  private ImageView nextButton;
  private ImageView playPauseButton;
  private TextView playPauseText;
  private boolean autoPlay;
  /**
   * Play state for this page, changed by the button and by the onPlayback callbacks. It is not
   * saved, so it starts false after recreation.
   */
  private boolean playing;
  private WordPlayListener listener;

  public WordPlayFragment() {

  }

  private void initViews(View root) {
    indexView = root.findViewById(R.id.tv_word_index);
    cnView = root.findViewById(R.id.tv_display_cn);
    enView = root.findViewById(R.id.tv_display_en);
    phoneticView = root.findViewById(R.id.tv_phonetic);
    playPauseButton = root.findViewById(R.id.iv_play_pause);
    playPauseText = root.findViewById(R.id.tv_play_pause);
    lastButton = root.findViewById(R.id.iv_last);
    nextButton = root.findViewById(R.id.iv_next);

    playPauseButton.setOnClickListener(v -> {
      // The flag is flipped before notifying, so the listener gets the new state; for example,
      // going from false to true shows the pause icon and sends playing=true.
      playing = !playing;
      updatePlayButton(playing);

      if (listener != null) {
        listener.onPlayToggled(word, playing);
      }
    });
    lastButton.setOnClickListener(v -> {
      if (listener != null) {
        listener.onPrevious();
      }
    });
    nextButton.setOnClickListener(v -> {
      if (listener != null) {
        listener.onNext();
      }
    });

    // For count 1 and position 0, this first branch wins even though position also equals count -
    // 1, so both buttons are gray and disabled. For count 3, position 2 takes the last-item branch
    // and position 1 takes the middle branch.
    if (this.position == 0) {
      lastButton.setImageResource(R.drawable.icon_last_sentence_gray);
      lastButton.setEnabled(false);
      nextButton.setImageResource(count > 1 ? R.drawable.icon_next_sentence_simple
          : R.drawable.icon_next_sentence_gray);
      nextButton.setEnabled(count > 1);

    } else if (this.position == count - 1) {
      lastButton.setImageResource(R.drawable.icon_last_sentence);
      lastButton.setEnabled(true);
      nextButton.setImageResource(R.drawable.icon_next_sentence_gray);
      nextButton.setEnabled(false);
    } else {

      lastButton.setImageResource(R.drawable.icon_last_sentence);
      lastButton.setEnabled(true);
      nextButton.setImageResource(R.drawable.icon_next_sentence_simple);
      nextButton.setEnabled(true);
    }
  }

  public static WordPlayFragment newInstance(Word word, int position, int count) {
    WordPlayFragment fragment = new WordPlayFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARGUMENT_WORD, word);
    args.putInt(ARGUMENT_POSITION, position);
    args.putInt(ARGUMENT_COUNT, count);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * While playing, the button shows the pause icon and the "暂停" label, so it always offers the
   * opposite action to the current state.
   */
  private void updatePlayButton(boolean playing) {
    if (playing) {
      playPauseButton.setImageResource(R.drawable.icon_listener_book_pause);
      playPauseText.setText("暂停");
    } else {
      playPauseButton.setImageResource(R.drawable.icon_listener_book_play);
      playPauseText.setText("播放");
    }
  }

  /**
   * The incoming word must be non-null because equals is called on it, and the view must already
   * exist because updatePlayButton uses the play views. Notifications for other pages' words are
   * ignored.
   */
  public void onPlaybackStopped(Word word) {
    if (word.equals(this.word)) {
      playing = false;
      updatePlayButton(playing);
    }
  }

  public void onPlaybackStarted(Word word) {
    if (word.equals(this.word)) {
      playing = true;
      updatePlayButton(playing);
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // If the host does not implement WordPlayListener, button taps still update the icons but
    // reach no one.
    if (context instanceof WordPlayListener) {
      listener = (WordPlayListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state overrides the arguments; count and position default to 0 when absent.
    if (savedInstanceState == null) {
      if (getArguments() != null) {
        word = getArguments().getParcelable(ARGUMENT_WORD);
        position = getArguments().getInt(ARGUMENT_POSITION);
        count = getArguments().getInt(ARGUMENT_COUNT);
      }
    } else {
      word = savedInstanceState.getParcelable(ARGUMENT_WORD);
      position = savedInstanceState.getInt(ARGUMENT_POSITION);
      count = savedInstanceState.getInt(ARGUMENT_COUNT);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.textbook_fragment_tb_unit_word_play, container, false);
    initViews(root);
    return root;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    outState.putParcelable(ARGUMENT_WORD, word);
    outState.putInt(ARGUMENT_POSITION, position);
    outState.putInt(ARGUMENT_COUNT, count);

    super.onSaveInstanceState(outState);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // For example, position 2 and count 5 show "3/5".
    if (indexView != null) {
      // position is zero-based, the shown index starts at 1
      indexView.setText((position + 1) + "/" + count);
    }
    if (word != null) {
      cnView.setText(word.getCnWord());
      enView.setText(word.getEnWord());
      // When the pronunciation is empty, the phonetic view keeps its text from the layout.
      if (!TextUtils.isEmpty(word.getPron())) {
        phoneticView.setText(word.getPron());
      }
    }
  }

  /**
   * Implemented by the hosting Context to move between words and to start or stop audio for a
   * word.
   */
  public interface WordPlayListener {
    void onPrevious();

    void onNext();

    void onPlayToggled(Word word, boolean playing);
  }
}
