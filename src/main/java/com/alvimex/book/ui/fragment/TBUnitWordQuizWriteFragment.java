/*
 * Runs a one-word spelling quiz. The page shows the Word's getCnWord text and the user types the
 * English spelling, which both a live TextWatcher and the submit button judge. A result is
 * reported to the host through QuizCallback, success plays a Lottie animation, and the word's
 * status is saved with BooksDBOpenHelper. A view-lifecycle observer refreshes the mastered toggle
 * from the database and plays the word's audio on each resume, and clears the input on each pause.
 * The hint button briefly writes the answer into the input, and hintActive keeps the TextWatcher
 * from judging it.
 */
package com.alvimex.book.ui.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alvimex.book.R;

import com.airbnb.lottie.LottieAnimationView;
import com.alvimex.book.bean.Word;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.utils.common.KeyboardInsetHelper;

/**
 * TBUnitWordQuizWriteFragment 单词测验-单词拼写
 */
public class TBUnitWordQuizWriteFragment extends Fragment {
    public static final String ARG_WORD_BEAN = "com.alvimex.textbook.argument_word_bean";
    private ImageView getIcon;
    private TextView getText;
    private TextView meaningText;
    private EditText writeInput;
    private TextView countText;
    private LottieAnimationView animationView;
    private LinearLayout card;
    private LinearLayout bottomTools;
    /**
     * Package-private. It is read in onCreate from arguments or saved state, and several handlers
     * dereference it without a check, so the fragment expects a non-null word.
     */
    Word word;
    private PlayerManager2 audioPlayer;
    /**
     * Bound to the main looper, so the hint's delayed restore runs on the UI thread that owns
     * writeInput.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QuizCallback callback;
    /**
     * True for the one second a hint is showing; another hint tap during that time does nothing.
     */
    private boolean hintActive;

