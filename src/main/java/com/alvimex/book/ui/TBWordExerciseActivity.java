/*
 * Runs a word quiz as a pager of question fragments, in one of two modes picked in onCreate from
 * the launch extras or the saved state. With a book id and a lesson id, the presenter loads words.
 * showWords shuffles them and turns each into a three-option question of a random type. Each
 * answer reported through onAnswerChosen updates the score and plays feedback, then moves to the
 * next page after a short delay, and the last page opens the result screen. With a list of wrong
 * questions, the stored questions are shown as they are, and the user steps through them with
 * previous and next buttons. QuestionCache is cleared on each creation and collects right and
 * wrong answers as they arrive.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.alvimex.book.bean.Question;
import com.alvimex.book.bean.Word;
import com.alvimex.book.manager.ActivityTimeTracker;
import com.alvimex.book.ui.adapter.FragmentListAdapter;
import com.alvimex.book.ui.fragment.QuestionChineseFromEnglishFragment;
import com.alvimex.book.ui.fragment.QuestionEnglishFromChineseFragment;
import com.alvimex.book.ui.fragment.WordQuestionFragment;
import com.alvimex.book.ui.presenter.WordsPresenter;
import com.alvimex.book.utils.Navigator;
import com.alvimex.book.utils.QuestionCache;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.dialog.TwoButtonDialog;

import book.contract.WordContract;
import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the word view for the presenter and implements the listener interfaces of all three
 * question fragment kinds. onAnswerChosen is the only answer callback it defines, so each answered
 * page ends up there.
 */
