/*
 * Runs a word quiz for one word in a ViewPager2 that is driven by three tab labels. The word and
 * its word list come from the launch intent or from saved state. onCreate restores both and drops
 * any phonics split list that holds a blank spelling. It then builds the pager and tabs, and loads
 * two sound effects unless the sound preference is off. Fragments report back through the callback
 * methods: one animation callback closes the screen, the other moves to the next page, and each
 * finished answer plays the right or wrong sound once loading has completed.
 */
package com.alvimex.book.ui;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.calneria.nordarix.base.BaseActivity;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;
import com.alvimex.book.ui.adapter.WordQuizAdapter;
import com.alvimex.book.ui.fragment.TBUnitWordQuizSpellFragment;
import com.alvimex.book.ui.fragment.TBUnitWordQuizSplitFragment;
import com.alvimex.book.ui.fragment.TBUnitWordQuizWriteFragment;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.TextbookSdk;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TBUnitWordQuizActivity extends BaseActivity implements TBUnitWordQuizSplitFragment.QuizCallback,
        TBUnitWordQuizSpellFragment.QuizListener, TBUnitWordQuizWriteFragment.QuizCallback {

    /**
     * Extra key for the word list; the same key is reused in the saved-state bundle.
     */
    public static final String EXTRA_PARAM_WORDS = "com.alvimex.book.intent_extra_param_words";

    public static final String EXTRA_PARAM_WORD = "com.alvimex.book.intent_extra_param_word";

    /**
     * Filled from the intent or saved state and cleaned by removeEmptySplits, but the pager is
     * built from word alone. It is null when the launcher passed no words or an empty list.
     */
    private ArrayList<Word> words;

    private Word word;

    private ViewPager2 viewPager;

    private WordQuizAdapter adapter;

    private TextView tvTabSplit;

    private TextView tvTabSpell;

    private TextView tvTabWrite;

    /**
     * Page indexes compared with ViewPager2 positions; the third tab uses the literal 2.
     */
    private static final int PAGE_SPLIT = 0;

    private static final int PAGE_SPELL = 1;

    /**
     * Created only when the sound preference is on, so it stays null otherwise.
     */
    private SoundPool soundPool;
    /**
     * Maps 0 to the right-answer sample id and 1 to the wrong-answer one, as returned by
     * SoundPool.load.
     */
    private HashMap<Integer, Integer> soundIds;
    /**
     * Set by the load-complete listener. It stays false when sound is off, which also keeps play
     * calls away from the null pool.
     */
    private boolean soundLoaded;

    /**
     * A null bundle means a fresh launch, so values come from the intent; after recreation they
     * come from what onSaveInstanceState wrote under the same keys.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            words = getIntent().getParcelableArrayListExtra(EXTRA_PARAM_WORDS);
            word = getIntent().getParcelableExtra(EXTRA_PARAM_WORD);
        } else {
            words = savedInstanceState.getParcelableArrayList(EXTRA_PARAM_WORDS);
            word = savedInstanceState.getParcelable(EXTRA_PARAM_WORD);
        }
    }

    /**
     * A null or empty list is left out of the intent, so the activity then reads words as null
     * rather than as an empty list. The word is always put, even when it is null.
     */
    public static Intent newIntent(Context context, ArrayList<Word> words, Word word) {
        Intent intent = new Intent(context, TBUnitWordQuizActivity.class);
        if (null != words && !words.isEmpty()) {
            intent.putParcelableArrayListExtra(EXTRA_PARAM_WORDS, words);
        }
        intent.putExtra(EXTRA_PARAM_WORD, word);
        return intent;
    }

    /**
     * A split list is dropped whole, set to null, as soon as one entry has an empty or null
     * spelling: splits with spellings "ap" and "" become null, while "ap" and "ple" stay. The same
     * rule is applied to each listed word and to the single word. This must run before initViews,
     * since the adapter is given word there.
     */
    private void removeEmptySplits() {
        if (null != words && !words.isEmpty()) {
            for (Word w : words) {
                List<WordPhonics> wordPhonicsList = w.getSplits();
                if (null != wordPhonicsList && !wordPhonicsList.isEmpty()) {
                    for (WordPhonics wordPhonics : wordPhonicsList) {
                        if (TextUtils.isEmpty(wordPhonics.getSpelling())) {
                            w.setSplits(null);
                            break;
                        }
                    }
                }
            }
        }
        if (null != word) {
            List<WordPhonics> wordPhonicsList = word.getSplits();
            if (null != wordPhonicsList && !wordPhonicsList.isEmpty()) {
                for (WordPhonics wordPhonics : wordPhonicsList) {
                    if (TextUtils.isEmpty(wordPhonics.getSpelling())) {
                        word.setSplits(null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Expects word to be restored and cleaned already, because the pager adapter takes it here.
     */
    private void initViews() {
        // 设置状态栏高度
        View view = findViewById(R.id.view_status);
        // Sizes the placeholder view to the status bar height so that content starts below the
        // transparent status bar set in onCreate.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = StatusBarUtils.getStatusBarHeight();
        view.setLayoutParams(params);

        // 返回
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        tvTabSplit = findViewById(R.id.tabSplit);
        tvTabSpell = findViewById(R.id.tabSpell);
        tvTabWrite = findViewById(R.id.tabWrite);
        viewPager = findViewById(R.id.viewPager2);
        adapter = new WordQuizAdapter(this, word);
        viewPager.setAdapter(adapter);
        // Tab styling follows the selected page rather than the clicks, so swipes and programmatic
        // moves keep the tabs in step. Any position other than 0 or 1 highlights the write tab.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == PAGE_SPLIT) {
                    tvTabSplit.setTextAppearance(R.style.textbook_stepTab_active);
                    tvTabSpell.setTextAppearance(R.style.textbook_stepTab);
                    tvTabWrite.setTextAppearance(R.style.textbook_stepTab);
                    tvTabSplit.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_active);
                    tvTabSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_inactive);
                    tvTabWrite.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_inactive);
                } else if (position == PAGE_SPELL) {
                    tvTabSplit.setTextAppearance(R.style.textbook_stepTab);
                    tvTabSpell.setTextAppearance(R.style.textbook_stepTab_active);
                    tvTabWrite.setTextAppearance(R.style.textbook_stepTab);
                    tvTabSplit.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_inactive);
                    tvTabSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_active);
                    tvTabWrite.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_inactive);
                } else {
                    tvTabSplit.setTextAppearance(R.style.textbook_stepTab);
                    tvTabSpell.setTextAppearance(R.style.textbook_stepTab);
                    tvTabWrite.setTextAppearance(R.style.textbook_stepTab_active);
                    tvTabSplit.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_inactive);
                    tvTabSpell.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_inactive);
                    tvTabWrite.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_quiz_tab_active);
                }
            }
        });
        tvTabSplit.setOnClickListener(v -> viewPager.setCurrentItem(PAGE_SPLIT));
        tvTabSpell.setOnClickListener(v -> viewPager.setCurrentItem(PAGE_SPELL));
        tvTabWrite.setOnClickListener(v -> viewPager.setCurrentItem(2));

        // Opens the English word only when the word and its English text are present; otherwise
        // the tap does nothing.
        findViewById(R.id.llWordDetail).setOnClickListener(v -> {
            if (null != word && !TextUtils.isEmpty(word.getEnWord())) {
                TextbookSdk.openEnglishWord(this, word.getEnWord());
            }
        });
    }

    /**
     * This fragment callback ends the quiz screen by acting as a back press.
     */
    @Override
    public void onAnimationFinished() {
        onBackPressed();
    }

    @Override
    public void onAnimationFinished2() {
        // Advances one page from the current one, for example from page 0 to page 1.
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < adapter.getItemCount()) {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    /**
     * Chooses the sample by result: key 0 when correct, key 1 when not. It plays at volume 0.3 on
     * both channels, with priority 1, no loop and normal rate. Nothing plays before loading has
     * completed or when sound is off.
     */
    @Override
    public void onQuizFinished(boolean correct, Word quizWord) {
        if (correct) {
            if (soundLoaded) {
                soundPool.play(soundIds.get(0), 0.3f, 0.3f, 1, 0, 1.0f);
            }
        } else {
            if (soundLoaded) {
                soundPool.play(soundIds.get(1), 0.3f, 0.3f, 1, 0, 1.0f);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: arguments are restored before splits are cleaned, and both happen before
        // initViews hands word to the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbook_activity_unit_word_quiz);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        StatusBarUtils.setLightStatusBar(this, true);
        restoreArguments(savedInstanceState);
        removeEmptySplits();
        initViews();
        initSound();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Mirrors newIntent: a null or empty list is not saved, so it restores as null.
        if (null != words && !words.isEmpty()) {
            outState.putParcelableArrayList(EXTRA_PARAM_WORDS, words);
        }
        outState.putParcelable(EXTRA_PARAM_WORD, word);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded samples; the pool is null when sound was turned off.
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void initSound() {
        // Sound defaults to on when the preference has never been set.
        boolean soundEffect = PreferenceHelper.getBooleanPref("key_pref_sound_effect", true);
        if (!soundEffect) {
            return;
        }
        // Up to 5 sounds may play at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5).build();
        soundIds = new HashMap<>();
        soundIds.put(0, soundPool.load(this, R.raw.answer_right, 1));//答对
        soundIds.put(1, soundPool.load(this, R.raw.answer_error, 1));//答错
        // The listener sets the flag on the first load completion it receives, whatever its status
        // value.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> soundLoaded = true);
    }
}
