/*
 * Runs a word dictation screen in three stages: a six-second countdown, then a pager of word cards
 * whose audio plays automatically, then a result list for checking. Words come from createIntent's
 * extras or the saved state, and originalWords keeps their first order for the settings listener.
 * A Handler carries three messages: a one-second tick for the elapsed timer, a delayed replay of
 * the same word and a delayed page advance. The player listener drives progress. Each stopped
 * playback raises playedCount, and once it reaches the repeat setting the pager advances after the
 * interval. On the last word, a completion dialog offers the results.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calneria.nordarix.base.BaseActivity;
import com.alvimex.book.bean.Word;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.WordListAdapter2;
import com.alvimex.book.ui.adapter.WordStateAdapter;
import com.alvimex.book.ui.fragment.DictateFragment;
import com.alvimex.book.utils.DictationSettings;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.BubbleProgressView;
import com.alvimex.book.view.dialog.DictationSettingBottomSheetDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.alvimex.book.R;

/**
 * describe: 单词听写
 */
public class TBWordDictateActivity extends BaseActivity implements DictateFragment.DictateListener{

    public static final String EXTRA_TITLE = "com.alvimex.book.intent_param_title";
    public static final String EXTRA_SELECTED_WORDS = "com.alvimex.book.intent_extra_param_select_item";
    public static final int MSG_TICK = 0x01;
    public static final int MSG_REPLAY = 0x02;
    public static final int MSG_NEXT_PAGE = 0x03;
    /**
     * Set when the last word has played all its repeats or exit is confirmed. onBackPressed then
     * leaves without asking, and any page selection clears it again.
     */
    boolean finished;
    /**
     * Working list, possibly shuffled in place. A word's index here decides which page follows it.
     */
    ArrayList<Word> words;
    private ViewPager2 viewPager;
    private LinearLayout rootLayout;
    private BubbleProgressView progressView;
    private TextView timerView;
    private TextView titleView;
    TextView settingView;
    private WordStateAdapter pagerAdapter;
    /**
     * Replaced in onCreate by a copy taken before any shuffle, so order mode can restore the
     * incoming order.
     */
    ArrayList<Word> originalWords = new ArrayList<>();
    private String title;
    TextView countDownView;
    private TextView repeatCountView;
    private TextView intervalView;
    private TextView modeView;
    private LinearLayout dictateLayout;
    private LinearLayout countDownLayout;
    CountDownTimer countDownTimer;
    private WordListAdapter2 wordListAdapter;
    private RecyclerView resultRecyclerView;
    private TextView resultCountView;
    private RelativeLayout resultLayout;
    private CardView completeCard;
    /** 当前阅读的次数 */
    int playedCount;
    /** 正在计时 */
    private boolean timing = false;
    /** 媒体播放器 */
    PlayerManager2 player;
    /**
     * Seconds shown by the elapsed timer, raised once per MSG_TICK while timing is true.
     */
    int elapsedSeconds = 0;

    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The tick re-posts itself only while timing is true, so clearing timing ends the
            // chain at the next message.
            if (msg.what == MSG_TICK) {
                if (timing) {
                    elapsedSeconds++;
                    timerView.setText(formatDuration(elapsedSeconds));
                    handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                }
            } else if (msg.what == MSG_REPLAY) {
                // 播放场景
                if (msg.obj instanceof Word && player != null) {
                    // The Word itself is passed to the player as the resource to replay.
                    player.playResource((Word) msg.obj);
                }
            } else if (msg.what == MSG_NEXT_PAGE) {
                // arg1 holds the target page index set in onResourceStopped.
                viewPager.setCurrentItem(msg.arg1);
            }
            return false;
        }
    });

    @Override
    public void onLastClicked() {
        if (viewPager != null) {
            // Pending replay and advance messages are dropped so a delayed message cannot move the
            // pager after a manual step.
            handler.removeMessages(MSG_REPLAY);
            handler.removeMessages(MSG_NEXT_PAGE);
            int pos = viewPager.getCurrentItem();
            viewPager.setCurrentItem(Math.max(0, pos - 1));
        }
    }

    @Override
    public void onNextClicked() {
        if (viewPager != null) {
            handler.removeMessages(MSG_REPLAY);
            handler.removeMessages(MSG_NEXT_PAGE);
            int pos = viewPager.getCurrentItem();
            viewPager.setCurrentItem(Math.min(pagerAdapter.getItemCount(), pos + 1));
        }
    }

    @Override
    public void onPlayPauseClicked(Word word, boolean currentPlaying) {
        // currentPlaying true starts the word's audio and false pauses it. Before setupPager
        // creates the player, the click does nothing.
        if (player != null) {
            if (currentPlaying) {
                player.playResource(word);
            } else {
                player.pausePlayback();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The countdown is cancelled first so it cannot finish and start dictation while the exit
        // dialog is open.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!finished) {
            new TwoButtonDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("听写还没结束，确定要退出吗？")
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Cancelling restarts the countdown from the full six seconds only if
                            // it was still on screen. During dictation nothing needs resuming.
                            if (countDownLayout.getVisibility() == View.VISIBLE) {
                                startCountDown();
                            }
                        }
                    })
                    .setConfirmButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Setting finished and calling onBackPressed again takes the else
                            // branch, so exit goes through one teardown path.
                            finished = true;
                            onBackPressed();
                        }
                    })
                    .build()
                    .show();
        } else {
            // Stops the tick chain, drops every pending message, pauses audio and detaches
            // playerListener before the activity closes.
            timing = false;
            handler.removeCallbacksAndMessages(null);
            if (player != null) {
                player.pausePlayback();
                player.removeListener(playerListener);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbook_activity_word_dictate);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        // restoreState must fill words before the copy, and words must be non-null, since copying
        // a null list throws. Views must exist before refreshLabels and the countdown touch them.
        restoreState(savedInstanceState);
        originalWords = new ArrayList<>(words);
        initViews();
        refreshLabels();
        startCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and message chain and detaches the listener so none of them
        // reaches the destroyed views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timing = false;
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.removeListener(playerListener);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Saved under the same keys as the intent extras, so restoreState reads either source the
        // same way. words is saved in its current, possibly shuffled order.
        if (!TextUtils.isEmpty(title)) {
            savedInstanceState.putSerializable(EXTRA_TITLE, title);
        }
        if (words != null) {
            savedInstanceState.putParcelableArrayList(EXTRA_SELECTED_WORDS, words);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    private void initViews() {
        View statusView = findViewById(R.id.view_status);
        ViewGroup.LayoutParams lp = statusView.getLayoutParams();
        lp.height = StatusBarUtils.getStatusBarHeight();
        statusView.setLayoutParams(lp);
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        titleView = findViewById(R.id.tv_title);
        settingView = findViewById(R.id.tv_setting);
        // Starts as the skip label. The countdown adds the skip action, and startDictating
        // relabels the view and replaces its listener.
        settingView.setText("跳过");
        rootLayout = findViewById(R.id.ll_root);
        countDownLayout = findViewById(R.id.ll_count_down);
        countDownView = findViewById(R.id.tv_count_down);
        repeatCountView = findViewById(R.id.tv_repeat_count);
        intervalView = findViewById(R.id.tv_interval);
        modeView = findViewById(R.id.tv_mode);
        dictateLayout = findViewById(R.id.ll_dictate);
        progressView = findViewById(R.id.progressView);
        timerView = findViewById(R.id.tv_timer);
        viewPager = findViewById(R.id.viewPager2);
        resultLayout = findViewById(R.id.ll_result);
        resultCountView = findViewById(R.id.tv_result_count);
        resultRecyclerView = findViewById(R.id.rv_result_word);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data and is filled only when the user confirms completion.
        wordListAdapter = new WordListAdapter2(null);
        resultRecyclerView.setAdapter(wordListAdapter);
        completeCard = findViewById(R.id.cardView_complete);
        completeCard.setOnClickListener(view -> onBackPressed());
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh launch reads the intent extras, while recreation reads the saved bundle.
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            words = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_WORDS);
        } else {
            title = savedInstanceState.getString(EXTRA_TITLE);
            words = savedInstanceState.getParcelableArrayList(EXTRA_SELECTED_WORDS);
        }
    }


    private void startCountDown() {
        // Any running timer is cancelled first so two countdowns never both call startDictating.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Six seconds with one-second ticks. onFinish calls startDictating.
        countDownTimer = new DictateCountDownTimer(this, 6000L, 1000L).start();
    }

    final void startDictating() {
        countDownLayout.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.drawable.textbook_shape_bg_dictating_activity);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        settingView.setVisibility(View.VISIBLE);
        settingView.setText("设置");
        // The settings button opens the sheet with DictationModeChangeListener, which can reorder
        // the list and rebuild the pager.
        settingView.setOnClickListener(view -> new DictationSettingBottomSheetDialog.Builder(this)
                .setConfirmListener(new DictationModeChangeListener(this))
                .create()
                .show());
        String mode = DictationSettings.getMode();
        // Random mode shuffles words in place, while originalWords keeps the first order.
        if (mode.equals("random")) {
            Collections.shuffle(words);
        }
        setupPager(words);
    }


    final void setupPager(List<Word> words) {
        // A null or empty list returns before any layout, player or pager setup.
        if (words == null || words.isEmpty()) {
            return;
        }
        countDownLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        dictateLayout.setVisibility(View.VISIBLE);
        player = PlayerManager2.getInstance(PreferenceHelper.getAppContext());
        player.addListener(playerListener);
        pagerAdapter = new WordStateAdapter(this, words);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Pages shrink, fade and shift with distance from centre. At position 0 the scale and
        // alpha are 1 with no shift. At position 1 the scale is 0.85, alpha 0.7 and the shift -40
        // px.
        viewPager.setPageTransformer((view, position) -> {
            view.setTranslationX(-40 * position);
            float scale = 0.85f + 0.15f * (1 - Math.abs(position));
            float alpha = 0.7f + 0.3f * (1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(alpha);
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                handler.removeMessages(MSG_REPLAY);
                handler.removeMessages(MSG_NEXT_PAGE);
                // Any selection, including a manual step back from the last word, clears finished
                // so exiting asks again.
                finished = false;
                if (pagerAdapter != null) {
                    // Progress is a fraction of the item count. Position 2 of 10 shows 0.3 and
                    // "3/10".
                    progressView.setProgressAndText((position + 1) / (float) pagerAdapter.getItemCount(),
                            (position + 1) + "/" + pagerAdapter.getItemCount());
                    Word word = pagerAdapter.getWord(position);
                    // A newly selected page plays its word at once and restarts the repeat count.
                    player.playResource(word);
                    playedCount = 0;
                }
            }
        });
        // timing guards the tick chain, so rebuilding the pager never starts a second one-second
        // loop.
        if (!timing) {
            timing = true;
            handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
        }
    }

    /**
     * Passes player events to the current page's fragment and runs the repeat and advance logic.
     */
    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onResourceStarted(MediaResource resource, int totalDuration) {
            if (resource instanceof Word) {
                Word word = (Word) resource;
                // The fragment is looked up by the word on the current page so it can update its
                // playing state.
                int currentItem = viewPager.getCurrentItem();
                DictateFragment fragment = findFragmentAt(currentItem);
                if (fragment != null) {
                    fragment.onWordPlaying(word);
                }
            }
        }

        @Override
        public void onProgressChanged(int currentDuration, int totalDuration) {

        }

        @Override
        public void onResourcePausing(@Nullable MediaResource resource) {

        }

        @Override
        public void onResourceStopped(MediaResource resource) {
            boolean isWord = resource instanceof Word;
            if (isWord) {
                Word word = (Word) resource;
                int currentItem = viewPager.getCurrentItem();
                DictateFragment fragment = findFragmentAt(currentItem);
                if (fragment != null) {
                    fragment.onWordPlayStopped(word);
                }
            }
            // Counts every stop event, including ones for resources that are not Words.
            playedCount++;
            // Repeat count and interval are stored as strings and parsed on each stop. A
            // non-numeric value throws NumberFormatException. With a repeat of 2, the first stop
            // schedules a replay and the second advances.
            int repeat = Integer.parseInt(DictationSettings.getRepeatCount());
            if (playedCount >= repeat) {
                if (isWord) {
                    Word word = (Word) resource;
                    // indexOf relies on Word.equals. At -1 the pager stays where it is.
                    int i = words.indexOf(word);
                    if (i != -1) {
                        // Last word: marks finished and asks to end. Declining leaves the last
                        // page showing while the timer keeps running.
                        if (i == words.size() - 1) {
                            finished = true;
                            new TwoButtonDialog.Builder(TBWordDictateActivity.this)
                                    .setTitle("提示")
                                    .setMessage("恭喜你完成全部听写，确定结束吗？")
                                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setConfirmButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Confirming stops the tick chain and swaps the
                                            // dictation layout for the result list of all words.
                                            timing = false;
                                            dictateLayout.setVisibility(View.GONE);
                                            resultLayout.setVisibility(View.VISIBLE);
                                            resultCountView.setText(String.format(Locale.CHINA, "共听写了%d项，请核对～", words.size()));
                                            wordListAdapter.setNewData(words);
                                        }
                                    })
                                    .build()
                                    .show();
                        } else {
                            // The interval in seconds becomes milliseconds. "3" waits 3000 ms
                            // before MSG_NEXT_PAGE moves to index i + 1.
                            int delay = Integer.parseInt(DictationSettings.getInterval()) * 1000;
                            Message msg = Message.obtain();
                            msg.what = MSG_NEXT_PAGE;
                            msg.arg1 = i + 1;
                            handler.sendMessageDelayed(msg, delay);
                        }
                    }
                }
            } else {
                // Fewer stops than the repeat count, so the same resource is replayed after the
                // interval.
                int delay = Integer.parseInt(DictationSettings.getInterval()) * 1000;
                Message msg = Message.obtain();
                msg.what = MSG_REPLAY;
                msg.obj = resource;
                handler.sendMessageDelayed(msg, delay);
            }
        }

        @Override
        public void onPreviousResource(MediaResource resource) {

        }

        @Override
        public void onResourceCompleted(@Nullable MediaResource resource) {

        }

        @Override
        public void onNextResource(MediaResource resource) {

        }
    };

    @SuppressLint("SetTextI18n")
    private void refreshLabels() {
        // Shows the current settings on the countdown screen before dictation starts.
        String repeatCount = DictationSettings.getRepeatCount();
        String interval = DictationSettings.getInterval();
        String mode = DictationSettings.getMode();
        repeatCountView.setText("每项读" + repeatCount + "遍");
        intervalView.setText("朗读间隔" + interval + "秒");
        // 默认顺序听写
        modeView.setText(mode.equals("random") ? "随机听写" : "顺序听写");
    }

    /**
     * Scans the attached fragments for the DictateFragment whose ARG_WORD has the same book id,
     * lesson id and word id as the word at position. Fragments not added, detached or without a
     * view are skipped. Returns null when none is showing that word.
     */
    private DictateFragment findFragmentAt(int position) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> attachedFragments = fm.getFragments();
        Word wantedWord = pagerAdapter.getWord(position);
        for (Fragment f : attachedFragments) {
            if (f instanceof DictateFragment) {
                if (!f.isAdded() || f.isDetached() || f.getView() == null) {
                    continue;
                }
                DictateFragment dictateFragment = (DictateFragment) f;
                Bundle bundle = dictateFragment.getArguments();
                if (bundle != null) {
                    Parcelable argument = bundle.getParcelable(DictateFragment.ARG_WORD);
                    if (argument instanceof Word) {
                        Word word = (Word) argument;
                        String bookId = word.getBookId();
                        String lessonId = word.getLessonId();
                        int wordId = word.getWordId();
                        if (Objects.equals(wantedWord.getBookId(), bookId) && Objects.equals(wantedWord.getLessonId(), lessonId) && wordId == wantedWord.getWordId()) {
                            return dictateFragment;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the launch intent under the same keys that restoreState reads.
     */
    public static Intent createIntent(Context context, String title, ArrayList<Word> list) {
        Intent intent = new Intent(context, TBWordDictateActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_WORDS, list);
        return intent;
    }

    /**
     * 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1小时2分5秒". Hours appear only
     * when nonzero, so 65 gives "1分5秒".
     */
    private String formatDuration(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes).append("分").append(seconds).append("秒");
        return sb.toString();
    }

}
