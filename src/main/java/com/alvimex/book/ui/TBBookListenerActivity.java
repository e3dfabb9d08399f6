/*
 * Listening screen that plays a book's lessons through the shared PlayerManager2. onCreate reads
 * bookId, lessonId and sign from the saved state or the intent, binds the player if needed and
 * asks the presenter for lessons. showLessons then loads the playlist at the requested lesson.
 * playerListener is attached only between onResume and onPause. It drives the titles, play button,
 * Lottie animation, progress text and seek bar, and it pauses when the player advances to a
 * non-free lesson while purchased is false. The lesson sheet lists only lessons that have a URL.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.manager.ActivityTimeTracker;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.presenter.LessonPresenter;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.common.TimeUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.dialog.LessonBottomSheetDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;

import book.contract.LessonContract;
import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 练听页
 *
 */
public class TBBookListenerActivity extends TBaseActivity implements LessonContract.View2 {

    private static final String TAG = TBBookListenerActivity.class.getSimpleName();
    /**
     * The same keys name the intent extras and the saved-state entries, so readIntentExtras can
     * read either source by the same names.
     */
    private static final String EXTRA_BOOK_ID = "com.alvimex.book.intent_param_book_id";
    private static final String EXTRA_LESSON_ID = "com.alvimex.book.intent_param_lesson_id";
    private static final String EXTRA_SIGN = "com.alvimex.book.intent_param_sign";

    /**
     * The view tag stored under this key holds the Boolean play state. The play button's click
     * handler reads it to choose between pause and play.
     */
    private static final int PLAY_STATE_TAG_KEY = R.id.key_tag_play_or_pause;


    private TextView unitNameText;

    private TextView lessonNameText;

    private LottieAnimationView animationView;

    private TextView progressText;
    private SeekBar seekBar;

    private Button previousButton;
    private Button nextButton;
    private Button playOrPauseButton;

    /**
     * readIntentExtras sets these fields and onNewIntent replaces them. bookId and lessonId pick
     * the starting lesson in showLessons, and bookId and sign go to the presenter.
     */
    private String bookId;
    private String lessonId;
    private String sign;
    /**
     * Checked in onNextResource: while this is false, advancing to a lesson that is not free
     * pauses playback.
     */
    private boolean purchased;

    private LessonContract.Presenter presenter;

    /**
     * lessons holds every loaded Lesson and is the player's playlist. lessonsWithUrl holds only
     * the lessons with a non-empty URL and feeds the lesson sheet.
     */
    private List<MediaResource> lessons;
    private List<Lesson> lessonsWithUrl;

    private PlayerManager2 player;

    /**
     * Created on the first tap of the lesson list button and reused after that. It stays null
     * until then, which is why the listener checks it.
     */
    private LessonBottomSheetDialog.Builder lessonDialog;

    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onResourceStarted(MediaResource resource, int duration) {
            // Resources that are not Lessons leave the titles, the sheet selection and the button
            // unchanged.
            if (resource instanceof Lesson) {
                var lesson = (Lesson) resource;
                showLessonInfo(lesson);
                if (lessonDialog != null) {
                    lessonDialog.setSelectedLesson(lesson);
                }
                updatePlayButton(true);
            }
        }

        @Override
        public void onResourcePausing(MediaResource resource) {
            updatePlayButton(false);
        }

        @Override
        public void onResourceStopped(MediaResource resource) {
            updatePlayButton(false);
            // When playback stops, the seek bar is filled to its maximum.
            if (seekBar != null) {
                seekBar.setProgress(seekBar.getMax());
            }
        }

        @Override
        public void onResourceCompleted(@Nullable MediaResource resource) {

        }

        @Override
        public void onPreviousResource(MediaResource resource) {

        }