public class TBWordExerciseActivity extends TBaseActivity implements WordContract.View2,
        WordQuestionFragment.AnswerListener,
        QuestionChineseFromEnglishFragment.ChineseQuestionListener ,
        QuestionEnglishFromChineseFragment.EnglishQuestionListener {

    /**
     * Set only by onDataLoaded, and onCreate skips loading words while it is still null.
     */
    private WordContract.Presenter presenter;


    // 配置
    private static final String EXTRA_BOOK_ID = "com.alvimex.book.intent_param_book_id";
    private static final String EXTRA_LESSON_ID = "com.alvimex.book.intent_param_lesson_id";
    private static final String EXTRA_WRONG_QUESTION = "com.alvimex.book.intent_extra_param_wrong_question";

    /**
     * Keys into soundIds for the two feedback samples loaded in initSounds.
     */
    private static final int SOUND_RIGHT = 0;
    private static final int SOUND_ERROR = 1;

    private String bookId;
    private String lessonId;

    private LinearLayout toolbar;
    private ImageView prevButton,nextButton;
    private TextView totalText;

    private LottieAnimationView rightAnimationView;
    private LottieAnimationView wrongAnimationView;

    /**
     * The same list object passed to showWords, shuffled in place, so its order matches the page
     * order. It stays null in wrong-question mode, and the page callback then counts 0 words.
     */
    private List<Word> words;

    private RelativeLayout progressLayout;
    private TextView rightCountText;
    private TextView errorCountText;
    private ProgressBar progressBar;

    /**
     * When non-null and non-empty it selects wrong-question mode for the progress total. It comes
     * from the launch intent or from the saved state.
     */
    private ArrayList<Question> wrongQuestions;
    private ViewPager2 viewPager;
    private FragmentListAdapter pagerAdapter;

    /**
     * soundPool and soundIds exist only when the sound-effect preference is on. Otherwise
     * soundReady stays false, which keeps onAnswerChosen from touching them.
     */
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIds;
    private boolean soundReady;


    /**
     * Linear scan; an empty array never contains index.
     */
    private boolean containsIndex(int[] excluded, int index) {
        if (excluded.length <= 0) {
            return false;
        }
        for (int j = 0; j < excluded.length; j++) {
            if (excluded[j] == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入做题模式
     */
    public static Intent createBookLessonIntent(final Context context, final String bookId, final String lessonId) {
        final Intent intent = new Intent(context, TBWordExerciseActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        return intent;
    }

    /**
     * 进入错题重做模式
     */
    public static Intent createWrongQuestionIntent(final Context context,
                                                         final ArrayList<Question> wrongQuestions) {
        final Intent intent = new Intent(context, TBWordExerciseActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_WRONG_QUESTION, wrongQuestions);
        return intent;
    }


    // 随机选取一个不在排除列表中的下标
    private int pickRandomIndex(int size, int[] excluded) {
        // 所有下标都已被排除时直接返回，避免无限重试
        if (size <= excluded.length) {
            // For example, size 2 with excluded {i, a} returns here, so the result may equal i or
            // a, and size 1 always gives 0.
            return (int) (Math.random() * size);
        }
        // Draws uniformly from 0 to size-1, so size 5 gives 0 to 4, and recurses with a fresh draw
        // until the index is not excluded. Size 3 with two excluded indices succeeds with a chance
        // of 1/3 on each draw.
        int index = (int) (Math.random() * size);
        return containsIndex(excluded, index) ? pickRandomIndex(size, excluded) : index;
    }


    /**
     * Advances one page, or from the last page opens the result screen and leaves. For example,
     * with 10 pages and current item 9, next is 10, which is not below 10, so the result opens.
     * Does nothing until initViews has set the pager and the adapter.
     */
    private void goToNextPage() {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        int next = viewPager.getCurrentItem() + 1;
        if (next < pagerAdapter.getItemCount()) {
            viewPager.setCurrentItem(next);
        } else {
            Navigator.openExerciseResult(this);
            onBackPressed();
        }
    }


    private void initViews() {
        toolbar = findViewById(R.id.ll_toolbar);
        // The cast needs the toolbar's parent to be a RelativeLayout. The toolbar is pushed down
        // by the status bar height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        params.topMargin = StatusBarUtils.getStatusBarHeight();
        toolbar.setLayoutParams(params);

        totalText = findViewById(R.id.tv_total);
        progressLayout = findViewById(R.id.rl_progress);
        rightCountText = findViewById(R.id.tv_right_count);
        errorCountText = findViewById(R.id.tv_error_count);
        progressBar = findViewById(R.id.progressBar);
        // 返回
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());

        //题目切换
        viewPager = findViewById(R.id.viewPager2);
        // Swiping is off, so pages change only through the step buttons or through goToNextPage
        // after an answer.
        viewPager.setUserInputEnabled(false);
        // The adapter starts with no fragments. Either showWords or the wrong-question branch of
        // onCreate fills it later.
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), getLifecycle(), null);
        viewPager.setAdapter(pagerAdapter);
        // 注册页面滚动监听器
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Uses the same mode test as onCreate. In wrong-question mode the total is the
                // stored list size, otherwise it is the word count.
                if (wrongQuestions != null && !wrongQuestions.isEmpty()) {
                    updateProgressText(position + 1, wrongQuestions.size());
                } else {
                    updateProgressText(position + 1, words != null ? words.size() : 0);
                }
            }
        });


        rightAnimationView = findViewById(R.id.animationViewRight);
        wrongAnimationView = findViewById(R.id.animationViewWrong);

        //左右按钮
        prevButton = findViewById(R.id.iv_pre);
        nextButton = findViewById(R.id.iv_next);
        prevButton.setOnClickListener(view -> {
            int currentItem = viewPager.getCurrentItem();
            // On the first page a dialog is shown instead of moving.
            if (currentItem == 0) {
                new TwoButtonDialog.Builder( this )
                        .setTitle("温馨提示")
                        .setMessage("已经是第一道题了！")
                        .setConfirmButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
                return;
            }
            int prev = currentItem - 1;
            if (prev >= 0) {
                viewPager.setCurrentItem(prev);
            }
        });
        nextButton.setOnClickListener(view -> {
            int maxSize = pagerAdapter.getItemCount();
            int currentItem = viewPager.getCurrentItem();
            // On the last page, for example item 4 of 5, only a dialog appears. The result screen
            // is reached through goToNextPage, not through this button.
            if (currentItem == maxSize - 1) {
                new TwoButtonDialog.Builder( this )
                        .setTitle("温馨提示")
                        .setMessage("已经是最后一道题了！")
                        .setConfirmButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
                return;
            }
            int next = currentItem + 1;
            if (next < maxSize) {
                viewPager.setCurrentItem(next);
            }
        });
    }


    private void readIntentParams(final Bundle savedInstanceState) {
        // A null bundle means a fresh start, so values come from the launching intent. After
        // recreation they come from what onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            this.bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
            this.lessonId = getIntent().getStringExtra(EXTRA_LESSON_ID);
            this.wrongQuestions = getIntent().getParcelableArrayListExtra(EXTRA_WRONG_QUESTION);
        } else {
            this.bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
            this.lessonId = savedInstanceState.getString(EXTRA_LESSON_ID);
            this.wrongQuestions = savedInstanceState.getParcelableArrayList(EXTRA_WRONG_QUESTION);
        }
    }

    /**
     * Writes the position as current/total, so page 3 of 10 shows 3/10. It is ignored before
     * initViews sets totalText.
     */
    @SuppressLint("SetTextI18n")
    private void updateProgressText(int currentPage, int total) {
        if (totalText != null) {
            totalText.setText(currentPage + "/" + total);
        }
    }

    /**
     * Builds one question per word and hands the matching pages to the adapter. A null or empty
     * list leaves allQuestions empty, so no pages are set and the earlier pages stay.
     */
    @Override
    public void showWords(List<Word> words) {
        List<Question> allQuestions = new ArrayList<>();
        if(words!=null && !words.isEmpty()) {
            this.words = words;
            //随机
            Collections.shuffle(words);
            // The total is shown at once, because onPageSelected may not fire for the first page
            // of a freshly filled adapter.
            updateProgressText(viewPager != null ? viewPager.getCurrentItem() + 1 : 1, words.size());
            for (int i = 0; i < words.size(); i++) {
                Word word = words.get(i);
                // Picks one of the three question types with equal chance: questionType is 0, 1 or 2. The
                // type strings set below must match the ones checked when the fragments are built,
                // or the question gets no page.
                int questionType = (int) (Math.random() * 3.0);
                Question question = new Question();
                if (questionType == 0) {
                    question.setType("listener");
                    question.setExplain("听录音，选出听到的英文");
                    question.setWord( word );
                    List<String> options = new ArrayList<>();
                    // a avoids the answer index i, and b avoids both i and a, so with three or
                    // more words the options come from three different list entries.
                    int a = pickRandomIndex(words.size(), new int[]{i});
                    int b = pickRandomIndex(words.size(), new int[]{i, a});
                    Logger.error("CHAI", word.getEnWord() + " i:" + i + " | randomA:" + a + " | randomB:" + b);

                    // The answer starts in the middle slot and the shuffle moves it, so its
                    // position gives no hint.
                    options.add( words.get( a ).getEnWord() );
                    options.add( word.getEnWord() );
                    options.add( words.get( b ).getEnWord() );
                    Collections.shuffle( options );
                    Collections.shuffle( options );
                    question.setOptions(options);
                } else if (questionType == 1) {
                    question.setType("english_from_chinese");
                    question.setExplain("看中文，选出正确的英文含义");
                    question.setWord(word);
                    List<String> options = new ArrayList<>();
                    int a = pickRandomIndex(words.size(), new int[]{i});
                    int b = pickRandomIndex(words.size(), new int[]{i, a});
                    Logger.error("CHAI", word.getEnWord() + " i:" + i + " | randomA:" + a + " | randomB:" + b);
                    // Same option rules as the listening type, with the answer listed first before
                    // the shuffle.
                    options.add(word.getEnWord());
                    options.add(words.get(a).getEnWord());
                    options.add(words.get(b).getEnWord());
                    Collections.shuffle( options );
                    Collections.shuffle( options );
                    question.setOptions(options);
                } else if (questionType == 2) {
                    question.setType("chinese_from_english");
                    question.setExplain("看英文，选出正确的中文含义");
                    question.setWord(word);
                    List<String> options = new ArrayList<>();
                    int a = pickRandomIndex(words.size(), new int[]{i});
                    int b = pickRandomIndex(words.size(), new int[]{i, a});
                    Logger.error("CHAI", word.getEnWord() + " i:" + i + " | randomA:" + a + " | randomB:" + b);
                    // This type offers Chinese meanings from getCnWord, while the other two types
                    // offer English words.
                    options.add(words.get(a).getCnWord());
                    options.add(words.get(b).getCnWord());
                    options.add(word.getCnWord());
                    Collections.shuffle( options );
                    Collections.shuffle( options );
                    question.setOptions(options);
                }
                allQuestions.add( question );
            }
        }

        if (!allQuestions.isEmpty()) {
            // Passes the question count to the shared cache, which onCreate cleared before
            // loading.
            QuestionCache.getInstance().setCurrentIndex(allQuestions.size());
            List<Fragment> fragments = new ArrayList<>();
            for (Question question : allQuestions) {
                String type = question.getType();
                // Each question gets the fragment for its type. The second argument is false here
                // and true in the wrong-question branch of onCreate.
                if (type.equals( "listener" )) {
                    fragments.add(WordQuestionFragment.newInstance( question, false ));
                } else if (type.equals( "english_from_chinese" )) {
                    fragments.add(QuestionEnglishFromChineseFragment.newInstance( question, false ));
                } else if (type.equals( "chinese_from_english" )) {
                    fragments.add(QuestionChineseFromEnglishFragment.newInstance( question, false ));
                }
            }
            if (!fragments.isEmpty() && pagerAdapter != null) {
                pagerAdapter.setFragments(fragments);
            }
        }
    }



    /**
     * An empty message falls back to a default no-words text. Confirming closes the dialog and
     * leaves the screen.
     */
    @Override
    public void showError(String error) {
        new TwoButtonDialog.Builder( this )
                .setTitle("温馨提示")
                .setMessage(TextUtils.isEmpty(error) ? "该单元没有单词！" : error)
                .setConfirmButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .build().show();
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void setLoading(boolean active) {

    }

    /**
     * A right answer adds one to the progress bar and to the right count, and goes into
     * QuestionCache as the first argument. A wrong answer adds to the error count and goes in as
     * the second argument.
     */
    @Override
    public void onAnswerChosen(final boolean isAnswerCorrect, final Question question) {
        if (isAnswerCorrect) {
            progressBar.setProgress( progressBar.getProgress() + 1 );
            if (rightCountText.getText() != null) {
                // The count text must be a plain integer, because Integer.parseInt throws
                // NumberFormatException otherwise.
                int count = Integer.parseInt(rightCountText.getText().toString());
                rightCountText.setText(String.valueOf(count + 1));
            }
            if (rightAnimationView != null) {
                rightAnimationView.playAnimation();
            }
            QuestionCache.getInstance().addQuestions(question, null);

            if (soundReady) {
                // Plays the sample on both channels at 0.3 volume, priority 1, with no loop and
                // normal rate.
                soundPool.play(soundIds.get(SOUND_RIGHT), 0.3f, 0.3f, 1, 0, 1f);
            }
        } else {
            if (errorCountText.getText() != null) {
                int count = Integer.parseInt(errorCountText.getText().toString());
                errorCountText.setText(String.valueOf(count + 1));
            }
            if (wrongAnimationView != null) {
                wrongAnimationView.playAnimation();
            }
            QuestionCache.getInstance().addQuestions(null, question);
            if (soundReady) {
                soundPool.play(soundIds.get(SOUND_ERROR), 0.3f, 0.3f, 1, 0, 1f);
            }
        }
        if (viewPager != null) {
            // The 500 ms delay lets the animation and sound show before goToNextPage moves on, or
            // opens the result after the last question.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNextPage();
                }
            }, 500);
        }
    }



    /**
     * Parameters are read before initViews, whose page callback tests wrongQuestions. The cache is
     * cleared before any question can be answered.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setupStatusBar(this);

        setContentView(R.layout.textbook_activity_tb_word_exercise);
        // 读取需要的参数
        readIntentParams(savedInstanceState);


       // 初始化
        initSounds();

        initViews();

        QuestionCache.getInstance().clear();

        // this.presenter is set only through onDataLoaded, so the loadWords call below runs only
        // if that callback has already happened by this point.
        new WordsPresenter(this);
        // 走不同模式
        // 单元重做模式
        if (!TextUtils.isEmpty(this.bookId) && !TextUtils.isEmpty(this.lessonId)) {
            progressLayout.setVisibility(View.VISIBLE);
            rightAnimationView.setVisibility(View.VISIBLE);
            wrongAnimationView.setVisibility(View.VISIBLE);

            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            // Without a network only a dialog appears and no words are requested, so the pager
            // stays empty.
            if(NetworkUtils.isNetworkConnected(this)) {
                if (this.presenter != null) {
                    this.presenter.loadWords(this.bookId, this.lessonId);
                }
            }else{
                new TwoButtonDialog.Builder( this )
                        .setTitle("温馨提示")
                        .setMessage("请检查网络连接！")
                        .setConfirmButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
            }
        } else {
            // 错题模式
            if (this.wrongQuestions != null && !this.wrongQuestions.isEmpty()) {
                // Review mode hides the scoring and feedback and shows the step buttons. If there
                // are no ids and no wrong questions, neither branch runs and the pager stays
                // empty.
                progressLayout.setVisibility(View.GONE);
                rightAnimationView.setVisibility(View.GONE);
                wrongAnimationView.setVisibility(View.GONE);

                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);

                // The right margin of 16 dp, converted to pixels, is applied only when totalText
                // sits in a LinearLayout.
                ViewGroup.LayoutParams layoutParams = totalText.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).rightMargin = ScreenUtils.dpToPx( 16.0F );
                    totalText.setLayoutParams(layoutParams);
                }
                updateProgressText(1, wrongQuestions.size());
                List<Fragment> fragments = new ArrayList<>();
                for (Question question : wrongQuestions) {
                    String type = question.getType();
                    // Questions whose type is none of the three known strings get no page.
                    if (type.equals( "listener" )) {
                        fragments.add(WordQuestionFragment.newInstance( question, true ));
                    } else if (type.equals( "english_from_chinese" )) {
                        fragments.add(QuestionEnglishFromChineseFragment.newInstance( question, true ));
                    } else if (type.equals( "chinese_from_english" )) {
                        fragments.add(QuestionChineseFromEnglishFragment.newInstance( question, true ));
                    }
                }
                if (!fragments.isEmpty() && pagerAdapter != null) {
                    pagerAdapter.setFragments(fragments);
                }
            }
        }
        // Registers time-tracking extras under this class name whenever a book id is present,
        // whatever the mode.
        if(!TextUtils.isEmpty(this.bookId)) {
            Bundle params = new Bundle();
            params.putString("id", this.bookId);
            params.putString("type", "wordExercise");
            String className = TBWordExerciseActivity.class.getName();
            ActivityTimeTracker.getInstance().setExtras(className, params);
        }
    }

    /**
     * Only logs. The new intent's extras are not read, so the running exercise is kept.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Logger.error("CHAI", "exercise--->onNewIntent");
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        // Only non-empty ids are stored. String is Serializable, so readIntentParams can read them
        // back with getString.
        if (!TextUtils.isEmpty(this.bookId)) {
            outState.putSerializable(EXTRA_BOOK_ID, this.bookId);
        }
        if (!TextUtils.isEmpty(this.lessonId)) {
            outState.putSerializable(EXTRA_LESSON_ID, this.lessonId);
        }
        if (this.wrongQuestions != null) {
            outState.putParcelableArrayList(EXTRA_WRONG_QUESTION, this.wrongQuestions);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded samples. soundPool is null when sound effects are off.
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /************************************** *******声音************ **************************************/
    public void initSounds() {
        // The preference counts as on when it has never been set.
        boolean isSoundEffectEnable = PreferenceHelper.getBooleanPref( "key_pref_sound_effect", true );
        if (isSoundEffectEnable) {
            // Allows up to 5 streams to play at once.
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();
            soundIds = new HashMap<>();
            soundIds.put(SOUND_RIGHT, soundPool.load(this, R.raw.answer_right, 1));
            soundIds.put(SOUND_ERROR, soundPool.load(this, R.raw.answer_error, 1));
            // The listener fires once per loaded sample, so soundReady turns true at the first
            // completion of either sample, whatever its status value.
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> soundReady = true);
        }
    }


    /**
     * Stores the presenter passed back to this view, which makes the loadWords call in onCreate
     * possible.
     */
    @Override
    public void onDataLoaded(WordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setEnabledState(boolean active) {

    }

    @Override
    public void setVisibleState(boolean active) {

    }
}
