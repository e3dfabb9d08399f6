/*
 * Shows one textbook as swipeable pages and drives sentence audio, repeat ranges, continuous
 * reading, speech evaluation and a chain of help guides on top of it. onCreate reads the book id,
 * type and sign, lets BookDetailPresenter attach itself through setPresenter, binds the
 * PlayerManager2 instance, builds the views and asks the presenter for permission, updates and
 * details. The contract callbacks, such as showBookDetail, showBookParam, showBookDevice and the
 * sentence-load hooks, then fill the menus, pager and feature buttons. Sentence taps arrive
 * through onSentenceTap, and onSentenceClick routes each one by the static repeatMode and
 * speechMode fields. The player listener keeps the pager and fragment highlights in step with
 * playback while the activity is resumed, and EventBus posts tell other components when repeat,
 * evaluation or translation state changes.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.ParamModel;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.manager.ActivityTimeTracker;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.BookMenuAdapter2;
import com.alvimex.book.ui.adapter.BookPageMenuAdapter;
import com.alvimex.book.ui.adapter.PageFragmentAdapter;
import com.alvimex.book.ui.fragment.BookAddFragment;
import com.alvimex.book.ui.fragment.BookPageFragment;
import com.alvimex.book.ui.presenter.BookDetailPresenter;
import com.alvimex.book.utils.ClickGuard;
import com.alvimex.book.utils.Navigator;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.AppExecutor;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.alvimex.book.utils.common.EyeModeUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.utils.sign.SignHelper;
import com.alvimex.book.view.AnimButton;
import com.alvimex.book.view.DragMenuButton;
import com.alvimex.book.view.FadeInTextView;
import com.alvimex.book.view.dialog.LessonBottomSheetDialog;
import com.alvimex.book.view.dialog.PageTransformerDialog;
import com.alvimex.book.view.dialog.SettingBottomSheetDialog;
import com.alvimex.book.view.dialog.SpeechEvaluationResultListBottomSheetDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.alvimex.book.view.guide.BookClickFunctionGuide;
import com.alvimex.book.view.guide.BookClickModeGuide;
import com.alvimex.book.view.guide.BookMenuGuide;
import com.alvimex.book.view.guide.FunctionBookScaleGuide;
import com.alvimex.book.view.guideview.GuideBuilder;
import com.alvimex.book.view.popupwindow.LongSentenceSpeechPopup;
import com.calneria.permission.PermissionHelper;

import book.contract.BookDetailContract;

import holders.BooleanBox;
import holders.BooleanHolder;
import holders.ProtectEyeModeEvent;
import holders.ToggleHolder;

import com.alvimex.book.R;

import transformer.BookPageTransformer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the contract's view for BookDetailPresenter and as the listener that page fragments and
 * the add-page fragment report back to; several contract methods are left with empty bodies.
 */
public class TBBookDetailsActivity extends TBaseActivity implements BookDetailContract.View2, BookPageFragment.PageListener, BookAddFragment.CameraListener {

    static final String TAG = "TBBookDetailsActivity";

    /**
     * View.setTag(int, Object) needs an application resource id as key, so these ids hold the
     * Boolean playing state of the loop button and of the repeat play/pause button without
     * clashing with other tags.
     */
    private static final int LOOP_PLAY_TAG_KEY = R.id.key_tag_loop_play_mode;

    private static final int REPEAT_PLAY_TAG_KEY = R.id.key_tag_repeat_play_mode;

    public static final String EXTRA_BOOK_ID = "com.alvimex.book.intent_param_book_id";

    public static final String EXTRA_BOOK_TYPE = "com.alvimex.book.intent_param_book_type";

    public static final String EXTRA_SIGN = "com.alvimex.book.intent_param_sign";

    /**
     * Public copy of the value held privately as MODE_SPEECH_EVALUATION (4097).
     */
    public static final int SPEECH_EVALUATION_MODE = 4097;

    /**
     * Action names handed to LessonBottomSheetDialog; onLessonAction compares the action it gets
     * back with these to pick the word list, word exercise or listener screen.
     */
    public static final String WORD_LIST_TYPE = "word_list";

    public static final String RECITE_WORDS_TYPE = "recite_words";

    public static final String LISTENER_TYPE = "listener";

    /**
     * Only message code messageHandler handles; hideHintView hides the horizontal page strip when
     * it arrives, normally 3000 ms after the last strip touch, strip tap or page tap.
     */
    private static final int MSG_HIDE_PAGE_MENU = 1;

    /**
     * Assigned only through setPresenter, which the BookDetailPresenter constructor calls during
     * onCreate; every load helper null-checks it, so calls made before that point do nothing.
     */
    private BookDetailContract.Presenter presenter;

    /**
     * Package-visible and replaced by onNewIntent; it keys every database query, cache path, pay
     * screen and signature request made here.
     */
    String bookId;

    private String bookType;

    private String sign;

    private DrawerLayout drawerLayout;

    private RecyclerView menuRecyclerView;

    /**
     * Drawer lesson list; it starts with null data, gets the book's lessons in showBookDetail, and
     * updateLessonCheck keeps exactly one lesson checked.
     */
    private BookMenuAdapter2 menuAdapter;

    /**
     * Horizontal page strip; it is shown when details load or on a page tap and hidden again by
     * the delayed MSG_HIDE_PAGE_MENU.
     */
    RecyclerView pageMenuRecyclerView;

    BookPageMenuAdapter pageMenuAdapter;

    LinearLayoutManager pageMenuLayoutManager;

    private RelativeLayout bookLayout;

    private View guideView;

    private DragMenuButton dragMenuButton;

    /**
     * Package-visible pager whose item positions are used as page numbers throughout, e.g. a
     * sentence's getPageNo or a lesson's getBeginPage goes straight into setCurrentItem.
     */
    ViewPager2 pager;

    private PageFragmentAdapter pageAdapter;

    private PlayerManager2 playerManager;

    /**
     * Lets checkVolume show its low-volume toast at most once per activity instance.
     */
    private boolean volumeWarned = false;

    private AudioManager audioManager;

    /**
     * Set to true right before a page-strip tap moves the pager; package-visible for the
     * page-change handling.
     */
    boolean fromPageMenu = false;

    /**
     * Created with the activity and holding it only weakly; its messages are cleared in onDestroy.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Package-visible position passed to getFragmentForPage whenever the code needs the fragment
     * of the current page, so it has to follow the pager's position for those lookups to find the
     * right fragment.
     */
    int currentPage = 0;

    private ImageView modeLabelImage;

    private LinearLayout wordsLayout;

    private LinearLayout menuEditLayout;

    private LinearLayout memberWordLayout;

    private LinearLayout videoLayout;

    private LinearLayout cnWordLayout;

    private LinearLayout shareLayout;

    private RelativeLayout clickModeLayout;

    private LinearLayout loopPlayLayout;

    private LinearLayout repeatPlayLayout;

    private LinearLayout listenerLayout;

    private LinearLayout moreLayout;

    private Button loopPlayButton;

    private TextView loopPlayText;

    private Button repeatPlayButton;

    private Button listenerButton;

    private Button moreButton;

    private RelativeLayout repeatTipsLayout;

    private ImageView repeatFlagImage;

    private FadeInTextView repeatTipsText;

    private AnimButton repeatPlayOrPauseButton;

    private LinearLayout exitRepeatLayout;

    /**
     * Static, so every instance of this activity shares one value and it survives recreation;
     * onCreate and onNewIntent reset it to MODE_NONE, sentence taps move it START to END to RANGE,
     * and the exit button returns it to NONE.
     */
    private static int repeatMode = 0;

    private static final int MODE_NONE = 0;

    private static final int MODE_REPEAT_START = 1;

    private static final int MODE_REPEAT_END = 2;

    private static final int MODE_REPEAT_RANGE = 3;

    /**
     * Filled by the first and second taps in repeat selection; after the second tap the pair is
     * swapped when needed so the start has the smaller sentence id.
     */
    private Sentence repeatStartSentence;

    private Sentence repeatEndSentence;

    /**
     * Static like repeatMode; the evaluation button sets MODE_SPEECH_EVALUATION, the quit button
     * and onCreate set MODE_NORMAL, and the matching preference key is written alongside each
     * change.
     */
    private static int speechMode = 4096;

    private static final int MODE_NORMAL = 4096;

    private static final int MODE_SPEECH_EVALUATION = 4097;

    private RelativeLayout speechTipsLayout;

    private Button speechResultButton;

    private Button quitButton;

    /**
     * Rebuilt from a new builder on every showLessonDialog call.
     */
    private LessonBottomSheetDialog lessonDialog;

    private BookDetail bookDetail;

    /**
     * Created once in onCreate; showError and showBookDevice change its check option.
     */
    private LessonBottomSheetDialog.Builder lessonDialogBuilder;

    private ImageView backButton;

    private LinearLayout topControlPanel;

    private LinearLayout topToolsLayout;

    private ImageView closeMenuImage;

    private LinearLayout loopPlayRootLayout;

    private LinearLayout listenerRootLayout;

    private LinearLayout moreRootLayout;

    private LinearLayout speechEvaluationRootLayout;

    private Button speechEvaluationButton;

    private LinearLayout repeatPlayRootLayout;

    /**
     * Registered in an instance initializer so registration happens during construction, before
     * the activity is started as the Activity Result API requires; a RESULT_OK carrying a Page
     * replaces that page in the adapter and the current fragment.
     */
    private final ActivityResultLauncher<Intent> pageResultLauncher;

