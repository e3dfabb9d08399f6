/*
 * Runs a spelling quiz for one word: the word's phonics pieces appear as empty slots in a top list
 * and as shuffled cards in a bottom list, and the learner fills the slots by tapping cards. The
 * word comes from the fragment arguments or saved state in onCreate; the views and click handlers
 * are wired in initViews; the pieces are built in onViewCreated. Both lists hold the same
 * WordPhonics objects, so a slot's answer and a card's check flag live on shared items. When every
 * slot is filled, the result is sent to the host QuizListener, and a wrong result also saves
 * status 2 to the database. A learner-controlled toggle separately writes a mastered status of 1
 * or 0.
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
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TBUnitWordQuizSpellFragment extends Fragment {

    public static final String ARGUMENT_WORD_BEAN = "com.alvimex.textbook.argument_word_bean";

    /**
     * Set in onCreate from the arguments or saved state, and stays null if neither holds a word,
     * in which case the quiz lists stay empty and the status toggle does nothing.
     */
    Word word;

    private RecyclerView askList;
    private WordPhonicsAskAdapter askAdapter;

    private RecyclerView answerList;
    private WordPhonicsAnswerAdapter answerAdapter;

    private LottieAnimationView animationView;
    private PlayerManager2 player;
    /**
     * Set in onAttach only when the host context implements QuizListener, so every call through it
     * is null-checked.
     */
    private QuizListener quizListener;
    private ImageView statusIcon;
    private TextView statusText;

    private TextView meaningText;

    /**
     * Returns the quiz to its start by blanking every slot answer and unmarking every card; called
     * when the success animation ends.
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
     * Runs on each onCreateView, so it binds fresh views and replaces both adapters; onViewCreated
     * depends on the adapters created here.
     */
    private void initViews(View view) {
        LinearLayout getLayout = view.findViewById(R.id.llGet);
        statusIcon = view.findViewById(R.id.ivGet);
        statusText = view.findViewById(R.id.tvGet);
        refreshStatus();
        getLayout.setOnClickListener(v -> {
            if (word != null) {
                // Reads the stored status rather than the field, so the toggle follows the
                // database even if the in-memory word is stale.
                Word dbWord = BooksDBOpenHelper.getInstance()
                        .queryBookWord(word.getBookId(), word.getLessonId(), word.getWordId());
                // A stored status of 1 becomes 0; any other value, including the wrong-answer
                // status 2, becomes 1. The icon and label are set to match the new value before it
                // is written back.
                if (dbWord != null && dbWord.getStatus() == 1) {
                    statusIcon.setImageResource(R.drawable.textbook_icon_circle_uncheck);
                    statusText.setText("掌握");
                    word.setStatus(0);
                } else {
                    statusIcon.setImageResource(R.drawable.textbook_icon_circle_check);
                    statusText.setText("已掌握");
                    word.setStatus(1);
                }
                BooksDBOpenHelper.getInstance().updateBookWord(word);
            }
        });


        askList = view.findViewById(R.id.rvSplit);
        FlexboxLayoutManager askLayoutManager = new FlexboxLayoutManager(getActivity());
        askLayoutManager.setFlexDirection(FlexDirection.ROW);
        askLayoutManager.setFlexWrap(FlexWrap.WRAP);
        askLayoutManager.setAlignItems(AlignItems.CENTER);
        askList.setLayoutManager(askLayoutManager);
        askList.setAdapter(askAdapter = new WordPhonicsAskAdapter(null, new WordPhonicsAskAdapter.AnswerCheckListener() {
            @Override
            public void onCheck() {
                // Called after each card tap and evaluates only once every slot has an answer.
                // Example: with three slots all filled and two correct, checkNum is 3 and rightMum
                // is 2, so status 2 is saved and onQuizFinished receives false.
                List<WordPhonics> data = askAdapter.getData();
                if (!data.isEmpty()) {
                    int checkNum = 0;
                    int rightMum = 0;
                    for (int i = 0; i < data.size(); i++) {
                        WordPhonics phonics = data.get(i);
                        String answer = phonics.getAnswer();
                        String spelling = phonics.getSpelling();
                        if (!TextUtils.isEmpty(answer)) {
                            checkNum++;
                            if (spelling.equals(answer)) {
                                rightMum++;
                            }
                        }
                    }
                    if (checkNum == data.size()) {
                        if (rightMum == data.size()) {
                            // A fully correct spelling plays the success animation at 1.5x speed;
                            // its end listener resets the quiz and reports onAnimationFinished2
                            // afterwards, while onQuizFinished below fires right away.
                            animationView.setVisibility(View.VISIBLE);
                            animationView.setSpeed(1.5f);
                            animationView.playAnimation();
                        } else {
                            // 更新状态
                            word.setStatus(2);
                            BooksDBOpenHelper.getInstance().updateBookWord(word);
                        }
                        if (quizListener != null) {
                            quizListener.onQuizFinished(rightMum == data.size(), word);
                        }
                    }
                }
            }
        }));
        // Adds a 10dp gap to the right of every slot; the count check keeps the gap from being
        // added twice to the same list.
        if (askList.getItemDecorationCount() == 0) {
            askList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = ScreenUtils.dpToPx(10f);
                }
            });
        }

        meaningText = view.findViewById(R.id.tvMeaning);

        answerList = view.findViewById(R.id.rvSplitAnswer);
        FlexboxLayoutManager answerLayoutManager = new FlexboxLayoutManager(getActivity());
        answerLayoutManager.setFlexDirection(FlexDirection.ROW);
        answerLayoutManager.setFlexWrap(FlexWrap.WRAP);
        answerLayoutManager.setAlignItems(AlignItems.CENTER);
        answerList.setLayoutManager(answerLayoutManager);
        answerList.setAdapter(answerAdapter = new WordPhonicsAnswerAdapter(null));
        // Gives the cards the same 10dp right gap as the slots.
        if (answerList.getItemDecorationCount() == 0) {
            answerList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = ScreenUtils.dpToPx(10f);
                }
            });
        }
        answerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on an unused card fills the first empty slot from the left with that
                // card's spelling. A tap on a used card blanks the first slot whose answer matches
                // its spelling.
                Object item = adapter.getData().get(position);
                if (item instanceof WordPhonics) {
                    WordPhonics card = (WordPhonics) item;
                    boolean check = card.isCheck();
                    List<WordPhonics> askData = askAdapter.getData();
                    if (!askData.isEmpty()) {
                        if (check) {
                            for (int i = 0; i < askData.size(); i++) {
                                WordPhonics phonics = askData.get(i);
                                if (card.getSpelling().equals(phonics.getAnswer())) {
                                    phonics.setAnswer("");
                                    askAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < askData.size(); i++) {
                                WordPhonics phonics = askData.get(i);
                                if (TextUtils.isEmpty(phonics.getAnswer())) {
                                    phonics.setAnswer(card.getSpelling());
                                    askAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The card's flag is flipped after the slot update, so check still holds the
                    // value from before the tap. The prompt audio then moves to the next empty
                    // slot, and checkAnswers judges the word if it is now complete.
                    answerAdapter.setItemChecked(position, !check);
                    playFirstUnanswered();
                    askAdapter.checkAnswers();
                }
            }
        });

        /**
         * 提示
         */
        ImageButton hintButton = view.findViewById(R.id.hintButton);
        hintButton.setOnClickListener((v) -> {
            // Shows the correct spelling in every slot for one second without changing the
            // learner's answers.
            askAdapter.flashRightAnswers();
        });

        /**
         * 删除
         */
        ImageButton deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener((v) -> {
            // Clears the filled slot furthest to the right. Its values are copied before the
            // answer is blanked, so uncheckItem can still match the freed card by its spelling.
            List<WordPhonics> askData = askAdapter.getData();
            WordPhonics need2Delete = null;
            for (int i = askData.size() - 1; i >= 0; i--) {
                WordPhonics phonics = askData.get(i);
                if (!TextUtils.isEmpty(phonics.getAnswer())) {
                    need2Delete = new WordPhonics();
                    need2Delete.setSpelling(phonics.getSpelling());
                    need2Delete.setPhonetic(phonics.getPhonetic());
                    need2Delete.setAnswer(phonics.getAnswer());
                    phonics.setAnswer("");
                    askAdapter.notifyItemChanged(i);
                    break;
                }
            }
            // No card is unmarked when every slot is already empty. The answers are not rechecked
            // here and no audio is played.
            if (need2Delete != null) {
                answerAdapter.uncheckItem(need2Delete);
            }
        });

        animationView = view.findViewById(R.id.animationView);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the animation and clears all answers, so the same word can be spelled
                // again after success.
                animationView.setVisibility(View.GONE);
                resetAdapters();
                if (quizListener != null) {
                    quizListener.onAnimationFinished2();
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
     * Shows the stored mastered state of the word: status 1 shows the checked icon, and anything
     * else, or no stored row, shows the unchecked one. Runs when the views are built and again on
     * every resume.
     */
    private void refreshStatus() {
        if (word != null) {
            Word dbWord = BooksDBOpenHelper.getInstance()
                    .queryBookWord(word.getBookId(), word.getLessonId(), word.getWordId());
            if (dbWord != null && dbWord.getStatus() == 1) {
                statusIcon.setImageResource(R.drawable.textbook_icon_circle_check);
                statusText.setText("已掌握");
            } else {
                statusIcon.setImageResource(R.drawable.textbook_icon_circle_uncheck);
                statusText.setText("掌握");
            }
        }
    }

    /**
     * Wraps the given values in a new mutable ArrayList; used to give each split piece a
     * single-element index list.
     */
    private List<Integer> toIntList(Integer... ints) {
        List<Integer> integers = new ArrayList<>();
        for (Integer i : ints) {
            integers.add(i);
        }
        return integers;
    }

    /**
     * Returns the smallest index in the list, or 0 when the list is null or empty, so pieces
     * without indexes sort ahead of pieces whose indexes are all positive.
     */
    private static int minIndex(List<Integer> list) {
        int minIndex = 0;
        if (list != null && !list.isEmpty()) {
            minIndex = list.get(0);
            for (int index : list) {
                if (index < minIndex) {
                    minIndex = index;
                }
            }
        }
        return minIndex;
    }

    /**
     * Stores the word under ARGUMENT_WORD_BEAN so onCreate can read it back when the fragment is
     * recreated.
     */
    public static TBUnitWordQuizSpellFragment newInstance(Word bean) {

        TBUnitWordQuizSpellFragment fragment = new TBUnitWordQuizSpellFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_WORD_BEAN, bean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plays the audio of the leftmost empty slot, prompting for the piece the learner should place
     * next; plays nothing once every slot is filled.
     */
    private void playFirstUnanswered() {
        if (askAdapter != null) {
            List<WordPhonics> data = askAdapter.getData();
            if (!data.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    WordPhonics phonics = data.get(i);
                    if (TextUtils.isEmpty(phonics.getAnswer())) {
                        if (player != null) {
                            player.playResource(phonics);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof QuizListener) {
            this.quizListener = (QuizListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recover from recreating
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                word = getArguments().getParcelable(ARGUMENT_WORD_BEAN);
            }
        } else {
            word = savedInstanceState.getParcelable(ARGUMENT_WORD_BEAN);
        }
        player = PlayerManager2.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.textbook_fragment_unit_word_quiz_spell,
                container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Stops the audio while the fragment is not in the foreground; the lifecycle observer
            // restarts the prompt on resume.
            player.pausePlayback();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // preserve the original word across configuration changes
        outState.putParcelable(ARGUMENT_WORD_BEAN, word);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the slot and card data once the views and adapters exist. Without a word, both
        // lists stay empty.
        if (word != null) {
            List<WordPhonics> phonics = word.getPhonics();
            // A word with no phonics pieces becomes a single piece holding the whole English word.
            // Both adapters are then given the very same list instance.
            if (phonics == null || phonics.isEmpty()) {
                WordPhonics wholeWord = new WordPhonics();
                wholeWord.setSpelling(word.getEnWord());
                wholeWord.setColor(Color.parseColor("#333333"));
                List<WordPhonics> phonicsList = new ArrayList<>();
                phonicsList.add(wholeWord);
                askAdapter.setNewData(phonicsList);
                answerAdapter.setNewData(phonicsList);
            } else {
                List<WordPhonics> tempList = new ArrayList<>();
                for (WordPhonics piece : phonics) {
                    // A hyphenated spelling is split into pieces only when it does not start with
                    // a hyphen and has one index per part. Example: "a-e" with indexes [0, 2]
                    // becomes "a" with [0] and "e" with [2]. A mismatched count, or a single part
                    // such as "ab-", keeps the original piece.
                    if (!TextUtils.isEmpty(piece.getSpelling()) &&
                            piece.getSpelling().contains("-") &&
                            !piece.getSpelling().startsWith("-")) {
                        List<Integer> indexs = piece.getIndexs();
                        String[] spellsArr = piece.getSpelling().split("-");
                        if (indexs != null && indexs.size() == spellsArr.length && spellsArr.length > 1) {
                            // split
                            for (int j = 0; j < spellsArr.length; j++) {
                                // Each child piece copies the ids, its own part and its own index,
                                // and copies the URL only when it is non-empty; phonetic and color
                                // are not copied.
                                WordPhonics sonPhonics = new WordPhonics();
                                sonPhonics.setBookId(piece.getBookId());
                                sonPhonics.setLessonId(piece.getLessonId());
                                sonPhonics.setWordId(piece.getWordId());
                                sonPhonics.setSpelling(spellsArr[j]);
                                sonPhonics.setIndexs(toIntList(indexs.get(j)));
                                if (!TextUtils.isEmpty(piece.getUrl())) {
                                    sonPhonics.setUrl(piece.getUrl());
                                }
                                tempList.add(sonPhonics);
                            }
                        } else {
                            tempList.add(piece);
                        }
                    } else {
                        tempList.add(piece);
                    }
                }
                // Orders the pieces by their smallest index, which interleaves split parts with
                // the other pieces. Example: "a" [0], "k" [1] and "e" [2] end up as a, k, e. The
                // sort is stable, so equal indexes keep their input order.
                Collections.sort(tempList, (o1, o2) ->
                        Integer.compare(minIndex(o1.getIndexs()), minIndex(o2.getIndexs())));

                askAdapter.setNewData(tempList);

                // Colors the pieces alternately by position after sorting. The answer list below
                // holds the same objects, so each card shows the same color as its slot.
                for (int i = 0; i < tempList.size(); i++) {
                    if (i % 2 == 0) {
                        tempList.get(i).setColor(Color.parseColor("#eb6b60"));
                    } else {
                        tempList.get(i).setColor(Color.parseColor("#60ceb5"));
                    }
                }
                // The cards are a shuffled copy of the list but the same objects as the slots,
                // which keeps the slot order intact.
                List<WordPhonics> list = new ArrayList<>(tempList);
                Collections.shuffle(list);
                answerAdapter.setNewData(list);
            }
            String cnWord = word.getCnWord();
            if (!TextUtils.isEmpty(cnWord)) {
                meaningText.setText(cnWord);
            }

        }

        // Observes the view lifecycle rather than the fragment, so the observer goes away with the
        // view. Each resume rereads the mastered state and replays the prompt for the next empty
        // slot.
        this.getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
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
     * Shows the target pieces as slots in spelling order; each item's answer holds the card
     * spelling placed there, and an empty answer means the slot is open.
     */
    public static class WordPhonicsAskAdapter extends BaseQuickAdapter<WordPhonics, BaseViewHolder> {

        /**
         * Bound to the main looper so the delayed reset in flashRightAnswers runs on the UI
         * thread.
         */
        private final Handler handler;
        private boolean showingAnswer;
        private AnswerCheckListener checkListener;

        public WordPhonicsAskAdapter(@Nullable List<WordPhonics> data, AnswerCheckListener checkListener) {
            super(R.layout.textbook_adapter_unit_word_phonics_ask_spell, data);
            handler = new Handler(Looper.getMainLooper());
            this.checkListener = checkListener;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, WordPhonics item) {
            TextView spellText = holder.getView(R.id.tvSpell);
            spellText.getPaint().setFakeBoldText(true);
            String answer = item.getAnswer();
            String spelling = item.getSpelling();
            // A slot is drawn in one of three ways: during a hint it shows the correct spelling on
            // the right background; when filled it shows the answer on the right or error
            // background; otherwise it is blank on the normal background.
            if (showingAnswer) {
                spellText.setText(spelling);
                spellText.setTextColor(item.getColor());
                spellText.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_right);
            } else if (!TextUtils.isEmpty(answer)) {
                spellText.setText(answer);
                spellText.setTextColor(item.getColor());
                if (answer.equals(spelling)) {
                    spellText.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_right);
                } else {
                    spellText.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_error);
                }
            } else {
                spellText.setText("");
                spellText.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_normal);
            }
        }

        /**
         * Private, but callable from the enclosing fragment because Java lets an outer class reach
         * a nested class's private members; forwards to the listener given to the constructor.
         */
        private void checkAnswers() {
            if (checkListener != null) {
                checkListener.onCheck();
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void flashRightAnswers() {
            // 正确答案 1s，然后恢复
            showingAnswer = true;
            notifyDataSetChanged();

            handler.postDelayed(() -> {
                showingAnswer = false;
                notifyDataSetChanged();
            }, 1000L);
        }

        public interface AnswerCheckListener {
            void onCheck();
        }

        /**
         * Blanks every answer and redraws once; does nothing when there are no slots.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void clearAnswers() {
            if (!mData.isEmpty()) {
                for (WordPhonics phonics : mData) {
                    phonics.setAnswer("");
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the shuffled pieces as tappable cards; a card's check flag marks that it has been
     * placed in a slot.
     */
    public static class WordPhonicsAnswerAdapter extends BaseQuickAdapter<WordPhonics, BaseViewHolder> {

        public WordPhonicsAnswerAdapter(@Nullable List<WordPhonics> data) {
            super(R.layout.textbook_adapter_unit_word_phonics_answer, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, WordPhonics item) {
            TextView spellText = holder.getView(R.id.tvSpell);
            spellText.getPaint().setFakeBoldText(true);
            spellText.setTextColor(item.getColor());
            spellText.setText(item.getSpelling());
            // A placed card takes the normal slot background, so it reads as used; an unplaced
            // card keeps the card background.
            if (item.isCheck()) {
                spellText.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_normal);
            } else {
                spellText.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_spell_card);
            }
        }

        /**
         * Unchecks the first placed card whose piece equals the given answer; with duplicate
         * pieces only one card changes.
         */
        public void uncheckItem(WordPhonics phonics) {
            if (!mData.isEmpty()) {
                for (int i = 0; i < mData.size(); i++) {
                    WordPhonics wordPhonics = mData.get(i);
                    if (wordPhonics.isCheck() && wordPhonics.getSpelling().equals(phonics.getAnswer())) {
                        wordPhonics.setCheck(false);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void uncheckAll() {
            if (!mData.isEmpty()) {
                for (WordPhonics phonics : mData) {
                    phonics.setCheck(false);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Only empty data is guarded, so the position must be a valid index into the current data.
         */
        public void setItemChecked(int position, boolean check) {
            if (!mData.isEmpty()) {
                WordPhonics phonics = mData.get(position);
                phonics.setCheck(check);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Implemented by the hosting context and picked up in onAttach.
     */
    public interface QuizListener {

        /**
         * Fires after the success animation ends and the quiz has been reset; it is not called for
         * a wrong answer.
         */
        void onAnimationFinished2();

        /**
         * rightAll is true only when every slot matches its piece; originWord is the fragment's
         * word, with status already set to 2 when rightAll is false.
         */
        void onQuizFinished(boolean rightAll, Word originWord);
    }

}
