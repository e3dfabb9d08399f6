/*
 * Shows one word at a time from a list passed in at launch, and plays its audio through a shared
 * player, either piece by piece or as the whole word. The field index picks the current word, and
 * every view refresh and playback call reads that word through getCurrentWord. refreshWordView
 * reads a stored play-mode preference and hands off to the word-only path, showSplitsMode or
 * showPhonicsMode, each of which loads a playlist into the player. The player's callbacks then
 * drive the highlights, the tab icon animation and the pronunciation icon, with pendingPlay
 * deciding which icon animates for whole-word audio. onCreate must run initViews, bindPlayer and
 * initPhonicsParents before the first refreshWordView, because that refresh uses the views, the
 * player and the restored index.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;
import com.calneria.nordarix.base.BaseActivity;
import com.alvimex.book.bean.ParamModel;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;
import book.contract.BookParamContract;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import holders.WordHolder;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.WordPhonicsAdapter;
import com.alvimex.book.ui.presenter.BookParamPresenter;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.CapsuleTabView;
import com.alvimex.book.view.FourLineLetterView;
import com.alvimex.book.view.dialog.SpeechEvaluationBottomSheetDialog;
import com.alvimex.book.view.dialog.UnitWordPlayModeDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the View2 side of the book-param contract. Of the contract callbacks, only setPresenter
 * does anything: it stores the presenter, and the loading, play-state, param and failure callbacks
 * are left empty.
 */
public class TBUnitWordPlayActivity extends BaseActivity implements BookParamContract.View2 {

    /**
     * The same three keys are used for the launching Intent and for the saved-state Bundle, so
     * readArguments can read from either source.
     */
    public static final String EXTRA_PARAM_WORDS = "com.alvimex.book.intent_extra_param_words";
    public static final String EXTRA_PARAM_WORD = "com.alvimex.book.intent_extra_param_word";
    public static final String EXTRA_PARAM_SIGN = "com.alvimex.book.intent_param_sign";

    /**
     * Position of the displayed word in words; the previous and next buttons clamp it to the list
     * bounds.
     */
    private int index = 0;
    private ArrayList<Word> words;
    /**
     * The word the screen should open on; initPhonicsParents looks it up in words to set the
     * starting index.
     */
    private Word word;
    private String sign;

    private TextView tvWordIndex, tvLastWord, tvNextWord;

    /**
     * Right-hand gap in pixels after each piece in the phonics row, converted from 10 dp.
     */
    private final int itemSpacing = ScreenUtils.dp2px(10.0F);
    private RecyclerView.ItemDecoration itemDecoration;


    private FourLineLetterView fourLineView;
    private CapsuleTabView capsuleTab;

    private WordPhonicsAdapter phonicsAdapter;
    private RecyclerView rvPhonics;
    private TextView tvPron, tvMeaning, tvScore;
    private ImageView ivPlayWord;
    private LinearLayout llPronunciation;

    private PlayerManager2 player;
    private List<MediaResource> phonicsList;

    private BookParamContract.Presenter presenter;
    private WordPhonics currentPhonics;

    /**
     * Builds the launch Intent; sign is passed on to the presenter's book-param load, and word
     * selects the starting position in words.
     */
    public static Intent createIntent(Context context, String sign, ArrayList<Word> words, Word word) {
        Intent intent = new Intent(context, TBUnitWordPlayActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PARAM_WORDS, words);
        intent.putExtra(EXTRA_PARAM_WORD, word);
        intent.putExtra(EXTRA_PARAM_SIGN, sign);
        return intent;
    }

    private Word getCurrentWord() {
        // Returns null for a null or empty list or an out-of-range index, so callers only need a
        // null check.
        return words != null && !words.isEmpty() && index < words.size() && index >= 0 ? words.get(index) : null;
    }

