/*
 * Shows one dictation word as a pager page. The word's getCnWord text is always filled in, and its
 * getEnWord text is an answer that a button shows or hides. A play/pause button and previous and
 * next arrows report to the host through DictateListener. The word, its position and the total
 * count come from the arguments on first creation and from saved state later. The host feeds
 * playback back in through onWordPlaying and onWordPlayStopped, which act only when the given word
 * equals this fragment's word.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

public class DictateFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onSaveInstanceState, so onCreate reads either bundle
     * the same way.
     */
    public static final String ARG_WORD = "com.alvimex.textbook.argument_word_bean";
    public static final String ARG_POSITION = "com.alvimex.textbook.argument_position";
    public static final String ARG_COUNT = "com.alvimex.textbook.argument_count";

    /**
     * Flipped by the play/pause button and set by onWordPlaying and onWordPlayStopped; it is not
     * saved in the state bundle, so it is false after recreation.
     */
    private boolean playing;
    /**
     * Not saved either, so the answer starts hidden after recreation.
     */
    private boolean answerShown;
    /**
     * Total number of words (numOfPages in newInstance); together with position it decides which
     * arrows are enabled.
     */
    private int count;
    private int position;
    private DictateListener listener;

    private TextView cnText, enText, showAnswerButton, playPauseText;
    private ImageView playPauseButton, nextButton, lastButton;

    private Word word;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is only kept when the host implements DictateListener; otherwise clicks
        // update this page but tell no one.
        if (context instanceof DictateListener) {
            listener = (DictateListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments; with neither, position and count stay 0.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                word = getArguments().getParcelable(ARG_WORD);
                position = getArguments().getInt(ARG_POSITION);
                count = getArguments().getInt(ARG_COUNT);
            }
        } else {
            word = savedInstanceState.getParcelable(ARG_WORD);
            position = savedInstanceState.getInt(ARG_POSITION);
            count = savedInstanceState.getInt(ARG_COUNT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.textbook_fragment_tb_dictate, container, false);

        bindViews(root);

        return root;
    }

    /**
     * Wires the four buttons and sets the arrow icons and enabled states from position and count.
     */
    private void bindViews(View root) {
        cnText = root.findViewById(R.id.tv_display_cn);
        enText = root.findViewById(R.id.tv_display_en);
        showAnswerButton = root.findViewById(R.id.tv_show_answer);

        playPauseButton = root.findViewById(R.id.iv_play_pause);
        playPauseText = root.findViewById(R.id.tv_play_pause);

        lastButton = root.findViewById(R.id.iv_last);
        nextButton = root.findViewById(R.id.iv_next);

        // Starts disabled, and a disabled view passes no clicks to its listener, so the toggle
        // only works after onWordPlaying for this word has run updateAnswerView.
        showAnswerButton.setEnabled(false);
        showAnswerButton.setOnClickListener(view -> {
            answerShown = !answerShown;
            updateAnswerView();
        });

        // The new state is shown before the host is told, and the host gets the word together with
        // that new state, where true means play.
        playPauseButton.setOnClickListener(view -> {
            playing = !playing;
            updatePlayButton(playing);

            if (listener != null) {
                listener.onPlayPauseClicked(word, playing);
            }
        });

        lastButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onLastClicked();
            }
        });

        nextButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onNextClicked();
            }
        });

        // The first-position case is tested first. With count 1, position 0 takes this branch, so
        // it also checks whether a next word exists.
        if (position == 0) {
            lastButton.setImageResource(R.drawable.icon_last_sentence_gray);
            lastButton.setEnabled(false);

            boolean hasNext = count > 1;
            nextButton.setImageResource(hasNext ? R.drawable.icon_next_sentence_simple
                    : R.drawable.icon_next_sentence_gray);
            nextButton.setEnabled(hasNext);
        } else if (position == count - 1) {
            // Last position with more than one word: for example, count 4 and position 3 enable
            // the previous arrow and disable the next arrow.
            lastButton.setImageResource(R.drawable.icon_last_sentence);
            lastButton.setEnabled(true);

            nextButton.setImageResource(R.drawable.icon_next_sentence_gray);
            nextButton.setEnabled(false);
        } else {
            // Any middle position, for example position 1 of 4, enables both arrows.
            lastButton.setImageResource(R.drawable.icon_last_sentence);
            lastButton.setEnabled(true);

            nextButton.setImageResource(R.drawable.icon_next_sentence_simple);
            nextButton.setEnabled(true);
        }
    }

    /**
     * Shows the pause icon and label while playing, and the play icon and label otherwise.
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
     * Stores the word, its position and numOfPages under the ARG_ keys for onCreate to read back.
     */
    public static DictateFragment newInstance(Word word, int position, int numOfPages) {
        final DictateFragment fragment = new DictateFragment();
        final Bundle args = new Bundle();

        args.putParcelable(ARG_WORD, word);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_COUNT, numOfPages);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(ARG_WORD, word);
        outState.putInt(ARG_POSITION, position);
        outState.putInt(ARG_COUNT, count);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills both texts once the views are bound; with a null word they keep the layout's text.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (word != null) {
            cnText.setText(word.getCnWord());
            enText.setText(word.getEnWord());
        }
    }

    /**
     * Stops reported for other words are ignored; word must be non-null because equals is called
     * on it.
     */
    public void onWordPlayStopped(Word word) {
        if (word.equals(this.word)) {
            playing = false;
            updatePlayButton(playing);
        }
    }

    /**
     * Enables the answer button, then sets the answer's visibility and the button's background,
     * label and text colour from answerShown; INVISIBLE keeps the answer's space in the layout.
     */
    private void updateAnswerView() {
        showAnswerButton.setEnabled(true);

        if (answerShown) {
            enText.setVisibility(View.VISIBLE);
            showAnswerButton.setBackgroundResource(R.drawable.textbook_shape_bg_hide_answer);
            showAnswerButton.setText("隐藏答案");
            showAnswerButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            enText.setVisibility(View.INVISIBLE);
            showAnswerButton.setBackgroundResource(R.drawable.textbook_shape_bg_show_answer);
            showAnswerButton.setText("显示答案");
            showAnswerButton.setTextColor(Color.parseColor("#5dc1ff"));
        }
    }

    /**
     * Host callbacks for the play/pause button and the two arrows.
     */
    public interface DictateListener {
        void onPlayPauseClicked(Word word, boolean playOrPause);

        void onNextClicked();

        void onLastClicked();
    }

    /**
     * When this word starts playing, the answer button is enabled with its current state and the
     * play button switches to pause; word must be non-null.
     */
    public void onWordPlaying(Word word) {
        if (word.equals(this.word)) {
            updateAnswerView();

            playing = true;
            updatePlayButton(playing);
        }
    }
}