        @Override
        public void onProgressChanged(int position, int duration) {
            String progress = TimeUtils.formatDuration(position);
            String totalDur = TimeUtils.formatDuration(duration);
            var span = new SpannableString(progress + "/" + totalDur);
            // The red span covers the position and the slash, since progress.length() + 1 includes
            // the "/". For "01:05/03:20" it colors indices 0 to 5, "01:05/".
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3c2a")), 0, progress.length() + 1, 0);
            progressText.setText(span);

            if (seekBar != null) {
                // The max is set before the progress, because SeekBar clamps progress to the
                // current max and a position past an older, shorter duration would be cut off.
                seekBar.setMax(duration);
                seekBar.setProgress(position);
            }
        }

        @Override
        public void onNextResource(MediaResource resource) {
            if (resource instanceof Lesson) {
                var page = (Lesson) resource;
                // Free lessons keep playing, and so does any lesson while purchased is true.
                if (!purchased && !page.isFree()) {
                    PlayerManager2.getInstance(TBBookListenerActivity.this).pausePlayback();
                }
            }
        }
    };

    @Override
    public void setPresenter(LessonContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLessons(List<Lesson> lessonList) {
        // The same list object is reused and its contents replaced. lessonsWithUrl is cleared and
        // rebuilt. It is created only when the first lesson with a URL appears, so it stays null
        // if no lesson ever had one.
        if (lessons == null) {
            lessons = new ArrayList<>();
        }
        lessons.clear();
        lessons.addAll(lessonList);
        if (lessonsWithUrl != null) {
            lessonsWithUrl.clear();
        }
        for (Lesson lesson : lessonList) {
            if (!TextUtils.isEmpty(lesson.getUrl())) {
                if (lessonsWithUrl == null) {
                    lessonsWithUrl = new ArrayList<>();
                }
                lessonsWithUrl.add(lesson);
            }
        }
        // With no lessonId, the first lesson is shown and the playlist starts at index 0.
        // lessonList must be non-empty here, because get(0) is read.
        if (TextUtils.isEmpty(lessonId)) {
            showLessonInfo(lessonList.get(0));
            if (player != null) {
                player.setPlaylist(lessons, 0);
            }
            return;
        }

        // Finds the index whose bookId and lessonId both match. If nothing matches, the titles and
        // the playlist are left as they were.
        for (int i = 0, size = lessonList.size(); i < size; i++) {
            Lesson lesson = lessonList.get(i);
            if (lesson.getBookId().equals(bookId) && lesson.getLessonId().equals(lessonId)) {
                showLessonInfo(lesson);
                if (player != null) {
                    player.setPlaylist(lessons, i);
                }
                return;
            }
        }
    }

    /**
     * An empty name keeps the text already shown instead of blanking the view.
     */
    private void showLessonInfo(Lesson lesson) {
        String unitName = lesson.getUnitName();
        if (!TextUtils.isEmpty(unitName)) {
            unitNameText.setText(unitName);
        }

        String lessonName = lesson.getLessonName();
        if (!TextUtils.isEmpty(lessonName)) {
            lessonNameText.setText(lessonName);
        }
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showLoadLessonsError(String message) {

    }

    @Override
    public void setLoading(boolean active) {

    }

    @Override
    public void setVisibleState(boolean visible) {

    }

    @Override
    public void setEnabledState(boolean enabled) {

    }

    /**
     * 底部播放控制按钮
     */
    public void updatePlayButton(boolean playing) {
        // The tag, the button background and the animation are switched together, because the
        // click handler trusts the tag as the play state.
        if (playing) {
            playOrPauseButton.setTag(PLAY_STATE_TAG_KEY, true);
            playOrPauseButton.setBackgroundResource(R.drawable.selector_book_listener_pause);
            animationView.playAnimation();
        } else {
            playOrPauseButton.setTag(PLAY_STATE_TAG_KEY, false);
            playOrPauseButton.setBackgroundResource(R.drawable.selector_book_listener_play);
            animationView.pauseAnimation();
        }
    }

    /**
     * sign travels under EXTRA_SIGN and reaches loadLessons.
     */
    public static Intent newIntent(Context context, String bookId, String lessonId, String sign) {
        // lessonId may be null or empty, in which case showLessons starts from the first lesson.
        Intent intent = new Intent(context, TBBookListenerActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_SIGN, sign);
        return intent;
    }

    @SuppressLint("StringFormatInvalid")
    private void showUnlockDialog(String desc) {
        new TwoButtonDialog.Builder(this)

                .setTitle("温馨提示")
                .setMessage(String.format(getResources().getString(R.string.textbook_dialog_unlock_message), desc))
                .setCancelButton(getString(R.string.textbook_dialog_unlock_button1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 关闭播放
                        if (player != null) {
                            player.pausePlayback();
                        }
                        TextbookSdk.openPay(TBBookListenerActivity.this, bookId, false, "listener");
                    }
                })
                .setConfirmButton(getString(R.string.textbook_dialog_unlock_button2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (player != null) {
                            player.pausePlayback();
                        }
                        TextbookSdk.openPay(TBBookListenerActivity.this, bookId, true, "listener");
                    }
                })
                .build()
                .show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbook_activity_tb_book_listener);
        // Ids must be read before loadLessons runs. loadLessons does nothing while presenter,
        // set only through setPresenter, is null.
        new LessonPresenter(this);
        readIntentExtras(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.textbook_colorBgListener));
        StatusBarUtils.setLightStatusBar(this, true);
        StatusBarUtils.applyStatusBarPadding(findViewById(R.id.rl_title));

        // 更新播放器
        player = PlayerManager2.getInstance(this);
        // The player comes from getInstance, so a connection made earlier is reused instead of
        // binding again.
        if (!player.isConnected()) {
            player.bind();
        }
        // Views are looked up before loadLessons, so that showLessons and showLessonInfo find
        // their text views if the presenter answers at once.
        initViews();
        loadLessons();
        // The time tracker gets the book id and the "listen" type under this class name. Nothing
        // is recorded when bookId is empty.
        if (!TextUtils.isEmpty(bookId)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", bookId);
            bundle.putString("type", "listen");
            String className = TBBookListenerActivity.class.getName();
            ActivityTimeTracker.getInstance().setExtras(className, bundle);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Pausing here stops audio on the shared player when the screen goes away.
            player.pausePlayback();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // All three ids are overwritten, even with null values, and the lessons are reloaded.
        // showLessons then sets the playlist start from the new lessonId.
        bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        lessonId = intent.getStringExtra(EXTRA_LESSON_ID);
        sign = intent.getStringExtra(EXTRA_SIGN);
        Logger.error(TAG, "--onNewIntent--" + bookId + " | " + sign);
        loadLessons();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Removing the listener while paused stops the callbacks from updating views in the
            // background. onResume adds it back.
            player.removeListener(playerListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Empty values are not saved, so readIntentExtras reads them back as null. showLessons
        // treats a null lessonId like a missing one.
        if (!TextUtils.isEmpty(bookId)) {
            outState.putSerializable(EXTRA_BOOK_ID, bookId);
        }

        if (!TextUtils.isEmpty(lessonId)) {
            outState.putSerializable(EXTRA_LESSON_ID, lessonId);
        }

        if (!TextUtils.isEmpty(sign)) {
            outState.putSerializable(EXTRA_SIGN, sign);
        }

        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        // 标题
        unitNameText = findViewById(R.id.tv_unit_name);
        lessonNameText = findViewById(R.id.tv_lesson_name);

        animationView = findViewById(R.id.animationView);

        // The placeholder matches the text built in onProgressChanged: the first 6 characters,
        // "00:00/", are red.
        var span = new SpannableString("00:00/00:00");
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3c2a")), 0, 6, 0);
        progressText = findViewById(R.id.tv_progress);
        progressText.setText(span);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from onProgressChanged report
                // fromUser as false, so they do not feed back into the player.
                if (fromUser) {
                    PlayerManager2.getInstance(TBBookListenerActivity.this)
                            .seekRange(seekBar.getProgress(), seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        previousButton = findViewById(R.id.btn_pre);
        previousButton.setOnClickListener(v -> {
            boolean hasPrevious = PlayerManager2.getInstance(TBBookListenerActivity.this).playPrevious();
            // playPrevious returned false, meaning there is no earlier lesson, so a toast reports
            // that.
            if (!hasPrevious) {
                new ToastHelper().makeToast("没有上一个了").show();
            }
        });
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> {
            boolean hasNext = PlayerManager2.getInstance(TBBookListenerActivity.this).playNext();
            if (!hasNext) {
                new ToastHelper().makeToast("没有更多了").show();
            }
        });
        playOrPauseButton = findViewById(R.id.btn_playOrPause);
        // The tag starts as false, so the first tap takes the play branch.
        playOrPauseButton.setTag(PLAY_STATE_TAG_KEY, false);
        // 播放控制
        playOrPauseButton.setOnClickListener(v -> {
            Object isPlaying = this.playOrPauseButton.getTag(PLAY_STATE_TAG_KEY);
            // A tag that is not a Boolean makes the tap do nothing.
            if (isPlaying instanceof Boolean) {
                if ((Boolean) isPlaying) {
                    updatePlayButton(false);
                    PlayerManager2.getInstance(TBBookListenerActivity.this).pausePlayback();
                } else {
                    // The button switches to playing before the player reports back.
                    // onResourceStarted sets it again once a Lesson actually starts.
                    updatePlayButton(true);
                    // When getResource(2) returns a Lesson, play() continues it. Otherwise the
                    // first loaded lesson is marked checked and played.
                    if (PlayerManager2.getInstance(this).getResource(2) instanceof Lesson) {
                        PlayerManager2.getInstance(this).play();
                    } else {
                        if (lessons != null && !lessons.isEmpty()) {
                            // 当前没有播放中的音频
                            var lesson = (Lesson) lessons.get(0);
                            lesson.setCheck(true);
                            PlayerManager2.getInstance(this).playResource(lesson);
                        }
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.btn_lesson_list).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The sheet opens only when at least one lesson has a URL.
                if (lessonsWithUrl != null && !lessonsWithUrl.isEmpty()) {
                    if (lessonDialog == null) {
                        lessonDialog = new LessonBottomSheetDialog.Builder(TBBookListenerActivity.this);
                    }
                    // Check marks are shown only when the database has a device record for the
                    // current user and this book. A click on a lesson (onLessonClick) opens the
                    // unlock dialog, and onLessonAction plays the chosen lesson.
                    lessonDialog.setLessons(lessonsWithUrl, "listener")
                            .setShowCheck(BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getCurrentUserId(), bookId) != null)
                            .setListener(new LessonBottomSheetDialog.LessonClickListener() {
                                @Override
                                public void onLessonClick(DialogInterface dialog, int position) {
                                    dialog.dismiss();
                                    // 锁定状态，支付指引
                                    showUnlockDialog((getResources().getString(R.string.textbook_pay_function_listener)));

                                }

                                @Override
                                public void onLessonAction(DialogInterface dialog, int position, String action, Lesson lesson) {
                                    dialog.dismiss();
                                    // 选择课程，播放
                                    if (player != null) {
                                        player.playResource(lesson);
                                    }
                                }
                            }).build().show();
                    // After the sheet is shown, the lesson the player currently holds, if it is a
                    // Lesson, is marked as selected.
                    var resource = PlayerManager2.getInstance(TBBookListenerActivity.this).getResource(2);
                    if (resource instanceof Lesson) {
                        var lesson = (Lesson) resource;
                        lessonDialog.setSelectedLesson(lesson);
                    }
                }
            }
        });
    }

    private void loadLessons() {
        if (presenter != null) {
            // Results come back through showLessons, which resets the lists and the playlist.
            presenter.loadLessons(true, bookId, sign);
        }
    }

    /**
     * Reads the ids from the saved state, or from the launching intent when there is none.
     *
     * @param savedInstanceState saved state, may be null
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so the ids come from the intent.
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
            lessonId = getIntent().getStringExtra(EXTRA_LESSON_ID);
            sign = getIntent().getStringExtra(EXTRA_SIGN);
        } else {
            bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
            lessonId = savedInstanceState.getString(EXTRA_LESSON_ID);
            sign = savedInstanceState.getString(EXTRA_SIGN);
        }
    }
}