    public interface QuizCallback {
        void onQuizFinished(boolean isCorrect, Word data);
        void onAnimationFinished();
        void onAnimationFinished2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof QuizCallback) {
            callback = (QuizCallback) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                word = getArguments().getParcelable(ARG_WORD_BEAN);
            }
        } else {
            word = savedInstanceState.getParcelable(ARG_WORD_BEAN);
        }
        // Obtained once per fragment instance from the current activity; onPause pauses playback
        // and the resume observer starts it again.
        audioPlayer = PlayerManager2.getInstance(getActivity());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(ARG_WORD_BEAN, word);
        super.onSaveInstanceState(outState);
    }

    public TBUnitWordQuizWriteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.textbook_fragment_unit_word_quiz_write, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (word != null) {
            String cnWord = word.getCnWord();
            if (!TextUtils.isEmpty(cnWord)) {
                meaningText.setText(cnWord);
            }
        }
        // Observes the view's lifecycle rather than the fragment's, so events stop when the view
        // is destroyed and a recreated view adds its own observer.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    updateGetStatus(); // 每次进入页面可见时刷新
                    playWordIfInputEmpty();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    // Clearing on pause means each return starts a fresh attempt; through the
                    // TextWatcher the count goes back to 0/N and the background to normal.
                    resetInput();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            // Stops the word audio when the fragment leaves the foreground; the resume observer
            // plays it again.
            audioPlayer.pausePlayback();
        }
    }

    public static TBUnitWordQuizWriteFragment newInstance(Word word) {
        TBUnitWordQuizWriteFragment fragment = new TBUnitWordQuizWriteFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_WORD_BEAN, word);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void initViews(final View view) {
        final LinearLayout getLayout = view.findViewById(R.id.llGet);
        getIcon = view.findViewById(R.id.ivGet);
        getText = view.findViewById(R.id.tvGet);
        updateGetStatus();
        getLayout.setOnClickListener(v -> {
            // Reads the stored row rather than the in-memory word, so the toggle follows the
            // database. A stored status of 1 becomes 0 with the unchecked icon; anything else,
            // including a missing row or status 2, becomes 1 with the checked icon.
            Word cur = BooksDBOpenHelper.getInstance().queryBookWord(word.getBookId(), word.getLessonId(), word.getWordId());
            if (cur != null && cur.getStatus() == 1) {
                getIcon.setImageResource(R.drawable.textbook_icon_circle_uncheck);
                getText.setText("掌握");
                word.setStatus(0);
            } else {
                getIcon.setImageResource(R.drawable.textbook_icon_circle_check);
                getText.setText("已掌握");
                word.setStatus(1);
            }
            // Saves the whole in-memory word with its new status, so updateGetStatus shows the
            // change at the next resume.
            BooksDBOpenHelper.getInstance().updateBookWord(word);
        });

        meaningText = view.findViewById(R.id.tvMeaning);
        writeInput = view.findViewById(R.id.writeInput);
        countText = view.findViewById(R.id.countText);

        // 设置英文单词长度
        if (word != null && !TextUtils.isEmpty(word.getEnWord())) {
            // For the word "apple" this shows 0/5; onTextChanged keeps the left number equal to
            // the typed length.
            countText.setText("0/" + word.getEnWord().length());
        }

        // 输入框状态监听
        writeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips every check while a hint is showing, so the answer the hint writes neither
                // counts as correct nor updates the counter.
                if (hintActive) {
                    return;
                }
                if (word != null && !TextUtils.isEmpty(word.getEnWord())) {
                    countText.setText(s.length() + "/" + word.getEnWord().length());
                    // Any length other than the answer's resets the background to normal, which
                    // clears an earlier error or success colour as the user edits.
                    if (s.length() != word.getEnWord().length()) {
                        writeInput.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_normal);
                    }
                }

                // The comparison trims and ignores case, so "Apple " matches "apple". It runs on
                // every change, so deleting a letter and typing it again reports success to the
                // callback a second time.
                if (word != null && !TextUtils.isEmpty(word.getEnWord())
                        && word.getEnWord().equalsIgnoreCase(s.toString().trim())) {
                    if (callback != null) {
                        callback.onQuizFinished(true, word);
                    }
                    KeyboardInsetHelper.hideKeyboard(getActivity());
                    animationView.setVisibility(View.VISIBLE); // 显示动画
                    animationView.setSpeed(1.5F);
                    animationView.playAnimation(); // 播放动画
                    writeInput.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_right);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        card = view.findViewById(R.id.card);
        bottomTools = view.findViewById(R.id.llBottomTools);

        ImageButton hintButton = view.findViewById(R.id.hintButton);
        hintButton.setOnClickListener(v->showHint());

        ImageButton keyboardButton = view.findViewById(R.id.keyboardButton);
        // Focuses the input and moves the cursor past any typed text before toggling the keyboard,
        // so typing continues after the last letter.
        keyboardButton.setOnClickListener(v -> {
            if (writeInput != null) {
                writeInput.requestFocus();
                CharSequence text = writeInput.getText();
                if (!TextUtils.isEmpty(text)) {
                    writeInput.setSelection(text.length());
                }
            }
            KeyboardInsetHelper.toggleKeyboard(getActivity());
        });
        // 提交动画和事件
        ImageButton submitButton = view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(v -> {
            // Empty input and a wrong spelling take the same path: a false result, the error
            // background and status 2 saved for the word.
            if (writeInput != null && !TextUtils.isEmpty(writeInput.getText())) {
                // Unlike the typing check, this comparison is exact, with no trimming and no case
                // folding, so "Apple" for "apple" takes the wrong-answer branch here.
                if (writeInput.getText().toString().equals(word.getEnWord())) {
                    if (callback != null) {
                        callback.onQuizFinished(true, word);
                    }
                    KeyboardInsetHelper.hideKeyboard(getActivity());
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setSpeed(1.5F);
                    animationView.playAnimation(); // 播放动画
                    writeInput.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_right);
                } else {
                    if (callback != null) {
                        callback.onQuizFinished(false, word);
                    }
                    writeInput.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_error);
                    word.setStatus(2);
                    BooksDBOpenHelper.getInstance().updateBookWord(word);
                }
            } else {
                if (callback != null) {
                    callback.onQuizFinished(false, word);
                }
                writeInput.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_error);
                word.setStatus(2);
                BooksDBOpenHelper.getInstance().updateBookWord(word);
            }
        });
        // Looked up after the listeners that use it are created; those listeners run only on later
        // user input, by which time the field is set.
        animationView = view.findViewById(R.id.animationView);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each success plays the animation once; when it ends the view is hidden again and
                // the host is told through onAnimationFinished2.
                animationView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onAnimationFinished2();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }

    /**
     * setText("") goes through the TextWatcher, which also resets the counter to 0 of the word's
     * length.
     */
    private void resetInput() {
        if (writeInput != null) {
            writeInput.setText("");
            writeInput.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_normal);
        }
    }

    /**
     * Reads the saved row for the word's book, lesson and word ids; a missing row shows the
     * unmastered state.
     */
    private void updateGetStatus() {
        Word cur = BooksDBOpenHelper.getInstance().queryBookWord(word.getBookId(), word.getLessonId(), word.getWordId());
        if (cur != null && cur.getStatus() == 1) {
            getIcon.setImageResource(R.drawable.textbook_icon_circle_check);
            getText.setText("已掌握");
        } else {
            getIcon.setImageResource(R.drawable.textbook_icon_circle_uncheck);
            getText.setText("掌握");
        }
    }

    private void playWordIfInputEmpty() {
        if (TextUtils.isEmpty(writeInput.getText())) {
            if (audioPlayer != null) {
                audioPlayer.playResource(word);
            }
        }
    }

    /**
     * Shows the answer in the input for 1000 ms with the cursor after its last letter, for example
     * at 5 for "apple". It then writes back the Editable captured before the hint, or clears the
     * input when nothing was captured because the word or the input was missing.
     */
    private void showHint() {
        if (hintActive) {
            return;
        }
        hintActive = true;
        Editable textBackup = null;
        if (word != null && !TextUtils.isEmpty(word.getEnWord()) && writeInput != null) {
            textBackup = writeInput.getText();
            writeInput.setText(word.getEnWord());
            writeInput.requestFocus();
            writeInput.setSelection(word.getEnWord().length());
        }
        final Editable finalTextBackup = textBackup;
        handler.postDelayed(() -> {
            if (word != null && !TextUtils.isEmpty(word.getEnWord())) {
                if (writeInput != null) {
                    if (finalTextBackup != null) {
                        writeInput.setText(finalTextBackup);
                        writeInput.requestFocus();
                        writeInput.setSelection(finalTextBackup.length());
                    } else {
                        writeInput.requestFocus();
                        writeInput.setText("");
                    }
                }
            }
            // Cleared only after the restore, so onTextChanged ignores the restore as well and the
            // counter keeps its pre-hint value.
            hintActive = false;
        }, 1000);
    }
}