    {
        pageResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Intent data = result.getData();
                            // Yields null when the extra is absent; the instanceof check below
                            // rejects both null and any other Parcelable type.
                            Parcelable parcelable = data.getParcelableExtra(TBScanBookResultActivity.EXTRA_PAGE);
                            if (parcelable instanceof Page) {
                                refreshPageSelection((Page) parcelable);
                            }
                        }
                    }
                });
    }

    /**
     * Launched by openScanner; on RESULT_OK the pager gets a brand-new PageFragmentAdapter before
     * the details reload with refresh set to true.
     */
    private final ActivityResultLauncher<Intent> listResultLauncher;

    {
        listResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        pageAdapter = new PageFragmentAdapter(this);
                        pager.setAdapter(pageAdapter);
                        loadBookDetail(true);
                    }
                });
    }

    /**
     * Kept in a field so the same object is added in onResume and removed in onPause; only
     * Sentence resources change the UI, and the next, previous and progress callbacks do nothing.
     */
    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {

        // Clears the finished sentence's highlight on every attached page fragment; when the
        // player reports play mode 1 it also resets the loop button and sets repeat mode 0 on the
        // player. The unlock dialog at the end is shown on every completion, Sentence or not.
        @Override
        public void onResourceCompleted(@Nullable MediaResource resource) {
            if (resource instanceof Sentence) {
                Sentence sentence = (Sentence) resource;
                List<BookPageFragment> fragmentList = getVisibleFragments();
                if (!fragmentList.isEmpty()) {
                    for (BookPageFragment bookPageFragment : fragmentList) {
                        if (bookPageFragment != null) {
                            bookPageFragment.clearPlayingSentence(sentence);
                        }
                    }
                }

                if (playerManager != null && playerManager.getPlayMode() == 1) {
                    resetLoopPlayButton();
                    PlayerManager2.getInstance(TBBookDetailsActivity.this).setRepeatMode(0);
                }
            }
            showUnlockDialog(getResources().getString(R.string.textbook_pay_function_textbook));
        }

        // Moves the pager to the sentence's page when it differs, e.g. a sentence on page 4 while
        // item 2 is shown calls setCurrentItem(4), then hands the sentence and its duration to
        // every attached fragment so each can highlight it.
        @Override
        public void onResourceStarted(MediaResource resource, int duration) {
            if (resource instanceof Sentence) {
                // Runs on every sentence start, but checkVolume warns only once.
                checkVolume();
                Sentence sentence = (Sentence) resource;
                if (pager != null) {
                    int pageNum = sentence.getPageNo();
                    if (pageNum != pager.getCurrentItem()) {
                        pager.setCurrentItem(pageNum);
                    }
                }

                List<BookPageFragment> fragmentList = getVisibleFragments();
                if (!fragmentList.isEmpty()) {
                    for (BookPageFragment bookPageFragment : fragmentList) {
                        if (bookPageFragment != null) {
                            // 更新
                            bookPageFragment.updateSentence(sentence, duration);
                        }
                    }
                }
                // In play modes 1 and 2 the shared play/pause button switches to its pause look
                // and its tag becomes true.
                if (playerManager != null && (playerManager.getPlayMode() == 1 || playerManager.getPlayMode() == 2)) {
                    setRepeatButtonStatus(true);
                }
            }
        }

        @Override
        public void onNextResource(MediaResource resource) {
        }

        // Clears the stopped sentence's highlight; in play mode 1 the stop ends the run, so a
        // finished toast appears and the play/pause button returns to its play state.
        @Override
        public void onResourceStopped(MediaResource resource) {
            if (resource instanceof Sentence) {
                Sentence sentence = (Sentence) resource;
                List<BookPageFragment> fragmentList = getVisibleFragments();
                if (!fragmentList.isEmpty()) {
                    for (BookPageFragment bookPageFragment : fragmentList) {
                        if (bookPageFragment != null) {
                            bookPageFragment.clearPlayingSentence(sentence);
                        }
                    }
                }
                if (playerManager != null && playerManager.getPlayMode() == 1) {
                    new ToastHelper().makeToast("播放结束").show();
                    setRepeatButtonStatus(false);
                }
            }
        }

        // Pausing clears the highlight the same way, and in play modes 1 or 2 the play/pause
        // button shows play so the next tap on it resumes.
        @Override
        public void onResourcePausing(MediaResource resource) {
            if (resource instanceof Sentence) {
                Sentence sentence = (Sentence) resource;
                List<BookPageFragment> fragmentList = getVisibleFragments();
                if (!fragmentList.isEmpty()) {
                    for (BookPageFragment bookPageFragment : fragmentList) {
                        if (bookPageFragment != null) {
                            bookPageFragment.clearPlayingSentence(sentence);
                        }
                    }
                }
                if (playerManager != null && (playerManager.getPlayMode() == 1 || playerManager.getPlayMode() == 2)) {
                    setRepeatButtonStatus(false);
                }
            }
        }

        @Override
        public void onPreviousResource(MediaResource resource) {
        }

        @Override
        public void onProgressChanged(int current, int duration) {
        }

    };

    /**
     * Must run after playerManager is assigned in onCreate, because the loop button's first state
     * reads getPlayMode and isPlayingNow; it finds the views, wires the shared clickListener and
     * sets up the drawer list, page strip and pager.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        topControlPanel = findViewById(R.id.ll_top_control_panel);
        // Pushes the top panel down by the status bar height, since onCreate makes the status bar
        // transparent and content would otherwise sit under it.
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topControlPanel.getLayoutParams();
        topLayoutParams.topMargin = StatusBarUtils.getStatusBarHeight();
        topControlPanel.setLayoutParams(topLayoutParams);

        topToolsLayout = findViewById(R.id.ll_top_tools);

        bookLayout = findViewById(R.id.rl_book);
        guideView = findViewById(R.id.view_guide);

        drawerLayout = findViewById(R.id.drawerLayout);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        menuEditLayout = findViewById(R.id.ll_menu_edit);
        wordsLayout = findViewById(R.id.ll_words);
        memberWordLayout = findViewById(R.id.ll_member_word);
        videoLayout = findViewById(R.id.ll_video);
        cnWordLayout = findViewById(R.id.ll_cn_word);
        shareLayout = findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(clickListener);
        wordsLayout.setOnClickListener(clickListener);
        memberWordLayout.setOnClickListener(clickListener);
        cnWordLayout.setOnClickListener(clickListener);

        modeLabelImage = findViewById(R.id.iv_mode_label);

        dragMenuButton = findViewById(R.id.drag_btn_menu);
        dragMenuButton.setOnClickListener(clickListener);
        closeMenuImage = findViewById(R.id.iv_close_menu);
        closeMenuImage.setOnClickListener(clickListener);
        menuRecyclerView = findViewById(R.id.rv_menu);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new BookMenuAdapter2(null);
        menuRecyclerView.setAdapter(menuAdapter);

        // A lesson tap jumps without animation to the lesson's first page, clamped at 0 so a
        // beginPage of -1 opens page 0, then closes the drawer if it is open.
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (pager != null) {
                    Object object = adapter.getData().get(position);
                    if (object instanceof Lesson) {
                        Lesson lesson = (Lesson) object;
                        int index = Math.max(lesson.getBeginPage(), 0);
                        pager.setCurrentItem(index, false);
                    }
                }
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        });

        pageMenuRecyclerView = findViewById(R.id.rv_page_menu);
        pageMenuLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pageMenuRecyclerView.setLayoutManager(pageMenuLayoutManager);
        //创建并设置Adapter
        pageMenuAdapter = new BookPageMenuAdapter(null);
        pageMenuRecyclerView.setAdapter(pageMenuAdapter);
        // Turning off change animations keeps checked items in the strip from cross-fading when
        // they are updated; requireNonNull fails at once if the RecyclerView has no item animator.
        RecyclerView.ItemAnimator itemAnimator = pageMenuRecyclerView.getItemAnimator();
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        // While a finger is down or moving the pending hide is cancelled; on lift or cancel a new
        // 3000 ms hide is queued, so the strip stays up for as long as the user scrolls it.
        pageMenuRecyclerView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    messageHandler.removeMessages(MSG_HIDE_PAGE_MENU);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
                    break;
            }
            // Returning false leaves the event to the RecyclerView, so scrolling and item taps
            // still work.
            return false;
        });

        pager = findViewById(R.id.viewPager);
        pageAdapter = new PageFragmentAdapter(this);
        pager.setAdapter(pageAdapter);
        // Transformer type comes from the preference written by showPageTransformerDialog,
        // defaulting to 4; it is read only here, so a new choice takes effect the next time the
        // activity is created.
        int transformerType = PreferenceHelper.getIntPref("key_pref_book_page_transformer_type", 4);
        pager.setPageTransformer(new BookPageTransformer(transformerType));
        // Keeps one page on each side built, so getVisibleFragments can return those neighbours as
        // well as the page on screen.
        pager.setOffscreenPageLimit(1);
        pager.registerOnPageChangeCallback(new PageChangeListener(this));

        // A strip tap restarts the 3000 ms hide timer before moving the pager, and the adapter's
        // dismiss callback toggles the strip the same way a page tap does.
        pageMenuAdapter.setListener(new BookPageMenuAdapter.OnPageMenuListener() {
            @Override
            public void onPageClick(Page page, int position) {
                messageHandler.removeMessages(MSG_HIDE_PAGE_MENU);
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
                fromPageMenu = true;
                pager.setCurrentItem(position);
            }

            @Override
            public void dismiss() {
                onPageTap();
            }

        });

        clickModeLayout = findViewById(R.id.rl_click_mode);

        loopPlayButton = findViewById(R.id.btn_loop_play);
        loopPlayRootLayout = findViewById(R.id.ll_loop_play_root);
        loopPlayLayout = findViewById(R.id.ll_loop_play);
        loopPlayText = findViewById(R.id.tv_loop_play);
        loopPlayButton.setOnClickListener(clickListener);
        // The player instance can still be playing when this screen opens, so the loop button
        // starts in its stop state only if play mode 1 is active and audio is playing now; every
        // other case shows the idle state.
        if (playerManager.getPlayMode() == 1) {
            if (playerManager.isPlayingNow()) {
                loopPlayButton.setTag(LOOP_PLAY_TAG_KEY, Boolean.TRUE);
                loopPlayButton.setBackgroundResource(R.drawable.selector_play_mode_loop_playing);
                loopPlayText.setText("停止连读");
            } else {
                loopPlayButton.setTag(LOOP_PLAY_TAG_KEY, Boolean.FALSE);
                loopPlayButton.setBackgroundResource(R.drawable.selector_play_mode_loop);
                loopPlayText.setText("连读");
            }
        } else {
            loopPlayButton.setTag(LOOP_PLAY_TAG_KEY, Boolean.FALSE);
            loopPlayButton.setBackgroundResource(R.drawable.selector_play_mode_loop);
            loopPlayText.setText("连读");
        }

        repeatPlayRootLayout = findViewById(R.id.ll_repeat_play_root);
        repeatPlayLayout = findViewById(R.id.ll_repeat_play);
        repeatPlayButton = findViewById(R.id.btn_repeat_play);
        repeatPlayButton.setOnClickListener(clickListener);

        listenerRootLayout = findViewById(R.id.ll_book_listener_root);
        listenerLayout = findViewById(R.id.ll_book_listener);
        listenerButton = findViewById(R.id.btn_listener);
        listenerButton.setOnClickListener(clickListener);

        moreRootLayout = findViewById(R.id.ll_more_root);
        moreLayout = findViewById(R.id.ll_more);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(clickListener);

        repeatTipsLayout = findViewById(R.id.rl_repeat_tips);
        exitRepeatLayout = findViewById(R.id.ll_exit_repeat_mode);
        exitRepeatLayout.setOnClickListener(clickListener);
        repeatFlagImage = findViewById(R.id.iv_repeat_flag);
        repeatTipsText = findViewById(R.id.tv_repeat_tips);
        repeatPlayOrPauseButton = findViewById(R.id.iv_repeat_playOrPause);

        // The evaluation, result and quit buttons below route through clickListener like the other
        // controls; the evaluation root's visibility is later set by showBookDetail and
        // showBookDetailUpdate.
        speechEvaluationRootLayout = findViewById(R.id.ll_speech_evaluation_root);
        speechEvaluationButton = findViewById(R.id.btn_speech_evaluation);
        speechEvaluationButton.setOnClickListener(clickListener);

        speechTipsLayout = findViewById(R.id.rl_speech_evaluation_tips);
        speechResultButton = findViewById(R.id.btn_speech_result);
        quitButton = findViewById(R.id.btn_quit);
        speechResultButton.setOnClickListener(clickListener);
        quitButton.setOnClickListener(clickListener);

    }

    /**
     * Skips the update when there is no presenter or no book id; the presenter reports back
     * through the contract callbacks.
     */
    private void refreshBookData() {
        if (presenter != null && !TextUtils.isEmpty(bookId)) {
            // 加载更新图书信息
            presenter.updateBookData(bookId);
        }
    }

    /**
     * Every button shares this debounced listener and branches on the view id; the mode entry
     * branches swap the top tools and click-mode panel for the tips panels, and the exit branches
     * swap them back.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_close_menu) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            } else if (id == R.id.btn_listener) {
                // Reads the lessons from the database on each tap instead of the bookDetail field,
                // and opens the lesson dialog only when lessons exist.
                BookDetail bookDetail = BooksDBOpenHelper.getInstance().queryBookDetail(bookId);
                if (bookDetail != null && bookDetail.getLessons() != null) {
                    showLessonDialog(bookDetail.getLessons(), LISTENER_TYPE);
                }
            } else if (id == R.id.ll_share) {
                // Nothing is shared until showBookDetail has stored the book details, since the
                // text includes the book name.
                if (bookDetail == null) {
                    return;
                }
                String title = "你的好友邀请你一起学习";
                String desc = "我正在「" + TextbookSdk.getAppName() +
                        "」学习「" + bookDetail.getBookName()
                        + "」，赶紧加入吧！";
                TextbookSdk.share(TBBookDetailsActivity.this, title, desc);
            } else if (id == R.id.ll_words) {
                // Playback is paused before any word screen opens; books whose config has phonics
                // equal to 1 go to the unit word screen, others get the lesson dialog, which
                // returns silently for a null or empty lesson list.
                PlayerManager2.getInstance(TextbookSdk.getAppContext()).pausePlayback();

                if (bookDetail != null && bookDetail.getConfig() != null && bookDetail.getConfig().getPhonics() == 1) {
                    openUnitWordActivity();
                } else {
                    List<Lesson> lessons = BooksDBOpenHelper.getInstance().queryLessonWithWords(bookId);
                    showLessonDialog(lessons, WORD_LIST_TYPE);
                }

            } else if (id == R.id.ll_cn_word) {
                // Opens the Chinese word screen only when a fragment for the current page is
                // attached, passing the book name from bookDetail.
                BookPageFragment fragment = getFragmentForPage(currentPage);
                if (fragment != null) {
                    Navigator.openWordChinese(TBBookDetailsActivity.this, bookId, bookDetail.getBookName());
                }
            } else if (id == R.id.ll_member_word) {
                // Pauses playback and lists lessons with words for the word exercise, again only
                // when the current page's fragment is attached.
                BookPageFragment fragment = getFragmentForPage(currentPage);
                if (fragment != null) {
                    PlayerManager2.getInstance(TextbookSdk.getAppContext()).pausePlayback();
                    List<Lesson> lessons = BooksDBOpenHelper.getInstance().queryLessonWithWords(bookId);
                    showLessonDialog(lessons, RECITE_WORDS_TYPE);
                }
            } else if (id == R.id.drag_btn_menu) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            } else if (id == R.id.btn_back) {
                finish();
            } else if (id == R.id.btn_loop_play) {
                // Loop reading needs an attached fragment for the current page and is refused with
                // a toast for subject MATH; otherwise the tools are hidden, the tips panel shows
                // only the mode label and the play/pause button, and the button starts in its
                // pause state.
                BookPageFragment fragment = getFragmentForPage(currentPage);
                if (fragment != null) {
                    if (bookDetail != null && !TextUtils.isEmpty(bookDetail.getSubject()) && bookDetail.getSubject().equals("MATH")) {
                        new ToastHelper().makeToast("该课本不支持连读模式").show();
                        return;
                    }

                    topToolsLayout.setVisibility(View.GONE);
                    clickModeLayout.setVisibility(View.GONE);
                    repeatTipsLayout.setVisibility(View.VISIBLE);
                    repeatFlagImage.setVisibility(View.GONE);
                    repeatTipsText.setVisibility(View.GONE);
                    modeLabelImage.setVisibility(View.VISIBLE);
                    modeLabelImage.setImageResource(R.drawable.click_mode_loop);
                    repeatPlayOrPauseButton.setVisibility(View.VISIBLE);
                    repeatPlayOrPauseButton.setOnClickListener(clickListener);
                    setRepeatButtonStatus(true);

                    // Repeat mode 1 is set on the player before checkLoopPlayAvailable, which can
                    // undo it to 0 straight away when the page has no playable sentence.
                    PlayerManager2.getInstance(TBBookDetailsActivity.this).setRepeatMode(1);
                    checkLoopPlayAvailable();
                }
            } else if (id == R.id.btn_more) {
                // The settings sheet needs loaded details; translation is offered only for subject
                // EN, and its three actions open the page-turn dialog, the delete-cache dialog or
                // a forced replay of the guide chain.
                if (bookDetail != null) {
                    new SettingBottomSheetDialog.Builder(TBBookDetailsActivity.this, bookDetail.getBookId())
                            .setTranslationEnabled(bookDetail != null && bookDetail.getSubject().equalsIgnoreCase("EN"))
                            .setListener(new SettingBottomSheetDialog.DialogActionListener() {

                                @Override
                                public void onPageFlipClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    showPageTransformerDialog();
                                }

                                @Override
                                public void onClearCacheClick(DialogInterface dialog) {
                                    showDeleteCacheDialog(dialog);
                                }

                                @Override
                                public void onFunctionGuideClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    showMenuGuide(true);
                                }
                            })
                            .build()
                            .show();
                }
            } else if (id == R.id.btn_repeat_play) {
                // Enters start selection: subscribers get ToggleHolder(true), playback pauses,
                // repeatMode becomes MODE_REPEAT_START and the first tip fades in; the next
                // sentence tap is then handled by onSentenceClick.
                BookPageFragment fragment = getFragmentForPage(currentPage);
                if (fragment != null) {
                    if (bookDetail != null && !TextUtils.isEmpty(bookDetail.getSubject()) && bookDetail.getSubject().equals("MATH")) {
                        new ToastHelper().makeToast("该课本不支持复读模式").show();
                        return;
                    }

                    EventBus.getDefault().post(new ToggleHolder(true));
                    PlayerManager2.getInstance(TBBookDetailsActivity.this).pausePlayback();
                    repeatMode = MODE_REPEAT_START;
                    topToolsLayout.setVisibility(View.GONE);
                    repeatTipsLayout.setVisibility(View.VISIBLE);
                    clickModeLayout.setVisibility(View.GONE);
                    repeatFlagImage.setVisibility(View.VISIBLE);
                    repeatTipsText.setVisibility(View.VISIBLE);
                    repeatFlagImage.setImageResource(R.drawable.icon_repeat_begin);
                    repeatTipsText.setFadeText("1.请点击句子选择复读起始位置");
                    repeatTipsText.playFadeIn();
                    modeLabelImage.setVisibility(View.VISIBLE);
                    modeLabelImage.setImageResource(R.drawable.click_mode_repeat);
                }
            } else if (id == R.id.ll_exit_repeat_mode) {
                // Leaves repeat and loop reading alike: subscribers get ToggleHolder(false), the
                // player pauses with repeat mode 0, the normal tools return, and repeat flags are
                // cleared both in every attached fragment and in the database.
                EventBus.getDefault().post(new ToggleHolder(false));
                PlayerManager2.getInstance(TBBookDetailsActivity.this).pausePlayback();
                PlayerManager2.getInstance(TBBookDetailsActivity.this).setRepeatMode(0);
                repeatMode = MODE_NONE;
                topToolsLayout.setVisibility(View.VISIBLE);
                repeatTipsLayout.setVisibility(View.GONE);
                clickModeLayout.setVisibility(View.VISIBLE);
                repeatPlayOrPauseButton.setVisibility(View.GONE);
                modeLabelImage.setVisibility(View.GONE);
                List<BookPageFragment> fragmentList = getVisibleFragments();
                for (BookPageFragment bookPageFragment : fragmentList) {
                    bookPageFragment.clearRepeatFlags();
                }
                BooksDBOpenHelper.getInstance().deleteRepeatFlag();
            } else if (id == R.id.iv_repeat_playOrPause) {
                // The tag written by setRepeatButtonStatus decides the action, true pauses and
                // false plays; until that method has run once there is no Boolean tag and the tap
                // does nothing.
                Object tag = repeatPlayOrPauseButton.getTag(REPEAT_PLAY_TAG_KEY);
                if (tag instanceof Boolean) {
                    Boolean checked = (Boolean) tag;
                    Logger.error("BOOK_LOG", "iv_repeat_playOrPause---->" + checked);
                    if (checked) {
                        setRepeatButtonStatus(false);
                        PlayerManager2.getInstance(TBBookDetailsActivity.this).pausePlayback();
                    } else {
                        setRepeatButtonStatus(true);
                        PlayerManager2.getInstance(TBBookDetailsActivity.this).play();
                    }
                }
            } else if (id == R.id.btn_speech_evaluation) {
                // Enters evaluation mode: subscribers get BooleanHolder(true), playback pauses,
                // and the static mode plus the preference flag are both set so later sentence taps
                // go to checkAndPlaySentence.
                EventBus.getDefault().post(new BooleanHolder(true));
                PlayerManager2.getInstance(TBBookDetailsActivity.this).pausePlayback();
                speechMode = MODE_SPEECH_EVALUATION;
                PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", true);
                topToolsLayout.setVisibility(View.GONE);
                clickModeLayout.setVisibility(View.GONE);
                modeLabelImage.setVisibility(View.VISIBLE);
                modeLabelImage.setImageResource(R.drawable.click_mode_speech_evaluation);
                speechTipsLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_speech_result) {
                // Lists evaluation results for the pager's current item.
                if (pager != null) {
                    int pageNum = pager.getCurrentItem();
                    SpeechEvaluationResultListBottomSheetDialog dialog = new SpeechEvaluationResultListBottomSheetDialog
                            .Builder(TBBookDetailsActivity.this, bookId, pageNum).build();
                    dialog.show();
                }
            } else if (id == R.id.btn_quit) {
                // Reverses the evaluation entry, also clearing the player's repeat mode, and
                // restores the top tools and click-mode panel.
                EventBus.getDefault().post(new BooleanHolder(false));
                PlayerManager2.getInstance(TBBookDetailsActivity.this).pausePlayback();
                PlayerManager2.getInstance(TBBookDetailsActivity.this).setRepeatMode(0);
                speechMode = MODE_NORMAL;
                PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", false);
                modeLabelImage.setVisibility(View.GONE);
                speechTipsLayout.setVisibility(View.GONE);
                topToolsLayout.setVisibility(View.VISIBLE);
                clickModeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * After recreation saved state wins over the launch intent; onSaveInstanceState writes the
     * same keys, and skips the type when it is empty, so a restored bookType can come back null.
     */
    private void readIntentExtras(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
            bookType = getIntent().getStringExtra(EXTRA_BOOK_TYPE);
            sign = getIntent().getStringExtra(EXTRA_SIGN);
        } else {
            bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
            bookType = savedInstanceState.getString(EXTRA_BOOK_TYPE);
            sign = savedInstanceState.getString(EXTRA_SIGN);
        }
    }

    /**
     * Empty book id means no request; a null or empty type is sent as an empty string.
     */
    private void loadBookDetail(boolean refresh) {
        if (presenter != null && !TextUtils.isEmpty(bookId)) {
            presenter.loadBookDetail(refresh, bookId, TextUtils.isEmpty(bookType) ? "" : bookType);
        }
    }

    /**
     * Called at the end of showBookDetail; the presenter answers through showBookParam, where the
     * version check happens.
     */
    private void loadBookParam() {
        if (presenter != null) {
            presenter.loadBookParam(bookId, sign);
        }
    }

    /**
     * Sends the book id and sign to the presenter's permission load; showBookDevice and showError
     * update the lesson dialog builder from the outcome.
     */
    private void loadBookPermission2() {
        if (presenter != null) {
            presenter.loadBookPermission(true, bookId, sign);
        }
    }

    /**
     * Finds the lesson containing a page from the lessons' begin pages, e.g. begin pages 0, 5 and
     * 12 give lesson 1 for page 7 (it stops at 12) and lesson 2 for page 15 (last lesson reached),
     * while page 0 with a first begin page of 2 gives -1, clamped to 0. It then unchecks any
     * checked lesson, checks the found one and scrolls the drawer list to it when needed.
     */
    final void updateLessonCheck(int position) {
        if (menuAdapter != null) {
            List<Lesson> lessonList = menuAdapter.getData();
            if (!lessonList.isEmpty()) {
                int lessonIndex = 0;
                for (int i = 0; i < lessonList.size(); i++) {
                    if (position < lessonList.get(i).getBeginPage()) {
                        lessonIndex = i - 1;
                        break;
                    }

                    if (i == lessonList.size() - 1 && position >= lessonList.get(i).getBeginPage()) {
                        lessonIndex = i;
                    }

                }
                // 保证值合法
                lessonIndex = Math.max(lessonIndex, 0);

                for (int i = 0; i < lessonList.size(); i++) {
                    Lesson lesson = lessonList.get(i);
                    if (lesson.isCheck()) {
                        lesson.setCheck(false);
                        menuAdapter.notifyItemChanged(i);
                    }

                    if (i == lessonIndex) {
                        lesson.setCheck(true);
                        menuAdapter.notifyItemChanged(i);
                        scrollToPositionIfNeeded(menuRecyclerView,
                                (LinearLayoutManager) menuRecyclerView.getLayoutManager(),
                                lessonIndex);
                    }
                }
            }
        }
    }

    /**
     * Routes a tap by the two static modes: normal play, evaluation, choosing the range start,
     * choosing the range end, or playing inside a chosen range; a null sentence is ignored.
     */
    private void onSentenceClick(Sentence sentence) {
        if (sentence != null) {
            if (repeatMode == MODE_NONE && speechMode == MODE_NORMAL) {
                // A plain tap wipes any stored repeat flags, then plays just that sentence.
                BooksDBOpenHelper.getInstance().deleteRepeatFlag();
                if (playerManager != null) {
                    playerManager.playResource(sentence);
                }
                return;
            } else if (repeatMode == MODE_NONE && speechMode == MODE_SPEECH_EVALUATION) {
                // Evaluation skips sentences whose displayed English is empty or only a dash after
                // trimming, e.g. " - ".
                if (!TextUtils.isEmpty(sentence.getDisplayEN()) && !"-".equals(sentence.getDisplayEN().trim())) {
                    checkAndPlaySentence(sentence);
                }

                return;
            } else if (repeatMode == MODE_REPEAT_START) {
                // First tap marks the start on every attached fragment, moves to MODE_REPEAT_END,
                // shows the second tip and stores the start in the database with flag 1.
                List<BookPageFragment> fragmentList = getVisibleFragments();
                for (BookPageFragment bookPageFragment : fragmentList) {
                    bookPageFragment.setRepeatStart(sentence);
                }
                repeatMode = MODE_REPEAT_END;
                repeatFlagImage.setVisibility(View.VISIBLE);
                repeatTipsText.setVisibility(View.VISIBLE);
                repeatFlagImage.setImageResource(R.drawable.icon_repeat_end);
                repeatTipsText.setFadeText("2.请点击句子选择复读结束位置");
                repeatTipsText.playFadeIn();
                repeatStartSentence = sentence;
                BooksDBOpenHelper.getInstance().insertRepeatFlag(repeatStartSentence, 1);
                return;
            } else if (repeatMode == MODE_REPEAT_END) {
                // Second tap marks the end, moves to MODE_REPEAT_RANGE, posts ToggleHolder(false)
                // and shows the play/pause button in its pause state.
                List<BookPageFragment> fragmentList = getVisibleFragments();
                for (BookPageFragment bookPageFragment : fragmentList) {
                    bookPageFragment.setRepeatEnd(sentence);
                }
                repeatMode = MODE_REPEAT_RANGE;
                EventBus.getDefault().post(new ToggleHolder(false));
                repeatFlagImage.setVisibility(View.GONE);
                repeatTipsText.setVisibility(View.GONE);
                repeatPlayOrPauseButton.setVisibility(View.VISIBLE);
                repeatPlayOrPauseButton.setOnClickListener(clickListener);
                setRepeatButtonStatus(true);

                repeatEndSentence = sentence;
                // 保证起点在终点之前
                if (sentence.getSentenceId() < repeatStartSentence.getSentenceId()) {
                    Sentence temp = repeatEndSentence;
                    repeatEndSentence = repeatStartSentence;
                    repeatStartSentence = temp;
                }
                // Flags are written after the possible swap, so taps on sentence id 12 then id 7
                // store 7 with flag 1 and 12 with flag 2, set repeat mode 2 and start playing from
                // sentence 7.
                BooksDBOpenHelper.getInstance().insertRepeatFlag(repeatStartSentence, 1);
                BooksDBOpenHelper.getInstance().insertRepeatFlag(repeatEndSentence, 2);
                PlayerManager2.getInstance(this).setRepeatMode(2);
                if (playerManager != null) {
                    playerManager.playResource(repeatStartSentence);
                }
                return;
            } else if (repeatMode == MODE_REPEAT_RANGE) {
                // Inside a range only sentences the database places within the stored flags play;
                // others get a toast.
                if (BooksDBOpenHelper.getInstance().checkRangeRepeatMode(sentence)) {
                    if (playerManager != null) {
                        playerManager.playResource(sentence);
                    }
                } else {
                    new ToastHelper().makeToast("该句子不在复读范围内").show();
                }
            }
        }


    }

    /**
     * Looks up the sentence before this one by book, page and sort number, which can be on an
     * earlier page; if one exists the pager follows it and it goes through the same permission and
     * microphone check as an evaluation tap. No previous sentence means nothing happens.
     */
    public void playPreviousSentence(Sentence sentence) {
        Sentence prevSentence = BooksDBOpenHelper.getInstance().queryLastSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum());
        if (prevSentence != null) {
            if (pager != null) {
                int pageNum = prevSentence.getPageNo();
                if (pageNum != pager.getCurrentItem()) {
                    pager.setCurrentItem(pageNum);
                }
            }
            checkAndPlaySentence(prevSentence);
        }
    }

    /**
     * Same as playPreviousSentence but in the forward direction; the false argument is passed to
     * the database query unchanged.
     */
    public void playNextSentence(Sentence sentence) {
        Sentence nextSentence = BooksDBOpenHelper.getInstance().queryNextSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum(), false);
        if (nextSentence != null) {
            if (pager != null) {
                int pageNum = nextSentence.getPageNo();
                if (pageNum != pager.getCurrentItem()) {
                    pager.setCurrentItem(pageNum);
                }
            }
            checkAndPlaySentence(nextSentence);
        }
    }

    /**
     * Opens the sentence popup in its extended form.
     */
    public void showSentencePopupFromSelect(Sentence sentence) {
        showSentencePopup(sentence, true);
    }

    /**
     * Returns early when the activity is finishing or destroyed so no view is touched then; when
     * the controls come back the menu button stays hidden for book type "6".
     */
    public void setBottomControlsHidden(boolean hidden) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (hidden) {
            speechTipsLayout.setVisibility(View.GONE);
            dragMenuButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else {
            speechTipsLayout.setVisibility(View.VISIBLE);
            dragMenuButton.setVisibility(!String.valueOf(6).equals(bookType) ? View.VISIBLE : View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the popup from the sentence and its sub-sentences and shows it centred in the window
     * through modeLabelImage; dismissing it brings the bottom controls back, and
     * SentenceActionListener receives its evaluation actions.
     */
    final void showSentencePopup(Sentence sentence, boolean isExtend) {
        List<SubSentence> subSentenceList = sentence.getChildren();
        final LongSentenceSpeechPopup popup = new LongSentenceSpeechPopup(TBBookDetailsActivity.this, sentence, subSentenceList, isExtend, bottomInset);
        popup.setDismissListener(() -> {
            setBottomControlsHidden(false);
        });
        popup.setEvaluationListener(new SentenceActionListener(TBBookDetailsActivity.this));
        popup.showAtLocation(modeLabelImage, Gravity.CENTER, 0, 0);
    }

    /**
     * Scrolls only when the target is at or outside the visible edge, e.g. with items 3 to 8
     * visible, position 5 stays put while 3 or 10 scrolls; a negative position, missing arguments
     * or no laid-out items do nothing.
     */
    final void scrollToPositionIfNeeded(RecyclerView recyclerView,
                                        LinearLayoutManager layoutManager,
                                        int position) {
        if (recyclerView != null && layoutManager != null && position >= 0) {
            int last = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            if (last != RecyclerView.NO_POSITION && first != RecyclerView.NO_POSITION) {
                if (position <= first) {
                    recyclerView.scrollToPosition(position);
                } else if (position >= last) {
                    recyclerView.scrollToPosition(position);
                }
            }
        }
    }

    /**
     * Asks the current page's fragment to select its current sentence; a false answer means the
     * page has nothing to play, so the loop button returns to idle, the player's repeat mode
     * becomes 0 and playback stops. A missing fragment skips the check.
     */
    private void checkLoopPlayAvailable() {
        BookPageFragment fragment = getFragmentForPage(currentPage);
        if (fragment != null && !fragment.selectCurrentSentence()) {
            new ToastHelper().makeToast("当前页没有可播放的句子").show();
            loopPlayButton.setBackgroundResource(R.drawable.selector_play_mode_loop);
            loopPlayButton.setTag(LOOP_PLAY_TAG_KEY, Boolean.FALSE);
            loopPlayText.setText("连读");
            PlayerManager2.getInstance(this).setRepeatMode(0);
            pauseLoopPlay();
        }
    }

    /**
     * A locked page stops here with a pay dialog; otherwise record-audio permission is requested
     * and SpeechEvaluationCallback continues with the sentence.
     */
    private void checkAndPlaySentence(Sentence sentence) {
        String message = getResources().getString(R.string.textbook_pay_function_speech_evaluation);
        boolean hasPermission = checkSentencePermission(message, sentence);
        if (!hasPermission) {
            return;
        }

        PermissionHelper.requestRecordAudio(TBBookDetailsActivity.this, new SpeechEvaluationCallback(TBBookDetailsActivity.this, sentence));
    }


    /**
     * Pauses the player and resets the current page's fragment when it is attached.
     */
    private void pauseLoopPlay() {
        PlayerManager2.getInstance(this).pausePlayback();
        BookPageFragment fragment = getFragmentForPage(currentPage);
        if (fragment != null) {
            fragment.reset();
        }
    }

    /**
     * Null check lets player callbacks and onBackPressed call this even before initViews has found
     * the button.
     */
    private void resetLoopPlayButton() {
        if (loopPlayButton != null) {
            loopPlayButton.setBackgroundResource(R.drawable.selector_play_mode_loop);
            loopPlayButton.setTag(LOOP_PLAY_TAG_KEY, Boolean.FALSE);
            loopPlayText.setText("连读");
        }
    }

    /**
     * 更新护眼模式
     */
    private void updateEyeProtectMode() {
        // Draws the eye-protection tint as a foreground on the window's decor view so it covers
        // the whole screen; a transparent drawable removes it. onResume and ProtectEyeModeEvent
        // both reapply it.
        Boolean protect = PreferenceHelper.getBooleanPref("key_pref_protect_eye_mode", false);
        View view = getWindow().getDecorView();
        if (protect) {
            view.setForeground(new ColorDrawable(EyeModeUtils.getEyeModeColor(30)));
        } else {
            view.setForeground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Updates the adapter's copy and the fragment of currentPage, so the edited page shows at once
     * and stays right when fragments are rebuilt.
     */
    private void refreshPageSelection(Page bookPage) {
        if (pageAdapter != null) {
            pageAdapter.updatePage(bookPage);
        }
        BookPageFragment fragment = getFragmentForPage(currentPage);
        if (fragment != null) {
            fragment.setPage(bookPage);
        }
    }

    /**
     * The Boolean tag written here is what the play/pause click reads to choose pause or play.
     */
    private void setRepeatButtonStatus(boolean isPlaying) {
        Logger.error("BOOK_LOG", "checkRangeRepeatMode--->setRepeatButtonStatus--->" + isPlaying);
        if (repeatPlayOrPauseButton != null) {
            if (isPlaying) {
                repeatPlayOrPauseButton.setBackgroundResource(R.drawable.click_mode_repeat_pause);
            } else {
                repeatPlayOrPauseButton.setBackgroundResource(R.drawable.click_mode_repeat_start);
            }
            repeatPlayOrPauseButton.setTag(REPEAT_PLAY_TAG_KEY, isPlaying);
        }
    }

    /**
     * Formats the unlock message with the feature name; both buttons dismiss and open the pay
     * screen for this book, cancel with false and confirm with true.
     */
    @SuppressLint("StringFormatInvalid")
    private void showUnlockDialog(String function) {
        String title = "温馨提示";
        String content = getResources().getString(R.string.textbook_dialog_unlock_message);
        content = String.format(content, function);
        TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(TBBookDetailsActivity.this);
        builder.setTitle(title)
                .setMessage(content)
                .setCancelButton(getString(R.string.textbook_dialog_unlock_button1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TextbookSdk.openPay(TBBookDetailsActivity.this, bookId, false, "detail");
                    }
                })
                .setConfirmButton(getString(R.string.textbook_dialog_unlock_button2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TextbookSdk.openPay(TBBookDetailsActivity.this, bookId, true, "detail");
                    }
                });
        TwoButtonDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Picks a trial-read signature when the user has no BookDevice record for this book and a
     * formal-read one when a record exists, then opens the unit word screen.
     */
    private void openUnitWordActivity() {
        if (!TextUtils.isEmpty(bookId)) {
            BookDevice bookDevice = BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId);
            String signJson;
            if (bookDevice == null) {
                signJson = SignHelper.getSignApi().getSignJson(bookId, "TRIAL_READ");
            } else {
                signJson = SignHelper.getSignApi().getSignJson(bookId, "FORMAL_READ");
            }

            startActivity(TBUnitWordActivity.createIntent(TBBookDetailsActivity.this, bookId, signJson));
        }
    }

    /**
     * Like showUnlockDialog but with the VIP message and only a confirm button, which opens pay
     * with true.
     */
    @SuppressLint("StringFormatInvalid")
    private void showVipDialog(String function) {
        String title = "温馨提示";
        String content = getResources().getString(R.string.textbook_dialog_open_vip_message);
        content = String.format(content, function);
        TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(TBBookDetailsActivity.this);
        builder.setTitle(title)
                .setMessage(content)
                .setConfirmButton(getString(R.string.textbook_dialog_unlock_button2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TextbookSdk.openPay(TBBookDetailsActivity.this, bookId, true, "detail");
                    }
                });
        TwoButtonDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Blocks only when the user has no BookDevice record for the sentence's book and its page is
     * not free; isValidRecordId on bookId chooses between the VIP dialog and the unlock dialog.
     * Any other case returns true.
     */
    private boolean checkSentencePermission(String function, Sentence sentence) {
        boolean hasPermission = true;
        if (AppFileUtils.isValidRecordId(bookId)) {
            BookDevice bookDevice = BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), sentence.getBookId());
            Page currentPage = BooksDBOpenHelper.getInstance().queryBookPage(sentence.getBookId(), sentence.getPageNo());
            if (bookDevice == null) {
                // 未授权
                if (!currentPage.isFree()) {
                    // 是否免费
                    // 提示开通会员
                    showVipDialog(function);
                    hasPermission = false;
                }
            }
        } else {
            BookDevice bookDevice = BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), sentence.getBookId());
            Page currentPage = BooksDBOpenHelper.getInstance().queryBookPage(sentence.getBookId(), sentence.getPageNo());
            if (bookDevice == null) {
                // 未授权
                if (!currentPage.isFree()) {
                    // 是否免费
                    // 提示解锁本书
                    showUnlockDialog(function);
                    hasPermission = false;
                }
            }
        }

        return hasPermission;
    }

    /**
     * Uses the STREAM_MUSIC volume index, not a percentage: index 2 or lower warns once, e.g. 2
     * warns and 3 does not.
     */
    private void checkVolume() {
        if (audioManager != null && !volumeWarned) {
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current <= 2) {
                new ToastHelper().makeToast("音量偏小，请调大音量").show();
                volumeWarned = true;
            }
        }
    }

    /**
     * Returns every BookPageFragment that is added, not detached and has a view, which can include
     * neighbours kept by the offscreen limit; the list is empty, never null, when none qualify.
     */
    private List<BookPageFragment> getVisibleFragments() {
        List<BookPageFragment> visibleList = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BookPageFragment) {
                if (fragment.isAdded() && !fragment.isDetached() && fragment.getView() != null) {
                    visibleList.add((BookPageFragment) fragment);
                }
            }
        }
        return visibleList;
    }

    /**
     * ClickGuard drops rapid repeated opens; confirming deletes the book's data through
     * TextbookSdk and finishes the screen only when deletion succeeds, otherwise the dialog just
     * closes.
     */
    private void showDeleteCacheDialog(DialogInterface settingsDialog) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        String title = "提示";
        String message = "确认删除当前书本所有缓存吗？";
        TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(TBBookDetailsActivity.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(bookId)) {
                            boolean deleteSuccess = TextbookSdk.deleteBook(bookId);
                            if (deleteSuccess) {
                                new ToastHelper().makeToast("已删除书本缓存").show();
                                finish();
                            }
                        }
                        dialog.dismiss();
                    }
                });
        TwoButtonDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * A null or empty list shows nothing; the check option depends on a BookDevice record
     * existing. Tapping a lesson row always offers the unlock dialog, while a lesson action pauses
     * playback and opens the screen named by the action.
     */
    private void showLessonDialog(List<Lesson> lessons, String action) {
        if (lessons == null || lessons.isEmpty()) {
            return;
        }

        lessonDialog = new LessonBottomSheetDialog.
                Builder(this)
                .setLessons(lessons, action)
                .setShowCheck(BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId) != null)
                .setListener(new LessonBottomSheetDialog.LessonClickListener() {

                    @Override
                    public void onLessonClick(DialogInterface dialogInterface, int position) {
                        dialogInterface.dismiss();
                        showUnlockDialog(getResources().getString(R.string.textbook_pay_function_listener));
                    }

                    @Override
                    public void onLessonAction(DialogInterface dialogInterface, int position, String action, Lesson lesson) {
                        dialogInterface.dismiss();
                        PlayerManager2.getInstance(TBBookDetailsActivity.this).pausePlayback();
                        if (WORD_LIST_TYPE.equals(action)) {
                            Navigator.openWordList(TBBookDetailsActivity.this, bookId, lesson.getLessonId(), lesson.getLessonName() + " 词汇表");
                        } else if (RECITE_WORDS_TYPE.equals(action)) {
                            Navigator.openWordExercise(TBBookDetailsActivity.this, bookId, lesson.getLessonId());
                        } else if (LISTENER_TYPE.equals(action)) {
                            Navigator.openBookListener(TBBookDetailsActivity.this, bookId, lesson.getLessonId(), sign);
                        }
                    }

                })
                .build();

        // The dialog is new each time, so this check passes unless building it already showed it.
        if (!lessonDialog.isShowing()) {
            lessonDialog.show();
        }
    }

    /**
     * Confirming stores the chosen transformer index and finishes the activity, since initViews
     * reads that preference only when the screen is created.
     */
    private void showPageTransformerDialog() {
        new PageTransformerDialog.Builder(TBBookDetailsActivity.this)
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("确认", new PageTransformerDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceHelper.putIntPref("key_pref_book_page_transformer_type", which);
                        finish();
                    }
                }).build().show();
    }

    /**
     * Only MSG_HIDE_PAGE_MENU is handled; any other code is ignored.
     */
    private void hideHintView(Message message) {
        switch (message.what) {
            case MSG_HIDE_PAGE_MENU:
                if (pageMenuRecyclerView != null) {
                    pageMenuRecyclerView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Keeps only a weak reference so a delayed hide cannot hold a closed activity, and skips the
     * message if the activity has been collected; onDestroy also removes all pending messages.
     */
    public static class MessageHandler extends Handler {

        private final WeakReference<TBBookDetailsActivity> activityRef;

        public MessageHandler(TBBookDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            TBBookDetailsActivity activity = activityRef.get();
            if (activity != null) {
                activity.hideHintView(msg);
            }
        }
    }

    /**
     * Deletes files in the app cache directory whose names start with "unit" and end with "m4a"; a
     * missing directory or failed listing leaves the cache untouched.
     */
    private void clearAudioCache() {
        File dir = TextbookSdk.getAppContext().getCacheDir();
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles((parent, name) -> name.startsWith("unit") && name.endsWith("m4a"));
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Sets no book type, so loadBookDetail sends an empty type.
     */
    public static Intent createIntent(Context context, String bookId, String sign) {
        Intent intent = new Intent(context, TBBookDetailsActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_SIGN, sign);
        return intent;
    }

    public static Intent createIntentWithType(Context context, String bookId, String bookType, String sign) {
        Intent intent = new Intent(context, TBBookDetailsActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_TYPE, bookType);
        intent.putExtra(EXTRA_SIGN, sign);
        return intent;
    }

    /**
     * Matches attached page fragments against the adapter's page at the position by comparing the
     * book id and page number in each fragment's ARG_PAGE argument; returns null when the adapter
     * has no page there, the page has no book id, or no attached fragment matches.
     */
    private BookPageFragment getFragmentForPage(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        Page page = pageAdapter.getPage(position);
        if (page != null && page.getBookId() != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BookPageFragment) {
                    if (fragment.isAdded() && !fragment.isDetached() && fragment.getView() != null) {
                        BookPageFragment pageFragment = (BookPageFragment) fragment;
                        Bundle bundle = pageFragment.getArguments();
                        if (bundle != null) {
                            Parcelable parcelable = bundle.getParcelable(BookPageFragment.ARG_PAGE);
                            if (parcelable instanceof Page) {
                                Page fragmentPage = (Page) parcelable;
                                String bookId = fragmentPage.getBookId();
                                int pageNum = fragmentPage.getPageNo();
                                if (page.getBookId().equals(bookId) && page.getPageNo() == pageNum) {
                                    return pageFragment;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Order matters: extras are read before the one-time cleanup keyed by book id, the presenter
     * exists before any load call, and playerManager is assigned before initViews reads it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyTransparentStatusBar(this);
        setContentView(R.layout.textbook_activity_tb_book_detail);
        // Registered here and unregistered in onDestroy, so eye-mode events reach the activity for
        // its whole life.
        EventBus.getDefault().register(this);
        readIntentExtras(savedInstanceState);

        // For book ids not accepted by isValidRecordId, the first open deletes the book's local
        // data and the shared unit audio cache, then sets a per-book preference so this runs once
        // per book id.
        if (!AppFileUtils.isValidRecordId(bookId)) {
            String key = "book_version_3_" + bookId;
            Boolean check = PreferenceHelper.getBooleanPref(key, false);
            if (!check) {
                TextbookSdk.deleteBook(bookId);
                clearAudioCache();
                PreferenceHelper.putBooleanPref(key, true);
            }
        }

        // 构造时通过 setPresenter 回传
        new BookDetailPresenter(this);
        // Drops repeat flags left in the database from an earlier session.
        BooksDBOpenHelper.getInstance().deleteRepeatFlag();

        playerManager = PlayerManager2.getInstance(this);
        if (!playerManager.isConnected()) {
            playerManager.bind();
        }
        // Resets the static modes and their preference flags, since static fields can still hold
        // values from a previous instance.
        repeatMode = MODE_NONE;
        speechMode = MODE_NORMAL;
        PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", false);
        PreferenceHelper.putBooleanPref("key_pref_repeat_mode", false);
        if (lessonDialogBuilder == null) {
            lessonDialogBuilder = new LessonBottomSheetDialog.Builder(this);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initViews();

        // If the network check throws, the permission and update requests are still sent; without
        // a network only a toast appears, and local details load below either way.
        try {
            if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                loadBookPermission2();
                // 刷新书本信息
                refreshBookData();
            } else {
                new ToastHelper().makeToast("网络不可用").show();
            }
        } catch (Exception e) {
            loadBookPermission2();
            // 刷新书本信息
            refreshBookData();
        }

        // Loads the stored details without refresh; the answer comes back through showBookDetail.
        loadBookDetail(false);

        // Gives ActivityTimeTracker the book id and type for this screen class, for the same ids
        // that took the one-time cleanup above.
        if (!TextUtils.isEmpty(bookId) && !AppFileUtils.isValidRecordId(bookId)) {
            Bundle extras = new Bundle();
            extras.putString("id", bookId);
            extras.putString("type", "book");
            String className = TBBookDetailsActivity.class.getName();
            ActivityTimeTracker.getInstance().setExtras(className, extras);
        }
    }

    /**
     * Clears the hide timer, sets the player's repeat mode to 0 and pauses it, since the player
     * instance can outlive this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        PlayerManager2.getInstance(this).setRepeatMode(0);
        PlayerManager2.getInstance(this).pausePlayback();

    }

    /**
     * Takes the new book id, type and sign and resets repeatMode, but only reloads the permission;
     * pages, menus and details already shown stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        bookType = intent.getStringExtra(EXTRA_BOOK_TYPE);
        sign = intent.getStringExtra(EXTRA_SIGN);
        Logger.error("BOOK_LOG", "--onNewIntent--" + bookId + " | " + sign);
        repeatMode = MODE_NONE;
        loadBookPermission2();
    }

    /**
     * Stores the pager position as study history, which showBookDetail reads to reopen the same
     * page, and detaches the player listener so background playback stops updating this UI.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pager != null) {
            int position = pager.getCurrentItem();
            BooksDBOpenHelper.getInstance().insertStudyHistory(AccountUtils.getUserId(), bookId, position);
        }
        if (playerManager != null) {
            playerManager.removeListener(playerListener);
        }
    }

    /**
     * Reattaches the player listener and reapplies eye-protection in case the setting changed
     * while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playerManager != null) {
            playerManager.addListener(playerListener);
        }
        updateEyeProtectMode();
    }

    /**
     * Strings go in through putSerializable and readIntentExtras reads them back with getString;
     * the type is skipped when empty.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(EXTRA_BOOK_ID, bookId);
        if (!TextUtils.isEmpty(bookType)) {
            outState.putSerializable(EXTRA_BOOK_TYPE, bookType);
        }
        outState.putSerializable(EXTRA_SIGN, sign);
        super.onSaveInstanceState(outState);
    }

    /**
     * Delivered on the main thread, where view foregrounds may be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEyeModeEvent(ProtectEyeModeEvent event) {
        if (event != null) {
            updateEyeProtectMode();
        }
    }

    /**
     * Called from the BookDetailPresenter constructor in onCreate.
     */
    @Override
    public void setPresenter(BookDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setEnabledState(boolean isEnabled) {

    }

    @Override
    public void setVisibleState(boolean isVisible) {

    }

    @Override
    public void showUpdateBookDataError(String message) {
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showToast(String toast) {
        new ToastHelper().makeToast(toast).show();
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    /**
     * On a presenter error the lesson dialog builder stops showing checks.
     */
    @Override
    public void showError(String err) {
        if (lessonDialogBuilder != null) {
            lessonDialogBuilder.setShowCheck(false);
        }
    }

    @Override
    public void onSentenceTap(Sentence sentence) {
        onSentenceClick(sentence);
    }

    /**
     * Applies loaded details: book types 5 and 6 hide the menu button and lock orientation to the
     * book's layout, others show it and start the guide chain after 500 ms; then feature buttons
     * are set by book id, type and subject, the lessons and pages are filled, and the last studied
     * page is restored.
     */
    @Override
    public void showBookDetail(BookDetail bookDetail) {

        int type = bookDetail.getBookType();
        if (type == 5 || type == 6) {
            dragMenuButton.setVisibility(View.GONE);
            if (bookDetail.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            dragMenuButton.setVisibility(View.VISIBLE);
            dragMenuButton.postDelayed(() -> {
                // 显示引导信息
                showMenuGuide(false);
            }, 500);
        }


        this.bookDetail = bookDetail;
        String subject = bookDetail.getSubject();
        String videoBookIds = bookDetail.getVideoBookIds();

        // Books accepted by isValidRecordId show speech evaluation only among these buttons.
        if (AppFileUtils.isValidRecordId(bookDetail.getBookId())) {
            wordsLayout.setVisibility(View.GONE);
            memberWordLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            listenerRootLayout.setVisibility(View.GONE);
            speechEvaluationRootLayout.setVisibility(View.VISIBLE);
        } else if (type == 6) {
            // 扫描书本
            menuEditLayout.setVisibility(View.VISIBLE);
            wordsLayout.setVisibility(View.GONE);
            memberWordLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            cnWordLayout.setVisibility(View.GONE);
            listenerRootLayout.setVisibility(View.GONE);

            speechEvaluationRootLayout.setVisibility(View.VISIBLE);

            // For type 6, the edit button opens TBScanBookResultActivity for the current page, and
            // the edited Page comes back through pageResultLauncher.
            menuEditLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    BookPageFragment fragment = getFragmentForPage(currentPage);
                    if (fragment != null) {
                        Page bookPage = fragment.getPage();
                        if (bookPage != null) {
                            Intent intent = TBScanBookResultActivity.createIntent(TBBookDetailsActivity.this, bookPage);
                            pageResultLauncher.launch(intent);
                        }
                    }
                }
            });

        } else {
            menuEditLayout.setVisibility(View.GONE);

            // The video button appears only when the book lists video book ids.
            if (!TextUtils.isEmpty(videoBookIds)) {
                videoLayout.setVisibility(View.VISIBLE);
                videoLayout.setOnClickListener(v -> {
                    TextbookSdk.openVideo(TBBookDetailsActivity.this, videoBookIds, bookDetail.getBookName());
                });
            } else {
                videoLayout.setVisibility(View.GONE);
            }

            // CN shows Chinese words only; EN shows word lists, word practice and listening, with
            // evaluation only when config soe is 1; MATH hides words and listening and leaves
            // evaluation as it was.
            if (subject.equals("CN")) {
                cnWordLayout.setVisibility(View.VISIBLE);
                wordsLayout.setVisibility(View.GONE);
                memberWordLayout.setVisibility(View.GONE);
                speechEvaluationRootLayout.setVisibility(View.GONE);
                listenerRootLayout.setVisibility(View.GONE);
            } else if (subject.equals("EN")) {
                cnWordLayout.setVisibility(View.GONE);
                wordsLayout.setVisibility(View.VISIBLE);
                memberWordLayout.setVisibility(View.VISIBLE);
                BookDetail.Config bookConfig = bookDetail.getConfig();
                if (bookConfig != null && bookConfig.getSoe() == 1) {
                    speechEvaluationRootLayout.setVisibility(View.VISIBLE);
                } else {
                    speechEvaluationRootLayout.setVisibility(View.GONE);
                }
                listenerRootLayout.setVisibility(View.VISIBLE);
            } else if (subject.equals("MATH")) {
                cnWordLayout.setVisibility(View.GONE);
                wordsLayout.setVisibility(View.GONE);
                memberWordLayout.setVisibility(View.GONE);
                listenerRootLayout.setVisibility(View.GONE);
            }
        }

        // startPage stays 0 when there are no lessons.
        List<Lesson> lessonList = bookDetail.getLessons();
        int startPage = 0;
        if (lessonList != null && !lessonList.isEmpty()) {
            startPage = lessonList.get(0).getBeginPage();
            if (menuAdapter != null) {
                menuAdapter.setNewData(lessonList);
            }
        }


        List<Page> pageList = bookDetail.getPages();
        if (pageList != null && !pageList.isEmpty()) {
            // A negative history falls back to the first lesson's begin page and any value is
            // capped at the last index, e.g. a stored 40 with 30 pages opens page 29.
            int studyPageIndex = BooksDBOpenHelper.getInstance().queryStudyHistory(AccountUtils.getUserId(), bookId);
            if (studyPageIndex < 0) {
                studyPageIndex = startPage;
            }
            studyPageIndex = Math.min(studyPageIndex, pageList.size() - 1);
            if (pageAdapter != null) {
                pageAdapter.setData(bookId, String.valueOf(type), bookDetail.getSubject(), pageList);
                pager.setCurrentItem(studyPageIndex, false);
            }

            // 更新页面菜单选项
            if (pageMenuAdapter != null) {
                // Marks the restored page in the strip's data, shows the strip and queues its hide
                // after 3000 ms.
                pageList.get(studyPageIndex).setCheck(true);
                pageMenuAdapter.setNewData(pageList);
                scrollToPositionIfNeeded(pageMenuRecyclerView,
                        (LinearLayoutManager) pageMenuRecyclerView.getLayoutManager(),
                        studyPageIndex);
                pageMenuRecyclerView.setVisibility(View.VISIBLE);
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
            }
        }

        // Translation state is posted once details exist, then the version parameters are
        // requested.
        syncTranslationSetting();
        loadBookParam();
    }

    /**
     * Without force, the chain runs only the first time, tracked by the BOOK_DETAIL_FUNCTION_GUIDE
     * preference; the settings sheet passes true to replay it. Order is menu, repeat, loop, speech
     * when visible, listening (skipped for type "6"), more settings, page scale and page tap; type
     * "6" starts at repeat.
     */
    public void showMenuGuide(boolean force) {
        if (!force) {
            Boolean guide = PreferenceHelper.getBooleanPref("BOOK_DETAIL_FUNCTION_GUIDE", false);
            if (guide) {
                return;
            } else {
                PreferenceHelper.putBooleanPref("BOOK_DETAIL_FUNCTION_GUIDE", true);
            }
        }

        guideView.setVisibility(View.VISIBLE);
        if (String.valueOf(6).equals(bookType)) {
            showRepeatGuide();
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(dragMenuButton)
                .setAnimationDuration(150)
                .setHighlightPadding(20)
                .setHighlightShape(0)
                .setTextOffset(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showRepeatGuide();
            }

        });
        builder.addComponent(new BookMenuGuide("课本目录", 32, 3));
        builder.build().show(this);
    }

    /**
     * Places a temporary view over the first tappable area of the current page so the last guide
     * can highlight it; showBookClickView removes it when that guide closes. With no fragment or
     * no area, null is passed on.
     */
    public void showReadGuide() {
        BookPageFragment fragment = getFragmentForPage(currentPage);
        RectF rectF;
        View targetView;
        if (fragment != null && (rectF = fragment.getFirstClickRect()) != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) (rectF.right - rectF.left), (int) (rectF.bottom - rectF.top));
            targetView = new View(this);
            targetView.setX(rectF.left);
            targetView.setY(rectF.top);
            targetView.setLayoutParams(layoutParams);
            bookLayout.addView(targetView);
        } else {
            targetView = null;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(guideView)
                .setAnimationDuration(150)
                .setHighlightPadding(1)
                .setHighlightShape(1)
                .setTextOffset(0);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showBookClickView(targetView);
            }

        });
        builder.addComponent(new FunctionBookScaleGuide());
        builder.build().show(this);
    }

    /**
     * Goes to the speech guide only when its button is visible, otherwise straight to the
     * listening guide.
     */
    public void showLoopGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(loopPlayRootLayout)
                .setAnimationDuration(150)
                .setHighlightPadding(20)
                .setHighlightShape(1)
                .setTextOffset(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {

                if (speechEvaluationRootLayout != null) {
                    if (speechEvaluationRootLayout.getVisibility() == View.VISIBLE) {
                        showSpeechGuide();
                    } else {
                        showListenerGuide();
                    }
                } else {
                    showListenerGuide();
                }

            }

        });
        builder.addComponent(new BookClickModeGuide("连读模式\n连续朗读句子", 32, 2));
        builder.build().show(this);
    }

    /**
     * Goes to the listening guide when its button is visible, otherwise to more settings.
     */
    public void showSpeechGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(speechEvaluationRootLayout)
                .setAnimationDuration(150)
                .setHighlightPadding(20)
                .setHighlightShape(1)
                .setTextOffset(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {

                if (listenerRootLayout != null) {
                    if (listenerRootLayout.getVisibility() == View.VISIBLE) {
                        showListenerGuide();
                    } else {
                        showMoreSettingsGuide();
                    }
                } else {
                    showMoreSettingsGuide();
                }
            }

        });
        builder.addComponent(new BookClickModeGuide("句子跟读\n在线评分", 32, 2));
        builder.build().show(this);
    }

    /**
     * Type "6" books have no listening guide and go directly to more settings.
     */
    public void showListenerGuide() {
        if (String.valueOf(6).equals(bookType)) {
            showMoreSettingsGuide();
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(listenerRootLayout)
                .setAnimationDuration(150)
                .setHighlightPadding(20)
                .setHighlightShape(1)
                .setTextOffset(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showMoreSettingsGuide();
            }

        });
        builder.addComponent(new BookClickModeGuide("听课文\n整段课文连续听", 32, 2));
        builder.build().show(this);
    }

    /**
     * Leads into showReadGuide, the page scale step.
     */
    public void showMoreSettingsGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(moreRootLayout)
                .setAnimationDuration(150)
                .setHighlightPadding(20)
                .setHighlightShape(1)
                .setTextOffset(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showReadGuide();
            }

        });
        builder.addComponent(new BookClickModeGuide("更多设置请\"点我\"", 48, 2));
        builder.build().show(this);
    }

    /**
     * Second step for most books and the first for type "6"; leads to the loop guide.
     */
    public void showRepeatGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(repeatPlayRootLayout)
                .setAnimationDuration(150)
                .setHighlightPadding(20)
                .setHighlightShape(1)
                .setTextOffset(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showLoopGuide();
            }

        });
        builder.addComponent(new BookClickModeGuide("复读模式\n重复朗读指定范围内句子", 16, 2));
        builder.build().show(this);
    }

    /**
     * Final step; closing it hides guideView and removes the temporary highlight view. A null view
     * shows nothing.
     */
    public void showBookClickView(View view) {
        if (view != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(view)
                    .setAnimationDuration(150)
                    .setHighlightPadding(10)
                    .setHighlightShape(0)
                    .setTextOffset(1);
            builder.setGuideListener(new GuideBuilder.GuideListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                    guideView.setVisibility(View.GONE);
                    bookLayout.removeView(view);
                }

            });
            builder.addComponent(new BookClickFunctionGuide());
            builder.build().show(this);
        }
    }

    /**
     * Only the speech evaluation button reacts to updated details, following config soe equal to
     * 1; a missing config changes nothing.
     */
    @Override
    public void showBookDetailUpdate(BookDetail bookDetail) {
        BookDetail.Config bookConfig = bookDetail.getConfig();
        if (bookConfig != null) {
            if (bookConfig.getSoe() == 1) {
                speechEvaluationRootLayout.setVisibility(View.VISIBLE);
            } else {
                speechEvaluationRootLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The scanner's result comes back through listResultLauncher, which rebuilds the pager on
     * success.
     */
    @Override
    public void openScanner(String bookId) {
        listResultLauncher.launch(TBScanBookActivity.createIntentWithBookId(this, bookId));
    }

    /**
     * 同步翻译开关
     */
    final void syncTranslationSetting() {
        // CN always posts false; EN posts the saved translation preference, default true; other
        // subjects or a missing subject post nothing.
        if (bookDetail != null && !TextUtils.isEmpty(bookDetail.getSubject())) {
            if (bookDetail.getSubject().equals("CN")) {
                EventBus.getDefault().post(new BooleanBox(false));
            } else if (bookDetail.getSubject().equals("EN")) {
                Boolean translation = PreferenceHelper.getBooleanPref("key_pref_translation", true);
                EventBus.getDefault().post(new BooleanBox(translation));
            }
        }
    }

    /**
     * Checks are shown in the lesson dialog builder only when the user has a BookDevice record.
     */
    @Override
    public void showBookDevice(BookDevice bookDevice) {
        if (lessonDialogBuilder != null) {
            lessonDialogBuilder.setShowCheck(bookDevice != null);
        }
    }

    /**
     * Compares the parameter version with the stored one, e.g. stored 3 and remote 4 shows the
     * update dialog; updating deletes the local book and closes the screen only if deletion
     * succeeds, and a null model does nothing.
     */
    @Override
    public void showBookParam(ParamModel paramModel) {
        if (paramModel != null) {
            int oldVersion = BooksDBOpenHelper.getInstance().queryBookVersion(bookId);
            // 版本过期
            if (paramModel.getVersion() > oldVersion) {
                String title = "提示";
                String message = "书本内容有更新！";
                TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(TBBookDetailsActivity.this);
                builder.setTitle(title)
                        .setMessage(message)
                        .setCancelButton("稍后更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                boolean isSuccess = TextbookSdk.deleteBook(bookId);
                                if (isSuccess) {
                                    new ToastHelper().makeToast("重新打开即可获取最新版本").show();
                                    finish();
                                }
                            }
                        });
                TwoButtonDialog dialog = builder.build();
                dialog.show();
            }
        }
    }

    /**
     * Toggles the page strip: hiding it cancels the pending timer, showing it queues a hide after
     * 3000 ms.
     */
    @Override
    public void onPageTap() {
        if (pageMenuRecyclerView != null) {
            if (pageMenuRecyclerView.getVisibility() == View.VISIBLE) {
                messageHandler.removeMessages(MSG_HIDE_PAGE_MENU);
                pageMenuRecyclerView.setVisibility(View.GONE);
            } else if (pageMenuRecyclerView.getVisibility() == View.GONE) {
                pageMenuRecyclerView.setVisibility(View.VISIBLE);
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
            }
        }
    }

    /**
     * Runs only when the user has a BookDevice record or the page is the current one; it queues
     * downloads just for English audio files missing or empty on disk.
     */
    @Override
    public void onSentencesUpdated(boolean currentPage, int pageNo, List<Sentence> sentences) {
        Logger.error("BOOK_LOG", "downloadAudio----->0000---->" + Thread.currentThread().getName());
        if (BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId) != null || currentPage) {

            List<BaseDownloadTask> taskList = new ArrayList<>();
            for (Sentence sentence : sentences) {
                String url = sentence.getDisplayEnUrl();
                if (!TextUtils.isEmpty(url)) {
                    File enFile = AppFileUtils.getPageAudioCacheFile(bookId, pageNo, sentence.getSentenceId(), url);
                    if (!enFile.exists() || enFile.length() == 0) {
                        BaseDownloadTask enTask = FileDownloader.getImpl().create(url)
                                .setPath(enFile.getAbsolutePath())
                                .setTag(enFile);
                        taskList.add(enTask);
                    }
                }
            }
            // Downloads run one after another with one automatic retry and no progress callbacks;
            // each finished file is decrypted on AppExecutor instead of the download callback
            // thread, using the File stored in the task tag.
            if (!taskList.isEmpty()) {
                FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        AppExecutor.INSTANCE.execute(new Runnable() {
                            @Override
                            public void run() {
                                Object object = task.getTag();
                                if (object instanceof File) {
                                    File file = (File) object;
                                    AppFileUtils.decryptFile(file);
                                }
                            }
                        });
                    }
                });
                queueSet.disableCallbackProgressTimes();
                queueSet.setAutoRetryTimes(1);
                queueSet.downloadSequentially(taskList);
                queueSet.start();
            }
        }
    }

    /**
     * With network and an image URL, deletes the page's image and thumbnail folders and downloads
     * the image again with 3 retries; BookPageImageDownloadListener handles the result, under the
     * same device-or-current-page rule as audio.
     */
    @Override
    public void onSentenceLoadFailed(boolean currentPage, int pageNo, String imageUrl) {
        if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext()) && !TextUtils.isEmpty(imageUrl)) {
            if (BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId) != null || currentPage) {
                File pageImageDir = AppFileUtils.getPageImageDir(bookId, pageNo);
                if (pageImageDir.isDirectory()) {
                    AppFileUtils.deleteRecursively(pageImageDir);
                }
                File pageThumbnailDir = AppFileUtils.getThumbnailDir(bookId, pageNo);
                if (pageThumbnailDir.isDirectory()) {
                    AppFileUtils.deleteRecursively(pageThumbnailDir);
                }

                File imageDestFile = AppFileUtils.getPageImageCacheFile(bookId, pageNo, imageUrl);
                FileDownloader.getImpl().create(imageUrl)
                        .setAutoRetryTimes(3)
                        .setPath(imageDestFile.getAbsolutePath())
                        .setCallbackProgressTimes(100)
                        .setTag(imageUrl)
                        .setListener(new BookPageImageDownloadListener(TBBookDetailsActivity.this, imageDestFile, pageNo, imageUrl))
                        .start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 拦截返回
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Leaving resets the loop button, clears repeat flags in the database and clears the
            // player's cache before the normal back handling finishes the activity.
            resetLoopPlayButton();
            BooksDBOpenHelper.getInstance().deleteRepeatFlag();
            PlayerManager2.getInstance(this).clearCache();
            super.onBackPressed();
        }
    }

}
