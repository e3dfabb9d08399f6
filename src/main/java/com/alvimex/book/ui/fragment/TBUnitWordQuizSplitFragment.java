/*
 * Runs a spelling quiz for one word: the word's parts show as empty slots, and a shuffled row of
 * part cards is tapped to fill or clear those slots. The word comes from the fragment arguments,
 * or from saved state after recreation, and onViewCreated loads its splits into both adapters.
 * Each slot rebind runs the ask adapter's listener, which counts filled and correct slots and
 * reports one result per completed attempt. An all-correct result plays the Lottie animation,
 * whose end clears both adapters for a new try, while a result with any wrong slot writes status 2
 * to the database. A mastered toggle and audio for the first empty slot run beside the quiz, and
 * the audio is paused in onPause.
 */
package com.alvimex.book.ui.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TBUnitWordQuizSplitFragment extends Fragment {

    /**
     * The same key is used for the factory arguments and for saved state, so onCreate can read the
     * word from either source.
     */
    public static final String ARGUMENT_WORD_BEAN = "com.alvimex.textbook.argument_word_bean";

    Word quizWord;
    private RecyclerView splitRecycler;
    private WordPhonicsAskAdapter askAdapter;
    private RecyclerView answerRecycler;
    private WordPhonicsAnswerAdapter answerAdapter;
    private TextView meaningText;
    private QuizCallback quizCallback;
    private LottieAnimationView animationView;
    /**
     * Holds whether the last listener pass found every slot filled, so one completed attempt is
     * reported only once even though every slot rebind runs the check.
     */
    private boolean resultReported;

    private ImageView checkIcon;
    private TextView statusText;
    private PlayerManager2 audioPlayer;

    /**
     * Packs the word as a Parcelable argument, so it survives recreation without a custom
     * constructor.
     */
    public static TBUnitWordQuizSplitFragment newInstance(Word word) {
        TBUnitWordQuizSplitFragment fragment = new TBUnitWordQuizSplitFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_WORD_BEAN, word);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback is taken only when the host context implements QuizCallback; otherwise it
        // stays null and results are not sent out.
        if (context instanceof QuizCallback) {
            quizCallback = (QuizCallback) context;
        }
    }

    /**
     * Finds the first slot with an empty answer and passes its WordPhonics to the player as a
     * one-item playlist starting at index 0; nothing happens when every slot is filled or the list
     * is empty.
     */
    private void playFirstUnanswered() {
        if (askAdapter != null) {
            List<WordPhonics> phonicsList = askAdapter.getData();
            if (phonicsList.isEmpty()) {
                return;
            }

            for (int i = 0; i < phonicsList.size(); i++) {
                WordPhonics wordPhonics = phonicsList.get(i);
                if (TextUtils.isEmpty(wordPhonics.getAnswer())) {
                    if (audioPlayer != null) {
                        List<MediaResource> mediaResources = new ArrayList<>();
                        mediaResources.add(wordPhonics);
                        audioPlayer.setPlaylist(mediaResources, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Binds the answer slots; each item's answer field holds the spelling the user placed there,
     * or an empty string when the slot is open.
     */
    public static class WordPhonicsAskAdapter extends BaseQuickAdapter<WordPhonics, BaseViewHolder> {

        private AnswerCheckListener listener;
        /**
         * While true, every slot shows its correct spelling on the right background, whatever the
         * user placed.
         */
        private boolean revealed;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public WordPhonicsAskAdapter(@Nullable List<WordPhonics> data, AnswerCheckListener listener) {
            super(R.layout.textbook_adapter_unit_word_phonics_ask, data);

            this.listener = listener;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, WordPhonics wordPhonics) {
            // Fake bold is set on every bind because recycled holders may come from any position.
            TextView tvSpell = holder.getView(R.id.tvSpell);
            tvSpell.getPaint().setFakeBoldText(true);

            String answer = wordPhonics.getAnswer();
            String spell = wordPhonics.getSpelling();

            if (revealed) {
                tvSpell.setText(spell);
                tvSpell.setTextColor(wordPhonics.getColor());
                tvSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_right);
            } else if (!TextUtils.isEmpty(answer)) {
                tvSpell.setText(answer);
                tvSpell.setTextColor(wordPhonics.getColor());
                // A filled slot is marked right only when its placed text equals its own spelling
                // exactly; for example, "na" placed in a slot spelled "na" is right, and "ba"
                // placed there is wrong.
                if (answer.equals(spell)) {
                    tvSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_right);
                } else {
                    tvSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_error);
                }
            } else {
                tvSpell.setText("");
                tvSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_normal);
            }

            // The listener runs once per bound item, so a full rebind of three slots checks the
            // answers three times.
            if (listener != null) {
                listener.onAnswersChecked();
            }
        }

        // Shows the correct spellings for one second, then restores the user's answers
        @SuppressLint("NotifyDataSetChanged")
        public void flashAnswers() {
            revealed = true;
            notifyDataSetChanged();

            handler.postDelayed(() -> {
                revealed = false;
                notifyDataSetChanged();
            }, 1000L);
        }

        /**
         * Writes empty answers rather than null, because the other checks test for emptiness with
         * TextUtils.isEmpty.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void clearAnswers() {
            List<WordPhonics> data = getData();
            if (!data.isEmpty()) {
                for (WordPhonics item : data) {
                    item.setAnswer("");
                }
                notifyDataSetChanged();
            }
        }

        public interface AnswerCheckListener {
            void onAnswersChecked();
        }
    }

    /**
     * Binds the shuffled part cards; a checked card has already been placed in a slot and gets the
     * plain background instead of the card look.
     */
    public static class WordPhonicsAnswerAdapter extends BaseQuickAdapter<WordPhonics, BaseViewHolder> {

        public WordPhonicsAnswerAdapter(@Nullable List<WordPhonics> data) {
            super(R.layout.textbook_adapter_unit_word_phonics_answer, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, WordPhonics wordPhonics) {
            TextView tvSpell = holder.getView(R.id.tvSpell);
            tvSpell.getPaint().setFakeBoldText(true);
            tvSpell.setTextColor(wordPhonics.getColor());
            tvSpell.setText(wordPhonics.getSpelling());

            if (wordPhonics.isCheck()) {
                tvSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_normal);
            } else {
                tvSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_spell_card);
            }
        }

        /**
         * Matches by spelling rather than by object, so a placeholder WordPhonics that carries
         * only a spelling is enough to find the card.
         */
        public void uncheckPhonics(WordPhonics phonics) {
            if (!mData.isEmpty()) {
                for (int i = 0; i < mData.size(); i++) {
                    WordPhonics wordPhonics = mData.get(i);
                    // Only the first checked card whose spelling matches is unchecked, so duplicate
                    // spellings release the earliest matching placed card.
                    if (wordPhonics.isCheck() && wordPhonics.getSpelling().equals(phonics.getSpelling())) {
                        wordPhonics.setCheck(false);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void uncheckAll() {
            List<WordPhonics> data = getData();
            if (!data.isEmpty()) {
                for (WordPhonics item : data) {
                    item.setCheck(false);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Guards only against an empty list; the position must still be within range of the data.
         */
        public void setChecked(int position, boolean checked) {
            if (!mData.isEmpty()) {
                WordPhonics wordPhonics = mData.get(position);
                wordPhonics.setCheck(checked);
                notifyItemChanged(position);
            }
        }
    }

    private void initViews(View view) {
        LinearLayout llGet = view.findViewById(R.id.llGet);
        checkIcon = view.findViewById(R.id.ivGet);
        statusText = view.findViewById(R.id.tvGet);
        refreshStatus();

        // Reads the current status from the database instead of the in-memory word: a stored
        // status of 1 becomes 0 and any other value becomes 1, then the label is updated and the
        // word is written back.
        llGet.setOnClickListener(v -> {
            if (quizWord != null) {
                Word word = BooksDBOpenHelper.getInstance().queryBookWord(quizWord.getBookId(),
                        quizWord.getLessonId(), quizWord.getWordId());
                if (word != null && word.getStatus() == 1) {
                    checkIcon.setImageResource(R.drawable.textbook_icon_circle_uncheck);
                    statusText.setText("掌握");
                    quizWord.setStatus(0);
                } else {
                    checkIcon.setImageResource(R.drawable.textbook_icon_circle_check);
                    statusText.setText("已掌握");
                    quizWord.setStatus(1);
                }
                BooksDBOpenHelper.getInstance().updateBookWord(quizWord);
            }
        });

        splitRecycler = view.findViewById(R.id.rvSplit);
        splitRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        // Evaluated on every rebind; reports the result once every slot holds an answer
        askAdapter = new WordPhonicsAskAdapter(null, () -> {
            // With three slots whose answers are "ba", "", "na", two are filled, so finished stays
            // false and resultReported becomes false; filling the last slot with correct parts
            // gives 3 filled and 3 right, which plays the animation.
            List<WordPhonics> data = askAdapter.getData();
            if (data.isEmpty()) {
                return;
            }

            boolean finished = false;
            int filledCount = 0;
            int rightCount = 0;
            for (int i = 0; i < data.size(); i++) {
                WordPhonics wordPhonics = data.get(i);
                String answer = wordPhonics.getAnswer();
                String spell = wordPhonics.getSpelling();
                if (!TextUtils.isEmpty(answer)) {
                    filledCount++;

                    if (spell.equals(answer)) {
                        rightCount++;
                    }
                }
            }

            if (filledCount == data.size()) {
                finished = true;
            }

            // Skips repeat reports while the slots stay full; clearing any slot sets the flag back
            // to false, so the next completion reports again.
            if (finished && resultReported) {
                return;
            }
            resultReported = finished;

            if (finished) {
                // The pass only plays the animation here; resetting the quiz waits for the
                // animation's end listener.
                if (rightCount == data.size()) {
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setSpeed(1.5f);
                    animationView.playAnimation();
                } else {
                    // A completed attempt with any wrong slot writes status 2 to the stored word,
                    // replacing whatever mastered state it held.
                    quizWord.setStatus(2);
                    BooksDBOpenHelper.getInstance().updateBookWord(quizWord);
                }

                if (quizCallback != null) {
                    quizCallback.onQuizFinished(rightCount == data.size(), quizWord);
                }
            }
        });
        splitRecycler.setAdapter(askAdapter);
        // The 10dp right gap is added only when the list has no decoration yet, so items never get
        // the gap twice.
        if (splitRecycler.getItemDecorationCount() == 0) {
            splitRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = ScreenUtils.dp2px(10.0f);
                }
            });
        }

        meaningText = view.findViewById(R.id.tvMeaning);

        answerRecycler = view.findViewById(R.id.rvSplitAnswer);
        answerRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        answerAdapter = new WordPhonicsAnswerAdapter(null);
        answerRecycler.setAdapter(answerAdapter);
        if (answerRecycler.getItemDecorationCount() == 0) {
            answerRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = ScreenUtils.dp2px(10.0f);
                }
            });
        }

        answerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping an unchecked card fills the first empty slot with its spelling, and
                // tapping a checked card clears the first slot whose answer equals its spelling;
                // in both cases the card's checked flag is then flipped.
                Object o = adapter.getData().get(position);
                if (o instanceof WordPhonics) {
                    WordPhonics item = (WordPhonics) o;
                    boolean check = item.isCheck();
                    List<WordPhonics> data = askAdapter.getData();
                    if (!data.isEmpty()) {
                        if (check) {
                            for (int i = 0; i < data.size(); i++) {
                                WordPhonics wordPhonics = data.get(i);
                                // Comparing by spelling means that with two cards spelled the
                                // same, the earliest slot holding that spelling is cleared, not
                                // the slot this card filled.
                                if (item.getSpelling().equals(wordPhonics.getAnswer())) {
                                    wordPhonics.setAnswer("");
                                    askAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < data.size(); i++) {
                                WordPhonics wordPhonics = data.get(i);
                                if (TextUtils.isEmpty(wordPhonics.getAnswer())) {
                                    wordPhonics.setAnswer(item.getSpelling());
                                    askAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The flag flips even when the loop above found no slot to change, for example
                    // when every slot is already full.
                    answerAdapter.setChecked(position, !check);
                    // Audio then moves to whichever slot is now the first empty one.
                    playFirstUnanswered();
                }
            }
        });

        ImageButton hintButton = view.findViewById(R.id.hintButton);
        // Repeated taps each post their own one-second reset, and each reset hides the correct
        // spellings again.
        hintButton.setOnClickListener(v -> {
            askAdapter.flashAnswers();
        });

        ImageButton deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(v -> {
            List<WordPhonics> data = askAdapter.getData();
            WordPhonics deleted = null;
            // Walks from the last slot back to the first, so delete clears the rightmost filled
            // slot, like a backspace.
            for (int i = data.size() - 1; i >= 0; i--) {
                WordPhonics phonics = data.get(i);
                if (!TextUtils.isEmpty(phonics.getAnswer())) {
                    // the answer card to release is the one whose spelling was placed in this slot
                    deleted = new WordPhonics();
                    deleted.setSpelling(phonics.getAnswer());
                    phonics.setAnswer("");
                    askAdapter.notifyItemChanged(i);
                    break;
                }
            }

            if (deleted != null) {
                answerAdapter.uncheckPhonics(deleted);
            }
        });

        animationView = view.findViewById(R.id.animationView);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the view and clearing both adapters readies the same word for another
                // attempt; the clearing rebinds the slots, which finds them unfinished and resets
                // resultReported.
                animationView.setVisibility(View.GONE);

                resetAdapters();

                if (quizCallback != null) {
                    quizCallback.onAnimationFinished2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Each adapter is null-checked so this does nothing if the views have not been built.
     */
    private void resetAdapters() {
        if (askAdapter != null) {
            askAdapter.clearAnswers();
        }

        if (answerAdapter != null) {
            answerAdapter.uncheckAll();
        }
    }

    /**
     * Sets the mastered icon and label from the stored status, where only status 1 shows as
     * mastered; it is called from initViews and again on every resume, since the status can change
     * elsewhere.
     */
    private void refreshStatus() {
        if (quizWord != null) {
            Word word = BooksDBOpenHelper.getInstance().queryBookWord(quizWord.getBookId(),
                    quizWord.getLessonId(), quizWord.getWordId());
            if (word != null && word.getStatus() == 1) {
                checkIcon.setImageResource(R.drawable.textbook_icon_circle_check);
                statusText.setText("已掌握");
            } else {
                checkIcon.setImageResource(R.drawable.textbook_icon_circle_uncheck);
                statusText.setText("掌握");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the word comes from the arguments; after recreation it comes from the
        // saved bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                quizWord = getArguments().getParcelable(ARGUMENT_WORD_BEAN);
            }
        } else {
            quizWord = savedInstanceState.getParcelable(ARGUMENT_WORD_BEAN);
        }

        // The player is obtained once per fragment instance and shared by the audio calls and
        // onPause.
        audioPlayer = PlayerManager2.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.textbook_fragment_unit_word_quiz_split, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (audioPlayer != null) {
            audioPlayer.pausePlayback();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(ARGUMENT_WORD_BEAN, quizWord);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both adapters exist by now because onCreateView ran initViews before this callback.
        if (quizWord != null) {
            List<WordPhonics> splitList = quizWord.getSplits();
            if (splitList != null && !splitList.isEmpty()) {
                askAdapter.setNewData(splitList);

                // alternate the two colours across the split parts
                for (int i = 0; i < splitList.size(); i++) {
                    if (i % 2 == 0) {
                        splitList.get(i).setColor(Color.parseColor("#eb6b60"));
                    } else {
                        splitList.get(i).setColor(Color.parseColor("#60ceb5"));
                    }
                }

                // The shuffled copy holds the same WordPhonics objects as the slot list, so each
                // card keeps the colour set above and both adapters share the same item objects.
                List<WordPhonics> answerList = new ArrayList<>(splitList);
                Collections.shuffle(answerList);
                answerAdapter.setNewData(answerList);
            } else {
                // A word without splits becomes one part holding the whole English word, and that
                // same list backs both rows, so the quiz is a single card filling a single slot.
                WordPhonics phonics = new WordPhonics();
                phonics.setSpelling(quizWord.getEnWord());
                phonics.setColor(Color.parseColor("#333333"));

                List<WordPhonics> phonicsList = new ArrayList<>();
                phonicsList.add(phonics);

                askAdapter.setNewData(phonicsList);
                answerAdapter.setNewData(phonicsList);
            }

            String cnWord = quizWord.getCnWord();
            if (!TextUtils.isEmpty(cnWord)) {
                meaningText.setText(cnWord);
            }
        }

        // The observer is tied to the view lifecycle, so on every resume of this view the mastered
        // state is reloaded and the audio for the first empty slot plays again.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    refreshStatus();

                    playFirstUnanswered();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                }
            }
        });
    }

    /**
     * onQuizFinished gets whether every slot was right and the word itself; onAnimationFinished2
     * fires only after a fully correct attempt's animation ends and the quiz has been reset.
     */
    public interface QuizCallback {
        void onQuizFinished(boolean passed, Word quizWord);

        void onAnimationFinished2();
    }
}