    /**
     * Sets the starting index and stamps each split and phonics entry with the book, lesson and
     * word ids of its parent word, so a piece handed to the player or highlighted later carries
     * its word's identity.
     */
    private void initPhonicsParents() {

        if (words != null && !words.isEmpty() && word != null) {
            // indexOf matches through Word.equals; when nothing matches, index keeps its value, 0
            // on a fresh start, so the first word is shown.
            int position = words.indexOf(word);
            if (position != -1) {
                index = position;
            }
        }

        if (words != null && !words.isEmpty()) {
            for (Word w : words) {
                if (w.getSplits() != null && !w.getSplits().isEmpty()) {
                    for (WordPhonics s : w.getSplits()) {
                        s.setBookId(w.getBookId());
                        s.setLessonId(w.getLessonId());
                        s.setWordId(w.getWordId());
                    }
                }

                if (w.getPhonics() != null && !w.getPhonics().isEmpty()) {
                    for (WordPhonics p : w.getPhonics()) {
                        p.setBookId(w.getBookId());
                        p.setLessonId(w.getLessonId());
                        p.setWordId(w.getWordId());
                    }
                }
            }
        }


        // word is stamped on its own because it need not be the same object as its entry in words.
        if (word != null) {

            if (word.getSplits() != null && !word.getSplits().isEmpty()) {
                for (WordPhonics s : word.getSplits()) {
                    s.setBookId(word.getBookId());
                    s.setLessonId(word.getLessonId());
                    s.setWordId(word.getWordId());
                }
            }

            if (word.getPhonics() != null && !word.getPhonics().isEmpty()) {
                for (WordPhonics p : word.getPhonics()) {
                    p.setBookId(word.getBookId());
                    p.setLessonId(word.getLessonId());
                    p.setWordId(word.getWordId());
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Sizes the top spacer view to the status bar height.
        View statusBarView = findViewById(R.id.view_status);
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = StatusBarUtils.getStatusBarHeight();
        statusBarView.setLayoutParams(params);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_setting).setOnClickListener(v -> {
            // After a play mode is picked in the dialog, current audio is paused and
            // refreshWordView rereads the preference, so the new mode takes effect at once.
            new UnitWordPlayModeDialog(this, mode -> {
                if (player != null) {
                    player.pausePlayback();
                }
                refreshWordView();
            })
                    .show();
        });

        tvWordIndex = findViewById(R.id.tv_word_index);
        fourLineView = findViewById(R.id.four_line_view);
        capsuleTab = findViewById(R.id.capsuleTab);
        // Tab 0 shows the splits and every other tab shows the phonics. Playback is paused and the
        // word icon is reset first, so the previous word's animation does not carry over into the
        // new tab.
        capsuleTab.setOnTabChangeListener(tabId -> {
            if (player != null) {
                player.pausePlayback();
            }
            setPlayAnimation(false);

            if (tabId == 0) {
                showSplitsMode();
            } else {
                showPhonicsMode();
            }
        });
        tvPron = findViewById(R.id.tvPron);
        ivPlayWord = findViewById(R.id.ivPlayWord);
        llPronunciation = findViewById(R.id.llPronunciation);
        llPronunciation.setOnClickListener(v -> {
            playWordAudio();
        });
        tvMeaning = findViewById(R.id.tvMeaning);
        rvPhonics = findViewById(R.id.rvPhonics);

        tvLastWord = findViewById(R.id.tv_last_word);
        tvNextWord = findViewById(R.id.tv_next_word);

        tvLastWord.setOnClickListener(v -> {
            // With index 0, --index gives -1 and max clamps it back to 0, so pressing previous on
            // the first word just refreshes it.
            index = Math.max(--index, 0);
            if (player != null) {
                player.pausePlayback();
            }
            refreshWordView();
        });

        tvNextWord.setOnClickListener(v -> {
            // With 5 words and index 4, ++index gives 5 and min clamps it to 4, so pressing next
            // on the last word stays put.
            index = Math.min(++index, words.size() - 1);
            if (player != null) {
                player.pausePlayback();
            }
            refreshWordView();
        });

        // Every playback indicator (tab icons, piece selection, letter highlight and word icon) is
        // cleared before opening the quiz, so none is left animating on return.
        findViewById(R.id.rlWordQuiz).setOnClickListener(v -> {
            if (player != null) {
                player.pausePlayback();
            }

            if (capsuleTab != null) {
                capsuleTab.stopIconAnimations();
            }

            if (phonicsAdapter != null) {
                phonicsAdapter.setCheckable(false);
            }

            if (fourLineView != null) {
                fourLineView.setHighlight(false, null);
            }

            setPlayAnimation(false);

            Word w = getCurrentWord();
            if (w != null) {
                startActivity(TBUnitWordQuizActivity.newIntent(this, null, w));
            }
        });

        // The evaluation score comes back later through onWordSpeechResultEvent, not from this
        // dialog call.
        findViewById(R.id.rlSpeech).setOnClickListener(v -> {
            Word w = getCurrentWord();
            if (w != null) {

                if (player != null) {
                    player.pausePlayback();
                }

                new SpeechEvaluationBottomSheetDialog.Builder(this, w)
                        .create().show();
            }
        });

        tvScore = findViewById(R.id.tvScore);

        // Opens the English word's detail page; the click is ignored when the word has no English
        // text.
        findViewById(R.id.llWordDetail).setOnClickListener(v -> {
            Word w = getCurrentWord();
            if (w != null && !TextUtils.isEmpty(w.getEnWord())) {
                TextbookSdk.openEnglishWord(this, w.getEnWord());
            }
        });
    }

    private void readArguments(Bundle state) {
        // A null state means a first launch, so values come from the Intent; otherwise they come
        // from what onSaveInstanceState wrote, where word is the word that was on screen.
        if (state == null) {
            //获取Intent的数据
            words = getIntent().getParcelableArrayListExtra(EXTRA_PARAM_WORDS);
            word = getIntent().getParcelableExtra(EXTRA_PARAM_WORD);
            sign = getIntent().getStringExtra(EXTRA_PARAM_SIGN);

        } else {
            words = state.getParcelableArrayList(EXTRA_PARAM_WORDS);
            word = state.getParcelable(EXTRA_PARAM_WORD);
            sign = state.getString(EXTRA_PARAM_SIGN);
        }
    }

    /**
     * phonicsList is created once and refilled on each call, so the player always receives the
     * same list object. The parameter index is the start position in the playlist and hides the
     * field of the same name.
     */
    private void playPhonicsList(List<WordPhonics> data, int index) {
        if (phonicsList == null) {
            phonicsList = new ArrayList<>();
        }
        phonicsList.clear();
        phonicsList.addAll(data);
        if (player != null) {
            player.setPlaylist(phonicsList, index);
        }
    }

    /**
     * Plays the whole current word and first clears the piece highlights and tab animation, so
     * only the pronunciation icon shows activity.
     */
    private void playWordAudio() {
        Word w = getCurrentWord();
        if (w != null) {

            if (capsuleTab != null) {
                capsuleTab.stopIconAnimations();
            }

            if (phonicsAdapter != null) {
                phonicsAdapter.setCheckable(false);
            }

            if (fourLineView != null) {
                fourLineView.setHighlight(false, null);
            }

            if (player != null) {
                // Marks this as word audio the user asked for, so the player callbacks animate the
                // pronunciation icon instead of the tab icons. A stopped or paused Word clears it; it
                // is set after the call, which first reports a Word still playing as paused.
                player.playResource(w);
                pendingPlay = true;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshWordView() {

        if (words != null && !words.isEmpty() && index < words.size() && index >= 0) {
            // For index 2 in a 10-word list this shows 3/10.
            tvWordIndex.setText((index + 1) + "/" + words.size());

            Word w = words.get(index);
            if (w != null) {

                String pron = w.getPron();
                if (!TextUtils.isEmpty(pron)) {
                    llPronunciation.setVisibility(View.VISIBLE);
                    tvPron.setText(pron);
                } else {
                    llPronunciation.setVisibility(View.GONE);
                }

                String cn = w.getCnWord();
                tvMeaning.setText(TextUtils.isEmpty(cn) ? "" : cn);

                // The score is read from the database copy of the word, not the list entry, so
                // results saved after launch still appear. A suggested score of 87.5 is rounded to
                // 88 and shown with a unit suffix.
                Word storedWord = BooksDBOpenHelper.getInstance().queryBookWord(w.getBookId(), w.getLessonId(), w.getWordId());
                if (storedWord != null && storedWord.getSpeechEvaluation() != null) {
                    tvScore.setVisibility(View.VISIBLE);
                    int score = (int) Math.round(storedWord.getSpeechEvaluation().getSuggestedScore());
                    tvScore.setText(score + "分");
                } else {
                    tvScore.setVisibility(View.GONE);
                }
            }

            // A new decoration is built on each refresh, but the mode methods attach one only when
            // the list has none, so the spacing is never stacked.
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = itemSpacing;
                }
            };

            // The stored mode defaults to 1. Mode 2 shows the plain word and plays it, mode 1
            // selects tab 1 with phonics, and any other value selects tab 0 with splits.
            int mode = PreferenceHelper.getIntPref("key_pref_unit_word_default_play_mode", 1);
            if (mode == 2) {

                //只播放单词模式
                w = getCurrentWord();
                if (w != null) {
                    fourLineView.setText(w.getEnWord(), null);
                    rvPhonics.setVisibility(View.GONE);
                }
                // This path sets pendingPlay through playWordAudio, so the pronunciation icon
                // animates rather than the tab icons.
                playWordAudio();

                return;
            }

            //播放自然拼读
            if (mode == 1) {
                capsuleTab.setSelected(1);
                showPhonicsMode();
                return;
            }

            capsuleTab.setSelected(0);
            showSplitsMode();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPhonicsMode() {
        Word w = getCurrentWord();
        if (w == null) {
            return;
        }

        List<WordPhonics> phonics = w.getPhonics();
        if (phonics != null && !phonics.isEmpty()) {
            rvPhonics.setVisibility(View.VISIBLE);

            // 0：偶数 1：奇数
            for (int i = 0; i < phonics.size(); i++) {
                // Pieces alternate between two colours: with three pieces, positions 0 and 2 get
                // the first colour and position 1 the second.
                if (i % 2 == 0) {
                    phonics.get(i).setColor(Color.parseColor("#eb6b60"));
                } else {
                    phonics.get(i).setColor(Color.parseColor("#60ceb5"));
                }
            }

            fourLineView.setText(w.getEnWord(), w.getPhonics());

            rvPhonics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Tapping a piece plays a one-item playlist holding just that piece.
            phonicsAdapter = new WordPhonicsAdapter(phonics, (position, phonic) -> {
                capsuleTab.stopIconAnimations();
                List<WordPhonics> temp = new ArrayList<>();
                temp.add(phonic);
                playPhonicsList(temp, 0);
            });
            rvPhonics.setAdapter(phonicsAdapter);

            if (rvPhonics.getItemDecorationCount() == 0) {
                rvPhonics.addItemDecoration(itemDecoration);
            }

            // The playlist is the pieces plus one extra entry carrying the word's ids and audio
            // URL, so with 3 pieces the player gets 4 entries and the whole word sounds last. The
            // copy leaves the word's own phonics list unchanged.
            List<WordPhonics> temp = new ArrayList<>(phonics);
            WordPhonics p = new WordPhonics();
            p.setBookId(w.getBookId());
            p.setLessonId(w.getLessonId());
            p.setWordId(w.getWordId());
            p.setUrl(w.getUrl());
            temp.add(p);
            playPhonicsList(temp, 0);

        } else {
            fourLineView.setText(w.getEnWord(), null);
            rvPhonics.setVisibility(View.GONE);

            if (player != null) {
                // Played without setting pendingPlay, so onResourceStarted animates the tab icons
                // instead of the pronunciation icon.
                player.playResource(w);
            }
        }
    }

    /**
     * True while whole-word audio asked for through playWordAudio is running; it decides which
     * icon the Word callbacks animate.
     */
    private boolean pendingPlay = false;
    /**
     * Runs on player events, keeping the piece row, the letter highlight and the icons in step
     * with what is playing.
     */
    private final PlayerControl.PlayerListener playerCallback = new PlayerControl.PlayerListener() {
        @Override
        public void onProgressChanged(int currentProgress, int totalProgress) {

        }

        @Override
        public void onResourceCompleted(MediaResource resource) {

        }

        @Override
        public void onResourceStarted(MediaResource resource, int mediaLength) {
            // Each piece that starts becomes currentPhonics and is selected in the row and
            // highlighted on the letters. The extra whole-word entry at the end of a playlist is
            // also a WordPhonics, so it takes this branch too.
            if (resource instanceof WordPhonics) {
                WordPhonics p = (WordPhonics) resource;
                currentPhonics = p;

                if (phonicsAdapter != null) {
                    phonicsAdapter.selectPhonics(true, currentPhonics);
                }

                if (fourLineView != null) {
                    fourLineView.setHighlight(true, currentPhonics);
                }

                if (capsuleTab != null) {
                    capsuleTab.startIconAnimations();
                }

            } else if (resource instanceof Word) {
                if (pendingPlay) {
                    setPlayAnimation(true);
                } else {
                    if (capsuleTab != null) {
                        capsuleTab.startIconAnimations();
                    }
                }
            }
        }

        @Override
        public void onResourceStopped(MediaResource resource) {
            // Undoes the selection and highlight for the stopped piece only, leaving other pieces
            // as they are.
            if (resource instanceof WordPhonics) {
                WordPhonics p = (WordPhonics) resource;

                if (phonicsAdapter != null) {
                    phonicsAdapter.selectPhonics(false, p);
                }

                if (fourLineView != null) {
                    fourLineView.setHighlight(false, p);
                }

                if (capsuleTab != null) {
                    capsuleTab.stopIconAnimations();
                }

            } else if (resource instanceof Word) {

                // The flag is cleared on stop and on pause.
                if (pendingPlay) {
                    pendingPlay = false;
                    setPlayAnimation(false);
                }

                if (capsuleTab != null) {
                    capsuleTab.stopIconAnimations();
                }
            }
        }

        @Override
        public void onPreviousResource(@Nullable MediaResource resource) {
            // A move back in the playlist is handled like a stop of the given resource: its
            // highlight is cleared and the tab icons stop.
            if (resource instanceof Word) {
                Logger.error("PLAYER_DEBUG", "player--onPause--00--");
                if (capsuleTab != null) {
                    capsuleTab.stopIconAnimations();
                }

            } else if (resource instanceof WordPhonics) {
                WordPhonics p = (WordPhonics) resource;

                if (phonicsAdapter != null) {
                    phonicsAdapter.selectPhonics(false, p);
                }

                fourLineView.setHighlight(false, p);

                if (capsuleTab != null) {
                    capsuleTab.stopIconAnimations();
                }

                Logger.error("PLAYER_DEBUG", "player--onPause--11--" + p.getSpelling());
            }
        }

        @Override
        public void onResourcePausing(@Nullable MediaResource resource) {
            // The player reports a pause through this callback.
            if (resource instanceof Word && pendingPlay) {
                pendingPlay = false;
                setPlayAnimation(false);
            }
        }

        @Override
        public void onNextResource(MediaResource resource) {

        }
    };

    @Override
    public void setPresenter(BookParamContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void showBookParam(ParamModel paramModel) {

    }

    @Override
    public void onLoadFailed(String message) {

    }

    @Override
    public void onBackPressed() {
        if (player != null) {
            player.pausePlayback();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.textbook_activity_unit_word_play);

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        StatusBarUtils.setLightStatusBar(this, true);
        readArguments(savedInstanceState);
        // presenter is non-null below only if setPresenter has been called by this point;
        // otherwise the book-param load is skipped.
        new BookParamPresenter(this);
        // Registration is matched by the unregister in onDestroy; it is needed for
        // onWordSpeechResultEvent to receive score results.
        EventBus.getDefault().register(this);

        if (presenter != null && word != null && !TextUtils.isEmpty(word.getBookId())) {
            presenter.loadBookParam(word.getBookId(), sign);
        }

        initViews();
        bindPlayer();
        initPhonicsParents();
        refreshWordView();
    }

    @Override
    protected void onDestroy() {
        // Pausing and removing playerCallback stop the shared player from calling into this
        // activity after it is destroyed.
        super.onDestroy();

        if (player != null) {
            player.pausePlayback();
            player.removeListener(playerCallback);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Adds the callback again if it is missing when returning to the screen; the indexOf check
        // keeps it from being registered twice next to bindPlayer.
        if (player != null && player.getListeners().indexOf(playerCallback) == -1) {
            player.addListener(playerCallback);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only non-empty values are saved, so readArguments reads null for anything left out.
        // index is never saved; the word on screen is saved in place of word, and after recreation
        // index is found again from it.
        if (words != null && !words.isEmpty()) {
            outState.putParcelableArrayList(EXTRA_PARAM_WORDS, words);
        }

        Word current = getCurrentWord() != null ? getCurrentWord() : word;
        if (current != null) {
            outState.putParcelable(EXTRA_PARAM_WORD, current);
        }

        if (!TextUtils.isEmpty(sign)) {
            outState.putString(EXTRA_PARAM_SIGN, sign);
        }

        super.onSaveInstanceState(outState);
    }

    public void bindPlayer() {
        // Gets the shared player, binds it if it is not yet connected, and registers
        // playerCallback once.
        player = PlayerManager2.getInstance(this);
        if (!player.isConnected()) {
            player.bind();
        }
        if (player != null && player.getListeners().indexOf(playerCallback) == -1) {
            player.addListener(playerCallback);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordSpeechResultEvent(WordHolder event) {
        if (event != null && event.word != null) {

            Word w = getCurrentWord();
            if (w != null && w.equals(event.word)) {
                if (event.word.getSpeechEvaluation() != null) {
                    int score = (int) Math.round(event.word.getSpeechEvaluation().getSuggestedScore());
                    tvScore.setVisibility(View.VISIBLE);
                    tvScore.setText(score + "分");
                }
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {

    }

    /**
     * Works like showPhonicsMode but uses the word's splits as the pieces. Its playlist likewise
     * ends with an entry for the whole word, and a word without splits is played as a whole.
     */
    private void showSplitsMode() {
        Word w = getCurrentWord();
        if (w == null) {
            return;
        }

        List<WordPhonics> splits = w.getSplits();
        if (splits != null && !splits.isEmpty()) {
            rvPhonics.setVisibility(View.VISIBLE);

            // 0：偶数 1：奇数
            for (int i = 0; i < splits.size(); i++) {
                if (i % 2 == 0) {
                    splits.get(i).setColor(Color.parseColor("#eb6b60"));
                } else {
                    splits.get(i).setColor(Color.parseColor("#60ceb5"));
                }
            }

            fourLineView.setText(w.getEnWord(), splits);

            rvPhonics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            phonicsAdapter = new WordPhonicsAdapter(splits, new WordPhonicsAdapter.OnPhonicsClickListener() {
                @Override
                public void onPhonicsClick(int position, WordPhonics phonic) {
                    capsuleTab.stopIconAnimations();

                    List<WordPhonics> temp = new ArrayList<>();
                    temp.add(phonic);
                    playPhonicsList(temp, 0);
                }
            });
            rvPhonics.setAdapter(phonicsAdapter);

            if (rvPhonics.getItemDecorationCount() == 0) {
                rvPhonics.addItemDecoration(itemDecoration);
            }

            List<WordPhonics> temp = new ArrayList<>(splits);
            WordPhonics p = new WordPhonics();
            p.setBookId(w.getBookId());
            p.setLessonId(w.getLessonId());
            p.setWordId(w.getWordId());
            p.setUrl(w.getUrl());
            temp.add(p);
            playPhonicsList(temp, 0);

        } else {
            fourLineView.setText(w.getEnWord(), null);
            rvPhonics.setVisibility(View.GONE);

            if (player != null) {
                player.playResource(w);
            }
        }
    }

    /**
     * The animation drawable is set again on every call, so the cast holds even after a stop has
     * switched to the static icon. Stopping halts the frames and puts back the still image.
     */
    private void setPlayAnimation(boolean isPlay) {
        if (ivPlayWord != null) {
            ivPlayWord.setImageResource(R.drawable.button_play_animation);
            AnimationDrawable playAnimation = (AnimationDrawable) ivPlayWord.getDrawable();

            if (isPlay) {
                playAnimation.start();
            } else {
                playAnimation.stop();
                ivPlayWord.setImageResource(R.drawable.icon_play_word3);
            }
        }
    }
}
